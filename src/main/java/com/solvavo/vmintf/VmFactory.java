/*
 * Maps a VM type constant to a new host: 1 gives LuaVmHost, 2 gives KonyJavaScriptVM.
 */
package com.solvavo.vmintf;

public final class VmFactory {

	public static int VM_TYPE_NONE = 0;
	public static int VM_TYPE_LUA = 1;
	public static int VM_TYPE_JS = 2;

	public static VmHost createVm(int type) {
		if (type == VM_TYPE_LUA) {
			return new LuaVmHost();
		} else if (type == VM_TYPE_JS) {
			return new KonyJavaScriptVM();
		} else {
			// Type 0 or any unknown value returns null.
			return null;
		}
	}
}
