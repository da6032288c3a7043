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
  private com.solvavo.api.ui.af.a blurView = null;
  
  @Override
  public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);
    // State 1 is the dragging state. The lookup is skipped unless lb.ZN is positive.
    if (newState == 1) {
      if (com.solvavo.api.ui.lb.ZN <= 0) {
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
          if (((ConstraintLayout)this.hostView).overlay != null) {
            this.blurView = ((ConstraintLayout)this.hostView).overlay.fW();
            return;
          }
        }
        // Stops at the top of the view tree or at a bz ancestor.
        if ((!(this.hostView.getParent() instanceof View)) || ((this.hostView instanceof com.solvavo.api.ui.bz))) {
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
      this.blurView.tI = false;
      this.blurView.invalidate();
    }
  }
}
