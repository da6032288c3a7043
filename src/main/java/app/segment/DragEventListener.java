package app.segment;

import android.view.MotionEvent;

/**
 * Sends animation motion events through the same drag handling as touches.
 */
final class DragEventListener implements AnimationEvent
{
  private RecyclerSegUI segUi;
  
  DragEventListener(RecyclerSegUI segUi) {
    this.segUi = segUi;
  }
  
  @Override
  public final void handleTouch(MotionEvent e) {
    this.segUi.handleDragEvent(e);
  }
}
