/*
 * Implements a button that sits inside its own LinearLayout container. The button builds its
 * background and text colors from up to four per-state styles: normal, focused, pressed and
 * disabled. Style setters store each style and create its drawable. applyBackground then merges
 * these with any loaded image and padding into a StateListDrawable, a text ColorStateList and an
 * optional tint list. attach adds the button to the container once and then applies the
 * background. Images can come from a URI, a byte array, a bitmap or an asynchronous stream decode;
 * currentBitmap holds the decoded bitmap and is recycled when it is replaced. It can also draw a
 * separate overlay label and offer a context menu built from MenuEntry items.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import segment.BackgroundProvider;
import app.segment.CornerDrawable;
import segment.ImageLoader;
import app.segment.ScaledBitmapDrawable;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class StyledButton extends AppCompatButton implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, LayoutDelegate
{
    /**
     * The negated attribute matches any state in which enabled is absent, so the same array serves
     * as the disabled entry in both the background state list and the color lists.
     */
    private static final int[] DISABLED_STATE_SET = new int[]{-android.R.attr.state_enabled};
    /**
     * Guards attach so the button is added to the container at most once.
     */
    private boolean added;
    /**
     * Only when this is set does fitHeight resize the container.
     */
    private boolean matchHeight;
    /**
     * Built by applyBackground when more than one state drawable exists, and dropped by cleanup.
     */
    private StateListDrawable stateBackground;
    /**
     * -1 means no override; otherwise applyStateStyle reapplies this color after every state
     * style.
     */
    private int overrideTextColor;
    private BlurOverlay overlay;
    /**
     * onDraw draws textDrawer only while this is true; setLabel keeps it in step with the label.
     */
    private boolean hasText;
    /**
     * Holds the text color list and is then reused for the background tint list when a tint
     * applies.
     */
    private ColorStateList textColorStates;
    private BackgroundProvider backgroundProvider;
    private int imageWidth;
    private int imageHeight;
    private boolean hasImageRatio;
    /**
     * Last percent given to setScale, kept so reapplyScale can repeat it.
     */
    private int sizePercent;
    /**
     * Only reported back through isTouchable; nothing in this class changes input handling from
     * it.
     */
    private boolean tapEnabled;
    /**
     * When set, applyBackground puts normalImage and focusedImage in place of the style drawables.
     */
    private Drawable normalImage;
    private Drawable focusedImage;
    private DrawableSource focusedStyle;
    private DrawableSource normalStyle;
    private DrawableSource pressedStyle;
    private DrawableSource disabledStyle;
    /**
     * The background the button had right after construction, used wherever a style asks for the
     * default background.
     */
    private Drawable defaultBackground;
    /**
     * Margins of the container in left, top, right, bottom order, also passed to
     * LayoutUtils.adjustHeight.
     */
    private int[] paddingValues;
    private Rect basePadding;
    private Rect scaledPadding;
    private TextOverlay textDrawer;
    /**
     * The bitmap decoded by this view itself; recycleBitmap frees it before a new image replaces
     * it.
     */
    private Bitmap currentBitmap;
    /**
     * wrapperParams place the container in its parent, buttonParams place this button inside the
     * container.
     */
    private LinearLayout.LayoutParams wrapperParams;
    private LinearLayout.LayoutParams buttonParams;
    private LinearLayout container;
    private Vector<MenuEntry> menuItems;
    private MenuListener menuListener;
    /**
     * Per-state backgrounds built by the style setters; applyBackground may replace normal and
     * focused ones with images.
     */
    private Drawable focusedDrawable;
    private Drawable normalDrawable;
    private Drawable disabledDrawable;
    private Drawable pressedDrawable;
    private Context context;
    private Handler mHandler;

    public StyledButton(final Context context) {
        super(context);
        this.normalImage = null;
        this.focusedImage = null;
        this.focusedStyle = null;
        this.normalStyle = null;
        this.pressedStyle = null;
        this.disabledStyle = null;
        this.paddingValues = new int[]{0, 0, 0, 0};
        this.basePadding = null;
        this.scaledPadding = null;
        this.currentBitmap = null;
        this.wrapperParams = null;
        this.buttonParams = null;
        this.container = null;
        this.focusedDrawable = null;
        this.normalDrawable = null;
        this.disabledDrawable = null;
        this.pressedDrawable = null;
        this.overlay = null;
        this.added = false;
        this.overrideTextColor = -1;
        this.menuItems = null;
        this.menuListener = null;
        this.hasText = false;
        this.textDrawer = null;
        this.tapEnabled = false;
        this.context = context;
        // init reads this.context to build the container, so the field must be assigned before it
        // runs.
        this.init();
    }

    public StyledButton(final Context context, final int n) {
        super(context, null, 0);
        this.normalImage = null;
        this.focusedImage = null;
        this.focusedStyle = null;
        this.normalStyle = null;
        this.pressedStyle = null;
        this.disabledStyle = null;
        this.paddingValues = new int[]{0, 0, 0, 0};
        this.basePadding = null;
        this.scaledPadding = null;
        this.currentBitmap = null;
        this.wrapperParams = null;
        this.buttonParams = null;
        this.container = null;
        this.focusedDrawable = null;
        this.normalDrawable = null;
        this.disabledDrawable = null;
        this.pressedDrawable = null;
        this.overlay = null;
        this.added = false;
        this.overrideTextColor = -1;
        this.menuItems = null;
        this.menuListener = null;
        this.hasText = false;
        this.textDrawer = null;
        this.tapEnabled = false;
        this.context = context;
        this.init();
    }

    /**
     * An underlined style wraps the whole string in one UnderlineSpan; a null or non-underlined
     * style sets the plain string.
     */
    private void applyText(final String s, final DrawableSource widgetStyle) {
        if (widgetStyle == null || !widgetStyle.isUnderlined()) {
            super.setText(s);
            return;
        }
        final SpannableString text = new SpannableString(s);
        text.setSpan(new UnderlineSpan(), 0, text.length(), 0);
        super.setText(text);
    }

    /**
     * Pressed is checked first and falls back to the focused style; an unpressed, unfocused view
     * uses the normal style or DrawableSource.applyDefault. A focused view with no focused style
     * keeps its current look. The override color is applied last so it beats any style color.
     */
    private void applyStateStyle() {
        if (this.isPressed()) {
            if (this.pressedStyle != null) {
                this.pressedStyle.applyTo(this);
            }
            else if (this.focusedStyle != null) {
                this.focusedStyle.applyTo(this);
            }
        }
        else if (!this.isFocused()) {
            if (this.normalStyle != null) {
                this.normalStyle.applyTo(this);
            }
            else {
                DrawableSource.applyDefault(this, false);
            }
        }
        else if (this.focusedStyle != null) {
            this.focusedStyle.applyTo(this);
        }
        if (this.overrideTextColor != -1) {
            this.setTextColor(this.overrideTextColor);
        }
    }

    /**
     * The field is cleared after recycling, so a repeated call does nothing.
     */
    private void recycleBitmap() {
        if (this.currentBitmap != null) {
            this.currentBitmap.recycle();
            this.currentBitmap = null;
        }
    }

    /**
     * The background present at this point is captured as both the default and the initial normal
     * drawable before any style replaces it. The container starts empty; attach adds the button
     * later.
     */
    private void init() {
        this.normalDrawable = this.defaultBackground = this.getBackground();
        this.container = new LinearLayout(this.context);
        this.wrapperParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOnCreateContextMenuListener(this);
        // The drawing cache is turned on only when KonyMain.mSDKVersion is above 14.
        if (KonyMain.mSDKVersion > 14) {
            this.setDrawingCacheEnabled(true);
        }
    }

    @Override
    public final void setTouchable(final boolean tapEnabled) {
        this.tapEnabled = tapEnabled;
    }

    /**
     * Gravity goes both into wrapperParams, placing the container in its parent, and onto the
     * container, placing the button inside it. The tag lets code holding only the container reach
     * this button.
     */
    public final void setContainerGravity(final int gravity) {
        this.wrapperParams.gravity = gravity;
        this.container.setGravity(gravity);
        this.container.setTag(this);
    }

    /**
     * The overlay is created on first use and kept for later calls; the second value is truncated
     * to an int.
     */
    public final void setOverlay(final float n, final float n2) {
        if (this.overlay == null) {
            this.overlay = new BlurOverlay();
        }
        this.overlay.showBlur(this, n, (int)n2);
    }

    /**
     * options must be the ones filled by the decode that produced bitmap, since its outWidth and
     * outHeight drive onMeasure. Normal and focused states share one drawable.
     */
    public final void applyBitmap(final BitmapFactory.Options options, final Bitmap bitmap) {
        this.focusedImage = (this.normalImage = new ScaledBitmapDrawable(bitmap));
        // onMeasure uses the ratio of the image's height to its width.
        this.imageWidth = options.outWidth;
        this.imageHeight = options.outHeight;
        // The ratio is enabled only for a positive width, which keeps onMeasure from dividing
        // by zero.
        if (this.imageWidth > 0) {
            this.hasImageRatio = true;
        }
    }

    public final void setBackgroundProvider(final BackgroundProvider backgroundProvider) {
        this.backgroundProvider = backgroundProvider;
    }

    /**
     * From API 16 on, 1 and 2 are the View.IMPORTANT_FOR_ACCESSIBILITY_YES and NO values. Between
     * versions 4 and 15, a null description is cleared to an empty string. At version 3 or below
     * nothing changes.
     */
    public final void setAccessibilityDescription(final String contentDescription) {
        if (KonyMain.mSDKVersion > 3) {
            if (contentDescription != null) {
                this.setContentDescription(contentDescription);
                if (KonyMain.mSDKVersion >= 16) {
                    this.setImportantForAccessibility(1);
                }
            }
            else if (KonyMain.mSDKVersion >= 16) {
                this.setImportantForAccessibility(2);
            }
            else {
                this.setContentDescription("");
            }
        }
    }

    /**
     * An image loaded by path records no size, so the ratio is switched off and onMeasure keeps
     * the measured height.
     */
    public final void setNormalImage(final String s) {
        this.normalImage = (s != null) ? DrawableSource.loadDrawable(s) : null;
        this.hasImageRatio = false;
    }

    public final void setFocusedImage(final String s) {
        this.focusedImage = (s != null) ? DrawableSource.loadDrawable(s) : null;
    }

    /**
     * Each side is scaled with integer division, for example a base left of 20 at 150 gives 30,
     * and 15 at 33 gives 4. Without setBasePadding only the percent is stored. applyBackground
     * then rebuilds the background with the new padding.
     */
    @Override
    public final void setScale(final int sizePercent) {
        this.sizePercent = sizePercent;
        if (this.basePadding != null && this.scaledPadding != null) {
            final int left = this.basePadding.left;
            final int top = this.basePadding.top;
            final int right = this.basePadding.right;
            final int bottom = this.basePadding.bottom;
            this.scaledPadding.left = left * sizePercent / 100;
            this.scaledPadding.top = top * sizePercent / 100;
            this.scaledPadding.right = right * sizePercent / 100;
            this.scaledPadding.bottom = bottom * sizePercent / 100;
        }
        this.applyBackground();
    }

    /**
     * The target comes from LayoutUtils.adjustHeight with the container margins. If the measured
     * height already matches, the method returns without a layout pass. The minimum height is set
     * on the container, not on the button.
     */
    public final void fitHeight(final int n) {
        if (!this.matchHeight) {
            return;
        }
        final int height = LayoutUtils.adjustHeight(n, this.paddingValues);
        if (this.getMeasuredHeight() == height) {
            return;
        }
        this.container.setMinimumHeight(height);
        this.container.requestLayout();
    }

    /**
     * The previous bitmap is recycled whether or not the new decode succeeds. The image does not
     * show until applyBackground runs, for example through attach, reapplyLayout or refreshStyles.
     */
    public final void loadImage(final Uri uri) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        final Bitmap bitmap = ImageLoader.decodeUri(uri, options);
        this.recycleBitmap();
        if (bitmap == null) {
            return;
        }
        this.currentBitmap = bitmap;
        this.focusedImage = (this.normalImage = new ScaledBitmapDrawable(bitmap));
        this.imageWidth = options.outWidth;
        this.imageHeight = options.outHeight;
        if (this.imageWidth > 0) {
            this.hasImageRatio = true;
        }
    }

    public final void setMenuListener(final MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Exactly four entries are copied, so array needs at least four; they become margins of the
     * container through wrapperParams.
     */
    public final void setPaddingValues(final int[] array) {
        for (int i = 0; i < 4; ++i) {
            this.paddingValues[i] = array[i];
        }
        LayoutUtils.applyMargins(this.paddingValues, this.container, this.wrapperParams);
    }

    public final void setNormalDrawable(final Drawable normalDrawable) {
        this.normalDrawable = normalDrawable;
    }

    /**
     * Decoding runs in a BitmapDecodeTask, which also closes the stream; a null stream is ignored.
     */
    public final void loadImageStream(final InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        new BitmapDecodeTask().execute(new InputStream[]{inputStream});
    }

    /**
     * A null or whitespace-only label, such as "  ", clears hasText and blanks the drawer.
     * Otherwise the untrimmed text goes to the drawer. postInvalidate lets this be called off the
     * main thread.
     */
    public final void setLabel(final String text, final DrawableSource widgetStyle) {
        String s = text;
        if (text != null) {
            s = text;
            if (text.trim().length() <= 0) {
                s = null;
            }
        }
        if (s != null) {
            if (this.textDrawer == null) {
                this.textDrawer = new TextOverlay(this);
            }
            this.textDrawer.setText(text);
            if (widgetStyle != null) {
                this.textDrawer.setStyle(widgetStyle);
            }
            this.hasText = true;
        }
        else {
            this.hasText = false;
            if (this.textDrawer != null) {
                this.textDrawer.setText("");
            }
        }
        this.postInvalidate();
    }

    /**
     * Values are taken in left, top, right, bottom order. The scaled copy starts equal to the base
     * padding until setScale rescales it.
     */
    public final void setBasePadding(final int[] array) {
        this.basePadding = new Rect();
        this.basePadding.left = array[0];
        this.basePadding.top = array[1];
        this.basePadding.right = array[2];
        this.basePadding.bottom = array[3];
        this.scaledPadding = new Rect();
        this.scaledPadding.left = array[0];
        this.scaledPadding.top = array[1];
        this.scaledPadding.right = array[2];
        this.scaledPadding.bottom = array[3];
    }

    /**
     * Each drawable's callback is cleared before release so it no longer holds this view. The
     * background, context menu listener, click listener and overlay are removed too; call this
     * only when the button is being discarded.
     */
    public final void cleanup() {
        if (this.stateBackground != null) {
            this.stateBackground.setCallback(null);
        }
        this.stateBackground = null;
        if (this.normalDrawable != null) {
            this.normalDrawable.setCallback(null);
        }
        DrawableSource.releaseDrawable(this.normalDrawable);
        if (this.normalImage != null) {
            this.normalImage.setCallback(null);
        }
        DrawableSource.releaseDrawable(this.normalImage);
        if (this.focusedDrawable != null) {
            this.focusedDrawable.setCallback(null);
        }
        DrawableSource.releaseDrawable(this.focusedDrawable);
        if (this.focusedImage != null) {
            this.focusedImage.setCallback(null);
        }
        DrawableSource.releaseDrawable(this.focusedImage);
        if (this.disabledDrawable != null) {
            this.disabledDrawable.setCallback(null);
        }
        DrawableSource.releaseDrawable(this.disabledDrawable);
        if (this.defaultBackground != null) {
            this.defaultBackground.setCallback(null);
        }
        DrawableSource.releaseDrawable(this.defaultBackground);
        this.setBackgroundDrawable(null);
        this.setOnCreateContextMenuListener(null);
        this.setOnClickListener(null);
        this.releaseOverlay();
    }

    /**
     * After the normal drawing, the overlay is told to refresh its blur.
     */
    @Override
    protected final void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.overlay != null) {
            this.overlay.invalidateBlur();
        }
    }

    /**
     * Each press, focus or enabled change reapplies the text style matching the new state.
     */
    @Override
    protected final void drawableStateChanged() {
        super.drawableStateChanged();
        this.applyStateStyle();
    }

    /**
     * With n equal to -1 the second value acts as a flag: 0 makes the button VISIBLE and anything
     * else GONE. Otherwise it is passed straight through as a visibility. The container always
     * receives the raw value.
     */
    public final void setVisibilityState(final int n, final int visibility) {
        if (n == -1) {
            this.setVisibility((visibility != 0) ? View.GONE : View.VISIBLE);
        }
        else {
            this.setVisibility(visibility);
        }
        this.container.setVisibility(visibility);
    }

    /**
     * A null style falls back to the default background, as does a style that builds no drawable
     * and uses the default. A style that builds none and does not use the default leaves
     * normalDrawable null.
     */
    public final void setNormalStyle(final DrawableSource normalStyle) {
        this.normalStyle = normalStyle;
        if (this.normalStyle != null) {
            this.normalDrawable = this.normalStyle.createBackground(true);
            if (this.normalDrawable != null || !this.normalStyle.usesDefaultBackground()) {
                return;
            }
        }
        this.normalDrawable = this.defaultBackground;
    }

    /**
     * The listener is registered again because cleanup removes it.
     */
    public final void setMenuItems(final Vector<MenuEntry> menuItems) {
        this.menuItems = menuItems;
        this.setOnCreateContextMenuListener(this);
    }

    /**
     * Unlike setNormalStyle, a null style leaves no focused drawable, so applyBackground may use a
     * plain background.
     */
    public final void setFocusedStyle(final DrawableSource focusedStyle) {
        this.focusedStyle = focusedStyle;
        if (this.focusedStyle != null) {
            this.focusedDrawable = this.focusedStyle.createBackground(true);
            if (this.focusedDrawable == null && this.focusedStyle.usesDefaultBackground()) {
                this.focusedDrawable = this.defaultBackground;
            }
        }
        else {
            this.focusedDrawable = null;
        }
    }

    /**
     * array must not be null because its length is read. The old bitmap is recycled even if
     * decoding fails.
     */
    public final void setImageBytes(final byte[] array) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        final Bitmap decodeByteArray = BitmapFactory.decodeByteArray(array, 0, array.length, options);
        this.recycleBitmap();
        if (decodeByteArray == null) {
            return;
        }
        this.currentBitmap = decodeByteArray;
        this.applyBitmap(options, decodeByteArray);
    }

    public final void releaseOverlay() {
        if (this.overlay != null) {
            this.overlay.detachBlur();
            this.overlay = null;
        }
    }

    /**
     * Rebuilds the normal, focused and pressed drawables from their stored styles; applyBackground
     * puts any loaded images back in place over them.
     */
    public final void refreshStyles() {
        this.setNormalStyle(this.normalStyle);
        this.setFocusedStyle(this.focusedStyle);
        this.setPressedStyle(this.pressedStyle);
        this.applyBackground();
    }

    @Override
    public final void reapplyScale() {
        this.setScale(this.sizePercent);
    }

    @Override
    public final boolean isTouchable() {
        return this.tapEnabled;
    }

    public final void applyBackground() {
        // Padding comes from scaledPadding when set. Without it, the default background's padding
        // is used. Without either, fixed values of 12, 8, 12 and 12 dp apply.
        final Rect rect = new Rect();
        if (this.scaledPadding == null) {
            if (this.defaultBackground != null) {
                this.defaultBackground.getPadding(rect);
            }
            else {
                rect.left = DrawableSource.dpToPx(12);
                rect.top = DrawableSource.dpToPx(8);
                rect.right = DrawableSource.dpToPx(12);
                rect.bottom = DrawableSource.dpToPx(12);
            }
        }
        else {
            rect.left = this.scaledPadding.left;
            rect.right = this.scaledPadding.right;
            rect.top = this.scaledPadding.top;
            rect.bottom = this.scaledPadding.bottom;
        }
        // A non-null provided background wins outright: the state list, images and color and tint
        // lists below are all skipped.
        Drawable providedBackground;
        if (this.backgroundProvider != null) {
            providedBackground = this.backgroundProvider.provideBackground();
        }
        else {
            providedBackground = null;
        }
        if (providedBackground != null) {
            this.setBackgroundDrawable(providedBackground);
            this.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            return;
        }
        // These assignments stay in the fields, so the images keep replacing the style drawables
        // on later rebuilds.
        if (this.focusedImage != null) {
            this.focusedDrawable = this.focusedImage;
        }
        if (this.normalImage != null) {
            this.normalDrawable = this.normalImage;
        }
        if (this.normalDrawable instanceof CornerDrawable) {
            ((CornerDrawable)this.normalDrawable).setInsetPadding(rect);
        }
        // When every state uses the default background, focused and pressed are cleared so the
        // plain path below sets the default alone rather than a state list repeating it.
        if (this.normalDrawable == this.defaultBackground && this.focusedDrawable == this.defaultBackground && this.pressedDrawable == this.defaultBackground) {
            this.focusedDrawable = null;
            this.pressedDrawable = null;
        }
        // With focused and pressed both default, pressed is cleared so the pressed entries fall
        // back to the focused drawable.
        if (this.focusedDrawable == this.defaultBackground && this.pressedDrawable == this.defaultBackground) {
            this.pressedDrawable = null;
        }
        // Clearing the background first forces the view to take the drawable again even when it is
        // the same object. This reapplies its padding.
        if (this.focusedDrawable == null && this.pressedDrawable == null && this.disabledDrawable == null) {
            this.setBackgroundDrawable(null);
            this.setBackgroundDrawable(this.normalDrawable);
            // A CornerDrawable writes its own padding into rect, which replaces the computed
            // values.
            if (this.normalDrawable instanceof CornerDrawable) {
                ((CornerDrawable)this.normalDrawable).getPadding(rect);
            }
            this.setPadding(rect.left, rect.top, rect.right, rect.bottom);
        }
        else {
            // Each state drawable gets the computed padding as its inset before it enters the
            // state list.
            if (this.focusedDrawable instanceof CornerDrawable) {
                ((CornerDrawable)this.focusedDrawable).setInsetPadding(rect);
            }
            if (this.pressedDrawable instanceof CornerDrawable) {
                ((CornerDrawable)this.pressedDrawable).setInsetPadding(rect);
            }
            if (this.disabledDrawable instanceof CornerDrawable) {
                ((CornerDrawable)this.disabledDrawable).setInsetPadding(rect);
            }
            (this.stateBackground = new StateListDrawable()).addState(PRESSED_ENABLED_FOCUSED_STATE_SET, (this.pressedDrawable != null) ? this.pressedDrawable : this.focusedDrawable);
            // A StateListDrawable uses the first entry that matches, so the order matters. A
            // pressed, focused view hits the first entry. A focused but unpressed view hits
            // FOCUSED_STATE_SET. A disabled, unfocused view reaches only the last entry, which
            // falls back to normal when no disabled drawable exists.
            this.stateBackground.addState(FOCUSED_STATE_SET, this.focusedDrawable);
            this.stateBackground.addState(PRESSED_ENABLED_STATE_SET, (this.pressedDrawable != null) ? this.pressedDrawable : this.focusedDrawable);
            this.stateBackground.addState(ENABLED_STATE_SET, this.normalDrawable);
            this.stateBackground.addState(StyledButton.DISABLED_STATE_SET, (this.disabledDrawable != null) ? this.disabledDrawable : this.normalDrawable);
            this.setBackgroundDrawable(this.stateBackground);
            // Constant size makes the list report one size for all states, so switching states
            // does not resize the button.
            final StateListDrawable stateBackground = this.stateBackground;
            ((DrawableContainer.DrawableContainerState)stateBackground.getConstantState()).setConstantSize(true);
            // CornerDrawables carry the padding as their inset, so view padding is set only when
            // none is present.
            if (!(this.normalDrawable instanceof CornerDrawable) && !(this.focusedDrawable instanceof CornerDrawable) && !(this.pressedDrawable instanceof CornerDrawable) && !(this.disabledDrawable instanceof CornerDrawable)) {
                this.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            }
        }
        // These match the background's state order, except that enabled and disabled are swapped;
        // the two states are mutually exclusive, so their order does not matter.
        final int[][] array = { PRESSED_ENABLED_FOCUSED_STATE_SET, FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET, StyledButton.DISABLED_STATE_SET, ENABLED_STATE_SET };
        int normalColor;
        if (this.normalStyle != null) {
            normalColor = this.normalStyle.getTextColor();
        }
        else {
            // With no normal style the text defaults to opaque black, and disabled text later
            // defaults to grey.
            normalColor = -16777216;
        }
        // Focused falls back to normal and pressed falls back to focused. For example, a normal
        // style alone in red makes all enabled states red.
        int focusedColor = normalColor;
        if (this.focusedStyle != null) {
            focusedColor = this.focusedStyle.getTextColor();
        }
        int n = focusedColor;
        if (this.pressedStyle != null) {
            n = this.pressedStyle.getTextColor();
        }
        final int[] array2 = { n, focusedColor, n, (this.disabledStyle != null) ? this.disabledStyle.getTextColor() : -7829368, normalColor };
        this.textColorStates = new ColorStateList(array, array2);
        this.setTextColor(this.textColorStates);
        // A tint list is built only if at least one style has a non-zero tint. Missing styles
        // contribute 0 for their states, and the mode comes from the normal style or SRC_OVER.
        if ((this.normalStyle != null && this.normalStyle.hasBackgroundTint() && this.normalStyle.getBackgroundTint() != 0) || (this.focusedStyle != null && this.focusedStyle.hasBackgroundTint() && this.focusedStyle.getBackgroundTint() != 0) || (this.pressedStyle != null && this.pressedStyle.hasBackgroundTint() && this.pressedStyle.getBackgroundTint() != 0) || (this.disabledStyle != null && this.disabledStyle.hasBackgroundTint() && this.disabledStyle.getBackgroundTint() != 0)) {
            final int n2 = (this.normalStyle != null) ? this.normalStyle.getBackgroundTint() : 0;
            final int n3 = (this.focusedStyle != null) ? this.focusedStyle.getBackgroundTint() : 0;
            int pressedTint;
            if (this.pressedStyle != null) {
                pressedTint = this.pressedStyle.getBackgroundTint();
            }
            else {
                pressedTint = 0;
            }
            int disabledTint;
            if (this.disabledStyle != null) {
                disabledTint = this.disabledStyle.getBackgroundTint();
            }
            else {
                disabledTint = 0;
            }
            final int[] array3 = { pressedTint, n3, pressedTint, disabledTint, n2 };
            this.textColorStates = new ColorStateList(array, array3);
            ViewCompat.setBackgroundTintList(this, this.textColorStates);
            ViewCompat.setBackgroundTintMode(this, (this.normalStyle != null) ? this.normalStyle.getBackgroundTintMode() : PorterDuff.Mode.SRC_OVER);
        }
        // Runs last so state styles and any override color are applied over the new color list.
        this.applyStateStyle();
    }

    /**
     * The caller still has to add getContainer() to a parent; the button itself lives inside the
     * container.
     */
    public final void attach() {
        if (this.added) {
            return;
        }
        this.container.addView(this, this.buttonParams);
        this.container.setLayoutParams(this.wrapperParams);
        this.applyBackground();
        this.added = true;
    }

    public final View getContainer() {
        return this.container;
    }

    /**
     * Use this after changing wrapperParams through setHeight, setWidth, setWeight or
     * setFillWidth, so the container takes them and the background is rebuilt.
     */
    public final void reapplyLayout() {
        this.container.setLayoutParams(this.wrapperParams);
        this.applyBackground();
    }

    /**
     * A style that builds no drawable but uses the default falls back to the default background; a
     * null style clears the pressed drawable.
     */
    public final void setPressedStyle(final DrawableSource pressedStyle) {
        this.pressedStyle = pressedStyle;
        if (this.pressedStyle != null) {
            this.pressedDrawable = this.pressedStyle.createBackground(true);
            if (this.pressedDrawable == null && this.pressedStyle.usesDefaultBackground()) {
                this.pressedDrawable = this.defaultBackground;
            }
        }
        else {
            this.pressedDrawable = null;
        }
    }

    /**
     * Unlike the other state setters, no default-background fallback applies here.
     */
    public final void setDisabledStyle(final DrawableSource disabledStyle) {
        this.disabledStyle = disabledStyle;
        this.disabledDrawable = ((this.disabledStyle != null) ? this.disabledStyle.createBackground(true) : null);
    }

    /**
     * The color is stored so it survives later state changes and background rebuilds.
     */
    public final void setTextColorStyle(final DrawableSource widgetStyle) {
        this.overrideTextColor = widgetStyle.getTextColor();
        this.setTextColor(widgetStyle.getTextColor());
    }

    /**
     * The menu is cleared first so repeated openings do not duplicate entries. Only visible
     * entries are added, each using its id's hashCode as the item id.
     */
    @Override
    public final void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        contextMenu.clear();
        if (this.menuItems != null) {
            for (final MenuEntry menuEntry : this.menuItems) {
                if (menuEntry.visible) {
                    contextMenu.add(0, menuEntry.id.hashCode(), 0, menuEntry.title).setOnMenuItemClickListener(this);
                }
            }
        }
    }

    /**
     * textDrawer is never null here, because setLabel creates it before setting hasText.
     */
    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (this.hasText) {
            this.textDrawer.draw(canvas);
        }
    }

    /**
     * The overlay receives this view's new bounds within its parent.
     */
    @Override
    protected final void onLayout(final boolean b, final int n, final int n2, final int n3, final int n4) {
        super.onLayout(b, n, n2, n3, n4);
        if (this.overlay != null) {
            this.overlay.layoutBlur(n, n2, n3, n4);
        }
    }

    @Override
    protected final void onMeasure(final int n, final int n2) {
        super.onMeasure(n, n2);
        // keep the loaded image's aspect ratio
        if (this.hasImageRatio) {
            // Example: for a 400x300 image a measured width of 200 gives a height of
            // 200*300/400 = 150; for a 300x400 image it gives 200*400/300 = 266.
            final int n3 = this.getMeasuredWidth() * this.imageHeight / this.imageWidth;
            this.setMeasuredDimension(this.getMeasuredWidth(), n3);
        }
    }

    /**
     * Items are matched by the same hashCode used in onCreateContextMenu; if two ids share a hash,
     * the first entry in the vector is reported.
     */
    @Override
    public final boolean onMenuItemClick(final MenuItem menuItem) {
        if (this.menuListener != null && this.menuItems != null) {
            for (final MenuEntry menuEntry : this.menuItems) {
                if (menuItem.getItemId() == menuEntry.id.hashCode()) {
                    this.menuListener.onMenuItemSelected(menuEntry);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A new main-thread handler is created on each such call.
     */
    @Override
    public final boolean post(final Runnable runnable) {
        // on API 24+ a detached view holds posted runnables back; run them through a handler instead
        if (Build.VERSION.SDK_INT >= 24 && runnable != null && !this.isAttachedToWindow()) {
            // The handler runs on the main thread, whichever thread posts.
            this.mHandler = new Handler(Looper.getMainLooper());
            return this.mHandler.post(runnable);
        }
        return super.post(runnable);
    }

    /**
     * Only the container's height changes; the button's own height is left alone.
     */
    @Override
    public final void setHeight(final int height) {
        this.wrapperParams.height = height;
    }

    /**
     * The input is copied through a JPEG encode at quality 100 and a decode, so this view owns and
     * later recycles the copy, not the caller's bitmap. The JPEG step drops any transparency.
     * inputBitmap must not be null.
     */
    public final void setImageBitmap(final Bitmap inputBitmap) {
        this.recycleBitmap();
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        inputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        if (byteArray != null && byteArray.length > 0) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            final Bitmap decodeByteArray = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
            if (decodeByteArray != null) {
                this.applyBitmap(options, decodeByteArray);
                this.currentBitmap = decodeByteArray;
            }
        }
    }

    /**
     * The style follows hasFocus, which is true when this view or a descendant has focus. This can
     * differ from the state applyStateStyle checks.
     */
    public final void setText(final String s) {
        DrawableSource widgetStyle;
        if (this.hasFocus()) {
            widgetStyle = this.focusedStyle;
        }
        else {
            widgetStyle = this.normalStyle;
        }
        this.applyText(s, widgetStyle);
    }

    /**
     * A width of 0 with a weight lets a horizontal LinearLayout parent share out the space by
     * weight.
     */
    public final void setWeight(final float weight) {
        this.wrapperParams.width = 0;
        this.wrapperParams.weight = weight;
    }

    /**
     * Sets the width on both the container params and the button.
     */
    @Override
    public final void setWidth(final int width) {
        this.wrapperParams.width = width;
        super.setWidth(width);
    }

    /**
     * -1 is MATCH_PARENT and -2 is WRAP_CONTENT; both the button and its container get the same
     * choice.
     */
    public final void setFillWidth(final boolean b) {
        final int width = -2;
        final LinearLayout.LayoutParams buttonParams = this.buttonParams;
        int width2;
        if (b) {
            width2 = -1;
        }
        else {
            width2 = -2;
        }
        buttonParams.width = width2;
        final LinearLayout.LayoutParams wrapperParams = this.wrapperParams;
        int width3 = width;
        if (b) {
            width3 = -1;
        }
        wrapperParams.width = width3;
    }

    /**
     * Clickable, focusable and enabled are always switched together, so disabling also moves the
     * button into the disabled state entry.
     */
    public final void setInteractive(final boolean clickable) {
        this.setClickable(clickable);
        this.setFocusable(clickable);
        this.setEnabled(clickable);
    }

    /**
     * MATCH_PARENT makes the button fill the container's height; the flag also enables fitHeight.
     */
    public final void setMatchHeight(final boolean matchHeight) {
        this.buttonParams.height = (matchHeight ? -1 : -2);
        this.matchHeight = matchHeight;
    }

    /**
     * Decodes on a background thread and applies the result on the main thread in onPostExecute.
     * The task shares decodeOptions with the decode, so the image size is filled in by the time it
     * is read.
     */
    final class BitmapDecodeTask extends AsyncTask
    {
        private StyledButton outerButton;
        private BitmapFactory.Options decodeOptions;

        BitmapDecodeTask() {
            this.decodeOptions = new BitmapFactory.Options();
            this.outerButton = StyledButton.this;
        }

        /**
         * Only the first stream is used. It is closed after decoding, and a failed close is logged
         * rather than thrown.
         */
        private Bitmap decodeStream(final InputStream... array) {
            if (array[0] == null) {
                return null;
            }
            Bitmap bitmap = null;
            final InputStream inputStream = array[0];
            if (inputStream != null) {
                bitmap = BitmapFactory.decodeStream(inputStream, null, this.decodeOptions);
                try {
                    inputStream.close();
                }
                catch (IOException ex) {
                    KonyApplication.getLogger().log(0, "StyledButton", "" + ex.getMessage());
                }
            }
            return bitmap;
        }

        /**
         * The arguments are the single-element InputStream array passed to execute by
         * loadImageStream.
         */
        @Override
        protected final Object doInBackground(final Object[] array) {
            return this.decodeStream((InputStream[])array);
        }

        /**
         * Unlike the synchronous loaders, this also rebuilds the background so the image shows
         * immediately.
         */
        @Override
        protected final void onPostExecute(final Object o) {
            final Bitmap bitmap = (Bitmap)o;
            // The current bitmap is recycled here because it stays shown while decoding runs, and
            // another load may have set one meanwhile.
            this.outerButton.recycleBitmap();
            if (bitmap != null) {
                this.outerButton.currentBitmap = bitmap;
                this.outerButton.applyBitmap(this.decodeOptions, bitmap);
                this.outerButton.applyBackground();
            }
        }
    }
}
