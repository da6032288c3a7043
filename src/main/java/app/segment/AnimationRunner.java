package app.segment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;

/** Starts and cancels the animators of widget animations (WidgetAnimation2's getCurrentState). */
public final class AnimationRunner {

    /**
     * Starts the animation's animator and returns it (null when it has none). Directions 1 and 3
     * play reversed; a ValueAnimator plays reversed without its start delay, so that play is posted
     * after the delay.
     */
    public static Object start(final WidgetAnimation animation) {
        Object state = animation.getCurrentState();
        if (!(state instanceof ValueAnimator)) {
            return null;
        }
        final ValueAnimator animator = (ValueAnimator) state;
        long delay = animator.getStartDelay();
        if (animation.direction != 1 && animation.direction != 3) {
            animator.start();
        } else if (delay == 0) {
            animator.reverse();
        } else {
            animator.setStartDelay(0);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (animation.getCurrentState() == animator) {
                        animator.reverse();
                    }
                }
            }, delay);
        }
        return animator;
    }

    /** Cancels the animators of the animations: each ends where it is, with its fill mode applied. */
    public static void cancel(WidgetAnimation[] animations) {
        for (WidgetAnimation animation : animations) {
            Object state = animation != null ? animation.getCurrentState() : null;
            if (state instanceof Animator) {
                ((Animator) state).cancel();
            }
        }
    }
}
