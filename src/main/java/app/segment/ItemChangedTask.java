/*
 * Runnable that tells the segment's adapter that one row changed, but only while the widget is in
 * the restore state. An IllegalStateException from the adapter is logged instead of propagating.
 */
package app.segment;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;

final class ItemChangedTask implements Runnable
{
  private RecyclerSegUI segUi;
  private int position;
  
  ItemChangedTask(RecyclerSegUI segUi, int position)
  {
    this.segUi = segUi;
    this.position = position;
  }
  
  @Override
  public final void run()
  {
    try
    {
      if (segUi.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
        segUi.adapter.notifyItemChanged(position);
      }
    }
    catch (IllegalStateException e)
    {
      KonyApplication.getLogger().log(0, "LuaRecyclerSegUI", "caught exception - " + e.getMessage());
    }
  }
}
