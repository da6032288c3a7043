/*
 * Contract implemented by the Lua and JavaScript hosts that VmFactory returns. It covers building
 * widget segments and editing widget trees, looking up functions, library event hooks, message
 * handlers and Android message dispatch, JSON exchange, readiness and the error reporter.
 */
package com.solvavo.vmintf;

import android.os.Message;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.libintf.ErrorReporter;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.VmCallbackHandler;

import java.util.ArrayList;

public interface VmHost {

	long createSegment(LuaWidget table, String filename, boolean foreGround);
	void replaceWidget(LuaWidget oldWidget,LuaWidget newWidget);
	/**
	 * Parameter order is destination then source, the reverse of replaceWidget's old-then-new
	 * order.
	 */
	void moveWidget(LuaWidget destWidget,LuaWidget srcWidget);
	void addChildren(LuaWidget parentWidget,ArrayList<LuaWidget> children);
	void removeChildren(LuaWidget parentWidget,ArrayList<LuaWidget> children);
	Function getFunction(String string);
	void onLibraryCall(Library library, int event, boolean isPostEvent);
	void setMessageHandler(VmCallbackHandler instance);
	void removeMessageHandler(VmCallbackHandler instance);
	boolean processJson(KonyJSONString output);
	void sendJson(KonyJSONString dataModel);
	void dispatchMessage(Message msg);
	boolean isReady();
	void setErrorReporter(ErrorReporter errorRptr);
}
