// Stand-in for androidndkgif's GifEncoder (native, not served here): writes an animated GIF89a file in Java.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Every frame is mapped to one fixed palette of 6 x 6 x 6 colours and LZW-compressed; the
 * animation loops forever. A write error ends the file and drops the frames after it.
 */
public class GifEncoder {

    public enum EncodingType {
        ENCODING_TYPE_SIMPLE_FAST
    }

    public static final int CLEAR_CODE = 256;
    public static final int END_CODE = 257;
    public static final int MAX_CODES = 4096;

    public OutputStream out;
    public int width;
    public int height;

    // LZW output state
    public int codeSize;
    public int bitBuffer;
    public int bitCount;
    public byte[] block = new byte[255];
    public int blockLength;

    /**
     * The encoding type is ignored in this stub, while the library uses it to choose its encoder.
     */
    public void init(int width, int height, String path, EncodingType encodingType) throws IOException {
        this.width = width;
        this.height = height;
        out = new BufferedOutputStream(new FileOutputStream(path));
        out.write("GIF89a".getBytes("US-ASCII"));
        writeShort(width);
        writeShort(height);
        // global colour table of 256 entries, 8 bits per primary
        out.write(0xF7);
        out.write(0);
        out.write(0);
        for (int i = 0; i < 256; i++) {
            int index = Math.min(i, 215);
            out.write(index / 36 * 51);
            out.write(index / 6 % 6 * 51);
            out.write(index % 6 * 51);
        }
        // NETSCAPE2.0 extension: repeat forever
        out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
        out.write("NETSCAPE2.0".getBytes("US-ASCII"));
        out.write(new byte[]{0x03, 0x01, 0x00, 0x00, 0x00});
    }

    public void encodeFrame(Bitmap bitmap, int delayMs) {
        if (out == null) {
            return;
        }
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // graphic control extension with the delay in hundredths of a second
            out.write(new byte[]{0x21, (byte) 0xF9, 0x04, 0x00});
            writeShort(delayMs / 10);
            out.write(new byte[]{0x00, 0x00});
            // image descriptor covering the whole screen, no local colour table
            out.write(0x2C);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            out.write(0);
            out.write(8);
            compress(pixels);
            out.write(0);
        } catch (IOException e) {
            e.printStackTrace();
            close();
        }
    }

    public void close() {
        if (out == null) {
            return;
        }
        try {
            out.write(0x3B);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        out = null;
    }

    public static int paletteIndex(int argb) {
        int r = ((argb >> 16) & 0xFF) * 5 + 127;
        int g = ((argb >> 8) & 0xFF) * 5 + 127;
        int b = (argb & 0xFF) * 5 + 127;
        return r / 255 * 36 + g / 255 * 6 + b / 255;
    }

    public final void compress(int[] pixels) throws IOException {
        Map<Integer, Integer> table = new HashMap<>();
        int nextCode = END_CODE + 1;
        codeSize = 9;
        bitBuffer = 0;
        bitCount = 0;
        blockLength = 0;
        writeCode(CLEAR_CODE);
        int prefix = paletteIndex(pixels[0]);
        for (int i = 1; i < pixels.length; i++) {
            int pixel = paletteIndex(pixels[i]);
            Integer code = table.get(prefix << 8 | pixel);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(prefix);
            // the decoder adds an entry for each code it reads and widens the codes once the
            // next entry no longer fits
            if (nextCode >= 1 << codeSize && codeSize < 12) {
                codeSize++;
            }
            if (nextCode < MAX_CODES) {
                table.put(prefix << 8 | pixel, nextCode++);
            } else {
                writeCode(CLEAR_CODE);
                table.clear();
                nextCode = END_CODE + 1;
                codeSize = 9;
            }
            prefix = pixel;
        }
        writeCode(prefix);
        if (nextCode >= 1 << codeSize && codeSize < 12) {
            codeSize++;
        }
        writeCode(END_CODE);
        if (bitCount > 0) {
            writeByte(bitBuffer & 0xFF);
        }
        flushBlock();
    }

    public final void writeCode(int code) throws IOException {
        bitBuffer |= code << bitCount;
        bitCount += codeSize;
        while (bitCount >= 8) {
            writeByte(bitBuffer & 0xFF);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }

    public final void writeByte(int value) throws IOException {
        block[blockLength++] = (byte) value;
        if (blockLength == block.length) {
            flushBlock();
        }
    }

    public final void flushBlock() throws IOException {
        if (blockLength > 0) {
            out.write(blockLength);
            out.write(block, 0, blockLength);
            blockLength = 0;
        }
    }

    public final void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}
