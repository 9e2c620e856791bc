/*
 * A plain record of colour channel values, a count, a total and a label number.
 */
package com.norvomex.regionpixelsource;

public class PixelLabel {
    public int blue = 0;
    public int green = 0;
    public int red = 0;
    public int total = 0;
    public int count = 0;
    public int label = 0;
}
