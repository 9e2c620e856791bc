/*
 * Colouring-area tile. The constructor reads a background drawable id from a custom attribute,
 * onFinishInflate adds two image children, and setSelected shows or hides the second child as a
 * bottom-right selection mark. Both children are appended after any children from the layout XML,
 * so they are drawn over those.
 */
package com.example.paint.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.DensityUtil;

import com.example.paint.R;

/**
 * 涂色区域<br>
 * 背景图通过自定义属性设置，选中时在右下角显示选中标记<br>
 */
public class PaintArea extends FrameLayout {

	/**
	 * Stays -1 until the constructor reads the attribute, which falls back to the ic_bg_3 mipmap.
	 */
	public int backgroundRes = -1;

	public ImageView selectedMark = null;

	public PaintArea(Context context) {
		this(context, null);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		{
			// 设置背景
			ImageView img = new ImageView(getContext());
			// A fixed 50 dp square with centre-inside scaling, placed at FrameLayout's default
			// top-start position.
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(DensityUtil.dpToPx(getContext(), 50), DensityUtil.dpToPx(getContext(), 50));
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setImageResource(backgroundRes);
			addView(img, param);
		}
		{
			// 设置选中标记
			selectedMark = new ImageView(getContext());
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			param.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			selectedMark.setImageResource(R.mipmap.ic_selected);
			addView(selectedMark, param);
			// The mark starts invisible even if setSelected(true) ran before inflation finished; a
			// later setSelected call is needed to show it.
			selectedMark.setVisibility(INVISIBLE);
		}
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// Before onFinishInflate there is no mark, so only the selected state itself is updated.
		if (null != selectedMark) {
			selectedMark.setVisibility(selected ? VISIBLE : INVISIBLE);
		}
	}

	public PaintArea(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public PaintArea(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PaintArea);
		backgroundRes = array.getResourceId(0, R.mipmap.ic_bg_3);// 读取属性
		array.recycle();
	}
}
