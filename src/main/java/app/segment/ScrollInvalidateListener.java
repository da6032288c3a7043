package app.segment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

/**
 * On drag start, finds the nearest ancestor container that has an overlay. Later scroll moves
 * invalidate the view taken from it so it redraws with the list.
 */
final class ScrollInvalidateListener extends RecyclerView.OnScrollListener
{
  ScrollInvalidateListener(SegmentRecyclerView recyclerView)
  {
  }
  
  private View hostView;
  private com.solvavo.api.ui.BlurOverlay.BlurView blurView = null;
  
  @Override
  public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);
    // State 1 is the dragging state. The lookup is skipped unless a blur is registered.
    if (newState == 1) {
      if (com.solvavo.api.ui.BlurRegistry.blurCount <= 0) {
        return;
      }
      // walk up the view hierarchy until a container with an overlay is found
      ViewParent parent = recyclerView.getParent();
      for (;;) {
        this.hostView = ((View)parent);
        if (this.hostView == null) {
          break;
        }
        if ((this.hostView instanceof ConstraintLayout)) {
          if (((ConstraintLayout)this.hostView).blurOverlay != null) {
            this.blurView = ((ConstraintLayout)this.hostView).blurOverlay.getBlurView();
            return;
          }
        }
        // Stops at the top of the view tree or at a form container.
        if ((!(this.hostView.getParent() instanceof View)) || ((this.hostView instanceof com.solvavo.api.ui.FormContainer))) {
          break;
        }
        parent = this.hostView.getParent();
      }
    }
  }
  
  @Override
  public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    // Once found, the view is kept and invalidated on every later scroll.
    if (this.blurView != null) {
      this.blurView.drawing = false;
      this.blurView.invalidate();
    }
  }
}
