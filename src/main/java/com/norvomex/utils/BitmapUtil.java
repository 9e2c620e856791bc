/*
 * Converts between ARGB_8888 bitmaps and raw pixel byte arrays, and loads asset images as
 * immutable ARGB_8888 copies. It also makes a half-size copy with an optional watermark drawn at
 * 30% scale in the bottom-right corner. Bytes from bitmapToBytes can be turned back with
 * byteToBitmap when the same width and height are given.
 */
package com.norvomex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class BitmapUtil {

    public static byte[] bitmapToBytes(Bitmap bm) {
        // Only ARGB_8888 is accepted, so each pixel takes four bytes.
        if (bm.getConfig() != Bitmap.Config.ARGB_8888)
            throw new IllegalStateException("bitmap format should be ARGB_8888!");
        // getByteCount sizes the buffer to exactly the pixel data.
        int size = bm.getByteCount();
        ByteBuffer byteBuffer = ByteBuffer.allocate(size);
        bm.copyPixelsToBuffer(byteBuffer);
        return byteBuffer.array();
    }

    public static Bitmap byteToBitmap(byte[] src, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // src must hold at least width*height*4 bytes, or copyPixelsFromBuffer throws.
        ByteBuffer buffer = ByteBuffer.wrap(src);
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    public static Bitmap byteToWhiteBitmap(byte[] src, int width, int height, boolean bWatermark, Bitmap watermark) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteBuffer buffer = ByteBuffer.wrap(src);
        bitmap.copyPixelsFromBuffer(buffer);

        // Integer halving rounds odd sizes down, so 101 becomes 50.
        int hw = width / 2;
        int hh = height / 2;

        // With filtering off, scaling picks the nearest pixels.
        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, hw, hh, false);

        if(bWatermark)
        {
            boolean square = height == width;
            Canvas canvas1 = new Canvas(bitmap2);
            int wmWidth = watermark.getWidth();
            int wmHeight = watermark.getHeight();
            Matrix matrix = new Matrix();
            float scale = 0.3f;
            matrix.postScale(scale, scale);

            // The margin is 14 for square images; otherwise it scales with half-width, so hw 392
            // gives 10*392/196 = 20.
            int edge = square ? 14 : (int)(10.f * hw/(381.f - 185.f));
            Bitmap bitmapWm = Bitmap.createBitmap(watermark, 0, 0, wmWidth, wmHeight, matrix, true);
            // The watermark's bottom-right corner sits edge pixels in from the image's
            // bottom-right corner.
            canvas1.drawBitmap(bitmapWm, hw - bitmapWm.getWidth() - edge, hh  - bitmapWm.getHeight() - edge, null);
        }

        return bitmap2;
    }

    public static Bitmap getBitmapFromAsset(Context context,String pathName) throws IOException {
        try (InputStream istr = context.getAssets().open(pathName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(istr);
            if (bitmap == null) {
                throw new IOException("cannot decode " + pathName);
            }
            // copy converts the image to ARGB_8888 and, with false, makes it immutable.
            return bitmap.copy(Bitmap.Config.ARGB_8888,false);
        }
    }

}
