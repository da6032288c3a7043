/*
 * Runnable that, while the widget is in the restore state, passes the offset field as the adapter
 * position to scroll to. The divider height becomes the pixel distance from the start edge.
 */
package app.segment;

import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

final class ScrollToOffsetTask implements Runnable
{
  private RecyclerSegUI segUi;
  private int offset;
  
  ScrollToOffsetTask(RecyclerSegUI segUi, int  offset)
  {
    this.segUi = segUi;
    this.offset = offset;
  }
  
  @Override
  public final void run()
  {
    if (segUi.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
      ((LinearLayoutManager)segUi.mLayoutManager)
        .scrollToPositionWithOffset(offset, 
        
        segUi.divider.getDividerHeight());
    }
  }
}
