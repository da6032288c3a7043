/*
 * Holds a map operation index and its argument array, uncopied, so MapLib.dispatchMapCall can run
 * them later on whichever thread runs this task.
 */
package com.solvavo.js.api;

final class MapCallTask implements Runnable {
    private Object[] args;

    private MapLib owner;

    private int opCode;

    MapCallTask(MapLib inst, int id, Object[] arg) {
	owner = inst;
	opCode = id;
	args = arg;
    }

    final public void run() {
	owner.dispatchMapCall(opCode, args);
    }
}
