/*
 * Each setter stores its value and calls invalidate, and onDraw rebuilds the whole palette cell
 * from those fields. setIsFinished starts or cancels a ValueAnimator whose updates move
 * finishFraction, which sizes the tick, and whose end hands the listener over at most once.
 */
package com.example.paint.view.label;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * One colour of the palette: a disc in the colour with its number, inside a ring that fills with
 * the colour as its regions are painted. The selected colour has a thicker dark ring; a finished
 * colour turns into a tick through a short animation, at whose end the finish listener is told
 * once.
 */
public class DonutProgress extends View {
    /**
     * Time for the tick to grow from nothing to full size.
     */
    public static final long FINISH_MILLIS = 300;

    /**
     * Reused across draws; onDraw sets the style and colour before every shape.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public String text = "";
    public int progress;
    public int innerBackgroundColor = Color.WHITE;
    public int finishedStrokeColor = Color.GRAY;
    public int textColor = Color.BLACK;
    public boolean selected;
    public boolean finished;
    /**
     * 0 to 1 while the tick animation runs; scales the tick's size.
     */
    public float finishFraction;
    public ValueAnimator finishAnimator;
    public FinishListener finishListener;

    public interface FinishListener {
        void finished();
    }

    public DonutProgress(Context context) {
        super(context);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectedClick(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    /** Told once, when the finish animation started by setIsFinished(true) ends. */
    public void setFinishListener(FinishListener listener) {
        this.finishListener = listener;
    }

    public void setIsFinished(boolean isFinished) {
        // Repeating the current state does nothing, so a running animation is not restarted.
        if (isFinished == finished) {
            return;
        }
        finished = isFinished;
        if (finishAnimator != null) {
            // Cancelling also triggers onAnimationEnd, which clears finishListener without calling
            // it.
            finishAnimator.cancel();
            finishAnimator = null;
        }
        // Reset so the tick always grows from nothing.
        finishFraction = 0;
        if (isFinished) {
            finishAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(FINISH_MILLIS);
            finishAnimator.addUpdateListener(animation -> {
                finishFraction = (Float) animation.getAnimatedValue();
                invalidate();
            });
            finishAnimator.addListener(new AnimatorListenerAdapter() {
                // Kept per animator, because onAnimationEnd runs after a cancel too.
                public boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Taken and cleared before the call, so it fires at most once; a later
                    // animation needs a new listener.
                    FinishListener listener = finishListener;
                    finishListener = null;
                    if (!cancelled && listener != null) {
                        listener.finished();
                    }
                }
            });
            finishAnimator.start();
        }
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /** 0..100. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setInnerBackgroundColor(int color) {
        this.innerBackgroundColor = color;
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        this.finishedStrokeColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // A 96 px view gets a 12 px ring when selected and 8 px otherwise.
        float stroke = size / (selected ? 8 : 12);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half a stroke in from the edge keeps the ring inside the view: 96 px with an 8 px stroke
        // gives radius 44, ring 40 to 48.
        float radius = size / 2 - stroke / 2;
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(selected ? Color.DKGRAY : Color.LTGRAY);
        canvas.drawOval(rect, paint);
        paint.setColor(finishedStrokeColor);
        // Starts at the top and sweeps clockwise; progress 25 sweeps 90 degrees.
        canvas.drawArc(rect, -90, 360f * progress / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(innerBackgroundColor);
        // Leaves a half-stroke gap inside the ring: radius 44, stroke 8 gives a 36 px disc.
        canvas.drawCircle(cx, cy, radius - stroke, paint);
        paint.setColor(textColor);
        if (finished) {
            paint.setStyle(Paint.Style.STROKE);
            // Drawn with the ring's stroke width; with a 36 px disc and fraction 1, r is 18, so
            // the tick runs from (cx-18, cy) to (cx-6, cy+12) and on to (cx+18, cy-12).
            float r = (radius - stroke) / 2 * finishFraction;
            canvas.drawLine(cx - r, cy, cx - r / 3, cy + r * 2 / 3, paint);
            canvas.drawLine(cx - r / 3, cy + r * 2 / 3, cx + r, cy - r * 2 / 3, paint);
        } else {
            paint.setTextSize(size / 3);
            paint.setTextAlign(Paint.Align.CENTER);
            // Ascent is negative, so subtracting half of descent plus ascent centres the glyphs
            // vertically on cy.
            canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
