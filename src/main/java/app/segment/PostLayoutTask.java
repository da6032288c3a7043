/*
 * Runnable that refreshes the segment's rows when it runs, but only if the widget is in the
 * restore state.
 */
package app.segment;

import com.solvavo.api.ui.LuaWidget;

final class PostLayoutTask implements Runnable
{
  private RecyclerSegUI segUi;
  
  PostLayoutTask(RecyclerSegUI segUi)
  {
    this.segUi = segUi;
  }
  
  @Override
  public final void run() {
    if (segUi.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
      segUi.refreshRows();
    }
  }
}
