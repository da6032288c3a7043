/*
 * Checks LuaTable's list and hash parts, its nil reads and removals, and LuaError's code and
 * message, reading the list and map fields directly to see which part took each key.
 */
package com.solvavo.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LuaTableTest {

	@Test
	public void listPartIsOneBasedAndHashPartTakesOtherKeys() {
		LuaTable t = new LuaTable(2, 0);
		t.setTable(1.0, "a");
		t.setTable(2, "b");
		t.setTable("name", "c");
		// Key 5.0 does not follow 2, and the asserts expect it in the hash part: size stays 2
		// while hashSize counts "name" and 5.0.
		t.setTable(5.0, "far");
		assertEquals(2, t.size());
		assertEquals(2, t.hashSize());
		assertEquals("a", t.list.get(0));
		assertEquals("b", t.getTable(2.0));
		assertEquals("c", t.map.get("name"));
		assertEquals("far", t.getTable(5.0));
	}

	@Test
	public void missingKeysReadAsNilAndNilRemoves() {
		LuaTable t = new LuaTable();
		assertSame(LuaNil.nil, t.getTable("none"));
		assertSame(LuaNil.nil, t.getTable(1.0));
		assertSame(LuaNil.nil, t.getTable(null));
		t.setTable("k", "v");
		t.setTable("k", LuaNil.nil);
		assertEquals(0, t.hashSize());
		t.add("x");
		// Java null clears an entry as LuaNil.nil does; here it empties the list part that the add
		// just filled.
		t.setTable(1, null);
		assertEquals(0, t.size());
	}

	@Test
	public void errorsKeepCodeAndMessage() {
		LuaError e = new LuaError(101, "Error", "bad type");
		assertEquals(101, e.getErrorCode());
		assertEquals("bad type", e.getErrorMessage());
		LuaError f = new LuaError("no object", 100);
		assertEquals(100, f.getErrorCode());
		assertEquals("no object", f.getMessage());
		assertSame(e, LuaErrorUtil.toLuaError(e));
		// An exception that is not a LuaError comes back as a LuaError carrying the
		// UNEXPECTED_ERROR code.
		assertEquals(LuaErrorUtil.UNEXPECTED_ERROR, LuaErrorUtil.toLuaError(new IllegalStateException("x")).getErrorCode());
	}
}
