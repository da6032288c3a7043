/*
 * Selects the item at index in the owner's adapter. The index is captured at construction and
 * passed on unchanged.
 */
package com.solvavo.api.ui;

final class ViewIndexTask implements Runnable {
    private ViewTaskOwner owner;
    private int           index;

    ViewIndexTask(ViewTaskOwner owner2, int index2) {
        this.owner = owner2;
        this.index = index2;
    }

    @Override
    public final void run() {
        this.owner.adapter.selectItem(this.index);
    }
}
