/*
 * Sets the text named by name on the adapter item at index, taking the text from args[3]. No other
 * element of args is read.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaNil;

final class ViewSetTextTask implements Runnable {
    private ViewTaskOwner owner;
    private Object[]      args;
    private int           index;
    private String        name;

    ViewSetTextTask(ViewTaskOwner owner2, Object[] args2, int index2, String name2) {
        this.owner = owner2;
        this.args = args2;
        this.index = index2;
        this.name = name2;
    }

    @Override
    public final void run() {
        // Nil becomes an empty string, and any other value becomes its toString().
        if (this.args[3] != LuaNil.nil) {
            this.owner.adapter.setItemText(this.index, this.name, this.args[3].toString());
        } else {
            this.owner.adapter.setItemText(this.index, this.name, "");
        }
    }
}
