/*
 * Sets the adapter's toggled flag from args[1].
 */
package com.solvavo.api.ui;

final class ViewToggleTask implements Runnable {
    private ViewTaskOwner owner;
    private Object[]      args;

    ViewToggleTask(ViewTaskOwner owner2, Object[] args2) {
        this.owner = owner2;
        this.args = args2;
    }

    @Override
    public final void run() {
        // args[1] must be a Boolean. Any other value throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        this.owner.adapter.setToggled(((Boolean) this.args[1]).booleanValue());
    }
}
