/*
 * Schedules and shows local notifications through the alarm and notification services. create
 * stores the notification as JSON under its id in the preferences file and sets a wake-up alarm,
 * and the alarm's PendingIntent is rebuilt identically by cancel so the two match. When the alarm
 * fires, onReceive takes the entry out of the store, posts the notification and builds one action
 * intent per category action, each carrying the JSON. Choosing an action comes back through
 * onReceive as ACTION_ACTION. The two static callbacks are read there and handed to the main
 * handler as messages.
 */
package com.solvavo.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Local notifications. create({id, dateTime (ms since 1970), title, message[, categoryId]}) sets
 * an alarm; at its time LocalNotificationReceiver has the notification posted, with the actions of
 * its registered category (NotificationSettingsHelper) as buttons. The pending ones are kept in
 * private preferences: getNotifications lists them, cancel([ids]) drops them. The callbacks of
 * setCallbacks({onlocalnotificationreceived, onlocalnotificationaction}) get the notification's
 * table, and for an action also the action's id.
 */
public final class LocalNotificationHelper {
	/**
	 * The intent actions that onReceive uses to tell an alarm from a chosen action.
	 */
	static final String ACTION_SHOW = "com.solvavo.notification.SHOW";
	static final String ACTION_ACTION = "com.solvavo.notification.ACTION";

	/**
	 * Null until setCallbacks stores a function, and set back to null when it is given nil.
	 */
	private static Function receivedCallback;
	private static Function actionCallback;

	public static void create(Object[] params) {
		LuaTable table = tableArgument(params, "create");
		Object id = table.getTable("id");
		Object dateTime = table.getTable("dateTime");
		// dateTime is read as a Number and stored as a long, so 1.5e12 becomes 1500000000000.
		if (!(id instanceof String) || !(dateTime instanceof Number)) {
			throw new LuaError("Illegal arguments for kony.localnotifications.create()", 102);
		}
		JSONObject notification = new JSONObject();
		try {
			notification.put("id", id);
			notification.put("dateTime", ((Number) dateTime).longValue());
			// Only string values of these keys are kept, and any other value is dropped.
			for (String key : new String[] {"title", "message", "categoryId"}) {
				if (table.getTable(key) instanceof String) {
					notification.put(key, table.getTable(key));
				}
			}
		} catch (JSONException e) {
			throw new LuaError("Illegal arguments for kony.localnotifications.create()", 102);
		}
		Context context = KonyMain.getAppContext();
		// The id is the key, so create with an existing id replaces the stored entry. The equal
		// PendingIntent also replaces that id's alarm.
		store(context).edit().putString((String) id, notification.toString()).commit();
		alarmManager(context).set(AlarmManager.RTC_WAKEUP, ((Number) dateTime).longValue(), showIntent(context, (String) id));
	}

	/** Cancels the notifications whose ids are listed, whether pending or shown. */
	public static void cancel(Object[] params) {
		LuaTable ids = tableArgument(params, "cancel");
		Context context = KonyMain.getAppContext();
		SharedPreferences.Editor editor = store(context).edit();
		// Only the table's list part is read, and non-string entries are skipped.
		for (Object id : ids.list) {
			if (id instanceof String) {
				alarmManager(context).cancel(showIntent(context, (String) id));
				// Tag id and number 0 match what onReceive uses in notify, so a notification
				// already on screen is removed too.
				notificationManager(context).cancel((String) id, 0);
				editor.remove((String) id);
			}
		}
		// All removals are saved in one commit after the loop.
		editor.commit();
	}

	/** Returns 1400 without arguments and 1401 for arguments of the wrong types, else 0. */
	public static int setCallbacks(Object[] params) {
		if (params == null || params.length < 1) {
			return 1400;
		}
		if (!(params[0] instanceof LuaTable)) {
			return 1401;
		}
		Object received = ((LuaTable) params[0]).getTable("onlocalnotificationreceived");
		Object action = ((LuaTable) params[0]).getTable("onlocalnotificationaction");
		// Each callback must be a Function or nil. Otherwise 1401 is returned before either field
		// changes, so the earlier callbacks stay.
		if (!(received instanceof Function || received == LuaNil.nil) || !(action instanceof Function || action == LuaNil.nil)) {
			return 1401;
		}
		receivedCallback = received instanceof Function ? (Function) received : null;
		actionCallback = action instanceof Function ? (Function) action : null;
		return 0;
	}

	/** The pending notifications, as a list of their tables. */
	public static Object[] getNotifications() {
		LuaTable list = new LuaTable();
		// Entries are removed when shown or cancelled, so the store holds only pending
		// notifications, each a JSON string written by create.
		for (Object value : store(KonyMain.getAppContext()).getAll().values()) {
			list.add(toTable((String) value));
		}
		return new Object[] {list};
	}

	/** An alarm went off, or an action of a shown notification was chosen. */
	static void onReceive(Context context, Intent intent) {
		String id = intent.getStringExtra("id");
		// The action path does not read the store, whose entry was removed when the notification
		// was shown; it uses the JSON carried in the intent.
		if (ACTION_ACTION.equals(intent.getAction())) {
			notificationManager(context).cancel(id, 0);
			callBack(actionCallback, toTable(intent.getStringExtra("notification")), intent.getStringExtra("actionId"));
			return;
		}
		String json = store(context).getString(id, null);
		// With no stored entry, for instance after cancel, nothing is shown and no callback runs.
		if (json == null) {
			return;
		}
		// The entry is removed before posting, so getNotifications no longer lists it.
		store(context).edit().remove(id).commit();
		LuaTable notification = toTable(json);
		// When the app's icon id is 0, the platform's info icon is used instead.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationSettingsHelper.channelId(context))
				.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info)
				.setContentTitle(string(notification, "title"))
				.setContentText(string(notification, "message"))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0,
						context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
		JSONArray actions = NotificationSettingsHelper.categoryActions(context, string(notification, "categoryId"));
		for (int i = 0; actions != null && i < actions.length(); i++) {
			JSONObject action = actions.optJSONObject(i);
			// The URI holds both the notification id and the action id. Intents that differ only
			// in extras are equal, so without it every action would share one PendingIntent, since
			// all use request code 0.
			Intent actionIntent = new Intent(ACTION_ACTION, Uri.fromParts("notification", id, action.optString("id")), context,
					LocalNotificationReceiver.class).putExtra("id", id).putExtra("actionId", action.optString("id")).putExtra("notification", json);
			builder.addAction(0, action.optString("label"), PendingIntent.getBroadcast(context, 0, actionIntent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		notificationManager(context).notify(id, 0, builder.build());
		// The received callback gets the table with no action id.
		callBack(receivedCallback, notification, null);
	}

	private static LuaTable tableArgument(Object[] params, String method) {
		if (params == null || params.length < 1) {
			throw new LuaError("Invalid number of arguments for kony.localnotifications." + method + "()", 101);
		}
		if (!(params[0] instanceof LuaTable)) {
			throw new LuaError("Illegal arguments for kony.localnotifications." + method + "()", 102);
		}
		return (LuaTable) params[0];
	}

	private static void callBack(Function callback, LuaTable notification, String actionId) {
		if (callback == null) {
			return;
		}
		// The message carries the callback as obj, the table under key0 and, for actions only, the
		// action id under key1.
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = callback;
		Bundle data = new Bundle(2);
		data.putSerializable("key0", notification);
		if (actionId != null) {
			data.putSerializable("key1", actionId);
		}
		msg.setData(data);
		KonyMain.getMainHandler().sendMessage(msg);
	}

	private static LuaTable toTable(String json) {
		LuaTable table = new LuaTable();
		try {
			JSONObject object = new JSONObject(json);
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				Object value = object.get(key);
				// JSON numbers become doubles, so a stored dateTime 1500000000000 reads back as
				// 1.5E12.
				table.setTable(key, value instanceof Number ? (Object) ((Number) value).doubleValue() : value);
			}
		} catch (JSONException e) {
			// Stored text that is not valid JSON raises an IllegalStateException.
			throw new IllegalStateException(e);
		}
		return table;
	}

	private static String string(LuaTable table, String key) {
		Object value = table.getTable(key);
		return value instanceof String ? (String) value : null;
	}

	private static PendingIntent showIntent(Context context, String id) {
		// The id in the URI makes each notification's alarm intent distinct, because the request
		// code is 0 for all of them.
		Intent intent = new Intent(ACTION_SHOW, Uri.fromParts("notification", id, null), context, LocalNotificationReceiver.class).putExtra("id", id);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences("localnotifications", Context.MODE_PRIVATE);
	}

	private static AlarmManager alarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	static NotificationManager notificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
