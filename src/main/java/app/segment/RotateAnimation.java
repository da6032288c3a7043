package app.segment;

import android.view.animation.Transformation;

/** Turns the view's drawing from one angle (degrees) to another about a pivot (px; -1: the centre); REVERSE turns it the other way. */
final class RotateAnimation extends InterpolatedAnimation {
    static final int REVERSE = 1;
    private final int from, to, pivotX, pivotY, flags;
    private int width, height;

    RotateAnimation(int from, int to, int pivotX, int pivotY, int flags) {
        this.from = from;
        this.to = to;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.flags = flags;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation) {
        float degrees = from + (to - from) * t;
        transformation.getMatrix().setRotate((flags & REVERSE) != 0 ? -degrees : degrees, pivotX >= 0 ? pivotX : width / 2f, pivotY >= 0 ? pivotY : height / 2f);
    }
}
