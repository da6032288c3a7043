package app.segment;

import android.view.View;
import android.view.animation.Transformation;

/**
 * Shows the view at a size from one percent of its own to another, about a pivot (px; -1: its
 * left or top edge, or with CENTERED its centre).
 */
final class SizeAnimation extends InterpolatedAnimation {
    static final int CENTERED = 1;
    private final View view;
    private final int from, to, pivotX, pivotY, flags;

    SizeAnimation(View view, int from, int to, int pivotX, int pivotY, int flags) {
        this.view = view;
        this.from = from;
        this.to = to;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.flags = flags;
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation) {
        float scale = (from + (to - from) * t) / 100f;
        boolean centered = (flags & CENTERED) != 0;
        float px = pivotX >= 0 ? pivotX : centered ? view.getWidth() / 2f : 0;
        float py = pivotY >= 0 ? pivotY : centered ? view.getHeight() / 2f : 0;
        transformation.getMatrix().setScale(scale, scale, px, py);
    }
}
