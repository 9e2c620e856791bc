/*
 * Text view whose typeface is loaded from an asset font file named by a custom layout attribute.
 * When the attribute is absent, a fixed default file name is used. The one- and two-argument
 * constructors chain to the three-argument one, which applies the font once.
 */
package com.example.paint.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.example.paint.R;

/**
 * 自定义文本控件<br>
 * 在布局文件中通过自定义属性设置assets中的字体文件名，<br>
 * 未设置时使用默认字体<br>
 */
public class CustomTextView extends TextView {
	public String fontName;

	public CustomTextView(Context context) {
		this(context, null);
	}

	@Override
	public void setTypeface(Typeface tf) {
		super.setTypeface(tf);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The TypedArray must be recycled after reading, so the name is copied into the field
		// before recycle.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
		// Index 0 of R.styleable.CustomTextView is the font-name attribute.
		fontName = array.getString(0);
		array.recycle();
		// getString returns null when the layout did not set the attribute, which selects the
		// default asset file.
		if (null == fontName) {
			fontName = "Comfortaa-SemiBold.ttf";
		}
		this.setTypeface(Typeface.createFromAsset(getContext().getAssets(), fontName));
	}
}
