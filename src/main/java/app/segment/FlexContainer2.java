package app.segment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.os.MessageQueue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.api.ui.DrawableSource;
import com.solvavo.api.ui.GestureWidget;
import com.solvavo.api.ui.KonyScripts;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The FlexContainer widget: a ConstraintLayout holding the views of its child widgets, each placed
 * by its flex properties. Properties: id, skin, isVisible, layoutType (1 free form, 2 horizontal
 * flow, 3 vertical flow), reverseLayoutDirection, defaultUnitSize ("%", "dp" or "px"),
 * scrollDirection (0 none, 1 horizontal, 2 vertical, 3 both), enableHapticFeedback; events onClick
 * (widget), onTouchStart, onTouchMove, onTouchEnd (widget, x, y in dp), doLayout (widget) each
 * time its view has been laid out, and the gestures of its registrations (kony.gesture). Its
 * children are read as container[childId]. While its view exists, changes to its children reach
 * the view on the main thread after the call (the Flex*Task classes).
 */
public class FlexContainer2 extends GestureWidget implements View.OnLayoutChangeListener {
	public static final String ON_CLICK = "onClick";

	/** The constructor kony.ui.FlexContainer; the methods of its instances are FlexContainerLibrary's. */
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.FlexContainer", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new FlexContainer2(props);
		}
	};

	/** What FlexContainerLibrary forwards to, by these names: args[0] is the container. */
	public static final Library METHODS = new Library() {
		private final String[] names = {"add", "addat", "remove", "removeat", "widgets", "replaceat", "addAll", "removeAll",
				"setDefaultUnit", "forceLayout", "scrollToBeginning", "scrollToEnd", "scrollToWidget", "setContentOffset", "executeOnParent"};

		@Override
		public Object[] execute(int index, Object[] args) {
			if (args.length == 0 || !(args[0] instanceof FlexContainer2)) {
				throw new LuaError(101, "Error", "Invalid argument: a flex container is expected");
			}
			FlexContainer2 c = (FlexContainer2) args[0];
			switch (index) {
			case 0:
				for (int i = 1; i < args.length; i++) {
					c.add(widget(args[i]), Integer.MAX_VALUE);
				}
				break;
			case 1:
				c.add(widget(args[1]), number(args, 2));
				break;
			case 2:
				c.remove(widget(args[1]));
				break;
			case 3:
				c.remove(c.children.get(number(args, 1)));
				break;
			case 4:
				return new Object[] {c.children.toArray()};
			case 5:
				c.replaceAt(widget(args[1]), number(args, 2));
				break;
			case 6:
				if (!(args.length > 1 && args[1] instanceof LuaTable)) {
					throw new LuaError(101, "Error", "Invalid argument: a list of widgets is expected");
				}
				for (Object w : ((LuaTable) args[1]).list) {
					widget(w);
				}
				c.addAll(((LuaTable) args[1]).list.toArray());
				break;
			case 7:
				c.removeAll();
				break;
			case 8:
				c.setTable("defaultUnitSize", args.length > 1 ? args[1] : LuaNil.nil);
				break;
			case 9:
				c.refreshLayout();
				break;
			case 10:
			case 11:
				// the first page, or the last one: pages past the content end there
				int page = index == 10 ? 0 : Integer.MAX_VALUE;
				if (c.flexLayout != null && flag(args, 1)) {
					c.flexLayout.scrollToPage(page);
				} else if (c.flexLayout != null) {
					c.flexLayout.jumpToPage(page);
				}
				break;
			case 12:
				if (c.flexLayout != null) {
					c.flexLayout.scrollToTarget(widget(args[1]), flag(args, 2));
				}
				break;
			case 13:
				LuaTable offset = args.length > 1 && args[1] instanceof LuaTable ? (LuaTable) args[1] : new LuaTable();
				if (c.flexLayout != null) {
					c.flexLayout.scrollToOffset((int) ConstraintLayout.FlexMath.toPixels(ConstraintLayout.FlexMath.parseDimension(offset.getTable("x")), ConstraintLayout.FlexMath.DP, c.flexLayout.getWidth()),
							(int) ConstraintLayout.FlexMath.toPixels(ConstraintLayout.FlexMath.parseDimension(offset.getTable("y")), ConstraintLayout.FlexMath.DP, c.flexLayout.getHeight()), flag(args, 2));
				}
				break;
			case 14:
				// the function of that name on the parent, with the arguments after the name
				Object function = c.getParent() != null && args.length > 1 ? c.getParent().getTable(args[1]) : LuaNil.nil;
				return KonyScripts.callFunction(function, Arrays.copyOfRange(args, Math.min(2, args.length), args.length));
			default:
				break;
			}
			return null;
		}

		@Override
		public String[] getMethods() {
			return names;
		}

		@Override
		public String getNameSpace() {
			return null;
		}
	};

	/** A segment row's context: the table an onClick of a row template gets. */
	public interface ItemContext {
		LuaTable getContextTable(Object key, boolean create);
	}

	public ConstraintLayout flexLayout;
	public View containerView;
	public boolean enableHapticFeedback;
	public Object onTouchStart;
	public Object onTouchEnd;
	private Object onTouchMove;
	public MessageQueue.IdleHandler idleHandler = new FlexIdleQueueHandler(this);
	private final FlexTouchListener touchListener = new FlexTouchListener(this);

	public FlexContainer2(LuaTable props) {
		super(props, null);
		for (Object key : map.keySet().toArray()) {
			apply(key, map.get(key));
		}
	}

	private static LuaWidget widget(Object arg) {
		if (!(arg instanceof LuaWidget)) {
			throw new LuaError(101, "Error", "Invalid argument: a widget is expected");
		}
		return (LuaWidget) arg;
	}

	private static boolean flag(Object[] args, int i) {
		return args.length > i && Boolean.TRUE.equals(args[i]);
	}

	private static int number(Object[] args, int i) {
		if (args.length <= i || !(args[i] instanceof Number)) {
			throw new LuaError(101, "Error", "Invalid argument: an index is expected");
		}
		return ((Number) args[i]).intValue();
	}

	@Override
	public View getWidget() {
		if (flexLayout == null) {
			flexLayout = new ConstraintLayout(KonyMain.getActivityContext());
			containerView = flexLayout;
			flexLayout.pageSelectListener = new FlexScrollLocationTask(this);
			flexLayout.scrollLocationEnabled = true;
			flexLayout.touchDispatcher = new FlexDragListener(this);
			flexLayout.addOnLayoutChangeListener(this);
			widgetState = KONY_WIDGET_RESTORE;
			for (Object key : map.keySet().toArray()) {
				apply(key, map.get(key));
			}
			for (LuaWidget child : children) {
				restoreChild(child, flexLayout.getChildCount());
			}
			setFlexLayoutParams();
			listenToTouches();
		}
		return flexLayout;
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		apply(key, value);
	}

	private void apply(Object key, Object value) {
		if ("onTouchStart".equals(key)) {
			onTouchStart = value instanceof Function ? value : null;
		} else if ("onTouchMove".equals(key)) {
			onTouchMove = value instanceof Function ? value : null;
		} else if ("onTouchEnd".equals(key)) {
			onTouchEnd = value instanceof Function ? value : null;
		} else if ("enableHapticFeedback".equals(key)) {
			enableHapticFeedback = Boolean.TRUE.equals(value);
		}
		if (flexLayout == null) {
			return;
		}
		if (key instanceof String && ((String) key).startsWith("onTouch")) {
			listenToTouches();
		} else if (ATTR_WIDGET_SKIN.equals(key)) {
			DrawableSource skin = SkinFactory.getSkin(value);
			flexLayout.setBackground(skin != null ? skin.createBackground(false) : null);
		} else if (ATTR_WIDGET_ISVISIBLE.equals(key)) {
			flexLayout.setVisibility(Boolean.FALSE.equals(value) ? View.GONE : View.VISIBLE);
		} else if (ON_CLICK.equals(key)) {
			flexLayout.setOnClickListener(value instanceof Function ? new FlexClickListener(this) : null);
			flexLayout.setClickable(value instanceof Function);
		} else if ("layoutType".equals(key) && value instanceof Number) {
			flexLayout.setLayoutType(((Number) value).intValue());
		} else if ("reverseLayoutDirection".equals(key)) {
			flexLayout.reverseLayout = Boolean.TRUE.equals(value);
			KonyMain.postToUiThread(new FlexRestoreRelayoutTask(this));
		} else if ("scrollDirection".equals(key) && value instanceof Number) {
			flexLayout.scrollDirection = ((Number) value).intValue();
		} else if ("defaultUnitSize".equals(key)) {
			flexLayout.defaultUnit = getDefaultUnitSize();
			KonyMain.postToUiThread(new FlexRestoreRelayoutTask(this));
		}
	}

	@Override
	public ArrayList<LuaWidget> getChildWidgets() {
		return children;
	}

	@Override
	public LuaWidget getChildWidget(String id) {
		Object child = getTable(id);
		return child instanceof LuaWidget && children.contains(child) ? (LuaWidget) child : null;
	}

	/** The callback under key, or nil when the widget has none. */
	public Object getCallback(Object key) {
		Object callback = getTable(key);
		return callback instanceof Function ? callback : LuaNil.nil;
	}

	/** Adds a widget at index (at the end when index is past it). */
	public void add(LuaWidget child, int index) {
		child.removeFromParent();
		index = Math.min(index, children.size());
		children.add(index, child);
		child.setParent(this);
		if (child.getID() != null) {
			super.setTable(child.getID(), child);
		}
		if (widgetState == KONY_WIDGET_RESTORE) {
			KonyMain.postToUiThread(new FlexRestoreValueTask(this, child, index));
		}
	}

	public void addAll(Object[] widgets) {
		for (Object w : widgets) {
			LuaWidget child = ((LuaWidget) w).removeFromParent();
			children.add(child);
			child.setParent(this);
			if (child.getID() != null) {
				super.setTable(child.getID(), child);
			}
		}
		if (widgetState == KONY_WIDGET_RESTORE) {
			KonyMain.postToUiThread(new FlexRestoreArrayTask(this, widgets));
		}
	}

	public void remove(LuaWidget child) {
		if (children.remove(child)) {
			if (child.getID() != null) {
				super.setTable(child.getID(), null);
			}
			removeChild(child, child.widgetState == KONY_WIDGET_RESTORE ? child.getWidget() : null);
		}
	}

	/** The widget takes the place of the child at index. */
	public void replaceAt(LuaWidget widget, int index) {
		LuaWidget old = children.get(index);
		widget.removeFromParent();
		children.set(index, widget);
		if (old.getID() != null) {
			super.setTable(old.getID(), null);
		}
		old.setParent(null);
		widget.setParent(this);
		if (widget.getID() != null) {
			super.setTable(widget.getID(), widget);
		}
		if (widgetState == KONY_WIDGET_RESTORE) {
			KonyMain.postToUiThread(new FlexRestoreWidgetTask(this, old, widget, index));
		}
	}

	public void removeAll() {
		ArrayList<LuaWidget> removed = new ArrayList<LuaWidget>(children);
		children.clear();
		for (LuaWidget child : removed) {
			if (child.getID() != null) {
				super.setTable(child.getID(), null);
			}
			if (widgetState == KONY_WIDGET_BACKUP) {
				child.setParent(null);
			}
		}
		if (widgetState == KONY_WIDGET_RESTORE) {
			KonyMain.postToUiThread(new FlexRemoveChildrenTask(this, removed));
		}
	}

	/** The views of widgets join the layout, at its end. */
	void restoreChildren(Object[] widgets) {
		for (Object w : widgets) {
			restoreChild(w, flexLayout.getChildCount());
		}
	}

	/** The view of a child joins the layout at index, with the child's flex values. */
	void restoreChild(Object value, int index) {
		LuaWidget child = (LuaWidget) value;
		if (child.getParent() != this) {
			return;
		}
		View view = child.getWidget();
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		child.setFlexLayoutParams();
		flexLayout.addView(view, Math.min(index, flexLayout.getChildCount()));
	}

	/** The view of widget replaces the old child's. */
	void restoreWidget(LuaWidget old, Object widget, int index) {
		if (old.widgetState == KONY_WIDGET_RESTORE) {
			flexLayout.removeView(old.getWidget());
		}
		restoreChild(widget, index);
	}

	/** A child's flex values changed: its view takes them once the current work is done. */
	public void updateChild(LuaWidget child) {
		int index = children.indexOf(child);
		if (flexLayout != null && index >= 0) {
			flexLayout.postUpdate(this, index);
		}
	}

	/** An animation changed a child's flexParams (a frame of it): the layout places the child again. */
	public void layoutChild(LuaWidget child) {
		if (flexLayout != null && child.widgetState == KONY_WIDGET_RESTORE && children.contains(child)) {
			flexLayout.refreshChild(this, child.getWidget());
		}
	}

	/** A child (or one inside it) that has focus is brought into view on the screen. */
	public void raiseWidgetScrollLocationOnScreen(LuaWidget child) {
		View view = child.widgetState == KONY_WIDGET_RESTORE ? child.getWidget() : null;
		if (view != null && view.hasFocus()) {
			View focused = view.findFocus();
			focused.requestRectangleOnScreen(new Rect(0, 0, focused.getWidth(), focused.getHeight()), false);
		}
	}

	/** A touch of the container goes to the script's onTouchStart, onTouchMove or onTouchEnd. */
	public void handleDragEvent(MotionEvent event) {
		int action = event.getActionMasked();
		Object callback = action == MotionEvent.ACTION_DOWN ? onTouchStart : action == MotionEvent.ACTION_MOVE ? onTouchMove
				: action == MotionEvent.ACTION_UP ? onTouchEnd : null;
		if (callback != null) {
			handleEvent(new Object[] {callback, this, (double) CommonUtil.pxToDp((int) event.getX()), (double) CommonUtil.pxToDp((int) event.getY())}, false);
		}
	}

	/** The view has been laid out (its frame known): the script's doLayout gets the container. */
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		Object doLayout = getTable(ATTR_WIDGET_DO_LAYOUT);
		if (doLayout instanceof Function) {
			handleEvent(new Object[] {doLayout, this}, false);
		}
	}

	/** args[0] is called with the rest of args: now when sync, else as a message to the main thread. */
	@Override
	public void handleEvent(Object[] args, boolean sync) {
		if (sync) {
			KonyScripts.callFunction(args[0], Arrays.copyOfRange(args, 1, args.length));
			return;
		}
		Message message = Message.obtain();
		message.what = 1;
		message.obj = args[0];
		Bundle data = new Bundle(args.length);
		for (int i = 1; i < args.length; i++) {
			data.putSerializable("key" + (i - 1), (Serializable) args[i]);
		}
		message.setData(data);
		KonyMain.getMainHandler().sendMessage(message);
	}

	@Override
	protected boolean canHandle(Object child) {
		return ((LuaWidget) child).getParent() == this;
	}

	@Override
	protected void onChildRemoved(Object child, Object view) {
		if (view instanceof View && ((View) view).getParent() == flexLayout) {
			flexLayout.removeView((View) view);
		}
	}

	@Override
	public int getGestureCount() {
		int count = 0;
		for (int i = 0; i < tapGestures.size(); i++) {
			count += tapGestures.valueAt(i).size();
		}
		for (int i = 0; i < pinchGestures.size(); i++) {
			count += pinchGestures.valueAt(i).size();
		}
		return count;
	}

	/**
	 * The view takes touches (FlexTouchListener, which feeds every registration's detector) while
	 * there are gestures or touch callbacks; without them touches pass through it.
	 */
	private void listenToTouches() {
		boolean touches = getGestureCount() > 0 || onTouchStart != null || onTouchMove != null || onTouchEnd != null;
		flexLayout.setOnTouchListener(touches ? touchListener : null);
	}

	@Override
	public void attachGesture(GestureDetector detector, int fingers) {
		listenToTouches();
	}

	@Override
	public void attachGesture(ScaleGestureDetector detector, int fingers) {
		listenToTouches();
	}

	// called before the registration's holder is dropped: it still counts
	@Override
	public void detachGesture(GestureDetector detector, int fingers) {
		flexLayout.setOnTouchListener(getGestureCount() > 1 || onTouchStart != null || onTouchMove != null || onTouchEnd != null ? touchListener : null);
	}

	@Override
	public void detachGesture(ScaleGestureDetector detector, int fingers) {
		detachGesture((GestureDetector) null, fingers);
	}

	/** A copy of the container with copies of its children; a segment owner makes it a row of it. */
	@Override
	public LuaWidget findChildAnimation(LuaWidget owner) {
		LuaTable props = new LuaTable();
		props.map.putAll(map);
		for (LuaWidget child : children) {
			if (child.getID() != null) {
				props.map.remove(child.getID());
			}
		}
		FlexContainer2 copy = new FlexContainer2(props);
		for (LuaWidget child : children) {
			LuaWidget childCopy;
			if (child instanceof GestureWidget) {
				childCopy = ((GestureWidget) child).findChildAnimation(owner);
			} else {
				LuaTable childProps = new LuaTable();
				childProps.map.putAll(child.map);
				try {
					childCopy = child.getClass().getConstructor(LuaTable.class).newInstance(childProps);
				} catch (Exception e) {
					throw new LuaError(101, "Error", "A " + child.getType() + " can't be copied");
				}
			}
			copy.add(childCopy, Integer.MAX_VALUE);
		}
		if (owner != null) {
			copy.setSegUIWidgetType();
			copy.setMode(mode);
		}
		return copy;
	}

	/** The properties of the table take its values (the data bound to the container, as to a row's widget). */
	public void updateData(Object data) {
		if (data instanceof LuaTable) {
			for (Object key : ((LuaTable) data).map.keySet().toArray()) {
				setTable(key, ((LuaTable) data).map.get(key));
			}
		}
	}

	/** The container's method of that index (METHODS) with the arguments given; its first result. */
	public Object dispatchCommand(int command, Object arg1, Object arg2) {
		Object[] args = arg2 != null ? new Object[] {this, arg1, arg2} : arg1 != null ? new Object[] {this, arg1} : new Object[] {this};
		Object[] result = METHODS.execute(command, args);
		return result != null && result.length > 0 ? result[0] : null;
	}

	public void setProperty(Object key, Object value) {
		setTable(key, value);
	}

	/** The view lays its children out again (forceLayout). */
	public void refreshLayout() {
		if (widgetState == KONY_WIDGET_RESTORE) {
			KonyMain.postToUiThread(new FlexRequestLayoutTask(this));
		}
	}

	/** The view takes its layout type again and places its children anew. */
	public void applyLayout() {
		if (widgetState == KONY_WIDGET_RESTORE) {
			KonyMain.postToUiThread(new FlexRestoreRelayoutTask(this));
		}
	}

	/** The views of the children join the view again (after detachView). */
	public void attachView() {
		if (flexLayout != null) {
			for (LuaWidget child : children) {
				if (child.getWidget().getParent() != flexLayout) {
					restoreChild(child, flexLayout.getChildCount());
				}
			}
		}
	}

	/** The views of the children leave the view; the children stay the container's. */
	public void detachView() {
		if (flexLayout != null) {
			flexLayout.removeAllViews();
		}
	}

	/** The container is done with: its view let go, its children removed. */
	public void destroy() {
		cleanup();
		removeAll();
	}

	@Override
	public void cleanup() {
		super.cleanup();
		for (LuaWidget child : children) {
			child.cleanup();
		}
		if (flexLayout != null) {
			flexLayout.removeAllViews();
			flexLayout = null;
			containerView = null;
		}
	}
}
