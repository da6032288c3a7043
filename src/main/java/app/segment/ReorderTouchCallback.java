/*
 * Lets the user drag list rows up or down through ItemTouchHelper, asking the adapter which
 * positions may move and reporting each drag step to it. Swiping is never enabled.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public final class ReorderTouchCallback extends ItemTouchHelper.Callback
{

   /**
    * When null, no row can be dragged and moves are accepted without notifying anyone.
    */
   private AdapterState adapter = null;
   private int lastPosition =  -1;

   public ReorderTouchCallback(AdapterState adapter)
   {
      this.adapter = adapter;
   }

   @Override
   public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder vh)
   {
      // Stays 0 for rows that are not draggable, so ItemTouchHelper will not start a drag on them.
      int dragFlags = 0;
      if (adapter != null)
      {
         // Records the touched position for onMove, which reports it as the drag's source in
         // onDragStart.
         lastPosition = vh.getAdapterPosition();
         if (adapter.isDraggable(lastPosition))
         {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            // The first argument 0 with target -1 is sent when a drag may begin; onMove sends 1
            // with a real target position.
            adapter.onDragStart(0, lastPosition, -1);
            adapter.onDragEvent(0, lastPosition, -1);
         }
      }
      return makeMovementFlags(dragFlags, 0);
   }

   @Override
   public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder vh, RecyclerView.ViewHolder target)
   {
      if (adapter != null)
      {
         adapter.onDragStart(1, lastPosition, target.getAdapterPosition());
         adapter.onDragEvent(1, vh.getAdapterPosition(), target.getAdapterPosition());
      }
      // Returning true tells ItemTouchHelper the move was accepted, whatever the adapter did.
      return true;
   }

   @Override
   public final void onSwiped(RecyclerView.ViewHolder vh, int direction)
   {

   }

}
