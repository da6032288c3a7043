package com.solvavo.vm;

/** A function's enclosing scope, as SavedSlot keeps it. */
public class Closure {
	public Closure parent;
}
