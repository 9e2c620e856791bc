package app.paint.color.util;

import com.example.paint.R;

/**
 * The painting area's background texture, shown through the selected colour's unfilled pixels.
 * type is the "_tag_paint_area_bg_" setting, 0..2; square pictures take a square texture,
 * wallpapers a 9:16 one, so that the view's crop keeps the picture's coordinates.
 */
public class BackgroundResolver {
    public static final int[] SQUARE = {R.drawable.paint_bg_square_0, R.drawable.paint_bg_square_1, R.drawable.paint_bg_square_2};
    public static final int[] WALL = {R.drawable.paint_bg_wall_0, R.drawable.paint_bg_wall_1, R.drawable.paint_bg_wall_2};

    public static int resolve(boolean nonSquare, int type) {
        return nonSquare ? WALL[type] : SQUARE[type];
    }
}
