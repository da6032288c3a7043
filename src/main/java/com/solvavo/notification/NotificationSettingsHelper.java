/*
 * Checks script arguments and keeps the notification settings in the private
 * "notificationsettings" preferences, which categoryActions and channelId read back when a
 * notification is built. Each write uses commit, so the value is stored before the call returns. A
 * missing argument raises LuaError 100 and a wrongly typed one raises 101.
 */
package com.solvavo.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the runtime's notifications, kept in private preferences. createAction({id, label})
 * and createCategory({categoryId, actions}) give the tables that registerCategory(category) keeps:
 * a local notification with that categoryId shows its actions as buttons. setProperties({name,
 * description}) and setShowBadge(flag) shape the channel notifications are posted in (Android
 * lets the badge be chosen only before the channel is first made). The push-payload flag is kept
 * for the handler of push messages.
 */
public final class NotificationSettingsHelper {
	/**
	 * There is one channel id, so every channelId call recreates the same channel instead of
	 * adding one, and Android then takes the new name and description.
	 */
	private static final String CHANNEL_ID = "notifications";

	public static Object[] createAction(Object[] params) {
		LuaTable action = tableArgument(params, "createAction");
		// A missing key reads as LuaNil.nil, which is not a String, so {id: "reply"} without a
		// label fails with 101.
		if (!(action.getTable("id") instanceof String) || !(action.getTable("label") instanceof String)) {
			throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.notificationsettings.createAction()");
		}
		// Only id and label are copied, so any other keys of the argument are dropped.
		LuaTable result = new LuaTable();
		result.setTable("id", action.getTable("id"));
		result.setTable("label", action.getTable("label"));
		return new Object[] {result};
	}

	public static Object[] createCategory(Object[] params) {
		LuaTable category = tableArgument(params, "createCategory");
		Object actions = category.getTable("actions");
		if (!(category.getTable("categoryId") instanceof String) || !(actions instanceof LuaTable)) {
			throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.notificationsettings.createCategory()");
		}
		LuaTable list = new LuaTable();
		// Only the list part of actions is walked, so keyed entries are ignored, and one bad
		// action fails the whole category with 101 through createAction.
		for (Object action : ((LuaTable) actions).list) {
			list.add(createAction(new Object[] {action})[0]);
		}
		LuaTable result = new LuaTable();
		result.setTable("categoryId", category.getTable("categoryId"));
		result.setTable("actions", list);
		return new Object[] {result};
	}

	public static void registerCategory(Object[] params) {
		// Validation comes from createCategory, so the casts below always meet tables of string id
		// and label.
		LuaTable category = (LuaTable) createCategory(params)[0];
		JSONArray actions = new JSONArray();
		try {
			for (Object action : ((LuaTable) category.getTable("actions")).list) {
				actions.put(new JSONObject().put("id", ((LuaTable) action).getTable("id")).put("label", ((LuaTable) action).getTable("label")));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		// Registering the same categoryId again replaces the stored actions under the key
		// "category." + categoryId.
		settings(KonyMain.getAppContext()).edit().putString("category." + category.getTable("categoryId"), actions.toString()).commit();
	}

	public static void setProperties(Object[] params) {
		LuaTable properties = tableArgument(params, "setProperties");
		SharedPreferences.Editor editor = settings(KonyMain.getAppContext()).edit();
		// Only String values are stored; a missing or non-string name leaves the earlier stored
		// value in place.
		for (String key : new String[] {"name", "description"}) {
			if (properties.getTable(key) instanceof String) {
				editor.putString(key, (String) properties.getTable(key));
			}
		}
		editor.commit();
	}

	public static void setShowBadge(Object[] params) {
		settings(KonyMain.getAppContext()).edit().putBoolean("showBadge", booleanArgument(params, "setShowBadge")).commit();
	}

	public static void pickTitleAndDescriptionFromPushPayload(Object[] params) {
		settings(KonyMain.getAppContext()).edit()
				.putBoolean("pickTitleAndDescriptionFromPushPayload", booleanArgument(params, "pickTitleAndDescriptionFromPushPayload")).commit();
	}

	/** The actions registered for the category, or null. */
	static JSONArray categoryActions(Context context, String categoryId) {
		// A null categoryId, or one never registered, gives null without parsing anything.
		String actions = categoryId == null ? null : settings(context).getString("category." + categoryId, null);
		try {
			return actions == null ? null : new JSONArray(actions);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Makes (or renames) the channel with the current settings and gives its id. */
	static String channelId(Context context) {
		// Below API 26 there are no channels to make, but the id is still returned for the
		// builder.
		if (Build.VERSION.SDK_INT >= 26) {
			SharedPreferences settings = settings(context);
			// Without a stored name, the channel is named after the app's label.
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					settings.getString("name", context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()),
					NotificationManager.IMPORTANCE_DEFAULT);
			channel.setDescription(settings.getString("description", null));
			// The badge is shown unless setShowBadge(false) was stored first.
			channel.setShowBadge(settings.getBoolean("showBadge", true));
			LocalNotificationHelper.notificationManager(context).createNotificationChannel(channel);
		}
		return CHANNEL_ID;
	}

	private static LuaTable tableArgument(Object[] params, String method) {
		// Only params[0] is read; any further arguments are ignored.
		if (params == null || params.length < 1) {
			throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.notificationsettings." + method + "()");
		}
		if (!(params[0] instanceof LuaTable)) {
			throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.notificationsettings." + method + "()");
		}
		return (LuaTable) params[0];
	}

	private static boolean booleanArgument(Object[] params, String method) {
		if (params == null || params.length < 1) {
			throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.notificationsettings." + method + "()");
		}
		// Only a Boolean passes, so 1 or "true" fails with 101.
		if (!(params[0] instanceof Boolean)) {
			throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.notificationsettings." + method + "()");
		}
		return (Boolean) params[0];
	}

	private static SharedPreferences settings(Context context) {
		return context.getSharedPreferences("notificationsettings", Context.MODE_PRIVATE);
	}
}
