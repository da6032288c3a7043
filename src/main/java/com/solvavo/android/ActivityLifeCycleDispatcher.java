/*
 * Passes activity lifecycle events on to registered listeners. Each static callback here calls the
 * method of the same name on every listener in one shared static set and passes its arguments
 * through unchanged. If nothing was ever added, each callback does nothing.
 */
package com.solvavo.android;

import android.content.Intent;
import android.os.Bundle;

import com.solvavo.ffi.KonyActivityLifeCycleListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ActivityLifeCycleDispatcher {
	/**
	 * Created by the first add and never set back to null. HashSet gives no call order among
	 * listeners and keeps an equal listener only once, so adding it twice still gives one call per
	 * event.
	 */
	private static Set<KonyActivityLifeCycleListener> listeners = null;

	/**
	 * The listener must be non-null, because each callback calls a method on every element.
	 */
	public static void addActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
		if (listeners == null) {
			listeners = new HashSet<>();
		}

		listeners.add(listener);
	}

	/**
	 * All nine callbacks follow this pattern. A listener must not add or remove listeners from
	 * inside its callback, because HashSet's fail-fast iterator would then throw
	 * ConcurrentModificationException. An exception from one listener ends the loop, so the
	 * listeners after it miss the event.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (listeners != null && listeners.size() != 0) {
			Iterator<KonyActivityLifeCycleListener> iterator = listeners.iterator();

			while(iterator.hasNext()) {
				KonyActivityLifeCycleListener listener = iterator.next();
				listener.onActivityResult(requestCode, resultCode, data);
			}
		}

	}

	public static void onCreate(Bundle savedInstanceState) {
		if (listeners != null && listeners.size() != 0) {
			Iterator<KonyActivityLifeCycleListener> iterator = listeners.iterator();

			while(iterator.hasNext()) {
				KonyActivityLifeCycleListener listener = iterator.next();
				listener.onCreate(savedInstanceState);
			}
		}

	}

	public static void onDestroy() {
		if (listeners != null && listeners.size() != 0) {
			Iterator<KonyActivityLifeCycleListener> iterator = listeners.iterator();

			while(iterator.hasNext()) {
				KonyActivityLifeCycleListener listener = iterator.next();
				listener.onDestroy();
			}
		}

	}

	public static void onNewIntent(Intent intent) {
		if (listeners != null && listeners.size() != 0) {
			Iterator<KonyActivityLifeCycleListener> iterator = listeners.iterator();

			while(iterator.hasNext()) {
				KonyActivityLifeCycleListener listener = iterator.next();
				listener.onNewIntent(intent);
			}
		}

	}

	public static void onPause() {
		if (listeners != null && listeners.size() != 0) {
			Iterator<KonyActivityLifeCycleListener> iterator = listeners.iterator();

			while(iterator.hasNext()) {
				KonyActivityLifeCycleListener listener = iterator.next();
				listener.onPause();
			}
		}

	}

	public static void onRestart() {
		if (listeners != null && listeners.size() != 0) {
			Iterator<KonyActivityLifeCycleListener> iterator = listeners.iterator();

			while(iterator.hasNext()) {
				KonyActivityLifeCycleListener listener = iterator.next();
				listener.onRestart();
			}
		}

	}

	public static void onResume() {
		if (listeners != null && listeners.size() != 0) {
			Iterator<KonyActivityLifeCycleListener> iterator = listeners.iterator();

			while(iterator.hasNext()) {
				KonyActivityLifeCycleListener listener = iterator.next();
				listener.onResume();
			}
		}

	}

	public static void onStart() {
		if (listeners != null && listeners.size() != 0) {
			Iterator<KonyActivityLifeCycleListener> iterator = listeners.iterator();

			while(iterator.hasNext()) {
				KonyActivityLifeCycleListener listener = iterator.next();
				listener.onStart();
			}
		}

	}

	public static void onStop() {
		if (listeners != null && listeners.size() != 0) {
			Iterator<KonyActivityLifeCycleListener> iterator = listeners.iterator();

			while(iterator.hasNext()) {
				KonyActivityLifeCycleListener listener = iterator.next();
				listener.onStop();
			}
		}

	}

	/**
	 * Does nothing when the set was never created or is empty. Removing a listener that was never
	 * added changes nothing.
	 */
	public static void removeActivityLifeCycleListener(KonyActivityLifeCycleListener listener) {
		if (listeners != null && listeners.size() != 0) {
			listeners.remove(listener);
		}

	}
}
