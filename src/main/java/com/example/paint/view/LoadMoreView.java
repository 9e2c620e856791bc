/*
 * Loading footer whose icon plays a frame animation while the view is attached to a window and
 * stops it on detach. The icon is found in onFinishInflate.
 */
package com.example.paint.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.paint.R;

/**
 * 加载更多中提示控件<br>
 */
public class LoadMoreView extends LinearLayout {

	public ImageView loadingIcon;

	public LoadMoreView(Context context) {
		super(context);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Any exception, such as a missing icon or a drawable that is not an AnimationDrawable, is
		// ignored, so attaching never throws from here.
		try {
			((AnimationDrawable) loadingIcon.getDrawable()).start();
		} catch (Exception e) {

		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Stopping the frames before super's detach halts the animation once the view leaves the
		// window.
		try {
			((AnimationDrawable) loadingIcon.getDrawable()).stop();
		} catch (Exception e) {

		}
		super.onDetachedFromWindow();
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		loadingIcon = findViewById(R.id.loading);
	}

	public LoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
