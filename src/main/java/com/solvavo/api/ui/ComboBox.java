/*
 * Drop-down selector built on Spinner that keeps key/value items in its own ArrayAdapter and sits
 * inside a LinearLayout wrapper, which callers place through getWrapper. init creates the wrapper,
 * both layout-parameter objects and the adapter. attach then puts the spinner into the wrapper
 * with wrapperParams, installs the state background from loadSkins and gives spinnerParams to the
 * wrapper, so the size, weight and gravity setters write into those shared objects. The focus and
 * normal DrawableSource skins set the text style of the selected view and of every drop-down row,
 * and textColors caches the color list until a skin setter clears it. The adapter builds rows
 * lazily, caches each row's drawables in an ItemHolder tag and records drop-down rows in
 * attachedViews.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.segment.CornerDrawable;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.util.ArrayList;

public final class ComboBox extends Spinner {
    /**
     * Matches any state without enabled, so the disabled entries in the state lists below apply.
     */
    private final static int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
    private Context mContext;
    private StateListDrawable stateBackground;
    private Drawable focusBackground;
    private Drawable normalBackground;
    private LinearLayout.LayoutParams spinnerParams = null;
    private LinearLayout.LayoutParams wrapperParams = null;
    /**
     * Skins for item text and item backgrounds: focusSkinBg gives the base text color and
     * normalSkinBg the color for selected and pressed states.
     */
    private DrawableSource focusSkinBg = null, normalSkinBg = null;
    /**
     * Four wrapper padding values copied in by setWrapperPadding; setMinHeightSafe also adjusts
     * heights with them.
     */
    private int padding[] = new int[]{0, 0, 0, 0};
    /**
     * Stays null until setPaddingRect is called; after that, getView applies it to the
     * selected-item text on every bind.
     */
    private Rect paddingRect = null;
    public boolean singleLine = false, singleLineDropDown = false;
    public TruncateAt ellipsizeSelected = TruncateAt.END;
    public TruncateAt ellipsizeDropDown = TruncateAt.END;
    /**
     * Captured by getView from each newly created selected-item text view, and restored whenever
     * single-line mode is off.
     */
    public TruncateAt ellipsizeNormal = null;
    /**
     * Captured from each newly created drop-down row and used when singleLineDropDown is false.
     */
    public TruncateAt ellipsizeDropDownDefault = null;
    private LinearLayout wrapper = null;
    private boolean fillHeight;    // the indicator to set height to container
    /**
     * Created by the ComboAdapter constructor and filled by getDropDownView with each distinct
     * drop-down row view.
     */
    public ArrayList<View> attachedViews;
    private ArrayAdapter<Item> adapter = null;
    /**
     * Guards attach so that the spinner is added to the wrapper only once.
     */
    private boolean attached = false;
    /**
     * Sources for the spinner's own background drawables, as opposed to the item skins above.
     */
    private DrawableSource focusSkinSource, normalSkin;
    /**
     * Cached color list; null means applyTextStyle rebuilds it from the current skins on its next
     * call.
     */
    private ColorStateList textColors;
    private int gravity = android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL;

    public ComboBox(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ComboBox(Context context, int mode) {
        super(context, 0);
        mContext = context;
        init();
    }

    // 0 = start, 1 = middle, 2 = end; any other value gives end
    private static TruncateAt toTruncateAt(int val) {
        TruncateAt result = TruncateAt.END;
        switch (val) {
            case 0:
                result = TruncateAt.START;
                break;
            case 1:
                result = TruncateAt.MIDDLE;
                break;
            case 2:
                result = TruncateAt.END;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * The wrapper starts empty, and the spinner goes into it only in attach. Building the adapter
     * here also creates attachedViews, which its constructor allocates.
     */
    private void init() {
        wrapper = new LinearLayout(mContext);
        spinnerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        wrapperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        adapter = new ComboAdapter(mContext);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.setAdapter(adapter);
    }

    /**
     * The change reaches the current selected view at once; views bound later pick up singleLine
     * in getView.
     */
    public final void setSingleLineSelected(boolean singleLine) {
        this.singleLine = singleLine;
        TextView tv = (TextView) this.getSelectedView();
        if (tv != null) {
            tv.setSingleLine(this.singleLine);
            if (this.singleLine) tv.setEllipsize(ellipsizeSelected);
            else tv.setEllipsize(ellipsizeNormal);
        }
    }

    /**
     * attach makes spinnerParams the wrapper's layout parameters. This setter therefore sets the
     * wrapper's gravity within its parent as well as how the wrapper places the spinner.
     */
    public final void setGravityWrapper(int gravity) {
        spinnerParams.gravity = gravity;
        wrapper.setGravity(gravity);
    }

    /**
     * Only the current selected view is updated here. The adapter applies the stored gravity to a
     * row only when it first creates that row, so recycled drop-down rows keep the gravity they
     * were created with.
     */
    public final void setSelectedGravity(int gravity) {
        this.gravity = gravity;
        TextView tv = (TextView) this.getSelectedView();
        if (tv != null) {
            tv.setGravity(this.gravity);
        }
    }

    /**
     * A convenience method to set the drawable on a item view.
     */
    public final void applyItemBackground(ItemHolder holder) {
        // The holder's drawables are built from the skins only once, then one of three cases
        // applies. With no drawables the background is cleared. A focus drawable alone is used
        // directly. Otherwise a selector shows the normal drawable for selected or pressed rows
        // and the focus drawable for disabled or other enabled rows, with a missing focus drawable
        // replaced by CornerDrawable(0).
        if (holder.focusBg == null && this.focusSkinBg != null)
            holder.focusBg = this.focusSkinBg.createBackground(true);
        if (holder.normalBg == null && this.normalSkinBg != null)
            holder.normalBg = this.normalSkinBg.createBackground(true);
        Drawable focusBg = holder.focusBg;
        Drawable normalBg = holder.normalBg;
        boolean hasNoFocus = false;
        boolean hasNoNormal = false;
        if (focusBg == null) {
            hasNoFocus = true;
        }

        if (normalBg == null) {
            hasNoNormal = true;
        }

        // set with null
        if (hasNoFocus && hasNoNormal) {
            holder.textView.setBackgroundDrawable(null);
        } else if (!hasNoFocus && hasNoNormal) {
            if (focusBg instanceof CornerDrawable) ((CornerDrawable) focusBg).setPaddingEnabled(false);
            holder.textView.setBackgroundDrawable(focusBg);
        } else {
            if (hasNoFocus) {
                focusBg = new CornerDrawable(0);
                holder.focusBg = focusBg;
            }
            // disable padding on both backgrounds
            if (focusBg instanceof CornerDrawable) ((CornerDrawable) focusBg).setPaddingEnabled(false);
            if (normalBg instanceof CornerDrawable) ((CornerDrawable) normalBg).setPaddingEnabled(false);
            // The selector is built once per holder, so later skin changes do not reach rows that
            // already have one. Entries are checked in order and the first match wins, so selected
            // and pressed must come before the catch-all enabled entry.
            if (holder.selectorBg == null) {
                holder.selectorBg = new StateListDrawable();
                holder.selectorBg.addState(SELECTED_STATE_SET, normalBg);
                holder.selectorBg.addState(PRESSED_ENABLED_STATE_SET, normalBg);
                holder.selectorBg.addState(DISABLED_STATE_SET, focusBg);
                holder.selectorBg.addState(ENABLED_STATE_SET, focusBg);
            }
            holder.textView.setBackgroundDrawable(holder.selectorBg);
        }
    }

    private void applyTextStyle(TextView view, boolean selected) {
        // Rebuilt only after a skin setter cleared textColors. With no skins, text is black when
        // enabled and gray when disabled. With only a focus skin, its color serves every enabled
        // state. Entries match in order, so the selected and pressed colors must come before the
        // plain enabled entry.
        if (this.textColors == null) {
            // match the label text color
            int focusColor = focusSkinBg != null ? focusSkinBg.getTextColor() : Color.BLACK;
            int normalColor = normalSkinBg != null ? normalSkinBg.getTextColor() : focusColor;
            int[][] states = new int[][]{ENABLED_SELECTED_STATE_SET, PRESSED_ENABLED_STATE_SET, DISABLED_STATE_SET, ENABLED_STATE_SET,};
            int[] colors = new int[]{normalColor, normalColor, Color.GRAY, focusColor};
            this.textColors = new ColorStateList(states, colors);
        }
        view.setTextColor(textColors);
        // for highlighted text view
        DrawableSource whichSkin = selected && normalSkinBg != null ? normalSkinBg : focusSkinBg;
        if (whichSkin != null) {
            whichSkin.applyTextStyle(view);
        } else {
            // keep factory in the absence of skin
            DrawableSource.applyDefaultTextStyle(view, false);
        }
    }

    public final void addItems(Item[] items) {
        // Null entries are skipped, and the rest are appended after existing items with duplicates
        // kept.
        this.setAdapter(adapter);
        for (int n = 0; n < items.length; n++) {
            if (items[n] != null)
                adapter.add(items[n]);
        }
    }

    public final void setSelectedEllipsize(int ellipsize) {
        // Values outside 0 to 2 are ignored and the previous setting stays; 1, for example, gives
        // MIDDLE.
        if (ellipsize >= 0 && ellipsize <= 2) {
            this.ellipsizeSelected = toTruncateAt(ellipsize);
            // this is only useful in single line mode
            if (singleLine) {
                TextView tv = (TextView) this.getSelectedView();
                if (tv != null) {
                    tv.setEllipsize(this.ellipsizeSelected);
                }
            }
        }
    }

    /**
     * setImportantForAccessibility exists only from API level 16, hence the version checks. For a
     * null description, older versions clear the text to empty, while newer ones mark the view not
     * important and leave the existing text.
     */
    public final void setAccessibilityDescription(String description) {
        if (description != null) {
            this.setContentDescription(description);
            if ((KonyMain.mSDKVersion < 16)) {
                return;
            }
            this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            if ((KonyMain.mSDKVersion < 16)) {
                this.setContentDescription("");
                return;
            }
            this.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    /**
     * Out-of-range values are ignored; the stored value takes effect the next time a drop-down row
     * is bound.
     */
    public final void setDropDownEllipsize(int ellipsize) {
        if (ellipsize >= 0 && ellipsize <= 2)
            this.ellipsizeDropDown = toTruncateAt(ellipsize);
    }

    public final boolean selectByKey(String key) {
        // A linear scan compares keys with equals, and the first match wins. When no key matches,
        // the selection is left unchanged, a message is logged and false is returned.
        boolean success = false;
        int found = 0;
        for (found = 0; found < adapter.getCount(); found++) {
            if (adapter.getItem(found).key.equals(key)) {
                success = true;
                break;
            }
        }
        if (success) {
            // found the item
            super.setSelection(found);
        } else {
            KonyApplication.getLogger().log(3, "KonyComboBox", "ComboBox: key not found - " + key);    // not found
        }
        return success;
    }

    public final void setVisibilityAll(int visibility) {
        this.setVisibility(visibility);
        wrapper.setVisibility(visibility);
    }

    public final void setMinHeightSafe(int minHeight) {
        // Does nothing unless setHeightMatchParent(true) was called. The adjusted height is
        // compared with the spinner's measured height. When the two differ, it becomes the
        // wrapper's minimum height and a layout pass is requested.
        if (!this.fillHeight) return;    // only apply to fill container
        if (padding != null) minHeight = LayoutUtils.adjustHeight(minHeight, padding);
        if (this.getMeasuredHeight() == minHeight) return;    // unchanged
        wrapper.setMinimumHeight(minHeight);
        wrapper.requestLayout();    // to prompt layout
    }


    public final void setWrapperPadding(int values[]) {
        // Reads four values, so a shorter array throws ArrayIndexOutOfBoundsException before
        // anything is applied.
        for (int n = 0; n < 4; n++) {
            padding[n] = values[n];
        }
        LayoutUtils.applyMargins(padding, wrapper, spinnerParams);
    }

    public final void setPaddingRect(int values[]) {
        // Values are read as left, top, right, bottom; the spinner gets them now, and getView
        // repeats them on the selected-item text.
        paddingRect = new Rect();
        paddingRect.left = values[0];
        paddingRect.top = values[1];
        paddingRect.right = values[2];
        paddingRect.bottom = values[3];

        setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
    }

    public final void cleanup() {
        // Callbacks are detached before the drawables are recycled, so the drawables no longer
        // refer back to this view. The adapter is emptied last, and attachedViews becomes null.
        if (attachedViews != null) {
            attachedViews.clear();
            attachedViews = null;
        }
        if (this.stateBackground != null) stateBackground.setCallback(null);
        stateBackground = null;

        if (this.focusBackground != null) focusBackground.setCallback(null);
        DrawableSource.recycleDrawable(focusBackground);

        if (this.normalBackground != null) normalBackground.setCallback(null);
        DrawableSource.recycleDrawable(normalBackground);

        setBackgroundDrawable(null);
        this.adapter.clear();
    }

    /**
     * Runs on each state change of the spinner and reapplies the color and skin text style to the
     * selected view, using the spinner's selected flag.
     */
    @Override
    protected final void drawableStateChanged() {
        super.drawableStateChanged();
        TextView tv = (TextView) this.getSelectedView();
        if (tv != null) {
            applyTextStyle(tv, this.isSelected());
        }
    }

    public final void refreshSkins() {
        // Reassigning the same skins only clears textColors, which forces the color list to be
        // rebuilt on the next state change or bind.
        setFocusSkin(this.focusSkinBg);
        setNormalSkin(this.normalSkinBg);

    }

    public final void attach() {
        // Runs once. The spinner joins the wrapper with wrapperParams and the wrapper takes
        // spinnerParams; setters called afterwards change those same objects but request no layout
        // themselves.
        if (attached) return;
        wrapper.addView(this, wrapperParams);
        this.loadSkins();

        wrapper.setLayoutParams(spinnerParams);

        attached = true;
    }

    public final View getWrapper() {
        return wrapper;
    }

    public final void clearItems() {
        adapter.clear();
        attachedViews.clear();
    }

    public final void loadSkins() {
        // creating the skins for normal state
        if (focusBackground == null) {
            // Asset images are loaded only for a background that no skin source supplied.
            // setFocusSkinSource(null) clears the focus background, so it falls back here, while
            // setNormalSkinSource(null) keeps the earlier one.
            KonyMain.getActivityContext();
            focusBackground = KonyMain.getAssetDrawable("combo_box_focus_skin.9.png");
        }
        if (normalBackground == null) {
            KonyMain.getActivityContext();
            normalBackground = KonyMain.getAssetDrawable("combo_box_normal_skin.9.png");
        }

        // A new state list is made on each call. Focused or pressed states show the focus image,
        // and disabled or other enabled states show the normal image, matched in that order.
        stateBackground = new StateListDrawable();
        stateBackground.addState(ENABLED_FOCUSED_STATE_SET, focusBackground);
        stateBackground.addState(PRESSED_ENABLED_STATE_SET, focusBackground);
        stateBackground.addState(DISABLED_STATE_SET, normalBackground);
        stateBackground.addState(ENABLED_STATE_SET, normalBackground);

        setBackgroundDrawable(stateBackground);
    }

    public final void reloadSkins() {
        // Unlike attach, this can run repeatedly and does not add the spinner to the wrapper.
        this.loadSkins();

        wrapper.setLayoutParams(spinnerParams);
    }

    public final void notifyItemsChanged() {
        adapter.notifyDataSetChanged();
    }

    public final void setNormalSkin(DrawableSource skin) {
        // Only textColors is reset; rows whose holders already have drawables keep them.
        this.normalSkinBg = skin;
        textColors = null;     // trigger re-creation of ColorState list
    }

    public final void setFocusSkin(DrawableSource skin) {
        this.focusSkinBg = skin;
        textColors = null;     // trigger re-creation of ColorState list
    }

    public final void setFocusSkinSource(DrawableSource skinSource) {
        this.focusSkinSource = skinSource;
        this.focusBackground = this.focusSkinSource != null ? this.focusSkinSource.createBackground(true) : null;
    }

    public final void setNormalSkinSource(DrawableSource skinSource) {
        this.normalSkin = skinSource;
        if (this.normalSkin != null) this.normalBackground = this.normalSkin.createBackground(true);
    }

    public final void setHeight(int height) {
        // The height goes to the wrapper's parameters and also becomes the spinner's minimum
        // height.
        spinnerParams.height = height;
        setMinimumHeight(height);
    }

    public final void setWeight(float weight) {
        // A width of 0 lets a LinearLayout parent size the wrapper purely from the weight.
        spinnerParams.width = 0;
        spinnerParams.weight = weight;
    }

    public final void setWidth(int width) {
        spinnerParams.width = width;
        setMinimumWidth(width);
    }

    public final void setWidthMatchParent(boolean matchParent) {
        // Applies both to the wrapper in its parent and to the spinner inside the wrapper.
        spinnerParams.width = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        wrapperParams.width = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public final void setEnabledAll(boolean enabled) {
        // The selected view is enabled or disabled in step, so its color list switches to gray
        // when disabled.
        super.setEnabled(enabled);
        super.setClickable(enabled);
        TextView tv = (TextView) this.getSelectedView();
        if (tv != null) {
            tv.setEnabled(enabled);
        }
        // click state will be taken care of by drawblestatechanged
    }

    public final void setHeightMatchParent(boolean matchParent) {
        // Unlike the width setter, this changes only the spinner inside the wrapper; the flag also
        // enables setMinHeightSafe.
        wrapperParams.height = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        fillHeight = matchParent;    // set the indicator
    }

    /**
     * This class represents the item data to be set in the ComboBox. A list of Items can be set as data
     * for the ComboBox through addItems()
     */
    public static final class Item {
        public String key, value, description = "";    // used for accessibility

        /**
         * key is what selectByKey matches and value is the shown text. description starts empty
         * and becomes each drop-down row's content description unless it is set to null.
         */
        public Item(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public final String toString() {
            return value.toString();
        }

    }

    /**
     * Per-row cache stored as the row view's tag; it holds the text view and the backgrounds
     * applyItemBackground built for that row.
     */
    public final class ItemHolder {
        TextView textView;
        StateListDrawable selectorBg;
        Drawable focusBg, normalBg;
    }

    final class ComboAdapter extends ArrayAdapter<Item> {
        private ComboBox owner;

        public ComboAdapter(final Context context) {
            super(context, android.R.layout.simple_spinner_item);
            owner = ComboBox.this;
            // attachedViews is created here, so it exists as soon as init has built the adapter.
            attachedViews = new ArrayList<View>();
        }

        /**
         * A new row is inflated by ArrayAdapter, then gets the stored gravity, full width and its
         * background once; a recycled row reuses its tag. Every bind resets the text, single-line
         * mode, ellipsize and text style. Each newly created row overwrites
         * ellipsizeDropDownDefault with its own default.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ItemHolder holder = null;
            if (view == null) {
                view = super.getDropDownView(position, convertView, parent);
                holder = new ItemHolder();
                holder.textView = (TextView) view.findViewById(android.R.id.text1);
                holder.textView.setGravity(owner.gravity);    // initial entry
                holder.textView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                owner.ellipsizeDropDownDefault = holder.textView.getEllipsize();

                view.setTag(holder);
                owner.applyItemBackground(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }
            holder.textView.setText(owner.adapter.getItem(position).value);

            // handle ellipsize and single line for drop down
            holder.textView.setSingleLine(owner.singleLineDropDown);
            holder.textView.setEllipsize(owner.singleLineDropDown ? ellipsizeDropDown : ellipsizeDropDownDefault);

            owner.applyTextStyle(holder.textView, false);

            // reference the drop down list layout view
            if (!owner.attachedViews.contains(view))
                owner.attachedViews.add(view);

            // On API 16 and later, a null description marks the row not important. A non-null
            // description, including the default empty string, replaces the row's content
            // description.
            Item itemData = owner.adapter.getItem(position);
            // handle Accessibility (talk back) on items
            if (itemData.description != null)
                view.setContentDescription(itemData.description);
            else if (KonyMain.mSDKVersion >= 16) {
                // make sure the preceding description not taking effect
                view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            return view;
        }

        /**
         * For the selected item, text style, gravity and ellipsizeNormal are set only when the
         * view is first created. Padding, text, single-line mode and ellipsize are applied on
         * every bind.
         */
        @Override
        @SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ItemHolder holder = null;
            if (view == null) {
                view = super.getView(position, convertView, parent);
                holder = new ItemHolder();
                holder.textView = (TextView) view.findViewById(android.R.id.text1);
                holder.textView.setGravity(owner.gravity);    // initial entry
                owner.applyTextStyle(holder.textView, false);
                owner.ellipsizeNormal = holder.textView.getEllipsize();    // depending on type of textview
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }
            if (paddingRect != null)
                holder.textView.setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);

            holder.textView.setText(owner.adapter.getItem(position).value);
            holder.textView.setSingleLine(owner.singleLine);
            holder.textView.setEllipsize(owner.singleLine ? ellipsizeSelected : ellipsizeNormal);
            return view;
        }
    }

}
