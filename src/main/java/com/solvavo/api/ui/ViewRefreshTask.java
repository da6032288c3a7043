/*
 * Refreshes the owner's adapter when run. It holds nothing but the owner.
 */
package com.solvavo.api.ui;

final class ViewRefreshTask implements Runnable {
    private ViewTaskOwner owner;

    ViewRefreshTask(ViewTaskOwner owner2) {
        this.owner = owner2;
    }

    @Override
    public final void run() {
        this.owner.adapter.refresh();
    }
}
