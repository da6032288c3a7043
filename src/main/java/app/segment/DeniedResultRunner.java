/*
 * Runnable that reports DENIED to the wrapped permission callback, so a denial can be posted to a
 * handler.
 */
package app.segment;

final class DeniedResultRunner implements Runnable {
	private RuntimePermissions.PermissionCallback callback;
	DeniedResultRunner(RuntimePermissions.PermissionCallback callback) {
		this.callback = callback;
	}
	@Override
	public void run() {
		callback.onPermissionResult(RuntimePermissions.DENIED);
	}

}
