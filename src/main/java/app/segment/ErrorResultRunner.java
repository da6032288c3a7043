/*
 * Runnable that reports PERMISSION_ERROR to the wrapped permission callback, so the error can be
 * posted to a handler.
 */
package app.segment;

final class ErrorResultRunner implements Runnable {

	private RuntimePermissions.PermissionCallback callback;
	ErrorResultRunner(RuntimePermissions.PermissionCallback callback) {
		this.callback = callback;
	}
	@Override
	public void run() {
		callback.onPermissionResult(RuntimePermissions.PERMISSION_ERROR);
	}

}
