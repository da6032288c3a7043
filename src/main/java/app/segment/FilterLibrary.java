/*
 * Registers a createFilter function that passes its arguments to the VM to build a script object
 * in the namespace FilterBridge registers. It returns that object in a one-element array, or null.
 */
package app.segment;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJSVM;

public final class FilterLibrary implements Library{
	private String[] methodNames = new String[] {
			"createFilter"
	};

	@Override
	public final Object[] execute(int methodId, Object[] params) {
		KonyJSObject result = null;
		switch(methodId){
		case 0:
			result = (KonyJSObject) KonyJSVM.createJSObject("kony.filter.Filter",params);
		}

		if(result != null){
			return new Object[]{result};
		}
		else {
			return null;
		}
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.filter";
	}
}
