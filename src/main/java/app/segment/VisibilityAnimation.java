/*
 * Sets a widget's visibility only when its animation reaches the end; the frames before that leave
 * the widget unchanged.
 */
package app.segment;

import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/** Shows (non-zero) or hides (0) the widget when it reaches its end. */
final class VisibilityAnimation extends InterpolatedAnimation {
    private final LuaWidget widget;
    private final int visible;

    VisibilityAnimation(LuaWidget widget, int visible) {
        this.widget = widget;
        this.visible = visible;
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation) {
        // Interpolated time reaches 1 at the end, so the widget is shown or hidden in a single
        // step rather than faded.
        if (t >= 1) {
            widget.setVisible(visible);
        }
    }
}
