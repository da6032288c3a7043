package app.segment;

import android.util.SparseArray;
import android.view.animation.AnimationSet;

/** Plays the sets of CSSViewAnimations (after its delay): forwards from the first, or for directions 1 and 3 backwards from the last. */
final class StartAnimationTask implements Runnable {
    private final CSSViewAnimations transition;
    private final SparseArray<AnimationSet> sets;

    StartAnimationTask(CSSViewAnimations transition, SparseArray<AnimationSet> sets) {
        this.transition = transition;
        this.sets = sets;
    }

    @Override
    public final void run() {
        boolean forward = transition.direction == 0 || transition.direction == 2;
        transition.playAnimationSet(transition.view, sets, forward ? 0 : sets.size() - 1, forward);
    }
}
