/*
 * Callbacks for touch results, a finished parse with its labels, and unselected touches.
 */
package com.norvomex.regionpixelsource;

public interface PixelListener {

    void onTouchEnd(boolean bSelected, int label);

    void onParseEnd(PixelLabel[] pixelLabel);

    void onTouchNoSelected(int pixel);
}
