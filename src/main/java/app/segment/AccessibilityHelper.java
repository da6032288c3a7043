package app.segment;

import android.support.v4.view.AccessibilityDelegateCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.solvavo.android.KonyMain;

/**
 * Installed on rows in modes 1 and 2 only.
 */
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
      // Each event initialisation toggles the row's selection through toggleSelection, with its
      // side effects, and reports the result as checked.
      event.setChecked(this.owner.toggleSelection((RecyclerAdapter.RowHolder)view.getTag()));
   }
}
