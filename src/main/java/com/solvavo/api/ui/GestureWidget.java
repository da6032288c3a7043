/*
 * Base for widgets that hold child widgets and touch gestures. registerGesture creates one holder
 * per registration. Each holder pairs an Android gesture or scale detector with a touch state that
 * keeps the callback and options under a gesture key. The holder is filed by finger count and
 * slot, and the method returns a "fingers-slot-type" id. removeGesture parses that id and drops
 * the callback; once a holder has no callbacks left, it detaches and discards the holder.
 * Detectors are attached or detached only while widgetState is the restore state. Child removal
 * clears the child's parent attribute at once and defers onChildRemoved to the UI thread through
 * ChildRemovalTask.
 */
package com.solvavo.api.ui;

import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import app.segment.CommonUtil;
import app.segment.ConstraintLayout;
import app.segment.TouchPointerState;
import app.segment.TouchPointerStateWithVelocity;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Subclasses decide which children removeChild accepts, attach and detach detectors, and handle
 * events.
 */
public abstract class GestureWidget extends LuaWidget {
    /**
     * Gesture type codes accepted by registerGesture. There is no code 5, and pinch (6) is the
     * only code filed in pinchGestures. These are Integers, so comparisons with int values unbox
     * them.
     */
    private static Integer  TYPE_TAP        = 1;
    private static Integer  TYPE_SWIPE      = 2;
    private static Integer  TYPE_LONG_PRESS = 3;
    private static Integer  TYPE_VELOCITY   = 4;
    private static Integer  TYPE_PINCH      = 6;
    /**
     * Read by isModeActive and isModeAnimating and written only through setMode. It starts at 0,
     * which counts as neither active nor animating.
     */
    protected int mode;
    /**
     * Scanned in index order by cleanAnimations, clearChildTables and hasAnimationInTree.
     */
    public ArrayList<LuaWidget> children = new ArrayList<LuaWidget>();
    public ArrayList<LuaWidget> pendingChildren = new ArrayList<LuaWidget>();
    protected boolean needsLayout = false;
    private Object tag = null;
    /**
     * Outer key is the finger count. Inner key is the slot index handed out by registerGesture,
     * which is one past the highest slot in use in the inner array at that time. Pinch holders
     * use the same layout in their own map.
     */
    public  SparseArray<SparseArray<TapGestureHolder>> tapGestures   = new SparseArray<SparseArray<TapGestureHolder>>();
    public  SparseArray<SparseArray<PinchGestureHolder>>  pinchGestures = new SparseArray<SparseArray<PinchGestureHolder>>();


    public GestureWidget() {
    }

    public GestureWidget(int id, int type, float version, boolean hasProps) {
        super(id, type, version, hasProps);
    }

    public GestureWidget(LuaTable table, Hashtable decorators) {
        super(table, decorators);
    }

    /**
     * Gatekeeper for removeChild. A child the subclass rejects keeps its parent attribute and gets
     * no removal task.
     */
    protected abstract boolean canHandle(Object obj);

    /**
     * Called with a holder's detector and finger count, and only while the widget is in the
     * restore state.
     */
    public abstract void detachGesture(GestureDetector gestureDetector, int i);

    public abstract void detachGesture(ScaleGestureDetector pinchGestureDetector, int i);

    public abstract void handleEvent(Object[] args, boolean z);

    /**
     * Called from registerGesture right after a holder is stored, with the holder's new detector,
     * and only while the widget is in the restore state.
     */
    public abstract void attachGesture(GestureDetector gestureDetector, int i);

    public abstract void attachGesture(ScaleGestureDetector pinchGestureDetector, int i);

    /**
     * Runs on the UI thread from ChildRemovalTask and receives removeChild's data and view
     * arguments unchanged.
     */
    protected abstract void onChildRemoved(Object obj, Object obj2);

    public final void setTag(Object tagData) {
        this.tag = tagData;
    }

    public final Object getTag() {
        return this.tag;
    }

    public void initialize() {
    }

    public void attachToGroup(ViewGroup grp) {
    }

    public abstract LuaWidget findChildAnimation(LuaWidget animation);

    public int getGestureCount() {
        return 0;
    }

    public boolean isInteractive() {
        return false;
    }

    public boolean isClippingEnabled() {
        return false;
    }

    public boolean isScrollContainer() {
        return false;
    }

    /* The id has the form "<fingers>-<position>-<gesture type>", as returned by registerGesture. */
    public final void removeGesture(Object type) {
        // The id's toString() is split on "-". Any id without exactly three parts is ignored,
        // while a part that is not numeric makes parseInt or parseDouble throw
        // NumberFormatException.
        String typeStr = type.toString();
        String[] split = typeStr.split("-");
        if (split.length != 3) {
            return;
        }
        int tapCount = Integer.parseInt(split[0]);
        int position = Integer.parseInt(split[1]);
        // The type part is parsed as a double and truncated, so "6" and "6.0" both give 6.
        int gesture_type = (int) Double.parseDouble(split[2].toString());
        // Only code 6 is looked up among the pinch holders. Every other code, including unknown
        // ones, is looked up among the tap holders.
        if (gesture_type == TYPE_PINCH) {
            SparseArray<PinchGestureHolder> pinchHolders = pinchGestures.get(tapCount);
            if (pinchHolders == null) {
                return;
            } else {
                if (pinchHolders.get(position) == null) {
                    return;
                } else {

                    final PinchGestureHolder psh = pinchHolders.get(position);
                    final TouchPointerState pointerState = psh.touchState;
                    if (pointerState == null) {
                        return;
                    } else {
                        // The callback and its option are removed together, which keeps the two
                        // maps keyed alike.
                        if (pointerState.callbacks.get(gesture_type) != null) {
                            final HashMap<Integer, Object>     util         = pointerState.callbacks;

                            final int   gesture_id = gesture_type;
                            util.remove(gesture_id);
                            pointerState.options.remove(gesture_id);
                        }
                        // Once no callback remains, the holder is torn down. Its detector is
                        // detached only if the widget is restored, its fields are nulled, and its
                        // slot is removed. The finger-count entry goes when its last slot goes.
                        // For example, removing "2-0-…" while slot 0 is the only pinch slot for
                        // two fingers removes key 2 entirely, so the next registration with two
                        // fingers starts again at slot 0.
                        if (pointerState.callbacks.isEmpty() == true) {
                            final int   _viewId = tapCount;
                            if (this.widgetState == KONY_WIDGET_RESTORE) {
                                detachGesture(pinchHolders.get(position).scaleDetector, _viewId);
                            }
                            pinchHolders.get(position).scaleDetector = null;
                            pinchHolders.get(position).touchState = null;
                            if (pinchGestures.indexOfKey(_viewId) >= 0) {
                                pinchGestures.get(_viewId).remove(position);
                                if (pinchGestures.get(_viewId).size() == 0) {
                                    pinchGestures.remove(_viewId);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            final SparseArray<TapGestureHolder> tapHolders = tapGestures.get(tapCount);
            if (tapHolders == null) {
                return;
            } else {
                final TapGestureHolder tapGestureHolder = tapHolders.get(position);
                if (tapGestureHolder == null) {
                    return;
                } else {
                    final TouchPointerStateWithVelocity touchPointerState = tapHolders.get(position).touchState;
                    if (touchPointerState == null) {
                        return;
                    } else {
                        if (type instanceof Double && gesture_type == 1) {
                            if (touchPointerState.callbacks.get(gesture_type - 1) != null) {
                                final HashMap<Integer, Object>     util         = touchPointerState.callbacks;
                                final int   gesture_id = gesture_type - 1;
                                util.remove(gesture_id);
                                touchPointerState.options.remove(gesture_id);
                            }
                        }
                        // For a velocity id, the velocity tracker is recycled and nulled before
                        // the callback is removed. This happens even if callbacks for other types
                        // remain on the holder.
                        if (gesture_type == TYPE_VELOCITY) {
                            if (touchPointerState.mVelocityTracker != null) {
                                touchPointerState.mVelocityTracker.recycle();
                                touchPointerState.mVelocityTracker = null;
                            }
                        }
                        // Nothing is removed when the parsed type has no callback. The empty check
                        // below still runs, though, so a holder that already has no callbacks is
                        // torn down anyway.
                        if (touchPointerState.callbacks.get(gesture_type) != null) {
                            final HashMap<Integer, Object>     util         = touchPointerState.callbacks;
                            final int   gesture_id = gesture_type;
                            util.remove(gesture_id);
                            touchPointerState.options.remove(gesture_id);
                        }
                        // Same teardown as for pinch holders, applied to the tap map and its
                        // gesture detector.
                        if (touchPointerState.callbacks.isEmpty() == true) {
                            final int   _viewId2 = tapCount;
                            if (this.widgetState == KONY_WIDGET_RESTORE) {
                                detachGesture(tapHolders.get(position).gestureDetector, _viewId2);
                            }
                            tapHolders.get(position).gestureDetector = null;
                            tapHolders.get(position).touchState = null;
                            if (tapGestures.indexOfKey(_viewId2) >= 0) {
                                tapGestures.get(_viewId2).remove(position);
                                if (tapGestures.get(_viewId2).size() == 0) {
                                    tapGestures.remove(_viewId2);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null for any type other than 1, 2, 3, 4 or 6. The table is either LuaNil.nil or a
     * LuaTable whose numeric entries are read as Doubles, so a non-Double value throws
     * ClassCastException. Each call makes a new holder in a new slot, even when a holder already
     * exists for the same finger count, so registering twice yields two detectors.
     */
    public String registerGesture(final int gesture_type, final Object table, final Object function) {
        int count;
        StringBuilder value;
        Object fingerObj;
        if (gesture_type == TYPE_PINCH) {
            // Fingers default to 1 when the table is nil or has no fingers entry. A value such as
            // 2.7 truncates to 2.
            count = 1;
            if (table != LuaNil.nil) {
                fingerObj = ((LuaTable) table).getTable("fingers");
                if (fingerObj != LuaNil.nil) {
                    count = ((Double) fingerObj).intValue();
                }
            }
            final TouchPointerState util = new TouchPointerState(count);
            util.setWidget(this);
            final PinchGestureHolder pinchGestureHolder = new PinchGestureHolder(count, util);
            final SparseArray<PinchGestureHolder> tapHolders = this.pinchGestures.indexOfKey(count) < 0 ? new SparseArray<PinchGestureHolder>() : this.pinchGestures.get(count);
            // The next slot is one past the highest key in use, not the first free one. With slots
            // {0, 2} the new slot is 3; with no slots it is 0.
            final int size = tapHolders.size() == 0 ? 0 : tapHolders.keyAt(tapHolders.size() - 1) + 1;
            final SparseArray<PinchGestureHolder> sparseArray = tapHolders;
            tapHolders.put(size, pinchGestureHolder);
            // Storing the array back matters only when it was newly made. For an existing array it
            // replaces the array with itself.
            this.pinchGestures.put(count, sparseArray);
            if (this.widgetState == KONY_WIDGET_RESTORE) {
                // The finger count is read back through the map from the holder just stored, so it
                // equals count.
                this.attachGesture(pinchGestureHolder.scaleDetector, ((GestureWidget)this).pinchGestures.get(count).get(size).fingerCount);
            }
            TouchPointerState touchPointerState = pinchGestureHolder.touchState;
            // Pinch keeps its callback and options under key 6, the code that removeGesture checks
            // for.
            touchPointerState.callbacks.put(new Integer(gesture_type), function);
            touchPointerState.options.put(new Integer(gesture_type), table);
            value =  new StringBuilder();
            value.append(count);
            value.append("-");
            value.append(size);
            value.append("-");
            value.append(TouchPointerState.TYPE_PINCH.toString());
            return value.toString();

        } else {
            if (gesture_type != TYPE_TAP && gesture_type != TYPE_SWIPE && gesture_type != TYPE_LONG_PRESS && gesture_type != TYPE_VELOCITY) {
                return null;
            }
            int fingers = 1;
            if (table != LuaNil.nil) {
                fingerObj = ((LuaTable) table).getTable("fingers");
                if (fingerObj != LuaNil.nil) {
                    fingers = ((Double) fingerObj).intValue();
                }
            }
            final TouchPointerStateWithVelocity util2 = new TouchPointerStateWithVelocity(fingers);
            util2.setWidget(this);
            final TapGestureHolder tapGestureHolder = new TapGestureHolder(fingers,util2);
            final SparseArray<TapGestureHolder> tapHolders = tapGestures.indexOfKey(fingers) < 0 ? new SparseArray<TapGestureHolder>() : tapGestures.get(fingers);
            // Slot numbering follows the same rule as for pinch, applied per finger count in
            // tapGestures.
            final int size2 = tapHolders.size() == 0 ? 0 : tapHolders.keyAt(tapHolders.size() - 1) + 1;
            final SparseArray<TapGestureHolder> sparseArray2 = tapHolders;
            tapHolders.put(size2, tapGestureHolder);
            tapGestures.put(fingers, sparseArray2);
            // If the widget is not in the restore state, the detector is created here but not
            // attached.
            if (this.widgetState == KONY_WIDGET_RESTORE) {
                attachGesture(tapGestureHolder.gestureDetector, tapGestureHolder.fingerCount);
            }
            TouchPointerStateWithVelocity util3 = tapGestureHolder.touchState;
            // Taps default to 1. A single tap is stored under key 0 (gesture_type - 1) and a
            // multi-tap under key 1, so the two never share an entry. The id's type part comes
            // from TYPE_SINGLE_TAP or TYPE_MULTI_TAP to match.
            if (gesture_type == TYPE_TAP) {
                int taps = 1;
                if (table != LuaNil.nil) {
                    final Object tapObj = ((LuaTable) table).getTable("taps");
                    if (tapObj != LuaNil.nil) {
                        taps = ((Double)tapObj).intValue();
                    }
                }
                if (taps == 1) {
                    util3.callbacks.put(new Integer(gesture_type - 1), function);
                    util3.options.put(new Integer(gesture_type - 1), table);
                    value = new StringBuilder();
                    value.append(fingers);
                    value.append("-");
                    value.append(size2);
                    value.append("-");
                    value.append(TouchPointerStateWithVelocity.TYPE_SINGLE_TAP.toString());
                    return value.toString();
                } else {
                    util3.callbacks.put(new Integer(gesture_type), function);
                    util3.options.put(new Integer(gesture_type), table);
                    value =  new StringBuilder();
                    value.append(fingers);
                    value.append("-");
                    value.append(size2);
                    value.append("-");
                    value.append(TouchPointerStateWithVelocity.TYPE_MULTI_TAP.toString());
                    return value.toString();
                }
            } else if (gesture_type == TYPE_SWIPE) {
                // swipedistance and swipevelocity are optional and are truncated to int before
                // they reach the touch state. The whole table is still stored as the option.
                if (table != LuaNil.nil) {
                    Object swipeObj = ((LuaTable) table).getTable("swipedistance");
                    if (swipeObj != LuaNil.nil) {
                        util3.setSwipeDistance(((Double)swipeObj).intValue());
                    }
                    swipeObj = ((LuaTable) table).getTable("swipevelocity");
                    if (swipeObj != LuaNil.nil) {
                        util3.setSwipeVelocity(((Double)swipeObj).intValue());
                    }
                }
                util3.callbacks.put(new Integer(gesture_type), function);
                util3.options.put(new Integer(gesture_type), table);
                value =  new StringBuilder();
                value.append(fingers);
                value.append("-");
                value.append(size2);
                value.append("-");
                value.append(TouchPointerStateWithVelocity.TYPE_SWIPE.toString());
                return value.toString();
            } else if (gesture_type == TYPE_LONG_PRESS) {
                util3.callbacks.put(new Integer(gesture_type), function);
                util3.options.put(new Integer(gesture_type), table);
                value =  new StringBuilder();
                value.append(fingers);
                value.append("-");
                value.append(size2);
                value.append("-");
                value.append(TouchPointerStateWithVelocity.TYPE_LONG_PRESS.toString());
                return value.toString();
            } else if (gesture_type == TYPE_VELOCITY) {
                util3.callbacks.put(new Integer(gesture_type), function);
                util3.options.put(new Integer(gesture_type), table);
                value =  new StringBuilder();
                value.append(fingers);
                value.append("-");
                value.append(size2);
                value.append("-");
                value.append(TouchPointerStateWithVelocity.TYPE_VELOCITY.toString());
                return value.toString();
            }
            return null;
        }
    }

    @Override
    public void cleanAnimations(boolean xyChanges) {
        int totalChildren = this.children.size();
        if (totalChildren > 0) {
            for (int i = 0; i < totalChildren; i++) {
                LuaWidget child = (LuaWidget) this.children.get(i);
                if (child instanceof GestureWidget) {
                    ((GestureWidget) child).cleanAnimations(xyChanges);
                } else {
                    child.cleanAnimations(xyChanges);
                }
            }
        }
        super.cleanAnimations(xyChanges);
    }

    public final void setMode(int mode2) {
        this.mode = mode2;
    }

    public final boolean isModeActive() {
        return this.mode == 101 || this.mode == 100;
    }

    public final boolean isModeAnimating() {
        return this.mode == 101;
    }

    /**
     * The defaultUnitSize entry is converted with CommonUtil.convertType(…, 2) and then read as a
     * String. "%", "dp" and "px" match case-insensitively, each to its own fixed code. Nil, null
     * or any other unit falls back to ConstraintLayout.FlexMath.DEFAULT.
     */
    public final long getDefaultUnitSize() {
        Object unitObj = super.getTable("defaultUnitSize");
        final long MICROS = ConstraintLayout.FlexMath.DEFAULT;
        Object unitValue = CommonUtil.convertType(unitObj, 2);
        if (!(unitValue == LuaNil.nil || unitValue == null)) {
            String unit = (String) unitValue;
            if (unit.equalsIgnoreCase("%")) {
                return 536870912;
            }
            if (unit.equalsIgnoreCase("dp")) {
                return 268435456;
            }
            if (unit.equalsIgnoreCase("px")) {
                return 805306368;
            }
        }
        return MICROS;
    }

    /**
     * Walks the whole subtree depth first and sets target's entry for each descendant's ID to
     * null. Because entries are keyed by ID, two descendants that share an ID clear the same
     * entry.
     */
    public final void clearChildTables(LuaWidget target) {
        if (this.children != null) {
            int totalChildren = this.children.size();
            for (int i = 0; i < totalChildren; i++) {
                LuaWidget child = (LuaWidget) this.children.get(i);
                target.setTable(child.getID(), (Object) null);
                if (child instanceof GestureWidget) {
                    ((GestureWidget) child).clearChildTables(target);
                }
            }
        }
    }

    public boolean isLayoutPending() {
        return false;
    }

    /**
     * Children are scanned in order. A non-gesture child with an animation object, or a
     * GestureWidget child with one in its own tree, returns true at once.
     */
    public final boolean hasAnimationInTree() {
        // If this widget has its own animation object, the method returns true without scanning
        // children.
        GestureWidget current = this;
        while (current.getAnimationObject() == null) {
            int count = current.children.size();
            int i = 0;
            while (true) {
                if (i >= count) {
                    return false;
                }
                LuaWidget child = (LuaWidget) current.children.get(i);
                if (child instanceof GestureWidget && ((GestureWidget) child).hasAnimationInTree()) {
                    return true;
                } else if (child.getAnimationObject() != null) {
                    return true;
                } else {
                    i++;
                }
            }
        }
        return true;
    }

    public boolean isEnabledForTouch() {
        return false;
    }

    /**
     * Synchronized on the widget. Null, nil, values that are not LuaWidgets, and children rejected
     * by canHandle are ignored.
     */
    public synchronized void removeChild(Object data, Object view) {
        Object child = data;
        if (!(child == null || child == LuaNil.nil || !(child instanceof LuaWidget))) {
            if (canHandle(child)) {
                ((LuaTable) child).setTable(ATTR_WIDGET_PARENT, LuaNil.nil);
                if (this.widgetState == KONY_WIDGET_RESTORE) {
                    // ChildRemovalTask checks the restore state again when it runs, since the
                    // state can change before the UI thread gets to it.
                    KonyMain.postToUiThread(new ChildRemovalTask(this, data, view));
                }
            }
        }
    }

    /** A tap, swipe, long press or velocity registration: its detector feeds its touch state. */
    public static final class TapGestureHolder {
        public GestureDetector gestureDetector;
        public TouchPointerStateWithVelocity touchState;
        public int fingerCount;

        public TapGestureHolder(int fingers, TouchPointerStateWithVelocity state) {
            fingerCount = fingers;
            touchState = state;
            // Each holder builds its own detector with the app context and with its touch state as
            // listener. Touch events fed to this detector therefore update only this
            // registration's state.
            gestureDetector = new GestureDetector(KonyMain.getAppContext(), state);
        }
    }

    /** A pinch registration: its scale detector feeds its touch state. */
    public static final class PinchGestureHolder {
        public ScaleGestureDetector scaleDetector;
        public TouchPointerState touchState;
        public int fingerCount;

        public PinchGestureHolder(int fingers, TouchPointerState state) {
            fingerCount = fingers;
            touchState = state;
            // Same pairing as TapGestureHolder, but with a scale detector so that pinch events
            // reach this holder's touch state.
            scaleDetector = new ScaleGestureDetector(KonyMain.getAppContext(), state);
        }
    }
}
