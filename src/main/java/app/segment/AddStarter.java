/*
 * Runnable that starts a queued add animation by binding an add listener to its holder.
 */
package app.segment;

final class AddStarter implements Runnable
{

   private ChainedItemAnimator owner;
   private RowHolder item;

   AddStarter(ChainedItemAnimator owner, RowHolder item)
   {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void run()
   {
      item.bind(owner.new AddListener(item));
   }
}
