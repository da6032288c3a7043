package app.segment;

import android.animation.Animator;
import android.util.SparseArray;

import com.solvavo.vm.LuaNil;

import java.util.TreeMap;

/**
 * Listens to WidgetAnimation2's animator. A start without delay applies the start state and sends
 * the start callback (after a delay AnimatorKicker does); each repeat sends the iteration end
 * callback; the end applies the fill mode, has the widget told (FlexAnimationEndTask) and sends the
 * end callback. An end that cleanAnimations caused (it applied the fill mode) sends nothing.
 */
final class EndListener implements Animator.AnimatorListener {
    final WidgetAnimation2 owner;
    private final SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> tracks;

    EndListener(WidgetAnimation2 owner, SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> tracks) {
        this.owner = owner;
        this.tracks = tracks;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        if (owner.animationDelay == 0) {
            owner.applyInitialState();
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
        if (owner.iterationEndEvents != null && owner.iterationEndEvents != LuaNil.nil) {
            owner.sendProgressMessage(owner.iterationEndEvents, owner.animationDuration);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        if (owner.clean) {
            return;
        }
        owner.applyFillMode(tracks);
        // posted before the callback's message, so the widget lets go of this animation before the
        // script can set the next one
        if (owner.view != null) {
            owner.view.post(new FlexAnimationEndTask(this));
        }
        if (owner.endEvents != null && owner.endEvents != LuaNil.nil) {
            owner.sendProgressMessage(owner.endEvents, owner.animationDuration);
        }
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }
}
