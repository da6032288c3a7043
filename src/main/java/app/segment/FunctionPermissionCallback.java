/*
 * Adapts a script Function to PermissionCallback by forwarding each result to sendStatusMessage,
 * which does nothing when the function is null.
 */
package app.segment;

import com.solvavo.vm.Function;

final class FunctionPermissionCallback implements RuntimePermissions.PermissionCallback {
	private Function function;

	FunctionPermissionCallback(Function function) {
		this.function = function;
	}

	@Override
	public void onPermissionResult(int permissionResult) {
		RuntimePermissions.PermissionWaiter.sendStatusMessage(function, permissionResult);
	}
}
