package app.segment;

import android.view.MotionEvent;

import com.solvavo.api.ui.LuaWidget;

/**
 * Sends the touches a widget's view sees through the widget's drag handling (its touch events).
 */
public final class DragEventListener implements AnimationEvent
{
  private LuaWidget widget;
  
  public DragEventListener(LuaWidget widget) {
    this.widget = widget;
  }
  
  @Override
  public final void handleTouch(MotionEvent e) {
    this.widget.handleDragEvent(e);
  }
}
