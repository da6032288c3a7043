/*
 * Exercises the script file API in the app's files directory: one test walks files through write,
 * append, read, copy, move, rename, list and remove; the other checks the error codes for missing
 * or wrong-typed arguments. NAMES defines a script helper returning a directory's entry names
 * joined by commas.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;

import com.solvavo.android.KonyMain;
import com.solvavo.android.TestRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileLibraryTest {
	/**
	 * Names come in the order getFilesList returns them, which the expected "c.txt,d.txt,sub"
	 * relies on.
	 */
	private static final String NAMES = "function fsNames(dir) { var l = dir.getFilesList(), n = [];"
			+ " for (var i = 0; i < l.length; i++) n.push(l[i].name); return n.join(); }";

	@Test
	public void fileIsWrittenReadListedCopiedMovedRenamedAndRemoved() throws Exception {
		TestRuntime.boot();
		String dir = KonyMain.getAppContext().getFilesDir() + "/io";
		// write with true appends, so a.txt ends up holding "hello world".
		TestRuntime.eval(NAMES + " var fsDir = new kony.io.File('" + dir + "'); fsDir.createDirectory();"
				+ " new kony.io.File('" + dir + "/sub').createDirectory();"
				+ " var fsA = new kony.io.File('" + dir + "/a.txt'); fsA.write('hello'); fsA.write(' world', true);");
		assertEquals("hello world", TestRuntime.eval("fsA.read().text"));
		assertEquals("b.txt", TestRuntime.eval("var fsB = fsA.copyTo('" + dir + "/sub', 'b.txt'); fsB.name"));
		// Both return true; the directory then holds c.txt, moved up from sub, and d.txt, the
		// renamed a.txt.
		assertEquals(true, TestRuntime.eval("fsB.moveTo(fsDir.fullPath, 'c.txt') && fsA.rename('d.txt')"));
		assertEquals("c.txt,d.txt,sub", TestRuntime.eval("fsNames(fsDir)"));
		assertEquals("hello world", TestRuntime.eval("new kony.io.File('" + dir + "/c.txt').read().text"));
		// Copying a directory into its own subdirectory returns false and creates nothing there.
		assertEquals(false, TestRuntime.eval("fsDir.copyTo('" + dir + "/sub') || new kony.io.File('" + dir + "/sub/io').exists()"));
		TestRuntime.eval("fsDir.remove()");
		// remove without true leaves the non-empty directory in place; remove(true) below deletes
		// it with its content.
		assertEquals(true, TestRuntime.eval("fsDir.exists()"));
		TestRuntime.eval("fsDir.remove(true)");
		assertEquals(false, TestRuntime.eval("fsDir.exists() || fsA.isFile()"));
	}

	@Test
	public void badArgumentsRaiseTheirCodes() throws Exception {
		TestRuntime.boot();
		String file = KonyMain.getAppContext().getFilesDir() + "/x.txt";
		// copyTo with no arguments raises 100, write with an object raises 101, and reading a file
		// that does not exist gives undefined rather than an error.
		assertEquals(100.0, TestRuntime.eval("try { new kony.io.File('" + file + "').copyTo() } catch (e) { e.code }"));
		assertEquals(101.0, TestRuntime.eval("try { new kony.io.File('" + file + "').write({}) } catch (e) { e.code }"));
		assertEquals(true, TestRuntime.eval("new kony.io.File('" + file + "').read() === undefined"));
	}
}
