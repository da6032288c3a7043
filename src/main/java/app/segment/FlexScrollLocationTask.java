package app.segment;

import com.solvavo.api.ui.LuaWidget;

/**
 * Raises the on-screen scroll location of each child widget.
 */
final class FlexScrollLocationTask implements ConstraintLayout.PageSelectListener {

    // Data
    private FlexContainer2 flexWidget;

    FlexScrollLocationTask(FlexContainer2 widget) {
        flexWidget = widget;
    }

    public final void raiseChildLocations() {
        // The size is read once, so children must not change while locations are raised.
        int size = flexWidget.children.size();
        for (int i = 0; i < size; i++) {
        	LuaWidget widget = flexWidget.children.get(i);
        	flexWidget.raiseWidgetScrollLocationOnScreen(widget);
        }
    }
}
