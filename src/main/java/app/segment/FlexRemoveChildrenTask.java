/*
 * Deferred removal of a FlexContainer2's child widgets. It empties the layout's views, detaches
 * and cleans up each widget in the given list, clears that list, queues the container's idle
 * handler and flags the layout for relayout. Nothing at all happens while the container is in the
 * backup state.
 */
package app.segment;

import android.os.Looper;
import android.os.MessageQueue;

import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;

final class FlexRemoveChildrenTask implements Runnable {
	private FlexContainer2 flexWidget;
	private ArrayList children;

	FlexRemoveChildrenTask(FlexContainer2 widget, ArrayList widgets) {
		this.flexWidget = widget;
		this.children = widgets;
	}

	public final void run() {
        if (flexWidget.widgetState == LuaWidget.KONY_WIDGET_BACKUP)
            return;

        flexWidget.flexLayout.removeAllViews();

        for (int i = 0; i < children.size(); i++) {
            LuaWidget widget = (LuaWidget) children.get(i);
            // Every listed widget is cleaned up, even one the container still holds as a child;
            // such a widget only keeps its parent link.
            if (widget.getParent() == flexWidget) {
                // Detach the widget unless it is still one of the container's children
                if (!flexWidget.children.contains(widget))
                    widget.setParent(null);
            }
            widget.updateHeightChangeListener(null);

            widget.cleanup();
        }

        // Finally clean up the set of children to remove
        children.clear();
        // The idle handler is added to the queue of the thread running this task, so it fires when
        // that queue next goes idle.
        MessageQueue queue = Looper.myQueue();
        if (queue != null)
            queue.addIdleHandler(flexWidget.idleHandler);
        
        flexWidget.flexLayout.needsRelayout = true;
	}
}
