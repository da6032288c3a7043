/*
 * Passes a LuaTable and index to the owner's setItemData when run, so the item's data is applied
 * at that point rather than at construction.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class ViewTableTask implements Runnable {
    private ViewTaskOwner owner;
    private LuaTable      table;
    private int           index;

    ViewTableTask(ViewTaskOwner owner2, LuaTable table2, int index2) {
        this.owner = owner2;
        this.table = table2;
        this.index = index2;
    }

    @Override
    public final void run() {
        this.owner.setItemData(this.table, this.index);
    }
}
