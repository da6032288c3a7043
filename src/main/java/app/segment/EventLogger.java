/*
 * Static registry of EventLogger subclasses that the notify methods fan out to in insertion order.
 * The list is created on the first addListener, so every notify method does nothing and isActive
 * is false until then. Widget events resolve the widget to its id first, and table events reach
 * listeners through onMessage.
 */
package app.segment;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Registry of listeners that are notified about widget, application and error events.
 */
public abstract class EventLogger {
    private static ArrayList<EventLogger> listeners;

    public static final void notifyWidgetEvent(LuaWidget widget, String eventType, String message) {
        if (listeners != null && listeners.size() > 0) {
            // The id is the widget's ATTR_WIDGET_ID entry; a null widget gives a null id rather
            // than skipping the listeners.
            String widgetId = widget != null ? (String) widget.getTable(LuaWidget.ATTR_WIDGET_ID) : null;
            for (EventLogger listener : listeners) {
                listener.onWidgetEvent(widgetId, eventType, message, null);
            }
        }
    }

    public static final void notifyWidgetEventWithData(LuaWidget widget, String eventType, String message, JSONObject data) {
        if (listeners != null && listeners.size() > 0) {
            String widgetId = widget != null ? (String) widget.getTable(LuaWidget.ATTR_WIDGET_ID) : null;
            for (EventLogger listener : listeners) {
                listener.onWidgetEvent(widgetId, eventType, message, data);
            }
        }
    }

    /**
     * The table is not passed on; listeners get only the type and the message.
     */
    public static final void notifyTableEvent(String eventType, Hashtable table, String message) {
        if (listeners != null && listeners.size() > 0) {
            for (EventLogger listener : listeners) {
                listener.onMessage(eventType, message);
            }
        }
    }

    /**
     * No duplicate check: a listener added twice is notified twice, and the class offers no way to
     * remove one.
     */
    public static void addListener(EventLogger listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public static final void notifyEvent(String eventType, String eventName, JSONObject eventData) {
        if (listeners != null && listeners.size() > 0) {
            for (EventLogger listener : listeners) {
                listener.onEvent(eventType, eventName, eventData);
            }
        }
    }

    public static final void notifyError(Throwable exception) {
        if (listeners != null && listeners.size() > 0) {
            for (EventLogger listener : listeners) {
                listener.onError(exception);
            }
        }
    }

    /**
     * True once at least one listener has been added.
     */
    public static boolean isActive() {
        return (listeners != null ? listeners.size() : 0) > 0;
    }

    public abstract void onWidgetEvent(String widgetId, String eventType, String message, JSONObject data);

    public abstract void onEvent(String eventType, String eventName, JSONObject eventData);

    public abstract void onError(Throwable exception);

    public abstract void onMessage(String eventType, String message);
}
