/*
 * Runnable that starts a queued move animation by binding a move listener to its holder.
 */
package app.segment;

final class MoveStarter implements Runnable
{

   private ChainedItemAnimator owner;
   private RowHolder item;

   MoveStarter(ChainedItemAnimator owner, RowHolder item)
   {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void run()
   {
      item.bind(owner.new MoveListener(item));
   }
}
