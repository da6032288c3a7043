/*
 * Animates a LuaWidget's layout, opacity, z-index, transform, colours, anchor point, border and
 * corner radius from keyframe tracks. onKeyframesUpdated first copies the widget's current values
 * into the snapshot fields and reads the timing options from the params table. It then calls
 * buildKeyframes for each track to turn it into PropertyValuesHolders and builds one
 * ObjectAnimator on the widget from them. On each frame the animator calls
 * PropertyEvaluator.evaluate, which interpolates a pair of AnimationKeyframe objects, writes the
 * result through the widget's setters and asks a FlexContainer2 parent to lay the widget out
 * again. applyFillMode, reached through cleanAnimations, either puts the snapshot back or holds a
 * keyframe end state, depending on fillMode and direction.
 */
package app.segment;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.util.SparseArray;
import android.view.animation.LinearInterpolator;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ColorParser;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Each onKeyframesUpdated call overwrites every snapshot and timing field, so applyFillMode and
 * cleanAnimations always work from the values captured by the most recent call.
 */
final public class WidgetAnimation2 extends WidgetAnimation {

    /**
     * Layout snapshot read with getFlex*(-1L) in onKeyframesUpdated and written back with the same
     * -1L flag by applyFillMode when fillMode is 1 or 3.
     */
    private Object flexWidth;
    private Object flexHeight;
    private Object flexTop;
    private Object flexBottom;
    private Object flexLeft;
    private Object flexRight;
    private Object flexMaxHeight;
    private Object flexMinHeight;
    private Object flexMaxWidth;
    private Object flexMinWidth;
    private Object flexCenterX;
    private Object flexCenterY;
    /**
     * Opacity snapshot. evaluate uses it in place of a NaN opacity keyframe, and applyFillMode
     * writes it back.
     */
    private float opacity;

    /**
     * z-index snapshot. evaluate uses it in place of a z-index keyframe that is NaN or -1.
     */
    private float zIndex;
    /**
     * Anchor point values captured by onKeyframesUpdated and handed back to setAnchorPointValues
     * by applyFillMode.
     */
    private Object anchorPoint;


    /**
     * Raw attribute values read with getTable in onKeyframesUpdated, which applyFillMode writes
     * back only when fillMode is 1. tableMaxHeightAlt and tableMinHeightAlt hold the
     * ATTR_WIDGET_MAX_WIDTH and ATTR_WIDGET_MIN_WIDTH entries.
     */
    private Object tableWidth;
    private Object tableHeight;
    private Object tableTop;
    private Object tableBottom;
    private Object tableLeft;
    private Object tableRight;
    private Object tableMaxHeight;
    private Object tableMinHeight;
    private Object tableMaxHeightAlt;
    private Object tableMinHeightAlt;
    private Object tableCenterX;
    private Object tableCenterY;
    private Object tableOpacity;
    private Object tableZIndex;
    /**
     * Transform snapshot from getTransform. On the first transform frame evaluate casts it to
     * TransformState and marks it flagged if either keyframe side is flagged.
     */
    private Object transformValue;
    private Object tableTransform;
    private Object tableBackgroundColor;
    private Object tableAnchorPoint;
    private Object tableGradientBorder;
    private Object tableBorderWidth;
    private Object tableBorderColor;
    private Object tableCornerRadius;

    /**
     * These start as LuaNil.nil, which applyFillMode reads as "not captured". backgroundColor
     * becomes either the gradient LuaTable or the parsed int colour, and borderColor is stored
     * already parsed.
     */
    private Object backgroundColor = LuaNil.nil;
    private Object gradientBorder = LuaNil.nil;
    private Object borderWidth = LuaNil.nil;
    private Object borderColor = LuaNil.nil;
    private Object cornerRadius = LuaNil.nil;
    /**
     * Built only when buildKeyframes produced at least one holder. It is left null otherwise and
     * set back to null by cleanAnimations, and getCurrentState returns it as is.
     */
    public ValueAnimator animator = null;
    /**
     * Set to true by cleanAnimations(true), just before the fill mode is applied.
     */
    boolean clean = false;

    /**
     * Scratch values for the transform track, shared across evaluate calls. Scale, translate and
     * rotation fall back to identity when a side has no TransformState. Skew, pivot and alpha are
     * only overwritten when a TransformState is present, so a missing side keeps what an earlier
     * frame left there.
     */
    private float startRotation = 0f;
    private float endRotation = 0f;
    private float endAlpha;
    private float startAlpha;
    private float startScaleX = 1f;
    private float startScaleY = 1f;
    private float endScaleX = 1f;
    private float endScaleY = 1f;
    private float startTranslateX = 0f;
    private float startTranslateY = 0f;
    private float endTranslateX = 0f;
    private float endTranslateY = 0f;
    private float startSkewX = 0f;
    private float endSkewX = 0f;
    private float startSkewY = 0f;
    private float endSkewY = 0f;
    private float startPivot = 0f;
    private float endPivot = 0f;
    /**
     * Created on the first transform frame and reused on every later one, so setTransform receives
     * the same object on each frame.
     */
    private TransformState transformState = null;

    /**
     * Start delay in milliseconds, taken from the params and reset to 0 on each onKeyframesUpdated
     * call.
     */
    int animationDelay;
    /**
     * Handler values read from the events table. applyInitialState sends startEvents together with
     * animationDelay.
     */
    Object startEvents, endEvents, iterationEndEvents;
    /**
     * Measured size of the widget's view when the animation was set up. Both keep their earlier
     * values when the view is null.
     */
    int measuredWidth, measuredHeight;
    /** Told when the animation ended (FlexAnimationEndTask). */
    final LuaWidget listener;

    /**
     * The animated widget is also stored as the listener, so one object serves as both target and
     * end-of-animation receiver.
     */
    public WidgetAnimation2(LuaWidget parent) {
        widget = listener = parent;
    }

    /**
     * Evaluator used for every track except weight. The animator passes it two AnimationKeyframe
     * objects and a raw fraction. Through owner it reads and writes the enclosing animation's
     * snapshot and scratch fields.
     */
    final class PropertyEvaluator implements TypeEvaluator {

        private LuaWidget targetWidget;
        private WidgetAnimation2 owner = ((WidgetAnimation2.this));

        public PropertyEvaluator(LuaWidget widget) {
            targetWidget = widget;
        }

        @Override
        public final Object evaluate(float fraction, Object startValue, Object endValue) {
            AnimationKeyframe start = (AnimationKeyframe) startValue;
            AnimationKeyframe end = (AnimationKeyframe) endValue;
            // Directions 0 and 2 use the start keyframe's interpolator, and any other direction
            // uses the end keyframe's. fractionWeight is that interpolator applied to the raw
            // fraction and drives every blend below.
            TimeInterpolator weightInterpolator = owner.createInterpolator(owner.direction != 0 && owner.direction != 2 ?
                    end.interpolator : start.interpolator);
            float fractionWeight = weightInterpolator.getInterpolation(fraction);
            float newValue = 0;
            Number newValueFlex;
            float oldValue = 0;
            // layout flag handed to the flex setters; -1 when no value could be computed
            long flag = ConstraintLayout.FlexMath.PX;
            boolean startDefault = false;
            boolean endDefault = false;

            // A NaN value means this side carries no explicit number. Otherwise convertValue maps
            // the raw value and its keyframe to the number used for blending.
            if (Float.isNaN(start.value)) {
                startDefault = true;

            } else {
                oldValue = owner.convertValue(start.value, start);
            }

            if (Float.isNaN(end.value)) {
                endDefault = true;
            } else {
                newValue = owner.convertValue(end.value, end);
            }

            // Under a flex parent a missing side is rebuilt from its baseValue by
            // computeFlexValue, then both sides are blended linearly. For example, old 10 and new
            // 50 at weight 0.25 give 10 + 40 * 0.25 = 20.
            if (owner.widget.isParentTypeFlex()) {

                /* a missing end falls back to the flex default
                 * only while the other end is set
                 * */
                if (!startDefault || !endDefault) {
                    if (startDefault) {
                        oldValue = owner.computeFlexValue(start.baseValue, start.propertyName);
                    } else if (endDefault) {
                        newValue = owner.computeFlexValue(end.baseValue, end.propertyName);
                    }
                    newValueFlex = oldValue + (newValue - oldValue) * fractionWeight;
                } else {
                    // When both sides are missing, the layout setter receives this constant long
                    // instead of a number taken from the keyframes.
                    newValueFlex = 9221120237041090560L;
                    flag = -1L;
                }
            } else {
                // Outside a flex parent a missing start counts as 0, so the value grows from zero:
                // an end of 40 at weight 0.5 gives 20. A missing end has no fallback here and
                // falls through to the constant.
                if (!startDefault || !endDefault) {

                    if (startDefault) {
                        newValueFlex = newValue * fractionWeight;

                    } else if (!endDefault) {
                        newValueFlex = oldValue + (newValue - oldValue) * fractionWeight;

                    } else {
                        newValueFlex = 9221120237041090560L;
                        flag = -1L;
                    }
                } else {
                    newValueFlex = 9221120237041090560L;
                    flag = -1L;
                }
            }

            CONTROL:
            {
                // Each layout code selects one flex setter, and every one of them receives the
                // same newValueFlex and flag. The codes after that run their own blending from the
                // raw keyframe values.
                if (start.propertyName == 0) {
                    targetWidget.setFlexHeight(newValueFlex, flag);
                } else if (start.propertyName == 1) {
                    targetWidget.setFlexWidth(newValueFlex, flag);
                } else if (start.propertyName == 3) {
                    targetWidget.setFlexTop(newValueFlex, flag);
                } else if (start.propertyName == 4) {
                    targetWidget.setFlexLeft(newValueFlex, flag);
                } else if (start.propertyName == 5) {
                    targetWidget.setFlexBottom(newValueFlex, flag);
                } else if (start.propertyName == 6) {
                    targetWidget.setFlexRight(newValueFlex, flag);
                } else if (start.propertyName == 24) {
                    targetWidget.setFlexMaxHeight(newValueFlex, flag);
                } else if (start.propertyName == 23) {
                    targetWidget.setFlexMinHeight(newValueFlex, flag);
                } else if (start.propertyName == 22) {
                    targetWidget.setFlexMaxWidth(newValueFlex, flag);
                } else if (start.propertyName == 21) {
                    targetWidget.setFlexMinWidth(newValueFlex, flag);
                } else if (start.propertyName == 25) {
                    targetWidget.setFlexCenterX(newValueFlex, flag);
                } else if (start.propertyName == 26) {
                    targetWidget.setFlexCenterY(newValueFlex, flag);
                } else if (start.propertyName == 27) {
                    // Only one side is filled from the opacity snapshot, the start side first. For
                    // example, a snapshot of 0.2 and an end of 1.0 at weight 0.5 give 0.2 + 0.5 *
                    // 0.8 = 0.6.
                    float startAlpha = start.value;
                    float endAlpha = end.value;
                    if (Float.isNaN(startAlpha)) {
                        startAlpha = owner.opacity;
                    } else if (Float.isNaN(endAlpha)) {
                        endAlpha = owner.opacity;
                    }
                    float newOpacity = startAlpha + (fractionWeight) * (endAlpha - startAlpha);
                    owner.widget.setOpacity(newOpacity);

                } else if (start.propertyName == 28) {
                    // A value of -1 is treated like NaN, and the start side is filled from the
                    // snapshot first. Equal sides are kept unchanged. If one side is still -1, the
                    // other side wins with no blending. Otherwise the sides are blended: 2 to 6 at
                    // weight 0.5 gives 4.
                    float calculatedZIndex = -1;
                    float startZIndex = start.value;
                    float endZIndex = end.value;
                    if (Float.isNaN(startZIndex) || startZIndex == -1F) {
                        startZIndex = owner.zIndex;
                    } else if (Float.isNaN(endZIndex) || endZIndex == -1F) {
                        endZIndex = owner.zIndex;
                    }
                    if (startZIndex == endZIndex) {
                        calculatedZIndex = startZIndex;
                    } else if (startZIndex == -1F && endZIndex == -1F) {
                        calculatedZIndex = -1;
                    } else if (startZIndex == -1F && endZIndex != -1F) {
                        calculatedZIndex = endZIndex;
                    } else if (endZIndex == -1F && startZIndex != -1F) {
                        calculatedZIndex = startZIndex;
                    } else {
                        calculatedZIndex = startZIndex + (fractionWeight) * (endZIndex - startZIndex);
                    }
                    owner.widget.setZIndex(calculatedZIndex);

                } else if (start.propertyName == 7) {

                    // Transform frames do nothing while the enclosing view is null, so
                    // setTransform is not called and the scratch fields stay as they were.
                    if (owner.view != null) {
                        TransformState oldTransform = null;
                        TransformState newTransform = null;

                        // A TransformState keyframe is applied to the widget right away, and its
                        // components become the start of the blend.
                        if (ViewTransformUtil.isLuaValue(start.objectValue)) {
                            oldTransform = (TransformState) start.objectValue;
                            oldTransform.applyTo(owner.widget);
                            owner.startScaleX = oldTransform.scaleX;
                            owner.startScaleY = oldTransform.scaleY;
                            owner.startTranslateX = oldTransform.translateX;
                            owner.startTranslateY = oldTransform.translateY;
                            owner.startRotation = oldTransform.rotation;
                            owner.startSkewX = oldTransform.skewX;
                            owner.startSkewY = oldTransform.skewY;
                            owner.startPivot = oldTransform.pivot;
                            owner.startAlpha = oldTransform.alpha;


                        } else {
                            // A start side with no TransformState blends from identity: scale 1,
                            // no translation and no rotation.
                            owner.startScaleX = 1f;
                            owner.startScaleY = 1f;
                            owner.startTranslateX = 0f;
                            owner.startTranslateY = 0f;
                            owner.startRotation = 0f;
                        }

                        if (ViewTransformUtil.isLuaValue(end.objectValue)) {
                            newTransform = (TransformState) end.objectValue;
                            newTransform.applyTo(owner.widget);
                            owner.endScaleX = newTransform.scaleX;
                            owner.endScaleY = newTransform.scaleY;
                            owner.endTranslateX = newTransform.translateX;
                            owner.endTranslateY = newTransform.translateY;
                            owner.endRotation = newTransform.rotation;
                            owner.endSkewX = newTransform.skewX;
                            owner.endSkewY = newTransform.skewY;
                            owner.endPivot = newTransform.pivot;
                            owner.endAlpha = newTransform.alpha;

                        } else {
                            owner.endScaleX = 1f;
                            owner.endScaleY = 1f;
                            owner.endTranslateX = 0f;
                            owner.endTranslateY = 0f;
                            owner.endRotation = 0f;
                        }

                        // The flagged marker is copied only when the shared state is first
                        // created. transformValue is cast to TransformState here, so the snapshot
                        // must hold one when either side is flagged.
                        if (owner.transformState == null) {
                            owner.transformState = new TransformState();
                            if ((oldTransform != null && oldTransform.flagged) || (newTransform != null && newTransform.flagged)) {
                                owner.transformState.flagged = true;
                                ((TransformState) owner.transformValue).flagged = true;
                            }
                        }

                        if (owner.transformState != null) {
                            owner.transformState.scaleX = owner.startScaleX + (owner.endScaleX - owner.startScaleX) * fractionWeight;
                            owner.transformState.scaleY = owner.startScaleY + (owner.endScaleY - owner.startScaleY) * fractionWeight;
                            owner.transformState.translateX = owner.startTranslateX + (owner.endTranslateX - owner.startTranslateX) * fractionWeight;
                            owner.transformState.translateY = owner.startTranslateY + (owner.endTranslateY - owner.startTranslateY) * fractionWeight;

                            // Rotate along the shorter arc
                            float rotationDiff = owner.endRotation - owner.startRotation;
                            // For example, start 350 and end 10 give a raw difference of -340,
                            // which becomes 20. At weight 0.5 the rotation is then 360 rather than
                            // 180.
                            if (rotationDiff > 180f) {
                                rotationDiff = -(360f - rotationDiff);
                            } else if (rotationDiff < -180f) {
                                rotationDiff = 360f + rotationDiff;
                            }
                            owner.transformState.rotation = owner.startRotation + rotationDiff * fractionWeight;

                            owner.transformState.skewX = owner.startSkewX + (owner.endSkewX - owner.startSkewX) * fractionWeight;
                            owner.transformState.skewY = owner.startSkewY + (owner.endSkewY - owner.startSkewY) * fractionWeight;
                            owner.transformState.pivot = owner.startPivot + (owner.endPivot - owner.startPivot) * fractionWeight;
                            owner.transformState.alpha = owner.startAlpha + (owner.endAlpha - owner.startAlpha) * fractionWeight;


                            owner.widget.setTransform(owner.transformState);

                        }

                    }

                } else if (start.propertyName == 29) {
                    // Both sides must be gradients (LuaTable) or both solid colours (String). A
                    // mixed pair throws LuaError 605 from inside the animation frame.
                    if ((start.objectValue instanceof LuaTable) && (end.objectValue instanceof LuaTable)) {
                        owner.interpolateGradient(start, end, fractionWeight, 29);
                    } else if ((start.objectValue instanceof String) && (end.objectValue instanceof String)) {
                        owner.interpolateColor(start, end, fractionWeight, 29);
                    } else {
                        throw new LuaError(605, "Invalid Arguments", "Animations must be either on background color or on gradient throughout");
                    }

                } else if (start.propertyName == 30) {
                    LuaTable startTable = (LuaTable) start.objectValue;
                    LuaTable endTable = (LuaTable) end.objectValue;
                    // If both tables are null, break CONTROL skips the anchor update but still
                    // reaches the relayout request below.
                    if (startTable == null && endTable == null) {
                        break CONTROL;
                    }
                    // If only one side has a table, that table is applied unchanged for the whole
                    // segment.
                    if (endTable == null) {
                        owner.widget.setAnchorPointValues(startTable);
                    } else if (startTable == null) {
                        owner.widget.setAnchorPointValues(endTable);
                    } else if (startTable != null && endTable != null) {
                        // x and y are converted with convertType(..., 1) and cast to Double,
                        // blended, then stored back as strings. For example, x going from 0 to 1
                        // at weight 0.25 is written as "0.25".
                        Double startAnchorX = (Double) CommonUtil.convertType(startTable.getTable("x"), 1);
                        Double startAnchorY = (Double) CommonUtil.convertType(startTable.getTable("y"), 1);
                        Double endAnchorX = (Double) CommonUtil.convertType(endTable.getTable("x"), 1);
                        Double endAnchorY = (Double) CommonUtil.convertType(endTable.getTable("y"), 1);
                        Double newAnchorX = startAnchorX + (endAnchorX - startAnchorX) * fractionWeight;
                        Double newAnchorY = startAnchorY + (endAnchorY - startAnchorY) * fractionWeight;
                        LuaTable newanchorPoint = new LuaTable();
                        newanchorPoint.setTable("x", String.valueOf(newAnchorX));
                        newanchorPoint.setTable("y", String.valueOf(newAnchorY));
                        owner.widget.setAnchorPointValues(newanchorPoint);
                    }

                } else if (start.propertyName == 31) {
                    // Gradient border frames always go to interpolateGradient, which handles null
                    // tables on either side.
                    owner.interpolateGradient(start, end, fractionWeight, 31);

                } else if (start.propertyName == 32) {
                    // Both values are truncated to int before blending, and the result is
                    // truncated again: 2 to 7 at weight 0.5 gives 4.5, which becomes 4. If both
                    // sides are NaN, nothing is set.
                    int intValue1 = (int) ((AnimationKeyframe) start).value;
                    int intValue2 = (int) ((AnimationKeyframe) end).value;
                    float oldVal = Float.isNaN(start.value) ? Float.NaN : intValue1;
                    if (Float.isNaN(oldVal) && Float.isNaN(end.value)) {
                    } else if (Float.isNaN(oldVal)) {
                        owner.widget.setBorderWidth((double) intValue2);
                    } else if (!Float.isNaN(end.value)) {
                        float newVal = oldVal + (intValue2 - intValue1) * fractionWeight;
                        owner.widget.setBorderWidth((double) (int) newVal);
                    } else {
                        owner.widget.setBorderWidth((double) intValue1);
                    }

                } else if (start.propertyName == 33) {
                    // Border colour uses the same solid-colour path as background colour, with
                    // code 33 selecting setBorderColor.
                    owner.interpolateColor(start, end, fractionWeight, 33);

                } else if (start.propertyName == 34) {
                    // Corner radius follows the same integer rule as border width: a missing side
                    // means the present side is applied unchanged.
                    int intValue1 = (int) ((AnimationKeyframe) start).value;
                    int intValue2 = (int) ((AnimationKeyframe) end).value;
                    float oldVal = Float.isNaN(start.value) ? Float.NaN : intValue1;
                    if (Float.isNaN(oldVal) && Float.isNaN(end.value)) {
                    } else if (Float.isNaN(oldVal)) {
                        owner.widget.setCornerRadius((double) intValue2);
                    } else if (!Float.isNaN(end.value)) {
                        float newVal = oldVal + (intValue2 - intValue1) * fractionWeight;
                        owner.widget.setCornerRadius((double) (int) newVal);
                    } else {
                        owner.widget.setCornerRadius((double) intValue1);
                    }
                }
            }

            // Every frame, whatever the property, asks a FlexContainer2 parent to lay the widget
            // out again so the new values take effect.
            if (owner.widget.getParent() instanceof FlexContainer2) {
                ((FlexContainer2) owner.widget.getParent()).layoutChild(owner.widget);
            }

            return end;
        }
    }


    /**
     * Blends two ARGB ints channel by channel, truncating each channel toward the start value. For
     * example, 0xFF000000 to 0xFFFFFFFF at 0.5 gives 127 for each colour channel, which is
     * 0xFF7F7F7F.
     */
    private static int blendColor(int startColor, int endColor, float ratio) {
        int alpha1 = (startColor >> 24) & 0xFF;
        int red1 = (startColor >> 16) & 0xFF;
        int green1 = (startColor >> 8) & 0xFF;
        int blue1 = startColor & 0xFF;

        int alpha2 = (endColor >> 24) & 0xFF;
        int red2 = (endColor >> 16) & 0xFF;
        int green2 = (endColor >> 8) & 0xFF;
        int blue2 = endColor & 0xFF;

        int alpha = alpha1 + (int) ((alpha2 - alpha1) * ratio);
        int red = red1 + (int) ((red2 - red1) * ratio);
        int green = green1 + (int) ((green2 - green1) * ratio);
        int blue = blue1 + (int) ((blue2 - blue1) * ratio);

        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Settles the widget once the animation is cleaned up. Fill modes 3 and 1 restore the
     * snapshot, mode 1 also restores the raw table attributes, and modes 0 and 2 hold the
     * keyframes at finalMarker. Any other fillMode does nothing.
     */
    final void applyFillMode(SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyframeTracks) {
        if (this.fillMode == 3 || this.fillMode == 1) {
            this.widget.setFlexWidth(this.flexWidth, -1L);
            this.widget.setFlexHeight(this.flexHeight, -1L);
            this.widget.setFlexLeft(this.flexLeft, -1L);
            this.widget.setFlexRight(this.flexRight, -1L);
            this.widget.setFlexTop(this.flexTop, -1L);
            this.widget.setFlexBottom(this.flexBottom, -1L);
            this.widget.setFlexMinHeight(this.flexMinHeight, -1L);
            this.widget.setFlexMaxHeight(this.flexMaxHeight, -1L);
            this.widget.setFlexMinWidth(this.flexMinWidth, -1L);
            this.widget.setFlexMaxWidth(this.flexMaxWidth, -1L);
            this.widget.setFlexCenterY(this.flexCenterY, -1L);
            this.widget.setFlexCenterX(this.flexCenterX, -1L);
            this.widget.setOpacity(this.opacity);
            this.widget.setZIndex(this.zIndex);
            this.widget.setTransform(this.transformValue);
            this.widget.setAnchorPointValues(this.anchorPoint);
            // Colour, border and radius values are restored only if they were captured (not
            // LuaNil.nil) or if the widget reports that property code as animated. Otherwise the
            // current styling is left alone.
            if (this.widget.isAnimated(29) || this.backgroundColor != LuaNil.nil) {
                // A LuaTable snapshot is split into colours, angle and stops for
                // setGradientBackground. Anything else, including LuaNil.nil when the code is
                // animated, goes to setBackgroundColor.
                if (this.backgroundColor instanceof LuaTable) {
                    this.widget.setGradientBackground(this.widget.getGradientBackgroundColors(this.backgroundColor), this.widget.getGradientBackgroundAngle(this.backgroundColor), this.widget.getGradientBackgroundColorStops(this.backgroundColor));
                } else {
                    this.widget.setBackgroundColor(this.backgroundColor);
                }
            }

            if (this.widget.isAnimated(32) || this.borderWidth != LuaNil.nil) {
                this.widget.setBorderWidth(this.borderWidth);
            }
            if (this.widget.isAnimated(31) || this.gradientBorder != LuaNil.nil) {
                this.widget.setGradientBorder(this.widget.getGradientBackgroundColors(this.gradientBorder), this.widget.getGradientBackgroundAngle(this.gradientBorder),
                        this.widget.getGradientBackgroundColorStops(this.gradientBorder));
            }
            if (this.widget.isAnimated(33) || this.borderColor != LuaNil.nil) {
                this.widget.setBorderColor(this.borderColor);
            }
            if (this.widget.isAnimated(34) || this.cornerRadius != LuaNil.nil) {
                this.widget.setCornerRadius(this.cornerRadius);
            }
        }

        // Only fill mode 1 also writes the raw attribute entries back, after the typed setters
        // above have run.
        if (this.fillMode == 1) {
            this.widget.setTable(LuaWidget.ATTR_WIDGET_WIDTH, this.tableWidth);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_HEIGHT, this.tableHeight);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_TOP, this.tableTop);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_BOTTOM, this.tableBottom);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_LEFT, this.tableLeft);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_RIGHT, this.tableRight);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT, this.tableMaxHeight);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT, this.tableMinHeight);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_MAX_WIDTH, this.tableMaxHeightAlt);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_MIN_WIDTH, this.tableMinHeightAlt);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_CENTERX, this.tableCenterX);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_CENTERY, this.tableCenterY);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_OPACITY, this.tableOpacity);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_ZINDEX, this.tableZIndex);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_TRANSFORM, this.tableTransform);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR, this.tableBackgroundColor);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_ANCHOR_POINT, this.tableAnchorPoint);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER, this.tableGradientBorder);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_BORDER_WIDTH, this.tableBorderWidth);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_BORDER_COLOR, this.tableBorderColor);
            this.widget.setTable(LuaWidget.ATTR_WIDGET_CORNER_RADIUS, this.tableCornerRadius);
        }


        // This chooses which end the widget holds. Direction 0 passes 0 and direction 1 passes 1.
        // For directions 2 and 3 the parity of iterationCount decides: direction 2 with 3
        // iterations (odd) passes 0, and with 2 iterations passes 1. Direction 3 is the mirror
        // case.
        if (this.fillMode == 0 || fillMode == 2) {
            if (this.direction == 0) {
                applyKeyframes(keyframeTracks, 0, finalMarker);
            } else if (this.direction == 1) {
                applyKeyframes(keyframeTracks, 1, finalMarker);
            } else if (this.direction == 2) {
                if (this.iterationCount % 2 != 0) {
                    applyKeyframes(keyframeTracks, 0, finalMarker);
                } else {
                    applyKeyframes(keyframeTracks, 1, finalMarker);
                }
            } else if (this.direction == 3) {
                if (this.iterationCount % 2 != 0) {
                    applyKeyframes(keyframeTracks, 1, finalMarker);
                } else {
                    applyKeyframes(keyframeTracks, 0, finalMarker);
                }
            }
        }
    }

    /**
     * Applies the keyframes at the given phase marker, but only for fill modes 1 and 2. Directions
     * 0 and 2 pass 1, directions 1 and 3 pass 0, and any other direction does nothing.
     */
    private void applyPhase(SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyframeTracks, int phase) {
        if (this.direction == 0 || this.direction == 2) {
            if (this.fillMode == 2 || this.fillMode == 1) {
                applyKeyframes(keyframeTracks, 1, phase);
            }
        } else if (this.direction == 1 || this.direction == 3) {
            if (this.fillMode == 2 || this.fillMode == 1) {
                applyKeyframes(keyframeTracks, 0, phase);
            }
        }
    }

    /**
     * Turns one track, a TreeMap from percentage to per-property keyframes, into one
     * PropertyValuesHolder per property name. The TreeMap yields percentages in ascending order,
     * so each property's keyframe list is built in time order. Each holder goes to
     * flexpropertyValuesHolders once trackFlag is set, and to propertyValuesHolders otherwise.
     */
    private void buildKeyframes(TreeMap<Float, SparseArray<AnimationKeyframe>> keyframeTracks, ArrayList<PropertyValuesHolder> propertyValuesHolders, ArrayList<PropertyValuesHolder> flexpropertyValuesHolders) {
        HashMap<String, ArrayList<Keyframe>> allKeyFrames = new HashMap<String, ArrayList<Keyframe>>();
        int propertyName = 0;
        Object newValue = null;
        boolean flex = false;
        boolean trackFlag = false;
        String key = null;
        Object trackInterpolator = null;
        // key, newValue, flex and trackInterpolator are shared across loop steps, so a frame can
        // be built with values left over from an earlier keyframe.
        for (float duration : keyframeTracks.keySet()) {
            float percentageEnd = duration;
            SparseArray<AnimationKeyframe> trackTypes = keyframeTracks.get(percentageEnd);
            for (int j = 0; j < trackTypes.size(); j++) {
                AnimationKeyframe pair = trackTypes.get(trackTypes.keyAt(j));
                propertyName = pair.propertyName;
                // Code 2 (weight) is the only property animated as plain floats. Every other code
                // uses object keyframes and PropertyEvaluator.
                flex = propertyName == 2;
                // The synthetic 0% frame is added for each property whose first keyframe in this
                // call comes after 0%.
                if (percentageEnd != 0) {
                    // The track starts after 0%: add a 0% frame holding the widget's current value
                    {
                        AnimationKeyframe defaultValue = null;
                        newValue = null;
                        if (propertyName == 0) {
                            key = "flexHeight";
                            // Layout defaults are read from the widget in pixels and tagged
                            // UNIT_PX. fillFlexDefault then replaces a NaN with a computed value
                            // when the parent is a flex container.
                            defaultValue = new AnimationKeyframe(0, (Double) this.widget.getFlexHeight(AnimationKeyframe.UNIT_PX), 0);
                            defaultValue.unit = AnimationKeyframe.UNIT_PX;
                            fillFlexDefault(defaultValue);
                        } else if (propertyName == 1) {
                            defaultValue = new AnimationKeyframe(1, (Double) this.widget.getFlexWidth(AnimationKeyframe.UNIT_PX), 0);
                            defaultValue.unit = AnimationKeyframe.UNIT_PX;
                            fillFlexDefault(defaultValue);
                            key = "flexWidth";
                        } else if (propertyName == 3) {
                            key = "flexTop";
                            defaultValue = new AnimationKeyframe(3, (Double) this.widget.getFlexTop(AnimationKeyframe.UNIT_PX), 0);
                            defaultValue.unit = AnimationKeyframe.UNIT_PX;
                            fillFlexDefault(defaultValue);
                        } else if (propertyName == 4) {
                            key = "flexLeft";
                            defaultValue = new AnimationKeyframe(4, (Double) this.widget.getFlexLeft(AnimationKeyframe.UNIT_PX), 0);
                            defaultValue.unit = AnimationKeyframe.UNIT_PX;
                            fillFlexDefault(defaultValue);
                        } else if (propertyName == 2) {
                            // Weight is the only float-keyframe path. flex is set per keyframe
                            // above and per track for the evaluator choice below.
                            newValue = this.widget.getWeight();
                            flex = true;
                            key = "weight";
                        } else if (propertyName == 6) {
                            key = "flexRight";
                            defaultValue = new AnimationKeyframe(6, (Double) this.widget.getFlexRight(AnimationKeyframe.UNIT_PX), 0);
                            defaultValue.unit = AnimationKeyframe.UNIT_PX;
                            fillFlexDefault(defaultValue);
                        } else if (propertyName == 5) {
                            key = "flexBottom";
                            defaultValue = new AnimationKeyframe(5, (Double) this.widget.getFlexBottom(AnimationKeyframe.UNIT_PX), 0);
                            defaultValue.unit = AnimationKeyframe.UNIT_PX;
                            fillFlexDefault(defaultValue);
                        } else if (propertyName == 24) {
                            key = "flexMaxHeight";
                            defaultValue = new AnimationKeyframe(24, (Double) this.widget.getFlexMaxHeight(AnimationKeyframe.UNIT_PX), 0);
                            defaultValue.unit = AnimationKeyframe.UNIT_PX;
                            fillFlexDefault(defaultValue);
                        } else if (propertyName == 23) {
                            key = "flexMinHeight";
                            defaultValue = new AnimationKeyframe(23, (Double) this.widget.getFlexMinHeight(AnimationKeyframe.UNIT_PX), 0);
                            defaultValue.unit = AnimationKeyframe.UNIT_PX;
                            fillFlexDefault(defaultValue);
                        } else if (propertyName == 22) {
                            key = "flexMaxWidth";
                            defaultValue = new AnimationKeyframe(22, (Double) this.widget.getFlexMaxWidth(AnimationKeyframe.UNIT_PX), 0);
                            defaultValue.unit = AnimationKeyframe.UNIT_PX;
                            fillFlexDefault(defaultValue);
                        } else if (propertyName == 21) {
                            key = "flexMinWidth";
                            defaultValue = new AnimationKeyframe(21, (Double) this.widget.getFlexMinWidth(AnimationKeyframe.UNIT_PX), 0);
                            defaultValue.unit = AnimationKeyframe.UNIT_PX;
                            fillFlexDefault(defaultValue);
                        } else if (propertyName == 25) {
                            key = "flexCenterX";
                            defaultValue = new AnimationKeyframe(25, (Double) this.widget.getFlexCenterX(AnimationKeyframe.UNIT_PX), 0);
                            defaultValue.unit = AnimationKeyframe.UNIT_PX;
                            fillFlexDefault(defaultValue);
                        } else if (propertyName == 26) {
                            key = "flexCenterY";
                            defaultValue = new AnimationKeyframe(26, (Double) this.widget.getFlexCenterY(AnimationKeyframe.UNIT_PX), 0);
                            defaultValue.unit = AnimationKeyframe.UNIT_PX;
                            fillFlexDefault(defaultValue);
                        } else if (propertyName == 27) {
                            // Opacity, z-index and style defaults are read from the widget and its
                            // skin. The transform default is a fresh TransformState constructed
                            // with true.
                            defaultValue = new AnimationKeyframe(27, Float.valueOf(this.widget.getOpacity()), 0);
                            key = "opacity";
                        } else if (propertyName == 28) {
                            key = "zIndex";
                            defaultValue = new AnimationKeyframe(28, Float.valueOf(this.widget.getZIndex()), 0);
                        } else if (propertyName == 7) {
                            key = "transform";
                            defaultValue = new AnimationKeyframe(7, new TransformState(true), 0);
                        } else if (propertyName == 29) {
                            key = "backgroundColor";
                            defaultValue = new AnimationKeyframe(29, this.widget.getDefaultBackgroundColor(), 0, false);
                        } else if (propertyName == 30) {
                            key = "anchorPoint";
                            defaultValue = new AnimationKeyframe(30, this.widget.getAnchorPointValues(), 0, false);
                        } else if (propertyName == 31) {
                            key = "borderColorGradient";
                            defaultValue = new AnimationKeyframe(31, this.widget.getDefaultGradientBorderColor(), 0, false);
                        } else if (propertyName == 32) {
                            defaultValue = new AnimationKeyframe(32, Integer.valueOf(this.widget.widgetSkin.getBorderWidth()), 0);
                            key = "borderWidth";
                        } else if (propertyName == 33) {
                            key = "borderColor";
                            defaultValue = new AnimationKeyframe(33, Integer.valueOf(this.widget.widgetSkin.getBorderColor()), 0, false);
                        } else if (propertyName == 34) {
                            key = "cornerRadius";
                            defaultValue = new AnimationKeyframe(34, Integer.valueOf(this.widget.widgetSkin.getCornerRadius()), 0);
                        }
                        Object value = null;
                        if (defaultValue != null) {
                            value = defaultValue;
                        }
                        Keyframe defaultFrame = null;
                        if (flex == false) {
                            // The default frame sits at fraction 0 and carries the interpolator
                            // remembered from the previous keyframe processed, which is null on
                            // the first pass.
                            defaultFrame = Keyframe.ofObject(0, value);
                        } else {
                            defaultFrame = Keyframe.ofFloat(0, (Float) newValue);
                        }
                        defaultFrame.setInterpolator(createInterpolator(trackInterpolator));
                        // The default frame is only put into a new list. If the property already
                        // has frames, the new default is dropped, so each property gets at most
                        // one 0% frame.
                        ArrayList<Keyframe> keyframes = allKeyFrames.get(key);
                        if (keyframes == null) {
                            keyframes = new ArrayList<Keyframe>();
                            keyframes.add(defaultFrame);
                        }
                        allKeyFrames.put(key, keyframes);
                    }
                } else {
                    // A keyframe exactly at 0% provides its own start, so no default frame is
                    // built for it.
                    newValue = null;
                }
                // Remembered so that the next property's default frame uses this keyframe's
                // interpolator.
                trackInterpolator = pair.interpolator;
                if (propertyName == 0) {
                    key = "flexHeight";
                    newValue = pair.value;
                    trackFlag = true;
                } else if (propertyName == 1) {
                    key = "flexWidth";
                    newValue = pair.value;
                    trackFlag = true;
                } else if (propertyName == 3) {
                    key = "flexTop";
                    newValue = pair.value + 0;
                    trackFlag = true;
                } else if (propertyName == 4) {
                    key = "flexLeft";
                    newValue = pair.value + 0;
                    trackFlag = true;
                } else if (propertyName == 5) {
                    key = "flexBottom";
                    newValue = pair.value + 0;
                    trackFlag = true;
                } else if (propertyName == 6) {
                    key = "flexRight";
                    newValue = pair.value + 0;
                    trackFlag = true;
                }
                if (propertyName == 2) {
                    key = "weight";
                    newValue = pair.value;
                    flex = true;
                    trackFlag = true;
                } else if (propertyName == 24) {
                    key = "flexMaxHeight";
                    newValue = pair.value;
                    trackFlag = true;
                } else if (propertyName == 23) {
                    key = "flexMinHeight";
                    newValue = pair.value;
                    trackFlag = true;
                } else if (propertyName == 22) {
                    key = "flexMaxWidth";
                    newValue = pair.value;
                    trackFlag = true;
                } else if (propertyName == 21) {
                    key = "flexMinWidth";
                    newValue = pair.value;
                    trackFlag = true;
                } else if (propertyName == 25) {
                    key = "flexCenterX";
                    newValue = pair.value;
                    trackFlag = true;
                } else if (propertyName == 26) {
                    key = "flexCenterY";
                    newValue = pair.value;
                    trackFlag = true;
                } else if (propertyName == 27) {
                    key = "opacity";
                    newValue = pair.value;
                    trackFlag = true;

                } else if (propertyName == 28) {
                    key = "zIndex";
                    newValue = pair.value;
                    trackFlag = true;
                } else if (propertyName == 7) {
                    key = "transform";
                    newValue = pair.value;
                    // Transform keyframes are applied to the widget while the frames are being
                    // built, before the animation runs.
                    if (ViewTransformUtil.isLuaValue(pair.objectValue)) {
                        ((TransformState) pair.objectValue).applyTo(this.widget);
                    }
                    trackFlag = true;
                } else if (propertyName == 29) {
                    key = "backgroundColor";
                    newValue = pair.objectValue;
                    trackFlag = true;
                } else if (propertyName == 30) {
                    key = "anchorPoint";
                    newValue = pair.objectValue;
                    trackFlag = true;
                } else if (propertyName == 31) {
                    key = "borderColorGradient";
                    newValue = pair.objectValue;
                    trackFlag = true;
                } else if (propertyName == 32) {
                    key = "borderWidth";
                    newValue = pair.value;
                    trackFlag = true;
                } else if (propertyName == 33) {
                    key = "borderColor";
                    newValue = pair.objectValue;
                    trackFlag = true;
                } else if (propertyName == 34) {
                    key = "cornerRadius";
                    newValue = pair.value;
                    trackFlag = true;
                }
                Keyframe frame = null;
                if (flex == false) {
                    // Percentages become animator fractions, so a keyframe at 50 becomes 0.5. An
                    // object keyframe carries the whole AnimationKeyframe, so PropertyEvaluator
                    // sees its unit, interpolator and object value.
                    frame = Keyframe.ofObject(percentageEnd / 100, pair);
                } else {
                    frame = Keyframe.ofFloat(percentageEnd / 100, (Float) newValue);
                }
                ArrayList<Keyframe> keyframes = allKeyFrames.get(key);
                if (keyframes == null) {
                    keyframes = new ArrayList<Keyframe>();
                }
                keyframes.add(frame);
                allKeyFrames.put(key, keyframes);
            }
        }
        if (allKeyFrames.size() > 0) {
            Object[] obj = allKeyFrames.keySet().toArray();
            for (int i = 0; i < obj.length; i++) {
                String trackName = (String) obj[i];
                // flex is worked out again from the track name here, because the loop above leaves
                // it set by whichever keyframe came last.
                flex = "weight".equals(trackName);
                ArrayList<Keyframe> keyframeArray = allKeyFrames.get(trackName);
                if (keyframeArray.size() > 0) {
                    Keyframe lastFrame = keyframeArray.get(keyframeArray.size() - 1);
                    // A list that ends before 1.0 gets its last value repeated at 1.0. Frames at 0
                    // and 0.8, for example, gain a copy of the 0.8 value at 1.0, so the property
                    // holds steady for the rest of the cycle.
                    if (lastFrame.getFraction() != 1.0F) {
                        Keyframe animationEndFrame = flex ? Keyframe.ofFloat(1.0F, (Float) lastFrame.getValue()) : Keyframe.ofObject(1.0F, lastFrame.getValue());
                        keyframeArray.add(animationEndFrame);
                    }
                }
                Keyframe keyframes[] = new Keyframe[keyframeArray.size()];
                keyframeArray.toArray(keyframes);
                PropertyValuesHolder pvh = PropertyValuesHolder.ofKeyframe(trackName, keyframes);
                // Weight holders keep the animator's default float evaluator. Every other holder
                // needs PropertyEvaluator to understand AnimationKeyframe values.
                if (flex == false) {
                    pvh.setEvaluator(new PropertyEvaluator(this.widget));
                }
                if (trackFlag) {
                    flexpropertyValuesHolders.add(pvh);
                } else {
                    propertyValuesHolders.add(pvh);
                }
            }
        }
    }

    /**
     * Parses the colour strings with ColorParser. If only one side is present, it is applied as
     * is. If both are present, they are mixed with blendColor. Code 29 writes the background, and
     * any other code writes the border colour.
     */
    private void interpolateColor(AnimationKeyframe start, AnimationKeyframe end, float fraction, int propertyName) {
        try{
            if (start.objectValue == null && end.objectValue == null) {
                return;
            } else if (start.objectValue == null && end.objectValue != null) {
                int newColor = ColorParser.parseColor(end.objectValue);
                if (propertyName == 29) {
                    this.widget.setBackgroundColor(newColor);
                } else {
                    this.widget.setBorderColor(newColor);
                }
            } else if (start.objectValue != null && end.objectValue == null) {
                int newColor = ColorParser.parseColor(start.objectValue);
                if (propertyName == 29) {
                    this.widget.setBackgroundColor(newColor);
                } else {
                    this.widget.setBorderColor(newColor);
                }
            } else {
                int startColor = ColorParser.parseColor(start.objectValue);
                int endColor = ColorParser.parseColor(end.objectValue);
                int newColor = blendColor(startColor, endColor, fraction);
                if (propertyName == 29) {
                    this.widget.setBackgroundColor(newColor);
                } else {
                    this.widget.setBorderColor(newColor);
                }
            }
        }catch (Exception ex){
            // colours that cannot be parsed leave the widget unchanged
        }

    }

    /**
     * Replaces a NaN keyframe value with computeFlexValue(0, code) when the parent is a flex
     * container. Outside flex parents the NaN is kept, and evaluate later treats it as a missing
     * side.
     */
    private void fillFlexDefault(AnimationKeyframe frame) {
        if (widget.isParentTypeFlex() && Float.isNaN(frame.value)) {
            frame.value = computeFlexValue(0.0F, frame.propertyName);
        }
    }
    /**
     * Blends two gradient tables for the background (29) or the border (31). If one table is
     * missing, the other is applied unchanged, and if both are missing it returns at once.
     */
    private void interpolateGradient(AnimationKeyframe start, AnimationKeyframe end, float fraction, int propertyName) {
        LuaTable startTable = (LuaTable) start.objectValue;
        LuaTable endTable = (LuaTable) end.objectValue;

        if (startTable == null && endTable == null) {
            return;
        }

        try {
            if (endTable == null) {

                if (propertyName == 29) {
                    this.widget.setGradientBackground(this.widget.getGradientBackgroundColors(startTable), this.widget.getGradientBackgroundAngle(startTable),
                            this.widget.getGradientBackgroundColorStops(startTable));
                } else if (propertyName == 31) {
                    this.widget.setGradientBorder(this.widget.getGradientBackgroundColors(startTable), this.widget.getGradientBackgroundAngle(startTable),
                            this.widget.getGradientBackgroundColorStops(startTable));
                }
            } else if (startTable == null) {

                if (propertyName == 29) {
                    this.widget.setGradientBackground(this.widget.getGradientBackgroundColors(endTable), this.widget.getGradientBackgroundAngle(endTable),
                            this.widget.getGradientBackgroundColorStops(endTable));
                } else if (propertyName == 31) {
                    this.widget.setGradientBorder(this.widget.getGradientBackgroundColors(endTable), this.widget.getGradientBackgroundAngle(endTable),
                            this.widget.getGradientBackgroundColorStops(endTable));
                }
            } else {

                int[] startColors = this.widget.getGradientBackgroundColors(startTable);
                int startAngle = this.widget.getGradientBackgroundAngle(startTable);
                float[] startColorStops = this.widget.getGradientBackgroundColorStops(startTable);

                int[] endColors = this.widget.getGradientBackgroundColors(endTable);
                int endAngle = this.widget.getGradientBackgroundAngle(endTable);
                float[] endColorStops = this.widget.getGradientBackgroundColorStops(endTable);

                // Colours and stops must be given together on each side. A side with only one of
                // the two throws LuaError 605, which the catch below passes on.
                if (((startColors != null && startColorStops == null) || (endColors != null && endColorStops == null))
                        || ((startColors == null && startColorStops != null) || (endColors == null && endColorStops != null))) {
                    throw new LuaError(605, "Invalid Arguments", "Number of colors must be same as part of animation");
                }

                // Missing colours and stops on the start side come from the widget skin. Missing
                // ones on the end side copy the start side, so that part of the gradient stays
                // fixed.
                if (startColors == null) {
                    startColors = widget.widgetSkin.getGradientColors();
                }
                if (endColors == null) {
                    endColors = startColors;
                }

                if (startColorStops == null) {
                    startColorStops = this.widget.widgetSkin.getGradientStops();
                }
                if (endColorStops == null) {
                    endColorStops = startColorStops;
                }

                // An angle of -1 means no angle was given, so the skin angle is used for the start
                // and the start angle for the end.
                if (startAngle == -1) {
                    startAngle = this.widget.widgetSkin.getGradientAngle();
                }
                if (endAngle == -1) {
                    endAngle = startAngle;
                }


                // The output length follows startColors. If endColors or a stop array is shorter,
                // the index error is caught by the generic handler below and the frame changes
                // nothing.
                int[] newColors = new int[startColors.length];
                float[] newColorStops = new float[startColors.length];
                // Angles blend linearly and are truncated: 0 to 90 at 0.5 gives 45.
                int newAngle = (int) (startAngle + (endAngle - startAngle) * fraction);

                for (int i = 0; i < newColors.length; i++) {
                    int startColor = startColors[i];
                    int endColor = endColors[i];
                    newColors[i] = blendColor(startColor, endColor, fraction);
                    newColorStops[i] = startColorStops[i] + (endColorStops[i] - startColorStops[i]) * fraction;
                }


                if (propertyName == 29) {
                    this.widget.setGradientBackground(newColors, newAngle, newColorStops);
                } else if (propertyName == 31) {
                    this.widget.setGradientBorder(newColors, newAngle, newColorStops);
                }
            }

        } catch (LuaError e) {
            // A LuaError is rethrown with the same code and messages. Any other exception is
            // dropped and leaves the widget as it was.
            throw new LuaError(e.getErrorCode(), e.getMessage(), e.getErrorMessage());
        } catch (Exception e) {
        }
    }

    /**
     * Applies the keyframes at initialMarker (subject to applyPhase's fill-mode rule), then sends
     * startEvents with animationDelay when they exist.
     */
    final void applyInitialState() {
        applyPhase(keyframes, initialMarker);
        if (this.startEvents != null && this.startEvents != LuaNil.nil) {
            sendProgressMessage(this.startEvents, this.animationDelay);
        }
    }

    @Override
    public final void onKeyframesUpdated(SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyframeTracks, boolean withAnimation, Object params, Object events) {
        // With null tracks, an empty ObjectAnimator on the view is started purely so that
        // AnimationEndListener fires its end callback.
        if(keyframeTracks == null) {
            view = widget.getWidget();
            animator = ObjectAnimator.ofPropertyValuesHolder(view);
            animator.addListener(new AnimationEndListener(this));
            animator.start();
            return;
        }
        if (keyframeTracks.size() > 0) {
            // Both branches read the parent's measured size in the same way. The size is left
            // unchanged when the view, the parent or the parent's view is missing.
            if (widget.isParentTypeFlex()) {
                view = widget.getWidget();
                if (view != null && widget.getParent() != null && widget.getParent().getWidget() != null) {
                    parentHeight = widget.getParent().getWidget().getMeasuredHeight();
                    parentWidth = widget.getParent().getWidget().getMeasuredWidth();
                }
            } else {
                view = widget.getWidget();
                if (view != null && widget.getParent() != null && widget.getParent().getWidget() != null) {
                    parentHeight = widget.getParent().getWidget().getMeasuredHeight();
                    parentWidth = widget.getParent().getWidget().getMeasuredWidth();
                }
            }
            // The snapshot is taken before buildKeyframes runs, because building applies transform
            // keyframes to the widget. Taken afterwards, it would record those values instead of
            // the widget's own.
            this.keyframes = keyframeTracks;
            flexWidth = widget.getFlexWidth(-1L);
            flexHeight = widget.getFlexHeight(-1L);
            flexTop = widget.getFlexTop(-1L);
            flexBottom = widget.getFlexBottom(-1L);
            flexLeft = widget.getFlexLeft(-1L);
            flexRight = widget.getFlexRight(-1L);
            flexMaxHeight = widget.getFlexMaxHeight(-1L);
            flexMinHeight = widget.getFlexMinHeight(-1L);
            flexMaxWidth = widget.getFlexMaxWidth(-1L);
            flexMinWidth = widget.getFlexMinWidth(-1L);
            flexCenterX = widget.getFlexCenterX(-1L);
            flexCenterY = widget.getFlexCenterY(-1L);
            opacity = widget.getOpacity();
            zIndex = widget.getZIndex();
            anchorPoint = widget.getAnchorPointValues();
            borderWidth = widget.getBorderWidth();
            gradientBorder = widget.getGradientBorder();
            transformValue = widget.getTransform();

            // A gradient background is kept as its LuaTable, and a colour string is stored parsed.
            // Any other non-nil type leaves backgroundColor at its earlier value.
            if (widget.getBackgroundColor() != LuaNil.nil) {
                if (widget.getBackgroundColor() instanceof LuaTable) {
                    backgroundColor = widget.getBackgroundColor();
                } else if (widget.getBackgroundColor() instanceof String) {
                    backgroundColor = ColorParser.parseColor(widget.getBackgroundColor());
                }
            }
            if (widget.getBorderColor() != LuaNil.nil) {
                borderColor = ColorParser.parseColor(widget.getBorderColor());
            }

            cornerRadius = widget.getCornerRadius();
            tableWidth = widget.getTable(LuaWidget.ATTR_WIDGET_WIDTH);
            tableHeight = widget.getTable(LuaWidget.ATTR_WIDGET_HEIGHT);
            tableTop = widget.getTable(LuaWidget.ATTR_WIDGET_TOP);
            tableBottom = widget.getTable(LuaWidget.ATTR_WIDGET_BOTTOM);
            tableLeft = widget.getTable(LuaWidget.ATTR_WIDGET_LEFT);
            tableRight = widget.getTable(LuaWidget.ATTR_WIDGET_RIGHT);
            tableMaxHeight = widget.getTable(LuaWidget.ATTR_WIDGET_MAX_HEIGHT);
            tableMinHeight = widget.getTable(LuaWidget.ATTR_WIDGET_MIN_HEIGHT);
            tableMaxHeightAlt = widget.getTable(LuaWidget.ATTR_WIDGET_MAX_WIDTH);
            tableMinHeightAlt = widget.getTable(LuaWidget.ATTR_WIDGET_MIN_WIDTH);
            tableCenterX = widget.getTable(LuaWidget.ATTR_WIDGET_CENTERX);
            tableCenterY = widget.getTable(LuaWidget.ATTR_WIDGET_CENTERY);
            tableOpacity = widget.getTable(LuaWidget.ATTR_WIDGET_OPACITY);
            tableZIndex = widget.getTable(LuaWidget.ATTR_WIDGET_ZINDEX);
            tableTransform = widget.getTable(LuaWidget.ATTR_WIDGET_TRANSFORM);
            tableAnchorPoint = widget.getTable(LuaWidget.ATTR_WIDGET_ANCHOR_POINT);
            tableBorderWidth = widget.getTable(LuaWidget.ATTR_WIDGET_BORDER_WIDTH);
            tableGradientBorder = widget.getTable(LuaWidget.ATTR_WIDGET_GRADIENT_BORDER);
            tableBorderColor = widget.getTable(LuaWidget.ATTR_WIDGET_BORDER_COLOR);
            tableCornerRadius = widget.getTable(LuaWidget.ATTR_WIDGET_CORNER_RADIUS);
            tableBackgroundColor = widget.getTable(LuaWidget.ATTR_WIDGET_BACKGROUND_COLOR);

            if (view != null) {
                measuredWidth = view.getMeasuredWidth();
                measuredHeight = view.getMeasuredHeight();
            }
            ArrayList<PropertyValuesHolder> propertyValuesHolders = new ArrayList<PropertyValuesHolder>();
            ArrayList<PropertyValuesHolder> flexpropertyValuesHolders = new ArrayList<PropertyValuesHolder>();
            // Timing options are reset on every call, so anything missing from params takes these
            // defaults: no duration, no repeat change, direction 0, no delay and fill mode 3.
            this.animationDuration = 0;
            this.iterationCount = -1;
            this.direction = 0;
            this.animationDelay = 0;
            this.fillMode = 3;
            this.startEvents = null;
            this.endEvents = null;
            this.iterationEndEvents = null;

            if (params != LuaNil.nil) {
                LuaTable animationParams = (LuaTable) params;
                // Duration and delay are given in seconds and stored in milliseconds: 0.75 becomes
                // 750. Negative values are clamped to 0.
                Object object = animationParams.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION);
                if (object != LuaNil.nil) {
                    object = CommonUtil.convertType(object, 1);
                    if (object != null) {
                        this.animationDuration = (int) (((Double) object).floatValue() * 1000.0F);
                    }
                    if (animationDuration < 0) {
                        animationDuration = 0;
                    }
                }
                object = animationParams.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DELAY);
                if (object != LuaNil.nil) {
                    object = CommonUtil.convertType(object, 1);
                    if (object != null) {
                        this.animationDelay = (int) (((Double) object).floatValue() * 1000.0F);
                    }
                    if (animationDelay < 0) {
                        animationDelay = 0;
                    }
                }
                // Fill mode and direction are truncated to int, so 2.9 becomes 2.
                object = animationParams.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE);
                if (object != LuaNil.nil) {
                    object = CommonUtil.convertType(object, 1);
                    if (object != null) {
                        this.fillMode = Float.valueOf(((Double) object).floatValue()).intValue();
                    }
                }
                object = animationParams.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION);
                if (object != LuaNil.nil) {
                    object = CommonUtil.convertType(object, 1);
                    if (object != null) {
                        this.direction = Float.valueOf(((Double) object).floatValue()).intValue();
                    }
                }
                // A negative count becomes 1. Below, 0 means repeat forever and n means n - 1
                // repeats: a count of 3 gives repeat count 2. The default of -1 leaves the
                // animator's repeat count untouched.
                object = animationParams.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT);
                if (object != LuaNil.nil) {
                    object = CommonUtil.convertType(object, 1);
                    if (object != null) {
                        this.iterationCount = (Float.valueOf(((Double) object).floatValue()).intValue());
                    }
                    if (iterationCount < 0) {
                        this.iterationCount = 1;
                    }
                }
            }

            // Event entries are read only when an events table is given. Otherwise all three stay
            // null from the reset above.
            if (events != null && events != LuaNil.nil) {
                LuaTable animationEvents = (LuaTable) events;
                this.endEvents = animationEvents.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END);
                this.startEvents = animationEvents.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
                this.iterationEndEvents = animationEvents.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
            }
            for (int i = 0; i < keyframeTracks.size(); i++) {
                int animationTrack = keyframeTracks.keyAt(i);
                buildKeyframes(keyframeTracks.get(animationTrack), propertyValuesHolders, flexpropertyValuesHolders);
            }
            PropertyValuesHolder[] values = new PropertyValuesHolder[flexpropertyValuesHolders.size()];
            flexpropertyValuesHolders.toArray(values);
            animator = null;
            if (values.length > 0) {
                // The widget itself is the animator's target, and each holder's name (such as
                // "opacity") is the property the animator drives on it.
                animator = ObjectAnimator.ofPropertyValuesHolder(widget, values);
                if (this.iterationCount == 0) {
                    this.animator.setRepeatCount(ValueAnimator.INFINITE);
                } else if (this.iterationCount > 0) {
                    animator.setRepeatCount(this.iterationCount - 1);
                }

                // Directions 2 and 3 play back and forth on each repeat. This only has an effect
                // when the repeat count above is set.
                if (direction == 2 || direction == 3) {
                    animator.setRepeatMode(ObjectAnimator.REVERSE);
                }
                animator.setStartDelay(this.animationDelay);
            }
            // Without holders the method returns before any listener, delay or start is set up, so
            // nothing is animated.
            if (animator == null) {
                return;
            } else {
                animator.setDuration(this.animationDuration);
            }

            // Directions 1 and 3 ease the whole timeline in and out. Other directions run it
            // linearly, and each keyframe's own interpolator then shapes its segment inside
            // evaluate.
            if (direction == 1 || direction == 3) {
                this.animator.setInterpolator(new EaseInOutInterpolator());
            } else {
                this.animator.setInterpolator(new LinearInterpolator());
            }

            animator.addUpdateListener(new WidgetAnimationUpdater(this));
            animator.addListener(new EndListener(this, keyframeTracks));
            // With a delay, the initial phase is applied at once and AnimatorKicker is posted on
            // the view after the delay. Without a view, nothing is posted.
            if (animationDelay > 0) {
                applyPhase(keyframeTracks, initialMarker);
                if (view != null) {
                    view.postDelayed(new AnimatorKicker(this), animationDelay);
                }
            }
            // The animator is started through AnimationRunner only when withAnimation is true.
            // Otherwise it stays built but idle until something else starts it.
            if(withAnimation) {
                AnimationRunner.start(this);
            }

            // Only the temporary lists are cleared. The animator holds its own array of the
            // holders, so clearing the lists does not affect it.
            propertyValuesHolders.clear();
            flexpropertyValuesHolders.clear();
        }
    }

    @Override
    public final Object getCurrentState() {
        // Returns null when no animator was built or after cleanAnimations has run.
        return animator;
    }

    @Override
    public final void cleanAnimations(boolean flag) {
        if (animationDelay > 0 && animator != null && animator.isStarted()) {
            // A delayed animation has started: apply its initial state
            applyInitialState();
        }
        if (flag) {
            clean = flag;
            if (keyframes != null && keyframes.size() > 0) {
                applyFillMode(keyframes);
            }
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
