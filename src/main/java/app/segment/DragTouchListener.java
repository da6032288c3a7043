/*
 * Forwards every touch on the view to the segment's drag handling and returns false, so the touch
 * is not consumed and other handling still runs.
 */
package app.segment;

import android.view.MotionEvent;
import android.view.View;

final class DragTouchListener implements View.OnTouchListener
{
  private RecyclerSegUI segUi;
  
  DragTouchListener(RecyclerSegUI segUi) {
    this.segUi = segUi;
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    this.segUi.handleDragEvent(event);
    return false;
  }
}
