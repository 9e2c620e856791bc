package app.core.common.util;

import android.animation.ObjectAnimator;
import android.view.View;

public final class AnimUtils {

    /**
     * Moves the view up by distance pixels and back, reversing on each repeat. The caller sets the
     * repeat count and starts it.
     */
    public static ObjectAnimator createFloatAnimator(View view, int duration, int distance) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0, -distance);
        animator.setDuration(duration);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        return animator;
    }
}
