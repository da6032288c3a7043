/*
 * On each scroll, passes the first visible item position, minus the view's headerOffset, to the
 * recycler view's sticky-header update. The cast assumes a LinearLayoutManager and throws with any
 * other layout manager. Scroll state changes go only to the superclass.
 */
package app.segment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

final class ScrollPositionListener extends RecyclerView.OnScrollListener
{
  private SegmentRecyclerView recyclerView;
  
  ScrollPositionListener(SegmentRecyclerView recyclerView)
  {
    this.recyclerView = recyclerView;
  }
  
  @Override
  public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);
  }
  
  @Override
  public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    this.recyclerView.updateStickyHeader(((LinearLayoutManager)this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition() - this.recyclerView.headerOffset);
  }
}
