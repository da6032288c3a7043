/*
 * Supplies sticky header views and header positions to the collection view from the segment's
 * model. getHeaderView moves a position back to the start of its section, shifts it past the
 * segment's header items, and builds a view for the row found there. A row without a template gets
 * a plain row view. A templated row gets a FlexContainer2 bound to the row's data and given a
 * background. The view is tagged with the requested position plus the header item count.
 */
package app.segment;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.DrawableSource;
import com.solvavo.vm.LuaTable;

final class RowViewFactory implements CollectionView.StickyHeaderAdapter {
  private RecyclerSegUI segUi;

  RowViewFactory(RecyclerSegUI segUi) {
    this.segUi = segUi;
  }

  @Override
  public final View getHeaderView(int position) {
    View headerView = null;
    Drawable bg = null;
    // Positions outside 0..getCount()-1 return null.
    if ((position >= 0) && (position <= segUi.segmentModel.getCount() - 1))
    {
      int pos = segUi.segmentModel.getSectionOffset(position);
      if (segUi.headerItems != null) {
        pos += segUi.headerItems.size();
      }
      RowData dataMap = segUi.segmentModel.getRowByIndex(pos);
      
      // An invisible row yields no view and no tag.
      if (dataMap.visible) {
        if (dataMap.templateFactory == null) {
          headerView = segUi.buildRowView(dataMap);
        } else {
          FlexContainer2 mxw = (FlexContainer2) dataMap.templateFactory.findChildAnimation(segUi);
          mxw.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG, dataMap.accessibilityConfig);
          segUi.applyToNestedChildren(mxw);
          segUi.bindViewHolder(null, ((LuaTable)dataMap.rawData).map, mxw);
          headerView = mxw.getWidget();
          if ((headerView instanceof ConstraintLayout)) {
            ConstraintLayout cl = (ConstraintLayout)headerView;
            // The layout is given the recycler's measured height as its parent height only when
            // rows are not fixed-height.
            if (!segUi.segmentModel.fixedHeight) {
              cl.setParentHeight(segUi.recyclerView.getMeasuredHeight());
            }
          }
          // background: row skin, else the default row skin, else a gradient
          DrawableSource rowSkin;
          rowSkin = segUi.getSectionSkin((LuaTable)dataMap.rawData);
          
          if (rowSkin == null) {
            if (segUi.segmentModel.defaultRowSkin != null) {
              Drawable d = segUi.segmentModel.defaultRowSkin.createBackground(true);
              // A default-skin background that is not a CornerDrawable leaves bg null, so the
              // header's background is cleared.
              if ((d instanceof CornerDrawable)) {
                bg = (CornerDrawable)d;
              }
              
            } else {
              bg = new CornerDrawable(180, new int[] { -16776961, -1 }, new float[] { 0.0F, 1.0F });
            }
          } else {
        	  bg = rowSkin.createBackground();
          }
          
          headerView.setBackgroundDrawable(bg);
          
          
        }
      }
      
      if (headerView != null) {
          headerView.setTag(new Integer(segUi.headerItems != null ? position + segUi.headerItems.size() : position));
        }
      
     
    }
    return headerView;
  }

  /**
   * Delegates to getSectionOffset, so every position in a section maps to that section's first
   * slot.
   */
  @Override
  public final int getHeaderPosition(int position) {
    return segUi.segmentModel.getSectionOffset(position);
  }
}
