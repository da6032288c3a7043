package app.segment;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

/**
 * Chains the animations of a set: when the animation at index ends, the one at index + 1 is
 * played.
 */
final class SwapAnimationListener implements Animation.AnimationListener {
    final CSSViewAnimations transition;
    private int index;
    final View view;
    final SparseArray views;
    final boolean reverse;

    SwapAnimationListener(CSSViewAnimations transition, int index, View view, SparseArray views, boolean reverse) {
        super();
        this.transition = transition;
        this.index = index;
        this.view = view;
        this.views = views;
        this.reverse = reverse;
    }

    public final void onAnimationStart(Animation animation) {
        // Only the first animation in the chain posts the fill-mode step and sends the start
        // notification.
        if(this.index == 0) {
            this.transition.targetWidget.getWidget().post(new PostStepTask(this));
            this.transition.notifyAnimationStart();
        }

    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationEnd(Animation animation) {
        // Plays the next index, then posts a follow-up task for it with the reverse flag inverted.
        this.transition.playAnimationSet(this.view, this.views, this.index + 1, this.reverse);
        this.view.post(new AnimationEndTask(this, this.index + 1, !this.reverse));
    }
}
