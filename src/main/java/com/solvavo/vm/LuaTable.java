package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The value type shared by the script VM and the libraries: a script array lives in the list part,
 * a script object in the hash part. Numeric keys 1..size() address the list part (1-based, as the
 * callers read it); a missing key reads as LuaNil.nil.
 */
public class LuaTable implements Serializable {
	public Vector list;
	public Hashtable map;

	public LuaTable() {
		this(0, 0);
	}

	public LuaTable(int arrayCap, int hashCap) {
		list = new Vector(Math.max(arrayCap, 0));
		map = new Hashtable(Math.max(hashCap, 1));
	}

	private int listIndex(Object key) {
		if (key instanceof Number) {
			double d = ((Number) key).doubleValue();
			if (d == Math.floor(d) && d >= 1 && d <= list.size() + 1) {
				return (int) d - 1;
			}
		}
		return -1;
	}

	public Object getTable(Object key) {
		if (key == null) {
			return LuaNil.nil;
		}
		int i = listIndex(key);
		Object value = i >= 0 && i < list.size() ? list.get(i) : map.get(key);
		return value == null ? LuaNil.nil : value;
	}

	public void setTable(Object key, Object value) {
		if (key == null) {
			return;
		}
		int i = listIndex(key);
		boolean remove = value == null || value == LuaNil.nil;
		if (i >= 0 && i < list.size()) {
			if (remove && i == list.size() - 1) {
				list.remove(i);
			} else {
				list.set(i, remove ? LuaNil.nil : value);
			}
		} else if (i == list.size() && !remove) {
			list.add(value);
		} else if (remove) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}

	public void add(Object value) {
		list.add(value == null ? LuaNil.nil : value);
	}

	/** Length of the list part, as the script's array length. */
	public int size() {
		return list.size();
	}

	public int hashSize() {
		return map.size();
	}

	public Object[] getKeys() {
		return map.keySet().toArray();
	}

	@Override
	public String toString() {
		return "LuaTable" + list + map;
	}
}
