/*
 * Turns scroll callbacks into actions on the collection view's action listener. The first movement
 * after a touch sends headerTemplateKey once. Each step with movement on the tracked axis sends
 * footerTemplateKey and sets scrollSettled. When scrolling then goes idle, scrollEndKey is sent
 * and the flag is cleared. touchInProgress and scrollSettled are fields on the collection view.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;

final class ScrollStateListener extends RecyclerView.OnScrollListener {
   private CollectionView owner;

   ScrollStateListener(CollectionView owner) {
      this.owner = owner;
   }

   @Override
   public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      if (this.owner.actionListener == null) {
         return;
      }

      // 0 is SCROLL_STATE_IDLE. scrollSettled is true only if movement was reported since the last
      // idle, so a touch that never scrolls sends no end action.
      if (newState == 0 && this.owner.scrollSettled) {
         this.owner.scrollSettled = false;
         this.owner.actionListener.onAction(RecyclerSegUI.scrollEndKey);
      }

   }

   @Override
   public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      // For this package's GridLayoutManager, an orientation other than 1 tracks only dy, and
      // orientation 1 tracks only dx. Any other layout manager tracks movement on either axis.
      if (this.owner.getLayoutManager() instanceof GridLayoutManager) {
         if (((GridLayoutManager)this.owner.getLayoutManager()).getOrientation() != 1) {
            // Clearing touchInProgress makes the header action fire once per touch, and only
            // before any movement since the last idle.
            if (dy != 0 && this.owner.touchInProgress && !this.owner.scrollSettled) {
               this.owner.touchInProgress = false;
               this.owner.actionListener.onAction(RecyclerSegUI.headerTemplateKey);
            }

            if (dy != 0) {
               this.owner.scrollSettled = true;
               this.owner.actionListener.onAction(RecyclerSegUI.footerTemplateKey);
            }

            return;
         }

         if (dx != 0 && this.owner.touchInProgress && !this.owner.scrollSettled) {
            this.owner.touchInProgress = false;
            this.owner.actionListener.onAction(RecyclerSegUI.headerTemplateKey);
         }

         if (dx == 0) {
            return;
         }
      } else {
         if ((dy != 0 || dx != 0) && this.owner.touchInProgress && !this.owner.scrollSettled) {
            this.owner.touchInProgress = false;
            this.owner.actionListener.onAction(RecyclerSegUI.headerTemplateKey);
         }

         if (dy == 0 && dx == 0) {
            return;
         }
      }

      this.owner.scrollSettled = true;
      this.owner.actionListener.onAction(RecyclerSegUI.footerTemplateKey);
   }
}
