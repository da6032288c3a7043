/*
 * Binds kony.net to the runtime's HTTP classes. createInstance makes an HttpRequest peer for each
 * new script request, and execute cases 0-7 cast args[0] to that peer and forward the call. Case 8
 * copies a params table into an HttpInvoker, wraps the script function in a ScriptCallback and
 * starts a ServiceInvokerAsyncUrlConn. That call is returned so case 9 can abort it later. Cases
 * 10-14 change static settings held in HttpIntegrityValidator and TlsSocketFactory, and
 * certificate changes are followed by refreshTls.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import app.segment.Cancellable;
import app.segment.ConfigRefresher;
import app.segment.ConfigRefresher2;
import app.segment.HttpIntegrityValidator;
import app.segment.HttpInvoker;
import app.segment.HttpRequest;
import app.segment.ServiceCallback;
import app.segment.ServiceInvokerAsyncUrlConn;
import app.segment.TlsSocketFactory;

/**
 * kony.net: the constructor kony.net.HttpRequest (methods 0-7 are the request's, with the request
 * as args[0]) and the network functions 8-14: service calls, request signing and TLS settings.
 */
public final class NetLibrary extends JSLibrary {
	/**
	 * Each name's position is the execute case that runs it, so reordering this array changes
	 * which script function reaches which case.
	 */
	private static final String[] methods = {"open", "setRequestHeader", "send", "abort", "getResponseHeader",
			"getAllResponseHeaders", "addEventListener", "removeEventListener", "invokeServiceAsync", "cancel",
			"setIntegrityCheck", "removeIntegrityCheck", "loadClientCertificate", "removeClientCertificate",
			"setHostnameVerification"};

	@Override
	public Object createInstance(Object[] args, long jsRef) {
		// The script object's reference goes to the peer together with the constructor's
		// arguments.
		return new HttpRequest(args, jsRef);
	}

	@Override
	public Object[] execute(int index, Object[] args) {
		switch (index) {
		case 0: {
			HttpRequest request = (HttpRequest) args[0];
			// The async flag defaults to true when args[3] is missing or not a Boolean, and
			// arguments 4 and 5 become null unless they are strings: open("GET", url) gives async
			// true, user null, password null.
			request.open2((String) args[1], (String) args[2], args.length > 3 && args[3] instanceof Boolean ? (Boolean) args[3] : Boolean.TRUE,
					stringOrNull(args, 4), stringOrNull(args, 5));
			return null;
		}
		case 1:
			((HttpRequest) args[0]).setRequestHeader2((String) args[1], String.valueOf(args[2]));
			return null;
		case 2:
			((HttpRequest) args[0]).send(args.length > 1 && args[1] != LuaNil.nil ? args[1] : null);
			return null;
		case 3:
			((HttpRequest) args[0]).abortInBackground();
			return null;
		case 4:
			return new Object[] {((HttpRequest) args[0]).getResponseHeader((String) args[1])};
		case 5:
			return new Object[] {((HttpRequest) args[0]).getAllResponseHeaders()};
		case 6:
			((HttpRequest) args[0]).addEventListener((String) args[1], args[2]);
			return null;
		case 7:
			((HttpRequest) args[0]).removeEventListener((String) args[1], args[2]);
			return null;
		case 8:
			// The returned call object is what the script later hands to cancel.
			return new Object[] {invokeServiceAsync(args)};
		case 9:
			// Anything that is not a Cancellable is ignored without an error.
			if (args.length > 0 && args[0] instanceof Cancellable) {
				((Cancellable) args[0]).abort();
			}
			return null;
		case 10:
			HttpIntegrityValidator.configure(args);
			return null;
		case 11:
			HttpIntegrityValidator.reset();
			return null;
		case 12: {
			// The TLS refresh runs whether or not the certificate loaded, and the script then gets
			// the load result.
			boolean loaded = TlsSocketFactory.loadClientCertificate(args.length > 0 ? args[0] : null);
			refreshTls();
			return new Object[] {loaded};
		}
		case 13:
			TlsSocketFactory.resetKeyManagers();
			refreshTls();
			return null;
		case 14:
			TlsSocketFactory.setHostnameVerifyEnabled(args);
			return null;
		}
		// Any index outside 0-14 returns nothing.
		return null;
	}

	private static String stringOrNull(Object[] args, int i) {
		return args.length > i && args[i] instanceof String ? (String) args[i] : null;
	}

	/** The client certificate changed: both HTTP stacks make their TLS sockets anew. */
	private static void refreshTls() {
		ConfigRefresher.refresh();
		ConfigRefresher2.refresh();
	}

	/**
	 * invokeServiceAsync(url, params, callback, info): params are the request's parameters, except
	 * httpheaders (a table of headers) and httpconfig ({method: "get" or "post", timeout: seconds}).
	 * callback(state, result, info) gets the states 100, 200 and 300 (cancelled), then 400 with
	 * {opstatus: 0, response: body, responsecode, headers, url, integrityStatus} or 500 with
	 * {opstatus: error code, errmsg, ...}. Returns the call, for cancel.
	 */
	private static Object invokeServiceAsync(Object[] args) {
		HttpInvoker invoker = new HttpInvoker((String) args[0]);
		if (args.length > 1 && args[1] instanceof LuaTable) {
			// Keys other than httpheaders and httpconfig, and those two when their value is not a
			// table, become properties of the invoker.
			for (Object entry : ((LuaTable) args[1]).map.entrySet()) {
				Object key = ((Map.Entry<?, ?>) entry).getKey();
				Object value = ((Map.Entry<?, ?>) entry).getValue();
				if ("httpheaders".equals(key) && value instanceof LuaTable) {
					for (Object header : ((LuaTable) value).map.entrySet()) {
						// Header names and values are both converted with String.valueOf.
						invoker.setHeader(String.valueOf(((Map.Entry<?, ?>) header).getKey()), String.valueOf(((Map.Entry<?, ?>) header).getValue()));
					}
				} else if ("httpconfig".equals(key) && value instanceof LuaTable) {
					// The httpconfig table is copied into a new Hashtable rather than handed over
					// directly.
					invoker.setRequestHeaders(new Hashtable<Object, Object>(((LuaTable) value).map));
				} else {
					invoker.setProperty(key, value);
				}
			}
		}
		// info defaults to nil, so the callback always gets a third argument.
		Object info = args.length > 3 ? args[3] : LuaNil.nil;
		// States reach the script through the VM callback handler.
		ServiceInvokerAsyncUrlConn call = new ServiceInvokerAsyncUrlConn(invoker, KonyMain.getVmCallbackHandler(),
				new ScriptCallback((Function) args[2], info));
		call.start();
		return call;
	}

	/** Hands each state of a service call to the script's callback. */
	static final class ScriptCallback extends ServiceCallback {
		private final Function callback;
		private final Object info;

		ScriptCallback(Function callback, Object info) {
			this.callback = callback;
			this.info = info;
		}

		@Override
		protected ServiceCallback copy() {
			// The copy shares the same script function and info.
			return new ScriptCallback(callback, info);
		}

		@Override
		protected void onProgress(int state) {
			// Progress states carry a nil result.
			call(state, LuaNil.nil);
		}

		@Override
		protected void onSuccess(String message, HashMap<String, Object> resultData) {
			// The result data is copied first, so opstatus and response overwrite any keys of the
			// same name that it holds.
			LuaTable result = toTable(resultData);
			result.setTable("opstatus", 0.0);
			result.setTable("response", message);
			call(STATUS_FINALUPDATE_SUCCESS, result);
		}

		@Override
		protected void onError(int errorCode, String errorMessage, HashMap<String, Object> resultData) {
			LuaTable result = toTable(resultData);
			// The error code goes in as a double, the form script numbers take.
			result.setTable("opstatus", (double) errorCode);
			result.setTable("errmsg", errorMessage);
			call(STATUS_FINALUPDATE_ERROR, result);
		}

		private static LuaTable toTable(HashMap<String, Object> data) {
			LuaTable table = new LuaTable();
			// Null data gives an empty table.
			if (data != null) {
				for (Map.Entry<String, Object> e : data.entrySet()) {
					table.setTable(e.getKey(), e.getValue());
				}
			}
			return table;
		}

		private void call(int state, Object result) {
			try {
				callback.execute(new Object[] {(double) state, result, info});
			} catch (Exception e) {
				// A failing script callback is logged at level 2 and not thrown back into the
				// request's thread.
				com.solvavo.android.KonyApplication.getLogger().log(2, "NetLibrary", "service callback failed: " + e);
			}
		}
	}

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public String getNameSpace() {
		return "kony.net";
	}
}
