/*
 * Answers the animation helper's queries from four boolean fields of the segment and, when asked,
 * posts a Lua callback to the main thread. Each fire method reads the table stored under the
 * scroll-position key and looks up one callback in it. If both are present, it records a pending
 * request on the segment and sends a message to the main handler with what 1, the callback as obj,
 * and the segment in a bundle. clearPendingOffset resets that request to NONE.
 */
package app.segment;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class EventDispatcher implements AnimationHelper {
  private RecyclerSegUI segUi;

  EventDispatcher(RecyclerSegUI segUi) {
    this.segUi = segUi;
  }

  @Override
  public final void fireFlagCEvent() {
    
    // A missing entry is LuaNil.nil, not Java null. A nil scroll table skips the event, and any
    // other value is cast to LuaTable.
    Object selectionindiviual = segUi.getTable(RecyclerSegUI.scrollPositionKey);
    if (selectionindiviual != LuaNil.nil) {
      selectionindiviual = ((LuaTable)selectionindiviual).getTable(RecyclerSegUI.pullKey);
      if (selectionindiviual != LuaNil.nil)
      {
        // The pull callback pairs with REQUEST_SELECT. The push and reaching-end callbacks below
        // use REQUEST_DESELECT instead.
        segUi.pendingOffset = RecyclerSegUI.REQUEST_SELECT;
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = selectionindiviual;
        Bundle b = new Bundle(1);
        // The segment travels in the bundle under "key0" through putSerializable, so RecyclerSegUI
        // has to be Serializable for this call to compile.
        b.putSerializable("key" + 0, segUi);
        msg.setData(b);
        KonyMain.getActivityContext();
        KonyMain.getMainHandler()
          .sendMessage(msg);
      }
    }
  }

  /**
   * Same flow as fireFlagCEvent, but it reads the push callback and records REQUEST_DESELECT.
   */
  @Override
  public final void fireFlagDEvent() {
    
    Object selectionindiviual = segUi.getTable(RecyclerSegUI.scrollPositionKey);
    if (selectionindiviual != LuaNil.nil) {
      selectionindiviual = ((LuaTable)selectionindiviual).getTable(RecyclerSegUI.pushKey);
      if (selectionindiviual != LuaNil.nil)
      {
        segUi.pendingOffset = RecyclerSegUI.REQUEST_DESELECT;
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = selectionindiviual;
        Bundle b = new Bundle(1);
        b.putSerializable("key" + 0, segUi);
        msg.setData(b);
        KonyMain.getActivityContext();
        KonyMain.getMainHandler()
          .sendMessage(msg);
      }
    }
  }

  /**
   * Flags A to D return the segment's hasHeaderAction, hasFooterAction, hasHeaderRow and
   * hasFooterRow, in that order.
   */
  @Override
  public final boolean isFlagA() {
    return segUi.hasHeaderAction;
  }

  @Override
  public final boolean isFlagB()
  {
    return segUi.hasFooterAction;
  }
  
  @Override
  public final boolean isFlagC() {
    return segUi.hasHeaderRow;
  }
  
  @Override
  public final boolean isFlagD()
  {
    return segUi.hasFooterRow;
  }
  
  /**
   * The fire methods only set pendingOffset, and this is the one place in the class that resets
   * it.
   */
  @Override
  public final void clearPendingOffset() {
    segUi.pendingOffset = RecyclerSegUI.NONE;
  }
  
  /**
   * Same flow, using the reaching-beginning callback with REQUEST_SELECT.
   */
  @Override
  public final void fireFlagAEvent()
  {
    Object selectionindiviual = segUi.getTable(RecyclerSegUI.scrollPositionKey);
    if (selectionindiviual != LuaNil.nil) {
      selectionindiviual = ((LuaTable)selectionindiviual).getTable(RecyclerSegUI.reachingBeginningKey);
      if (selectionindiviual != LuaNil.nil)
      {
        segUi.pendingOffset = RecyclerSegUI.REQUEST_SELECT;
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = selectionindiviual;
        Bundle b = new Bundle(1);
        b.putSerializable("key" + 0, segUi);
        msg.setData(b);
        KonyMain.getActivityContext();
        KonyMain.getMainHandler()
          .sendMessage(msg);
      }
    }
  }
  
  /**
   * Same flow, using the reaching-end callback with REQUEST_DESELECT.
   */
  @Override
  public final void fireFlagBEvent()
  {
    Object selectionindiviual = segUi.getTable(RecyclerSegUI.scrollPositionKey);
    if (selectionindiviual != LuaNil.nil) {
      selectionindiviual = ((LuaTable)selectionindiviual).getTable(RecyclerSegUI.reachingEndKey);
      if (selectionindiviual != LuaNil.nil)
      {
        segUi.pendingOffset = RecyclerSegUI.REQUEST_DESELECT;
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = selectionindiviual;
        Bundle b = new Bundle(1);
        b.putSerializable("key" + 0, segUi);
        msg.setData(b);
        KonyMain.getActivityContext();
        KonyMain.getMainHandler()
          .sendMessage(msg);
      }
    }
  }
}
