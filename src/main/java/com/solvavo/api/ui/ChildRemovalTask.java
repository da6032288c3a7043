/*
 * Posted by GestureWidget.removeChild. When it runs on the UI thread it calls onChildRemoved with
 * the removed child and view, but only if the widget is still in the restore state.
 */
package com.solvavo.api.ui;

final class ChildRemovalTask implements Runnable {
    private GestureWidget widget;
    private Object        child;
    private Object        data;

    ChildRemovalTask(GestureWidget scope, Object child, Object data) {
        this.widget = scope;
        this.child = child;
        this.data = data;
    }

    @Override
    public final void run() {
        // The state is checked again here because it can change between posting and running.
        if (widget.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            widget.onChildRemoved(child, data);
        }
    }
}
