package com.solvavo.apm;

import com.solvavo.js.api.KonyJSObject;

/**
 * What KonyAPMEventThread delivers APM work to. Typed messages carry an event as
 * [target, eventType, subEventType, formId, widgetId, flowTag, metaData] (nil for none), the order
 * of KonyAPMEvent's fields; all of them are recorded through handleEvent on the APM thread.
 */
public abstract class KonyAPMEventTarget extends KonyJSObject {

	/** Set by message types 4 and 9 and read by 5 and 10, on the sender's thread. */
	public volatile Object primaryValue, secondaryValue;

	public abstract boolean isEventEnabled(String eventType);

	public abstract void handleEvent(KonyAPMEvent ev);

	/** Sends the recorded events. */
	public abstract void flush();

	/** The crash event is recorded like any other (message 14 sends it as type 3). */
	public void flushCrash() {
		flush();
	}

	public void processGeneric(Object[] args) {
		if (args.length < 7) {
			return;
		}
		KonyAPMEvent ev = KonyAPMEvent.obtain(text(args[4]), text(args[1]), text(args[2]));
		ev.formId = text(args[3]);
		ev.flowTag = text(args[5]);
		ev.metaData = text(args[6]);
		ev.target = this;
		handleEvent(ev);
	}

	private static String text(Object value) {
		return value instanceof String ? (String) value : null;
	}

	public void handleType1(Object[] args) {
		processGeneric(args);
	}

	public void handleType2(Object[] args) {
		processGeneric(args);
	}

	public void handleType3(Object[] args) {
		processGeneric(args);
	}

	public void handleType4(Object[] args) {
		processGeneric(args);
	}

	public void handleType7(Object[] args) {
		processGeneric(args);
	}

	public void handleType8(Object[] args) {
		processGeneric(args);
	}

	public void handleType9(Object[] args) {
		processGeneric(args);
	}

	public void handleType12(Object[] args) {
		processGeneric(args);
	}

	public void handleType16(Object[] args) {
		processGeneric(args);
	}
}
