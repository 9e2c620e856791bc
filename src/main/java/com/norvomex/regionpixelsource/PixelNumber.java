/*
 * A mutable label record: hit flag, level, shown number, matching colour and centre.
 */
package com.norvomex.regionpixelsource;

public class PixelNumber {
    public int bHitted = 0;
    public int level = 0;
    public int pixelLabel = 0;
    public int pixelColor = 0;
    public int cy = 0;
    public int cx = 0;
}
