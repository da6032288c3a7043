/*
 * Bridges native code to controller functions defined in the script VM. On first use each public
 * call looks its named function up through KonyMain.getVM(), caches it in a static field, throws
 * RuntimeException if the name is not found, and runs it with executeCallback. Most calls return
 * the first result or null, logging and swallowing errors; executeInContext returns all results
 * and rethrows. reset clears the cache so the next calls look the functions up again.
 */
package app.segment;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

import java.util.Vector;

public final class MvcUtils {
	/**
	 * Cached VM functions, null until first use and again after reset.
	 */
	private static Function executeInJsContextFn;
	private static Function initSubViewFn;
	private static Function initFormViewFn;
	private static Function callOnClonedFn;
	private static Function navigateFormFn;
	private static Function initMasterFn;
	private static Function setMasterContractFn;
	private static Function destroyControllerFn;

	/**
	 * The args array is passed as a Vector (null stays null). Returns the first value the function
	 * returns, or null if it returns nothing or throws.
	 */
	public static Object initializeMaster(Object type, Object contract, Object[] args) {
		if (initMasterFn == null) {
			initMasterFn = KonyMain.getVM().getFunction("_kony.mvc.initializeMasterController");
		}
		// Checked again after the lookup because getFunction may find nothing; this exception is
		// thrown outside the try, so it is not swallowed.
		if (initMasterFn == null) {
			throw new RuntimeException("_kony.mvc.initializeMasterController Function not found");
		} else {
			try {
				Object[] e = initMasterFn.executeCallback(initMasterFn.getJSCallback(), new Object[] { type, contract, toVector(args) }, 0L);
				if (e != null && e.length > 0) {
					return e[0];
				}
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
			}

			return null;
		}
	}

	/**
	 * Runs a controller function for the widget in execArgs[0], which must be a LuaWidget. Finds
	 * the nearest widget up the parent chain whose _konyControllerName is set, falling back to the
	 * first argument itself, then sends cloned widgets to callFunctionOnClonedController and all
	 * others to executeInJsContext. Both receive the widget, the controller and all of execArgs as
	 * a Vector.
	 */
	public static Object[] executeInContext(Object controller, Object[] execArgs) throws Exception {
		try {
			Object e = null;
			if (execArgs[0] != null) {
				LuaWidget cloneId = (LuaWidget) execArgs[0];

				// walk up the widget tree to the nearest widget that has a controller
				do {
					if (cloneId.getTable("_konyControllerName") != LuaNil.nil) {
						e = cloneId;
					}

					// Stops at the first widget that has a controller; if none up to the root has
					// one, e stays null.
					if (e != null) {
						break;
					}

					cloneId = cloneId.getParent();
				} while (cloneId != null);
			}

			if (e == null) {
				e = execArgs[0];
			}

			String cloneId1 = ((LuaWidget) e).getCloneId();
			// A non-null clone id selects the cloned-controller path.
			if (cloneId1 != null) {
				if (callOnClonedFn == null) {
					callOnClonedFn = KonyMain.getVM().getFunction("_kony.mvc.callFunctionOnClonedController");
				}

				if (callOnClonedFn == null) {
					throw new RuntimeException("callFunctionOnClonedController Function not found");
				}

				return callOnClonedFn.executeCallback(callOnClonedFn.getJSCallback(), new Object[] { e, controller, toVector(execArgs) }, 0L);
			}

			if (executeInJsContextFn == null) {
				executeInJsContextFn = KonyMain.getVM().getFunction("_kony.mvc.executeInJsContext");
			}

			if (executeInJsContextFn == null) {
				throw new RuntimeException("executeInJsContext Function not found");
			}

			return executeInJsContextFn.executeCallback(executeInJsContextFn.getJSCallback(), new Object[] { e, controller, toVector(execArgs) }, 0L);
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
			throw e;
		}
	}

	/**
	 * Copies the elements in order into a new Vector; a null array gives null.
	 */
	private static Vector toVector(Object[] array) {
		Vector toReturn = null;
		if (array != null) {
			toReturn = new Vector(array.length);
			Object[] items = array;
			int length = array.length;

			for (int i = 0; i < length; ++i) {
				Object anArray = items[i];
				toReturn.add(anArray);
			}
		}

		return toReturn;
	}

	public static Object initializeSubView(Object viewName) {
		if (initSubViewFn == null) {
			initSubViewFn = KonyMain.getVM().getFunction("_kony.mvc.initializeSubViewController");
		}

		if (initSubViewFn == null) {
			throw new RuntimeException("initializeSubViewController Function not found");
		} else {
			try {
				Object[] e = initSubViewFn.executeCallback(initSubViewFn.getJSCallback(), new Object[] { viewName }, 0L);
				if (e != null && e.length > 0) {
					return e[0];
				}
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
			}

			return null;
		}
	}

	public static Object initializeFormView(Object type) {
		if (initFormViewFn == null) {
			initFormViewFn = KonyMain.getVM().getFunction("_kony.mvc.initializeFormViewController");
		}

		if (initFormViewFn == null) {
			throw new RuntimeException("initializeFormViewController Function not found");
		} else {
			try {
				Object[] e = initFormViewFn.executeCallback(initFormViewFn.getJSCallback(), new Object[] { type }, 0L);
				if (e != null && e.length > 0) {
					return e[0];
				}
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
			}

			return null;
		}
	}

	public static Object setMasterContract(Object contract) {
		if (setMasterContractFn == null) {
			setMasterContractFn = KonyMain.getVM().getFunction("_kony.mvc.setMasterContract");
		}

		if (setMasterContractFn == null) {
			throw new RuntimeException("_kony.mvc.setMasterContract Function not found");
		} else {
			try {
				Object[] e = setMasterContractFn.executeCallback(setMasterContractFn.getJSCallback(), new Object[] { contract }, 0L);
				if (e != null && e.length > 0) {
					return e[0];
				}
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
			}

			return null;
		}
	}

	/**
	 * Uses the global konyNavigate2Form function rather than one under _kony.mvc, with the same
	 * first-result-or-null rule.
	 */
	public static Object navigateToForm(Object formNameOrObj) {
		if (navigateFormFn == null) {
			navigateFormFn = KonyMain.getVM().getFunction("konyNavigate2Form");
		}

		if (navigateFormFn == null) {
			throw new RuntimeException("konyNavigate2Form Function not found");
		} else {
			try {
				Object[] e = navigateFormFn.executeCallback(navigateFormFn.getJSCallback(), new Object[] { formNameOrObj }, 0L);
				if (e != null && e.length > 0) {
					return e[0];
				}
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
			}

			return null;
		}
	}

	public static Object destroyController(Object viewName) {
		if (destroyControllerFn == null) {
			destroyControllerFn = KonyMain.getVM().getFunction("_kony.mvc.destroyController");
		}

		if (destroyControllerFn == null) {
			throw new RuntimeException("destroyController Function not found");
		} else {
			try {
				Object[] e = destroyControllerFn.executeCallback(destroyControllerFn.getJSCallback(), new Object[] { viewName }, 0L);
				if (e != null && e.length > 0) {
					return e[0];
				}
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
			}

			return null;
		}
	}

	/**
	 * Clears every cached function, so the next call of each method looks it up again from the
	 * current VM.
	 */
	public static void reset() {
		executeInJsContextFn = null;
		initSubViewFn = null;
		initFormViewFn = null;
		callOnClonedFn = null;
		navigateFormFn = null;
		initMasterFn = null;
		setMasterContractFn = null;
		destroyControllerFn = null;
	}
}
