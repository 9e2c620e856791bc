/*
 * Provides a bar with a back button and a tip area whose clicks go to an OnNavigationListener, if
 * one is set. The listener is dropped on detach, so it must be set again after re-attaching.
 */
package com.example.paint.view.navigationBar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.paint.R;

public class PaintNavigationBar extends ConstraintLayout implements View.OnClickListener {

    /**
     * tip
     */
    public ConstraintLayout tipLayout;

    /**
     * 事件回调
     */
    public OnNavigationListener listener = null;

    public PaintNavigationBar(Context context) {
        super(context);
    }

    public PaintNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PaintNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listener = null;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.back).setOnClickListener(this);
        tipLayout = findViewById(R.id.layoutTip);
        // tipLayout is kept in a field because hideBackAndTip and setTipUseable change it later.
        // The back button is looked up by id each time it is needed.
        tipLayout.setOnClickListener(this);
    }

    public void setListener(OnNavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (listener != null) {
                    listener.onBackClick();
                }
                break;
            case R.id.layoutTip:
                if (listener != null) {
                    listener.onTipClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏返回按钮与tip，并设置背景色
     */
    public void hideBackAndTip() {
        findViewById(R.id.back).setVisibility(View.GONE);
        tipLayout.setVisibility(GONE);
        // Both views become GONE rather than INVISIBLE, so the layout stops reserving their space.
        // The bar also switches to the fixed color #ffd1e1.
        setBackgroundColor(Color.parseColor("#ffd1e1"));
    }

    public void setTipUseable(boolean useable) {
        if (tipLayout != null) {
            // setOnClickListener already made the tip clickable. Passing false stops its clicks
            // from reaching onClick until true is passed again.
            tipLayout.setClickable(useable);
        }
    }

    /**
     * 事件回调
     */
    public interface OnNavigationListener {
        void onBackClick();
        void onTipClick();
    }
}
