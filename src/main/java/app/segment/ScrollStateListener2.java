/*
 * Turns scroll callbacks into actions on the recycler view's action listener. Its scrollSettled
 * flag pairs vertical movement with a single scroll-end action.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;

final class ScrollStateListener2 extends RecyclerView.OnScrollListener
{
  private SegmentRecyclerView recyclerView;
  
  ScrollStateListener2(SegmentRecyclerView recyclerView)
  {
    this.recyclerView = recyclerView;
  }
  
  @Override
  public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    super.onScrollStateChanged(recyclerView, newState);
    if (this.recyclerView.actionListener == null) {
      return;
    }
    // State 0 is idle. The scroll-end action fires once per movement, because the flag is cleared
    // here and set again only by a non-zero dy.
    if ((newState == 0) && (this.recyclerView.scrollSettled)) {
      this.recyclerView.scrollSettled = false;
      this.recyclerView.actionListener.onAction(RecyclerSegUI.scrollEndKey);
    }
  }
  
  @Override
  public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    super.onScrolled(recyclerView, dx, dy);
    // On the first vertical step of a touch, before the flag is set, velocity use is switched off
    // and the header-template action fires.
    if ((dy != 0) && (this.recyclerView.touchInProgress) && (!this.recyclerView.scrollSettled)) {
      this.recyclerView.useScrollVelocity(false);
      this.recyclerView.actionListener.onAction(RecyclerSegUI.headerTemplateKey);
    }

    // Each vertical step arms the scroll-end action and fires the footer-template action.
    if (dy != 0) {
      this.recyclerView.scrollSettled = true;
      this.recyclerView.actionListener.onAction(RecyclerSegUI.footerTemplateKey);
    }
  }
}
