package com.solvavo.js.api;

import android.util.SparseArray;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.TreeMap;

import app.segment.AnimationKeyframe;
import app.segment.CSSViewAnimations;
import app.segment.ConstraintLayout;
import app.segment.TransformState;

/**
 * The widget animation engines, as kony.animation. animate(widget, definition, config, callbacks)
 * runs app.segment.WidgetAnimation2 on the widget (its setAnimation); animateCSS(widget,
 * definition, config, callbacks) runs the older CSSViewAnimations.
 * <ul>
 * <li>definition: {percent: {property: value, ...}, ...}. animate's properties are the widget's
 * (LuaWidget.ATTR_WIDGET_*): left, top, right, bottom, centerX, centerY, width, height, minWidth,
 * maxWidth, minHeight, maxHeight (numbers in the container's unit, or "dp", "%", "px" strings),
 * containerWeight, opacity, zIndex, backgroundColor (a colour, or a gradient {colors, colorStops,
 * angle}), borderColor, borderColorGradient, borderWidth and cornerRadius (dp), anchorPoint {x, y}
 * and transform {rotation, scaleX, scaleY, translateX, translateY (dp)}. animateCSS's are height,
 * width, left, top, translateX, translateY, scrollX, scrollY (% of the parent), containerWeight (% of
 * the weight), scaleX, scaleY, size and centeredSize (% of the view), rotation and reverseRotation
 * (degrees) and visible.</li>
 * <li>config (ATTR_WIDGET_ANIMATION_*): duration and delay in seconds, fillMode (0 forwards, 1
 * backwards, 2 both, 3 none), direction (0 normal, 1 reverse, 2 alternate, 3 alternate reverse),
 * iterationCount (0: for ever), timingFunction (0 ease in out, 1 linear, 2 ease in, 3 ease out, or
 * {cubicBezier: [x1, y1, x2, y2]}; a step of the definition may give its own).</li>
 * <li>callbacks: animationStart, animationEnd, animationIterationEnd.</li>
 * </ul>
 * No text of the runtime names the functions, the namespace, timingFunction or animateCSS's own
 * properties; those are plain names chosen here.
 */
public final class AnimationLibrary implements Library {
	private static final String[] methodNames = {"animate", "animateCSS"};
	/** WidgetAnimation2's properties: name, id. */
	private static final Object[] PROPERTIES = {LuaWidget.ATTR_WIDGET_HEIGHT, 0, LuaWidget.ATTR_WIDGET_WIDTH, 1,
			LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 2, LuaWidget.ATTR_WIDGET_TOP, 3, LuaWidget.ATTR_WIDGET_LEFT, 4,
			LuaWidget.ATTR_WIDGET_BOTTOM, 5, LuaWidget.ATTR_WIDGET_RIGHT, 6, LuaWidget.ATTR_WIDGET_TRANSFORM, 7,
			LuaWidget.ATTR_WIDGET_MIN_WIDTH, 21, LuaWidget.ATTR_WIDGET_MAX_WIDTH, 22, LuaWidget.ATTR_WIDGET_MIN_HEIGHT, 23,
			LuaWidget.ATTR_WIDGET_MAX_HEIGHT, 24, LuaWidget.ATTR_WIDGET_CENTERX, 25, LuaWidget.ATTR_WIDGET_CENTERY, 26,
			LuaWidget.ATTR_WIDGET_OPACITY, 27, LuaWidget.ATTR_WIDGET_ZINDEX, 28, LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, 29,
			LuaWidget.ATTR_WIDGET_ANCHOR_POINT, 30, LuaWidget.ATTR_WIDGET_GRADIENT_BORDER, 31, LuaWidget.ATTR_WIDGET_BORDER_WIDTH, 32,
			LuaWidget.ATTR_WIDGET_BORDER_COLOR, 33, LuaWidget.ATTR_WIDGET_CORNER_RADIUS, 34};
	/** CSSViewAnimations' properties: name, id. */
	private static final Object[] CSS_PROPERTIES = {LuaWidget.ATTR_WIDGET_HEIGHT, 0, LuaWidget.ATTR_WIDGET_WIDTH, 1,
			LuaWidget.ATTR_WIDGET_CONTAINER_WEIGHT, 2, LuaWidget.ATTR_WIDGET_TOP, 3, LuaWidget.ATTR_WIDGET_LEFT, 4, "scrollY", 5,
			"scrollX", 6, "translateX", 9, "translateY", 10, "scaleX", 12, "scaleY", 13, "size", 15, "centeredSize", 16,
			"rotation", 18, "reverseRotation", 19, LuaWidget.ATTR_WIDGET_VISIBLE, 20};
	private static final String TIMING_FUNCTION = "timingFunction";
	/** The bits of a FlexMath value that hold its unit. */
	private static final long UNIT_BITS = ConstraintLayout.FlexMath.PX;

	@Override
	public Object[] execute(int index, Object[] args) {
		if (args.length < 2) {
			throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.animation." + methodNames[index] + "()");
		}
		if (!(args[0] instanceof LuaWidget) || !(args[1] instanceof LuaTable)) {
			throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.animation." + methodNames[index] + "()");
		}
		LuaWidget widget = (LuaWidget) args[0];
		Object config = args.length > 2 && args[2] instanceof LuaTable ? args[2] : LuaNil.nil;
		Object callbacks = args.length > 3 && args[3] instanceof LuaTable ? args[3] : LuaNil.nil;
		if (index == 0) {
			widget.setAnimation(args[1], config, callbacks, true);
			return null;
		}
		CSSViewAnimations animation = new CSSViewAnimations(widget);
		widget.setAnimation(animation, callbacks, null);
		animation.onKeyframesUpdated(toTracks((LuaTable) args[1], config, true), true, inMilliseconds(config), callbacks);
		return null;
	}

	/** CSSViewAnimations reads duration and delay in milliseconds. */
	private static Object inMilliseconds(Object config) {
		if (config == LuaNil.nil) {
			return config;
		}
		LuaTable copy = new LuaTable();
		copy.map.putAll(((LuaTable) config).map);
		for (String key : new String[] {LuaWidget.ATTR_WIDGET_ANIMATION_DURATION, LuaWidget.ATTR_WIDGET_ANIMATION_DELAY}) {
			if (copy.getTable(key) instanceof Number) {
				copy.setTable(key, ((Number) copy.getTable(key)).doubleValue() * 1000);
			}
		}
		return copy;
	}

	/**
	 * The engine's tracks of a script definition: property id, then percent, then the keyframe
	 * (under its property id). Properties the engine does not have are left out.
	 */
	public static SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> toTracks(LuaTable definition, Object config, boolean css) {
		Object timing = config instanceof LuaTable ? ((LuaTable) config).getTable(TIMING_FUNCTION) : LuaNil.nil;
		SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> tracks = new SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>>();
		for (Object key : definition.map.keySet()) {
			float percent;
			try {
				percent = Float.parseFloat(String.valueOf(key));
			} catch (NumberFormatException e) {
				throw new LuaError(101, "Error", "Invalid animation step: " + key + " is not a percent");
			}
			Object step = definition.map.get(key);
			if (!(step instanceof LuaTable)) {
				continue;
			}
			Object stepTiming = ((LuaTable) step).getTable(TIMING_FUNCTION);
			for (Object name : ((LuaTable) step).map.keySet()) {
				int id = id(name, css ? CSS_PROPERTIES : PROPERTIES);
				if (id < 0) {
					continue;
				}
				AnimationKeyframe keyframe = keyframe(id, ((LuaTable) step).map.get(name), css);
				keyframe.interpolator = stepTiming != LuaNil.nil ? stepTiming : timing;
				keyframe.baseValue = percent;
				if (tracks.get(id) == null) {
					tracks.put(id, new TreeMap<Float, SparseArray<AnimationKeyframe>>());
				}
				SparseArray<AnimationKeyframe> frame = new SparseArray<AnimationKeyframe>();
				frame.put(id, keyframe);
				tracks.get(id).put(percent, frame);
			}
		}
		return tracks;
	}

	private static int id(Object name, Object[] properties) {
		for (int i = 0; i < properties.length; i += 2) {
			if (properties[i].equals(name)) {
				return (Integer) properties[i + 1];
			}
		}
		return -1;
	}

	private static AnimationKeyframe keyframe(int id, Object value, boolean css) {
		if (value instanceof Boolean) {
			value = (Boolean) value ? 1.0 : 0.0;
		}
		if (css || !(value instanceof String || value instanceof LuaTable)) {
			return new AnimationKeyframe(id, !css && (id == 32 || id == 34) && value instanceof Number ? (double) dp(((Number) value).floatValue()) : value, 0);
		}
		if (id == 7) {
			return new AnimationKeyframe(id, transform((LuaTable) value), 0);
		}
		if (id >= 29) {
			return new AnimationKeyframe(id, value, 0, false);
		}
		// a dimension string of a flex property: its number and unit; the string goes back to the widget's table
		long flex = ConstraintLayout.FlexMath.parseDimension(value);
		AnimationKeyframe keyframe = new AnimationKeyframe(id, flex == ConstraintLayout.FlexMath.UNSET ? Double.NaN : Double.longBitsToDouble(flex & ~UNIT_BITS), (int) (flex & UNIT_BITS));
		keyframe.objectValue = value;
		return keyframe;
	}

	/** A transform table {rotation, scaleX, scaleY, translateX, translateY (dp)}; what it leaves out stays the identity's. */
	private static TransformState transform(LuaTable table) {
		TransformState state = new TransformState(true);
		state.rotation = number(table, "rotation", 0);
		state.scaleX = number(table, "scaleX", 1);
		state.scaleY = number(table, "scaleY", 1);
		state.translateX = dp(number(table, "translateX", 0));
		state.translateY = dp(number(table, "translateY", 0));
		return state;
	}

	private static float dp(float value) {
		return value * KonyMain.getAppContext().getResources().getDisplayMetrics().density;
	}

	private static float number(LuaTable table, String key, float otherwise) {
		Object value = table.getTable(key);
		return value instanceof Number ? ((Number) value).floatValue() : otherwise;
	}

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return "kony.animation";
	}
}
