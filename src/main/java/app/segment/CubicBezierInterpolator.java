package app.segment;

import android.view.animation.PathInterpolator;

/** A CSS cubic-bezier timing function: the curve from (0, 0) to (1, 1) with control points (x1, y1) and (x2, y2). */
public final class CubicBezierInterpolator extends PathInterpolator {

    public CubicBezierInterpolator(float x1, float y1, float x2, float y2) {
        super(x1, y1, x2, y2);
    }
}
