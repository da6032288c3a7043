/*
 * Moves the view's drawing in a straight line between two offsets, by setting a translation matrix
 * from the interpolated time at each step.
 */
package app.segment;

import android.view.animation.Transformation;

/** Moves the view's drawing from one offset (px) to another. */
final class TranslateAnimation extends InterpolatedAnimation {
    private final int fromX, toX, fromY, toY;

    TranslateAnimation(int fromX, int toX, int fromY, int toY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation) {
        // For example, fromX 0 and toX 100 at t 0.5 draw the view 50 px to the right.
        transformation.getMatrix().setTranslate(fromX + (toX - fromX) * t, fromY + (toY - fromY) * t);
    }
}
