/*
 * A SeekBar that builds and owns a vertical container holding itself above a row of two text
 * labels, and assembles its thumb, track and label drawables from configured sources. Most setters
 * only record values or mark the track dirty; initLayout (guarded to run once) or refreshLayout
 * applies them through updateDrawables, which rebuilds the thumb, padding, layered track and label
 * visibility, then forces a redraw. The SeekBar runs from 0 to max while callers see min to
 * min+max: getCurrentValue adds min back, and snapProgress turns the requested value into a
 * SeekBar position. Touch events reaching the container are passed to touchListener before normal
 * interception.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import app.segment.AnimationEvent;
import app.segment.ConfigReader;
import app.segment.CornerDrawable;
import app.segment.DefaultSizeProvider;
import app.segment.LegacySliderDrawable;
import app.segment.SliderLayerDrawable;

public final class SliderWidget extends SeekBar
{
    // ── drawable state ───────────────────────────────────────────────
    private LayerDrawable progressLayers;
    /**
     * Rebuilt on every updateDrawables; the previous instance's bounds are copied onto the new
     * one.
     */
    private StateListDrawable thumbDrawable;
    /**
     * Changing either source sets progressDirty so the next updateDrawables rebuilds the track
     * instead of reusing progressDrawable.
     */
    private DrawableSource progressSource    = null;
    private DrawableSource backgroundSource  = null;
    /**
     * Track last built by updateDrawables; reapplied unchanged while progressDirty is false.
     */
    private Drawable progressDrawable;
    private Drawable thumbDefault  = null;
    private Drawable thumbPressed  = null;
    /**
     * Platform default layers captured in the constructor on API 23+, used for whichever of
     * progress or background has no source.
     */
    private Drawable defaultProgressDrawable;
    private Drawable defaultBackgroundDrawable;

    // ── container ────────────────────────────────────────────────────
    private SliderContainer container   = null;
    private RelativeLayout labelLayout  = null;
    private TextView rightLabel         = null;
    private TextView leftLabel          = null;

    // ── labels ───────────────────────────────────────────────────────
    private DrawableSource leftLabelSkin  = null;
    private DrawableSource rightLabelSkin = null;
    private Drawable leftLabelBackground  = null;
    private Drawable rightLabelBackground = null;
    /**
     * Horizontal insets given to label backgrounds that are CornerDrawables.
     */
    private Rect labelInsets;
    private int labelInset;

    // ── value model ──────────────────────────────────────────────────
    private int min                 = 0;
    /**
     * Whether setProgressValue was called; snapProgress falls back to the midpoint max / 2 when it
     * was not.
     */
    private boolean progressSet;
    /**
     * Package-visible so the container can forward intercepted touches; cleared by cleanup.
     */
    AnimationEvent touchListener;
    private int keyIncrement        = 1;
    /**
     * Requested value in caller units (including min), not a SeekBar position; applied only by
     * snapProgress.
     */
    private int progress            = 0;
    /**
     * Mirrors the SeekBar max, so the caller range is min..min+max.
     */
    private int max;
    private boolean progressDirty = false;

    // ── layout params ────────────────────────────────────────────────
    private LinearLayout.LayoutParams containerParams;
    private LinearLayout.LayoutParams sliderParams;
    private RelativeLayout.LayoutParams labelParams;
    /**
     * Added to the horizontal thumb inset when padding is computed, and only used while
     * customThumbOffset is negative.
     */
    private android.graphics.Rect innerPadding = new android.graphics.Rect(0, 0, 0, 0);
    private boolean laidOut             = false;

    // ── custom thumb offset ──────────────────────────────────────────
    private int customThumbOffset;

    // ── track thickness ──────────────────────────────────────────────
    private int thickness = DrawableSource.dpToPx(20);


    public SliderWidget(KonyMain ctx)
    {
        super(ctx);
        customThumbOffset = -1;
        int inset = DrawableSource.dpToPx(1);
        labelInset = inset;
        // One-dp inset on the left and right only.
        labelInsets = new Rect(inset, 0, inset, 0);
        progressSet = false;

        container    = new SliderContainer(ctx);
        labelLayout  = new RelativeLayout(ctx);
        container.setOrientation(LinearLayout.VERTICAL);

        containerParams  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sliderParams     = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams      = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        leftLabel  = new TextView(getContext());
        rightLabel = new TextView(getContext());
        // Empty text keeps each label hidden by updateDrawables until text is set.
        leftLabel.setText("");
        rightLabel.setText("");

        RelativeLayout.LayoutParams leftLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        leftLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        RelativeLayout.LayoutParams rightLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        leftLabel.setLayoutParams(leftLP);
        rightLabel.setLayoutParams(rightLP);
        labelLayout.addView(leftLabel);
        labelLayout.addView(rightLabel);

        // On API 23+ the platform progress drawable is searched for a LayerDrawable, either itself
        // or the first LayerDrawable child of a StateListDrawable, so its progress and background
        // layers can fill gaps later; if none is found both defaults stay null.
        if (KonyMain.mSDKVersion >= 23)
        {
            Drawable drawable = getProgressDrawable();
            LayerDrawable layers = null;
            if (drawable instanceof LayerDrawable)
            {
                layers = (LayerDrawable) drawable;
            }
            else if (drawable instanceof StateListDrawable)
            {
                DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState)
                        ((StateListDrawable) drawable).getConstantState();
                Drawable[] children = dcs.getChildren();

                if (children != null && children.length > 0)
                {
                    for (int i = 0; i < children.length; i++)
                    {
                        if (children[i] instanceof LayerDrawable)
                        {
                            layers = (LayerDrawable) children[i];
                            break;
                        }
                    }
                }
            }

            if (layers != null)
            {
                defaultProgressDrawable   = layers.findDrawableByLayerId(android.R.id.progress);
                defaultBackgroundDrawable = layers.findDrawableByLayerId(android.R.id.background);
            }
        }
        if (KonyMain.mSDKVersion >= 21)
        {
            // Keeps the track drawn continuously under the thumb instead of split around it.
            setSplitTrack(false);
        }
    }

    public final void setHeight(int height)
    {
        containerParams.height = height;
        container.setLayoutParams(containerParams);
    }

    /**
     * Width 0 with a weight lets a horizontal LinearLayout parent share out the space; the params
     * are not reapplied here, so this takes effect when they are next set on the container, e.g.
     * by initLayout, setHeight or setWidth.
     */
    public final void setWeight(float weight)
    {
        containerParams.width = 0;
        containerParams.weight = weight;
    }

    public final void setWidth(int width)
    {
        containerParams.width = width;
        container.setLayoutParams(containerParams);
    }

    /**
     * Only stores and flags; the drawable is created on the next updateDrawables.
     */
    public final void setBackgroundSource(DrawableSource src)
    {
        backgroundSource = src;
        progressDirty = true;
    }

    public final void setProgressSource(DrawableSource src)
    {
        progressSource = src;
        progressDirty = true;
    }

    /**
     * The label background is created here rather than at layout time; a null skin clears it.
     */
    public final void setLeftLabelSkin(DrawableSource skin)
    {
        leftLabelSkin = skin;
        leftLabelBackground = (leftLabelSkin != null) ? leftLabelSkin.createBackground(true) : null;
    }

    public final void setRightLabelSkin(DrawableSource skin)
    {
        rightLabelSkin = skin;
        rightLabelBackground = (rightLabelSkin != null) ? rightLabelSkin.createBackground(true) : null;
    }

    /**
     * A non-empty string is resolved as a drawable name; any other value, including an empty
     * string, goes to drawableFrom. Used only at the next updateDrawables.
     */
    public final void setThumbDefault(Object val)
    {
        if (val instanceof String && !((String) val).equalsIgnoreCase(""))
        {
            thumbDefault = DrawableSource.drawableFromName((String) val);
        }
        else
        {
            thumbDefault = DrawableSource.drawableFrom(val);
        }
    }

    public final void setThumbPressed(Object val)
    {
        if (val instanceof String && !((String) val).equalsIgnoreCase(""))
        {
            thumbPressed = DrawableSource.drawableFromName((String) val);
        }
        else
        {
            thumbPressed = DrawableSource.drawableFrom(val);
        }
    }

    public final void setContainerGravity(int gravity)
    {
        containerParams.gravity = gravity;
        container.setGravity(gravity);
    }

    /**
     * Nothing happens at API 3 or below. A null description marks the view unimportant for
     * accessibility on API 16+, keeping any earlier description, and clears the description below
     * 16.
     */
    public final void setAccessibilityDescription(String desc)
    {
        if (KonyMain.mSDKVersion > 3)
        {
            if (desc != null)
            {
                setContentDescription(desc);
                if (KonyMain.mSDKVersion >= 16)
                {
                    setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            }
            else if (KonyMain.mSDKVersion >= 16)
            {
                setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            else
            {
                setContentDescription("");
            }
        }
    }

    public final void setContainerVisibility(int visibility)
    {
        container.setVisibility(visibility);
    }

    public final void applyMargins(int[] m)
    {
        LayoutUtils.applyMargins(m, container, containerParams);
    }

    public final void setRightLabelText(String text)
    {
        rightLabel.setText(text);
    }

    public final void setLeftLabelText(String text)
    {
        leftLabel.setText(text);
    }

    /**
     * Used only when a track is next built: on API 23+ that is the first SliderLayerDrawable, on
     * older versions each LegacySliderDrawable; neither happens unless progressDirty is set.
     */
    public final void setTrackThickness(int thicknessDp)
    {
        thickness = DrawableSource.dpToPx(thicknessDp);
    }

    /**
     * Also drives the rounding in getCurrentValue and snapProgress.
     */
    public final void setKeyIncrement(int inc)
    {
        keyIncrement = inc;
        setKeyProgressIncrement(keyIncrement);
    }

    public final void setMaxValue(int mx)
    {
        max = mx;
        setMax(mx);
    }

    /**
     * Only stored; it shifts values in getCurrentValue and snapProgress but never reaches the
     * SeekBar.
     */
    public final void setMinValue(int mn)
    {
        min = mn;
    }

    /**
     * Not applied to the SeekBar until snapProgress runs, which happens on the first
     * attachToContainer.
     */
    public final void setProgressValue(int prog)
    {
        progress   = prog;
        progressSet = true;
    }

    public final void setCustomThumbOffset(int offset)
    {
        customThumbOffset = offset;
    }

    /**
     * Expects at least four entries in left, top, right, bottom order.
     */
    public final void setInnerPadding(int[] padding)
    {
        innerPadding.left   = padding[0];
        innerPadding.top    = padding[1];
        innerPadding.right  = padding[2];
        innerPadding.bottom = padding[3];
    }


    /**
     * Detaches drawable callbacks so the drawables no longer call back into this view, and drops
     * the touch listener.
     */
    public final void cleanup()
    {
        if (progressDrawable != null)
        {
            progressDrawable.setCallback(null);
        }
        if (thumbDefault != null)
        {
            thumbDefault.setCallback(null);
        }
        if (thumbPressed != null)
        {
            thumbPressed.setCallback(null);
        }
        touchListener = null;
    }

    // ── layout lifecycle ─────────────────────────────────────────────

    public final void initLayout()
    {
        // Later calls are no-ops; refreshLayout reapplies drawables after this.
        if (laidOut) return;

        // Attaching first also snaps the initial progress, so the redraw nudge at the end of
        // updateDrawables acts on the snapped value.
        attachToContainer();
        updateDrawables();
        container.setLayoutParams(containerParams);
        laidOut = true;
    }

    public final View getContainer()
    {
        return container;
    }

    public final void refreshLayout()
    {
        updateDrawables();
        // Reapplying the existing params requests a new layout; if the container has none yet only
        // the drawables are updated.
        ViewGroup.LayoutParams lp = container.getLayoutParams();
        if (lp != null)
        {
            container.setLayoutParams(lp);
        }
    }

    // ── drawable orchestration ───────────────────────────────────────

    public final void updateDrawables()
    {
        // ── thumb ────────────────────────────────────────────────────
        Rect bounds = null;
        // Bounds are kept so the new thumb draws in place until the next layout pass.
        if (thumbDrawable != null)
        {
            bounds = thumbDrawable.getBounds();
        }
        thumbDrawable = new StateListDrawable();
        // Pressed, selected and focused states are added before EMPTY_STATE_SET because a
        // StateListDrawable takes the first matching entry and the empty set matches every state.
        if (thumbPressed != null)
        {
            thumbDrawable.addState(PRESSED_ENABLED_WINDOW_FOCUSED_STATE_SET, thumbPressed);
            thumbDrawable.addState(SELECTED_WINDOW_FOCUSED_STATE_SET, thumbPressed);
            thumbDrawable.addState(FOCUSED_WINDOW_FOCUSED_STATE_SET, thumbPressed);
        }
        if (thumbDefault != null)
        {
            thumbDrawable.addState(EMPTY_STATE_SET, thumbDefault);
        }
        // With neither image set, the new list is not installed and the current thumb stays.
        if (thumbDefault != null || thumbPressed != null)
        {
            if (bounds != null)
            {
                thumbDrawable.setBounds(bounds);
            }
            setThumb(thumbDrawable);
            if (customThumbOffset >= 0)
            {
                setThumbOffset(customThumbOffset);
            }
            thumbDrawable.setState(EMPTY_STATE_SET);
        }

        // ── inner padding ────────────────────────────────────────────
        if (customThumbOffset < 0)
        {
            int lp = innerPadding.left;
            int rp = innerPadding.right;
            int tp = innerPadding.top;
            int bp = innerPadding.bottom;
            int thumbInset;
            if (thumbDefault != null)
            {
                thumbInset = Math.abs(thumbDefault.getIntrinsicWidth() / 2 - getThumbOffset());
            }
            else
            {
                thumbInset = getThumbOffset();
            }
            setPadding(lp + thumbInset, tp, rp + thumbInset, bp);
        }

        // ── progress / background ────────────────────────────────────
        Drawable progressDraw = null;
        Drawable backgroundDraw = null;

        // Reuse the built track unless a source changed since it was built.
        if (progressDrawable != null && !progressDirty)
        {
            setProgressDrawable(progressDrawable);
        }
        else
        {
            if (progressSource != null)
            {
                progressDraw = progressSource.createDrawable();
            }
            if (backgroundSource != null)
            {
                backgroundDraw = backgroundSource.createDrawable();
            }
            // When neither source yields a drawable, progressDrawable keeps its old value and is
            // reapplied if not null.
            if (progressDraw != null || backgroundDraw != null)
            {
                if (KonyMain.mSDKVersion >= 23)
                {
                    if (progressDraw == null)
                    {
                        progressDraw = defaultProgressDrawable;
                    }
                    else
                    {
                        // Wrapping in a horizontal ClipDrawable lets the SeekBar's level reveal
                        // only the filled share of the custom progress image.
                        progressDraw = new ClipDrawable(progressDraw, 3, ClipDrawable.HORIZONTAL);
                    }
                    if (backgroundDraw == null)
                    {
                        backgroundDraw = defaultBackgroundDrawable;
                    }
                    // The layer drawable is created once and later updated by swapping layers by
                    // id; progress and secondary progress share one drawable.
                    if (progressLayers == null)
                    {
                        progressLayers = new SliderLayerDrawable(new Drawable[]
                        {
                            backgroundDraw, progressDraw, progressDraw
                        }, thickness);
                        progressLayers.setId(0, android.R.id.background);
                        progressLayers.setId(1, android.R.id.progress);
                        progressLayers.setId(2, android.R.id.secondaryProgress);
                    }
                    else
                    {
                        progressLayers.setDrawableByLayerId(android.R.id.progress, progressDraw);
                        progressLayers.setDrawableByLayerId(android.R.id.secondaryProgress, progressDraw);
                        progressLayers.setDrawableByLayerId(android.R.id.background, backgroundDraw);
                    }
                    progressDraw = progressLayers;
                }
                else
                {
                    // Below API 23 the current platform drawable and the custom layers are
                    // combined into a new LegacySliderDrawable on each rebuild.
                    progressDraw = new LegacySliderDrawable(
                            getProgressDrawable(), progressDraw, backgroundDraw, thickness);
                }
                progressDrawable = progressDraw;
            }
            if (progressDrawable != null)
            {
                setProgressDrawable(progressDrawable);
            }
            // Cleared even when no drawable was built, so the sources are not retried until set
            // again.
            progressDirty = false;
        }

        // ── labels ───────────────────────────────────────────────────
        if ((leftLabel.getText()).equals(""))
        {
            leftLabel.setVisibility(View.GONE);
        }
        else
        {
            if (leftLabelSkin != null)
            {
                leftLabelSkin.applyTo(leftLabel);
            }
            if (leftLabelBackground != null && leftLabelBackground instanceof CornerDrawable)
            {
                CornerDrawable cd = (CornerDrawable) leftLabelBackground;
                cd.setInsets(labelInsets);
            }
            leftLabel.setBackgroundDrawable(leftLabelBackground);
            leftLabel.setVisibility(View.VISIBLE);
        }

        if (rightLabel.getText().equals(""))
        {
            rightLabel.setVisibility(View.GONE);
        }
        else
        {
            if (rightLabelSkin != null)
            {
                rightLabelSkin.applyTo(rightLabel);
            }
            if (rightLabelBackground != null && rightLabelBackground instanceof CornerDrawable)
            {
                CornerDrawable cd = (CornerDrawable) rightLabelBackground;
                cd.setInsets(labelInsets);
            }
            rightLabel.setBackgroundDrawable(rightLabelBackground);
            rightLabel.setVisibility(View.VISIBLE);
        }

        // nudge to force redraw
        int prog = getProgress();
        if (prog == this.getMax())
        {
            setProgress(prog - 1);
            setProgress(prog + 1);
        }
        else
        {
            setProgress(getProgress() + 1);
            setProgress(getProgress() - 1);
        }
    }

    // ── getters ──────────────────────────────────────────────────────

    public final int getKeyIncrement()  { return keyIncrement; }
    public final int getMinValue()      { return min; }
    public final int getMaxValue()      { return max; }

    /**
     * Rounds the position down to a multiple of keyIncrement, then adds min. Example: keyIncrement
     * 5, progress 23, min 10 gives 20 + 10 = 30.
     */
    public final int getCurrentValue()
    {
        int raw = getProgress();
        int adjusted = raw;
        if (keyIncrement > 1)
        {
            adjusted = raw / keyIncrement * keyIncrement;
        }
        return adjusted + min;
    }

    /**
     * With keyIncrement above 1, the requested value minus min is clamped to 0..max (or the
     * midpoint when unset) and rounded to the nearest multiple. Example: min 10, progress 33,
     * increment 5, max 100: offset 23, round(4.6) = 5, position 25.
     */
    public final void snapProgress()
    {
        if (keyIncrement > 1)
        {
            int stored = 0;
            if (progressSet)
            {
                int offset = progress - min;
                if (offset >= 0)
                {
                    stored = offset > max ? max : offset;
                }
            }
            else
            {
                stored = max / 2;
            }
            if (stored > 0)
            {
                int periods = Math.round((float) stored / keyIncrement);
                stored = periods * keyIncrement;
            }
            setProgress(stored);
            return;
        }

        // Without increments, a positive request is offset by min, with values above max set to
        // getMax and negative results to 0. A request of 0 or below is passed through as progress
        // - min if set, otherwise the midpoint is used.
        int target;
        if (progress > 0)
        {
            target = progress - min;
            if (target > max)
            {
                target = getMax();
            }
            else if (target < 0)
            {
                setProgress(0);
                return;
            }
        }
        else
        {
            if (progressSet)
            {
                setProgress(progress - min);
                return;
            }
            target = max / 2;
        }
        setProgress(target);
    }

    /**
     * The indexOfChild check keeps this from adding views twice, and snapProgress runs only on the
     * first attach; the slider sits above the label row.
     */
    public final void attachToContainer()
    {
        if (container.indexOfChild(this) == -1)
        {
            labelLayout.setLayoutParams(labelParams);
            container.addView(this, sliderParams);
            container.addView(labelLayout);
            snapProgress();
        }
    }

    public final void setInteractive(boolean enabled)
    {
        setFocusable(enabled);
        setEnabled(enabled);
    }

    // ── container (inner class) ──────────────────────────────────────

    final class SliderContainer extends LinearLayout implements DefaultSizeProvider
    {
        private SliderWidget slider;

        public SliderContainer(Context ctx)
        {
            super(ctx);
            slider = SliderWidget.this;
        }

        @Override
        public final long getDefaultWidth()
        {
            long dim = ConfigReader.getLong("SliderWidth");
            return dim;
        }

        @Override
        public final long getDefaultHeight()
        {
            long dim = ConfigReader.getLong("SliderHeight");
            return dim;
        }

        /**
         * Every intercepted event is shown to the listener first; the default result is returned,
         * so the listener only observes and never takes the gesture from children.
         */
        @Override
        public final boolean onInterceptTouchEvent(MotionEvent event)
        {
            if (slider.touchListener != null)
            {
                slider.touchListener.handleTouch(event);
            }
            return super.onInterceptTouchEvent(event);
        }
    }
}
