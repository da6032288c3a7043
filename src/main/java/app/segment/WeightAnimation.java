/*
 * Changes a widget's layout weight step by step between two values. Each frame sets the
 * interpolated weight straight on the widget.
 */
package app.segment;

import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/** Moves the widget's weight (in a LinearLayout) from one value to another. */
final class WeightAnimation extends InterpolatedAnimation {
    private final LuaWidget widget;
    private final float from, to;

    WeightAnimation(LuaWidget widget, float from, float to) {
        this.widget = widget;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation) {
        // For example, from 1 to 3 at t 0.25 sets a weight of 1.5.
        widget.setWeight(from + (to - from) * t);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
