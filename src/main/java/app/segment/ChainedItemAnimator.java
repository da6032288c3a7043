/*
 * Schedules RecyclerView item animations as a chain: removes start first, moves wait for the
 * remove duration, and adds wait for both, with subclasses building each animation as a RowHolder.
 * The animate callbacks queue holders in pendingAnimations and count queued moves and removes.
 * runPendingAnimations then moves them to runningAnimations and posts one starter per holder,
 * which binds an add, move or remove listener to it. Each listener's end callback drops its holder
 * from runningAnimations and dispatches the matching finished event, and once that list is empty
 * the all-finished event goes out. endAnimation and endAnimations cut this short by finishing
 * holders directly.
 */
package app.segment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ChainedItemAnimator extends SimpleItemAnimator
{

   /**
    * Holders queued by the animate calls and not yet scheduled; copy-on-write lists let the loops
    * below remove entries while iterating over a snapshot.
    */
   private List<RowHolder> pendingAnimations = new CopyOnWriteArrayList<>();
   /**
    * Holders scheduled or animating; isRunning looks only at this list, so queued holders alone
    * never count as running.
    */
   private List<RowHolder> runningAnimations = new CopyOnWriteArrayList<>();

   /**
    * Drops a holder from the running list and finishes it at once, without waiting for its
    * listener.
    */
   protected final void removeFromRunning(RowHolder item)
   {
      runningAnimations.remove(item);
      finishItem(item);
   }

   /**
    * Cancels the holder and sends the finished event for its kind: ItemHolder is an add,
    * SectionHolder a remove, GroupHolder a move, matching the animate methods that create them;
    * only removes and moves are counted, so only they decrement.
    */
   private void finishItem(RowHolder item)
   {
      item.cancel();
      if (item instanceof RowHolder.ItemHolder)
      {
         dispatchAddFinished(item.rowHolder);
      }
      else if (item instanceof RowHolder.SectionHolder)
      {
         removeCount--;
         dispatchRemoveFinished(item.rowHolder);
      }
      else if (item instanceof RowHolder.GroupHolder)
      {
         moveCount--;
         dispatchMoveFinished(item.rowHolder);
      }
   }

   /**
    * Sends the all-finished event only when runningAnimations is empty.
    */
   private void dispatchFinishedWhenDone()
   {
      if (!isRunning())
      {
         dispatchAnimationsFinished();
      }
   }

   public abstract RowHolder.ItemHolder makeAddAnimation(SegmentAdapter.AnimatableViewHolder vh);

   @Override
   public boolean animateAdd(RecyclerView.ViewHolder holder)
   {
      SegmentAdapter.AnimatableViewHolder vh = (SegmentAdapter.AnimatableViewHolder)holder;
      // Adds are animated only for table type 0 with a footer table or type 2 with a body table;
      // any other holder is reported finished at once, and false tells RecyclerView no run is
      // needed.
      if ((vh.tableType == 0 && vh.footerTable != null)
            || (vh.tableType == 2 && vh.bodyTable != null))
      {
         // The view is prepared when the add is queued, not when its delayed start later fires.
         prepareAddAnimation(vh);
         pendingAnimations.add(makeAddAnimation(vh));
         return true;
      }
      dispatchAddFinished(holder);
      return false;
   }

   public abstract void prepareAddAnimation(SegmentAdapter.AnimatableViewHolder vh);

   public abstract RowHolder.GroupHolder makeMoveAnimation(SegmentAdapter.AnimatableViewHolder vh, int fromX, int fromY, int toX, int toY);

   @Override
   public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop)
   {
      // Changes are never animated here, so both holders are finished at once.
      dispatchChangeFinished(oldHolder, true);
      // When old and new are the same holder it is finished once, as the old one.
      if (newHolder != oldHolder)
      {
         dispatchChangeFinished(newHolder, false);
      }
      return false;
   }

   /**
    * Number of queued moves; a non-zero value makes queued adds also wait for the move duration.
    */
   private int moveCount;

   @Override
   public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY)
   {
      // A null result from the subclass means no move animation, so the holder is finished at once
      // and not counted.
      RowHolder.GroupHolder rh = makeMoveAnimation((SegmentAdapter.AnimatableViewHolder)holder, fromX, fromY, toX, toY);
      if (rh != null)
      {
         moveCount++;
         pendingAnimations.add(rh);
         return true;
      }
      dispatchMoveFinished(holder);
      return false;
   }

   public abstract void finishMoveAnimation(SegmentAdapter.AnimatableViewHolder item);

   /**
    * Number of queued removes; a non-zero value delays both queued moves and adds by the remove
    * duration.
    */
   private int removeCount;

   public abstract RowHolder.SectionHolder makeRemoveAnimation(SegmentAdapter.AnimatableViewHolder vh);

   @Override
   public boolean animateRemove(RecyclerView.ViewHolder holder)
   {
      SegmentAdapter.AnimatableViewHolder vh = (SegmentAdapter.AnimatableViewHolder)holder;
      // Only holders with a header table get a remove animation.
      if (vh.headerTable != null)
      {
         removeCount++;
         pendingAnimations.add(makeRemoveAnimation(vh));
         return true;
      }
      dispatchRemoveFinished(holder);
      return false;
   }

   @Override
   public void endAnimation(RecyclerView.ViewHolder item)
   {
      // Only the first matching holder in each list is ended; a queued holder has not started,
      // while a running one is cancelled first.
      for (RowHolder rh : pendingAnimations)
      {
         if (rh.rowHolder == item)
         {
            finishItem(rh);
            pendingAnimations.remove(rh);
            break;
         }
      }
      for (RowHolder rh : runningAnimations)
      {
         if (rh.rowHolder == item)
         {
            rh.cancel();
            finishItem(rh);
            runningAnimations.remove(rh);
            break;
         }
      }
      dispatchFinishedWhenDone();
   }

   @Override
   public void endAnimations()
   {
      for (RowHolder rh : pendingAnimations)
      {
         finishItem(rh);
      }
      for (RowHolder rh : runningAnimations)
      {
         finishItem(rh);
      }
      // Counters are reset after finishItem has decremented them, so they end at zero whatever
      // kinds were queued.
      moveCount = 0;
      removeCount = 0;
      pendingAnimations.clear();
      runningAnimations.clear();
      dispatchFinishedWhenDone();
   }

   @Override
   public boolean isRunning()
   {
      return !runningAnimations.isEmpty();
   }

   @Override
   public void runPendingAnimations()
   {
      // With nothing queued, no starters are posted.
      if (pendingAnimations.isEmpty())
      {
         return;
      }
      for (RowHolder rh : pendingAnimations)
      {
         int delay = 0;
         // Each holder enters the running list before its starter fires, so isRunning turns true
         // at once.
         runningAnimations.add(rh);
         if (rh instanceof RowHolder.SectionHolder)
         {
            // Removes start on the next animation frame with no delay.
            ViewCompat.postOnAnimation(rh.rowHolder.itemView, new RemoveStarter(this, rh));
         }
         else if (rh instanceof RowHolder.ItemHolder)
         {
            // start after pending moves and removes
            if (moveCount > 0)
            {
               // Example: with a move duration of 250 ms and a remove duration of 120 ms, and both
               // kinds queued, an add is posted with a 370 ms delay.
               delay += getMoveDuration();
            }
            if (removeCount > 0)
            {
               delay += getRemoveDuration();
            }
            ViewCompat.postOnAnimationDelayed(rh.rowHolder.itemView, new AddStarter(this, rh), delay);
         }
         else if (rh instanceof RowHolder.GroupHolder)
         {
            // Moves wait only for removes, so with a 120 ms remove duration they are posted 120 ms
            // later.
            if (removeCount > 0)
            {
               delay += getRemoveDuration();
            }
            ViewCompat.postOnAnimationDelayed(rh.rowHolder.itemView, new MoveStarter(this, rh), delay);
         }
      }
      // Counters describe only the batch just scheduled, so they are cleared together with the
      // queue.
      removeCount = 0;
      moveCount = 0;
      pendingAnimations.clear();
   }

   /**
    * Base end listener that removes its holder from runningAnimations; the subclasses add the
    * matching finished dispatch.
    */
   public class ItemAnimationListener extends AnimatorListenerAdapter
   {

      private ChainedItemAnimator owner;
      RowHolder item;

      ItemAnimationListener(RowHolder item)
      {
         this.owner = ChainedItemAnimator.this;
         this.item = item;
      }

      /**
       * No-argument hook that the subclasses override; the Animator overload forwards here.
       */
      public void onAnimationEnd()
      {
         owner.runningAnimations.remove(item);
      }

      @Override
      public void onAnimationEnd(Animator animation)
      {
         onAnimationEnd();
      }
   }

   final class AddListener extends ItemAnimationListener
   {

      private ChainedItemAnimator owner;

      AddListener(RowHolder item)
      {
         super(item);
         this.owner = ChainedItemAnimator.this;
      }

      @Override
      public final void onAnimationEnd()
      {
         super.onAnimationEnd();
         owner.dispatchAddFinished(item.rowHolder);
         owner.dispatchFinishedWhenDone();
      }
   }

   final class MoveListener extends ItemAnimationListener
   {

      private ChainedItemAnimator owner;

      MoveListener(RowHolder item)
      {
         super(item);
         this.owner = ChainedItemAnimator.this;
      }

      @Override
      public final void onAnimationEnd()
      {
         // The subclass clears the move before the holder leaves the running list and the move is
         // reported finished.
         owner.finishMoveAnimation(item.rowHolder);
         super.onAnimationEnd();
         owner.dispatchMoveFinished(item.rowHolder);
         owner.dispatchFinishedWhenDone();
      }

   }

   final class RemoveListener extends ItemAnimationListener
   {

      private ChainedItemAnimator owner;

      RemoveListener(RowHolder item)
      {
         super(item);
         this.owner = ChainedItemAnimator.this;
      }

      @Override
      public final void onAnimationEnd()
      {
         super.onAnimationEnd();
         owner.dispatchRemoveFinished(item.rowHolder);
         owner.dispatchFinishedWhenDone();
      }

   }

}
