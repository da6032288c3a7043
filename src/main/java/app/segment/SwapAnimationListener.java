package app.segment;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;

/**
 * Chains the sets of CSSViewAnimations backwards: when the set at index ends, the one at index - 1
 * is played; after the first, AnimationStepTask ends the pass (step -1).
 */
final class SwapAnimationListener extends AnimationEndListener2 {
    final CSSViewAnimations transition;
    private int index;
    final View view;
    final SparseArray views;
    final boolean reverse;

    SwapAnimationListener(CSSViewAnimations transition, int index, View view, SparseArray views, boolean reverse) {
        super(transition, index, views, view, reverse);
        this.transition = transition;
        this.index = index;
        this.view = view;
        this.views = views;
        this.reverse = reverse;
    }

    public final void onAnimationStart(Animation animation) {
        // Only the first set of the chain (the last index) posts the fill-mode step and sends the
        // start notification.
        if(this.index == this.views.size() - 1) {
            this.transition.widget.getWidget().post(new PostStepTask(this));
            CSSViewAnimations.fireStartCallback(this.transition);
        }

    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationEnd(Animation animation) {
        // Plays the set before it, then posts a step for it with the reverse flag inverted: past the
        // first set (index -1) the step ends the pass.
        this.transition.playAnimationSet(this.view, this.views, this.index - 1, this.reverse);
        this.view.post(new AnimationStepTask(this, this.index - 1, !this.reverse));
    }
}
