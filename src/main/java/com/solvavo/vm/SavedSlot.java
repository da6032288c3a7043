/*
 * Serializable holder pairing a value and status with a parent Closure.
 */
package com.solvavo.vm;

import java.io.Serializable;

final class SavedSlot implements Serializable {
	Closure parent = null;
	public Object value = null;
	public int status = -99;
}
