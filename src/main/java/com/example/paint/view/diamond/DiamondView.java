/*
 * Shows a number read from preferences in a text child. It reads the number when attached and
 * again each time DiamondManager calls updateNumber while the view is registered, from attach to
 * detach.
 */
package com.example.paint.view.diamond;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.util.PrefUtil;
import app.paint.core.widget.diamond.DiamondManager;

import com.example.paint.R;

public class DiamondView extends ConstraintLayout implements DiamondManager.DiamondListener {

    public TextView numberText = null;

    public DiamondView(Context context) {
        super(context);
    }

    public DiamondView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiamondView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void updateNumber() {
        // numberText is found in onFinishInflate, so a view built in code without inflation never
        // shows a number.
        if(numberText!=null){
            // Reads a fixed preference key and uses 0 when it is unset; a stored 15 shows as "15".
            final int number = PrefUtil.getInt(getContext(), "_tag_diamond_number_",0);
            numberText.setText(""+number);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Refreshing before registering shows the current value even if no change event follows.
        updateNumber();
        DiamondManager.getInstance().addListener(this);
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the addListener call in onAttachedToWindow, so updates stop while the view is
        // detached.
        DiamondManager.getInstance().removeListener(this);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        numberText = findViewById(R.id.diamond);
    }
}
