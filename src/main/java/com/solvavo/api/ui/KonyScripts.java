package com.solvavo.api.ui;

import com.solvavo.vm.Function;

import java.util.HashMap;

/** Calls into the app's script, and finds the forms it made by their ids. */
public final class KonyScripts {
	/** A form whose table has this entry is marked as reached by back navigation when the back key shows it again. */
	public static final String NAVIGATION_KEY = "navigation";

	private static final HashMap<String, LuaForm> forms = new HashMap<String, LuaForm>();

	/** Calls a script function with the given arguments; anything else is ignored. */
	public static Object[] callFunction(Object function, Object... args) {
		if (function instanceof Function) {
			try {
				return ((Function) function).execute(args);
			} catch (Exception e) {
				com.solvavo.android.KonyApplication.getLogger().log(2, "KonyScripts", String.valueOf(e));
			}
		}
		return null;
	}

	/** Known from its creation on, under its id. */
	static void registerForm(LuaForm form) {
		if (form.getID() != null) {
			forms.put(form.getID(), form);
		}
	}

	/** The runtime restarts: the old script's forms are no longer found. */
	static void forgetForms() {
		forms.clear();
	}

	public static LuaForm findForm(String id) {
		return id != null ? forms.get(id) : null;
	}

	/** Shows the form with that id; false when there is none. */
	public static boolean showForm(String id) {
		LuaForm form = findForm(id);
		if (form != null) {
			form.show();
		}
		return form != null;
	}
}
