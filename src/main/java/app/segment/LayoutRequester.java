/*
 * Runnable that asks the owning collection view for a new layout pass each time it runs.
 */
package app.segment;

final class LayoutRequester implements Runnable {
   private CollectionView owner;

   LayoutRequester(CollectionView owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      this.owner.requestLayout();
   }
}
