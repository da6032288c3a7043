package app.segment;

import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * An animation of CSSViewAnimations. It plays forwards with its interpolator and backwards with the
 * reverse one (at time t the forward value at 1 - t). Its group is its start offset: the animations
 * of one group play together as a set, the groups one after the other.
 */
public abstract class InterpolatedAnimation extends Animation {
    private Interpolator forward = new LinearInterpolator();

    public final void applyInterpolator(Interpolator interpolator) {
        forward = interpolator;
        setInterpolator(interpolator);
    }

    public final Interpolator getForwardInterpolator() {
        return forward;
    }

    public final Interpolator getReverseInterpolator() {
        return new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                return forward.getInterpolation(1 - t);
            }
        };
    }

    public final long getGroupId() {
        return getStartOffset();
    }

    public final void setStartOffsetTime(long offset) {
        setStartOffset(offset);
    }

    public final Animation getAnimation() {
        return this;
    }
}
