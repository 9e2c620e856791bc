package app.gpu.util;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * Uploads RGBA bytes to a GL_TEXTURE_2D on the active texture unit, which the caller selects.
 * Runs on the GL thread.
 */
public class TextureUtil {

    /**
     * Creates a texture when usedTexId is -1, else updates that one; linear filtering, clamped to
     * the edge. Returns the texture id.
     */
    public static int loadTexture(ByteBuffer rgba, int width, int height, int usedTexId) {
        return load(rgba, width, height, usedTexId, GLES20.GL_LINEAR);
    }

    /**
     * As loadTexture with nearest filtering: the image's alpha holds a label number, which must
     * not be blended between neighbouring pixels.
     */
    public static int loadImageTexture(ByteBuffer rgba, int width, int height, int usedTexId) {
        return load(rgba, width, height, usedTexId, GLES20.GL_NEAREST);
    }

    public static int load(ByteBuffer rgba, int width, int height, int usedTexId, int filter) {
        int[] textures = {usedTexId};
        if (usedTexId == -1) {
            GLES20.glGenTextures(1, textures, 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        if (usedTexId == -1) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        rgba.position(0);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        return textures[0];
    }
}
