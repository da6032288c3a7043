/*
 * Turns a widget's keyframes into Android animations. onKeyframesUpdated measures the view and its
 * parent, reads duration, delay, fill mode, direction, iteration count and start, iteration and
 * end callbacks from Lua tables, then asks createTransitionAnimations for one animation per
 * keyframe and pair of neighbouring times, with createKeyframeAnimations adding the lead-in from
 * the view's current state. Percent values scale against the parent's measured size and keyframe
 * times against the duration. The results are grouped by group id into AnimationSets started after
 * the delay; playAnimationSet runs one set with forward or reverse interpolators, and static
 * helpers apply end values, restore the layout and fire callbacks.
 */
package app.segment;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Holds the state of one keyframe run on one widget; each call to onKeyframesUpdated overwrites
 * the measurements, options and callbacks left by the previous run.
 */
public final class CSSViewAnimations extends WidgetAnimation {

    /**
     * Scratch value, reset to 0 for every keyframe; the lead-in sets it to the negated scroll
     * position so translate and scroll animations start from where the content currently sits.
     */
    private int scrollOffset = 0;

    /**
     * Property code to keyframe time (a percent of the duration, kept sorted by the TreeMap) to
     * keyframes that are looked up by propertyName; stored as given in onKeyframesUpdated.
     */
    SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> animationMap;
    /**
     * Measured size of the view when the keyframes were set; used for scale pivots, for the
     * offsets of properties 5 and 6, and by resetLayout.
     */
    int originalHeight;
    int originalWidth;
    /**
     * Weight at setup time, put back by resetLayout.
     */
    private float originalWeight;
    /**
     * Lua function values read from the events table, or LuaNil.nil or null when unset; the fire
     * methods check for both before calling.
     */
    Object endCallback;
    Object iterationCallback;
    Object startCallback;
    /**
     * Total run time in milliseconds, 2000 unless the options give one; keyframe times are scaled
     * against it.
     */
    private int animationDuration;
    /**
     * Milliseconds to wait before the sets are started, 0 by default.
     */
    private int delay;
    /**
     * Parent's measured height and width, the 100% base for percent keyframe values; 0 until
     * onKeyframesUpdated measures them.
     */
    int parentHeight2 = 0;
    int parentWidth2 = 0;

    /**
     * The widget's Android view, cached by onKeyframesUpdated and null before that.
     */
    View view;

    // ------------------------------------------------------------------------------------------
    // ANIMATIONS FACTORY
    private void createKeyframeAnimations(TreeMap<Float, SparseArray<AnimationKeyframe>> list, int property, ArrayList<AnimationHolder> transitionList) {
        // Builds the lead-in that runs from the view's present state to the values of the earliest
        // keyframe time, starting at offset 0 and lasting as long as that time; a first time of 30
        // with a 2000 ms duration gives 600 ms. Only times[0] is read, and every keyframe found
        // there is built with the property code passed in.
        Object[] times = list.keySet().toArray();
        InterpolatedAnimation animation = null;
        // the lead-in: from the view as it is to the first time
        for (int i = 0; i < 1; i++) {
            float time = (Float) times[i];
            SparseArray<AnimationKeyframe> obj = list.get(time);
            for (int j = 0; j < obj.size(); j++) {
                AnimationKeyframe key = obj.get(obj.keyAt(j));
                float keyframeVal = key.value;

                AnimationHolder ac = new AnimationHolder();
                // The lead-in always runs linearly; transitions use the interpolator named on
                // their keyframe.
                Interpolator interpolator = new LinearInterpolator();

                scrollOffset = 0;
                final InterpolatedAnimation anim;
                int duration = (int) (animationDuration * (time / 100f));
                if (property == 0) {
                    // Height slides from the current pixel height to a percent of the parent's
                    // height; a value of 50 with a 600 px parent ends at 300 px.
                    int viewStart = view.getHeight();
                    int end = (int) (parentHeight2 * (keyframeVal / 100f));
                    animation = new SlideAnimation(widget, 0, viewStart, 0, end);
                    animation.setDuration(duration);
                    animation.setStartOffset(0);
                    animation.applyInterpolator(interpolator);
                    ac.animation = animation;
                } else if (property == 1) {
                    // Same as height, on the x axis against the parent's width.
                    int viewStart = view.getWidth();
                    int end = (int) (parentWidth2 * (keyframeVal / 100f));
                    animation = new SlideAnimation(widget, viewStart, 0, end, 0);
                    animation.setDuration(duration);
                    animation.setStartOffset(0);
                    animation.applyInterpolator(interpolator);
                    ac.animation = animation;
                } else if (property == 2) {
                    // Weight goes from its current value to that value scaled by the keyframe
                    // percent, so 50 halves it.
                    float start = widget.getWeight();
                    float end = widget.getWeight() * (keyframeVal / 100f);
                    animation = new WeightAnimation(widget, start, end);
                    animation.setDuration(duration);
                    animation.setStartOffset(0);
                    animation.applyInterpolator(interpolator);
                    ac.animation = animation;
                } else if (property == 5) {
                    // Property 5 starts one view height up, shifted by the current vertical
                    // scroll, and ends at the percent of the parent height minus that view height;
                    // originalHeight 200, parent 800, value 50 and no scroll give -200 to 200.
                    scrollOffset = -view.getScrollY();
                    int end = (int) (parentHeight2 * (keyframeVal / 100f) - originalHeight);
                    int start = -originalHeight + scrollOffset;
                    animation = new ScrollAnimation(widget, 0, start, 0, end);
                    animation.setDuration(duration);
                    animation.setStartOffset(0);
                    animation.applyInterpolator(interpolator);
                    ac.animation = animation;
                } else if (property == 6) {
                    // Property 6 is the horizontal form, but its end adds the same -originalWidth
                    // and scroll shift to the percent of the parent width: originalWidth 100,
                    // parent 400, value 25 and no scroll give -100 to 0.
                    scrollOffset = -view.getScrollX();
                    int end = (int) (parentWidth2 * (keyframeVal / 100f));
                    int start = -originalWidth + scrollOffset;
                    end = -originalWidth + scrollOffset + end;
                    animation = new ScrollAnimation(widget, start, 0, end, 0);
                    animation.setDuration(duration);
                    animation.setStartOffset(0);
                    animation.applyInterpolator(interpolator);
                    ac.animation = animation;
                } else if (property == 4 || property == 9) {
                    // Properties 4 and 9 translate on x from the negated current scroll to the
                    // percent of the parent width plus that shift.
                    scrollOffset = -view.getScrollX();
                    int start = scrollOffset;
                    int end = (int) (parentWidth2 * (keyframeVal / 100f)) + scrollOffset;
                    anim = new TranslateAnimation(start, end, 0, 0);
                    anim.setDuration(duration);
                    anim.setStartOffset(0);
                    anim.applyInterpolator(interpolator);
                    ac.animation = anim;
                } else if (property == 3 || property == 10) {
                    // Properties 3 and 10 do the same on y, but the end is the bare percent of the
                    // parent height without the scroll shift.
                    scrollOffset = -view.getScrollY();
                    int end = (int) (parentHeight2 * (keyframeVal / 100f));
                    int start = scrollOffset;
                    anim = new TranslateAnimation(0, 0, start, end);
                    anim.setDuration(duration);
                    anim.setStartOffset(0);
                    anim.applyInterpolator(interpolator);
                    ac.animation = anim;
                } else if (property == 12) {
                    // Integer division happens before the float conversion, so a width of 101
                    // gives a pivot of 50, not 50.5. The keyframe value is used as a scale factor
                    // here, not as a percent.
                    float pivotX = originalWidth / 2;
                    float pivotY = originalHeight / 2;
                    anim = new ScaleAnimation(0, keyframeVal, 1, 1, pivotX, pivotY);
                    anim.setDuration(duration);
                    anim.setStartOffset(0);
                    anim.applyInterpolator(interpolator);
                    ac.animation = anim;
                } else if (property == 13) {
                    float pivotX = originalWidth / 2;
                    float pivotY = originalHeight / 2;
                    // Scales y only, from 0 to the keyframe value, around the same centre pivot.
                    anim = new ScaleAnimation(1, 1, 0, keyframeVal, pivotX, pivotY);
                    anim.setDuration(duration);
                    anim.setStartOffset(0);
                    anim.applyInterpolator(interpolator);
                    ac.animation = anim;
                } else if (property == 15) {
                    // Size starts from 0 and goes to the keyframe value truncated to int; property
                    // 16 differs only by the CENTERED flag.
                    animation = new SizeAnimation(view, 0, (int) keyframeVal, -1, -1, 0);
                    animation.setDuration(duration);
                    animation.setStartOffset(0);
                    animation.applyInterpolator(interpolator);
                    ac.animation = animation;
                } else if (property == 16) {
                    animation = new SizeAnimation(view, 0, (int) keyframeVal, -1, -1, SizeAnimation.CENTERED);
                    animation.setDuration(duration);
                    animation.setStartOffset(0);
                    animation.applyInterpolator(interpolator);
                    ac.animation = animation;
                } else if (property == 20) {
                    int val = (int) keyframeVal;
                    // Visibility takes the keyframe value truncated to int and has no start value.
                    animation = new VisibilityAnimation(widget, val);
                    animation.setDuration(duration);
                    animation.setStartOffset(0);
                    animation.applyInterpolator(interpolator);
                    ac.animation = animation;
                } else if (property == 18) {
                    // Rotation goes from 0 to the keyframe value truncated to int; property 19
                    // adds the REVERSE flag.
                    animation = new RotateAnimation(0, (int) keyframeVal, -1, -1, 0);
                    animation.setDuration(duration);
                    animation.setStartOffset(0);
                    animation.applyInterpolator(interpolator);
                    ac.animation = animation;
                } else if (property == 19) {
                    animation = new RotateAnimation(0, (int) keyframeVal, -1, -1, RotateAnimation.REVERSE);
                    animation.setDuration(duration);
                    animation.setStartOffset(0);
                    animation.applyInterpolator(interpolator);
                    ac.animation = animation;
                } else {
                    // unsupported property: no animation is added
                    continue;
                }
                // Reached only through a handled property, so each entry added holds a non-null
                // animation.
                transitionList.add(ac);
            }
        }
    }

    /**
     * Appends one animation per keyframe per pair of neighbouring times, running from the earlier
     * value to the later one; it lasts the gap between the times and starts at the earlier time,
     * both scaled by animationDuration. With 2000 ms and times 25 and 75 that is 1000 ms starting
     * at 500 ms.
     */
    private void createTransitionAnimations(TreeMap<Float, SparseArray<AnimationKeyframe>> list, int property, ArrayList<AnimationHolder> frameList, ArrayList<AnimationHolder> transitionList) {
        // A single time has no pair: only the lead-in is built, and the loop below runs zero times
        // because its bound is times.length - 1 = 0.
        if (list.size() == 1) {
            createKeyframeAnimations(list, property, transitionList);
        }
        Object[] times = list.keySet().toArray();

        InterpolatedAnimation anim = null;
        InterpolatedAnimation animation = null;
        for (int i = 0; i < times.length - 1; i++) {
            float time = (Float) times[i];
            float time2 = (Float) times[i + 1];
            SparseArray<AnimationKeyframe> obj = list.get(time);
            SparseArray<AnimationKeyframe> obj2 = list.get(time2);
            for (int j = 0; j < obj.size(); j++) {
                AnimationHolder ac = new AnimationHolder();

                AnimationKeyframe key = obj.get(obj.keyAt(j));
                // The later time must hold a keyframe for the same propertyName; the two are
                // matched by that name, not by position.
                AnimationKeyframe key2 = obj2.get(key.propertyName);
                float keyframeVal = key.value;
                float keyframeVal2 = key2.value;

                int duration = (int) ((animationDuration) * ((time2 - time) / 100f));
                int fillAfter = (int) ((animationDuration) * (time / 100f));
                Interpolator interpolator = createInterpolator(key.interpolator);
                // Zeroed per keyframe; the lead-in call below may leave a scroll shift in it,
                // which the translate branches then add to that first transition's start and end.
                scrollOffset = 0;
                // The code is taken from the keyframe itself and overrides the parameter, so each
                // keyframe at this time picks its own branch.
                property = key.propertyName;

                // Runs once per property map, before its first transition, when the earliest time
                // is above 0, so the lead-in fills the gap from time 0; with the earliest time at
                // 0 the first transition starts at once with no lead-in.
                if (time != 0 && i == 0 && j == 0) {
                    createKeyframeAnimations(list, property, transitionList);
                }

                if (property == 0) {
                    // Height and width slide between two percents of the parent size; 20 and 60
                    // against a 500 px parent give 100 to 300.
                    int startY = (int) (parentHeight2 * (keyframeVal / 100f));
                    int endY = (int) (parentHeight2 * (keyframeVal2 / 100f));
                    animation = new SlideAnimation(widget, 0, startY, 0, endY);
                    animation.setDuration(duration);
                    animation.setStartOffset(fillAfter);
                    animation.applyInterpolator(interpolator);
                    ac.animation = animation;
                } else if (property == 1) {
                    int startY = (int) (parentWidth2 * (keyframeVal / 100f));
                    int endY = (int) (parentWidth2 * (keyframeVal2 / 100f));
                    animation = new SlideAnimation(widget, startY, 0, endY, 0);
                    animation.setDuration(duration);
                    animation.setStartOffset(fillAfter);
                    animation.applyInterpolator(interpolator);
                    ac.animation = animation;
                } else if (property == 2) {
                    // Both ends are percents of the weight as read now, not of originalWeight.
                    float start = widget.getWeight() * (keyframeVal / 100f);
                    float end = widget.getWeight() * (keyframeVal2 / 100f);
                    animation = new WeightAnimation(widget, start, end);
                    animation.setDuration(duration);
                    animation.setStartOffset(fillAfter);
                    animation.applyInterpolator(interpolator);
                    ac.animation = animation;
                } else if (property == 5) {
                    // Here property 5 is a plain translate shifted up by originalHeight; values 0
                    // and 50 with parent 800 and originalHeight 200 give -200 to 200.
                    int start = (int) (parentHeight2 * (keyframeVal / 100f));
                    int end = (int) (parentHeight2 * (keyframeVal2 / 100f));
                    start = start + scrollOffset;
                    end = end + scrollOffset;
                    start = -originalHeight + start;
                    end = -originalHeight + end;
                    anim = new TranslateAnimation(0, 0, start, end);
                    anim.setDuration(duration);
                    anim.setStartOffset(fillAfter);
                    anim.applyInterpolator(interpolator);
                    ac.animation = anim;
                } else if (property == 6) {
                    // Property 6 shifts the x translate left by originalWidth in the same way.
                    int start = (int) (parentWidth2 * (keyframeVal / 100f));
                    int end = (int) (parentWidth2 * (keyframeVal2 / 100f));
                    start = start + scrollOffset;
                    end = end + scrollOffset;
                    start = -originalWidth + start;
                    end = -originalWidth + end;
                    anim = new TranslateAnimation(start, end, 0, 0);
                    anim.setDuration(duration);
                    anim.setStartOffset(fillAfter);
                    anim.applyInterpolator(interpolator);
                    ac.animation = anim;
                } else if (property == 4 || property == 9) {
                    // Translate on x between two percents of the parent width.
                    int start = (int) (parentWidth2 * (keyframeVal / 100f));
                    int end = (int) (parentWidth2 * (keyframeVal2 / 100f));
                    start = start + scrollOffset;
                    end = end + scrollOffset;
                    anim = new TranslateAnimation(start, end, 0, 0);
                    anim.setDuration(duration);
                    anim.setStartOffset(fillAfter);
                    anim.applyInterpolator(interpolator);
                    ac.animation = anim;
                } else if (property == 3 || property == 10) {
                    // Translate on y between two percents of the parent height.
                    int start = (int) (parentHeight2 * (keyframeVal / 100f));
                    int end = (int) (parentHeight2 * (keyframeVal2 / 100f));
                    start = start + scrollOffset;
                    end = end + scrollOffset;
                    anim = new TranslateAnimation(0, 0, start, end);
                    anim.setDuration(duration);
                    anim.setStartOffset(fillAfter);
                    anim.applyInterpolator(interpolator);
                    ac.animation = anim;
                } else if (property == 12) {
                    float pivotX = originalWidth / 2;
                    float pivotY = originalHeight / 2;
                    // Scale factors go straight from one keyframe value to the next.
                    anim = new ScaleAnimation(keyframeVal, keyframeVal2, 1, 1, pivotX, pivotY);
                    anim.setDuration(duration);
                    anim.setStartOffset(fillAfter);
                    anim.applyInterpolator(interpolator);
                    ac.animation = anim;
                } else if (property == 13) {
                    float pivotX = originalWidth / 2;
                    float pivotY = originalHeight / 2;
                    anim = new ScaleAnimation(1, 1, keyframeVal, keyframeVal2, pivotX, pivotY);
                    anim.setDuration(duration);
                    anim.setStartOffset(fillAfter);
                    anim.applyInterpolator(interpolator);
                    ac.animation = anim;
                } else if (property == 15) {
                    // Size goes between the two values truncated to int.
                    animation = new SizeAnimation(view, (int) keyframeVal, (int) keyframeVal2, -1, -1, 0);
                    animation.setDuration(duration);
                    animation.setStartOffset(fillAfter);
                    animation.applyInterpolator(interpolator);
                    ac.animation = animation;
                } else if (property == 16) {
                    animation = new SizeAnimation(view, (int) keyframeVal, (int) keyframeVal2, -1, -1, SizeAnimation.CENTERED);
                    animation.setDuration(duration);
                    animation.setStartOffset(fillAfter);
                    animation.applyInterpolator(interpolator);
                    ac.animation = animation;
                } else if (property == 20) {
                    // Only the later keyframe's value is passed to the visibility animation.
                    int val = (int) keyframeVal2;
                    animation = new VisibilityAnimation(widget, val);
                    animation.setDuration(duration);
                    animation.setStartOffset(fillAfter);
                    animation.applyInterpolator(interpolator);
                    ac.animation = animation;
                } else if (property == 18) {
                    // Rotation between the two values truncated to int; 19 adds the REVERSE flag.
                    animation = new RotateAnimation((int) keyframeVal, (int) keyframeVal2, -1, -1, 0);
                    animation.setDuration(duration);
                    animation.setStartOffset(fillAfter);
                    animation.applyInterpolator(interpolator);
                    ac.animation = animation;
                } else if (property == 19) {
                    animation = new RotateAnimation((int) keyframeVal, (int) keyframeVal2, -1, -1, RotateAnimation.REVERSE);
                    animation.setDuration(duration);
                    animation.setStartOffset(fillAfter);
                    animation.applyInterpolator(interpolator);
                    ac.animation = animation;
                } else {
                    // unsupported property: no animation is added
                    continue;
                }
                // Every transition goes into transitionList, which onKeyframesUpdated groups into
                // sets.
                transitionList.add(ac);
            }
        }
    }

    // Applies the values of the last (position 0) or first (position 1) keyframe directly to the widget.
    static void applyKeyframeValues(CSSViewAnimations animations, SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> keyframes, int position) {
        // Walks every property, reads the keyframes at the chosen end of its sorted times and
        // writes them straight to the widget or view without animating.
        for (int i = 0; i < keyframes.size(); i++) {
            int property = keyframes.keyAt(i);
            TreeMap<Float, SparseArray<AnimationKeyframe>> frames = keyframes.get(property);
            float time = 0.0F;
            // A property with no times is skipped.
            if (frames.size() != 0) {
                Object[] times = frames.keySet().toArray();
                if (position == 0) {
                    time = (Float) times[times.length - 1];
                } else if (position == 1) {
                    time = (Float) times[0];
                }
                SparseArray<AnimationKeyframe> values = frames.get(time);
                for (int j = 0; j < values.size(); j++) {
                    AnimationKeyframe key = values.get(values.keyAt(j));
                    if (key != null) {
                        float keyframeVal = key.value;
                        // Only codes 0 to 6 and 20 are written here; scale, size, rotation and the
                        // 9 and 10 codes get no end value. Percents scale by the parent size, so
                        // 50 against an 800 px parent sets a height of 400.
                        if (property == 0) {
                            animations.widget.setHeight((int) (keyframeVal / 100f * animations.parentHeight2));
                        } else if (property == 1) {
                            animations.widget.setWidth((int) (keyframeVal / 100f * animations.parentWidth2));
                        } else if (property == 3) {
                            // scrollTo with a negated offset moves the content the opposite way,
                            // so a positive percent shifts it down or right, matching the
                            // translate animations.
                            int y = (int) (keyframeVal / 100f * animations.parentHeight2);
                            animations.view.scrollTo(animations.view.getScrollX(), -y);
                        } else if (property == 4) {
                            int x = (int) (keyframeVal / 100f * animations.parentWidth2);
                            animations.view.scrollTo(-x, animations.view.getScrollY());
                        } else if (property == 2) {
                            // Scales the weight as it is at this call, so repeated calls compound.
                            animations.widget.setWeight(keyframeVal / 100f * animations.widget.getWeight());
                        } else if (property == 5) {
                            int y = (int) (keyframeVal / 100f * animations.parentHeight2);
                            // Codes 5 and 6 also subtract the original size, matching the offset
                            // their animations use.
                            animations.view.scrollTo(animations.view.getScrollX(), -y - animations.originalHeight);
                        } else if (property == 6) {
                            int x = (int) (keyframeVal / 100f * animations.parentWidth2);
                            animations.view.scrollTo(-x - animations.originalWidth, animations.view.getScrollY());
                        } else if (property == 20) {
                            animations.widget.setVisible((int) keyframeVal);
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts back the size and weight measured in onKeyframesUpdated and clears both scroll offsets.
     */
    final void resetLayout() {
        widget.setHeight(Integer.valueOf(originalHeight));
        widget.setWidth(Integer.valueOf(originalWidth));
        // The first call zeroes y while keeping x, and the second zeroes x while keeping the
        // now-zero y, so both end at 0.
        view.scrollTo(view.getScrollX(), 0);
        view.scrollTo(0, view.getScrollY());
        widget.setWeight(Float.valueOf(originalWeight));
    }

    /**
     * Runs the start callback with this object as its sole argument, logs any exception at level 2
     * with its stack trace, then clears the field so a later call does nothing.
     */
    static void fireStartCallback(CSSViewAnimations animations) {
        if (animations.startCallback != null && animations.startCallback != LuaNil.nil) {
            try {
                ((Function) animations.startCallback).execute(new Object[]{animations});
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "CSSViewAnimations", Log.getStackTraceString(e));
            }
        }
        animations.startCallback = null;
    }

    /**
     * Unlike start and end, this callback is not cleared, so it runs on every call; it is null
     * when the iteration count is 0.
     */
    static void fireIterationCallback(CSSViewAnimations animations) {
        if (animations.iterationCallback != null && animations.iterationCallback != LuaNil.nil) {
            try {
                ((Function) animations.iterationCallback).execute(new Object[]{animations});
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "CSSViewAnimations", Log.getStackTraceString(e));
            }
        }
    }

    // The layout is only restored when the view is larger than its parent.
    static void resetLayoutIfOversized(CSSViewAnimations animations) {
        // Compares the sizes measured in onKeyframesUpdated; all four are 0 before that call.
        if (animations.originalWidth > animations.parentWidth2 || animations.originalHeight > animations.parentHeight2) {
            animations.resetLayout();
        }
    }

    /**
     * Runs the end callback at most once: the field is cleared after it runs and again below, so a
     * throwing callback is logged and not retried.
     */
    static void fireEndCallback(CSSViewAnimations animations) {
        if (animations.endCallback != null && animations.endCallback != LuaNil.nil) {
            try {
                ((Function) animations.endCallback).execute(new Object[]{animations});
                animations.endCallback = null;
            } catch (Exception e) {
                KonyApplication.getLogger().log(2, "CSSViewAnimations", Log.getStackTraceString(e));
            }
        }
        animations.endCallback = null;
    }

    @Override
    public final void onKeyframesUpdated(SparseArray<TreeMap<Float, SparseArray<AnimationKeyframe>>> list, boolean isNew, Object options, Object events) {
        // An empty map does nothing: no measuring, no callbacks, no animation.
        if (list.size() > 0) {
            // Measured sizes are read without a new layout pass, so they are 0 if the views have
            // not been measured yet.
            parentHeight2 = widget.getParent().getWidget().getMeasuredHeight();
            parentWidth2 = widget.getParent().getWidget().getMeasuredWidth();
            view = widget.getWidget();
            originalHeight = view.getMeasuredHeight();
            originalWidth = view.getMeasuredWidth();
            originalWeight = widget.getWeight();

            // Defaults for every run; each option present below replaces one of them.
            animationDuration = 2000;
            iterationCount = 1;
            direction = 0;
            delay = 0;
            fillMode = 0;
            animationMap = list;
            startCallback = null;
            endCallback = null;
            iterationCallback = null;

            // Each slot gets whatever the table holds under its key, which may itself be
            // LuaNil.nil; the fire methods skip that value.
            if (events != LuaNil.nil) {
                LuaTable events2 = (LuaTable) events;
                endCallback = events2.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_END);
                startCallback = events2.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_START);
                iterationCallback = events2.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_EVENTS_ITERATION_END);
            }


            if (options != LuaNil.nil) {
                LuaTable options2 = (LuaTable) options;
                Object obj_duration = options2.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DURATION);
                if (obj_duration != LuaNil.nil) {
                    // Lua numbers arrive as Double and are truncated, so 1500.9 becomes 1500 ms.
                    animationDuration = ((Double) obj_duration).intValue();

                }
                Object obj_delay = options2.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DELAY);
                if (obj_delay != LuaNil.nil) {
                    delay = ((Double) obj_delay).intValue();
                }
                Object obj_fillMode = options2.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_FILL_MODE);
                if (obj_fillMode != LuaNil.nil) {
                    fillMode = ((Double) obj_fillMode).intValue();
                }

                Object obj_direction = options2.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_DIRECTION);
                if (obj_direction != LuaNil.nil) {
                    direction = ((Double) obj_direction).intValue();
                }

                Object obj_iterationCount = options2.getTable(LuaWidget.ATTR_WIDGET_ANIMATION_ITERATION_COUNT);
                if (obj_iterationCount != LuaNil.nil) {
                    int count = ((Double) obj_iterationCount).intValue();
                    // A count of 0 means no end: Integer.MAX_VALUE iterations, and the iteration
                    // and end callbacks are dropped so they never fire.
                    if (count == 0) {
                        iterationCount = Integer.MAX_VALUE;
                        iterationCallback = null;
                        endCallback = null;
                    } else iterationCount = count;
                }
            }

            ArrayList<AnimationHolder> animationList = new ArrayList<AnimationHolder>();
            ArrayList<AnimationHolder> transitionList = new ArrayList<AnimationHolder>();

            // Every property's animations land in transitionList, in ascending property key order.
            for (int j = 0; j < list.size(); j++) {
                int property = list.keyAt(j);
                TreeMap<Float, SparseArray<AnimationKeyframe>> keyframe = list.get(property);
                createTransitionAnimations(keyframe, property, animationList, transitionList);
            }

            // With no supported keyframes nothing is posted.
            if (transitionList.size() > 0) {
                SparseArray<AnimationSet> animations = new SparseArray<AnimationSet>();
                for (int i = 0; i < transitionList.size(); i++) {
                    AnimationHolder ac = transitionList.get(i);
                    InterpolatedAnimation anim = ac.animation;
                    // Animations with the same group id go into one AnimationSet, created on first
                    // sight and found by indexOfKey after that.
                    int groupId = (int) anim.getGroupId();
                    AnimationSet animationSet = null;
                    int index = animations.indexOfKey(groupId);
                    if (index < 0) {
                        // false keeps each child's own interpolator instead of one shared by the
                        // set.
                        animationSet = new AnimationSet(false);
                        animations.put(groupId, animationSet);
                    } else animationSet = animations.get(animations.keyAt(index));

                    if (animationSet != null && ac != null) {
                        anim.setStartOffsetTime(0);
                        animationSet.addAnimation(anim.getAnimation());
                    }
                }
                // The start is posted to the view's message queue after delay milliseconds; the
                // sets stay in ascending group id order, as a SparseArray keeps its keys.
                view.postDelayed(new StartAnimationTask(this, animations), delay);
            }
        }
    }



    /** The animation is over: the widget lets go of it, unless it holds another one by now. */
    final void popAnimationRequest() {
        if (widget.getAnimationObject() == this) {
            widget.onWidgetAnimationEnd();
        }
    }

    /**
     * Plays the set at index: forward runs use each child's forward interpolator and an
     * AnimationEndListener2, reverse runs use the reverse interpolator and a
     * SwapAnimationListener; both listeners get this object, the index, the view and the whole
     * array.
     */
    final void playAnimationSet(final View view, final SparseArray<AnimationSet> animations, final int index, final boolean forward) {
        if (forward) {
            // A negative index plays nothing.
            if (index >= 0) {
                final AnimationSet set = animations.get(animations.keyAt(index));
                Animation[] allAnims = set.getAnimations().toArray(new Animation[]{});
                for (Animation a : allAnims) {
                    // Each child must be an InterpolatedAnimation, or this cast throws.
                    a.setInterpolator(((InterpolatedAnimation) a).getForwardInterpolator());
                }
                view.startAnimation(set);
                set.setAnimationListener(new AnimationEndListener2(this, index, animations, view, forward));
            }
        } else if (index >= 0 && animations.size() > index) {
            final AnimationSet set = animations.get(animations.keyAt(index));
            Animation[] allAnims = set.getAnimations().toArray(new Animation[]{});
            for (Animation a : allAnims) {
                a.setInterpolator(((InterpolatedAnimation) a).getReverseInterpolator());
            }
            view.startAnimation(set);
            set.setAnimationListener(new SwapAnimationListener(this, index, view, animations, forward));
        }
    }

    /**
     * Only stores the widget; the view, sizes, options and callbacks stay unset until
     * onKeyframesUpdated.
     */
    public CSSViewAnimations(LuaWidget widget) {
        this.widget = widget;
    }
}
