/*
 * Lays out a vertical list of sections, each a vertical column holding an optional header label,
 * item rows and optional divider rows between items, and handles their skins, focus, check-mark
 * selection and context menu. Items enter through addItem or insertItem and are addressed by a
 * position within their section. Selection, focus and listener callbacks use a flat index that
 * counts items across all sections in order. Skins and corner settings take effect only when
 * refreshLayout runs, through initLayout, applyLayout or relayout, so the setters should come
 * first. The mode field picks no toggling (0), a single check (1) or multiple checks (2), and only
 * setMode(2) creates the list that multi-selection relies on.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import app.segment.CornerDrawable;

import com.solvavo.android.KonyApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Every item row is a BaseContainer whose tag, when set, is an ItemTag carrying its skin, its
 * selectable flag and its check image; sections mirrors the SectionView children created by
 * addSection.
 */
public final class SegmentView extends LinearLayout implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, SegmentApi, Refreshable {
    /**
     * Tags stored on each check image; toggleItem reads this tag as a Boolean to tell whether the
     * item is currently checked.
     */
    private static final Boolean UNCHECKED = Boolean.valueOf(false);
    private static final Boolean CHECKED = Boolean.valueOf(true);
    /**
     * Ten density-independent pixels converted to pixels; the base for cornerRadius and the
     * starting value of every per-skin radius below.
     */
    private static final float defaultRadius = DrawableSource.dpToPx(10);
    /**
     * Skins for label, pressed and disabled rows; each setter also lowers its matching corner
     * radius by half the skin's border width.
     */
    private DrawableSource labelSkin;
    private DrawableSource pressedSkin;
    private DrawableSource disabledSkin;
    /**
     * Once setDivider runs, every item after the first in a section is preceded by a divider row,
     * and getChildIndex, insertItem and removeItem count on that layout.
     */
    private boolean hasDivider;
    private int dividerWidth;
    private int dividerColor;
    /**
     * Receives the flat index of each clicked item and whether the click changed its check state.
     */
    SegmentListener listener;
    private String unselectedText;
    private String selectedText;
    /**
     * In mode 1, the check image of the one checked item, kept so that checking another item can
     * uncheck it.
     */
    private ImageWidget lastSelectedItem;
    CheckState model;
    /**
     * Row holding the Prev and Next buttons, built on the first setNavButtonsVisible call.
     */
    private LinearLayout navLayout;
    Button prevButton;
    private Button nextButton;
    /**
     * Set by setMargins so that initLayout keeps the caller's margins instead of applying its
     * default side margins.
     */
    private boolean marginsSet;
    private boolean cornersEnabled;
    /**
     * Item that last received a click, a context menu or a focus request; in mode 1 its flat index
     * is what getSelectedIndices reports.
     */
    private BaseContainer focusedItem;
    private int mode;
    private DrawableSource borderSkin;
    private DrawableSource skin;
    /**
     * Checked items in the order they were checked; created only by setMode(2), and null in other
     * modes and after cleanup.
     */
    private ArrayList<BaseContainer> selectedItems;
    /**
     * Left, top, right and bottom padding given to each item as it is added; addPadding adds to
     * it.
     */
    private int[] padding = {0, 0, 0, 0};
    private String TAG = "KonySegmentUI";
    /**
     * Entries shown in the context menu of every item, in insertion order.
     */
    private Vector<ContextMenuItem> contextItems = new Vector<>();
    private ContextMenuListener contextListener = null;
    /**
     * Radius for item backgrounds, recomputed by setSkin from the main skin's border width; the
     * radii below serve the border, label, disabled and pressed drawables.
     */
    private float cornerRadius = defaultRadius;
    /**
     * When true, the focused item is also marked selected and given input focus on click.
     */
    private boolean focusOnSelect = false;
    private float borderCornerRadius = defaultRadius;
    private boolean initialized = false;
    /**
     * One listener shared by both nav buttons.
     */
    private View.OnClickListener navClickListener = new ToggleClickHandlerAlt(this);
    private float labelCornerRadius = defaultRadius;
    private float disabledCornerRadius = defaultRadius;
    private float pressedCornerRadius = defaultRadius;
    private Context context;
    private ClickListener clickHandler;
    /**
     * Layout params that initLayout applies to the segment itself, after margins from setMargins
     * or the defaults.
     */
    private LinearLayout.LayoutParams itemLayoutParams;
    private ArrayList<SectionView> sections;

    /**
     * Attached to each selectable item by setupItemView; a click makes the item the focused one,
     * toggles its check in modes 1 and 2, and reports the flat index to the listener.
     */
    final class ClickListener implements View.OnClickListener {
        private SegmentView segment;

        private ClickListener() {
            this.segment = SegmentView.this;
        }

        @Override
        public final void onClick(View view) {
            // Stays true when no toggle happens, so clicks in mode 0 and repeat clicks on the
            // checked item in mode 1 still report a change.
            boolean changed = true;
            // With focusOnSelect the previous item loses its selected state before the new one
            // gains it, so only one item shows as selected this way.
            if (this.segment.focusOnSelect && this.segment.focusedItem != null) {
                this.segment.focusedItem.setSelected(false);
            }
            this.segment.focusedItem = (BaseContainer) view;
            if (this.segment.mode == 2 || this.segment.mode == 1) {
                changed = this.segment.toggleItem(this.segment.focusedItem);
            }
            if (this.segment.focusOnSelect) {
                // focusOnSelect is true inside this branch, so the item is marked selected and its
                // state drawable shows the selected layer.
                this.segment.focusedItem.setSelected(this.segment.focusOnSelect);
                this.segment.requestFocusOnSelected();
            }
            if (this.segment.listener != null) {
                // getFlatIndex counts the items of earlier sections first, so the listener gets
                // one index across all sections.
                this.segment.listener.onItemClick(this.segment.getFlatIndex(view), changed);
            }
        }
    }

    /**
     * Header row of a section; holds its text and the background that refreshLayout builds, kept
     * as a CornerDrawable or null.
     */
    final class LabelView extends LinearLayout {
        CornerDrawable labelBackground;
        boolean roundedCorners = false;
        TextView labelText;

        public LabelView(Context context) {
            super(context);
            this.labelText = new TextView(context);
            addView(this.labelText);
            setGravity(Gravity.CENTER_VERTICAL);
        }

        /**
         * Rounds every corner with labelCornerRadius only when refreshLayout has turned on
         * roundedCorners and the label skin has no radius of its own; a nonzero skin radius is
         * left as the skin made it.
         */
        public final void updateCornerRadius() {
            if (this.labelBackground != null) {
                int radius = SegmentView.this.labelSkin != null ? SegmentView.this.labelSkin.getCornerRadius() : 0;
                if (this.roundedCorners && radius == 0) {
                    this.labelBackground.setCornerRadius(SegmentView.this.labelCornerRadius);
                }
            }
        }
    }

    /**
     * items lists only the item rows in display order, while the child views also include the
     * label and the dividers; the two must stay in step for getChildIndex and removeItem.
     */
    final class SectionView extends LinearLayout {
        LabelView label;
        ArrayList<BaseContainer> items = new ArrayList<>();
        private LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        public SectionView(Context context) {
            super(context);
            setLayoutParams(this.itemParams);
        }
    }

    public SegmentView(Context context) {
        super(context);
        this.context = context;
        clickHandler = new ClickListener();
        // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so setMargins and initLayout
        // can set margins on it and apply it to this LinearLayout.
        itemLayoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.setOrientation(LinearLayout.VERTICAL);
        sections = new ArrayList<>();
    }

    /**
     * An item's own skin wins and yields a fresh drawable; otherwise the segment skin's item
     * drawable is used, and null comes back when neither exists.
     */
    private Drawable resolveSkinDrawable(DrawableSource drawableSource) {
        if (drawableSource != null) {
            return drawableSource.createDrawable(true);
        }
        if (skin != null) {
            return skin.getItemDrawable();
        }
        return null;
    }

    /**
     * The disabled drawable comes from the item's own skin first, then from the disabled skin;
     * null when both are missing.
     */
    private Drawable resolveDisabledDrawable(DrawableSource drawableSource) {
        DrawableSource source = drawableSource == null ? disabledSkin : drawableSource;
        if (source == null) {
            return null;
        }
        return source.createDrawable(true);
    }

    // Child index inside the section, counting the label and the dividers.
    private int getChildIndex(int position, SectionView sectionView) {
        // Example: with a label and dividers, position 2 skips two item-plus-divider pairs, giving
        // 1 + 2 + 2 = 5, which is item2 in [label, item0, divider, item1, divider, item2]. A
        // position past the item count stops at the slot after the last item.
        int counted = 0;
        int childIndex = sectionView.label != null ? 1 : 0;
        Iterator<BaseContainer> it = sectionView.items.iterator();
        while (it.hasNext() && counted != position) {
            it.next();
            counted++;
            childIndex += hasDivider ? 2 : 1;
        }
        return childIndex;
    }

    // position: 0 = middle item, 1 = first item, 2 = last item, 3 = only item.
    private Drawable createItemDrawable(int position, DrawableSource drawableSource) {
        Drawable drawable;
        Drawable result = null;
        // With no skin at all, no item drawable exists and the enabled layer of the state drawable
        // is null.
        if (skin != null || drawableSource != null) {
            switch (position) {
                case 0:
                    result = resolveSkinDrawable(drawableSource);
                    break;
                case 1: {
                    result = resolveSkinDrawable(drawableSource);
                    // An explicit corner radius in the chosen skin takes precedence; only when it
                    // is zero does the item get cornerRadius, set in the first four of the eight
                    // radii with the last four zero. The instanceof check leaves other drawable
                    // types untouched.
                    int radius = drawableSource != null ? drawableSource.getCornerRadius() : skin == null ? 0 : skin.getCornerRadius();
                    if (radius == 0 && (result instanceof CornerDrawable)) {
                        ((CornerDrawable) result).setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0.0f, 0.0f, 0.0f, 0.0f});
                    }
                    break;
                }
                case 2: {
                    result = resolveSkinDrawable(drawableSource);
                    // Mirror of the first-item case: zero in the first four radii and cornerRadius
                    // in the last four.
                    int radius = drawableSource != null ? drawableSource.getCornerRadius() : skin == null ? 0 : skin.getCornerRadius();
                    if (radius == 0 && (result instanceof CornerDrawable)) {
                        ((CornerDrawable) result).setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
                    }
                    break;
                }
                case 3: {
                    // All three branches end in resolveSkinDrawable with the given source, so a
                    // lone item gets the same drawable as the others and then has all its corners
                    // rounded.
                    if (drawableSource != null) {
                        drawable = resolveSkinDrawable(drawableSource);
                    } else if (skin == null) {
                        drawable = resolveSkinDrawable(null);
                    } else {
                        drawable = resolveSkinDrawable(drawableSource);
                    }
                    int radius = drawableSource != null ? drawableSource.getCornerRadius() : skin == null ? 0 : skin.getCornerRadius();
                    if (radius == 0 && (drawable instanceof CornerDrawable)) {
                        ((CornerDrawable) drawable).setCornerRadius(cornerRadius);
                    }
                    result = drawable;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * StateListDrawable uses the first state set that matches, so focused comes before selected,
     * then pressed, and the plain enabled drawable is the fallback. Unselectable items get only
     * the enabled layer and show no highlight.
     */
    private Drawable createStateDrawable(int position, DrawableSource drawableSource, boolean selectable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (selectable) {
            stateListDrawable.addState(FOCUSED_STATE_SET, createSelectedDrawable(position));
            stateListDrawable.addState(SELECTED_STATE_SET, createSelectedDrawable(position));
            // Without a pressed skin, a pressed item looks the same as a selected one.
            stateListDrawable.addState(PRESSED_ENABLED_STATE_SET, this.pressedSkin != null ? createPressedDrawable(position) : createSelectedDrawable(position));
        }
        stateListDrawable.addState(ENABLED_STATE_SET, createItemDrawable(position, drawableSource));
        return stateListDrawable;
    }

    /**
     * Runs as the item is added, so only padding added through addPadding before that point
     * applies to it. Items whose tag has selectable false get no click listener but still get the
     * context-menu listener.
     */
    private void setupItemView(View view, ItemTag itemTag) {
        view.setPadding(this.padding[0], this.padding[1], this.padding[2], this.padding[3]);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setFocusable(true);
        if (itemTag == null || itemTag.selectable) {
            view.setOnClickListener(this.clickHandler);
        }
        view.setOnCreateContextMenuListener(this);
        if (itemTag != null) {
            // updateSectionBackgrounds, toggleItem and cleanup read this tag; an item added with a
            // null tag argument keeps whatever tag it already had.
            view.setTag(itemTag);
        }
    }

    /**
     * Picks each item's background by its place in the section and its parity. Example with
     * corners on, no label and three items: item0 gets position 1, item1, being odd, gets the
     * alternate drawable at position 0, and item2 gets position 2. With a label, the label takes
     * the top rounding and item0 becomes a middle item, or a last item if it is alone.
     */
    private void updateSectionBackgrounds(SectionView sectionView) {
        Drawable drawable;
        boolean selectable;
        DrawableSource drawableSource;
        int size = sectionView.items.size();
        // An empty section only rounds its label, and only when corners are enabled.
        if (size == 0) {
            if (sectionView.label != null) {
                Drawable background = sectionView.label.getBackground();
                if (background instanceof CornerDrawable && cornersEnabled) {
                    ((CornerDrawable) background).setCornerRadius(labelCornerRadius);
                }
            }
            return;
        }
        for (int i = 0; i < size; i++) {
            BaseContainer baseContainer = sectionView.items.get(i);
            // Items without an ItemTag use the segment skin and count as selectable.
            if (baseContainer.getTag() instanceof ItemTag) {
                ItemTag itemTag = (ItemTag) baseContainer.getTag();
                drawableSource = itemTag.skin;
                selectable = itemTag.selectable;
            } else {
                drawableSource = null;
                selectable = true;
            }
            if (cornersEnabled) {
                if (i == 0) {
                    if (sectionView.label == null) {
                        drawable = size > 1 ? createStateDrawable(1, drawableSource, selectable) : createStateDrawable(3, drawableSource, selectable);
                    } else {
                        LabelView labelView = sectionView.label;
                        if (labelView.labelBackground != null) {
                            int radius = labelSkin != null ? labelSkin.getCornerRadius() : 0;
                            if (labelView.roundedCorners && radius == 0) {
                                // Gives the label the first-item radii pattern, replacing the
                                // all-corner radius that updateCornerRadius set earlier in
                                // refreshLayout.
                                labelView.labelBackground.setCornerRadii(new float[]{labelCornerRadius, labelCornerRadius, labelCornerRadius, labelCornerRadius, 0.0f, 0.0f, 0.0f, 0.0f});
                            }
                        }
                        drawable = size > 1 ? createStateDrawable(0, drawableSource, selectable) : createStateDrawable(2, drawableSource, selectable);
                    }
                } else if (i != size - 1) {
                    // Middle rows alternate: even indices use the normal state drawable and odd
                    // ones the alternate built by createDisabledStateDrawable.
                    drawable = i % 2 == 0 ? createStateDrawable(0, drawableSource, selectable) : createDisabledStateDrawable(0, drawableSource, selectable);
                } else if (i % 2 != 0) {
                    drawable = createDisabledStateDrawable(2, drawableSource, selectable);
                } else {
                    drawable = createStateDrawable(2, drawableSource, selectable);
                }
            } else if (i % 2 != 0) {
                drawable = createDisabledStateDrawable(0, drawableSource, selectable);
            } else {
                drawable = createStateDrawable(0, drawableSource, selectable);
            }
            baseContainer.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Depth-first search for a visible leaf: a visible nested BaseContainer counts only if it in
     * turn has a visible child, so a row made only of empty or hidden containers gives false. A
     * container with no children also gives false, and addItem and insertItem skip such items.
     */
    private boolean hasVisibleChild(BaseContainer baseContainer) {
        boolean visible;
        int childCount = baseContainer.getChildCount();
        boolean found = false;
        int i = 0;
        while (i < childCount) {
            View childAt = baseContainer.getChildAt(i);
            if (childAt.getVisibility() == View.VISIBLE) {
                visible = true;
            } else {
                visible = false;
            }
            if ((childAt instanceof BaseContainer) && visible) {
                visible = hasVisibleChild((BaseContainer) childAt);
            }
            if (visible) {
                found = visible;
                break;
            }
            i++;
            found = visible;
        }
        return found;
    }

    /**
     * Same selection layers as createStateDrawable; only the enabled layer differs. With a
     * disabled skin the row is drawn from the item's own skin or the disabled skin and rounded
     * with disabledCornerRadius; without one it falls back to the normal item drawable, so odd
     * rows match even rows.
     */
    private Drawable createDisabledStateDrawable(int position, DrawableSource drawableSource, boolean selectable) {
        Drawable drawable;
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (selectable) {
            stateListDrawable.addState(FOCUSED_STATE_SET, createSelectedDrawable(position));
            stateListDrawable.addState(SELECTED_STATE_SET, createSelectedDrawable(position));
            stateListDrawable.addState(PRESSED_ENABLED_STATE_SET, this.pressedSkin != null ? createPressedDrawable(position) : createSelectedDrawable(position));
        }
        int[] enabledState = ENABLED_STATE_SET;
        if (this.disabledSkin != null) {
            if (!(this.disabledSkin == null && drawableSource == null)) {
                switch (position) {
                    case 0:
                        drawable = resolveDisabledDrawable(drawableSource);
                        break;
                    case 1: {
                        drawable = resolveDisabledDrawable(drawableSource);
                        // As for items, a nonzero corner radius in the chosen skin wins; otherwise
                        // disabledCornerRadius fills the first four radii.
                        int radius = drawableSource != null ? drawableSource.getCornerRadius() : this.disabledSkin == null ? 0 : this.disabledSkin.getCornerRadius();
                        if (radius == 0 && (drawable instanceof CornerDrawable)) {
                            ((CornerDrawable) drawable).setCornerRadii(new float[]{this.disabledCornerRadius, this.disabledCornerRadius, this.disabledCornerRadius, this.disabledCornerRadius, 0.0f, 0.0f, 0.0f, 0.0f});
                        }
                        break;
                    }
                    case 2: {
                        drawable = resolveDisabledDrawable(drawableSource);
                        int radius = drawableSource != null ? drawableSource.getCornerRadius() : this.disabledSkin == null ? 0 : this.disabledSkin.getCornerRadius();
                        if (radius == 0 && (drawable instanceof CornerDrawable)) {
                            ((CornerDrawable) drawable).setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, this.disabledCornerRadius, this.disabledCornerRadius, this.disabledCornerRadius, this.disabledCornerRadius});
                        }
                        break;
                    }
                    case 3: {
                        if (drawableSource != null) {
                            drawable = resolveDisabledDrawable(drawableSource);
                        } else if (this.disabledSkin == null) {
                            drawable = resolveDisabledDrawable(null);
                        } else {
                            drawable = resolveDisabledDrawable(drawableSource);
                        }
                        int radius = drawableSource != null ? drawableSource.getCornerRadius() : this.disabledSkin == null ? 0 : this.disabledSkin.getCornerRadius();
                        if (radius == 0 && (drawable instanceof CornerDrawable)) {
                            ((CornerDrawable) drawable).setCornerRadius(this.disabledCornerRadius);
                        }
                        break;
                    }
                    default:
                        drawable = null;
                        break;
                }
            } else {
                drawable = null;
            }
        } else {
            drawable = createItemDrawable(position, drawableSource);
        }
        stateListDrawable.addState(enabledState, drawable);
        return stateListDrawable;
    }

    /**
     * index must not exceed the current section count, since ArrayList.add throws otherwise; the
     * new section goes into both the list and the child views at that index.
     */
    private SectionView addSection(int index) {
        SectionView sectionView = new SectionView(context);
        sectionView.setOrientation(LinearLayout.VERTICAL);
        sections.add(index, sectionView);
        super.addView(sectionView, index);
        return sectionView;
    }

    /**
     * Builds the focused and selected layer from the border skin, or from a fixed-color
     * CornerDrawable when none is set, then rounds it by position with borderCornerRadius unless
     * the border skin has its own radius. Unknown positions give null.
     */
    private Drawable createSelectedDrawable(int position) {
        Drawable drawable;
        switch (position) {
            case 0:
                drawable = createBorderDrawable();
                break;
            case 1: {
                drawable = createBorderDrawable();
                int radius = borderSkin != null ? borderSkin.getCornerRadius() : 0;
                if (radius == 0 && (drawable instanceof CornerDrawable)) {
                    ((CornerDrawable) drawable).setCornerRadii(new float[]{borderCornerRadius, borderCornerRadius, borderCornerRadius, borderCornerRadius, 0.0f, 0.0f, 0.0f, 0.0f});
                }
                break;
            }
            case 2: {
                drawable = createBorderDrawable();
                int radius = borderSkin != null ? borderSkin.getCornerRadius() : 0;
                if (radius == 0 && (drawable instanceof CornerDrawable)) {
                    ((CornerDrawable) drawable).setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, borderCornerRadius, borderCornerRadius, borderCornerRadius, borderCornerRadius});
                }
                break;
            }
            case 3: {
                drawable = createBorderDrawable();
                int radius = borderSkin != null ? borderSkin.getCornerRadius() : 0;
                if (radius == 0 && (drawable instanceof CornerDrawable)) {
                    ((CornerDrawable) drawable).setCornerRadius(borderCornerRadius);
                }
                break;
            }
            default:
                drawable = null;
                break;
        }
        return drawable;
    }

    /**
     * Returns null without a pressed skin; the state-drawable builders call it only when one
     * exists.
     */
    private Drawable createPressedDrawable(int position) {
        Drawable result = null;
        if (this.pressedSkin != null) {
            switch (position) {
                case 0:
                    result = this.pressedSkin.createDrawable(true);
                    break;
                case 1:
                    if (this.pressedSkin != null) {
                        Drawable pressed = this.pressedSkin.createDrawable(true);
                        int radius = this.pressedSkin.getCornerRadius();
                        if (radius == 0 && (pressed instanceof CornerDrawable)) {
                            ((CornerDrawable) pressed).setCornerRadii(new float[]{this.pressedCornerRadius, this.pressedCornerRadius, this.pressedCornerRadius, this.pressedCornerRadius, 0.0f, 0.0f, 0.0f, 0.0f});
                        }
                        result = pressed;
                        break;
                    }
                    break;
                case 2:
                    if (this.pressedSkin != null) {
                        Drawable pressed = this.pressedSkin.createDrawable(true);
                        int radius = this.pressedSkin.getCornerRadius();
                        if (radius == 0 && (pressed instanceof CornerDrawable)) {
                            ((CornerDrawable) pressed).setCornerRadii(new float[]{0.0f, 0.0f, 0.0f, 0.0f, this.pressedCornerRadius, this.pressedCornerRadius, this.pressedCornerRadius, this.pressedCornerRadius});
                        }
                        result = pressed;
                        break;
                    }
                    break;
                case 3:
                    if (this.pressedSkin != null) {
                        Drawable pressed = this.pressedSkin.createDrawable(true);
                        int radius = this.pressedSkin.getCornerRadius();
                        if (radius == 0 && (pressed instanceof CornerDrawable)) {
                            ((CornerDrawable) pressed).setCornerRadius(this.pressedCornerRadius);
                        }
                        result = pressed;
                        break;
                    }
                    break;
            }
        }
        return result;
    }

    private Drawable createBorderDrawable() {
        if (this.borderSkin != null) {
            return this.borderSkin.createDrawable(true);
        }
        return new CornerDrawable(-7829368);
    }

    /**
     * Rebuilds section frames and label styling, then all item backgrounds. The order matters,
     * because updateSectionBackgrounds runs last and may replace a label's all-corner radius with
     * first-item radii.
     */
    private void refreshLayout() {
        Iterator<SectionView> it = this.sections.iterator();
        while (it.hasNext()) {
            SectionView next = it.next();
            if (this.cornersEnabled) {
                // Left, top, right, bottom: with corners on, each section gets 10 px above and
                // below and no side margins.
                int[] margins = {0, 10, 0, 10};
                // The cast holds because SectionView gives itself LinearLayout params in its
                // constructor.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) next.getLayoutParams();
                layoutParams.leftMargin = margins[0];
                layoutParams.topMargin = margins[1];
                layoutParams.rightMargin = margins[2];
                layoutParams.bottomMargin = margins[3];
                if (next.label != null) {
                    LabelView labelView = next.label;
                    labelView.roundedCorners = true;
                    // Acts on the label background left from any earlier pass; the fresh
                    // background built below is rounded again before it is set.
                    labelView.updateCornerRadius();
                }
            }
            Drawable drawable = null;
            if (this.skin != null) {
                // The segment skin supplies the section frame; with corners on, a skin without its
                // own radius is rounded with the default radius.
                drawable = this.skin.getDrawable();
                if (drawable instanceof CornerDrawable) {
                    int radius = this.skin.getCornerRadius();
                    if (this.cornersEnabled && radius == 0) {
                        ((CornerDrawable) drawable).setCornerRadius(defaultRadius);
                    }
                    ((CornerDrawable) drawable).setPaddingEnabled(true);
                }
            } else if (this.cornersEnabled) {
                // Without a skin but with corners on, a default frame is built: setRadiusAndStroke
                // with 1 dp and a fixed color, then the default radius.
                CornerDrawable cornerDrawable = new CornerDrawable(0);
                drawable = cornerDrawable;
                cornerDrawable.setRadiusAndStroke(DrawableSource.dpToPx(1), -16777216);
                cornerDrawable.setCornerRadius(defaultRadius);
                cornerDrawable.setPaddingEnabled(true);
            }
            // With neither a skin nor corners this clears the section background.
            next.setBackgroundDrawable(drawable);
            if (next.label != null) {
                LabelView sectionLabel = next.label;
                if (this.labelSkin != null) {
                    if (sectionLabel.labelText != null) {
                        // A transparent text background lets the label background behind it show
                        // through.
                        sectionLabel.labelText.setBackgroundColor(0);
                        this.labelSkin.applyTextStyle(sectionLabel.labelText);
                    }
                    Drawable labelDrawable = this.labelSkin.createDrawable(true);
                    sectionLabel.labelBackground = labelDrawable instanceof CornerDrawable ? (CornerDrawable) labelDrawable : null;
                } else if (sectionLabel.labelText != null) {
                    // Default label style when no label skin is set: 14 sp bold sans-serif text
                    // over a gradient CornerDrawable.
                    sectionLabel.labelText.setTextSize(14.0f);
                    sectionLabel.labelText.setTypeface(Typeface.SANS_SERIF, 1);
                    sectionLabel.labelText.setTextColor(-1);
                    sectionLabel.labelBackground = new CornerDrawable(180, new int[]{-16776961, -1}, new float[]{0.0f, 1.0f});
                }
                sectionLabel.updateCornerRadius();
                sectionLabel.setBackgroundDrawable(sectionLabel.labelBackground);
            }
            updateSectionBackgrounds(next);
        }
    }

    /**
     * In touch mode requestFocus does not give focus to a view that is not focusable in touch
     * mode, so the flag is turned on just for the request and off again. focusedItem must be
     * non-null here.
     */
    private void requestFocusOnSelected() {
        this.focusedItem.setFocusableInTouchMode(true);
        this.focusedItem.requestFocus();
        this.focusedItem.setFocusableInTouchMode(false);
    }

    /**
     * Example: with sections of 3 and 2 items, the second item of the second section gives 1 + 3 =
     * 4. A view found in no section's item list, such as a label or divider, gives -1.
     */
    private int getFlatIndex(View view) {
        int offset = 0;
        Iterator<SectionView> it = this.sections.iterator();
        while (it.hasNext()) {
            SectionView next = it.next();
            int indexOf = next.items.indexOf(view);
            if (indexOf != -1) {
                return indexOf + offset;
            }
            offset += next.items.size();
        }
        return -1;
    }

    // Flips the check image of the item; returns false only when an item is deselected.
    private boolean toggleItem(View view) {
        boolean changed = true;
        BaseContainer baseContainer = (BaseContainer) view;
        ImageWidget imageWidget = ((ItemTag) baseContainer.getTag()).checkImage;
        // Both casts require the item to carry an ItemTag whose check image has a Boolean tag; the
        // caller must set these before clicks or selectIndices reach it.
        if (((Boolean) imageWidget.getTag()).booleanValue()) {
            // In mode 1 a checked item stays checked and the result stays true; only mode 2
            // unchecks it.
            if (this.mode == 2) {
                this.lastSelectedItem = null;
                imageWidget.setImage(this.selectedText);
                imageWidget.setTag(UNCHECKED);
                this.selectedItems.remove(view);
                changed = false;
            }
        } else {
            // Checking sets the unselectedText image and the CHECKED tag; in mode 1 the previous
            // check is cleared, so only one item stays checked.
            imageWidget.setImage(this.unselectedText);
            imageWidget.setTag(CHECKED);
            if (this.mode == 1) {
                if (this.lastSelectedItem != null) {
                    this.lastSelectedItem.setImage(this.selectedText);
                    this.lastSelectedItem.setTag(UNCHECKED);
                }
                this.lastSelectedItem = imageWidget;
            } else {
                // Reached in mode 2 through clicks and selectIndices; selectedItems must already
                // exist.
                this.selectedItems.add(baseContainer);
            }
        }
        return changed;
    }

    @Override
    public final void setFocusOnSelect(boolean focusOnSelect) {
        this.focusOnSelect = focusOnSelect;
    }

    @Override
    public final void setPrevVisible(boolean visible) {
        // Does nothing until setNavButtonsVisible has created the buttons.
        if (this.prevButton != null) {
            this.prevButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void setNextVisible(boolean visible) {
        if (this.nextButton != null) {
            this.nextButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Unlike addItem, the section must already exist, and backgrounds are rebuilt at once when
     * corners or a disabled skin are in use, because the new row shifts the first, last and parity
     * roles of its neighbors.
     */
    @Override
    public final void insertItem(View view, int position, int sectionIndex, ItemTag itemTag) {
        BaseContainer baseContainer = (BaseContainer) view;
        if (hasVisibleChild(baseContainer)) {
            setupItemView(view, itemTag);
            SectionView sectionView = this.sections.get(sectionIndex);
            int childIndex = getChildIndex(position, sectionView);
            // Appending after existing items has no trailing divider, so the divider goes before
            // the new item.
            boolean atEnd = this.hasDivider && position > 0 && position == sectionView.items.size();
            // Example: [label, item0, divider, item1] with position 2 gives childIndex 5, one past
            // the end; it drops to 4, the item goes in at 4, and the divider also inserted at 4
            // pushes the item to 5, giving [label, item0, divider, item1, divider, new].
            if (atEnd) {
                childIndex--;
            }
            sectionView.addView(view, childIndex);
            // Otherwise the divider follows the new item: inserting at position 0 after a label
            // gives [label, new, divider, item0, ...].
            int dividerIndex = atEnd ? childIndex : childIndex + 1;
            // Checked before the item joins items, so the first item of an empty section gets no
            // divider.
            if (this.hasDivider && sectionView.items.size() > 0) {
                DividerView dividerView = new DividerView(this.context);
                dividerView.setOrientation(1);
                dividerView.setColor(this.dividerColor);
                dividerView.setThickness(this.dividerWidth);
                dividerView.setMatchWidth(true);
                dividerView.attachToContainer();
                sectionView.addView(dividerView.getContainerView(), dividerIndex);
            }
            // position must lie between 0 and the current item count, or ArrayList.add throws
            // after the views have already been added.
            sectionView.items.add(position, baseContainer);
            if (this.cornersEnabled || this.disabledSkin != null) {
                updateSectionBackgrounds(sectionView);
            }
        }
    }

    @Override
    public final void addItem(View view, int sectionIndex, ItemTag itemTag) {
        // A missing section is created at sectionIndex, which must not exceed the section count.
        SectionView sectionView = sectionIndex < this.sections.size() ? this.sections.get(sectionIndex) : null;
        if (sectionView == null) {
            sectionView = addSection(sectionIndex);
        }
        BaseContainer baseContainer = (BaseContainer) view;
        if (hasVisibleChild(baseContainer)) {
            // A divider goes before every item except the first, the layout that getChildIndex
            // expects. No background is set here; the next refreshLayout supplies it.
            if (this.hasDivider && sectionView.items.size() > 0) {
                DividerView dividerView = new DividerView(this.context);
                dividerView.setOrientation(1);
                dividerView.setColor(this.dividerColor);
                dividerView.setThickness(this.dividerWidth);
                dividerView.setMatchWidth(true);
                dividerView.attachToContainer();
                sectionView.addView(dividerView.getContainerView());
            }
            setupItemView(view, itemTag);
            sectionView.items.add(baseContainer);
            sectionView.addView(view);
        }
    }

    /**
     * The entry shows up the next time a context menu opens on any item.
     */
    public final void addContextItem(ContextMenuItem contextMenuItem) {
        this.contextItems.add(contextMenuItem);
    }

    @Override
    public final void setModel(CheckState checkState) {
        this.model = checkState;
    }

    @Override
    public final void setListener(SegmentListener segmentListener) {
        this.listener = segmentListener;
    }

    @Override
    public final void setUnselectedText(String text) {
        this.unselectedText = text;
    }

    @Override
    public final void setSelectedText(String text) {
        this.selectedText = text;
    }

    @Override
    public final void applyVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Index -1 clears focus only when focusOnSelect is on, and other negative values do nothing.
     * Example: with sections of 3 and 2 items, index 4 is not below 3, so 1 remains and item 1 of
     * the second section is focused. An index beyond all items only logs a message.
     */
    @Override
    public final void setFocusedIndex(int index) {
        if (index == -1 && this.focusOnSelect && this.focusedItem != null) {
            this.focusedItem.setSelected(false);
            this.focusedItem.clearFocus();
            this.focusedItem = null;
        } else if (index >= 0) {
            Iterator<SectionView> it = this.sections.iterator();
            int remaining = index;
            while (it.hasNext()) {
                SectionView next = it.next();
                int size = next.items.size();
                if (remaining >= size) {
                    remaining -= size;
                } else {
                    if (this.focusedItem != null) {
                        this.focusedItem.setSelected(false);
                    }
                    this.focusedItem = next.items.get(remaining);
                    if (this.focusOnSelect) {
                        this.focusedItem.setSelected(this.focusOnSelect);
                    }
                    // Unlike a click, this requests input focus even when focusOnSelect is off.
                    requestFocusOnSelected();
                    return;
                }
            }
            KonyApplication.getLogger().log(2, this.TAG, "Invalid focused index to set at: " + index + " in segment ");
        }
    }

    /**
     * The first call builds a right-aligned row with Prev and Next buttons and appends it as the
     * last child of the segment; later calls only change the visibility of the existing buttons.
     */
    @Override
    public final void setNavButtonsVisible(boolean showPrev, boolean showNext) {
        if (this.navLayout == null) {
            this.navLayout = new LinearLayout(this.context);
            this.navLayout.setGravity(Gravity.RIGHT);
            if (this.prevButton == null) {
                this.prevButton = new Button(this.context);
                this.prevButton.setText("Prev");
                this.prevButton.setOnClickListener(this.navClickListener);
                this.navLayout.addView(this.prevButton);
                this.prevButton.setVisibility(showPrev ? View.VISIBLE : View.GONE);
            }
            if (this.nextButton == null) {
                this.nextButton = new Button(this.context);
                this.nextButton.setText("Next");
                this.nextButton.setOnClickListener(this.navClickListener);
                this.navLayout.addView(this.nextButton);
                this.nextButton.setVisibility(showNext ? View.VISIBLE : View.GONE);
            }
            super.addView(this.navLayout);
            return;
        }
        this.prevButton.setVisibility(showPrev ? View.VISIBLE : View.GONE);
        this.nextButton.setVisibility(showNext ? View.VISIBLE : View.GONE);
    }

    /**
     * margins must hold left, top, right, bottom; they reach the layout only when initLayout runs
     * for the first time.
     */
    @Override
    public final void setMargins(int[] margins) {
        this.marginsSet = true;
        this.itemLayoutParams.leftMargin = margins[0];
        this.itemLayoutParams.topMargin = margins[1];
        this.itemLayoutParams.rightMargin = margins[2];
        this.itemLayoutParams.bottomMargin = margins[3];
    }

    public final void setContextListener(ContextMenuListener contextMenuListener) {
        this.contextListener = contextMenuListener;
    }

    /**
     * The label is appended after the section's current children, while getChildIndex treats it as
     * child 0, so it should be added before any item of that section.
     */
    @Override
    public final void addLabel(String text, int sectionIndex) {
        LabelView labelView = new LabelView(this.context);
        labelView.labelText.setText(text);
        SectionView sectionView = sectionIndex < this.sections.size() ? this.sections.get(sectionIndex) : null;
        if (sectionView == null) {
            sectionView = addSection(sectionIndex);
        }
        sectionView.label = labelView;
        sectionView.addView(labelView);
        // Side padding is the item padding plus 2 px; top and bottom use a fixed 3 px.
        labelView.setPadding(this.padding[0] + 2, 3, this.padding[2] + 2, 3);
    }

    /**
     * Adds to the running padding rather than replacing it: {5, 2, 5, 2} applied twice leaves {10,
     * 4, 10, 4}. Only items and labels added later pick it up.
     */
    @Override
    public final void addPadding(int[] extra) {
        for (int i = 0; i < 4; i++) {
            this.padding[i] = this.padding[i] + extra[i];
        }
    }

    /**
     * Releases per-item tags and backgrounds, then empties the segment through clearItems.
     * selectedItems stays null afterwards, so multi-selection needs setMode(2) again.
     */
    @Override
    public final void cleanup() {
        this.lastSelectedItem = null;
        Iterator<SectionView> it = this.sections.iterator();
        while (it.hasNext()) {
            SectionView next = it.next();
            // The rows of the section carry the tags.
            for (BaseContainer item : next.items) {
                if (item.getTag() instanceof ItemTag) {
                    ((ItemTag) item.getTag()).cleanup();
                }
            }
            next.setBackgroundDrawable(null);
            if (next.label != null) {
                next.label.setBackgroundDrawable(null);
            }
        }
        if (this.selectedItems != null) {
            this.selectedItems.clear();
        }
        this.selectedItems = null;
        this.lastSelectedItem = null;
        this.focusedItem = null;
        clearItems();
    }

    /**
     * Takes flat indices like those from getSelectedIndices. Mode 0 ignores the call, and mode 2
     * first clears existing checks so the given indices become the whole selection. Indices past
     * the last item are skipped. Example: in mode 1 with {1, 3}, item 1 is checked, then unchecked
     * when item 3 is checked, and focus ends on item 3.
     */
    @Override
    public final void selectIndices(int[] indices) {
        if (this.mode != 0) {
            if (this.mode == 2) {
                clearSelection();
            }
            for (int index : indices) {
                Iterator<SectionView> it = this.sections.iterator();
                View view;
                while (true) {
                    if (!it.hasNext()) {
                        view = null;
                        break;
                    }
                    SectionView next = it.next();
                    int size = next.items.size();
                    if (index < size) {
                        view = next.items.get(index);
                        break;
                    }
                    // Same flat-to-section walk as setFocusedIndex.
                    index -= size;
                }
                if (view != null) {
                    toggleItem(view);
                    if (this.mode == 1) {
                        this.focusedItem = (BaseContainer) view;
                    }
                }
            }
        }
    }

    /**
     * A nonzero skin radius becomes the radius of the border, label, disabled and pressed
     * drawables, overwriting any reductions their setters made earlier. cornerRadius always
     * restarts from the default: a border width of 3 gives defaultRadius - 1.5.
     */
    @Override
    public final void setSkin(DrawableSource drawableSource) {
        this.skin = drawableSource;
        int borderWidth;
        if (drawableSource != null) {
            borderWidth = drawableSource.getBorderWidth();
            int radius = drawableSource.getCornerRadius();
            if (radius != 0) {
                float skinRadius = radius;
                this.borderCornerRadius = skinRadius;
                this.labelCornerRadius = skinRadius;
                this.disabledCornerRadius = skinRadius;
                this.pressedCornerRadius = skinRadius;
            }
        } else {
            borderWidth = 0;
        }
        this.cornerRadius = defaultRadius - borderWidth / 2.0f;
    }

    @Override
    public final void setDivider(int width, int color) {
        this.hasDivider = true;
        this.dividerWidth = width;
        this.dividerColor = color;
    }

    /**
     * Subtracts half the border width from the current radius, so each call lowers it further; a
     * width of 4 takes 2 off.
     */
    @Override
    public final void setBorderSkin(DrawableSource drawableSource) {
        this.borderSkin = drawableSource;
        this.borderCornerRadius -= (float) ((drawableSource != null ? drawableSource.getBorderWidth() : 0) / 2.0f);
    }

    @Override
    public final View getFocusedView() {
        if (this.focusedItem != null) {
            return this.focusedItem;
        }
        return null;
    }

    /**
     * Removes every child, the nav button row included, and forgets sections, checks and focus;
     * mode, skins and padding are kept.
     */
    @Override
    public final void clearItems() {
        super.detachAllViewsFromParent();
        super.removeAllViews();
        this.sections.clear();
        if (this.selectedItems != null) {
            this.selectedItems.clear();
        }
        this.lastSelectedItem = null;
        this.focusedItem = null;
    }

    @Override
    public final void prepare() {
    }

    /**
     * Mode 1 reports the focused item, not lastSelectedItem, so the result follows focus; mode 2
     * lists checked items in the order they were checked; other modes give null.
     */
    @Override
    public final int[] getSelectedIndices() {
        if (this.mode == 1) {
            int focusedIndex = getFocusedIndex();
            if (focusedIndex == -1) {
                return null;
            }
            return new int[]{focusedIndex};
        } else if (this.mode != 2) {
            return null;
        } else {
            if (this.selectedItems == null) {
                return null;
            }
            int size = this.selectedItems.size();
            int[] indices = new int[size];
            for (int i = 0; i < size; i++) {
                indices[i] = getFlatIndex(this.selectedItems.get(i));
            }
            return indices;
        }
    }

    /**
     * Gives views in check order, or null outside mode 2 and after cleanup.
     */
    @Override
    public final View[] getSelectedViews() {
        if (this.selectedItems == null) {
            return null;
        }
        View[] views = new View[this.selectedItems.size()];
        for (int i = 0; i < views.length; i++) {
            views[i] = this.selectedItems.get(i);
        }
        return views;
    }

    @Override
    public final int getFocusedIndex() {
        if (this.focusedItem == null) {
            return -1;
        }
        return getFlatIndex(this.focusedItem);
    }

    /**
     * The mode 2 branch iterates selectedItems, so it must follow setMode(2). Mode 1 unchecks the
     * one checked item and also drops focus, since getSelectedIndices reads focus in that mode.
     */
    @Override
    public final void clearSelection() {
        if (this.mode == 2) {
            Iterator<BaseContainer> it = this.selectedItems.iterator();
            while (it.hasNext()) {
                ImageWidget imageWidget = ((ItemTag) it.next().getTag()).checkImage;
                imageWidget.setImage(this.selectedText);
                imageWidget.setTag(UNCHECKED);
            }
            this.lastSelectedItem = null;
            this.selectedItems.clear();
            return;
        }
        if (this.mode == 1 && this.lastSelectedItem != null) {
            this.lastSelectedItem.setImage(this.selectedText);
            this.lastSelectedItem.setTag(UNCHECKED);
            this.lastSelectedItem = null;
            this.focusedItem = null;
        }
    }

    @Override
    public final void applyLayout() {
        refreshLayout();
    }

    /**
     * Runs once; later skin or corner changes need applyLayout or relayout. The default 10 px side
     * margins apply only when corners are on and setMargins was never called.
     */
    @Override
    public final void initLayout() {
        if (!this.initialized) {
            if (!this.marginsSet && this.cornersEnabled) {
                this.itemLayoutParams.leftMargin = 10;
                this.itemLayoutParams.rightMargin = 10;
            }
            setLayoutParams(this.itemLayoutParams);
            refreshLayout();
            this.initialized = true;
        }
    }

    @Override
    public final View getView() {
        return this;
    }

    /**
     * Examples with dividers: for [label, item0, divider, item1], position 0 removes child 1
     * twice, the item and then the divider that moved into its slot, leaving [label, item1].
     * Position 1 is the last child, so the item goes and then the divider before it, leaving
     * [label, item0]. Without dividers only the item is removed.
     */
    @Override
    public final void removeItem(int position, int sectionIndex) {
        SectionView sectionView = this.sections.get(sectionIndex);
        int childIndex = getChildIndex(position, sectionView);
        if (this.selectedItems != null) {
            // The child at childIndex is the item view itself, dropped from the checked list if it
            // is there.
            this.selectedItems.remove(sectionView.getChildAt(childIndex));
        }
        if (childIndex == sectionView.getChildCount() - 1) {
            sectionView.removeViewAt(childIndex);
            if (this.hasDivider && sectionView.items.size() > 1) {
                sectionView.removeViewAt(childIndex - 1);
            }
        } else {
            sectionView.removeViewAt(childIndex);
            if (this.hasDivider) {
                sectionView.removeViewAt(childIndex);
            }
        }
        sectionView.items.remove(position);
        if (this.cornersEnabled || this.disabledSkin != null) {
            updateSectionBackgrounds(sectionView);
        }
        // Focus is dropped on every removal, whichever item held it.
        this.focusedItem = null;
    }

    /**
     * Unlike setFocusedIndex, this neither marks the new item selected nor requests input focus.
     */
    @Override
    public final void setFocusedView(View view) {
        if (this.focusOnSelect && this.focusedItem != null) {
            this.focusedItem.setSelected(false);
        }
        this.focusedItem = (BaseContainer) view;
    }

    /**
     * Lowers labelCornerRadius by half the label skin's border width, adding to any earlier
     * reduction.
     */
    @Override
    public final void setLabelSkin(DrawableSource drawableSource) {
        this.labelSkin = drawableSource;
        this.labelCornerRadius -= (float) ((drawableSource != null ? drawableSource.getBorderWidth() : 0) / 2.0f);
    }

    @Override
    public final void setDisabledSkin(DrawableSource drawableSource) {
        // Lowers disabledCornerRadius by half the border width on each call.
        this.disabledSkin = drawableSource;
        this.disabledCornerRadius -= (float) ((drawableSource != null ? drawableSource.getBorderWidth() : 0) / 2.0f);
    }

    @Override
    public final void setPressedSkin(DrawableSource drawableSource) {
        // Lowers pressedCornerRadius by half the border width on each call.
        this.pressedSkin = drawableSource;
        this.pressedCornerRadius -= (float) ((drawableSource != null ? drawableSource.getBorderWidth() : 0) / 2.0f);
    }

    public final void clearContextItems() {
        this.contextItems.clear();
    }

    /**
     * When the segment joins a window, focus is requested again for the focused item, but only
     * with focusOnSelect on.
     */
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.focusedItem != null && this.focusOnSelect) {
            KonyApplication.getLogger().log(1, this.TAG, "Enter onAttachedToWindow");
            requestFocusOnSelected();
        }
    }

    /**
     * Rebuilds the menu for each long-pressed item; each entry's menu id is the hash code of its
     * ContextMenuItem id, which onMenuItemClick matches back. The pressed item becomes focusedItem
     * only when there are entries.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        contextMenu.clear();
        if (!this.contextItems.isEmpty()) {
            Iterator<ContextMenuItem> it = this.contextItems.iterator();
            while (it.hasNext()) {
                ContextMenuItem next = it.next();
                MenuItem item = contextMenu.add(0, next.id.hashCode(), 0, next.title);
                Drawable icon = DrawableSource.loadDrawable(next.icon);
                if (icon != null) {
                    item.setIcon(icon);
                }
                item.setOnMenuItemClickListener(this);
            }
            this.focusedItem = (BaseContainer) view;
        }
    }

    /**
     * Returns false when no listener is set, leaving the event to other handlers; if two ids share
     * a hash code, the first entry in the list wins.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        if (this.contextListener == null) {
            return false;
        }
        Iterator<ContextMenuItem> it = this.contextItems.iterator();
        while (it.hasNext()) {
            ContextMenuItem next = it.next();
            if (menuItem.getItemId() == next.id.hashCode()) {
                this.contextListener.onItemSelected(next);
                return true;
            }
        }
        return false;
    }

    /**
     * Same touch-mode focus step as requestFocusOnSelected, applied to the segment itself.
     */
    @Override
    public final void setFocus() {
        setFocusableInTouchMode(true);
        requestFocus();
        setFocusableInTouchMode(false);
    }

    /**
     * Switching to mode 2 starts an empty checked list; check images already on screen keep their
     * state.
     */
    @Override
    public final void setMode(int mode) {
        this.mode = mode;
        if (mode == 2) {
            this.selectedItems = new ArrayList<>(1);
        }
    }

    @Override
    public final void relayout(boolean force) {
        // Same full rebuild as applyLayout.
        refreshLayout();
    }

    /**
     * Read by refreshLayout, initLayout, insertItem and removeItem, so it should be set before
     * those run.
     */
    @Override
    public final void setCornersEnabled(boolean enabled) {
        this.cornersEnabled = enabled;
    }
}
