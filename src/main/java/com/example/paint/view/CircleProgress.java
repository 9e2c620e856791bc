/*
 * Draws a circular progress ring. Each draw fills an oval inside the view, strokes its outline,
 * then strokes a coloured arc that starts at the top and whose sweep is progress divided by max.
 * setMax and setProgress store their value and call invalidate, so the next draw uses it.
 */
package com.example.paint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.util.DensityUtil;

/**
 * 圆形进度条控件<br>
 * 通过调用setMax设置最大值<br>
 * 通过调用setProgress设置进度值<br>
 * 为了简化累此，将进度起点设置为12点钟方向<br>
 * 颜色在draw中设置<br>
 */
public class CircleProgress extends View {

	public int max = 100;
	public int progress = 50;

	/**
	 * Created on the first draw and reused after that. Its style and colour are switched several
	 * times within every draw.
	 */
	public Paint paint = null;
	public RectF rect = null;
	/**
	 * Stroke width in pixels, also used as the oval's margin on every side so the stroke stays
	 * inside the view's bounds.
	 */
	public int inset = 0;

	public CircleProgress(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (null == paint) {
			paint = new Paint();
			paint.setDither(true);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			inset = DensityUtil.dpToPx(getContext(), 4);
			paint.setStrokeWidth(inset);
		}
		if (null == rect) {
			// Built once from the measured size on the first draw and never rebuilt afterwards.
			rect = new RectF(inset, inset, getMeasuredWidth() - inset, getMeasuredHeight() - inset);
		}
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawOval(rect, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#808080"));
		canvas.drawOval(rect, paint);

		paint.setColor(Color.parseColor("#b870f6"));
		// Multiplying by 1F makes the division floating point, so the sweep keeps its fraction.
		// For example, progress 1 of max 7 gives about 51.4 degrees, and 50 of 100 gives 180, a
		// half ring from -90 (12 o'clock) round to 6 o'clock.
		canvas.drawArc(rect, -90, (360 * progress * 1F / max), false, paint);
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
