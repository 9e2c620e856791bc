package app.core.common;

import com.example.paint.R;

/** The attribute sets of the app's own views, as aapt generates them in R.styleable. */
public final class Styleable {
    public static final int[] CustomTextView = R.styleable.CustomTextView;
    public static final int[] PaintArea = R.styleable.PaintArea;
}
