/*
 * Handles a tap on a row. It sends an accessibility click event. In modes 1 and 2 it toggles the
 * row's selection through the adapter and redraws that row. It reports the section, row and new
 * state to onItemSelected. In mode 1 with selectable data, it moves the focus-skin highlight from
 * the previously highlighted holder to the tapped one.
 */
package app.segment;

import android.view.View;

import com.solvavo.api.ui.DrawableSource;

final class ItemClickListener implements View.OnClickListener {
   private RecyclerAdapter owner;

   ItemClickListener(RecyclerAdapter owner) {
      this.owner = owner;
   }

   @Override
   public final void onClick(View view) {
      RecyclerAdapter.RowHolder holder = (RecyclerAdapter.RowHolder)view.getTag();
      // 1 is AccessibilityEvent.TYPE_VIEW_CLICKED.
      view.sendAccessibilityEvent(1);
      int selectionMode = this.owner.data.baseIndex;
      int position = holder.getAdapterPosition();
      boolean selected;
      // Other modes report the tap as unselected and leave the row's state alone.
      if (selectionMode != 2 && selectionMode != 1) {
         selected = false;
      } else {
         selected = this.owner.toggleSelection(holder);
         this.owner.notifyItemChanged(position);
      }

      int[] sectionPosition = this.owner.data.toSectionPosition(position);
      // When the flat position maps to no section and row, no selection callback is made.
      if (sectionPosition != null) {
         this.owner.onItemSelected(sectionPosition[0], sectionPosition[1], selected);
      }

      if (this.owner.data.selectable && selectionMode == 1) {
         // On the first tap no holder is highlighted yet, so the tapped holder restores its own
         // state drawable before being highlighted.
         if (this.owner.pendingHolder == null) {
            this.owner.pendingHolder = holder;
         }

         // restore the previously highlighted row before highlighting the clicked one
         this.owner.pendingHolder.itemView.setBackgroundDrawable(this.owner.pendingHolder.currentStateDrawable);
         this.owner.pendingHolder = holder;
         DrawableSource focusSkin = this.owner.resolveFocusSkin(holder);
         // With neither a widget focus skin nor the model's lastView, the tapped row keeps its
         // restored state background.
         if (focusSkin != null) {
            holder.itemView.setBackgroundDrawable(focusSkin.getBackgroundDrawable());
         }
      }

   }
}
