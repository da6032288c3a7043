/*
 * Satisfies the VmHost contract with empty bodies: the widget, handler and error-reporter calls
 * change nothing, the queries answer zero, null or false, and the only side effect is a log line
 * for each dispatched message.
 */
package com.solvavo.vmintf;

import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.libintf.ErrorReporter;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.VmCallbackHandler;

import java.util.ArrayList;

/**
 * Stand-in for the Lua VM host (DevLang=lua): no Lua engine is part of this runtime, so this host
 * never becomes ready, has no functions and drops the messages sent to it.
 */
public final class LuaVmHost implements VmHost {

	@Override
	public long createSegment(LuaWidget table, String filename, boolean foreGround) {
		// Zero comes back for every table, filename and foreGround value.
		return 0;
	}

	@Override
	public void replaceWidget(LuaWidget oldWidget, LuaWidget newWidget) {
	}

	@Override
	public void moveWidget(LuaWidget destWidget, LuaWidget srcWidget) {
	}

	@Override
	public void addChildren(LuaWidget parentWidget, ArrayList<LuaWidget> children) {
	}

	@Override
	public void removeChildren(LuaWidget parentWidget, ArrayList<LuaWidget> children) {
	}

	@Override
	public Function getFunction(String string) {
		// Null comes back for every name, so a caller must check the result before calling through
		// it.
		return null;
	}

	@Override
	public void onLibraryCall(Library library, int event, boolean isPostEvent) {
	}

	@Override
	public void setMessageHandler(VmCallbackHandler instance) {
	}

	@Override
	public void removeMessageHandler(VmCallbackHandler instance) {
	}

	@Override
	public boolean processJson(KonyJSONString output) {
		// False comes back for every JSON string, and sendJson discards its argument.
		return false;
	}

	@Override
	public void sendJson(KonyJSONString dataModel) {
	}

	@Override
	public void dispatchMessage(Message msg) {
		// Only msg.what is logged; the message is neither handled nor kept.
		KonyApplication.getLogger().log(2, "LuaVmHost", "no Lua VM: message " + msg.what + " dropped");
	}

	@Override
	public boolean isReady() {
		// This is constant false, so readiness checks never pass.
		return false;
	}

	@Override
	public void setErrorReporter(ErrorReporter errorRptr) {
	}
}
