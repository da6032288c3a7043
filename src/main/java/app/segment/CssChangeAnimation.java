/*
 * Runs a row's removal animation from the definition, callbacks and config entries of its
 * headerTable, which are applied to the row's widget. When the widget yields an animation, its
 * ValueAnimator is stored in the owner's currentAnimator so that CssMoveAnimation can match its
 * timing. The end listener is attached before the animation starts. Without a headerTable or an
 * animation, currentAnimator is cleared so moves do not animate, and the holder is removed from
 * the running set at once.
 */
package app.segment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * Removal animation driven by the row's headerTable.
 */
final class CssChangeAnimation extends RowHolder.SectionHolder{
    private CollectionCssItemAnimator owner;

    CssChangeAnimation(CollectionCssItemAnimator owner, RecyclerView.ViewHolder holder){
        super(holder);
        this.owner = owner;
    }

    @Override
    final void bind(final ChainedItemAnimator.ItemAnimationListener animationEndListener) {
        if(rowHolder.headerTable!=null){
            Object defTable = rowHolder.headerTable.getTable("definition");
            Object callbacksTable = rowHolder.headerTable.getTable("callbacks");
            Object configTable = rowHolder.headerTable.getTable("config");

            rowHolder.widget.setAnimation(defTable, configTable, callbacksTable, false);
            rowHolder.widget.applyAnimationButDontStart();
            WidgetAnimation anim = rowHolder.widget.getAnimationObject();
            if (anim != null) {
                // Stored before AnimationRunner.start, so moves bound afterwards read this
                // animator's timing.
                owner.currentAnimator = (ValueAnimator) anim.getCurrentState();
                owner.currentAnimator.addListener(animationEndListener);
                pendingState = AnimationRunner.start(anim);
            } else {
                owner.currentAnimator = null;
                owner.removeFromRunning(this);
            }
        }else{
            owner.currentAnimator = null;
            owner.removeFromRunning(this);
        }
    }

    @Override
    final void cancel() {
        // pendingState holds what AnimationRunner.start returned. Only an ObjectAnimator or
        // AnimatorSet is cancelled, and other values are ignored.
        if(pendingState instanceof ObjectAnimator){
            ((ObjectAnimator) pendingState).cancel();
        } else if(pendingState instanceof AnimatorSet){
            ((AnimatorSet) pendingState).cancel();
        }
    }
}
