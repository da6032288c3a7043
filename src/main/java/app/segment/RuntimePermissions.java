/*
 * Maps permission codes to Android runtime permission names, checks them and asks the user for
 * them, answering GRANTED, DENIED or PERMISSION_ERROR. A code is either one of the codes
 * isPermissionCode accepts or an OR of single-permission flags. getPermissionsForFlag resolves it
 * to the native names the manifest requests and caches the array. Each request carries an id from
 * registerCallback, and onRequestPermissionsResult uses that id to find and remove its callback.
 * requestPermission answers asynchronously, while ensurePermission blocks on a PermissionWaiter;
 * the nested class also holds the script entry points, which validate arguments and reply with a
 * status table.
 */
package app.segment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public final class RuntimePermissions {
	public interface PermissionCallback {
		void onPermissionResult(int permissionResult);
	}

	private static String TAG = "RuntimePermissions";

	// permission status values
	static final int PERMISSION_ERROR = 50000;
	static final int DENIED = 50001;
	static final int GRANTED = 50002;
	private static final int NONE = -1;

	// permission codes mapped to a fixed set of native permissions
	private static final int LOCATION = 1001;
	private static final int CAPTURE_IMAGE_VIDEO = 1003;
	private static final int CONTACTS = 1005;
	private static final int CALENDAR = 1007;
	private static final int STORAGE = 1009;

	/**
	 * Each flag is a distinct power of two, so flags can be ORed into one code, e.g.
	 * CAMERA|RECORD_AUDIO = 4|256 = 260.
	 */
	private static final int READ_CALENDAR = 1;
	private static final int WRITE_CALENDAR = 2;
	private static final int CAMERA = 4;
	private static final int READ_CONTACTS = 8;
	private static final int WRITE_CONTACTS = 16;
	private static final int GET_ACCOUNTS = 32;
	private static final int ACCESS_FINE_LOCATION = 64;
	private static final int ACCESS_COARSE_LOCATION = 128;
	private static final int RECORD_AUDIO = 256;
	private static final int READ_EXTERNAL_STORAGE = 512;
	private static final int WRITE_EXTERNAL_STORAGE = 1024;
	private static final int READ_PHONE_STATE = 2048;

	private static final int[] permissionFlags = {
		READ_CALENDAR, //the order here must match permissionNames
		WRITE_CALENDAR,
		CAMERA,
		READ_CONTACTS,
		WRITE_CONTACTS,
		GET_ACCOUNTS,
		ACCESS_FINE_LOCATION,
		ACCESS_COARSE_LOCATION,
		RECORD_AUDIO,
		READ_EXTERNAL_STORAGE,
		WRITE_EXTERNAL_STORAGE,
		READ_PHONE_STATE
	};

	private static final String[] permissionNames = {
		Manifest.permission.READ_CALENDAR,
		Manifest.permission.WRITE_CALENDAR,
		Manifest.permission.CAMERA,
		Manifest.permission.READ_CONTACTS,
		Manifest.permission.WRITE_CONTACTS,
		Manifest.permission.GET_ACCOUNTS,
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION,
		Manifest.permission.RECORD_AUDIO,
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.READ_PHONE_STATE
	};

	/**
	 * Created on first use. A code that resolves to nothing is stored as null, which get cannot
	 * tell apart from a miss, so such a code is recomputed on every call.
	 */
	private static HashMap<Integer, String[]> permissionCache;
	/**
	 * Holds those of the twelve known names that the manifest requests, not what the user has
	 * granted; getPermissionsForFlag drops any name missing here.
	 */
	private static ArrayList<String> grantedPermissions;
	/**
	 * Callbacks awaiting an answer, keyed by the request code passed to ActivityCompat.
	 */
	private static Hashtable<Integer, PermissionCallback> pendingCallbacks = new Hashtable<Integer, PermissionCallback>();
	private static HashMap<Integer, String> permissionByFlag;

	static {
		grantedPermissions = loadGrantedPermissions();
		permissionByFlag = buildPermissionByFlagMap();
	}

	/**
	 * Keeps, in permissionNames order, each known name the package requests; if the package lookup
	 * fails it logs and returns null.
	 */
	private static ArrayList<String> loadGrantedPermissions(){
		ArrayList<String> grantedList = null;
		try {
			PackageManager pm = KonyMain.getAppContext().getPackageManager();
			PackageInfo info = pm.getPackageInfo(
					KonyMain.getAppContext().getPackageName(), PackageManager.GET_PERMISSIONS);
			List<String> requestedPerms = Arrays.asList(info.requestedPermissions);
			grantedList = new ArrayList<String>();
			for (String nativePerm : permissionNames) {
				if (requestedPerms.contains(nativePerm))
					grantedList.add(nativePerm);
			}

		} catch (PackageManager.NameNotFoundException e) {
			KonyApplication.getLogger().log(2, TAG, e.toString());

		}
		return grantedList;
	}

	private static HashMap<Integer, String> buildPermissionByFlagMap(){
		HashMap<Integer, String> existingPermissionList = new HashMap<Integer,String>();
		int len = permissionFlags.length;
		for (int index = 0; index < len; index++) {
			existingPermissionList.put(permissionFlags[index], permissionNames[index]);
		}
		return existingPermissionList;

	}

	/**
	 * <p>
	 * Requests a permission. User input is needed to satisfy the request.
	 * This method blocks until an answer is provided by the user.
	 * </p>
	 *
	 * @param permission the permission to request
	 * @return the value of the permission status. Possible values are:
	 *     <li> 50000 - no permission was given </li>
	 *     <li> 50002 - the user granted the permissions </li>
	 *     <li> 50001 - the permissions were denied or could not be requested </li>
	 */
	private static int requestPermissionAndWait(int permission){
		if (permission == NONE) {
			return PERMISSION_ERROR;
		}
		String[] permissions = getPermissionsForFlag(permission);
		KonyMain target = KonyMain.getActivityContext();
		// A code with no resolvable names, or no activity to host the request, counts as DENIED
		// rather than as an error.
		if (permissions == null || target == null) {
			return DENIED;
		}
		PermissionWaiter callback = new PermissionWaiter();
		// Registering before the request means the answer, which is looked up by this id, will
		// find the waiter.
		int id = registerCallback(callback);
		ActivityCompat.requestPermissions(target, permissions, id);
		// The result is tested under the same monitor onPermissionResult holds while storing and
		// notifying, so an answer that arrives before wait() is not missed; the loop also absorbs
		// spurious wake-ups and interrupts.
		synchronized(callback) {
			while (callback.result == Integer.MIN_VALUE) {
				try {
					KonyApplication.getLogger().log(0, TAG, "Waiting for permission");
					callback.wait();
				} catch (InterruptedException e) {}
			}
		}
		return callback.result;
	}

	/**
	 * Utility method to check if a certain integer is a supported permission code.
	 * @param permission the permission to check
	 * @return {@code true} if permission is a supported permission code
	 */
	public static boolean isPermissionCode(int permission) {
		// Only these six codes pass. A combination such as 260 is rejected, so script callers
		// reach flag combinations only through adjustCaptureFlags.
		return (permission == LOCATION || permission == CAPTURE_IMAGE_VIDEO ||
				permission == CONTACTS || permission == CALENDAR || 
				permission == STORAGE || permission == 1011);
	}

	/**
	 * Early failures are posted to the main handler rather than invoked inline; otherwise the
	 * answer comes through onRequestPermissionsResult.
	 */
	public static void requestPermission(int permission, PermissionCallback callback){
		if (permission == NONE) {
			KonyMain.getMainHandler().post(new ErrorResultRunner(callback));
			return;
		}
		String[] permissions = getPermissionsForFlag(permission);
		KonyMain target = KonyMain.getActivityContext();
		if (permissions == null || target == null) {
			KonyMain.getMainHandler().post(new DeniedResultRunner(callback));
			return;
		}
		int id = registerCallback(callback);
		ActivityCompat.requestPermissions(target, permissions, id);

	}

	/**
	 * Requests the given native name as it is, without the manifest filter; only a missing
	 * activity is answered early, with DENIED.
	 */
	public static void requestNamedPermission(String permission, PermissionCallback callback){
		KonyMain target = KonyMain.getActivityContext();
		if (target == null) {
			KonyMain.getMainHandler().post(new DeniedResultRunner(callback));
			return;
		}
		int id = registerCallback(callback);
		ActivityCompat.requestPermissions(target, new String[] {permission}, id);
	}

	/**
	 * Takes the lowest id that is not pending: with 0 and 1 waiting it returns 2, and once 0 is
	 * answered, 0 is handed out again. The lock keeps two callers from taking the same id.
	 */
	private static int registerCallback(PermissionCallback callback) {
		synchronized (pendingCallbacks) {
			int id = 0;
			while (pendingCallbacks.containsKey(id)) {
				id++;
			}
			pendingCallbacks.put(id, callback);
			return id;
		}
	}

	/**
	 * <p>
	 * Checks the permission status. No user input is needed.
	 * </p>
	 *
	 * @param permission the permission to check
	 *
	 * @return the value of the permission status. Possible values are:
	 *     <li> 50000 - no permission was given </li>
	 *     <li> 50002 - all mapped permissions are granted </li>
	 *     <li> 50001 - a mapped permission is not granted, or none could be mapped </li>
	 */
	public static int checkPermissionStatus(int permission) {
		if (permission == NONE) {
			return PERMISSION_ERROR;
		}
		// Only names the manifest requests are checked, so CALENDAR with only READ_CALENDAR
		// declared is GRANTED once that one permission is granted; a code that resolves to
		// nothing, such as 1011, is DENIED.
		String permissions[] = getPermissionsForFlag(permission);
		int value = GRANTED;
		Context context = KonyMain.getAppContext();
		if (permissions == null || context == null) {
			value = DENIED;
		} else if (permissions != null ) {
			for (String nativePermission : permissions) {
				if (ActivityCompat.checkSelfPermission(context,
						nativePermission) == PackageManager.PERMISSION_DENIED) {
					value = DENIED;
					break;
				}
			}
		}
		return value;
	}

	/**
	 * Skips the manifest filter; any result other than PERMISSION_DENIED counts as GRANTED.
	 */
	public static int checkPermissionByName(String permissionName) {
		return (ActivityCompat.checkSelfPermission(KonyMain.getAppContext(),
						permissionName) == PackageManager.PERMISSION_DENIED)?
								DENIED: GRANTED;			
	}

	/**
	 * <p>
	 * Checks a permission and requests it if it is not granted.
	 * </p>
	 * @param permBehavior the permission behavior
	 * @param alertMessage the message to be used for the error
	 * @return the permission status
	 * @throws LuaError if the permission was denied
	 */
	public static int ensurePermission(int permBehavior, String alertMessage) {
		// Only DENIED leads to a blocking request, so GRANTED and PERMISSION_ERROR return at once
		// and never throw; a second DENIED becomes LuaError 2300 carrying alertMessage.
		int permStatus = RuntimePermissions.checkPermissionStatus(permBehavior);
		if (permStatus == DENIED) {
			permStatus = RuntimePermissions.requestPermissionAndWait(permBehavior);
			if (permStatus == DENIED) {
				throw new LuaError(2300, "PermissionError", alertMessage);
			}
		}
		return permStatus;
	}


	public static void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults){
		// Removing the entry means each id is answered once and can then be reused. An unknown
		// code is ignored, and the callback runs on the calling thread.
		PermissionCallback callback = pendingCallbacks.remove(requestCode);
		if (callback != null) {
			int result = DENIED;
			// An empty grantResults counts as DENIED; otherwise any PERMISSION_DENIED entry makes
			// the whole request DENIED, e.g. one granted plus one denied gives DENIED.
			if (grantResults.length != 0) {
				result = GRANTED;
				for (int statusCode: grantResults) {
					if (statusCode == PackageManager.PERMISSION_DENIED) {
						result = DENIED;
						break;
					}
				}
			}
			callback.onPermissionResult(result);
		}
	}

	private static String[] getPermissionsForFlag(int permBehavior) {
		if (permissionCache == null) {
			permissionCache = new HashMap<Integer, String[]>();
		}
		String[] permissions = permissionCache.get(permBehavior);
		if (permissions == null) {
			ArrayList<String> list = new ArrayList<String>(3);
			// Group codes are matched first, so a value like 1001 is never read as bits; only
			// other values reach the flag loop.
			switch (permBehavior) {
			case CONTACTS:
				if (grantedPermissions.contains(Manifest.permission.READ_CONTACTS)) {
					list.add(Manifest.permission.READ_CONTACTS);
				}
				if (grantedPermissions.contains(Manifest.permission.WRITE_CONTACTS)) {
					list.add(Manifest.permission.WRITE_CONTACTS);
				}
				if (grantedPermissions.contains(Manifest.permission.GET_ACCOUNTS)) {
					list.add(Manifest.permission.GET_ACCOUNTS);
				}
				break;

			case CALENDAR:
				if (grantedPermissions.contains(Manifest.permission.READ_CALENDAR)) {
					list.add(Manifest.permission.READ_CALENDAR);
				}
				if (grantedPermissions.contains(Manifest.permission.WRITE_CALENDAR)) {
					list.add(Manifest.permission.WRITE_CALENDAR);
				}
				break;

			case LOCATION:
				if (grantedPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
					list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
				}
				if (grantedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
					list.add(Manifest.permission.ACCESS_FINE_LOCATION);
				}
				break;

			case CAPTURE_IMAGE_VIDEO:
				if (grantedPermissions.contains(Manifest.permission.CAMERA)) {
					list.add(Manifest.permission.CAMERA);
				}
				break;

			case STORAGE:
				if (grantedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
				}
				if (grantedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				break;

			case 1011:
				// maps to no native permissions
				break;
			// Each flag set in the code adds its name if the manifest requests it, e.g. 260 yields
			// CAMERA then RECORD_AUDIO; a code of 0 matches nothing.
			default:
				for (int index = 0; index < permissionFlags.length; index++) {
					int perm = permissionFlags[index];
					if ((permBehavior & perm) == perm) {
						String nativePerm = permissionNames[index];
						if (grantedPermissions.contains(nativePerm))
							list.add(permissionByFlag.get(perm));
					}
				}
			}
			if (!list.isEmpty()) {
				permissions = new String[list.size()];
				list.toArray(permissions);
			}
			permissionCache.put(permBehavior, permissions);
		}
		return permissions;
	}

	/**
	 * Blocking callback for requestPermissionAndWait that also hosts the script helpers; its
	 * private constructor keeps waiter creation inside RuntimePermissions.
	 */
	public static class PermissionWaiter implements PermissionCallback {
		/**
		 * Integer.MIN_VALUE means no answer has arrived yet; real answers are the 5000x status
		 * values.
		 */
		int result = Integer.MIN_VALUE;

		private PermissionWaiter() {
		}

		@Override
		public synchronized void onPermissionResult(int result) {
			this.result = result;
			notify();
		}

		/**
		 * With a non-empty table, CAPTURE_IMAGE_VIDEO becomes CAMERA, plus RECORD_AUDIO if
		 * isVideoCapture and WRITE_EXTERNAL_STORAGE if isAccessModePublic, e.g. both true gives
		 * 4|256|1024 = 1284. Any other code, or a null or empty table, passes through unchanged.
		 */
		private static int adjustCaptureFlags(int permissionCode, Hashtable table) {
			int permission = permissionCode;
			if (permission == CAPTURE_IMAGE_VIDEO && 
					table != null && !table.isEmpty()) {
				permission = CAMERA;
				// A null conversion defaults the option to false; otherwise the value is cast to
				// Boolean.
				Object nullableVal = CommonUtil.convertType(table.get("isVideoCapture"), 0);
				boolean isVideoCapture = nullableVal != null ? (Boolean) nullableVal : false;
				nullableVal = CommonUtil.convertType(table.get("isAccessModePublic"), 0);
				boolean isAccessModePublic = nullableVal != null ? (Boolean) nullableVal : false;
				if (isVideoCapture) {
					permission = permission | RECORD_AUDIO;
				}
				if (isAccessModePublic) {
					permission = permission | WRITE_EXTERNAL_STORAGE;
				}
			}else{
				permission = permissionCode;
			}
			return permission;
		}

		/**
		 * Puts the status as a Double under status in a one-entry table and stores that table in
		 * the bundle as key0. It then sends a Message with what 1 and the callback as obj to the
		 * main handler; a null callback sends nothing.
		 */
		static void sendStatusMessage(Function callback, int status){
			if (callback == null) {
				return;
			}
			LuaTable table = new LuaTable(0, 1);
			table.map.put("status", new Double(status));
			Message message = Message.obtain();
			message.what = 1;
			message.obj = callback;
			Bundle bundle = new Bundle(1);
			bundle.putSerializable("key" + 0, table);
			message.setData(bundle);
			KonyMain.getActivityContext();
			KonyMain.getMainHandler().sendMessage(message);
		}

		/**
		 * Returns a one-element array holding a result table. No arguments throws LuaError 100; an
		 * unusable first argument returns status 50000 before the second is examined; a non-table
		 * second argument throws LuaError 101.
		 */
		public static Object[] checkPermission(Object[] params){
			if (params == null || params.length <= 0) { 
				throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.application.checkPermission()");
			} else {
				//validate param types
				if ((params[0] == null || params[0] == LuaNil.nil) ||
					(!(params[0] instanceof Number || params[0] instanceof String))) {
					LuaTable table = new LuaTable();
					table.map.put("status", 50000);
					return new Object[]{table};
				}
				if (params.length > 1 && !(params[1] instanceof LuaTable)) {
					throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.application.checkPermission()");
				}
				int permStatus = 0;
				// A number must be one of the six group codes, otherwise the answer is 50000. The
				// optional table may turn capture into flags first, while a string is checked as a
				// native name.
				if (params[0] instanceof Number) {
					int permission = ((Number)params[0]).intValue();
					if (!RuntimePermissions.isPermissionCode(permission)) {
						LuaTable table = new LuaTable();
						table.map.put("status", 50000);
						return new Object[]{table};
					}
					Hashtable sdCardProps = params.length > 1 ? ((LuaTable)params[1]).map: null;
					permission = adjustCaptureFlags(permission, sdCardProps);
					permStatus = RuntimePermissions.checkPermissionStatus(permission);
				} else if (params[0] instanceof String){
					permStatus = RuntimePermissions.checkPermissionByName((String)params[0]);
				}
				LuaTable table = new LuaTable();
				// Only this path adds canRequestPermission, always true, and stores status as a
				// Double.
				table.map.put("status", new Double(permStatus));
				table.map.put("canRequestPermission", true);
				return new Object[]{table};
			}
		}
		/**
		 * Answers only through the callback in params[1]. Fewer than two arguments throws LuaError
		 * 100; a non-Function second or non-table third argument throws LuaError 101; an unusable
		 * first argument or a non-group number is answered with 50000.
		 */
		public static void requestPermissionApi(Object[] params){
			if (params == null || params.length < 2) { 
				throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.application.requestPermission()");
			} else {
				boolean wrongTypes = false;
				if (!(params[1] instanceof Function)){
					wrongTypes = true;
				}
				if (params.length > 2 && !(params[2] instanceof LuaTable)) {
					wrongTypes = true;
				}
				if (wrongTypes) {
					throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.application.requestPermission()");
				}
				Function callback = (Function)params[1];
				if ((params[0] == null || params[0] == LuaNil.nil) ||
					(!(params[0] instanceof Number || params[0] instanceof String))) {
					sendStatusMessage(callback, 50000);
					return;
				}
				// Numbers get the same capture adjustment as in checkPermission, and strings
				// request that single name; either way FunctionPermissionCallback relays the later
				// answer.
				if (params[0] instanceof Number) {
					int permission = ((Number)params[0]).intValue();
					if (!RuntimePermissions.isPermissionCode(permission)) {
						sendStatusMessage(callback, 50000);
						return;
					}
					Hashtable sdCardProps = params.length > 2 ? ((LuaTable)params[2]).map: null;
					permission = adjustCaptureFlags(permission, sdCardProps);
					RuntimePermissions.requestPermission(permission,
							new FunctionPermissionCallback(callback));
				}else if (params[0] instanceof String){
					RuntimePermissions.requestNamedPermission((String) params[0],
							new FunctionPermissionCallback(callback));
				}
			}
		}
	}
}
