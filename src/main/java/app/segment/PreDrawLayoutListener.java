/*
 * One-shot pre-draw hook. It sets up the collection view's pull views, unregisters itself so later
 * frames skip it, and lets the draw proceed.
 */
package app.segment;

import android.view.ViewTreeObserver;

final class PreDrawLayoutListener implements ViewTreeObserver.OnPreDrawListener {
   private CollectionView owner;

   PreDrawLayoutListener(CollectionView owner) {
      this.owner = owner;
   }

   @Override
   public final boolean onPreDraw() {
      this.owner.setupPullViews();
      this.owner.getViewTreeObserver().removeOnPreDrawListener(this);
      return true;
   }
}
