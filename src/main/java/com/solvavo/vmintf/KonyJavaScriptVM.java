package com.solvavo.vmintf;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.LibraryRegistry;
import com.solvavo.android.RuntimeState;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.libintf.ErrorReporter;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaErrorUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vm.VmCallbackHandler;

import app.segment.ContentHolder;
import app.segment.EventLogger;
import app.segment.FileArrayObject;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The script VM: JavaScript on Rhino, interpreted. All script entry runs on the main Looper's
 * thread; calls from other threads are handed to it. The state is static, so every instance is the
 * same VM.
 */
public class KonyJavaScriptVM implements VmHost {
	public static String TAG = "KonyJSVM";
	public static int librariesLength;
	/** Folder of the app's scripts under assets, and the script the runtime starts. */
	public static final String SCRIPT_DIR = "js/";
	public static final String APP_SCRIPT = "startup.js";
	/** Port the debug agent listens on in debug mode. */
	static final int DEBUG_PORT = 9222;

	public static ErrorAdapter errorReporter = new ErrorAdapter();
	public static JSDebugAgent debugAgent;

	/**
	 * Script names of the libraries whose getNameSpace() does not give the constructor or
	 * namespace the scripts use, by registry slot, from the code's own strings. A constructor named
	 * here whose library has a namespace of its own gets its functions bound there too.
	 */
	static final HashMap<Integer, String> SLOT_NAMES = new HashMap<Integer, String>();

	static {
		SLOT_NAMES.put(52, "kony.apm.ApmClient"); // no string names it: the library and its peer class
		SLOT_NAMES.put(44, "kony.io.File");
		SLOT_NAMES.put(57, "kony.image");
		SLOT_NAMES.put(58, "kony.image.Image");
		SLOT_NAMES.put(2, "kony.net.HttpRequest");
		SLOT_NAMES.put(41, "kony.net.FormData");
		SLOT_NAMES.put(68, "kony.net.Upload");
		SLOT_NAMES.put(76, "kony.wearable");
	}

	private static final ContextFactory factory = new ContextFactory() {
		@Override
		protected Context makeContext() {
			Context cx = super.makeContext();
			cx.setOptimizationLevel(-1);
			cx.setLanguageVersion(Context.VERSION_ES6);
			return cx;
		}
	};
	private static ScriptableObject scope;
	private static boolean ready;
	private static boolean inErrorHandler;
	private static VmCallbackHandler messageHandler;
	/** Constructors by script path, and the library whose methods each peer class has. */
	private static final HashMap<String, JSLibrary> constructors = new HashMap<String, JSLibrary>();
	private static final HashMap<Class<?>, Library> peerLibraries = new HashMap<Class<?>, Library>();
	/** The library of methods bound at each namespace path (for the peers of a constructor there). */
	private static final HashMap<String, Library> namespaceLibraries = new HashMap<String, Library>();
	/** Script objects by reference; the persistent ones are held until disposed. */
	private static final HashMap<Long, WeakReference<Scriptable>> references = new HashMap<Long, WeakReference<Scriptable>>();
	private static final HashMap<Long, Scriptable> persistent = new HashMap<Long, Scriptable>();
	private static long nextReference = 1;

	/**
	 * Turns a VM-side error report into a call on the ErrorReporter; EventLogger's listeners get
	 * the script error too (APM sends it as an "Error" event).
	 */
	public static final class ErrorAdapter {
		ErrorReporter reporter;

		public void reportError(int code, KonyJSException e) {
			KonyApplication.getLogger().log(2, TAG, "error " + code + (e != null ? ": " + e.message : ""));
			EventLogger.notifyError(e);
			if (reporter != null) {
				reporter.showError(code, e);
			}
		}
	}

	/** Result of loading a script: msg, code (0 loaded, 1 failed, 2 not found) and the error. */
	public interface CompileListener {
		void onFileCompiled(String msg, int code, KonyJSException e);
	}

	/** Starts the VM on the main thread; the runtime thread calls this for its first message. */
	public void start() {
		Runnable init = RuntimeState.isDebugMode() ? new DebuggerStarter(this, DEBUG_PORT) : new InitTask(this);
		KonyMain.getMainHandler().post(init);
	}

	public void initialize(int port, JSDebugAgent agent) {
		debugAgent = agent;
		startContext(RuntimeState.getContext(), agent);
	}

	/**
	 * Makes a fresh script context, binds the libraries, loads the app's script and takes its
	 * global function main as the entry point.
	 */
	public void startContext(Object context, JSDebugAgent agent) {
		debugAgent = agent;
		onVmThread(new Callable<Object>() {
			@Override
			public Object call() {
				Context cx = factory.enterContext();
				try {
					scope = cx.initStandardObjects();
					constructors.clear();
					namespaceLibraries.clear();
					bindLibraries(cx, LibraryRegistry.getLibraries(), SLOT_NAMES);
					bindLibraries(cx, com.solvavo.api.LibraryRegistry.getWidgetLibraries(), new HashMap<Integer, String>());
				} finally {
					Context.exit();
				}
				ready = true;
				compileScript("require", APP_SCRIPT, new CompileStatusReporter(KonyJavaScriptVM.this));
				KonyMain.entryFunction = getFunction("main");
				if (KonyMain.getStartupHandler() != null) {
					// 99990: startup done
					KonyMain.getStartupHandler().sendEmptyMessage(99990);
				}
				KonyMain.runtimeReady();
				return null;
			}
		});
	}

	/** Drops the script context. */
	static void disposeContext(Library[] libraries) {
		ready = false;
		scope = null;
		constructors.clear();
		namespaceLibraries.clear();
		references.clear();
		persistent.clear();
	}

	/** The system is short of memory: collect garbage on the VM's thread. */
	public void onLowMemory() {
		KonyMain.getMainHandler().post(new GcTask(this));
	}

	public void v8GC() {
		notifyV8GC();
	}

	/** Forgets the references whose script objects are gone. */
	public void notifyV8GC() {
		synchronized (references) {
			Iterator<WeakReference<Scriptable>> it = references.values().iterator();
			while (it.hasNext()) {
				if (it.next().get() == null) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Loads a script from the app's script folder into the global scope and reports the outcome
	 * to the listener.
	 */
	public void compileScript(String kind, final String file, final CompileListener listener) {
		final String source = readAsset(SCRIPT_DIR + file);
		if (source == null) {
			if (listener != null) {
				listener.onFileCompiled("script not found: " + file, 2, null);
			}
			return;
		}
		KonyJSException error = (KonyJSException) onVmThread(new Callable<Object>() {
			@Override
			public Object call() {
				try {
					run(source, file);
					return null;
				} catch (RhinoException e) {
					return toKonyJSException(e);
				}
			}
		});
		if (listener != null) {
			listener.onFileCompiled(error == null ? "loaded " + file : error.message, error == null ? 0 : 1, error);
		}
	}

	/** Runs script source in the global scope; script errors are reported, not thrown. */
	public static Object evaluate(final String source, final String sourceName) {
		return onVmThread(new Callable<Object>() {
			@Override
			public Object call() {
				try {
					return run(source, sourceName);
				} catch (RhinoException e) {
					reportScriptError(e);
					return null;
				}
			}
		});
	}

	private static Object run(String source, String sourceName) {
		Context cx = factory.enterContext();
		try {
			return toJava(cx.evaluateString(scope, source, sourceName, 1, null));
		} finally {
			Context.exit();
		}
	}

	private static String readAsset(String path) {
		InputStream in = null;
		try {
			in = KonyMain.getAppContext().getAssets().open(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// read already done
				}
			}
		}
	}

	/** Runs work on the main Looper's thread and waits for it. */
	static Object onVmThread(Callable<Object> work) {
		try {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				return work.call();
			}
			FutureTask<Object> task = new FutureTask<Object>(work);
			KonyMain.getMainHandler().post(task);
			return task.get();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---- libraries ----

	/** The VM's own type for raw data: a ContentHolder over bytes, a stream, a file, a bitmap or a uri. */
	static final class RawBytes extends JSLibrary {
		static final String PATH = "kony.types.RawBytes";

		@Override
		public Object createInstance(Object[] args, long jsRef) {
			if (args.length > 1 && args[1] instanceof Number) {
				return new ContentHolder(args[0], ((Number) args[1]).intValue(), jsRef);
			}
			return args.length > 0 ? new ContentHolder(args[0], jsRef) : null;
		}

		@Override
		public Object[] execute(int index, Object[] args) {
			return null;
		}
	}

	/**
	 * Binds each library at its path (slotNames renames slots of the library list). A constructor
	 * bound where a namespace of functions already is keeps those functions, and its peers get the
	 * methods of that namespace's library when its own library has none.
	 */
	private static void bindLibraries(Context cx, Library[] libraries, HashMap<Integer, String> slotNames) {
		constructors.put(RawBytes.PATH, new RawBytes());
		for (int slot = 0; slot < libraries.length; slot++) {
			Library lib = libraries[slot];
			if (lib == null) {
				continue;
			}
			String name = slotNames.containsKey(slot) ? slotNames.get(slot) : lib.getNameSpace();
			if (name == null) {
				continue;
			}
			if (lib instanceof JSLibrary && isConstructor(lib)) {
				int dot = name.lastIndexOf('.');
				Scriptable parent = dot < 0 ? scope : namespace(cx, name.substring(0, dot));
				constructors.put(name, (JSLibrary) lib);
				LibraryConstructor constructor = new LibraryConstructor((JSLibrary) lib, name);
				Object old = parent.get(name.substring(dot + 1), parent);
				if (old instanceof Scriptable) {
					for (Object id : ((Scriptable) old).getIds()) {
						constructor.put(id.toString(), constructor, ((Scriptable) old).get(id.toString(), (Scriptable) old));
					}
				}
				parent.put(name.substring(dot + 1), parent, constructor);
				name = lib.getNameSpace();
			}
			if (name != null && !constructors.containsKey(name) && lib.getMethods() != null) {
				Scriptable ns = name.length() == 0 ? scope : namespace(cx, name);
				namespaceLibraries.put(name, lib);
				String[] methods = lib.getMethods();
				for (int i = 0; i < methods.length; i++) {
					if (methods[i] != null) {
						ns.put(methods[i], ns, new LibraryFunction(lib, i, methods[i]));
					}
				}
			}
		}
	}

	/** A JSLibrary that makes peers (it overrides createInstance) is bound as a constructor. */
	private static boolean isConstructor(Library lib) {
		try {
			return lib.getClass().getMethod("createInstance", Object[].class, long.class).getDeclaringClass() != JSLibrary.class;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	private static Scriptable namespace(Context cx, String path) {
		Scriptable obj = scope;
		for (String part : path.split("\\.")) {
			Object next = obj.get(part, obj);
			if (!(next instanceof Scriptable)) {
				next = cx.newObject(scope);
				obj.put(part, obj, next);
			}
			obj = (Scriptable) next;
		}
		return obj;
	}

	/** A script function that calls execute(index, args) on a library, with the peer first for an instance. */
	static final class LibraryFunction extends BaseFunction {
		private final Library library;
		private final int index;
		private final String name;
		private final Object peer;

		LibraryFunction(Library library, int index, String name) {
			this(library, index, name, null);
		}

		LibraryFunction(Library library, int index, String name, Object peer) {
			this.library = library;
			this.index = index;
			this.name = name;
			this.peer = peer;
		}

		@Override
		public String getFunctionName() {
			return name;
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			Object[] javaArgs = new Object[args.length + (peer != null ? 1 : 0)];
			int n = 0;
			if (peer != null) {
				javaArgs[n++] = peer;
			}
			for (Object arg : args) {
				javaArgs[n++] = toJava(arg);
			}
			try {
				Object[] result = library.execute(index, javaArgs);
				return result == null || result.length == 0 ? Undefined.instance : toJS(result[0]);
			} catch (RhinoException e) {
				throw e;
			} catch (RuntimeException e) {
				throw scriptError(cx, e);
			}
		}
	}

	/** The script constructor of a JSLibrary: new gives the script object of the library's peer. */
	static final class LibraryConstructor extends BaseFunction {
		private final JSLibrary library;
		private final String path;

		LibraryConstructor(JSLibrary library, String path) {
			this.library = library;
			this.path = path;
		}

		@Override
		public String getFunctionName() {
			return path.substring(path.lastIndexOf('.') + 1);
		}

		@Override
		public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
			Object[] javaArgs = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				javaArgs[i] = toJava(args[i]);
			}
			try {
				return newPeerObject(library, path, javaArgs);
			} catch (RhinoException e) {
				throw e;
			} catch (RuntimeException e) {
				throw scriptError(cx, e);
			}
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			return construct(cx, scope, args);
		}
	}

	private static Scriptable newPeerObject(JSLibrary library, String path, Object[] args) {
		long ref;
		synchronized (references) {
			ref = nextReference++;
		}
		Object peer = library.createInstance(args, ref);
		if (peer == null) {
			throw new LuaError(101, "Error", "Invalid arguments");
		}
		Library methods = library.getMethods() != null || !namespaceLibraries.containsKey(path) ? library : namespaceLibraries.get(path);
		peerLibraries.put(peer.getClass(), methods);
		Scriptable obj = new PeerObject(peer, methods);
		synchronized (references) {
			references.put(ref, new WeakReference<Scriptable>(obj));
		}
		return obj;
	}

	/**
	 * The script side of a Java peer: its methods come from its library, its other properties are
	 * the peer's getTable/setTable.
	 */
	static final class PeerObject extends ScriptableObject implements Wrapper {
		final Object peer;
		final Library library;

		PeerObject(Object peer, Library library) {
			this.peer = peer;
			this.library = library;
			setParentScope(scope);
			setPrototype(ScriptableObject.getObjectPrototype(scope));
		}

		@Override
		public String getClassName() {
			return peer.getClass().getSimpleName();
		}

		@Override
		public Object unwrap() {
			return peer;
		}

		private int methodIndex(String name) {
			String[] methods = library != null ? library.getMethods() : null;
			if (methods != null) {
				for (int i = 0; i < methods.length; i++) {
					if (name.equals(methods[i])) {
						return i;
					}
				}
			}
			return -1;
		}

		@Override
		public Object get(String name, Scriptable start) {
			int i = methodIndex(name);
			if (i >= 0) {
				return new LibraryFunction(library, i, name, peer);
			}
			if (peer instanceof LuaTable) {
				Object value = ((LuaTable) peer).getTable(name);
				if (value != null && value != LuaNil.nil) {
					return toJS(value);
				}
			}
			return super.get(name, start);
		}

		/** A file list's entries are its indexes. */
		@Override
		public Object get(int index, Scriptable start) {
			if (peer instanceof FileArrayObject) {
				return toJS(((FileArrayObject) peer).getFile(index));
			}
			return super.get(index, start);
		}

		@Override
		public boolean has(String name, Scriptable start) {
			return methodIndex(name) >= 0 || get(name, start) != NOT_FOUND;
		}

		@Override
		public void put(String name, Scriptable start, Object value) {
			if (peer instanceof LuaTable) {
				try {
					((LuaTable) peer).setTable(name, toJava(value));
				} catch (RhinoException e) {
					throw e;
				} catch (RuntimeException e) {
					throw scriptError(Context.getCurrentContext(), e);
				}
			} else {
				super.put(name, start, value);
			}
		}

		@Override
		public Object getDefaultValue(Class<?> hint) {
			return String.valueOf(peer);
		}
	}

	/** Makes a script object through the constructor at path and gives its Java peer. */
	static Object construct(final String path, final Object[] args) {
		return onVmThread(new Callable<Object>() {
			@Override
			public Object call() {
				JSLibrary library = constructors.get(path);
				if (library == null) {
					throw new LuaError(101, "Error", "No constructor " + path);
				}
				Context cx = factory.enterContext();
				try {
					return ((PeerObject) newPeerObject(library, path, args == null ? new Object[0] : args)).peer;
				} finally {
					Context.exit();
				}
			}
		});
	}

	static long createPersistent(long ref) {
		synchronized (references) {
			WeakReference<Scriptable> obj = references.get(ref);
			if (obj != null && obj.get() != null) {
				persistent.put(ref, obj.get());
			}
		}
		return ref;
	}

	static void disposePersistent(long ref) {
		synchronized (references) {
			persistent.remove(ref);
		}
	}

	// ---- values ----

	/** A script value as the libraries take it. */
	static Object toJava(Object v) {
		if (v == null || v instanceof Undefined || v == Scriptable.NOT_FOUND) {
			return LuaNil.nil;
		}
		if (v instanceof Wrapper) {
			return ((Wrapper) v).unwrap();
		}
		if (v instanceof CharSequence) {
			return v.toString();
		}
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		if (v instanceof Boolean) {
			return v;
		}
		if (v instanceof org.mozilla.javascript.Function) {
			return new ScriptFunction((org.mozilla.javascript.Function) v);
		}
		if (v instanceof NativeArray) {
			NativeArray array = (NativeArray) v;
			LuaTable table = new LuaTable((int) array.getLength(), 0);
			for (int i = 0; i < array.getLength(); i++) {
				table.add(toJava(array.get(i, array)));
			}
			return table;
		}
		if (v instanceof Scriptable) {
			Scriptable obj = (Scriptable) v;
			LuaTable table = new LuaTable();
			for (Object id : obj.getIds()) {
				Object value = id instanceof Number ? obj.get(((Number) id).intValue(), obj) : obj.get(id.toString(), obj);
				Object javaValue = toJava(value);
				if (javaValue != LuaNil.nil) {
					table.map.put(id.toString(), javaValue);
				}
			}
			return table;
		}
		return v;
	}

	/** A library value as scripts see it. */
	static Object toJS(Object v) {
		if (v == null || v == LuaNil.nil || v == JSUndefined.jsUndefined) {
			return Undefined.instance;
		}
		if (v == JSNull.jsNull) {
			return null;
		}
		if (v instanceof String || v instanceof Boolean || v instanceof Scriptable) {
			return v;
		}
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		if (v instanceof Character) {
			return v.toString();
		}
		if (v instanceof ScriptFunction) {
			return ((ScriptFunction) v).function;
		}
		Context cx = Context.getCurrentContext();
		if (v instanceof Function) {
			return new JavaFunction((Function) v);
		}
		if (v instanceof KonyJSONString) {
			return NativeJSON.parse(cx, scope, ((KonyJSONString) v).json, new JsonReviver());
		}
		if (v.getClass() == LuaTable.class) {
			LuaTable table = (LuaTable) v;
			if (table.map.isEmpty() && !table.list.isEmpty()) {
				return toArray(cx, table.list);
			}
			Scriptable obj = cx.newObject(scope);
			for (int i = 0; i < table.list.size(); i++) {
				obj.put(i, obj, toJS(table.list.get(i)));
			}
			for (Object key : table.map.keySet()) {
				obj.put(String.valueOf(key), obj, toJS(table.map.get(key)));
			}
			return obj;
		}
		if (v instanceof Object[]) {
			List<Object> list = new ArrayList<Object>();
			for (Object o : (Object[]) v) {
				list.add(o);
			}
			return toArray(cx, list);
		}
		if (v instanceof List) {
			return toArray(cx, (List<?>) v);
		}
		if (v instanceof Map) {
			Scriptable obj = cx.newObject(scope);
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				obj.put(String.valueOf(e.getKey()), obj, toJS(e.getValue()));
			}
			return obj;
		}
		Scriptable known = peerObjectOf(v);
		if (known != null) {
			return known;
		}
		return new PeerObject(v, peerLibraries.get(v.getClass()));
	}

	/** The script object made earlier for this peer, if it still lives. */
	private static Scriptable peerObjectOf(Object peer) {
		synchronized (references) {
			for (WeakReference<Scriptable> ref : references.values()) {
				Scriptable obj = ref.get();
				if (obj instanceof PeerObject && ((PeerObject) obj).peer == peer) {
					return obj;
				}
			}
		}
		return null;
	}

	private static Scriptable toArray(Context cx, List<?> list) {
		Object[] items = new Object[list.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = toJS(list.get(i));
		}
		return cx.newArray(scope, items);
	}

	private static final class JsonReviver implements org.mozilla.javascript.Callable {
		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			return args[1];
		}
	}

	/** A script function handed to Java. Calls run on the main thread; errors are reported there. */
	static final class ScriptFunction extends Function {
		final org.mozilla.javascript.Function function;

		ScriptFunction(org.mozilla.javascript.Function function) {
			this.function = function;
		}

		@Override
		public Object getJSCallback() {
			return function;
		}

		@Override
		public Object[] execute(Object[] args) {
			return call(function, null, args);
		}

		@Override
		public Object[] executeCallback(Object jsCallback, Object[] args, long flags) {
			return call(jsCallback instanceof org.mozilla.javascript.Function
					? (org.mozilla.javascript.Function) jsCallback : function, null, args);
		}

		Object[] call(final org.mozilla.javascript.Function fn, final Object thisPeer, final Object[] args) {
			return (Object[]) onVmThread(new Callable<Object>() {
				@Override
				public Object call() {
					Context cx = factory.enterContext();
					try {
						Object[] jsArgs = new Object[args == null ? 0 : args.length];
						for (int i = 0; i < jsArgs.length; i++) {
							jsArgs[i] = toJS(args[i]);
						}
						Scriptable thisObj = thisPeer != null ? (Scriptable) toJS(thisPeer) : scope;
						return new Object[] {toJava(fn.call(cx, scope, thisObj, jsArgs))};
					} catch (RhinoException e) {
						reportScriptError(e);
						return null;
					} finally {
						Context.exit();
					}
				}
			});
		}
	}

	/** A Java function handed to a script. */
	static final class JavaFunction extends BaseFunction implements Wrapper {
		private final Function function;

		JavaFunction(Function function) {
			this.function = function;
		}

		@Override
		public Object unwrap() {
			return function;
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			Object[] javaArgs = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				javaArgs[i] = toJava(args[i]);
			}
			try {
				Object[] result = function.execute(javaArgs);
				return result == null || result.length == 0 ? Undefined.instance : toJS(result[0]);
			} catch (RhinoException e) {
				throw e;
			} catch (Exception e) {
				throw scriptError(cx, e);
			}
		}
	}

	// ---- errors ----

	/** A library's error as a script error; a LuaError keeps its code. */
	static JavaScriptException scriptError(Context cx, Exception e) {
		LuaError lua = LuaErrorUtil.toLuaError(e);
		ScriptableObject error = (ScriptableObject) cx.newObject(scope, "Error", new Object[] {lua.getErrorMessage()});
		error.put("code", error, (double) lua.getErrorCode());
		error.put("name", error, lua.getErrorType());
		error.associateValue(LuaError.class, lua);
		return new JavaScriptException(error, null, 0);
	}

	private static LuaError luaErrorOf(RhinoException e) {
		if (e instanceof JavaScriptException && ((JavaScriptException) e).getValue() instanceof ScriptableObject) {
			Object lua = ((ScriptableObject) ((JavaScriptException) e).getValue()).getAssociatedValue(LuaError.class);
			if (lua instanceof LuaError) {
				return (LuaError) lua;
			}
		}
		return null;
	}

	static KonyJSException toKonyJSException(RhinoException e) {
		return new KonyJSException(e.details(), e.sourceName(), e.lineSource(), e.lineNumber(), e.getScriptStackTrace());
	}

	/**
	 * An error no script caught: the app's uncaught-exception handler gets it, or else the error
	 * reporter, with a library error's own code.
	 */
	static void reportScriptError(RhinoException e) {
		Function handler = KonyMain.getUncaughtExceptionHandler();
		if (handler != null && !inErrorHandler) {
			inErrorHandler = true;
			try {
				Object value = e instanceof JavaScriptException ? ((JavaScriptException) e).getValue() : e.details();
				if (handler instanceof ScriptFunction) {
					Context cx = factory.enterContext();
					try {
						((ScriptFunction) handler).function.call(cx, scope, scope, new Object[] {value});
					} finally {
						Context.exit();
					}
				} else {
					handler.execute(new Object[] {toJava(value)});
				}
			} catch (Exception ex) {
				KonyApplication.getLogger().log(2, TAG, "uncaught exception handler failed: " + ex);
			} finally {
				inErrorHandler = false;
			}
			return;
		}
		LuaError lua = luaErrorOf(e);
		if (lua != null && errorReporter.reporter != null) {
			errorReporter.reporter.onError(lua);
		} else {
			errorReporter.reportError(LuaErrorUtil.UNEXPECTED_ERROR, toKonyJSException(e));
		}
	}

	// ---- VmHost ----

	@Override
	public void setErrorReporter(ErrorReporter reporter) {
		errorReporter.reporter = reporter;
	}

	@Override
	public boolean isReady() {
		return ready;
	}

	/** The script function at a dotted global name, or null. */
	@Override
	public Function getFunction(final String name) {
		if (scope == null) {
			return null;
		}
		return (Function) onVmThread(new Callable<Object>() {
			@Override
			public Object call() {
				Object obj = scope;
				for (String part : name.split("\\.")) {
					if (!(obj instanceof Scriptable)) {
						return null;
					}
					obj = ScriptableObject.getProperty((Scriptable) obj, part);
				}
				return obj instanceof org.mozilla.javascript.Function ? new ScriptFunction((org.mozilla.javascript.Function) obj) : null;
			}
		});
	}

	/**
	 * what 1 and 7 call msg.obj with the Bundle's key0..keyN (and "this" when given); what 6
	 * drops the pending what 1 messages for msg.obj.
	 */
	@Override
	public void dispatchMessage(Message msg) {
		if (msg.what == 6) {
			KonyMain.getMainHandler().removeMessages(1, msg.obj);
			return;
		}
		if ((msg.what != 1 && msg.what != 7) || !(msg.obj instanceof Function)) {
			return;
		}
		Bundle data = msg.peekData();
		List<Object> args = new ArrayList<Object>();
		Object thisPeer = null;
		if (data != null) {
			for (int i = 0; data.containsKey("key" + i); i++) {
				args.add(data.get("key" + i));
			}
			thisPeer = data.get("this");
		}
		Function function = (Function) msg.obj;
		try {
			if (function instanceof ScriptFunction) {
				((ScriptFunction) function).call(((ScriptFunction) function).function, thisPeer, args.toArray());
			} else {
				function.execute(args.toArray());
			}
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, TAG, "callback failed: " + e);
		}
	}

	@Override
	public void setMessageHandler(VmCallbackHandler handler) {
		messageHandler = handler;
	}

	@Override
	public void removeMessageHandler(VmCallbackHandler handler) {
		if (messageHandler == handler) {
			messageHandler = null;
		}
	}

	/** Parses the JSON text into the script value it stands for. */
	@Override
	public boolean processJson(final KonyJSONString output) {
		return (Boolean) onVmThread(new Callable<Object>() {
			@Override
			public Object call() {
				Context cx = factory.enterContext();
				try {
					output.parsed = toJava(NativeJSON.parse(cx, scope, output.json, new JsonReviver()));
					return Boolean.TRUE;
				} catch (RhinoException e) {
					return Boolean.FALSE;
				} finally {
					Context.exit();
				}
			}
		});
	}

	@Override
	public void sendJson(KonyJSONString dataModel) {
	}

	@Override
	public long createSegment(LuaWidget table, String filename, boolean foreGround) {
		return 0;
	}

	@Override
	public void replaceWidget(LuaWidget oldWidget, LuaWidget newWidget) {
	}

	@Override
	public void moveWidget(LuaWidget destWidget, LuaWidget srcWidget) {
	}

	@Override
	public void addChildren(LuaWidget parentWidget, ArrayList<LuaWidget> children) {
	}

	@Override
	public void removeChildren(LuaWidget parentWidget, ArrayList<LuaWidget> children) {
	}

	@Override
	public void onLibraryCall(Library library, int event, boolean isPostEvent) {
	}
}
