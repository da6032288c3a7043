/*
 * Applies animation keyframes to a widget and its view: keyframes are grouped by property id, then
 * by offset in a sorted TreeMap, then by a SparseArray of AnimationKeyframe entries.
 * applyKeyframes picks the first or last offset of each property, resolves each keyframe's unit
 * through resolveUnit and convertValue, and sets the matching widget property. It then passes the
 * value to updateTable, which copies it into the widget's table unless animationMode and the
 * marker rule that out. When a first offset is not 0, computeFlexValue measures a layout built
 * from the keyframes field at offset 0 to supply the starting pixel value. createInterpolator
 * turns a timing function, given as a numeric code or a cubic Bezier list, into an Android
 * Interpolator, and sendProgressMessage posts a message to the main handler.
 */
package app.segment;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ColorParser;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.TreeMap;
import java.util.Vector;

public class WidgetAnimation {
    // compared against the marker passed to updateTable
    protected int initialMarker = 1;
    /**
     * Marker that mode 1 refuses to write back in updateTable; mode 0 does write it.
     */
    protected int finalMarker = 2;
    /**
     * Widget whose flex, visual and table values the keyframes change; every conversion and apply
     * step reads its parent and skin.
     */
    protected LuaWidget widget;
    /**
     * View whose layout params computeFlexValue copies and measures; its params must be
     * ConstraintLayout.ChildLayoutParams or measurement returns NaN.
     */
    protected View view;
    /**
     * Selects the write-back rule in updateTable: 3 writes nothing, 0 skips the initial marker, 1
     * skips the final marker, and any other value writes on every marker.
     */
    protected int animationMode;
    protected int animationType;
    protected int originX, originY;
    protected int animationDuration;
    protected Object currentValue, startValue, endValue;
    /**
     * Property id, then keyframe offset, then keyframes at that offset; computeFlexValue reads
     * this field, while applyKeyframes works on the map passed to it.
     */
    protected SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyframes;
    /**
     * Returned unchanged by convertValue for parent-unit keyframes, parentWidth for width
     * (property 1) and parentHeight for height (property 0).
     */
    protected int parentWidth, parentHeight;
    protected int direction, fillMode, iterationCount;


    /**
     * Returns the keyframe's own unit unless it is 0, in which case a flex parent's default unit
     * size decides it.
     */
    private int resolveUnit(AnimationKeyframe k) {
        int unit = k.unit;
        // a keyframe without a unit takes the default unit of the flex container
        if (k.unit == 0 && widget.isParentTypeFlex() && widget.getParent() instanceof FlexContainer2) {
            long defaultUnit = ((FlexContainer2) widget.getParent()).getDefaultUnitSize();
            // A widget that is itself a FlexContainer2 uses its own default unit instead of its
            // parent's.
            if (widget instanceof FlexContainer2)
                defaultUnit = ((FlexContainer2) widget).getDefaultUnitSize();
            // A default that matches none of the three constants leaves the unit at 0, and
            // convertValue then returns 0 for that keyframe.
            if (defaultUnit == ConstraintLayout.FlexMath.DP) unit = AnimationKeyframe.UNIT_DP;
            else if (defaultUnit == ConstraintLayout.FlexMath.PX) unit = AnimationKeyframe.UNIT_PX;
            else if (defaultUnit == ConstraintLayout.FlexMath.PERCENT) unit = AnimationKeyframe.UNIT_PERCENT;
        }
        return unit;
    }

    /**
     * Copies an applied value into the widget's table under an attribute key. Example: mode 0 with
     * marker 1 returns without writing, mode 0 with marker 2 writes, and mode 2 writes for both
     * markers.
     */
    private void updateTable(String key, Object value, int marker) {
        // mode 3 never writes back, mode 0 skips the initial marker, mode 1 skips the final marker
        if (animationMode != 3 && (animationMode != 0 || marker != initialMarker)) {
            if (animationMode == 1 && marker == finalMarker) return;
            widget.setTable(key, value);
        }
    }

    /**
     * Builds a cubic Bezier interpolator from the four list entries taken in the order x1, y1, x2,
     * y2; the caller has already checked the size is four. Each converted entry that is not null
     * is cast to Double and narrowed to float, and a null conversion gives 0. Example: entries
     * 0.25, 0.1, 0.25, 1.0 give control points (0.25, 0.1) and (0.25, 1.0).
     */
    private static Interpolator createCubicBezier(Vector points) {
        Object temp = CommonUtil.convertType(points.get(0), 1);
        float x1 = temp != null ? (float)(double) (Double) temp : 0;
        temp = CommonUtil.convertType(points.get(1), 1);
        float y1 = temp != null ? (float)(double) (Double) temp : 0;
        temp = CommonUtil.convertType(points.get(2), 1);
        float x2 = temp != null ? (float)(double) (Double) temp : 0;
        temp = CommonUtil.convertType(points.get(3), 1);
        float y2 = temp != null ? (float)(double) (Double) temp : 0;
        return new CubicBezierInterpolator(x1, y1, x2, y2);
    }

    /**
     * Reads gradient colors, stops and angle from the keyframe value and falls back to the widget
     * skin for each part the value lacks: null arrays, or an angle of -1. Example: a value with
     * colors but no angle keeps its colors and takes the skin's angle.
     */
    private LuaTable buildGradientTable(Object value) {
        int[] colors = widget.getGradientBackgroundColors(value);
        float[] colorStops = widget.getGradientBackgroundColorStops(value);
        int angle = widget.getGradientBackgroundAngle(value);
        colors = colors == null ? widget.widgetSkin.getGradientColors() : colors;
        colorStops = colorStops == null ? widget.widgetSkin.getGradientStops() : colorStops;
        angle = angle == -1 ? widget.widgetSkin.getGradientAngle() : angle;
        LuaTable result = new LuaTable();
        // Stored as a Double because the callers in applyKeyframes unbox the angle with a Double
        // cast before narrowing it to int.
        result.setTable("angle", (double) angle);
        // The keys "angle", "colors" and "colorStops" are read back by name in applyKeyframes, so
        // renaming them breaks both gradient branches.
        result.setTable("colors", colors);
        result.setTable("colorStops", colorStops);
        return result;
    }

    /**
     * Predicts what the constraint layout measures for one property when every keyframe at the
     * given offset is applied. The keyframe values are written as px flex values into a params
     * object, the parent's rule measures it, and the measured field for propertyId is returned.
     * Returns NaN when the params are not ChildLayoutParams, the parent is not a flex
     * FlexLayoutHost, or nothing was measured; an unknown propertyId returns 0.
     */
    protected final float computeFlexValue(float percent, int propertyId) {
        if (!(view.getLayoutParams() instanceof ConstraintLayout.ChildLayoutParams)) {
            return Float.NaN;
        }

        // Measurement runs on a new params object built from the view's current ones, and only
        // that object's fields are overwritten below.
        ConstraintLayout.ChildLayoutParams clonedLayoutParams = new ConstraintLayout.ChildLayoutParams((ConstraintLayout.ChildLayoutParams) view.getLayoutParams());
        FlexLayoutHost parentLayout = null;
        if (widget.isParentTypeFlex() && widget.getWidget().getParent() instanceof FlexLayoutHost) {
            parentLayout = (FlexLayoutHost) widget.getWidget().getParent();
        }
        if (parentLayout == null || view == null) return Float.NaN;

        for (int i = 0; i < keyframes.size(); i++) {
            int propName = keyframes.keyAt(i);
            TreeMap<Float, SparseArray<AnimationKeyframe>> propKeyframes = keyframes.get(propName);
            // Exact Float lookup: only properties with a keyframe at precisely this offset
            // override their field, and all others keep the view's current values.
            SparseArray<AnimationKeyframe> propKeyframe = propKeyframes.get(percent);
            if (propKeyframe == null) continue;

            // Only the first keyframe stored at this offset is used for each property.
            AnimationKeyframe keyframe = propKeyframe.valueAt(0);
            // undefined value
            long flexValue = 9221120237041090560L;
            // The value is converted to pixels by unit first, so percent and dp keyframes enter
            // the layout as px; a NaN keyframe value keeps the initial flexValue.
            float floatValue = convertValue(keyframe.value, keyframe);
            if (!Float.isNaN(keyframe.value)) flexValue = ConstraintLayout.FlexMath.toFlexValue(Double.valueOf(floatValue), ConstraintLayout.FlexMath.PX);
            // Property ids map to fields as 0 height, 1 width, 3 top, 4 left, 5 bottom, 6 right,
            // 24 max height, 23 min height, 22 max width, 21 min width, 25 center x and 26 center
            // y; any other id, such as weight 2, changes nothing.
            if (keyframe.propertyName == 0) clonedLayoutParams.flexHeight = flexValue;
            else if (keyframe.propertyName == 1) clonedLayoutParams.flexWidth = flexValue;
            else if (keyframe.propertyName == 3) clonedLayoutParams.flexTop = flexValue;
            else if (keyframe.propertyName == 4) clonedLayoutParams.flexLeft = flexValue;
            else if (keyframe.propertyName == 5) clonedLayoutParams.flexBottom = flexValue;
            else if (keyframe.propertyName == 6) clonedLayoutParams.flexRight = flexValue;
            else if (keyframe.propertyName == 24) clonedLayoutParams.flexMaxHeight = flexValue;
            else if (keyframe.propertyName == 23) clonedLayoutParams.flexMinHeight = flexValue;
            else if (keyframe.propertyName == 22) clonedLayoutParams.flexMaxWidth = flexValue;
            else if (keyframe.propertyName == 21) clonedLayoutParams.flexMinWidth = flexValue;
            else if (keyframe.propertyName == 25) clonedLayoutParams.flexCenterX = flexValue;
            else if (keyframe.propertyName == 26) clonedLayoutParams.flexCenterY = flexValue;
        }

        // The parent must also be a ConstraintLayout, as the cast to read its layout type shows;
        // the matching rule fills the measured values of the params.
        ConstraintRule rule = ConstraintRule.getInstance(((ConstraintLayout) parentLayout).getLayoutType());
        rule.measure(parentLayout, view, clonedLayoutParams);
        if (clonedLayoutParams.measured == null) return Float.NaN;
        long rv = 0;
        // Uses the same id-to-field mapping as the loop above, but reads the measured values.
        if (propertyId == 0) {
            rv = clonedLayoutParams.measured.flexHeight;
        } else if (propertyId == 1) {
            rv = clonedLayoutParams.measured.flexWidth;
        } else if (propertyId == 3) {
            rv = clonedLayoutParams.measured.flexTop;
        } else if (propertyId == 4) {
            rv = clonedLayoutParams.measured.flexLeft;
        } else if (propertyId == 5) {
            rv = clonedLayoutParams.measured.flexBottom;
        } else if (propertyId == 6) {
            rv = clonedLayoutParams.measured.flexRight;
        } else if (propertyId == 24) {
            rv = clonedLayoutParams.measured.flexMaxHeight;
        } else if (propertyId == 23) {
            rv = clonedLayoutParams.measured.flexMinHeight;
        } else if (propertyId == 22) {
            rv = clonedLayoutParams.measured.flexMaxWidth;
        } else if (propertyId == 21) {
            rv = clonedLayoutParams.measured.flexMinWidth;
        } else if (propertyId == 25) {
            rv = clonedLayoutParams.measured.flexCenterX;
        } else if (propertyId == 26) {
            rv = clonedLayoutParams.measured.flexCenterY;
        } else return (float) 0.0;

        // The measured long is widened to float unchanged by the return.
        return rv;
    }

    /**
     * Converts a keyframe value to pixels according to its resolved unit. Px truncates toward
     * zero, so 12.7 gives 12, and dp truncates before delegating, so 50.5 is passed as 50.
     * Parent unit gives the cached parentWidth or parentHeight for width and height only, and any
     * other unit or property gives 0.
     */
    protected final float convertValue(float value, AnimationKeyframe keyframe) {
        int unit = resolveUnit(keyframe);
        if (unit == AnimationKeyframe.UNIT_DP) return com.solvavo.api.ui.DrawableSource.dpToPx((int) value);
        else if (unit == AnimationKeyframe.UNIT_PX) return (int)value;
        else if (unit == AnimationKeyframe.UNIT_PERCENT) {
            // Parent size comes from the ConstraintLayout container size for a flex parent,
            // otherwise from the parent ViewGroup's measured size; with no view or parent both
            // stay 0.
            int pvWidth = 0;
            int ptrX = 0, ptrY = 0;
            if (widget.isParentTypeFlex() && widget.getWidget() != null && widget.getWidget().getParent() instanceof ConstraintLayout) {
                ptrY = ((ConstraintLayout) widget.getWidget().getParent()).getContainerHeight();
                ptrX = ((ConstraintLayout) widget.getWidget().getParent()).getContainerWidth();
                pvWidth = ptrX;
            } else if (widget.getWidget() != null && widget.getWidget().getParent() != null) {
                ptrY = ((ViewGroup) widget.getWidget().getParent()).getMeasuredHeight();
                ptrX = ((ViewGroup) widget.getWidget().getParent()).getMeasuredWidth();
                pvWidth = ptrX;
            }

            // vertical properties resolve against the parent height, horizontal ones against its width
            if (keyframe.propertyName == 0 || keyframe.propertyName == 3 || keyframe.propertyName == 5 || keyframe.propertyName == 26 || keyframe.propertyName == 24 || keyframe.propertyName == 23) {
                // Vertical ids 0, 3, 5, 26, 24 and 23 encode the number as a percent flex value
                // and convert it against the parent height, using a FlexContainer2's default unit
                // size.
                long flexValue = ConstraintLayout.FlexMath.toFlexValue(Double.valueOf(value), ConstraintLayout.FlexMath.PERCENT);
                // Stays -2 and is returned as is when neither the widget nor its parent is a
                // FlexContainer2.
                float result = -2.0F;
                if (widget.getParent() instanceof FlexContainer2) {
                    long v = ((FlexContainer2) widget.getParent()).getDefaultUnitSize();
                    result = ConstraintLayout.FlexMath.toPixels(flexValue, v, ptrY);
                } else if (widget.getParent() instanceof FlexContainer2) {
                    long v = ((FlexContainer2) widget.getParent()).getDefaultUnitSize();
                    result = ConstraintLayout.FlexMath.toPixels(flexValue, v, ptrY);
                }
                // Computed after the parent case, so a widget that is itself a FlexContainer2
                // replaces the parent-based result with one using its own default unit size.
                if (widget instanceof FlexContainer2) {
                    long v = ((FlexContainer2) widget).getDefaultUnitSize();
                    result = ConstraintLayout.FlexMath.toPixels(flexValue, v, ptrY);
                }
                return result;
            } else if (keyframe.propertyName == 1 || keyframe.propertyName == 4 || keyframe.propertyName == 6 || keyframe.propertyName == 25 || keyframe.propertyName == 22 || keyframe.propertyName == 21) {
                long flexValue = ConstraintLayout.FlexMath.toFlexValue(Double.valueOf(value), ConstraintLayout.FlexMath.PERCENT);
                float result = -2.0F;
                if (widget.getParent() instanceof FlexContainer2) {
                    long v = ((FlexContainer2) widget.getParent()).getDefaultUnitSize();
                    result = ConstraintLayout.FlexMath.toPixels(flexValue, v, pvWidth);
                } else if (widget.getParent() instanceof FlexContainer2) {
                    long v = ((FlexContainer2) widget.getParent()).getDefaultUnitSize();
                    result = ConstraintLayout.FlexMath.toPixels(flexValue, v, pvWidth);
                }
                if (widget instanceof FlexContainer2) {
                    long v = ((FlexContainer2) widget).getDefaultUnitSize();
                    result = ConstraintLayout.FlexMath.toPixels(flexValue, v, pvWidth);
                }
                return result;
            } else return 0;
        } else if (unit == AnimationKeyframe.UNIT_PARENT) {
            if (keyframe.propertyName == 1) {
                return parentWidth;
            } else if (keyframe.propertyName == 0) {
                return parentHeight;
            }
            return 0;
        } else return 0;
    }


    /**
     * Applies one keyframe offset per property to the widget: startedOrEnded 0 takes the last
     * (highest) offset, 1 takes the first, and any other value looks up offset 0. Marker is passed
     * on to updateTable to decide which values reach the widget's table. Properties with no
     * offsets are skipped.
     */
    protected final void applyKeyframes(SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> array, int startedOrEnded, int marker) {
        for (int i = 0; i < array.size(); i++) {
            int propName = array.keyAt(i);
            TreeMap<Float, SparseArray<AnimationKeyframe>> propKeyframes = array.get(propName);
            if (propKeyframes.size() == 0) continue;
            Object[] arr = propKeyframes.keySet().toArray();
            float key = 0;
            boolean apply = true;
            float val = 0;
            if (startedOrEnded == 0) {//apply last keyFrame
                key = (Float) arr[arr.length - 1];
            } else if (startedOrEnded == 1) {//apply first keyFrame
                key = (Float) arr[0];
                // The offset is truncated, so a first offset of 0.5 counts as 0 and is applied as
                // is. From 1 upward, layout properties get the value computeFlexValue measures at
                // offset 0 instead, and transform is reset.
                if ((int) key != 0) {
                    apply = false;
                    // Measured from the keyframes field, not from array, and applied in px by each
                    // layout branch below.
                    val = computeFlexValue(0, propName);
                }
            }

            // The key comes from the map's own key set, so this lookup finds an entry.
            SparseArray<AnimationKeyframe> propKeyframe = propKeyframes.get(key);
            for (int j = 0; j < propKeyframe.size(); j++) {
                AnimationKeyframe keyframe = propKeyframe.get(propKeyframe.keyAt(j));
                if (keyframe == null) continue;
                float value = keyframe.value;
                int unit = resolveUnit(keyframe);
                String key_value = null;
                if (propName == 0) { // height
                    // When apply is false the measured start value is written in px, and both the
                    // keyframe value and the table write-back are skipped for this property.
                    if (!apply) {
                        widget.setFlexHeight(val, ConstraintLayout.FlexMath.PX);
                        continue;
                    }
                    value = keyframe.value;
                    // Percent values pass through unconverted, tagged as percent. Every other
                    // unit is converted to pixels first and tagged as px.
                    if (unit == AnimationKeyframe.UNIT_PERCENT)
                        widget.setFlexHeight(keyframe.value, ConstraintLayout.FlexMath.PERCENT);
                    else
                        widget.setFlexHeight(convertValue(value, keyframe), ConstraintLayout.FlexMath.PX);
                    // Layout keys are written back at the end of the loop body with the keyframe's
                    // objectValue, not the converted number.
                    key_value = LuaWidget.ATTR_WIDGET_HEIGHT;
                } else if (propName == 1) { // width
                    if (!apply) {
                        widget.setFlexWidth(val, ConstraintLayout.FlexMath.PX);
                        continue;
                    }
                    value = keyframe.value;
                    if (unit == AnimationKeyframe.UNIT_PERCENT)
                        widget.setFlexWidth(keyframe.value, ConstraintLayout.FlexMath.PERCENT);
                    else
                        widget.setFlexWidth(convertValue(value, keyframe), ConstraintLayout.FlexMath.PX);
                    key_value = LuaWidget.ATTR_WIDGET_WIDTH;
                } else if (propName == 3) { // top
                    if (!apply) {
                        widget.setFlexTop(val, ConstraintLayout.FlexMath.PX);
                        continue;
                    }
                    value = keyframe.value;
                    if (unit == AnimationKeyframe.UNIT_PERCENT)
                        widget.setFlexTop(keyframe.value, ConstraintLayout.FlexMath.PERCENT);
                    else
                        widget.setFlexTop(convertValue(value, keyframe), ConstraintLayout.FlexMath.PX);
                    key_value = LuaWidget.ATTR_WIDGET_TOP;
                } else if (propName == 4) { // left
                    if (!apply) {
                        widget.setFlexLeft(val, ConstraintLayout.FlexMath.PX);
                        continue;
                    }
                    value = keyframe.value;

                    if (unit == AnimationKeyframe.UNIT_PERCENT)
                        widget.setFlexLeft(keyframe.value, ConstraintLayout.FlexMath.PERCENT);
                    else
                        widget.setFlexLeft(convertValue(value, keyframe), ConstraintLayout.FlexMath.PX);
                    key_value = LuaWidget.ATTR_WIDGET_LEFT;
                } else if (propName == 2) { // weight
                    // The value is a percentage of the current weight, so 50 with weight 2 sets
                    // 1.0; apply is not checked and nothing is written to the table.
                    value = (keyframe.value / 100) * widget.getWeight();
                    widget.setWeight(value);
                    continue;
                } else if (propName == 5) { // bottom
                    if (!apply) {
                        widget.setFlexBottom(val, ConstraintLayout.FlexMath.PX);
                        continue;
                    }
                    value = keyframe.value;
                    if (unit == AnimationKeyframe.UNIT_PERCENT)
                        widget.setFlexBottom(keyframe.value, ConstraintLayout.FlexMath.PERCENT);
                    else
                        widget.setFlexBottom(convertValue(value, keyframe), ConstraintLayout.FlexMath.PX);
                    key_value = LuaWidget.ATTR_WIDGET_BOTTOM;
                } else if (propName == 6) { // right
                    if (!apply) {
                        widget.setFlexRight(val, ConstraintLayout.FlexMath.PX);
                        continue;
                    }
                    value = keyframe.value;
                    if (unit == AnimationKeyframe.UNIT_PERCENT)
                        widget.setFlexRight(keyframe.value, ConstraintLayout.FlexMath.PERCENT);
                    else
                        widget.setFlexRight(convertValue(value, keyframe), ConstraintLayout.FlexMath.PX);
                    key_value = LuaWidget.ATTR_WIDGET_RIGHT;
                } else if (propName == 24) { // max height
                    if (!apply) {
                        widget.setFlexMaxHeight(val, ConstraintLayout.FlexMath.PX);
                        continue;
                    }
                    value = keyframe.value;
                    if (unit == AnimationKeyframe.UNIT_PERCENT)
                        widget.setFlexMaxHeight(keyframe.value, ConstraintLayout.FlexMath.PERCENT);
                    else
                        widget.setFlexMaxHeight(convertValue(value, keyframe), ConstraintLayout.FlexMath.PX);
                    key_value = LuaWidget.ATTR_WIDGET_MAX_HEIGHT;
                } else if (propName == 23) { // min height
                    if (!apply) {
                        widget.setFlexMinHeight(val, ConstraintLayout.FlexMath.PX);
                        continue;
                    }
                    value = keyframe.value;
                    if (unit == AnimationKeyframe.UNIT_PERCENT)
                        widget.setFlexMinHeight(keyframe.value, ConstraintLayout.FlexMath.PERCENT);
                    else
                        widget.setFlexMinHeight(convertValue(value, keyframe), ConstraintLayout.FlexMath.PX);
                    key_value = LuaWidget.ATTR_WIDGET_MIN_HEIGHT;
                } else if (propName == 22) { // max width
                    if (!apply) {
                        widget.setFlexMaxWidth(val, ConstraintLayout.FlexMath.PX);
                        continue;
                    }
                    value = keyframe.value;
                    if (unit == AnimationKeyframe.UNIT_PERCENT)
                        widget.setFlexMaxWidth(keyframe.value, ConstraintLayout.FlexMath.PERCENT);
                    else
                        widget.setFlexMaxWidth(convertValue(value, keyframe), ConstraintLayout.FlexMath.PX);
                    key_value = LuaWidget.ATTR_WIDGET_MAX_WIDTH;
                } else if (propName == 21) { // min width
                    if (!apply) {
                        widget.setFlexMinWidth(val, ConstraintLayout.FlexMath.PX);
                        continue;
                    }
                    value = keyframe.value;
                    if (unit == AnimationKeyframe.UNIT_PERCENT)
                        widget.setFlexMinWidth(keyframe.value, ConstraintLayout.FlexMath.PERCENT);
                    else
                        widget.setFlexMinWidth(convertValue(value, keyframe), ConstraintLayout.FlexMath.PX);
                    key_value = LuaWidget.ATTR_WIDGET_MIN_WIDTH;
                } else if (propName == 25) { // center x
                    if (!apply) {
                        widget.setFlexCenterX(val, ConstraintLayout.FlexMath.PX);
                        continue;
                    }
                    value = keyframe.value;
                    if (unit == AnimationKeyframe.UNIT_PERCENT)
                        widget.setFlexCenterX(keyframe.value, ConstraintLayout.FlexMath.PERCENT);
                    else
                        widget.setFlexCenterX(convertValue(value, keyframe), ConstraintLayout.FlexMath.PX);
                    key_value = LuaWidget.ATTR_WIDGET_CENTERX;
                } else if (propName == 26) { // center y
                    if (!apply) {
                        widget.setFlexCenterY(val, ConstraintLayout.FlexMath.PX);
                        continue;
                    }
                    value = keyframe.value;
                    if (unit == AnimationKeyframe.UNIT_PERCENT)
                        widget.setFlexCenterY(keyframe.value, ConstraintLayout.FlexMath.PERCENT);
                    else
                        widget.setFlexCenterY(convertValue(value, keyframe), ConstraintLayout.FlexMath.PX);
                    key_value = LuaWidget.ATTR_WIDGET_CENTERY;
                } else if (propName == 27) { // opacity
                    // Opacity and z-index are set from the raw value with no unit conversion, and
                    // a start offset above 0 does not change them.
                    value = keyframe.value;
                    widget.setOpacity(value);
                    key_value = LuaWidget.ATTR_WIDGET_OPACITY;
                } else if (propName == 28) { // z-index
                    value = keyframe.value;
                    widget.setZIndex(value);
                    key_value = LuaWidget.ATTR_WIDGET_ZINDEX;
                } else if (propName == 7) { // transform
                    // With apply false the transform is a new TransformState(true); otherwise the
                    // keyframe's objectValue must be a TransformState, since it is cast. The same
                    // object is written back to the table.
                    TransformState rv = !apply ? new TransformState(true) : (TransformState) keyframe.objectValue;
                    widget.setTransform(rv);
                    key_value = LuaWidget.ATTR_WIDGET_TRANSFORM;
                    updateTable(key_value, rv, marker);
                    continue;
                } else if (propName == 29) { // background color or gradient
                    // A table value becomes a gradient built by buildGradientTable, and that built
                    // table is what reaches the widget's table.
                    if (keyframe.objectValue instanceof LuaTable) {
                        LuaTable rv = buildGradientTable(keyframe.objectValue);
                        widget.setGradientBackground(rv.getTable("colors"), (int) (double) (Double) rv.getTable("angle"), rv.getTable("colorStops"));
                        key_value = LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR;
                        updateTable(key_value, rv, marker);
                    } else if (keyframe.objectValue instanceof String) {
                        // A string is parsed as a color; on a parse exception neither the
                        // background nor the table changes. A value that is neither a table nor a
                        // string is ignored.
                        try {
                            int colorVal = ColorParser.parseColor(keyframe.objectValue);
                            widget.setBackgroundColor(colorVal);
                            key_value = LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR;
                            updateTable(key_value, keyframe.objectValue, marker);
                        } catch (Exception e) {
                        }
                    }
                    continue;
                } else if (propName == 33) { // border color
                    // A parse exception is swallowed, yet key_value is still set, so the table
                    // receives the objectValue even when the color was not applied.
                    try {
                        int colorVal = ColorParser.parseColor(keyframe.objectValue);
                        widget.setBorderColor(colorVal);
                    } catch (Exception e) {
                    }
                    key_value = LuaWidget.ATTR_WIDGET_BORDER_COLOR;
                } else if (propName == 32) { // border width
                    // Border width and corner radius are set and written back as doubles, skipping
                    // the shared write-back at the end.
                    value = keyframe.value;
                    widget.setBorderWidth((double) value);
                    key_value = LuaWidget.ATTR_WIDGET_BORDER_WIDTH;
                    updateTable(key_value, (double) value, marker);
                    continue;
                } else if (propName == 34) { // corner radius
                    value = keyframe.value;
                    widget.setCornerRadius((double) value);
                    key_value = LuaWidget.ATTR_WIDGET_CORNER_RADIUS;
                    updateTable(key_value, (double) value, marker);
                    continue;
                } else if (propName == 30) { // anchor point
                    // The anchor point objectValue is handed to the widget as is and written back
                    // unchanged below.
                    widget.setAnchorPointValues(keyframe.objectValue);
                    key_value = LuaWidget.ATTR_WIDGET_ANCHOR_POINT;
                } else if (propName == 31) { // gradient border
                    // Same gradient build as the background, with the skin filling in missing
                    // parts; the built table is written back.
                    LuaTable rv = buildGradientTable(keyframe.objectValue);
                    widget.setGradientBorder(rv.getTable("colors"), (int) (double) (Double) rv.getTable("angle"), rv.getTable("colorStops"));
                    key_value = LuaWidget.ATTR_WIDGET_GRADIENT_BORDER;
                    updateTable(key_value, rv, marker);
                    continue;
                } else {
                    // Property ids not handled above are skipped without touching the widget or
                    // its table.
                    continue;
                }

                // Shared write-back for branches that fall through, always with the keyframe's
                // objectValue.
                updateTable(key_value, keyframe.objectValue, marker);
            }
        }

        // Runs once after every property is set, so the flex parent lays out the child with all
        // the new values together.
        if (widget.getParent() instanceof FlexContainer2) {
            FlexContainer2 fc = (FlexContainer2) widget.getParent();
            fc.layoutChild(widget);
        }

        // push the updated flex values to the view
        widget.setWidgetParams();
    }

    /**
     * Posts message code 1 carrying result to the main handler, with a bundle holding two true
     * flags, the widget under "key0", null under "key1" and the duration under "key2".
     */
    protected final void sendProgressMessage(Object result, int duration) {
        Message msg = Message.obtain();
        msg.what = 1;
        msg.obj = result;
        Bundle bundle = new Bundle(1);
        bundle.putSerializable("hideProgress", true);
        bundle.putSerializable("keepVKBOpen", true);
        bundle.putSerializable("key0", widget);
        bundle.putSerializable("key1", null);
        // Integer division turns milliseconds into whole seconds, so 2500 becomes 2 and anything
        // under 1000 becomes 0.
        bundle.putSerializable("key2", duration / 1000);
        msg.setData(bundle);
        KonyMain.getMainHandler().sendMessage(msg);
    }


    /**
     * Returns null here; no state is tracked at this level.
     */
    public Object getCurrentState() {
        return null;
    }

    /**
     * Has an empty body here, so a call changes nothing.
     */
    public void cleanAnimations(boolean retainSilently) {

    }

    /**
     * Has an empty body here; the passed keyframes, start and end values are not stored.
     */
    public void onKeyframesUpdated(SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyframes, boolean isAnimation, Object startValues, Object endValues) {
    }

    /**
     * Maps a timing function to an interpolator. A number is truncated to a code: 1 linear, 2
     * accelerate, 3 decelerate, and 0, 4 or any other code accelerate-decelerate, so 1.9 gives
     * linear. A table is read as a cubic Bezier, and anything else falls back to
     * accelerate-decelerate.
     */
    protected final Interpolator createInterpolator(Object timingFunction) {
        Vector tf;
        Object cubicBezier;
        if ((timingFunction instanceof Double)) {
            int type = (int) (double) (Double) timingFunction;
            switch (type) {
                case 0:
                    return new AccelerateDecelerateInterpolator();
                case 1:
                    return new LinearInterpolator();
                case 2:
                    return new AccelerateInterpolator();
                case 3:
                    return new DecelerateInterpolator();
                case 4:
                    return new AccelerateDecelerateInterpolator();
                default:
                    return new AccelerateDecelerateInterpolator();
            }
        } else if ((timingFunction instanceof LuaTable)) {
            LuaTable lt = (LuaTable) timingFunction;
            cubicBezier = lt.getTable("cubicBezier");
            // A non-nil cubicBezier entry must be a LuaTable, since it is cast. If its list is not
            // exactly four long, the table's own list is not tried and the final fallback applies.
            if (cubicBezier != LuaNil.nil) {
                tf = ((LuaTable) cubicBezier).list;
                if (tf != null && tf.size() == 4) {
                    return createCubicBezier(tf);
                }
            } else {
                // Without a cubicBezier entry, the table's own list of exactly four numbers serves
                // as the control points.
                tf = lt.list;
                if (tf != null && tf.size() == 4) {
                    return createCubicBezier(tf);
                }
            }
        }
        return new AccelerateDecelerateInterpolator();
    }
}
