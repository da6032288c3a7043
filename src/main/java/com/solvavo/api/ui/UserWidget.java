/*
 * Exposes a script-defined component as a widget backed by its own flex container. The LIBRARY
 * factory creates the container through the JS VM. The constructor copies selected entries from
 * the properties table and the optional layout table onto it. The factory then runs the
 * container's addwidgets and init callbacks, in that order. Afterwards nearly every call is
 * forwarded to the container, while the parent link is also kept on this object and the
 * container's view is cached between a backup state and cleanup.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.segment.FlexContainer2;
import app.segment.ConstraintLayout;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;

public final class UserWidget extends LuaWidget {
  /**
   * Container that holds the component's state; nearly all methods forward to it, so it must be
   * set before any of them runs.
   */
  private FlexContainer2 widget = null;
  /**
   * Container view cached by getWidget and cleared by cleanup.
   */
  private View view = null;
  /**
   * Keys copied from the constructor table onto the container; addwidgets and init are later read
   * back from it as callbacks.
   */
  private static String addWidgetsKey = "addwidgets";
  private static String initKey = "init";
  private static String infoKey = "info";
  public static Object namespaceKey = "namespace";
  public static Object classNameKey = "classname";
  public static Object nameKey = "name";

  /**
   * The constructor kony.ui.UserWidget(properties, layoutProperties): a component on a flex
   * container of its own, which takes the properties as the constructor below copies them, then
   * gets its widgets from addwidgets and starts with init (both called with the container).
   */
  public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.UserWidget", null) {
    @Override
    public Object createInstance(Object[] args, long jsRef) {
      // made by the script constructor, so the container has its methods (add, ...) in addwidgets
      FlexContainer2 container = (FlexContainer2) KonyJSVM.createJSObject("kony.ui.FlexContainer", new Object[] {new LuaTable()});
      // If no argument is given, or the first is not a table, a single empty table is used so
      // every lookup in the constructor finds nil; otherwise all arguments pass through, letting a
      // second table supply layout properties.
      UserWidget component = new UserWidget(container, args.length > 0 && args[0] instanceof LuaTable ? args : new Object[] {new LuaTable()});
      // Runs only after the constructor has copied addwidgets and init onto the container, so both
      // callbacks are found there, and widgets are added before init runs.
      KonyScripts.callFunction(container.getCallback(addWidgetsKey), container);
      KonyScripts.callFunction(container.getCallback(initKey), container);
      return component;
    }

    @Override
    protected LuaWidget create(LuaTable props) {
      // Property-table route into the same construction path, with 0 as the script reference.
      return (LuaWidget) createInstance(new Object[] {props}, 0);
    }
  };

  public UserWidget(FlexContainer2 p_widget, Object[] params) {

    this.widget = p_widget;

    // Checked before anything is copied, so it swaps the left and right values the container
    // already holds, not the incoming ones.
    if (widget.isLayoutSwaped) {
      swapLeftAndRightProperties();
    }

    // The first parameter must be a LuaTable; the factory guarantees this, while a direct caller
    // passing anything else gets a ClassCastException.
    LuaTable newProps = (LuaTable) params[0];

    // The id is set even when the table has none; every other entry below is copied only when it
    // is not nil.
    widget.setTable(ATTR_WIDGET_ID, newProps.getTable(ATTR_WIDGET_ID));
    Object temp = newProps.getTable(ATTR_WIDGET_ISVISIBLE);
    if (temp != LuaNil.nil) {
      widget.setTable(ATTR_WIDGET_ISVISIBLE, temp);
    }
    temp = newProps.getTable(ATTR_WIDGET_SKIN);
    if (temp != LuaNil.nil) {
      widget.setTable(ATTR_WIDGET_SKIN, temp);
    }
    temp = newProps.getTable(infoKey);
    if (temp != LuaNil.nil) {
      widget.setTable(infoKey, temp);
    }

    Object bottom = newProps.getTable(ATTR_WIDGET_BOTTOM);
    if (bottom != LuaNil.nil) widget.setTable(ATTR_WIDGET_BOTTOM, bottom);

    Object centerX = newProps.getTable(ATTR_WIDGET_CENTERX);
    if (centerX != LuaNil.nil) widget.setTable(ATTR_WIDGET_CENTERX, centerX);

    Object centerY = newProps.getTable(ATTR_WIDGET_CENTERY);
    if (centerY != LuaNil.nil) widget.setTable(ATTR_WIDGET_CENTERY, centerY);

    Object zIndex = newProps.getTable(ATTR_WIDGET_ZINDEX);
    if (zIndex != LuaNil.nil) widget.setTable(ATTR_WIDGET_ZINDEX, zIndex);

    Object height = newProps.getTable(ATTR_WIDGET_HEIGHT);
    if (height != LuaNil.nil) widget.setTable(ATTR_WIDGET_HEIGHT, height);

    Object left = newProps.getTable(ATTR_WIDGET_LEFT);
    if (left != LuaNil.nil) widget.setTable(ATTR_WIDGET_LEFT, left);

    Object minHeight = newProps.getTable(ATTR_WIDGET_MIN_HEIGHT);
    if (minHeight != LuaNil.nil) widget.setTable(ATTR_WIDGET_MIN_HEIGHT, minHeight);

    Object maxHeight = newProps.getTable(ATTR_WIDGET_MAX_HEIGHT);
    if (maxHeight != LuaNil.nil) widget.setTable(ATTR_WIDGET_MAX_HEIGHT, maxHeight);

    Object minWidth = newProps.getTable(ATTR_WIDGET_MIN_WIDTH);
    if (minWidth != LuaNil.nil) widget.setTable(ATTR_WIDGET_MIN_WIDTH, minWidth);

    Object maxWidth = newProps.getTable(ATTR_WIDGET_MAX_WIDTH);
    if (maxWidth != LuaNil.nil) widget.setTable(ATTR_WIDGET_MAX_WIDTH, maxWidth);

    Object right = newProps.getTable(ATTR_WIDGET_RIGHT);
    if (right != LuaNil.nil) widget.setTable(ATTR_WIDGET_RIGHT, right);

    Object width = newProps.getTable(ATTR_WIDGET_WIDTH);
    if (width != LuaNil.nil) widget.setTable(ATTR_WIDGET_WIDTH, width);

    Object _top = newProps.getTable(ATTR_WIDGET_TOP);
    if (_top != LuaNil.nil) widget.setTable(ATTR_WIDGET_TOP, _top);

    Object _opacity = newProps.getTable(ATTR_WIDGET_OPACITY);
    if (_opacity != LuaNil.nil) widget.setTable(ATTR_WIDGET_OPACITY, _opacity);

    Object _onTouchStart = newProps.getTable("onTouchStart");
    if (_onTouchStart != LuaNil.nil) widget.setTable("onTouchStart", _onTouchStart);

    Object _onTouchMove = newProps.getTable("onTouchMove");
    if (_onTouchMove != LuaNil.nil) widget.setTable("onTouchMove", _onTouchMove);

    Object _onTouchEnd = newProps.getTable("onTouchEnd");
    if (_onTouchEnd != LuaNil.nil) widget.setTable("onTouchEnd", _onTouchEnd);

    Object _doLayout = newProps.getTable(ATTR_WIDGET_DO_LAYOUT);
    if (_doLayout != LuaNil.nil) widget.setTable(ATTR_WIDGET_DO_LAYOUT, _doLayout);

    // addwidgets and init must reach the container here because the factory fetches them from it
    // right after construction.
    Object _addWidgets = newProps.getTable(addWidgetsKey);
    if (_addWidgets != LuaNil.nil) widget.setTable(addWidgetsKey, _addWidgets);

    Object _init = newProps.getTable(initKey);
    if (_init != LuaNil.nil) widget.setTable(initKey, _init);

    // From here a given layout table replaces the properties table; with only one table, the
    // layout keys below are read from that same table, so new UserWidget(c, new Object[]{props})
    // takes margin and padding from props.
    if (params.length > 1 && params[1] != null) {
      newProps = (LuaTable) params[1];
    }

    Object containerWeight = newProps.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
    if (containerWeight != LuaNil.nil) widget.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, containerWeight);

    Object contentAlignment = newProps.getTable(ATTR_WIDGET_CONTENT_ALIGNMENT);
    if (contentAlignment != LuaNil.nil) widget.setTable(ATTR_WIDGET_CONTENT_ALIGNMENT, contentAlignment);

    Object hexpand = newProps.getTable(ATTR_WIDGET_HEXPAND);
    if (hexpand != LuaNil.nil) widget.setTable(ATTR_WIDGET_HEXPAND, hexpand);

    Object margin = newProps.getTable(ATTR_WIDGET_MARGIN);
    if (margin != LuaNil.nil) widget.setTable(ATTR_WIDGET_MARGIN, margin);

    Object marginInPixel = newProps.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
    if (marginInPixel != LuaNil.nil) widget.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, marginInPixel);

    Object padding = newProps.getTable(ATTR_WIDGET_PADDING);
    if (padding != LuaNil.nil) widget.setTable(ATTR_WIDGET_PADDING, padding);

    Object paddingInPixel = newProps.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
    if (paddingInPixel != LuaNil.nil) widget.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, paddingInPixel);

    Object vexpand = newProps.getTable(ATTR_WIDGET_VEXPAND);
    if (vexpand != LuaNil.nil) widget.setTable(ATTR_WIDGET_VEXPAND, vexpand);

    Object alignment = newProps.getTable(ATTR_WIDGET_ALIGNMENT);
    if (alignment != LuaNil.nil) widget.setTable(ATTR_WIDGET_ALIGNMENT, alignment);

    // Both flags start from the container's values and change only for Boolean entries; a string
    // or number under either key is ignored.
    retainFlexPositionProperties = widget.retainFlexPositionProperties;
    retainContentAlignment = widget.retainContentAlignment;
    temp = newProps.getTable("retainFlexPositionProperties");
    if (temp != LuaNil.nil) {
      if (temp instanceof Boolean) {
        retainFlexPositionProperties = (Boolean) temp;
      }
    }
    temp = newProps.getTable("retainContentAlignment");
    if (temp != LuaNil.nil) {
      if (temp instanceof Boolean) {
        retainContentAlignment = (Boolean) temp;
      }
    }

    //RTL support
    if (isMirroringFlexPropertiesRequiredForRTL()) {
      swapLeftAndRightProperties();

      Object paddingTable = widget.getTable(ATTR_WIDGET_PADDING);
      if (paddingTable != LuaNil.nil) {
        paddingTable = swapRTLPaddingValues(paddingTable);
        widget.setTable(ATTR_WIDGET_PADDING, paddingTable);
      }
      isLayoutSwaped = true;
    }
  }

  @Override
  public final LuaTable convertPointToWidget(Object id, Object table) {
    return this.widget.convertPointToWidget(id, table);
  }

  @Override
  public final LuaTable convertPointFromWidget(Object id, Object table) {
    return this.widget.convertPointFromWidget(id, table);
  }

  public final void updateData(Object extventParams) {
    this.widget.updateData(extventParams);
  }

  public final Object dispatchCommand(int command, Object obj1, Object obj2) {
    return this.widget.dispatchCommand(command, obj1, obj2);
  }

  @Override
  public final void setEnabled(boolean arg1) {
    this.widget.setEnabled(arg1);
  }

  @Override
  public final String getID() {
    return this.widget.getID();
  }

  @Override
  public final String getType() {
    return this.widget.getType();
  }

  @Override
  public final LuaWidget getParent() {
    return this.widget.getParent();
  }

  @Override
  public final void setParent(LuaWidget p) {
    // Set on both objects so the parent stored on this wrapper and the container's own parent
    // agree; getParent reads the container's.
    super.setParent(p);
    this.widget.setParent(p);
  }

  @Override
  public final View getWidget() {
    // The cached view is returned first. Otherwise the view is fetched from the container only in
    // the backup state, which then moves to restore, so any other state with no cache yields null.
    // Example: after cleanup the state is backup, the next call fetches and caches the view, and
    // later calls return the cache.
    if (view != null) {
      return view;
    }
    if (widgetState == KONY_WIDGET_BACKUP) {
      view = this.widget.getWidget();
      widgetState = KONY_WIDGET_RESTORE;
    }
    return view;
  }

  @Override
  public final Object getProperty(String arg1) {
    return this.widget.getProperty(arg1);
  }

  @Override
  public final ArrayList<LuaWidget> getChildWidgets() {
    // No children are reported through this wrapper; callers get null, not an empty list.
    return null;
  }

  @Override
  public final LuaWidget getChildWidget(String arg1) {
    return null;
  }

  public final void setWidgetProperty(Object key, Object table) {
    this.widget.setProperty(key, table);
  }

  @Override
  public final Hashtable getProperties() {
    return this.widget.getProperties();
  }

  @Override
  public final void setFlexLayoutParams() {
    this.widget.setFlexLayoutParams();
    // Container parameters are applied before this wrapper's own.
    super.setFlexLayoutParams();
  }

  @Override
  public final void handleOrientationChange(int scaledWidth) {
    this.widget.handleOrientationChange(scaledWidth);
  }

  public final ConstraintLayout.ChildLayoutParams getFlexParams() {
    return this.widget.flexParams;
  }

  public final void refreshLayout() {
    this.widget.refreshLayout();
  }

  public final void applyLayout() {
    this.widget.applyLayout();
  }

  public final void attachView() {
    this.widget.attachView();
  }

  public final void detachView() {
    this.widget.detachView();
  }

  @Override
  public final void setFocus() {
    this.widget.setFocus();
  }

  @Override
  public final void setVisibility(boolean visibility) {
    this.widget.setVisibility(visibility);
  }

  @Override
  public final void setVisibility(boolean visibility, Object isLayoutChange) {
    this.widget.setVisibility(visibility, isLayoutChange);
  }

  @Override
  public final void setTable(Object param1, Object param2) {
    // Writes go to both objects, so entries read through super.getTable, such as the parent, stay
    // in step with the container.
    super.setTable(param1, param2);
    this.widget.setTable(param1, param2);
  }

  @Override
  public final Object getTable(Object param) {
    // Interning lets the identity comparison below match an interned parent key constant when the
    // text is equal, and a non-String key throws ClassCastException. Only the parent key is read
    // from this wrapper; every other key comes from the container.
    String key = ((String) param).intern();
    if (key == ATTR_WIDGET_PARENT) return super.getTable(key);
    else {
      return this.widget.getTable(param);
    }
  }

  @Override
  public final LuaWidget removeFromParent() {
    return super.removeFromParent();
  }

  @Override
  public final void setAnimation(Object encapsulator, Object callback, Object returnval) {
    this.widget.setAnimation(encapsulator, callback, returnval);
  }

  @Override
  public final void setWidth(int width) {
    this.widget.setWidth(width);
  }

  @Override
  public final void setHeight(int height) {
    this.widget.setHeight(height);
  }

  @Override
  public final void cleanup() {
    super.cleanup();
    // Container cleanup is skipped when no container is set; resetting the view and returning to
    // the backup state makes the next getWidget fetch the view again.
    if (this.widget != null) {
      this.widget.cleanup();
    }
    this.view = null;
    widgetState = KONY_WIDGET_BACKUP;
  }

  public final void destroy() {
    this.widget.destroy();
  }

  @Override
  public final int getWidth() {
    return this.widget.getWidth();
  }

  @Override
  public final void swapLeftAndRightProperties() {
    // Swaps through a temporary, so a nil on one side simply moves to the other.
    Object temp = widget.getTable(ATTR_WIDGET_LEFT);
    widget.setTable(ATTR_WIDGET_LEFT, widget.getTable(ATTR_WIDGET_RIGHT));
    widget.setTable(ATTR_WIDGET_RIGHT, temp);
  }

  @Override
  public final void setFontColor(Object fontColorObj[]) {
    this.widget.setFontColor(fontColorObj);
  }

  @Override
  public final void setWeight() {
    this.widget.setWeight();
  }

  @Override
  public final String toString() {
    // Shows the id held on the container.
    return "UserWidget: " + this.widget.getTable(ATTR_WIDGET_ID);
  }
}
