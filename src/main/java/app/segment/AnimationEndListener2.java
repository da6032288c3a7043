package app.segment;

import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

/**
 * Chains the sets of CSSViewAnimations forwards: the start of the first sends the start callback
 * (and PostStepTask applies fill mode 2); when the set at index ends the next one plays, and after
 * the last AnimationStepTask ends the pass (step -1; the next pass runs the other way). reverse is
 * the flag the sets were played with (true: forwards).
 */
class AnimationEndListener2 implements Animation.AnimationListener {
    final CSSViewAnimations transition;
    private final int index;
    final SparseArray<AnimationSet> views;
    final View view;
    final boolean reverse;

    AnimationEndListener2(CSSViewAnimations transition, int index, SparseArray<AnimationSet> views, View view, boolean reverse) {
        this.transition = transition;
        this.index = index;
        this.views = views;
        this.view = view;
        this.reverse = reverse;
    }

    public void onAnimationStart(Animation animation) {
        if (index == 0) {
            view.post(new PostStepTask(this));
            CSSViewAnimations.fireStartCallback(transition);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        if (index + 1 < views.size()) {
            transition.playAnimationSet(view, views, index + 1, reverse);
        } else {
            view.post(new AnimationStepTask(this, -1, !reverse));
        }
    }
}
