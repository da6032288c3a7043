/*
 * Mutable record for one row: its Lua tables, row type, template, bound view and widget info, plus
 * selection, expansion and visibility flags.
 */
package app.segment;

import android.view.View;

import com.solvavo.api.ui.GestureWidget;
import com.solvavo.vm.LuaTable;

final class RowData {
  boolean dirty;
  Object rawData;
  LuaTable headerTable;
  LuaTable footerTable;
  LuaTable bodyTable;
  LuaTable accessibilityConfig;
  int rowType;
  GestureWidget templateFactory;
  View itemView;
  RowWidgetInfo rowInfo;
  int rowIndex;
  boolean selected;
  boolean expanded;
  boolean visible;

  public RowData() {
  }
}
