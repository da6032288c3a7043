package com.solvavo.android;

import com.solvavo.js.debug.JSDebugAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * State of the script runtime that outlives one script context: the debug agent, and for an app
 * that a wrapper runs (app type 3) the folder the wrapper keeps its files in.
 */
public final class RuntimeState {
	public static JSDebugAgent debugAgent;
	/** Set by a wrapper host; null for an app packaged with the runtime. */
	static File rootDirectory;

	/** The wrapper's application.properties, or null when there is none. */
	public static InputStream openPropertiesStream() {
		File file = rootDirectory != null ? new File(rootDirectory, "application.properties") : null;
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			return null;
		}
	}

	/** What the script context is created for: the application. */
	public static Object getContext() {
		return KonyMain.getAppContext();
	}

	/** A debug build runs its scripts with the debug agent. */
	public static boolean isDebugMode() {
		return "debug".equals(KonyApplication.getBuildType());
	}
}
