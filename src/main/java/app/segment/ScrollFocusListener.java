/*
 * When a touch drag starts while blur overlays exist, it looks up the view tree for the nearest
 * ConstraintLayout with a blur overlay. The search stops at a FormContainer or at the top of the
 * view hierarchy. It remembers that overlay's blur view. Each later scroll step clears the view's
 * drawing flag and invalidates it so it redraws. A search that finds nothing keeps the blur view
 * from an earlier drag.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

import com.solvavo.api.ui.BlurOverlay;
import com.solvavo.api.ui.BlurRegistry;
import com.solvavo.api.ui.FormContainer;

final class ScrollFocusListener extends RecyclerView.OnScrollListener {
   private View currentView;
   private BlurOverlay.BlurView focusSkin = null;

   ScrollFocusListener(CollectionView owner) {
   }

   @Override
   public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      // 1 is RecyclerView.SCROLL_STATE_DRAGGING, so the search runs only when a touch drag begins,
      // not for flings or settling.
      if (newState == 1 && BlurRegistry.blurCount > 0) {
         ViewParent parent = recyclerView.getParent();

         // walk up the view tree until a container with a blur overlay is found
         while (true) {
            this.currentView = (View)parent;
            if (this.currentView == null) {
               return;
            }

            if (this.currentView instanceof ConstraintLayout && ((ConstraintLayout)this.currentView).blurOverlay != null) {
               this.focusSkin = ((ConstraintLayout)this.currentView).blurOverlay.getBlurView();
               return;
            }

            // A FormContainer ends the search after being checked. So does an ancestor whose
            // parent is not a View, such as the view root.
            if (!(this.currentView.getParent() instanceof View) || this.currentView instanceof FormContainer) {
               return;
            }

            parent = this.currentView.getParent();
         }
      }
   }

   @Override
   public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      if (this.focusSkin != null) {
         this.focusSkin.drawing = false;
         this.focusSkin.invalidate();
      }
   }
}
