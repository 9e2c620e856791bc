/*
 * Converts dp to pixels using the display density and reads the screen width. dp2px and dip2px are
 * aliases of dpToPx.
 */
package app.util;

import android.content.Context;

public final class DensityUtil {

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5, plus 0.5 makes 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
