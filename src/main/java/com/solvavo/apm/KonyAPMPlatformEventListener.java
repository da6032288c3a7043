/*
 * Receives widget, network, error and message callbacks from the platform logger and turns each
 * into a KonyAPMEvent bound to the KonyAPMEventTarget given at construction. Each callback first
 * checks that KonyAPM is active and that the target has the matching event type enabled. It then
 * hands the event to KonyAPMEventThread.postEvent, so processing happens on the APM thread rather
 * than on the caller's thread.
 */
package com.solvavo.apm;

import android.net.Uri;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.KonyJSException;

import java.util.Hashtable;

import app.segment.EventLogger;

import org.json.JSONObject;

public final class KonyAPMPlatformEventListener extends EventLogger {

	private KonyAPMEventTarget eventTarget = null;

	/**
	 * Translates platform widget event names into the names the target is configured with; it
	 * holds seven entries, matching its initial capacity.
	 */
	private static Hashtable<String, String> eventNameMap = new Hashtable<String, String>(7);

	static {
		eventNameMap.put("FormPreShow", "FormEntry");
		eventNameMap.put("FormOnHide", "FormExit");
		eventNameMap.put("Touch", "Touch");
		eventNameMap.put("Orientation", "Orientation");
		eventNameMap.put("Gesture", "Gesture");
		eventNameMap.put("AppLoad", "AppLoad");
		eventNameMap.put("AppTransition", "AppTransition");
	}

	public KonyAPMPlatformEventListener(KonyAPMEventTarget target) {
		eventTarget = target;
	}

	/**
	 * Form entry and exit keep the form id and drop the widget id, AppTransition drops both, and
	 * AppLoad uses the element name as the form id. For these types the JSON payload becomes
	 * metaData, while other types keep whatever obtain set.
	 */
	@Override
	public final void onWidgetEvent(String uielement, String eventType, String formid, JSONObject jobj) {
		// if there are no active listeners, return early
		if (KonyAPM.isActive() == false)
			return;

		// An unmapped type keeps its raw name, and the enabled check is asked about that name.
		String newEventType = eventNameMap.get(eventType);

		if (newEventType != null)
			eventType = newEventType;

		// event type not configured
		if (eventTarget.isEventEnabled(eventType) == false)
			return;

		KonyAPMEvent ev = KonyAPMEvent.obtain(uielement, eventType, formid);

		// mapped event types are interned literals, so identity comparison is sufficient
		if (eventType == "FormEntry" || eventType == "FormExit") {
			ev.widgetId = null;
			ev.formId = formid;
			if (jobj != null) {
				KonyApplication.getLogger().log(0, "KonyAPMPlatformEventListener", "META DATA :: formDuration meta data ::" + jobj.toString());
				ev.metaData = jobj.toString();
			}
		} else if (eventType == "AppTransition") {
			ev.widgetId = null;
			ev.formId = null;
			if (jobj != null) {
				KonyApplication.getLogger().log(0, "KonyAPMPlatformEventListener",
						"META DATA :: foreground Duration meta data ::" + jobj.toString());
				ev.metaData = jobj.toString();
			}
		} else if (eventType == "AppLoad") {
			ev.formId = uielement;
			ev.widgetId = null;
			if (jobj != null) {
				KonyApplication.getLogger().log(0, "KonyAPMPlatformEventListener",
						"META DATA App load Duration meta data ::" + jobj.toString());
				ev.metaData = jobj.toString();
			}
		}
		ev.target = eventTarget;

		KonyAPMEventThread.postEvent(ev);
	}

	/**
	 * Builds a ServiceResponse event whose subEventType names the service, using the same id rules
	 * as onMessage.
	 */
	@Override
	public final void onEvent(String eventType, String subEventType, JSONObject jobj) {
		// if there are no active listeners, return early
		if (KonyAPM.isActive() == false)
			return;

		if (eventTarget.isEventEnabled("ServiceResponse") == false)
			return;

		String id = null;

		// For middleware servlet URLs the caller's subEventType is used first, then the serviceID
		// query parameter. A parse failure falls back to the plain-URL rule below.
		if (eventType.contains("MWServlet")) {
			id = subEventType;

			if (id == null) {
				try {
					id = Uri.parse(eventType).getQueryParameter("serviceID");
				} catch (Exception ex) {
					id = null;
				}
			}

		}

		// if the servicename is null, extract the url before query params
		if (id == null) {
			// split always returns at least one element, so urlParts[0] exists; for example,
			// a/b?x=1 gives a/b, and a URL without ? is kept whole.
			String[] urlParts = eventType.split("\\?");
			id = urlParts[0];
		}

		KonyAPMEvent ev = KonyAPMEvent.obtain();
		ev.eventType = "ServiceResponse";
		ev.subEventType = id;
		if (jobj != null) {
			ev.metaData = jobj.toString();
		}
		ev.target = eventTarget;

		KonyAPMEventThread.postEvent(ev);
	}

	@Override
	public final void onError(Throwable exception) {
		// if there are no active listeners, return early
		if (KonyAPM.isActive() == false)
			return;

		// if there isn't an event handler independantly configured, return early
		if (exception != null && eventTarget.isEventEnabled("Error")) {
			KonyAPMEvent ev = KonyAPMEvent.obtain("Error", exception.getMessage());

			try {
				JSONObject jobj = new JSONObject();
				// Script exceptions carry file, line and stack fields, and their message replaces
				// the subEventType taken from getMessage; other throwables report only errmsg.
				if (exception instanceof KonyJSException) {
					KonyJSException kx = (KonyJSException) exception;
					ev.subEventType = kx.message;
					jobj.put("errmsg", kx.message);
					jobj.put("errfile", kx.fileName);
					jobj.put("errmethod", kx.sourceLine);
					jobj.put("errline", kx.lineNumber);
					jobj.put("errstacktrace", kx.stackTrack);
				} else {
					jobj.put("errmsg", exception.getMessage());
				}

				ev.metaData = jobj.toString();
				ev.target = eventTarget;

				KonyAPMEventThread.postEvent(ev);
			} catch (Exception ex) {
				KonyApplication.getLogger().log(2, "KonyAPMPlatformEventListener", Log.getStackTraceString(ex));
			}
		}
	}

	@Override
	public final void onMessage(String eventType, String subEventType) {
		// if there are no active listeners, return early
		if (KonyAPM.isActive() == false)
			return;

		if (eventTarget.isEventEnabled("ServiceRequest") == false)
			return;

		String id = null;

		if (eventType.contains("MWServlet")) {
			id = subEventType;

			if (id == null) {
				try {
					id = Uri.parse(eventType).getQueryParameter("serviceID");
				} catch (Exception ex) {
					id = null;
				}
			}

		}

		// if the servicename is null, extract the url before query params
		if (id == null) {
			String[] urlParts = eventType.split("\\?");
			id = urlParts[0];
		}

		// Unlike onEvent, a ServiceRequest carries only the service id and no metadata.
		KonyAPMEvent ev = KonyAPMEvent.obtain("ServiceRequest", id);
		ev.target = eventTarget;

		KonyAPMEventThread.postEvent(ev);
	}

}
