/*
 * Runnable that, while the widget is in the restore state, scrolls the layout manager so the item
 * at positions[0] sits offset pixels from the start edge. Other entries of the array are ignored.
 */
package app.segment;

import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToIndexTask implements Runnable
{
  private RecyclerSegUI segUi;
  private int[] positions;
  private int offset;
  
  ScrollToIndexTask(RecyclerSegUI segUi, int[] positions, int offset)
  {
    this.segUi = segUi;
    this.positions = positions;
    this.offset = offset;
  }
  
  @Override
  public final void run()
  {
    if (segUi.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
      ((LinearLayoutManager)segUi.mLayoutManager).scrollToPositionWithOffset(positions[0], offset);
    }
  }
}
