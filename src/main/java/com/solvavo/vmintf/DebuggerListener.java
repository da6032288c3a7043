/*
 * Callback contract for debugger disconnect, status updates and cancellation.
 */
package com.solvavo.vmintf;

public interface DebuggerListener {

	void disconnectDebugger();

	void onStatus(int status);

	void onCancel();

}
