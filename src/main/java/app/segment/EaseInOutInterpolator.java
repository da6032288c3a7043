package app.segment;

import android.view.animation.PathInterpolator;

/** CSS ease-in-out: cubic-bezier(0.42, 0, 0.58, 1). */
public final class EaseInOutInterpolator extends PathInterpolator {

    public EaseInOutInterpolator() {
        super(0.42f, 0f, 0.58f, 1f);
    }
}
