/*
 * Runnable that starts a queued remove animation by binding a remove listener to its holder.
 */
package app.segment;

final class RemoveStarter implements Runnable
{

   private ChainedItemAnimator owner;
   private RowHolder item;

   RemoveStarter(ChainedItemAnimator owner, RowHolder item)
   {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void run()
   {
      item.bind(owner.new RemoveListener(item));
   }
}
