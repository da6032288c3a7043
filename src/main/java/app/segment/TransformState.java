package app.segment;

import com.solvavo.api.ui.LuaWidget;

/**
 * A transform of a widget's view, as ViewTransformUtil applies it: scale, translation (px),
 * rotation (degrees), the 3D rotations when rotate3D, and the camera distance (NaN: kept). An
 * animation carries skewX, skewY, pivot and alpha along with it. flagged: the view's rotations are
 * zeroed before it is applied.
 */
public final class TransformState {
    public float scaleX, scaleY, translateX, translateY, rotation, skewX, skewY, pivot, alpha;
    public boolean flagged, rotate3D;
    public float rotationX, rotationY, rotationZ;
    public float cameraDistance = Float.NaN;

    /** All values 0: a state that an animation fills in. */
    public TransformState() {
    }

    /** identity: scale 1 and opaque, no translation or rotation. */
    public TransformState(boolean identity) {
        if (identity) {
            scaleX = 1;
            scaleY = 1;
            alpha = 1;
        }
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getTranslationX() {
        return translateX;
    }

    public float getTranslationY() {
        return translateY;
    }

    public float getRotation() {
        return rotation;
    }

    /** The widget's view takes this transform. */
    public void applyTo(LuaWidget widget) {
        widget.setTransform(this);
    }
}
