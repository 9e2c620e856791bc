/*
 * Takes one touch event's pointer ids and coordinates, and keeps the midpoint and distance of
 * pointers 0 and 1. The result is valid only when both ids appear; otherwise centerXY may hold
 * just pointer 0, and the distance stays 0.
 */
package com.norvomex.regionpixelsource;

public class TouchHistory {

    public final boolean valid;

    public float[] centerXY = null;
    public float currentDistance = 0.f;
    public static float currentFactor = 1.f;

    public TouchHistory(int[] indices, float[] xs, float[] ys)
    {
        boolean bFirst = false;
        boolean bSecond = false;
        float []p2 = null;

        // The three arrays are read in parallel by index; a repeated id overwrites the earlier
        // point.
        for(int ii = 0; ii < indices.length; ii++)
        {
            int index = indices[ii];
            if(index == 0)
            {
                centerXY = new float[]{xs[ii], ys[ii]};
                bFirst = true;
            }
            else if (index == 1)
            {
                p2 = new float[]{xs[ii], ys[ii]};
                bSecond = true;
            }
        }



        valid = bFirst && bSecond;
        if(valid)
        {
            // midpoint of the first two pointers and the distance between them
            float x = centerXY[0] - p2[0];
            float y = centerXY[1] - p2[1];
            // The differences are squared before centerXY is overwritten with the midpoint, which
            // replaces pointer 0's coordinates.
            x = x * x;
            y = y * y;

            centerXY[0] = (centerXY[0] + p2[0]) * 0.5f;
            centerXY[1] = (centerXY[1] + p2[1]) * 0.5f;

            // The added 0.001 keeps the distance above zero when both points coincide; for (0,0)
            // and (3,4), the centre is (1.5,2) and the distance 5.001.
            currentDistance = (float)Math.sqrt(x + y) + 0.001f;
        }
    }
}
