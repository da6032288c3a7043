package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.LayoutDirection;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.AnimationLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import app.segment.AnimationKeyframe;
import app.segment.CommonUtil;
import app.segment.ConstraintLayout;
import app.segment.CornerDrawable;
import app.segment.EventLogger;
import app.segment.FlexContainer2;
import app.segment.RowListener;
import app.segment.SkinFactory;
import app.segment.WidgetEvent;
import app.segment.TransformState;
import app.segment.ViewTransformUtil;
import app.segment.WidgetAnimation;
import app.segment.WidgetAnimation2;

/**
 * Base of the widgets that scripts create. The widget's properties are its table: a script
 * property set on a widget arrives as setTable(key, value), which stores it and lets the widget
 * apply it through its view's setters; getTable reads it back. The view is built lazily by
 * getWidget; widgetState tells whether it exists (RESTORE) or not yet or no more (BACKUP).
 */
public abstract class LuaWidget extends LuaTable {
	/** Property names; literals, so callers may compare them with ==. */
	public static final String ATTR_WIDGET_ID = "id";
	public static final String ATTR_WIDGET_ISVISIBLE = "isVisible";
	public static final String ATTR_WIDGET_VISIBLE = "visible";
	public static final String ATTR_WIDGET_ENABLE = "enable";
	public static final String ATTR_WIDGET_SET_ENABLED = "setEnabled";
	public static final String ATTR_WIDGET_Label_I18NKEY = "i18nKey";
	public static final String ATTR_WIDGET_LABEL = "label";
	public static final String ATTR_WIDGET_SKIN = "skin";
	public static final String ATTR_WIDGET_FOCUS_SKIN = "focusSkin";
	public static final String ATTR_WIDGET_LEFT = "left";
	public static final String ATTR_WIDGET_RIGHT = "right";
	public static final String ATTR_WIDGET_TOP = "top";
	public static final String ATTR_WIDGET_BOTTOM = "bottom";
	public static final String ATTR_WIDGET_CENTERX = "centerX";
	public static final String ATTR_WIDGET_CENTERY = "centerY";
	public static final String ATTR_WIDGET_WIDTH = "width";
	public static final String ATTR_WIDGET_HEIGHT = "height";
	public static final String ATTR_WIDGET_MIN_WIDTH = "minWidth";
	public static final String ATTR_WIDGET_MAX_WIDTH = "maxWidth";
	public static final String ATTR_WIDGET_MIN_HEIGHT = "minHeight";
	public static final String ATTR_WIDGET_MAX_HEIGHT = "maxHeight";
	public static final String ATTR_WIDGET_ZINDEX = "zIndex";
	public static final String ATTR_WIDGET_OPACITY = "opacity";
	public static final String ATTR_WIDGET_DO_LAYOUT = "doLayout";
	public static final String ATTR_WIDGET_CONTAINER_WEIGHT = "containerWeight";
	public static final String ATTR_WIDGET_CONTENT_ALIGNMENT = "contentAlignment";
	public static final String ATTR_WIDGET_HEXPAND = "hExpand";
	public static final String ATTR_WIDGET_VEXPAND = "vExpand";
	public static final String ATTR_WIDGET_MARGIN = "margin";
	public static final String ATTR_WIDGET_MARGIN_IN_PIXEL = "marginInPixel";
	public static final String ATTR_WIDGET_PADDING = "padding";
	public static final String ATTR_WIDGET_PADDING_IN_PIXEL = "paddingInPixel";
	public static final String ATTR_WIDGET_ALIGNMENT = "alignment";
	public static final String ATTR_WIDGET_PARENT = "parent";
	public static final String ATTR_WIDGET_CONTAINER_HEIGHT = "containerHeight";
	public static final String ATTR_WIDGET_CONTAINER_HEIGHT_REFERENCE = "containerHeightReference";
	public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG = "accessibilityConfig";
	public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG_A11Y_HIDDEN = "a11yHidden";
	public static final String ATTR_WIDGET_BACKGROUND_COLOR = "backgroundColor";
	public static final String ATTR_WIDGET_BORDER_COLOR = "borderColor";
	public static final String ATTR_WIDGET_BORDER_WIDTH = "borderWidth";
	public static final String ATTR_WIDGET_CORNER_RADIUS = "cornerRadius";
	public static final String ATTR_WIDGET_GRADIENT_BORDER = "borderColorGradient";
	public static final String ATTR_WIDGET_TRANSFORM = "transform";
	public static final String ATTR_WIDGET_ANCHOR_POINT = "anchorPoint";
	/** An animation's config (AnimationLibrary) and callbacks. */
	public static final String ATTR_WIDGET_ANIMATION_DURATION = "duration";
	public static final String ATTR_WIDGET_ANIMATION_DELAY = "delay";
	public static final String ATTR_WIDGET_ANIMATION_FILL_MODE = "fillMode";
	public static final String ATTR_WIDGET_ANIMATION_DIRECTION = "direction";
	public static final String ATTR_WIDGET_ANIMATION_ITERATION_COUNT = "iterationCount";
	public static final String ATTR_WIDGET_ANIMATION_EVENTS_START = "animationStart";
	public static final String ATTR_WIDGET_ANIMATION_EVENTS_END = "animationEnd";
	public static final String ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END = "animationIterationEnd";

	/** No view yet, or it was released. */
	public static final int KONY_WIDGET_BACKUP = 0;
	/** The view exists. */
	public static final int KONY_WIDGET_RESTORE = 1;

	public int widgetState = KONY_WIDGET_BACKUP;
	public boolean retainFlexPositionProperties;
	public boolean retainContentAlignment;
	public boolean isLayoutSwaped;
	protected boolean segUIWidget;
	/** Set by the segment that copies a template widget for a row (getCloneId). */
	public String cloneId;
	private LuaWidget parent;
	private WidgetAnimation animationObject;
	/** The animation of setAnimation(definition, config, callbacks, start): its tracks, config and callbacks. */
	private SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> animationTracks;
	private Object animationConfig = LuaNil.nil, animationCallbacks = LuaNil.nil;
	/** The style that animations change (background colour or gradient, border, corners): the skin's, taken when an animation is set. */
	public DrawableSource widgetSkin = new DrawableSource();
	/** A gradient border (setGradientBorder): its colours, stops and angle; null colours for none. */
	private int[] borderGradientColors;
	private float[] borderGradientStops;
	private int borderGradientAngle;
	/** In a flex container: the flex values of the widget's properties (setFlexLayoutParams). */
	public ConstraintLayout.ChildLayoutParams flexParams;
	/** Told when the widget's view changes its size. */
	protected View.OnLayoutChangeListener heightChangeListener;

	public LuaWidget() {
	}

	public LuaWidget(int arrayCap, int hashCap, float loadFactor, boolean hasProps) {
		super(arrayCap, hashCap);
	}

	/** Starts with the defaults, then the script's properties over them. */
	public LuaWidget(LuaTable props, Hashtable defaults) {
		super(0, props != null ? props.map.size() : 0);
		if (defaults != null) {
			map.putAll(defaults);
		}
		if (props != null) {
			map.putAll(props.map);
		}
	}

	/** The view; built on first use. */
	public abstract View getWidget();

	public String getType() {
		return getClass().getSimpleName();
	}

	@Override
	public Object getTable(Object key) {
		if (ATTR_WIDGET_PARENT.equals(key)) {
			return parent != null ? parent : LuaNil.nil;
		}
		// a widget is shown unless the script hides it
		if (ATTR_WIDGET_ISVISIBLE.equals(key) && super.getTable(key) == LuaNil.nil) {
			return Boolean.TRUE;
		}
		return super.getTable(key);
	}

	/** The parent is the widget's own; a flex property changed in a flex container moves the view. */
	@Override
	public void setTable(Object key, Object value) {
		if (ATTR_WIDGET_PARENT.equals(key)) {
			setParent(value instanceof LuaWidget ? (LuaWidget) value : null);
			return;
		}
		super.setTable(key, value);
		if (isParentTypeFlex() && Arrays.asList(FLEX_KEYS).contains(key)) {
			((FlexContainer2) parent).updateChild(this);
		}
	}

	private static final String[] FLEX_KEYS = {ATTR_WIDGET_LEFT, ATTR_WIDGET_TOP, ATTR_WIDGET_RIGHT, ATTR_WIDGET_BOTTOM,
			ATTR_WIDGET_CENTERX, ATTR_WIDGET_CENTERY, ATTR_WIDGET_WIDTH, ATTR_WIDGET_HEIGHT, ATTR_WIDGET_MIN_WIDTH,
			ATTR_WIDGET_MAX_WIDTH, ATTR_WIDGET_MIN_HEIGHT, ATTR_WIDGET_MAX_HEIGHT, ATTR_WIDGET_ZINDEX};

	/** Whether the widget's parent places it by its flex properties. */
	public boolean isParentTypeFlex() {
		return parent instanceof FlexContainer2;
	}

	/** A UI event for the event listeners (EventLogger): its type ("Touch") and name. */
	public void reportUIEvent(String type, String name) {
		EventLogger.notifyWidgetEvent(this, type, name);
	}

	/** A touch of the widget goes to the script's onTouchStart, onTouchMove or onTouchEnd (widget, x, y in dp). */
	public void handleDragEvent(MotionEvent event) {
		int action = event.getActionMasked();
		Object callback = super.getTable(action == MotionEvent.ACTION_DOWN ? "onTouchStart" : action == MotionEvent.ACTION_MOVE ? "onTouchMove"
				: action == MotionEvent.ACTION_UP ? "onTouchEnd" : null);
		if (callback instanceof Function) {
			Message message = Message.obtain();
			message.what = 1;
			message.obj = callback;
			Bundle bundle = new Bundle(3);
			bundle.putSerializable("key0", this);
			bundle.putSerializable("key1", (double) CommonUtil.pxToDp((int) event.getX()));
			bundle.putSerializable("key2", (double) CommonUtil.pxToDp((int) event.getY()));
			message.setData(bundle);
			KonyMain.getMainHandler().sendMessage(message);
		}
	}

	/** listener (a View.OnLayoutChangeListener) hears the view change its size; null drops the one set. */
	public void updateHeightChangeListener(Object listener) {
		View view = widgetState == KONY_WIDGET_RESTORE ? getWidget() : null;
		if (view != null && heightChangeListener != null) {
			view.removeOnLayoutChangeListener(heightChangeListener);
		}
		heightChangeListener = listener instanceof View.OnLayoutChangeListener ? (View.OnLayoutChangeListener) listener : null;
		if (view != null && heightChangeListener != null) {
			view.addOnLayoutChangeListener(heightChangeListener);
		}
	}

	public int getWidgetState() {
		return widgetState;
	}

	public String getID() {
		Object id = super.getTable(ATTR_WIDGET_ID);
		return id instanceof String ? (String) id : null;
	}

	public Object getProperty(String name) {
		return getTable(name);
	}

	public Hashtable getProperties() {
		return map;
	}

	/** The property a bound data value sets (e.g. a label's text); null when the widget has none. */
	public String getWidgetDefaultProperty() {
		return null;
	}

	public boolean isInputWidget() {
		return false;
	}

	/** Marks the widget as a template row of a segment. */
	public void setSegUIWidgetType() {
		segUIWidget = true;
	}

	/** For a copy of a template widget (a segment's row), the id of its copy; null for others. */
	public String getCloneId() {
		return cloneId;
	}

	public LuaWidget getParent() {
		return parent;
	}

	public void setParent(LuaWidget parent) {
		this.parent = parent;
	}

	/** A container's child by id; null for a widget that holds none. */
	public LuaWidget getChildWidget(String id) {
		return null;
	}

	/** A container's children; null for a widget that holds none. */
	public ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	/** Takes the widget's view out of its parent's. */
	public LuaWidget removeFromParent() {
		View view = widgetState == KONY_WIDGET_RESTORE ? getWidget() : null;
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		setParent(null);
		return this;
	}

	public DrawableSource getSkin() {
		return SkinFactory.getSkin(super.getTable(ATTR_WIDGET_SKIN));
	}

	public DrawableSource getFocusSkin() {
		return SkinFactory.getSkin(super.getTable(ATTR_WIDGET_FOCUS_SKIN));
	}

	public int getWidth() {
		View view = getWidget();
		return view != null ? view.getWidth() : 0;
	}

	public void setWidth(int width) {
		setLayoutSize(width, true);
	}

	public void setHeight(int height) {
		setLayoutSize(height, false);
	}

	private void setLayoutSize(int size, boolean width) {
		View view = getWidget();
		if (view == null) {
			return;
		}
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (width) {
			params.width = size;
		} else {
			params.height = size;
		}
		view.setLayoutParams(params);
	}

	/**
	 * In a flex container the view takes the flex values of the widget's properties as getTable
	 * reads them (left, top, right, bottom, centerX, centerY, width, height, their limits and
	 * zIndex; left and right mirrored for a right-to-left locale). Elsewhere it is sized from width and height: dp
	 * numbers, or "100%" (the parent's size), a share of the screen, dp or px.
	 */
	public void setFlexLayoutParams() {
		if (isParentTypeFlex()) {
			ConstraintLayout.ChildLayoutParams p = new ConstraintLayout.ChildLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			boolean mirror = isMirroringFlexPropertiesRequiredForRTL();
			p.flexLeft = ConstraintLayout.FlexMath.parseDimension(getTable(mirror ? ATTR_WIDGET_RIGHT : ATTR_WIDGET_LEFT));
			p.flexRight = ConstraintLayout.FlexMath.parseDimension(getTable(mirror ? ATTR_WIDGET_LEFT : ATTR_WIDGET_RIGHT));
			p.flexTop = ConstraintLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_TOP));
			p.flexBottom = ConstraintLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_BOTTOM));
			p.flexCenterX = ConstraintLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_CENTERX));
			p.flexCenterY = ConstraintLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_CENTERY));
			p.flexWidth = ConstraintLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_WIDTH));
			p.flexHeight = ConstraintLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_HEIGHT));
			p.flexMinWidth = ConstraintLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_MIN_WIDTH));
			p.flexMaxWidth = ConstraintLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_MAX_WIDTH));
			p.flexMinHeight = ConstraintLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_MIN_HEIGHT));
			p.flexMaxHeight = ConstraintLayout.FlexMath.parseDimension(getTable(ATTR_WIDGET_MAX_HEIGHT));
			Object zIndex = getTable(ATTR_WIDGET_ZINDEX);
			p.zIndex = zIndex instanceof Number ? ((Number) zIndex).intValue() : 0;
			flexParams = p;
			if (widgetState == KONY_WIDGET_RESTORE) {
				getWidget().setLayoutParams(p);
			}
			return;
		}
		DisplayMetrics screen = KonyMain.getAppContext().getResources().getDisplayMetrics();
		Object width = getTable(ATTR_WIDGET_WIDTH);
		Object height = getTable(ATTR_WIDGET_HEIGHT);
		if (width instanceof Number || width instanceof String) {
			setWidth(layoutSize(width, screen.widthPixels));
		}
		if (height instanceof Number || height instanceof String) {
			setHeight(layoutSize(height, screen.heightPixels));
		}
	}

	private static int layoutSize(Object value, int screen) {
		long size = ConstraintLayout.FlexMath.parseDimension(value);
		if (value instanceof String && ((String) value).trim().equals("100%")) {
			return ViewGroup.LayoutParams.MATCH_PARENT;
		}
		return (int) ConstraintLayout.FlexMath.toPixels(size, ConstraintLayout.FlexMath.DP, screen);
	}

	/** fontColor[0]: the text colour as ColorParser reads it; applied by widgets that show text. */
	public void setFontColor(Object[] fontColor) {
		View view = getWidget();
		Integer color = fontColor != null && fontColor.length > 0 ? ColorParser.parseColor(fontColor[0]) : null;
		if (view instanceof TextView && color != null) {
			((TextView) view).setTextColor(color);
		}
	}

	public void setEnabled(boolean enabled) {
		super.setTable(ATTR_WIDGET_ENABLE, enabled);
		View view = getWidget();
		if (view != null) {
			view.setEnabled(enabled);
		}
	}

	public void setVisibility(boolean visible) {
		super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
		View view = getWidget();
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/** As setVisibility; with isLayoutChange false an invisible widget keeps its space. */
	public void setVisibility(boolean visible, Object isLayoutChange) {
		setVisibility(visible);
		View view = getWidget();
		if (!visible && view != null && Boolean.FALSE.equals(isLayoutChange)) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	public void setFocus() {
		View view = getWidget();
		if (view != null) {
			view.requestFocus();
		}
	}

	/** Lays the view out again for a new screen width. */
	public void handleOrientationChange(int scaledWidth) {
		View view = getWidget();
		if (view != null) {
			view.requestLayout();
		}
	}

	/** point {x, y} in this widget's coordinates, given in those of the widget with that id. */
	public LuaTable convertPointToWidget(Object id, Object point) {
		return convertPoint(findWidget(id), this, point);
	}

	/** point {x, y} in the coordinates of the widget with that id, given in this widget's. */
	public LuaTable convertPointFromWidget(Object id, Object point) {
		return convertPoint(this, findWidget(id), point);
	}

	private LuaWidget findWidget(Object id) {
		if (id instanceof LuaWidget) {
			return (LuaWidget) id;
		}
		LuaWidget root = this;
		while (root.getParent() != null) {
			root = root.getParent();
		}
		return root.findById(String.valueOf(id));
	}

	private LuaWidget findById(String id) {
		if (id.equals(getID())) {
			return this;
		}
		ArrayList<LuaWidget> children = getChildWidgets();
		if (children != null) {
			for (LuaWidget child : children) {
				LuaWidget found = child.findById(id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static LuaTable convertPoint(LuaWidget from, LuaWidget to, Object point) {
		if (from == null || to == null || !(point instanceof LuaTable)) {
			return null;
		}
		int[] a = new int[2];
		int[] b = new int[2];
		from.getWidget().getLocationOnScreen(a);
		to.getWidget().getLocationOnScreen(b);
		LuaTable p = (LuaTable) point;
		LuaTable result = new LuaTable();
		result.setTable("x", ((Number) p.getTable("x")).doubleValue() + a[0] - b[0]);
		result.setTable("y", ((Number) p.getTable("y")).doubleValue() + a[1] - b[1]);
		return result;
	}

	/**
	 * The animation (a WidgetAnimation) now runs on the widget in place of the one before, until it
	 * ends or cleanAnimations. The style it may change starts as the widget's skin.
	 */
	public void setAnimation(Object animation, Object callback, Object returnValue) {
		if (animationObject != null) {
			animationObject.cleanAnimations(true);
		}
		animationObject = animation instanceof WidgetAnimation ? (WidgetAnimation) animation : null;
		if (widgetSkin.usesDefaultBackground() && SkinFactory.createSkin(super.getTable(ATTR_WIDGET_SKIN)) != null) {
			widgetSkin = SkinFactory.createSkin(super.getTable(ATTR_WIDGET_SKIN));
		}
	}

	/**
	 * A WidgetAnimation2 of definition ({percent: {property: value}}, AnimationLibrary.toTracks)
	 * with config and callbacks: start plays it now, else applyAnimationButDontStart builds it.
	 */
	public void setAnimation(Object definition, Object config, Object callbacks, boolean start) {
		SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> tracks = definition instanceof LuaTable ? AnimationLibrary.toTracks((LuaTable) definition, config, false) : null;
		setAnimation(tracks != null && tracks.size() > 0 ? new WidgetAnimation2(this) : null, callbacks, null);
		animationTracks = tracks;
		animationConfig = config instanceof LuaTable ? config : LuaNil.nil;
		animationCallbacks = callbacks instanceof LuaTable ? callbacks : LuaNil.nil;
		if (start && animationObject != null) {
			animationObject.onKeyframesUpdated(animationTracks, true, animationConfig, animationCallbacks);
		}
	}

	/** Builds the animation that setAnimation set (its animator: getAnimationObject().getCurrentState()) without starting it. */
	public void applyAnimationButDontStart() {
		if (animationObject instanceof WidgetAnimation2) {
			animationObject.onKeyframesUpdated(animationTracks, false, animationConfig, animationCallbacks);
		}
	}

	public WidgetAnimation getAnimationObject() {
		return animationObject;
	}

	/** In a row, the view takes the share of its width that the containerWeight property gives. */
	public void setWeight() {
		Object weight = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
		View view = getWidget();
		if (weight instanceof Number && view != null && view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
			params.width = 0;
			params.weight = ((Number) weight).floatValue();
			view.setLayoutParams(params);
		}
	}

	/** Stops the view's animation and forgets the widget's. */
	/** Whether the animation set last changes the property (an engine's property id). */
	public boolean isAnimated(int property) {
		return animationTracks != null && animationTracks.get(property) != null;
	}

	/** The animation ended: the widget lets go of it. */
	public void onWidgetAnimationEnd() {
		animationObject = null;
	}

	/** Stops the view's animation and the widget's (its fill mode applied) and forgets it. */
	public void cleanAnimations(boolean recursive) {
		if (animationObject != null) {
			animationObject.cleanAnimations(true);
		}
		animationObject = null;
		if (widgetState == KONY_WIDGET_RESTORE && getWidget() != null) {
			getWidget().clearAnimation();
		}
	}

	/** Releases the view; the next getWidget builds it again. */
	public void cleanup() {
		cleanAnimations(false);
		widgetState = KONY_WIDGET_BACKUP;
	}

	public void swapLeftAndRightProperties() {
		Object left = super.getTable(ATTR_WIDGET_LEFT);
		super.setTable(ATTR_WIDGET_LEFT, super.getTable(ATTR_WIDGET_RIGHT));
		super.setTable(ATTR_WIDGET_RIGHT, left);
	}

	/** Left and right are mirrored for a right-to-left locale unless the widget keeps its positions. */
	public boolean isMirroringFlexPropertiesRequiredForRTL() {
		Context context = KonyMain.getAppContext();
		return !retainFlexPositionProperties && context != null
				&& context.getResources().getConfiguration().getLayoutDirection() == LayoutDirection.RTL;
	}

	/** A padding list {left, top, right, bottom} with left and right exchanged. */
	public Object swapRTLPaddingValues(Object padding) {
		if (!(padding instanceof LuaTable) || ((LuaTable) padding).size() < 4) {
			return padding;
		}
		LuaTable p = (LuaTable) padding;
		LuaTable swapped = new LuaTable(4, 0);
		swapped.add(p.list.get(2));
		swapped.add(p.list.get(1));
		swapped.add(p.list.get(0));
		swapped.add(p.list.get(3));
		return swapped;
	}

	/** Has talkback read hint out, from view (the activity's window when null). */
	public static void announceAccessibilityHint(String hint, View view) {
		KonyMain activity = KonyMain.getActivityContext();
		AccessibilityManager am = (AccessibilityManager) KonyMain.getAppContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
		if (hint == null || am == null || !am.isEnabled() || (view == null && activity == null)) {
			return;
		}
		(view != null ? view : activity.getWindow().getDecorView()).announceForAccessibility(hint);
	}

	/** The widget's properties, as an alert shows a widget. */
	public String getPropertiesInfo() {
		StringBuilder info = new StringBuilder(getClass().getSimpleName());
		for (Object e : map.entrySet()) {
			Map.Entry entry = (Map.Entry) e;
			if (!(entry.getValue() instanceof LuaWidget)) {
				info.append(' ').append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		return info.toString();
	}

	// ---- a widget in a segment's row ----

	/** The kinds of widget whose properties a segment resets per row (see resetWidget). */
	public enum SegUIWidgetType {
		BOX, FLEX, LINE, WIDGET
	}

	/** Where the widget's events in a segment's row take the row's context from, and the row. */
	public FlexContainer2.ItemContext itemContext;
	public Object contextKey;
	/** Told when the widget in a segment's row changes its value by itself. */
	public RowListener segUIDataListener;
	public WidgetEvent mSegUIWidgetDataChangeHolder;

	public SegUIWidgetType getSegUIWidgetType() {
		return this instanceof FlexContainer2 ? SegUIWidgetType.FLEX : SegUIWidgetType.WIDGET;
	}

	/** The properties take the template's values again (a row view bound to another row). */
	public void resetWidget(LuaWidget template, HashSet<String> properties) {
		if (properties != null) {
			for (String property : properties) {
				setTable(property, template.getTable(property));
			}
		}
	}

	public void setWidgetInSegUIEventListener(FlexContainer2.ItemContext source, GestureWidget row) {
		itemContext = source;
		contextKey = row;
	}

	public void setWidgetInSegUIDataChageListener(RowListener listener, WidgetEvent event) {
		segUIDataListener = listener;
		mSegUIWidgetDataChangeHolder = event;
	}

	/** A segment's copy of a template widget that the script has seen (CommonUtil.postClone). */
	public boolean isJsObjectCloneCreated() {
		return cloneId != null;
	}

	/** The widget's properties from the script's three tables: basic, layout and platform ones. */
	protected void init(LuaTable table, LuaTable layout, LuaTable platform) {
		for (LuaTable t : new LuaTable[] {table, layout, platform}) {
			if (t != null) {
				map.putAll(t.map);
			}
		}
	}
	// ---- what the animation engines change (app.segment.WidgetAnimation, WidgetAnimation2) ----

	/**
	 * The flex value of flexParams' field (e.g. "flexLeft"): with unit -1 as it is (a FlexMath long),
	 * else in pixels of the parent container (NaN when unset or outside a flex container).
	 */
	private Object getFlex(String field, long unit) {
		long value = ConstraintLayout.FlexMath.UNSET;
		try {
			value = flexParams != null ? ConstraintLayout.ChildLayoutParams.class.getField(field).getLong(flexParams) : value;
		} catch (ReflectiveOperationException e) {
		}
		if (unit == -1L) {
			return value;
		}
		if (value == ConstraintLayout.FlexMath.UNSET || !isParentTypeFlex()) {
			return Double.NaN;
		}
		FlexContainer2 container = (FlexContainer2) parent;
		boolean vertical = field.contains("Height") || field.contains("Top") || field.contains("Bottom") || field.contains("CenterY");
		int size = container.flexLayout == null ? 0 : vertical ? container.flexLayout.getContainerHeight() : container.flexLayout.getContainerWidth();
		return (double) ConstraintLayout.FlexMath.toPixels(value, container.getDefaultUnitSize(), size);
	}

	/**
	 * Sets flexParams' field: with unit -1 value is a FlexMath long, else a number in unit (a
	 * FlexMath unit code). setWidgetParams hands the values to the view.
	 */
	private void setFlex(String field, Object value, long unit) {
		if (flexParams == null) {
			return;
		}
		long flex = unit == -1L ? (value instanceof Long ? (Long) value : ConstraintLayout.FlexMath.UNSET)
				: value instanceof Number ? ConstraintLayout.FlexMath.toFlexValue(((Number) value).doubleValue(), unit) : ConstraintLayout.FlexMath.UNSET;
		try {
			ConstraintLayout.ChildLayoutParams.class.getField(field).setLong(flexParams, flex);
		} catch (ReflectiveOperationException e) {
		}
	}

	public Object getFlexHeight(long unit) {
		return getFlex("flexHeight", unit);
	}

	public Object getFlexWidth(long unit) {
		return getFlex("flexWidth", unit);
	}

	public Object getFlexTop(long unit) {
		return getFlex("flexTop", unit);
	}

	public Object getFlexLeft(long unit) {
		return getFlex("flexLeft", unit);
	}

	public Object getFlexBottom(long unit) {
		return getFlex("flexBottom", unit);
	}

	public Object getFlexRight(long unit) {
		return getFlex("flexRight", unit);
	}

	public Object getFlexMaxHeight(long unit) {
		return getFlex("flexMaxHeight", unit);
	}

	public Object getFlexMinHeight(long unit) {
		return getFlex("flexMinHeight", unit);
	}

	public Object getFlexMaxWidth(long unit) {
		return getFlex("flexMaxWidth", unit);
	}

	public Object getFlexMinWidth(long unit) {
		return getFlex("flexMinWidth", unit);
	}

	public Object getFlexCenterX(long unit) {
		return getFlex("flexCenterX", unit);
	}

	public Object getFlexCenterY(long unit) {
		return getFlex("flexCenterY", unit);
	}

	public void setFlexHeight(Object value, long unit) {
		setFlex("flexHeight", value, unit);
	}

	public void setFlexWidth(Object value, long unit) {
		setFlex("flexWidth", value, unit);
	}

	public void setFlexTop(Object value, long unit) {
		setFlex("flexTop", value, unit);
	}

	public void setFlexLeft(Object value, long unit) {
		setFlex("flexLeft", value, unit);
	}

	public void setFlexBottom(Object value, long unit) {
		setFlex("flexBottom", value, unit);
	}

	public void setFlexRight(Object value, long unit) {
		setFlex("flexRight", value, unit);
	}

	public void setFlexMaxHeight(Object value, long unit) {
		setFlex("flexMaxHeight", value, unit);
	}

	public void setFlexMinHeight(Object value, long unit) {
		setFlex("flexMinHeight", value, unit);
	}

	public void setFlexMaxWidth(Object value, long unit) {
		setFlex("flexMaxWidth", value, unit);
	}

	public void setFlexMinWidth(Object value, long unit) {
		setFlex("flexMinWidth", value, unit);
	}

	public void setFlexCenterX(Object value, long unit) {
		setFlex("flexCenterX", value, unit);
	}

	public void setFlexCenterY(Object value, long unit) {
		setFlex("flexCenterY", value, unit);
	}

	/** The flex values in flexParams (as an animation changed them) become the view's layout. */
	public void setWidgetParams() {
		if (widgetState == KONY_WIDGET_RESTORE && flexParams != null && isParentTypeFlex()) {
			getWidget().setLayoutParams(flexParams);
		}
	}

	private View view() {
		return widgetState == KONY_WIDGET_RESTORE ? getWidget() : null;
	}

	/** The view's weight in a LinearLayout (0 elsewhere). */
	public float getWeight() {
		View view = view();
		return view != null && view.getLayoutParams() instanceof LinearLayout.LayoutParams ? ((LinearLayout.LayoutParams) view.getLayoutParams()).weight : 0;
	}

	public void setWeight(float weight) {
		View view = view();
		if (view != null && view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) view.getLayoutParams()).weight = weight;
			view.setLayoutParams(view.getLayoutParams());
		}
	}

	/** Shown (not 0) or hidden (0). */
	public void setVisible(int visible) {
		setVisibility(visible != 0);
	}

	/** The opacity property (1 when unset); setOpacity sets the view's. */
	public float getOpacity() {
		Object opacity = getTable(ATTR_WIDGET_OPACITY);
		return opacity instanceof Number ? ((Number) opacity).floatValue() : 1;
	}

	public void setOpacity(float opacity) {
		View view = view();
		if (view != null) {
			view.setAlpha(opacity);
		}
	}

	/** The drawing order among the flex container's children. */
	public float getZIndex() {
		Object zIndex = getTable(ATTR_WIDGET_ZINDEX);
		return flexParams != null ? flexParams.zIndex : zIndex instanceof Number ? ((Number) zIndex).floatValue() : 0;
	}

	public void setZIndex(float zIndex) {
		if (flexParams != null) {
			flexParams.zIndex = (int) zIndex;
		}
	}

	/** The transform property (a TransformState), else none (the identity). */
	public Object getTransform() {
		Object transform = getTable(ATTR_WIDGET_TRANSFORM);
		return transform instanceof TransformState ? transform : new TransformState(true);
	}

	/** The view takes the transform (the identity for anything but a TransformState). */
	public void setTransform(Object transform) {
		View view = view();
		TransformState state = transform instanceof TransformState ? (TransformState) transform : new TransformState(true);
		if (view != null) {
			if (state.flagged) {
				ViewTransformUtil.resetRotation(view);
			}
			ViewTransformUtil.applyTransform(view, state);
		}
	}

	/** The anchorPoint property {x, y} (fractions of the widget's size), or null. */
	public Object getAnchorPointValues() {
		Object anchor = getTable(ATTR_WIDGET_ANCHOR_POINT);
		return anchor instanceof LuaTable ? anchor : null;
	}

	/** The view's pivot: at {x, y} of its size (numbers or number strings), or its centre for anything else. */
	public void setAnchorPointValues(Object anchor) {
		View view = view();
		if (view == null) {
			return;
		}
		Object x = anchor instanceof LuaTable ? CommonUtil.convertType(((LuaTable) anchor).getTable("x"), 1) : null;
		Object y = anchor instanceof LuaTable ? CommonUtil.convertType(((LuaTable) anchor).getTable("y"), 1) : null;
		ViewTransformUtil.setPivotRatio(view, x != null ? ((Double) x).floatValue() : 0.5f, y != null ? ((Double) y).floatValue() : 0.5f);
	}

	public Object getBackgroundColor() {
		return getTable(ATTR_WIDGET_BACKGROUND_COLOR);
	}

	/** The background now: the backgroundColor property, else the style's gradient (a table) or colour (a string). */
	public Object getDefaultBackgroundColor() {
		if (getBackgroundColor() != LuaNil.nil) {
			return getBackgroundColor();
		}
		if (widgetSkin.gradientColors != null) {
			LuaTable gradient = new LuaTable();
			gradient.setTable("colors", widgetSkin.gradientColors);
			gradient.setTable("colorStops", widgetSkin.gradientStops);
			gradient.setTable("angle", (double) widgetSkin.gradientAngle);
			return gradient;
		}
		return String.format("%08X", widgetSkin.getBackgroundColor());
	}

	/** The background colour (as ColorParser reads it); anything else returns to the skin's background. */
	public void setBackgroundColor(Object color) {
		Integer c = ColorParser.parseColor(color);
		DrawableSource skin = getSkin();
		widgetSkin.backgroundColor = c != null ? c : skin != null ? skin.backgroundColor : null;
		widgetSkin.gradientColors = c != null || skin == null ? null : skin.gradientColors;
		applyStyle();
	}

	/** A gradient background: colours (int[]), the angle in degrees and their stops (float[] or null). */
	public void setGradientBackground(Object colors, int angle, Object stops) {
		widgetSkin.gradientColors = colors instanceof int[] ? (int[]) colors : null;
		widgetSkin.gradientStops = stops instanceof float[] ? (float[]) stops : null;
		widgetSkin.gradientAngle = angle;
		applyStyle();
	}

	/** The colours of a gradient table {colors, colorStops, angle}: colour values or an int[]; null without. */
	public int[] getGradientBackgroundColors(Object gradient) {
		Object colors = gradient instanceof LuaTable ? ((LuaTable) gradient).getTable("colors") : null;
		if (!(colors instanceof LuaTable)) {
			return colors instanceof int[] ? (int[]) colors : null;
		}
		Vector list = ((LuaTable) colors).list;
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			Integer c = ColorParser.parseColor(list.get(i));
			result[i] = c != null ? c : Color.TRANSPARENT;
		}
		return result;
	}

	/** The stops of a gradient table: numbers or a float[]; null without, or when their count is not the colours'. */
	public float[] getGradientBackgroundColorStops(Object gradient) {
		Object stops = gradient instanceof LuaTable ? ((LuaTable) gradient).getTable("colorStops") : null;
		int[] colors = getGradientBackgroundColors(gradient);
		float[] result = stops instanceof float[] ? (float[]) stops : null;
		if (stops instanceof LuaTable) {
			Vector list = ((LuaTable) stops).list;
			result = new float[list.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = list.get(i) instanceof Number ? ((Number) list.get(i)).floatValue() : 0;
			}
		}
		return result != null && colors != null && result.length == colors.length ? result : null;
	}

	/** The angle of a gradient table, or -1. */
	public int getGradientBackgroundAngle(Object gradient) {
		Object angle = gradient instanceof LuaTable ? ((LuaTable) gradient).getTable("angle") : null;
		return angle instanceof Number ? ((Number) angle).intValue() : -1;
	}

	public Object getGradientBorder() {
		return getTable(ATTR_WIDGET_GRADIENT_BORDER);
	}

	/** The gradient border now (borderColorGradient), or null. */
	public Object getDefaultGradientBorderColor() {
		return getGradientBorder() instanceof LuaTable ? getGradientBorder() : null;
	}

	/** A border drawn with a gradient: colours (int[]; null for none), the angle and the stops. */
	public void setGradientBorder(Object colors, int angle, Object stops) {
		borderGradientColors = colors instanceof int[] ? (int[]) colors : null;
		borderGradientStops = stops instanceof float[] ? (float[]) stops : null;
		borderGradientAngle = angle;
		applyStyle();
	}

	public Object getBorderWidth() {
		return getTable(ATTR_WIDGET_BORDER_WIDTH);
	}

	/** The border width in px; anything but a number returns to the skin's. */
	public void setBorderWidth(Object width) {
		DrawableSource skin = getSkin();
		widgetSkin.borderWidth = width instanceof Number ? ((Number) width).intValue() : skin != null ? skin.borderWidth : 0;
		applyStyle();
	}

	public Object getBorderColor() {
		return getTable(ATTR_WIDGET_BORDER_COLOR);
	}

	/** The border colour; anything ColorParser does not read returns to the skin's. */
	public void setBorderColor(Object color) {
		Integer c = ColorParser.parseColor(color);
		DrawableSource skin = getSkin();
		widgetSkin.borderColor = c != null ? c : skin != null ? skin.borderColor : Color.TRANSPARENT;
		applyStyle();
	}

	public Object getCornerRadius() {
		return getTable(ATTR_WIDGET_CORNER_RADIUS);
	}

	/** The corner radius in px; anything but a number returns to the skin's. */
	public void setCornerRadius(Object radius) {
		DrawableSource skin = getSkin();
		widgetSkin.cornerRadius = radius instanceof Number ? ((Number) radius).intValue() : skin != null ? skin.cornerRadius : 0;
		applyStyle();
	}

	/** The view's background becomes widgetSkin's, inside a ring of the gradient border when there is one. */
	private void applyStyle() {
		View view = view();
		if (view == null) {
			return;
		}
		Drawable background = widgetSkin.createBackground(false);
		if (borderGradientColors != null) {
			CornerDrawable ring = new CornerDrawable(borderGradientAngle, borderGradientColors, borderGradientStops);
			ring.setCornerRadius(widgetSkin.cornerRadius);
			LayerDrawable layers = new LayerDrawable(new Drawable[] {ring, background != null ? background : new ColorDrawable(Color.TRANSPARENT)});
			int width = widgetSkin.borderWidth;
			layers.setLayerInset(1, width, width, width, width);
			background = layers;
		}
		view.setBackground(background);
	}
}
