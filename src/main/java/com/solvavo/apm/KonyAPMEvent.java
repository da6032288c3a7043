/*
 * Pooled APM event record: obtain reuses an idle instance or allocates one and stamps it with the
 * current form id, and recycle clears its fields and hands it back to a pool of at most 30.
 */
package com.solvavo.apm;

import android.support.v4.util.Pools;

import com.solvavo.android.KonyMain;

public class KonyAPMEvent {
	
	private static final Pools.SynchronizedPool<KonyAPMEvent> pool = new Pools.SynchronizedPool<KonyAPMEvent>(30);

	/**
	 * Event type
	 */
	public String eventType;
	
	/**
	 * Sub-event type
	 */
	public String subEventType;
	
	/**
	 * Widget ID
	 */
	public String widgetId;
	
	/**
	 * Assigned object or target of object
	 */
	public Object target;

	/**
	 * Form identifier
	 */
	public String formId;
	
	/**
	 * APM flow tag
	 */
	public String flowTag;
	
	/**
	 * Additional meta data
	 */
	public String metaData;
	
	private KonyAPMEvent() {
	}

	
	public static KonyAPMEvent obtain() {
		KonyAPMEvent event = pool.acquire();		
		if (event == null) {
			event = new KonyAPMEvent();
		}
		
		// formId stays null when there is no activity context.
		event.formId = (KonyMain.getActivityContext() != null) ? KonyMain.getCurrentFormId() : null;
		return event;
	}
	
	public static KonyAPMEvent obtain(String eventType, String subEventType) {
		KonyAPMEvent event = obtain();
		event.eventType = eventType;
		event.subEventType = subEventType;
		return event;
	}
	
	public static KonyAPMEvent obtain(String widgetId, String eventType, String subEventType) {
		KonyAPMEvent event = obtain();
		event.widgetId = widgetId;
		event.eventType = eventType;
		event.subEventType = subEventType;
		return event;
	}
	
	/**
	 * The instance may be handed out again by the next obtain, so callers must stop using it after
	 * this call.
	 */
	public void recycle() {	
		eventType = null;
		subEventType = null;
		formId = null;
		widgetId = null;
		flowTag = null;
		metaData = null;
		
		pool.release(this);
	}
}
