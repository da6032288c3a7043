package com.solvavo.api.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.LayoutDirection;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

import app.segment.ConstraintLayout;
import app.segment.EventLogger;
import app.segment.FlexContainer2;
import app.segment.RowListener;
import app.segment.SkinFactory;
import app.segment.WidgetEvent;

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
	private Object animationObject;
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
	 * In a flex container the view takes the flex values of the widget's properties (left, top,
	 * right, bottom, centerX, centerY, width, height, their limits and zIndex; left and right
	 * mirrored for a right-to-left locale). Elsewhere it is sized from width and height: dp
	 * numbers, or "100%" (the parent's size), a share of the screen, dp or px.
	 */
	public void setFlexLayoutParams() {
		if (isParentTypeFlex()) {
			ConstraintLayout.ChildLayoutParams p = new ConstraintLayout.ChildLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			boolean mirror = isMirroringFlexPropertiesRequiredForRTL();
			p.flexLeft = ConstraintLayout.FlexMath.parseDimension(super.getTable(mirror ? ATTR_WIDGET_RIGHT : ATTR_WIDGET_LEFT));
			p.flexRight = ConstraintLayout.FlexMath.parseDimension(super.getTable(mirror ? ATTR_WIDGET_LEFT : ATTR_WIDGET_RIGHT));
			p.flexTop = ConstraintLayout.FlexMath.parseDimension(super.getTable(ATTR_WIDGET_TOP));
			p.flexBottom = ConstraintLayout.FlexMath.parseDimension(super.getTable(ATTR_WIDGET_BOTTOM));
			p.flexCenterX = ConstraintLayout.FlexMath.parseDimension(super.getTable(ATTR_WIDGET_CENTERX));
			p.flexCenterY = ConstraintLayout.FlexMath.parseDimension(super.getTable(ATTR_WIDGET_CENTERY));
			p.flexWidth = ConstraintLayout.FlexMath.parseDimension(super.getTable(ATTR_WIDGET_WIDTH));
			p.flexHeight = ConstraintLayout.FlexMath.parseDimension(super.getTable(ATTR_WIDGET_HEIGHT));
			p.flexMinWidth = ConstraintLayout.FlexMath.parseDimension(super.getTable(ATTR_WIDGET_MIN_WIDTH));
			p.flexMaxWidth = ConstraintLayout.FlexMath.parseDimension(super.getTable(ATTR_WIDGET_MAX_WIDTH));
			p.flexMinHeight = ConstraintLayout.FlexMath.parseDimension(super.getTable(ATTR_WIDGET_MIN_HEIGHT));
			p.flexMaxHeight = ConstraintLayout.FlexMath.parseDimension(super.getTable(ATTR_WIDGET_MAX_HEIGHT));
			Object zIndex = super.getTable(ATTR_WIDGET_ZINDEX);
			p.zIndex = zIndex instanceof Number ? ((Number) zIndex).intValue() : 0;
			flexParams = p;
			if (widgetState == KONY_WIDGET_RESTORE) {
				getWidget().setLayoutParams(p);
			}
			return;
		}
		DisplayMetrics screen = KonyMain.getAppContext().getResources().getDisplayMetrics();
		Object width = super.getTable(ATTR_WIDGET_WIDTH);
		Object height = super.getTable(ATTR_WIDGET_HEIGHT);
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

	/** Keeps the animation the script set on the widget, until cleanAnimations. */
	public void setAnimation(Object animation, Object callback, Object returnValue) {
		animationObject = animation;
	}

	public Object getAnimationObject() {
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
	public void cleanAnimations(boolean recursive) {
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
}
