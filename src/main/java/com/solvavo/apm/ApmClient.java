package com.solvavo.apm;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaTable;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

import app.segment.EventLogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The script's APM client. initWithServiceDoc(appId, sessionId, serviceDoc) switches APM on: the
 * service document's "metricsService" is the URL events are posted to, its "events" list names
 * the event types to record. Each recorded event is posted at once, as
 * {"appid", "sessionid", client params..., "events": [...]}; events that could not be sent go
 * with the next post.
 */
public class ApmClient extends KonyAPMEventTarget implements IKonyAPMProvider {

	private String metricsUrl;
	private LuaTable enabledEvents;
	private Object appId, sessionId;
	private final Hashtable clientParams = new Hashtable();
	private JSONArray pending = new JSONArray();

	public void initWithServiceDoc(Object[] args) {
		LuaTable doc = (LuaTable) args[3];
		appId = args[1];
		sessionId = args[2];
		Object url = doc.getTable("metricsService");
		metricsUrl = url instanceof String ? (String) url : null;
		Object events = doc.getTable("events");
		enabledEvents = events instanceof LuaTable ? (LuaTable) events : null;

		KonyAPMCrashReporter.setSessionIdentifier(sessionId);
		KonyAPM.registerListener(this);
		KonyAPM.setActive(true);
		KonyAPMEventThread.initialize();
		KonyAPMCrashReporter.register();
		EventLogger.addListener(new KonyAPMPlatformEventListener(this));
		// a crash report saved by the last run goes out as a "Crash" event
		KonyAPMEventThread.sendMessage(14, new Object[] { this });
	}

	public Object getMetricsService() {
		return metricsUrl;
	}

	public void setClientParams(Hashtable params) {
		clientParams.putAll(params);
	}

	@Override
	public boolean isEventEnabled(String eventType) {
		return eventType != null && enabledEvents != null && enabledEvents.list.contains(eventType);
	}

	@Override
	public void handleEvent(KonyAPMEvent ev) {
		try {
			JSONObject event = new JSONObject();
			event.put("eventtype", ev.eventType);
			event.put("subeventtype", ev.subEventType);
			event.put("widgetid", ev.widgetId);
			event.put("formid", ev.formId);
			event.put("flowtag", ev.flowTag);
			event.put("metadata", ev.metaData);
			pending.put(event);
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "ApmClient", Log.getStackTraceString(e));
		}
		ev.recycle();
		flush();
	}

	@Override
	public void flush() {
		if (metricsUrl == null || pending.length() == 0) {
			return;
		}
		HttpURLConnection conn = null;
		try {
			JSONObject body = new JSONObject(clientParams);
			body.put("appid", appId);
			body.put("sessionid", sessionId);
			body.put("events", pending);
			conn = (HttpURLConnection) new URL(metricsUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			if (code >= 200 && code < 300) {
				pending = new JSONArray();
			} else {
				KonyApplication.getLogger().log(2, "ApmClient", "metrics service answered " + code);
			}
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "ApmClient", Log.getStackTraceString(e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
