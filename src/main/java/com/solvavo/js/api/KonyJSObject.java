package com.solvavo.js.api;

import com.solvavo.vm.LuaTable;

/**
 * Base of the Java peers of script objects. jsHandle is the VM's reference to the script object
 * (0 when none is held); script property reads and writes arrive as getTable/setTable.
 */
public class KonyJSObject extends LuaTable {
	public long jsHandle;

	public void setJSObject(long jsObject) {
		jsHandle = jsObject;
	}
}
