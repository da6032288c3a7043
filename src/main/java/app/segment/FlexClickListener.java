/*
 * Click handler for a FlexContainer2 that reports a touch event and then hands the container's
 * ON_CLICK callback to the main handler as a message, rather than calling it directly. The message
 * carries the callback in obj. Its Bundle holds the widget under key0 and, when the widget has an
 * item context, that context's table under key1.
 */
package app.segment;

import android.os.Bundle;
import android.os.Message;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * An interface definition for a callback to be invoked
 * when a view is clicked.
 */
final class FlexClickListener implements View.OnClickListener {

	// Data
	private FlexContainer2 flexWidget;

	FlexClickListener(FlexContainer2 widget) {
		this.flexWidget = widget;
	}

	public final void onClick(View view) {
        flexWidget.reportUIEvent("Touch", "FlexContainer_onClick");

        LuaTable reference = null;

        // The context table is fetched before the callback check, so it is requested even on
        // clicks where no callback runs.
        if (flexWidget.itemContext != null)
            reference = flexWidget.itemContext.getContextTable(flexWidget.contextKey, true);

		Object callback = flexWidget.getCallback(FlexContainer2.ON_CLICK);

        // A nil callback ends the click after the event has been reported, with no haptic feedback
        // and no message sent.
        if (callback == LuaNil.nil)
            return;

		if (flexWidget.enableHapticFeedback) {
			if (((FlexContainer2) flexWidget).containerView != null)
				((FlexContainer2) flexWidget).containerView
						.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		}

        Message message = Message.obtain();
        message.what = 1;
        message.obj = (Function) callback;

        Bundle data = new Bundle(2);
        data.putSerializable("key0", flexWidget);

        // key1 is left out entirely when there is no item context.
        if (reference != null)
            data.putSerializable("key1", reference);
        
        message.setData(data);

        KonyMain.getMainHandler().sendMessage(message);
	}
}
