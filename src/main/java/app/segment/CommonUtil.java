package app.segment;

import android.util.DisplayMetrics;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.GestureWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/** Small helpers shared by the runtime's classes. */
public final class CommonUtil {

	/** The screen's diagonal in inches. */
	public static double getScreenDiagonalInches() {
		DisplayMetrics dm = KonyApplication.getAppContext().getResources().getDisplayMetrics();
		double w = dm.widthPixels / (double) dm.xdpi;
		double h = dm.heightPixels / (double) dm.ydpi;
		return Math.sqrt(w * w + h * h);
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to do with a stream that fails to close
			}
		}
	}

	/**
	 * A script value as type 0 (Boolean), 1 (Double) or 2 (String); null when it has no such
	 * reading. Strings are parsed; numbers and booleans are printed.
	 */
	public static Object convertType(Object value, int type) {
		if (value == null || value == LuaNil.nil) {
			return null;
		}
		switch (type) {
		case 0:
			return toBoolean(value);
		case 1:
			if (value instanceof Number) {
				return ((Number) value).doubleValue();
			}
			if (value instanceof String) {
				try {
					return Double.valueOf(((String) value).trim());
				} catch (NumberFormatException e) {
					return null;
				}
			}
			return null;
		case 2:
			return value instanceof String || value instanceof Number || value instanceof Boolean ? value.toString() : null;
		default:
			return null;
		}
	}

	/** convertType(value, type), or the default where that gives null. */
	public static Object valueOrDefault(Object value, int type, Object defaultValue) {
		Object converted = convertType(value, type);
		return converted != null ? converted : defaultValue;
	}

	/** A Boolean, or the strings "true"/"false" in any case; null for anything else. */
	public static Boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String) {
			String s = ((String) value).trim();
			if (s.equalsIgnoreCase("true")) {
				return Boolean.TRUE;
			}
			if (s.equalsIgnoreCase("false")) {
				return Boolean.FALSE;
			}
		}
		return null;
	}

	/** A library's method names mapped to their execute indexes. */
	public static HashMap<String, Integer> indexMethods(Library library) {
		HashMap<String, Integer> index = new HashMap<String, Integer>();
		String[] methods = library.getMethods();
		if (methods != null) {
			for (int i = 0; i < methods.length; i++) {
				if (methods[i] != null) {
					index.put(methods[i], i);
				}
			}
		}
		return index;
	}

	/** UTF-8 bytes of text; null for null (a request without a body). */
	public static byte[] stringToBytes(String text) {
		if (text == null) {
			return null;
		}
		try {
			return text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text.getBytes();
		}
	}

	private static final Double[] SMALL_NUMBERS = new Double[256];

	/** An index as a script number; the small ones are shared instances. */
	public static Double getCachedDouble(int value) {
		if (value >= 0 && value < SMALL_NUMBERS.length) {
			if (SMALL_NUMBERS[value] == null) {
				SMALL_NUMBERS[value] = Double.valueOf(value);
			}
			return SMALL_NUMBERS[value];
		}
		return Double.valueOf(value);
	}

	public static Double toLuaNumber(int value) {
		return getCachedDouble(value);
	}

	/**
	 * A script's index as a Java one (base 0) or a Java index as the script's (base 1): script
	 * indexes count from 0, as Java's do, so both ways it stays the same.
	 */
	public static int adjustIndex(int index, int base) {
		return index;
	}

	/** The n-th (from 1) list value of a table, or null when there is none. */
	public static Object getTableValue(Object table, int n) {
		if (table instanceof LuaTable) {
			Object value = ((LuaTable) table).getTable(n);
			return value == LuaNil.nil ? null : value;
		}
		return null;
	}

	public static float pxToDp(int px) {
		return px / KonyApplication.getAppContext().getResources().getDisplayMetrics().density;
	}

	/** Deletes a file or a folder with everything in it. */
	public static boolean deleteRecursive(File file) {
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		return file.delete();
	}

	// ---- the templates of a segment's rows ----

	/** A template that a segment's rows are copied from belongs to the segment while it uses it. */
	public static void attachTemplate(LuaWidget owner, GestureWidget template) {
		if (template != null) {
			template.setParent(owner);
		}
	}

	public static void attachTemplates(LuaWidget owner, ArrayList<LuaWidget> templates) {
		for (LuaWidget template : templates) {
			attachTemplate(owner, (GestureWidget) template);
		}
	}

	public static void retainWidgets(LuaWidget owner, ArrayList<LuaWidget> templates) {
		attachTemplates(owner, templates);
	}

	/** The segment no longer uses the template: it is the script's alone again. */
	public static void releaseTemplate(LuaWidget owner, GestureWidget template) {
		if (template != null && template.getParent() == owner) {
			template.setParent(null);
		}
	}

	public static void releaseTemplates(LuaWidget owner, ArrayList<LuaWidget> templates) {
		for (LuaWidget template : templates) {
			releaseTemplate(owner, (GestureWidget) template);
		}
	}

	/** Row copies whose views were dropped: the script's handles on them are let go. */
	public static void releaseWidgets(LuaWidget owner, ArrayList<LuaWidget> copies) {
		for (LuaWidget copy : copies) {
			copy.cloneId = null;
		}
	}

	/** A row's copy of a template, handed to the script (in an event), is known by the owner's and its id. */
	public static void postClone(GestureWidget copy, LuaWidget owner) {
		copy.cloneId = owner.getID() + "_" + copy.getID();
	}

	public static void cloneIfNeeded(GestureWidget copy, LuaWidget owner) {
		if (!copy.isJsObjectCloneCreated()) {
			postClone(copy, owner);
		}
	}
}
