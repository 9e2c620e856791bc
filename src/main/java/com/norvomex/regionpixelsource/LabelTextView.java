/*
 * Draws each label's number as centred black text over the image, mapping stored centres through
 * the MixFilter to view pixels. setPixelDatas must run before drawing, because it supplies the
 * filter, the image size and the base font sizes, and it raises maxLevel. Static fields
 * (screenLocation, edgeRect, factor, levelFactor, maxLevel) are shared by every instance and set
 * from outside. onDraw reads them on each pass to decide visibility and size, and postInvalidate
 * requests a redraw after data changes.
 */
package com.norvomex.regionpixelsource;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import app.gpu.filter.MixFilter;

import java.util.ArrayList;

public class LabelTextView extends View {
    public int width, height;
    public TextPaint textPaint = new TextPaint();
    public ArrayList<Float> fontDatas = new ArrayList<>();
    public PixelNumber[] pixelDatas;
    public static final int maxFontSize = 60;

    public static int []screenLocation = null;

    public MixFilter gpuImageRegionFilter;
    /**
     * Equals levelFactor to the fourth power whenever it is set through setLevelFactor.
     */
    public static volatile float factor = 1.f;
    public static volatile float levelFactor = 1.f;
    public static int maxLevel = 0;

    public static void setLevelFactor(float levelFactor) {
        LabelTextView.levelFactor = Math.abs(levelFactor);
        // An even power keeps factor non-negative for either sign; for example, 0.5 gives 0.0625.
        factor = levelFactor * levelFactor * levelFactor * levelFactor;
    }

    public static Rect edgeRect;

    public LabelTextView(Context context) {
        super(context);
    }

    public LabelTextView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public LabelTextView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
    }

    /**
     * Scratch values, overwritten for each label during onDraw.
     */
    public int x,y,size;
    public float distance;
    /**
     * A label hides once hit, at level 0, at or below maxLevel * factor, or outside edgeRect on
     * screen. E.g. maxLevel 10 and levelFactor 0.8 hide levels up to 4.
     */
    public boolean bGone(int x, int y, PixelNumber data)
    {
        if(data.bHitted == 1)
            return true;
        if(data.level == 0)
            return true;

        if(data.level <= LabelTextView.maxLevel * factor)
            return true;
        // Adding the view's screen offset turns view coordinates into screen coordinates, which
        // edgeRect is tested against.
        if(!edgeRect.contains(x + screenLocation[0], y + screenLocation[1]))
            return true;
        return false;
    }

    public static final float TranslationRate = 0.001f;
    public static final float minLevelFactor = 1.f/24.f;
    @Override
    public void onDraw(Canvas canvas) {

        for(int ii = 0; ii < pixelDatas.length; ii++)
        {

            // label centers are stored in thousandths of the image size
            float[] mappedPoint = gpuImageRegionFilter.toImagePoint(TranslationRate * pixelDatas[ii].cx, TranslationRate * pixelDatas[ii].cy);

            // The mapped point is scaled by the image width and height given to setPixelDatas.
            x = (int)(width * mappedPoint[0]);
            y = (int)(height * mappedPoint[1]);

            if (bGone(x,y, pixelDatas[ii])) continue;
            // Text grows as levelFactor shrinks, with the divisor floored at 1/24. For level 5 and
            // fontFactor 2 the base is 10: levelFactor 0.5 gives 26, and 0.01 gives 312, which is
            // capped to 60.
            size = (int)(fontDatas.get(ii)/Math.max(levelFactor, minLevelFactor) * 1.3f);
            int fontSize = Math.min(maxFontSize, size);
            size = fontSize;
            textPaint.setTextSize(fontSize);
            // Text is centred horizontally by the paint alignment; shifting the baseline down by
            // half the size puts it near y.
            canvas.drawText(String.valueOf(pixelDatas[ii].pixelLabel),x, y + size/2, textPaint);
        }

    }

    /**
     * maxLevel keeps the largest level seen; being static, it spans every view.
     */
    public void setPixelDatas(PixelNumber[] pixelDatas, MixFilter gpuImageRegionFilter, int imgWidth, int imgHeight){
        this.gpuImageRegionFilter = gpuImageRegionFilter;


        // Clearing keeps fontDatas indices aligned with pixelDatas.
        fontDatas.clear();
        for(int ii = 0; ii < pixelDatas.length; ii++) {
            // Reads the static fontFactor now, so later changes don't affect these sizes.
            fontDatas.add((float)pixelDatas[ii].level * LabelController.fontFactor );
            maxLevel = Math.max(pixelDatas[ii].level, maxLevel);
        }

        this.pixelDatas = pixelDatas;
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        this.width = imgWidth;
        this.height = imgHeight;
        postInvalidate();
    }

    public void updateData(){
        // Hit flags changed on the labels are picked up by the next onDraw.
        postInvalidate();
    }
}
