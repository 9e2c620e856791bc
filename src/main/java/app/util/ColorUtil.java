package app.util;

public final class ColorUtil {

    /**
     * True when the colour's luminance (0..255) is below the threshold, so white text reads better
     * on it.
     */
    public static boolean isDarkColor(int red, int green, int blue, int threshold) {
        return 0.299 * red + 0.587 * green + 0.114 * blue < threshold;
    }
}
