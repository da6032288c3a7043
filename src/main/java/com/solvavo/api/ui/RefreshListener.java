/*
 * When the bottom sheet reports it has expanded, passes the host and its current refresh state to
 * Host.notifyRefresh.
 */
package com.solvavo.api.ui;

final class RefreshListener implements BottomSheet.ExpandedListener {

	private Host owner;

	RefreshListener(final Host host) {
		owner = host;
	}

	@Override
	public final void onExpanded() {
		Host.notifyRefresh(owner, owner.refreshState);
	}

}
