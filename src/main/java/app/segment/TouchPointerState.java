package app.segment;

import android.view.ScaleGestureDetector;

import com.solvavo.api.ui.GestureWidget;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

/**
 * The touch state of one gesture registration of a GestureWidget: its callbacks and option
 * tables by gesture key, and as a scale listener the pinch gesture, whose callback gets the
 * widget and {gestureType: 6, scale} (the scale since the pinch began) at each step.
 */
public class TouchPointerState implements ScaleGestureDetector.OnScaleGestureListener {
	public static Integer TYPE_PINCH = 6;
	public HashMap<Integer, Object> callbacks = new HashMap<Integer, Object>();
	public HashMap<Integer, Object> options = new HashMap<Integer, Object>();
	protected GestureWidget widget;
	private float scale;

	/** fingers: the registration's finger count, which its holder keeps. */
	public TouchPointerState(int fingers) {
	}

	public void setWidget(GestureWidget widget) {
		this.widget = widget;
	}

	/** Calls the callback under key, if there is one, with the widget and info; true if it did. */
	protected boolean fire(int key, int gestureType, LuaTable info) {
		Object callback = callbacks.get(key);
		if (callback == null || widget == null) {
			return false;
		}
		info.setTable("gestureType", (double) gestureType);
		widget.handleEvent(new Object[] {callback, widget, info}, false);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		scale = 1;
		return callbacks.containsKey(TYPE_PINCH);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		scale *= detector.getScaleFactor();
		LuaTable info = new LuaTable();
		info.setTable("scale", (double) scale);
		return fire(TYPE_PINCH, TYPE_PINCH, info);
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}
}
