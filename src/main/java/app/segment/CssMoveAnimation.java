package app.segment;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Move animation for a row offset in recordPreLayoutInfo. It only animates while the owner is in
 * removal mode.
 */
final class CssMoveAnimation extends ItemAnimation.MoveInfo{
    private CollectionCssItemAnimator owner;
    private View itemView;

    CssMoveAnimation(CollectionCssItemAnimator owner, RecyclerView.ViewHolder viewHolder,View itemView) {
        super(viewHolder);
        this.owner = owner;
        this.itemView = itemView;
    }

    @Override
    final void startAnimation(final BaseItemAnimator.AnimationEndListener animationEndListener) {
        if(owner.animationMode == 1){
            // Run the move alongside the removal animation with its timing
            ObjectAnimator moveAnimation = ObjectAnimator.ofPropertyValuesHolder(rowHolder.itemView);
            moveAnimation.setDuration(owner.currentAnimator.getDuration());
            moveAnimation.addListener(animationEndListener);
            moveAnimation.setStartDelay(owner.currentAnimator.getStartDelay());
            moveAnimation.setRepeatCount(owner.currentAnimator.getRepeatCount());
            moveAnimation.start();
        }else{
            // Outside removal mode the move ends at once without animating.
            owner.finishAnimation(this);
        }
    }

    @Override
    final void cancel() {
        if(runningAnimator instanceof ObjectAnimator){
            ((ObjectAnimator) runningAnimator).cancel();
        }
        // The offset is cleared even if no animator was running, so the view is not left
        // displaced.
        itemView.setTranslationX(0);
        itemView.setTranslationY(0);
    }


}
