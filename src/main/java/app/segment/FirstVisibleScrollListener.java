/*
 * On each scroll step, passes the first visible row to the collection view's sticky header,
 * shifted down by headerOffset. For example, first visible position 3 with headerOffset 1 passes
 * 2. The view's layout manager must be a LinearLayoutManager.
 */
package app.segment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

final class FirstVisibleScrollListener extends RecyclerView.OnScrollListener {
   private CollectionView owner;

   FirstVisibleScrollListener(CollectionView owner) {
      this.owner = owner;
   }

   @Override
   public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
   }

   @Override
   public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      this.owner.updateStickyHeader(((LinearLayoutManager)this.owner.getLayoutManager()).findFirstVisibleItemPosition() - this.owner.headerOffset);
   }
}
