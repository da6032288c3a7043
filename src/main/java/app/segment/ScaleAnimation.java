package app.segment;

import android.view.animation.Transformation;

/** Scales the view's drawing from one factor to another on each axis, about a pivot (px). */
final class ScaleAnimation extends InterpolatedAnimation {
    private final float fromX, toX, fromY, toY, pivotX, pivotY;

    ScaleAnimation(float fromX, float toX, float fromY, float toY, float pivotX, float pivotY) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation) {
        transformation.getMatrix().setScale(fromX + (toX - fromX) * t, fromY + (toY - fromY) * t, pivotX, pivotY);
    }
}
