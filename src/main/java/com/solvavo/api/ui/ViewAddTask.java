/*
 * Inserts one item into the owner's adapter at index. A ViewTaskRequest built from the owner's
 * item template is first passed with the table to ViewTaskOwner.access$3300, and only then
 * inserted.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class ViewAddTask implements Runnable {
    private ViewTaskOwner owner;
    private LuaTable      table;
    private int           index;

    ViewAddTask(ViewTaskOwner owner2, LuaTable table2, int index2) {
        this.owner = owner2;
        this.table = table2;
        this.index = index2;
    }

    @Override
    public final void run() {
        // The request is an inner-class instance bound to this owner's adapter.
        ItemViewAdapter.ViewTaskRequest request = this.owner.adapter.new ViewTaskRequest(this.owner.itemTemplate);
        ViewTaskOwner.access$3300(this.owner, this.table, request);
        this.owner.adapter.insertItem(this.index, request);
    }
}
