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
        // The size is read once, so childWidgets must not change while locations are raised.
        int size = flexWidget.childWidgets.size();
        for (int i = 0; i < size; i++) {
        	LuaWidget widget = flexWidget.childWidgets.get(i);
        	flexWidget.raiseWidgetScrollLocationOnScreen(widget);
        }
    }
}
