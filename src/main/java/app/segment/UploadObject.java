/*
 * Script-side upload object that keeps listener lists by event type. Listeners come from
 * addListener or from assigning an on-prefixed property such as onload, which setTable maps to
 * load.
 */
package app.segment;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;

public final class UploadObject extends KonyJSObject {
	private Hashtable<String, ArrayList<Function>> listeners = new Hashtable<String, ArrayList<Function>>();
	
	public UploadObject(long p_peer) {
		jsHandle = KonyJSVM.createPersistent(p_peer);
	}

	public static UploadObject create() {
		return (UploadObject)KonyJSVM.createJSObject("kony.net.Upload", new Object[0]);
	}
	public final ArrayList<Function> getListeners(String type){
		return listeners.get(type);
	}
	public final void addListener(String type, Object callback) {
		if (callback instanceof Function) {
			// Interning lets the == checks against string literals match by content; only the
			// eight listed types are kept, and non-Function callbacks are ignored.
			type = type.intern();
			Function f = (Function)callback;
			if (type == "loadstart" || type == "progress" || type == "load" || type == "loadend" || type == "readystatechange"|| type == "timeout" || type == "error" || type == "abort") {
				ArrayList<Function> reg = listeners.get(type);
				if (reg == null) {
					reg = new ArrayList<Function>();
					listeners.put(type, reg);
				}
				// Duplicates are not checked, so adding the same function twice registers it
				// twice.
				reg.add(f);
			}
		}
	}
	
	public final void removeListener(String type, Object callback) {
		ArrayList<Function> reg = listeners.get(type);
		if (reg != null)
			reg.remove(callback);
	}

	public final void dispose() {
		// Zero marks the handle as released, so a second dispose does nothing.
		if (jsHandle != 0) {
			KonyJSVM.disposePersistent(jsHandle);
			jsHandle = 0;
		}
	}
	@Override
	public final void setTable(Object key, Object value) {
		super.setTable(key, value);
		String k = ((String)key).intern();
		String type = null;
		if (k == "onloadstart") {
			type = "loadstart";
		} else if (k == "onprogress") {
			type = "progress";
		} else if (k == "onload") {
			type = "load";
		} else if (k == "onloadend") {
			type = "loadend";
		} else if (k == "onreadystatechange") {
			type = "readystatechange";
		} else if (k == "ontimeout") {
			type = "timeout";
		} else if (k == "onerror") {
			type = "error";
		} else if (k == "onabort") {
			type = "abort";
		}
		// Each assignment appends, and a handler set earlier through the same property stays
		// registered.
		if (type != null)
			addListener(type, value);
	}
}
