package app.segment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * Add animation for a row. The table comes from footerTable when tableType is 0 and from bodyTable
 * when it is 2. In any other case, null tables are passed.
 */
final class CssAddAnimation extends RowHolder.ItemHolder {
    private CollectionCssItemAnimator owner;

    CssAddAnimation(CollectionCssItemAnimator owner, RecyclerView.ViewHolder holder) {
        super(holder);
        this.owner = owner;
    }

    @Override
    final void bind(final ChainedItemAnimator.ItemAnimationListener animationEndListener) {
        Object defTable = null;
        Object callbacksTable = null;
        Object configTable = null;


        if (rowHolder.tableType == 0 && rowHolder.footerTable != null) {
            defTable = rowHolder.footerTable.getTable("definition");
            callbacksTable = rowHolder.footerTable.getTable("callbacks");
            configTable = rowHolder.footerTable.getTable("config");
        } else if (rowHolder.tableType == 2 && rowHolder.bodyTable != null) {
            defTable = rowHolder.bodyTable.getTable("definition");
            callbacksTable = rowHolder.bodyTable.getTable("callbacks");
            configTable = rowHolder.bodyTable.getTable("config");
        }

        rowHolder.widget.setAnimation(defTable, configTable, callbacksTable, false);
        rowHolder.widget.applyAnimationButDontStart();
        // Undoes the alpha 0 set in prepareAddAnimation. This happens before the null check, so
        // the row becomes visible even when nothing animates.
        rowHolder.itemView.setAlpha(1);
        WidgetAnimation animation = rowHolder.widget.getAnimationObject();
        // Without an animation object, nothing would fire the end listener, so the animation is
        // finished here.
        if (animation == null) {
            owner.removeFromRunning(this);
            return;
        } else {

            ((ValueAnimator)animation.getCurrentState()).addListener(animationEndListener);
            pendingState = AnimationRunner.start(animation);
            // Style-driven rows report event 2; all others report 0.
            if (rowHolder.tableType == 2)
                owner.notifyCallback(rowHolder, 2);
            else
                owner.notifyCallback(rowHolder, 0);
        }
    }

    @Override
    final void cancel() {
        if(pendingState instanceof ObjectAnimator){
            ((ObjectAnimator) pendingState).cancel();
        } else if(pendingState instanceof AnimatorSet){
            ((AnimatorSet) pendingState).cancel();
        }
    }
}
