/*
 * Animates a widget's scroll position: at each interpolated fraction t from the base animation,
 * the widget's view scrolls that far along the straight line from the start offset to the end
 * offset.
 */
package app.segment;

import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/** Scrolls the widget's view from one offset (px) to another. */
final class ScrollAnimation extends InterpolatedAnimation {
    private final LuaWidget widget;
    private final int fromX, fromY, toX, toY;

    ScrollAnimation(LuaWidget widget, int fromX, int fromY, int toX, int toY) {
        this.widget = widget;
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation) {
        // For example, from (0,0) to (0,200) at t 0.25 scrolls to (0,50); the int casts drop any
        // fraction, and the drawing transformation is left untouched.
        widget.getWidget().scrollTo((int) (fromX + (toX - fromX) * t), (int) (fromY + (toY - fromY) * t));
    }
}
