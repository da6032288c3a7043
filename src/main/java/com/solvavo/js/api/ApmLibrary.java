/*
 * Bridges script calls to an ApmClient object. execute picks a call by funcID, where each id is
 * the index of the matching name in methodNames. It casts the first argument to ApmClient and
 * forwards the call to it. createInstance builds that client and binds it to the script-side
 * reference.
 */
package com.solvavo.js.api;

import com.solvavo.apm.ApmClient;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class ApmLibrary extends JSLibrary {
	private final static int FUNC_ID_INIT_WITH_SERVICEDOC = 0;
	private static final int FUNC_ID_GET_METRICSERVICE = 1;
	private static final int FUNC_ID_SET_CLIENTPARMS = 2;
	private static String methodNames[] = { "initWithServiceDoc", "getMetricsService", "setClientParams" };

	@Override
	public final Object[] execute(int funcID, Object[] args) {
		switch (funcID) {

		case FUNC_ID_INIT_WITH_SERVICEDOC:
			// initWithServiceDoc needs at least four arguments, and the fourth must be a table;
			// the whole array, receiver included, is passed on.
			if (args.length <= 3) {
				throw new LuaError(100, "Error",
						"Invalid number of arguments to initWithServiceDoc()");
			}
			if(!(args[3] instanceof LuaTable)){
				throw new LuaError(101, "Error",
						"Invalid type of parameters to initWithServiceDoc()");
			}else{				
				((ApmClient)args[0]).initWithServiceDoc(args);
			}
			break;
			
		case FUNC_ID_GET_METRICSERVICE:
			// With no arguments this returns null instead of failing.
			if (args.length > 0) {
				return new Object[] { ((ApmClient) args[0]).getMetricsService() };
			}
			break;
			
		case FUNC_ID_SET_CLIENTPARMS:
			// A missing or non-table second argument makes setClientParams a silent no-op; only
			// the table's map is forwarded.
			if(args.length >1 && args[1] instanceof LuaTable){
				((ApmClient)args[0]).setClientParams(((LuaTable)args[1]).map);
			}
			break;
		}
		return null;
	}

	@Override
	public final String getNameSpace() {
		return null;
	}

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final Object createInstance(Object[] args, long JSReference) {
		KonyJSObject instance = new ApmClient();
		instance.setJSObject(JSReference);
		return instance;
	}
}
