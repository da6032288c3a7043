package app.segment;

import android.view.animation.Transformation;

import com.solvavo.api.ui.LuaWidget;

/** Resizes the widget from one width and height (px) to another; a side that is 0 at both ends is left alone. */
final class SlideAnimation extends InterpolatedAnimation {
    private final LuaWidget widget;
    private final int fromWidth, fromHeight, toWidth, toHeight;

    SlideAnimation(LuaWidget widget, int fromWidth, int fromHeight, int toWidth, int toHeight) {
        this.widget = widget;
        this.fromWidth = fromWidth;
        this.fromHeight = fromHeight;
        this.toWidth = toWidth;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation) {
        if (fromWidth != 0 || toWidth != 0) {
            widget.setWidth((int) (fromWidth + (toWidth - fromWidth) * t));
        }
        if (fromHeight != 0 || toHeight != 0) {
            widget.setHeight((int) (fromHeight + (toHeight - fromHeight) * t));
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
