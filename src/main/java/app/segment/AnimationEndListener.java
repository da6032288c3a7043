/*
 * Reacts only to an animator's end event: if the animation still has a view, it posts an
 * AnimationEndRunnable to that view, deferring the follow-up work to the view's thread; other
 * events do nothing.
 */
package app.segment;

import android.animation.Animator;

final class AnimationEndListener implements Animator.AnimatorListener {

    final WidgetAnimation2 animation;

    AnimationEndListener(WidgetAnimation2 animation) {
        this.animation = animation;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (animation.view != null) {
            animation.view.post(new AnimationEndRunnable(this));
        }
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }
}
