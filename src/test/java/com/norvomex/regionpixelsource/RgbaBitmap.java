package com.norvomex.regionpixelsource;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeBitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Host part of the tests: Android copies ARGB_8888 pixels to and from buffers as premultiplied
 * R,G,B,A bytes, which the painting engine reads and writes; Robolectric's native graphics gives
 * B,G,R,A on x86 Linux. This shadow copies them in Android's order on every machine.
 */
@Implements(value = Bitmap.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class RgbaBitmap extends ShadowNativeBitmap {
    @RealObject
    public Bitmap bitmap;

    @Implementation
    protected void copyPixelsToBuffer(Buffer dst) {
        int[] colors = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(colors, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        ByteBuffer bytes = (ByteBuffer) dst;
        for (int c : colors) {
            int a = c >>> 24;
            bytes.put((byte) ((c >> 16 & 0xFF) * a / 255)).put((byte) ((c >> 8 & 0xFF) * a / 255))
                    .put((byte) ((c & 0xFF) * a / 255)).put((byte) a);
        }
    }

    @Implementation
    protected void copyPixelsFromBuffer(Buffer src) {
        ByteBuffer bytes = (ByteBuffer) src;
        int[] colors = new int[bitmap.getWidth() * bitmap.getHeight()];
        for (int i = 0; i < colors.length; i++) {
            int r = bytes.get() & 0xFF;
            int g = bytes.get() & 0xFF;
            int b = bytes.get() & 0xFF;
            int a = bytes.get() & 0xFF;
            colors[i] = a == 0 ? 0 : a << 24 | Math.min(255, r * 255 / a) << 16 | Math.min(255, g * 255 / a) << 8 | Math.min(255, b * 255 / a);
        }
        bitmap.setPixels(colors, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
