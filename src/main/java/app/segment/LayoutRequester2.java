/*
 * Runnable that asks the segment's recycler view for a new layout pass when it runs.
 */
package app.segment;

final class LayoutRequester2  implements Runnable
{
  private SegmentRecyclerView recyclerView;
  
  LayoutRequester2(SegmentRecyclerView recyclerView)
  {
    this.recyclerView = recyclerView;
  }
  
  @Override
  public final void run() {
    recyclerView.requestLayout();
  }
}
