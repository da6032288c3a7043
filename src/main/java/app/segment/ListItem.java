package app.segment;

import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * One row, header or footer. The model finds rows by reference and reads viewType as the row's
 * view type.
 */
public final class ListItem {
   public LuaTable rowData;
   public LuaTable rowProps;
   public LuaTable rowActions;
   public View itemView;
   public FlexContainer2 widget;
   public int rowId;
   public int viewType;
   public ItemInfo itemInfo;
   public LuaTable properties;
   public boolean expanded;
   public boolean enabled;
   public Object tag;
   public boolean selected;
   /** The table of the animation the item came in with (CollectionViewWidget.changed), till its row view takes it. */
   public LuaTable animation;
   public int animationType;
}
