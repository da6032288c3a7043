/*
 * Accessibility delegate that the adapter puts on rows in selection modes 1 and 2. Each event it
 * starts reports the collection view's class name and the app's package. The event is marked
 * checked when the row's ListItem has enabled set, which is the flag toggleSelection flips.
 */
package app.segment;

import android.support.v4.view.AccessibilityDelegateCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.solvavo.android.KonyMain;

final class AccessibilityHelper extends AccessibilityDelegateCompat {
   private RecyclerAdapter owner;

   AccessibilityHelper(RecyclerAdapter owner) {
      this.owner = owner;
   }

   @Override
   public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
      super.onInitializeAccessibilityEvent(view, event);
      event.setClassName(CollectionView.class.getName());
      event.setPackageName(KonyMain.getAppContext().getPackageName());
      // Reports the row's selection as checked without changing it.
      ListItem item = this.owner.data.getItem(((RecyclerAdapter.RowHolder)view.getTag()).getAdapterPosition());
      event.setChecked(item != null && item.enabled);
   }
}
