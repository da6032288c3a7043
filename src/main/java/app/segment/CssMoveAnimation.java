package app.segment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Move animation for a row offset in makeMoveAnimation. It only animates while the owner is in
 * removal mode.
 */
final class CssMoveAnimation extends RowHolder.GroupHolder{
    private CollectionCssItemAnimator owner;
    private View itemView;

    CssMoveAnimation(CollectionCssItemAnimator owner, RecyclerView.ViewHolder viewHolder,View itemView) {
        super(viewHolder);
        this.owner = owner;
        this.itemView = itemView;
    }

    @Override
    final void bind(final ChainedItemAnimator.ItemAnimationListener animationEndListener) {
        if(owner.animationMode == 1 && owner.currentAnimator != null){
            // Run the move back from the offset alongside the removal animation with its timing
            ObjectAnimator moveAnimation = ObjectAnimator.ofPropertyValuesHolder(rowHolder.itemView,
                    PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0), PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0));
            moveAnimation.setDuration(owner.currentAnimator.getDuration());
            moveAnimation.addListener(animationEndListener);
            moveAnimation.setStartDelay(owner.currentAnimator.getStartDelay());
            moveAnimation.setRepeatCount(owner.currentAnimator.getRepeatCount());
            pendingState = moveAnimation;
            moveAnimation.start();
        }else{
            // Outside removal mode, or with no removal animator, the move ends at once.
            owner.removeFromRunning(this);
        }
    }

    @Override
    final void cancel() {
        if(pendingState instanceof ObjectAnimator){
            ((ObjectAnimator) pendingState).cancel();
        }
        // The offset is cleared even if no animator was running, so the view is not left
        // displaced.
        itemView.setTranslationX(0);
        itemView.setTranslationY(0);
    }


}
