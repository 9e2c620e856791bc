/*
 * Builds a LabelTextView overlay on a GPUImageView for an array of PixelNumber labels, and marks
 * labels as hit. The constructor also sets static state that LabelTextView reads while drawing:
 * the screen offset, the edge rectangle, the level factor and fontFactor. fontFactor must be
 * assigned before setPixelDatas, which multiplies each level by it.
 */
package com.norvomex.regionpixelsource;

import android.graphics.Rect;

import app.gpu.filter.MixFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class LabelController {

    public PixelNumber[] labels;
    public static float fontFactor = 1.f;

    public LabelTextView labelTextView;

    public LabelController(PixelNumber[] labels, GPUImageView gpuImageView, float w, float h, Rect edgeRect, float fontFactor)
    {
        this.labels = labels;

        LabelController.fontFactor = fontFactor;

        // The view's on-screen offset is later added to label positions before they are tested
        // against edgeRect.
        LabelTextView.screenLocation = new int[2];
        if(gpuImageView!=null)
            gpuImageView.getLocationOnScreen(LabelTextView.screenLocation);
        labelTextView = new LabelTextView(gpuImageView.getContext());
        labelTextView.setPixelDatas(labels, (MixFilter)gpuImageView.getFilter(), (int)w, (int)h);

        gpuImageView.addView(labelTextView);

        LabelTextView.edgeRect = edgeRect;

        // A level factor of 1 gives factor 1, so every label (no level exceeds maxLevel) stays
        // hidden until a smaller factor is set.
        LabelTextView.setLevelFactor(1.f);
    }


    /**
     * Flags the first label whose pixelColor equals cur and redraws; when nothing matches, nothing
     * is redrawn.
     */
    public void hitLabel(int label, int cur)
    {
        for(int kk = 0; kk < labels.length; kk++) {
            PixelNumber number = labels[kk];
            if (number.pixelColor == cur) {
                number.bHitted = 1;
                modifyLabel();
                return;
            }
        }
    }

    public void modifyLabel()
    {
        labelTextView.updateData();
    }

}
