/*
 * Lays out grouped rows as a vertical stack of Section layouts. Each section holds an optional
 * header, its rows and, when dividers are on, a divider view between rows. Skins from the
 * DrawableSource setters become per-row StateListDrawables whose corner shape depends on the row's
 * place in its section, so skins and corner flags must be set before refreshView, applyAllSections
 * or refreshSection builds the backgrounds. Modes 1 and 2 add single and multiple checking through
 * a Boolean tag on each row's selection widget. Clicks report their section and row to the
 * AnimationOptions listener, and getView wraps the view in a horizontal scroller.
 */
package app.segment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContextMenuItem;
import com.solvavo.api.ui.ContextMenuListener;
import com.solvavo.api.ui.DividerView;
import com.solvavo.api.ui.DrawableSource;
import com.solvavo.api.ui.GalleryImageWidget;
import com.solvavo.api.ui.ImageWidget;
import com.solvavo.api.ui.BaseContainer;
import com.solvavo.api.ui.PagingScrollView;
import com.solvavo.api.ui.ScrollContainerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

public class SegmentView extends LinearLayout implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, ImageWidget.SelectionHost, DefaultSizeProvider, ViewTransitionCallback, WidgetContainer {
    /**
     * Skins for the row and header states, each set by one setter: header by bindWidget, normal by
     * toggleWidget, focus by selectWidget, selected by removeChild, pressed by attachChild and
     * base by addChild. They are only read when backgrounds are rebuilt, so changing one has no
     * visible effect until sections are applied again.
     */
    private DrawableSource headerSkin;
    private DrawableSource normalSkin;
    private DrawableSource focusSkin;
    private DrawableSource selectedSkin;
    private DrawableSource pressedSkin;
    private DrawableSource baseSkin;
    /**
     * Label put on a selection widget when it becomes unchecked (set through setTitle);
     * unselectedText is the label put on it when it becomes checked (set through setText).
     */
    private String selectedText;
    private String unselectedText;
    /**
     * Left, top, right and bottom amounts summed by setMargin; only the left and right entries are
     * read, as extra horizontal padding for text headers.
     */
    private int[] sectionPadding = new int[]{0, 0, 0, 0};
    /**
     * Divider settings written by setSize; dividers are only created while showDividers is true,
     * in onViewChange and onViewLayout.
     */
    private boolean showDividers;
    private int dividerColor;
    private int dividerHeight;
    /**
     * Created once by getView and then returned by every later call; cleared again by cleanup.
     */
    private ScrollContainer scrollContainer = null;
    /**
     * Rows whose selection widget is checked in mode 2. The list is created only by setMode(2), so
     * it is null in the other modes and every use outside mode-2 paths checks for null first.
     */
    private ArrayList<ViewGroup> pendingViews;
    /**
     * Kept in the same order as this layout's child views, because insertSection adds to both at
     * one index and removeSection and onScroll remove from both by that same index.
     */
    private ArrayList<Section> sections;
    private Context context;
    private boolean measureDisabled;
    /**
     * Receives every touch that passes through onInterceptTouchEvent.
     */
    private AnimationEvent touchListener;
    private Vector<ContextMenuItem> menuItems = new Vector();
    private ContextMenuListener menuListener = null;
    /**
     * 0 means no checking, 1 keeps at most one checked widget of each widget type, 2 allows many
     * checked rows tracked in pendingViews.
     */
    private int mode = 0;
    /**
     * Notified by ItemClickListener with the section, the row and the checked result of each
     * click.
     */
    AnimationOptions listener;
    /**
     * Holds the height and outer margins of this view; setPadding and refreshView change the
     * margins and setHeight the height, and they reach the view on the next setLayoutParams.
     */
    private LayoutParams layoutParams;
    /**
     * In mode 1, the single checked widget of each of the two widget types, so that checking
     * another one can uncheck it.
     */
    private ImageWidget selectedCheck;
    private GalleryImageWidget selectedToggle;
    /**
     * Row last clicked, focused, long-pressed or selected by index; getOverflow reports its flat
     * position and several paths reset it to null after rows change.
     */
    private ViewGroup currentChild;
    private boolean roundCorners;
    /**
     * Corner radii for the top row shape and for the focus, header, selected and pressed
     * backgrounds. Each starts at 10 dp and is replaced by a skin's nonzero radius in the skin
     * setters.
     */
    private float topCornerRadius;
    private boolean selectable;
    private float focusCornerRadius;
    /**
     * Stored so that a scroll container created later by getView starts with the same visibility.
     */
    private int visibility;
    /**
     * Makes refreshView do its one-time setup only on the first call.
     */
    private boolean layoutDone;
    private float headerCornerRadius;
    private float selectedCornerRadius;
    private float pressedCornerRadius;
    /**
     * Set by setPadding so refreshView does not overwrite explicit margins with its 10 dp
     * defaults.
     */
    private boolean marginsSet;
    private ItemClickListener clickListener;
    /**
     * True only while the base skin has a nonzero radius. It makes first and last rows and headers
     * take rounded shapes even when roundCorners is false.
     */
    private boolean hasBaseSkin;
    /**
     * Given to each row in modes 1 and 2 by setupRow.
     */
    private AccessibilityDelegateCompat accessibilityDelegate;

    /**
     * Every radius starts at DEFAULT_RADIUS until a skin with its own radius replaces it. The
     * layout params are TableLayout params, a subclass of the LinearLayout params the rest of the
     * class writes margins into.
     */
    public SegmentView(Context context) {
        super(context);
        this.selectable = false;
        this.mode = 0;
        this.measureDisabled = false;
        this.layoutDone = false;
        this.roundCorners = false;
        this.visibility = View.VISIBLE;
        this.focusCornerRadius = DEFAULT_RADIUS;
        this.headerCornerRadius = DEFAULT_RADIUS;
        this.selectedCornerRadius = DEFAULT_RADIUS;
        this.pressedCornerRadius = DEFAULT_RADIUS;
        this.topCornerRadius = DEFAULT_RADIUS;
        this.hasBaseSkin = false;
        this.context = context;
        this.clickListener = new ItemClickListener();
        this.layoutParams = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        super.setOrientation(LinearLayout.VERTICAL);
        this.sections = new ArrayList();
        this.accessibilityDelegate = new RowAccessibilityDelegate(this);
    }

    /**
     * Returns null instead of throwing for any negative or out-of-range index; for example section
     * 1 with 3 rows and rowIndex 5 gives null, which setOffsetX treats as "no current row".
     */
    private ViewGroup getRow(int sectionIndex, int rowIndex) {
        ViewGroup child = null;
        if (sectionIndex >= 0 && rowIndex >= 0 && sectionIndex < this.sections.size()) {
            Section section = (Section) this.sections.get(sectionIndex);
            if (rowIndex < section.rows.size()) {
                child = (ViewGroup) section.rows.get(rowIndex);
            }
        }

        return child;
    }

    /**
     * 10 dp converted to pixels once, when the class is loaded.
     */
    private static final float DEFAULT_RADIUS = DrawableSource.dp(10);

    /**
     * A per-row skin wins over the shared normal skin. With no row skin, rounded mode returns the
     * normal skin's plain drawable instead of getDrawable(true), and null comes back when neither
     * skin exists.
     */
    private Drawable buildNormalDrawable(DrawableSource ds) {
        if (ds == null) {
            if (this.normalSkin == null) {
                return null;
            }

            if (this.roundCorners) {
                return this.normalSkin.getPlainDrawable();
            }

            ds = this.normalSkin;
        }

        return ds.getDrawable(true);
    }

    /**
     * Same choice as buildNormalDrawable but with the selected skin and no rounded-mode special
     * case.
     */
    private Drawable buildSelectedDrawable(DrawableSource ds) {
        if (ds == null) {
            if (this.selectedSkin == null) {
                return null;
            }
            ds = this.selectedSkin;
        }

        return ds.getDrawable(true);
    }

    /**
     * Converts a row index into a child index inside the section. The header takes index 0 when
     * present, and each earlier row takes one slot, or two when dividers sit between rows. Example
     * with a header and dividers: rowIndex 2 gives 1 + 2 + 2 = 5, since children run header, row0,
     * divider, row1, divider, row2. An index past the last row yields the slot after all rows.
     */
    private int getRowPosition(int rowIndex, Section section) {
        int pos = 0;
        pos = section.header != null ? 1 : 0;
        int currentRow = 0;
        Iterator iterator = section.rows.iterator();

        while (iterator.hasNext()) {
            ViewGroup view = (ViewGroup) iterator.next();
            if (currentRow == rowIndex) {
                break;
            }
            ++currentRow;
            pos += this.showDividers ? 2 : 1;
        }

        return pos;
    }

    // position: 0 = middle row, 1 = top row, 2 = bottom row, 3 = single row
    private Drawable buildCornerDrawable(int position, DrawableSource ds) {
        // Nothing is drawn when the row has no skin of its own and there is no shared normal skin.
        if (this.normalSkin == null && ds == null) {
            return null;
        } else {
            CornerDrawable cornerDrawable;
            Drawable dr;
            int radiusValue;
            switch (position) {
                case 0:
                    return this.buildNormalDrawable(ds);
                // Rounds only the first four of the eight radii when the skin in use defines no
                // radius of its own, so a skin radius always wins over topCornerRadius.
                case 1:
                    dr = this.buildNormalDrawable(ds);
                    radiusValue = 0;
                    if (ds == null) {
                        if (this.normalSkin != null) {
                            ds = this.normalSkin;
                            radiusValue = ds.getRadius();
                        }
                    } else {
                        radiusValue = ds.getRadius();
                    }

                    if (radiusValue == 0 && dr instanceof CornerDrawable) {
                        cornerDrawable = (CornerDrawable) dr;
                        cornerDrawable.setCornerRadii(new float[]{this.topCornerRadius, this.topCornerRadius, this.topCornerRadius, this.topCornerRadius, 0.0F, 0.0F, 0.0F, 0.0F});
                    }

                    return dr;
                // Mirror of the top case: the first four radii stay zero and the last four get
                // topCornerRadius.
                case 2:
                    dr = this.buildNormalDrawable(ds);
                    radiusValue = 0;
                    if (ds == null) {
                        if (this.normalSkin != null) {
                            ds = this.normalSkin;
                            radiusValue = ds.getRadius();
                        }
                    } else {
                        radiusValue = ds.getRadius();
                    }

                    if (radiusValue == 0 && dr instanceof CornerDrawable) {
                        cornerDrawable = (CornerDrawable) dr;
                        cornerDrawable.setCornerRadii(new float[]{0.0F, 0.0F, 0.0F, 0.0F, this.topCornerRadius, this.topCornerRadius, this.topCornerRadius, this.topCornerRadius});
                    }

                    return dr;
                // A lone row gets the same radius on every corner.
                case 3:
                    dr = this.buildNormalDrawable(ds);
                    radiusValue = 0;
                    if (ds == null) {
                        if (this.normalSkin != null) {
                            ds = this.normalSkin;
                            radiusValue = ds.getRadius();
                        }
                    } else {
                        radiusValue = ds.getRadius();
                    }

                    if (radiusValue == 0 && dr instanceof CornerDrawable) {
                        cornerDrawable = (CornerDrawable) dr;
                        cornerDrawable.setCornerRadius(this.topCornerRadius);
                    }

                    return dr;
                default:
                    return null;
            }
        }
    }

    /**
     * Rows are clickable unless their RowTag says otherwise, and a null RowTag counts as
     * clickable. The accessibility delegate is only attached in the two checking modes, while the
     * context menu listener is attached to every row. The tag is stored so that
     * applyRowBackgrounds and toggleSelection can read the row's background and widget later.
     */
    private void setupRow(View v, RowTag params) {
        v.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        v.setFocusable(true);
        if (params == null || params.clickable) {
            v.setOnClickListener(this.clickListener);
        }

        if (this.mode == 2 || this.mode == 1) {
            ViewCompat.setAccessibilityDelegate(v, this.accessibilityDelegate);
        }

        v.setOnCreateContextMenuListener(this);
        if (params != null) {
            v.setTag(params);
        }

    }

    /**
     * Restyles one section in three steps: section frame in rounded mode, then header skin, then
     * row backgrounds. The section must still carry the LinearLayout params set in the Section
     * constructor, because its margins are written into them.
     */
    private void applySection(Section ll) {
        if (this.roundCorners) {
            // Rounded sections get 10 dp above and below so that separate rounded groups do not
            // touch.
            int[] padding = new int[]{0, DrawableSource.dp(10), 0, DrawableSource.dp(10)};
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll.getLayoutParams();
            layoutParams.leftMargin = padding[0];
            layoutParams.topMargin = padding[1];
            layoutParams.rightMargin = padding[2];
            layoutParams.bottomMargin = padding[3];
            Drawable gd = null;
            int radiusValue;
            if (ll.header != null) {
                ll.header.roundHeader = true;
                ll.header.applyRoundedCorners();
            }

            // The normal skin's raw drawable becomes the section's own frame and is given
            // topCornerRadius when the skin has no radius. Without a normal skin, a 1 dp black
            // outline with the same radius is built instead.
            if (this.normalSkin != null) {
                gd = this.normalSkin.getRawDrawable();
                if (gd instanceof CornerDrawable) {
                    radiusValue = this.normalSkin.getRadius();
                    if (this.roundCorners && radiusValue == 0) {
                        ((CornerDrawable) gd).setCornerRadius(this.topCornerRadius);
                    }

                    ((CornerDrawable) gd).setPaddingEnabled(true);
                }
            } else if (this.roundCorners) {
                gd = new CornerDrawable(0);
                ((CornerDrawable) gd).setRadiusAndStroke(DrawableSource.dp(1), Color.BLACK);
                ((CornerDrawable) gd).setCornerRadius(this.topCornerRadius);
                ((CornerDrawable) gd).setPaddingEnabled(true);
            }

            ll.setBackgroundDrawable(gd);
        }

        // applySkin rebuilds the header background, so the corner shape is applied again
        // afterwards. Under a base skin alone, only the first section's header is rounded.
        if (ll.header != null) {
            ll.header.applySkin(this.headerSkin);
            int idx = this.sections.indexOf(ll);
            if (this.roundCorners || this.hasBaseSkin && idx == 0) {
                ll.header.applyRoundedCorners();
            }
        }

        this.applyRowBackgrounds(ll);
    }

    /**
     * A StateListDrawable uses the first entry whose states match, so focused and selected come
     * first and the plain enabled entry acts as the fallback. Without a pressed skin, pressing
     * shows the focus drawable.
     */
    private Drawable buildStateDrawable(int position, DrawableSource ds) {
        StateListDrawable d = new StateListDrawable();
        d.addState(FOCUSED_STATE_SET, this.buildFocusDrawable(position));
        d.addState(SELECTED_STATE_SET, this.buildFocusDrawable(position));
        if (this.pressedSkin != null) {
            d.addState(PRESSED_ENABLED_STATE_SET, this.buildPressedDrawable(position));
        } else {
            d.addState(PRESSED_ENABLED_STATE_SET, this.buildFocusDrawable(position));
        }

        d.addState(ENABLED_STATE_SET, this.buildCornerDrawable(position, ds));
        return d;
    }

    /**
     * Chooses each row's shape (0 middle, 1 top, 2 bottom, 3 single) and its striping. Without
     * rounding or a base skin, even rows get the normal background and odd rows the selected one.
     * With rounding and no header, 3 rows become top, middle (odd, selected skin) and bottom, and
     * a lone row becomes single. With a header, the header takes the top corners and the first row
     * is middle, or bottom when it is the only row.
     */
    private void applyRowBackgrounds(Section ll) {
        int numChildren = ll.rows.size();
        // An empty section only needs its header rounded on all corners.
        if (numChildren == 0) {
            if (ll.header != null) {
                Drawable dr = ll.header.getBackground();
                if (dr instanceof CornerDrawable && (this.roundCorners || this.hasBaseSkin)) {
                    ((CornerDrawable) dr).setCornerRadius(this.headerCornerRadius);
                }
            }

        } else {
            int idx = this.sections.indexOf(ll);
            DrawableSource ds = null;
            for (int i = 0; i < numChildren; ++i) {
                ViewGroup rowView = (ViewGroup) ll.rows.get(i);
                Object tag = rowView.getTag();
                Drawable dr;
                ds = null;
                if (tag instanceof RowTag) {
                    ds = ((RowTag) tag).background;
                }

                if (!this.roundCorners && !this.hasBaseSkin) {
                    if (i % 2 != 0) {
                        dr = this.buildSelectedStateDrawable(0, ds);
                    } else {
                        dr = this.buildStateDrawable(0, ds);
                    }
                } else if (i == 0) {
                    if (ll.header == null) {
                        dr = this.buildStateDrawable(numChildren == 1 ? 3 : 1, ds);
                    } else {
                        if (this.roundCorners || this.hasBaseSkin && idx == 0) {
                            ll.header.applyTopCorners();
                        }

                        if (numChildren > 1) {
                            dr = this.buildStateDrawable(0, ds);
                        } else {
                            dr = this.buildStateDrawable(2, ds);
                        }
                    }
                } else if (i == numChildren - 1 && (this.roundCorners || this.hasBaseSkin && idx == this.sections.size() - 1)) {
                    if (i % 2 != 0) {
                        dr = this.buildSelectedStateDrawable(2, ds);
                    } else {
                        dr = this.buildStateDrawable(2, ds);
                    }
                } else if (i % 2 != 0) {
                    dr = this.buildSelectedStateDrawable(0, ds);
                } else {
                    dr = this.buildStateDrawable(0, ds);
                }

                rowView.setBackgroundDrawable(dr);
            }

        }
    }

    /**
     * Same shapes as buildCornerDrawable, drawn from the focus skin or a gray fallback, and
     * rounded with focusCornerRadius only when the focus skin has no radius of its own.
     */
    private Drawable buildFocusDrawable(int position) {
        CornerDrawable cornerDrawable;
        Drawable dr;
        int radiusValue;
        switch (position) {
            case 0:
                return this.buildDefaultDrawable();
            case 1:
                dr = this.buildDefaultDrawable();
                radiusValue = this.focusSkin != null ? this.focusSkin.getRadius() : 0;
                if (radiusValue == 0 && dr instanceof CornerDrawable) {
                    cornerDrawable = (CornerDrawable) dr;
                    cornerDrawable.setCornerRadii(new float[]{this.focusCornerRadius, this.focusCornerRadius, this.focusCornerRadius, this.focusCornerRadius, 0.0F, 0.0F, 0.0F, 0.0F});
                }

                return dr;
            case 2:
                dr = this.buildDefaultDrawable();
                radiusValue = this.focusSkin != null ? this.focusSkin.getRadius() : 0;
                if (radiusValue == 0 && dr instanceof CornerDrawable) {
                    cornerDrawable = (CornerDrawable) dr;
                    cornerDrawable.setCornerRadii(new float[]{0.0F, 0.0F, 0.0F, 0.0F, this.focusCornerRadius, this.focusCornerRadius, this.focusCornerRadius, this.focusCornerRadius});
                }

                return dr;
            case 3:
                dr = this.buildDefaultDrawable();
                radiusValue = this.focusSkin != null ? this.focusSkin.getRadius() : 0;
                if (radiusValue == 0 && dr instanceof CornerDrawable) {
                    cornerDrawable = (CornerDrawable) dr;
                    cornerDrawable.setCornerRadius(this.focusCornerRadius);
                }

                return dr;
            default:
                return null;
        }
    }

    /**
     * Returns null for every position when no pressed skin is set; buildStateDrawable then uses
     * the focus drawable for the pressed state.
     */
    private Drawable buildPressedDrawable(int position) {
        if (this.pressedSkin == null) {
            return null;
        } else {
            Drawable dr;
            int radiusValue;
            switch (position) {
                case 0:
                    return this.pressedSkin.getDrawable(true);
                case 1:
                    if (this.pressedSkin == null) {
                        return null;
                    } else {
                        dr = this.pressedSkin.getDrawable(true);
                        radiusValue = this.pressedSkin.getRadius();
                        if (radiusValue == 0 && dr instanceof CornerDrawable) {
                            ((CornerDrawable) dr).setCornerRadii(new float[]{this.pressedCornerRadius, this.pressedCornerRadius, this.pressedCornerRadius, this.pressedCornerRadius, 0.0F, 0.0F, 0.0F, 0.0F});
                        }

                        return dr;
                    }
                case 2:
                    if (this.pressedSkin == null) {
                        return null;
                    } else {
                        dr = this.pressedSkin.getDrawable(true);
                        radiusValue = this.pressedSkin.getRadius();
                        if (radiusValue == 0 && dr instanceof CornerDrawable) {
                            ((CornerDrawable) dr).setCornerRadii(new float[]{0.0F, 0.0F, 0.0F, 0.0F, this.pressedCornerRadius, this.pressedCornerRadius, this.pressedCornerRadius, this.pressedCornerRadius});
                        }

                        return dr;
                    }
                case 3:
                    if (this.pressedSkin == null) {
                        return null;
                    } else {
                        dr = this.pressedSkin.getDrawable(true);
                        radiusValue = this.pressedSkin.getRadius();
                        if (radiusValue == 0 && dr instanceof CornerDrawable) {
                            ((CornerDrawable) dr).setCornerRadius(this.pressedCornerRadius);
                        }

                        return dr;
                    }
                default:
                    return null;
            }
        }
    }

    /**
     * Used for odd rows. The focus and pressed entries match buildStateDrawable, but the enabled
     * entry comes from the selected skin shaped for the position. When no selected skin exists,
     * control falls out of the labelled block to the normal-skin shape, so odd rows then look like
     * even rows.
     */
    private Drawable buildSelectedStateDrawable(int position, DrawableSource ds) {
        StateListDrawable d = new StateListDrawable();
        d.addState(FOCUSED_STATE_SET, this.buildFocusDrawable(position));
        d.addState(SELECTED_STATE_SET, this.buildFocusDrawable(position));
        if (this.pressedSkin != null) {
            d.addState(PRESSED_ENABLED_STATE_SET, this.buildPressedDrawable(position));
        } else {
            d.addState(PRESSED_ENABLED_STATE_SET, this.buildFocusDrawable(position));
        }

        int[] stateSet;
        Drawable dr;
        pick:
        {
            CornerDrawable cornerDrawable;
            Drawable gd;
            int radiusValue;
            if (this.selectedSkin != null) {
                stateSet = ENABLED_STATE_SET;
                if (this.selectedSkin == null && ds == null) {
                    dr = null;
                    break pick;
                }

                // Each case leaves the labelled block with dr set, so the normal-skin fallback
                // after the block only runs when selectedSkin is null.
                switch (position) {
                    case 0:
                        dr = this.buildSelectedDrawable(ds);
                        break pick;
                    case 1:
                        gd = this.buildSelectedDrawable(ds);
                        radiusValue = 0;
                        if (ds == null) {
                            if (this.selectedSkin != null) {
                                ds = this.selectedSkin;
                                radiusValue = ds.getRadius();
                            }
                        } else {
                            radiusValue = ds.getRadius();
                        }

                        if (radiusValue == 0 && gd instanceof CornerDrawable) {
                            cornerDrawable = (CornerDrawable) gd;
                            cornerDrawable.setCornerRadii(new float[]{this.selectedCornerRadius, this.selectedCornerRadius, this.selectedCornerRadius, this.selectedCornerRadius, 0.0F, 0.0F, 0.0F, 0.0F});
                        }

                        dr = gd;
                        break pick;
                    case 2:
                        gd = this.buildSelectedDrawable(ds);
                        radiusValue = 0;
                        if (ds == null) {
                            if (this.selectedSkin != null) {
                                ds = this.selectedSkin;
                                radiusValue = ds.getRadius();
                            }
                        } else {
                            radiusValue = ds.getRadius();
                        }

                        if (radiusValue == 0 && gd instanceof CornerDrawable) {
                            cornerDrawable = (CornerDrawable) gd;
                            cornerDrawable.setCornerRadii(new float[]{0.0F, 0.0F, 0.0F, 0.0F, this.selectedCornerRadius, this.selectedCornerRadius, this.selectedCornerRadius, this.selectedCornerRadius});
                        }

                        dr = gd;
                        break pick;
                    case 3:
                        dr = this.buildSelectedDrawable(ds);
                        radiusValue = 0;
                        if (ds == null) {
                            if (this.selectedSkin != null) {
                                ds = this.selectedSkin;
                                radiusValue = ds.getRadius();
                            }
                        } else {
                            radiusValue = ds.getRadius();
                        }

                        if (radiusValue == 0 && dr instanceof CornerDrawable) {
                            ((CornerDrawable) dr).setCornerRadius(this.selectedCornerRadius);
                        }
                        break pick;
                    default:
                        dr = null;
                        break pick;
                }
            }

            stateSet = ENABLED_STATE_SET;
            dr = this.buildCornerDrawable(position, ds);
        }

        d.addState(stateSet, dr);
        return d;
    }

    // Whether the selection widget of the given row is currently checked.
    boolean isRowChecked(View view) {
        // The row's tag must be a RowTag whose widget carries a Boolean tag; unboxing a null tag
        // throws.
        Object widget = ((RowTag) ((ViewGroup) view).getTag()).widget;
        return (Boolean) (widget instanceof GalleryImageWidget ? ((GalleryImageWidget) widget).getTag()
                : ((ImageWidget) widget).getTag());
    }

    /**
     * Used as the focus, selected and fallback pressed background when no focus skin is set.
     */
    private Drawable buildDefaultDrawable() {
        return this.focusSkin != null ? this.focusSkin.getDrawable(true) : new CornerDrawable(Color.GRAY);
    }

    /**
     * Flips the check state stored as a Boolean tag on the row's selection widget and keeps the
     * mode's bookkeeping in step. An unchecked widget becomes checked. In mode 1 the earlier
     * checked widget of the same type is unchecked, so one image widget and one gallery widget can
     * stay checked at once; otherwise the row joins pendingViews. A checked widget is unchecked
     * only in mode 2, and tapping the checked row in mode 1 leaves it checked. The result is false
     * only for that mode-2 uncheck, and the click listener passes it on.
     */
    private boolean toggleSelection(View v) {
        this.currentChild = (ViewGroup) v;
        Object tag = this.currentChild.getTag();
        Object widget = ((RowTag) tag).widget;
        if (widget instanceof GalleryImageWidget) {
            GalleryImageWidget cb = (GalleryImageWidget) widget;
            boolean selected = (Boolean) cb.getTag();
            if (selected) {
                if (this.mode == 2) {
                    this.selectedToggle = null;
                    cb.setLabel(this.selectedText);
                    cb.setTag(DISABLED);
                    this.pendingViews.remove(this.currentChild);

                    return false;
                }
            } else {
                cb.setLabel(this.unselectedText);
                cb.setTag(ENABLED);
                if (this.mode == 1) {
                    if (this.selectedToggle != null) {
                        this.selectedToggle.setLabel(this.selectedText);
                        this.selectedToggle.setTag(DISABLED);
                    }

                    this.selectedToggle = cb;
                } else {
                    this.pendingViews.add(this.currentChild);
                }
            }
        } else {
            ImageWidget cb = (ImageWidget) widget;
            boolean selected = (Boolean) cb.getTag();
            if (selected) {
                if (this.mode == 2) {
                    this.selectedCheck = null;
                    cb.setLabel(this.selectedText);
                    cb.setTag(DISABLED);
                    this.pendingViews.remove(this.currentChild);

                    return false;
                }
            } else {
                cb.setLabel(this.unselectedText);
                cb.setTag(ENABLED);
                if (this.mode == 1) {
                    if (this.selectedCheck != null) {
                        this.selectedCheck.setLabel(this.selectedText);
                        this.selectedCheck.setTag(DISABLED);
                    }

                    this.selectedCheck = cb;
                } else {
                    this.pendingViews.add(this.currentChild);
                }
            }
        }
        return true;
    }

    /**
     * Takes effect at once on the current row, and later rows follow it through ItemClickListener
     * and setOffsetX.
     */
    @Override
    public final void setSelectionHighlight(boolean enabled) {
        this.selectable = enabled;
        if (this.currentChild != null) {
            if (enabled) {
                this.currentChild.setSelected(true);
            } else {
                this.currentChild.setSelected(false);
            }
        }

    }

    /**
     * Restyles up to range sections from index. An index past the end is pulled back to cover the
     * last range sections: with 5 sections, index 7 and range 2, index becomes max(0, 3) = 3 and
     * sections 3 and 4 are applied. The loop also stops at the list end, and a negative index does
     * nothing.
     */
    public final void applySectionRange(int index, int range) {
        if (this.sections != null && index >= 0) {
            int searchIdx = this.sections.size();
            if (index >= searchIdx) {
                index = Math.max(0, searchIdx - range);
            }

            int limit = index + range - 1;

            for (int i = index; i <= limit && i < searchIdx; ++i) {
                Section section = (Section) this.sections.get(i);
                this.applySection(section);
            }

        }
    }

    /**
     * The old row's highlight is only cleared in selectable mode, matching where setSelected(true)
     * is ever called.
     */
    @Override
    public final void setCurrentRow(View v) {
        if (this.selectable && this.currentChild != null) {
            this.currentChild.setSelected(false);
        }

        this.currentChild = (ViewGroup) v;
    }

    @Override
    public final void releaseRow(View v) {
    }

    /**
     * Draws the base skin behind the whole view. A nonzero radius turns on hasBaseSkin and is
     * copied into every state radius whose own skin is missing or has no radius. Example: base
     * radius 8 and no focus skin set focusCornerRadius to 8, while a focus skin with radius 4
     * keeps its own. A zero radius or a null skin turns hasBaseSkin off and leaves the radii
     * alone.
     */
    @Override
    public final void addChild(DrawableSource ds) {
        if (ds != null) {
            this.baseSkin = ds;
            Drawable d = ds.getDrawable(true);
            int radius = ds.getRadius();
            if (radius != 0) {
                this.hasBaseSkin = true;
                if (this.focusSkin == null || this.focusSkin.getRadius() == 0) {
                    this.focusCornerRadius = (float) radius;
                }

                if (this.normalSkin == null || this.normalSkin.getRadius() == 0) {
                    this.topCornerRadius = (float) radius;
                }

                if (this.headerSkin == null || this.headerSkin.getRadius() == 0) {
                    this.headerCornerRadius = (float) radius;
                }

                if (this.selectedSkin == null || this.selectedSkin.getRadius() == 0) {
                    this.selectedCornerRadius = (float) radius;
                }

                if (this.pressedSkin == null || this.pressedSkin.getRadius() == 0) {
                    this.pressedCornerRadius = (float) radius;
                }
            } else {
                this.hasBaseSkin = false;
            }

            this.setBackgroundDrawable(d);
        } else {
            this.hasBaseSkin = false;
            this.setBackgroundDrawable(null);
        }

    }

    /**
     * Stores the selected skin. Its own radius is used, or the base skin's when it has none, and a
     * result of 0 keeps the previous selectedCornerRadius.
     */
    @Override
    public final void removeChild(DrawableSource ds) {
        this.selectedSkin = ds;
        int radius;
        if (this.selectedSkin != null) {
            radius = this.selectedSkin.getRadius();
            if (radius == 0 && this.baseSkin != null) {
                radius = this.baseSkin.getRadius();
            }
        } else if (this.baseSkin != null) {
            radius = this.baseSkin.getRadius();
        } else {
            radius = 0;
        }

        if (radius != 0) {
            this.selectedCornerRadius = (float) radius;
        }

    }

    /**
     * Same radius rule as removeChild, applied to the pressed skin and pressedCornerRadius.
     */
    @Override
    public final void attachChild(DrawableSource ds) {
        this.pressedSkin = ds;
        int radius;
        if (this.pressedSkin != null) {
            radius = this.pressedSkin.getRadius();
            if (radius == 0 && this.baseSkin != null) {
                radius = this.baseSkin.getRadius();
            }
        } else if (this.baseSkin != null) {
            radius = this.baseSkin.getRadius();
        } else {
            radius = 0;
        }

        if (radius != 0) {
            this.pressedCornerRadius = (float) radius;
        }

    }

    /**
     * Inserts a row at a given row position of an existing section, skipping rows with no visible
     * content. The child slot is computed before the rows list changes, and the row's divider goes
     * right after it. Example with a header, dividers and rows A and B, inserting at 1: slot 1 + 2
     * = 3, giving header, A, divider, new row, divider, B. sectionId must name an existing section
     * and position must not exceed its row count.
     */
    @Override
    public final void onViewLayout(View v, int position, int sectionId, RowTag params) {
        if (this.hasVisibleChild((ViewGroup) v)) {
            this.setupRow(v, params);
            Section parentLayout = (Section) this.sections.get(sectionId);
            int absoluteIdx = this.getRowPosition(position, parentLayout);
            parentLayout.addView(v, absoluteIdx);
            ++absoluteIdx;
            View divider;
            if (this.showDividers && parentLayout.rows.size() > 0) {
                DividerView dv = new DividerView(this.context);
                dv.setOrientation(VERTICAL);
                dv.setColor(this.dividerColor);
                dv.setThickness(this.dividerHeight);
                dv.setMatchWidth(true);
                dv.attachToContainer();
                divider = dv.getContainerView();
                divider.setTag(dv);
                parentLayout.addView(divider, absoluteIdx);
                if (parentLayout.dividers == null) {
                    parentLayout.dividers = new ArrayList();
                }

                parentLayout.dividers.add(divider);
            }

            // Keeps the rows list in the same order as the row views, since every index-based
            // lookup goes through it.
            parentLayout.rows.add(position, (ViewGroup) v);
        }

        // Rows of this type wrap their height whether or not they were added.
        if (v instanceof ConstraintLayout) {
            ConstraintLayout temp = (ConstraintLayout) v;
            temp.setWrapHeight(true);
        }

    }

    /**
     * Creates a new section at idx, shifting later sections down, with the given view as its
     * header. The header's own skin is stored so applySkin prefers it over the shared header skin.
     */
    public final void addHeader(View v, int idx, DrawableSource background) {
        Section parentLayout = this.insertSection(idx);
        SectionHeader sectionHeader = new SectionHeader();
        sectionHeader.skin = background;
        sectionHeader.headerView = (ViewGroup) v;
        parentLayout.header = sectionHeader;
        parentLayout.addView(v);
    }

    /**
     * Appends a row to the section at rowId, creating that section when rowId is past the end.
     * Creation calls ArrayList.add(index), so rowId may be at most one past the last section. The
     * section is created even when the row turns out to have nothing visible.
     */
    @Override
    public final void onViewChange(View v, int rowId, RowTag params) {
        Section section = null;
        if (rowId < this.sections.size()) {
            section = (Section) this.sections.get(rowId);
        }

        if (section == null) {
            section = this.insertSection(rowId);
        }

        if (this.hasVisibleChild((ViewGroup) v)) {
            View divider;
            // Here the divider goes before the row, and only when the section already has rows, so
            // dividers always sit between rows, which is the layout getRowPosition counts on.
            if (this.showDividers && section.rows.size() > 0) {
                DividerView dv = new DividerView(this.context);
                dv.setOrientation(VERTICAL);
                dv.setColor(this.dividerColor);
                dv.setThickness(this.dividerHeight);
                dv.setMatchWidth(true);
                dv.attachToContainer();
                divider = dv.getContainerView();
                divider.setTag(dv);
                section.addView(divider);
                if (section.dividers == null) {
                    section.dividers = new ArrayList();
                }

                section.dividers.add(divider);
            }

            this.setupRow(v, params);
            section.rows.add((ViewGroup) v);
            section.addView(v);
        }

        // Rows of this type are measured to their content, as in a section, even when they were
        // not added.
        if (v instanceof ConstraintLayout) {
            ConstraintLayout temp = (ConstraintLayout) v;
            temp.setWrapHeight(true);
        }

    }

    /**
     * Restores checks from a map of section index to rows. showContent first clears all current
     * checks, so the result reflects only the map. In mode 2 the value is a list of row indexes
     * and each is toggled; a row listed twice therefore ends up unchecked. In mode 1 the value is
     * one row index, which is checked and then selected and focused through setOffsetX.
     */
    @Override
    public final void setProperties(LinkedHashMap<Integer, Object> properties) {
        if (this.mode != 0 && this.sections.size() > 0) {
            this.showContent();
            Iterator keys = properties.keySet().iterator();

            while (keys.hasNext()) {
                int d = (Integer) keys.next();
                Section section = (Section) this.sections.get(d);
                List<ViewGroup> currentRows = section.rows;
                if (this.mode == 2) {
                    ArrayList<Integer> index = (ArrayList) properties.get(d);
                    int limit = index.size();

                    for (int i = 0; i < limit; ++i) {
                        ViewGroup childRow = (ViewGroup) currentRows.get(index.get(i));
                        this.toggleSelection(childRow);
                    }
                } else if (this.mode == 1) {
                    int index = (Integer) properties.get(d);
                    this.currentChild = (ViewGroup) currentRows.get(index);
                    this.toggleSelection(this.currentChild);

                    this.setOffsetX(d, index);
                }
            }

        }
    }

    @Override
    public final void setEvent(AnimationEvent listener) {
        this.touchListener = listener;
    }

    public final void setMenuListener(ContextMenuListener listener) {
        this.menuListener = listener;
    }

    @Override
    public final void setOptions(AnimationOptions options) {
        this.listener = options;
    }

    @Override
    public final void setText(String text) {
        this.unselectedText = text;
    }

    @Override
    public final void setTitle(String title) {
        this.selectedText = title;
    }

    /**
     * Also applied to the scroll container, since getView hands the container, not this view, to
     * the parent.
     */
    @Override
    public final void applyVisibility(int visibility) {
        this.visibility = visibility;
        if (this.scrollContainer != null) {
            this.scrollContainer.setVisibility(visibility);
        }

        super.setVisibility(this.visibility);
    }

    /**
     * Expects four values: left, top, right, bottom. They only reach the view on the next
     * setLayoutParams, from refreshView or setHeight, and they stop refreshView from adding its
     * default side margins.
     */
    @Override
    public final void setPadding(int[] margins) {
        this.marginsSet = true;
        this.layoutParams.leftMargin = margins[0];
        this.layoutParams.topMargin = margins[1];
        this.layoutParams.rightMargin = margins[2];
        this.layoutParams.bottomMargin = margins[3];
    }

    /**
     * Read when sections are applied, so it should be set before refreshView or applyAllSections.
     */
    public final void setRoundCorners(boolean flag) {
        this.roundCorners = flag;
    }

    /**
     * Sets measureDisabled to true. From then on Section.onMeasure no longer passes the parent
     * height to ConstraintLayout rows, and ScrollContainer reports wrap-content.
     */
    public final void disableMeasure(boolean isMeasure) {
        this.measureDisabled = true;
    }

    /**
     * Creates a new section at idx headed by a text label. The content description and
     * accessibility importance are set according to the SDK level and to whether a description was
     * given. Horizontal padding uses the summed setMargin values plus 2 dp, so setMargin calls
     * made after this one do not change existing headers.
     */
    public final void addTextHeader(String title, int idx, String contentDescription) {
        LabelView labelView = new LabelView(this.context);
        labelView.label.setText(title);
        if (KonyMain.mSDKVersion > 3) {
            if (contentDescription != null) {
                labelView.label.setContentDescription(contentDescription);
                if (KonyMain.mSDKVersion >= 16) {
                    labelView.label.setImportantForAccessibility(TextView.IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
            } else if (KonyMain.mSDKVersion >= 16) {
                labelView.label.setImportantForAccessibility(TextView.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                labelView.setContentDescription("");
            }
        }

        Section section = this.insertSection(idx);
        SectionHeader sectionHeader = new SectionHeader();
        sectionHeader.labelView = labelView;
        section.header = sectionHeader;
        section.addView(labelView);
        labelView.setPadding(this.sectionPadding[0] + DrawableSource.dp(2), DrawableSource.dp(3), this.sectionPadding[2] + DrawableSource.dp(2), DrawableSource.dp(3));
    }

    /**
     * Adds to the stored values instead of replacing them: calling with {4, 0, 4, 0} twice leaves
     * left and right padding at 8.
     */
    @Override
    public final void setMargin(int[] margins) {
        for (int i = 0; i < 4; ++i) {
            this.sectionPadding[i] += margins[i];
        }

    }

    /**
     * Drops drawables and references held by sections, headers and checking state, then onReset
     * removes every section so the view can be filled again. Skins, mode and menu items are kept.
     */
    @Override
    public final void cleanup() {
        int limit = this.getChildCount();
        LinearLayout section;
        View child;
        Object tag;
        for (int i = 0; i < limit; ++i) {
            section = (LinearLayout) this.getChildAt(i);
            if (section.getTag() != null) {
                child = section.getChildAt(0);
                tag = child.getTag();
                if (tag instanceof RowTag) {
                    ((RowTag) tag).cleanup();
                }
            }
        }

        Iterator iterator = this.sections.iterator();
        SectionHeader header;
        while (iterator.hasNext()) {
            Section section1 = (Section) iterator.next();
            section1.setBackgroundDrawable(null);
            header = section1.header;
            if (header != null) {
                header.clearHeader();
            }
        }

        if (this.pendingViews != null) {
            this.pendingViews.clear();
        }

        this.selectedCheck = null;
        this.selectedToggle = null;
        this.currentChild = null;
        this.touchListener = null;
        this.scrollContainer = null;
        this.onReset();
    }

    /**
     * Items are shown on the long-press menu of every row that has this view as its context menu
     * listener.
     */
    public final void addMenuItem(ContextMenuItem menuItem) {
        this.menuItems.add(menuItem);
    }

    /**
     * Only row backgrounds are rebuilt; header skin and section frame stay as they were. An index
     * past the end is ignored.
     */
    public final void refreshSection(int idx) {
        if (this.sections == null) {
            return;
        }

        if (idx < this.sections.size()) {
            Section section = (Section) this.sections.get(idx);
            this.applyRowBackgrounds(section);
        }

    }

    /**
     * Cleans the header and each row container, then removes the section view and its list entry
     * by the same index, which relies on the two staying aligned.
     */
    public final void removeSection(int idx) {
        if (this.sections != null && idx >= 0 && idx < this.sections.size()) {
            Section section = (Section) this.sections.get(idx);
            if (section != null) {
                SectionHeader header = section.header;
                if (header != null) {
                    if (header.labelView != null) {
                        header.labelView.setBackgroundDrawable(null);
                        header.labelView = null;
                    }

                    if (header.headerView != null) {
                        if (header.headerView instanceof BaseContainer) {
                            ((BaseContainer) header.headerView).cleanup();
                        } else if (header.headerView instanceof ConstraintLayout) {
                            ((ConstraintLayout) header.headerView).cleanup();
                        }

                        header.headerView = null;
                    }
                }

                ArrayList rows = section.rows;
                if (rows != null) {
                    int numChildren = rows.size();

                    for (int i = 0; i < numChildren; ++i) {
                        View view = (View) rows.get(i);
                        if (view instanceof BaseContainer) {
                            ((BaseContainer) view).cleanup();
                        } else if (view instanceof ConstraintLayout) {
                            ((ConstraintLayout) view).cleanup();
                        }
                    }

                    section.rows = null;
                }

                section.setBackgroundDrawable(null);
                section.removeAllViews();
                this.removeViewAt(idx);
                this.sections.remove(idx);
            }
        }

    }

    /**
     * Turns dividers on and restyles the dividers that already exist. Rows added earlier without
     * dividers do not gain any, since dividers are only created when a row is added.
     */
    @Override
    public final void setSize(int height, int color) {
        this.showDividers = true;
        this.dividerHeight = height;
        this.dividerColor = color;
        Iterator iter = this.sections.iterator();

        while (iter.hasNext()) {
            Section ll = (Section) iter.next();
            ArrayList<View> dividers = ll.dividers;
            if (dividers != null) {
                int numChildren = dividers.size();

                for (int i = 0; i < numChildren; ++i) {
                    View view = (View) dividers.get(i);
                    DividerView dv = (DividerView) view.getTag();
                    dv.setColor(color);
                    dv.setThickness(height);
                    dv.requestLayout();
                }
            }
        }

    }

    /**
     * Unchecks everything. In mode 2 every pending row's widget is reset to the unchecked label
     * and tag and the list is emptied. In mode 1 the tracked image widget is reset, or when there
     * is none the tracked gallery widget.
     */
    @Override
    public final void showContent() {
        if (this.mode == 2) {
            Iterator iter = this.pendingViews.iterator();

            while (iter.hasNext()) {
                ViewGroup row = (ViewGroup) iter.next();
                Object tag = row.getTag();
                Object widget = ((RowTag) tag).widget;
                ((View) widget).setTag(DISABLED);
                if (widget instanceof GalleryImageWidget) {
                    GalleryImageWidget cb = (GalleryImageWidget) widget;
                    cb.setLabel(this.selectedText);
                } else {
                    ImageWidget cb = (ImageWidget) widget;
                    cb.setLabel(this.selectedText);
                }
            }

            this.selectedCheck = null;
            this.selectedToggle = null;
            this.pendingViews.clear();
        } else if (this.mode == 1) {
            if (this.selectedCheck != null) {
                this.selectedCheck.setLabel(this.selectedText);
                this.selectedCheck.setTag(DISABLED);
                this.selectedCheck = null;
                this.currentChild = null;
            } else if (this.selectedToggle != null) {
                this.selectedToggle.setLabel(this.selectedText);
                this.selectedToggle.setTag(DISABLED);
                this.selectedToggle = null;
                this.currentChild = null;
            }
        }

    }

    /**
     * Both this and requestFocusView restyle every section.
     */
    @Override
    public final void hideContent() {
        this.applyAllSections();
    }

    @Override
    public final void requestFocusView() {
        this.applyAllSections();
    }

    /**
     * Does its work only on the first call. Rounded mode gets 10 dp side margins unless setPadding
     * was called, then the layout params are applied and every section is styled. Later restyling
     * goes through requestRefresh, applyAllSections or refreshSection.
     */
    @Override
    public final void refreshView() {
        if (!this.layoutDone) {
            if (!this.marginsSet && this.roundCorners) {
                this.layoutParams.leftMargin = DrawableSource.dp(10);
                this.layoutParams.rightMargin = DrawableSource.dp(10);
            }

            this.setLayoutParams(this.layoutParams);
            this.applyAllSections();
            this.layoutDone = true;
        }
    }

    @Override
    public final View getContentView() {
        return this;
    }

    /**
     * Same radius rule as removeChild, applied to the header skin and headerCornerRadius.
     */
    @Override
    public final void bindWidget(DrawableSource skin) {
        this.headerSkin = skin;
        int radius;
        if (this.headerSkin != null) {
            radius = this.headerSkin.getRadius();
            if (radius == 0 && this.baseSkin != null) {
                radius = this.baseSkin.getRadius();
            }
        } else if (this.baseSkin != null) {
            radius = this.baseSkin.getRadius();
        } else {
            radius = 0;
        }

        if (radius != 0) {
            this.headerCornerRadius = (float) radius;
        }

    }

    /**
     * Both default sizes come from configuration keys, and ScrollContainer reads the same keys.
     */
    @Override
    public final long getDefaultWidth() {
        return ConfigReader.getLong("SegUIWidth");
    }

    @Override
    public final long getDefaultHeight() {
        return ConfigReader.getLong("SegUIHeight");
    }

    public final void requestRefresh() {
        this.applyAllSections();
    }

    @Override
    public final int getMode() {
        return this.mode;
    }

    /**
     * The first call wraps this view in a horizontally scrolling container and later calls return
     * that same container. This view must not already have a parent at the first call, because
     * addView rejects a child that is attached elsewhere.
     */
    @Override
    public final View getView() {
        if (this.scrollContainer != null) {
            return this.scrollContainer;
        } else {
            this.scrollContainer = new ScrollContainer(KonyMain.getActivityContext());
            this.scrollContainer.setScrollContainer(true);
            this.scrollContainer.setScrollMode(ScrollContainerView.SCROLL_HORIZONTAL);
            this.scrollContainer.addView(this);
            this.scrollContainer.setVisibility(this.visibility);
            return this.scrollContainer;
        }
    }

    /**
     * Removes every section view and empties the matching list so both stay aligned. The checking
     * references are cleared because they may point into removed rows.
     */
    @Override
    public final void onReset() {
        super.removeAllViews();
        this.sections.clear();
        if (this.pendingViews != null) {
            this.pendingViews.clear();
        }

        this.selectedCheck = null;
        this.selectedToggle = null;
        this.currentChild = null;
    }

    public final void applyAllSections() {
        Iterator iterator = this.sections.iterator();

        while (iterator.hasNext()) {
            Section section = (Section) iterator.next();
            this.applySection(section);
        }

    }

    public final void clearMenuItems() {
        this.menuItems.clear();
    }

    /**
     * Removes rows start to end inclusive together with their dividers. Example with a header,
     * dividers and rows A to E, start 1 and end 2: rowStart = 1 + 2 = 3, rowEnd =
     * getRowPosition(2) = 5 plus 1 for the trailing divider = 6, so 6 - 3 + 1 = 4 children (B,
     * divider, C, divider) go, and rows.subList(1, 3) drops B and C.
     */
    public final void removeRows(int sectionId, int start, int end) {
        Section section = (Section) this.sections.get(sectionId);
        int rowStart = this.getRowPosition(start, section);
        int totalRows = section.rows.size();
        int rowCount = 0;
        int rowEnd;
        if (end >= totalRows) {
            int childCount = section.getChildCount();
            rowCount = childCount - rowStart;
            if (rowCount >= childCount) {
                rowCount = childCount;
            }

            rowEnd = totalRows;
        } else {
            rowEnd = this.getRowPosition(end, section);
            if (this.showDividers && end < totalRows - 1) {
                ++rowEnd;
            }

            rowCount = rowEnd - rowStart + 1;
            rowEnd = end + 1;
            if (rowEnd >= totalRows) {
                rowEnd = totalRows;
            }
        }

        int idx;
        // Removed rows are dropped from pendingViews so that showContent does not reset widgets
        // that are no longer shown.
        if (this.pendingViews != null) {
            int limit = rowStart + rowCount;

            for (idx = rowStart; idx < limit; ++idx) {
                View v = section.getChildAt(idx);
                if (this.pendingViews.contains(v)) {
                    this.pendingViews.remove(v);
                }
            }
        }

        this.currentChild = null;
        section.removeViews(rowStart, rowCount);
        section.rows.subList(start, rowEnd).clear();
    }

    /**
     * Menu item ids are the hash codes of the item ids, which onMenuItemClick matches back. The
     * long-pressed row only becomes current when there are items to show.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.clear();
        if (!this.menuItems.isEmpty()) {
            Iterator iter = this.menuItems.iterator();

            while (iter.hasNext()) {
                ContextMenuItem ctxMenu = (ContextMenuItem) iter.next();
                MenuItem mi = menu.add(0, ctxMenu.id.hashCode(), 0, ctxMenu.title);
                Drawable dr = DrawableSource.loadIcon(ctxMenu.icon);
                if (dr != null) {
                    mi.setIcon(dr);
                }

                mi.setOnMenuItemClickListener(this);
            }

            this.currentChild = (ViewGroup) v;
        }

    }

    /**
     * Touches are passed to the listener but never consumed here; interception is left to
     * LinearLayout.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.touchListener != null) {
            this.touchListener.handleTouch(ev);
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Ids are compared by hash code, so when two items share a hash the first one in the list is
     * reported.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (this.menuListener != null) {
            Iterator iter = this.menuItems.iterator();

            while (iter.hasNext()) {
                ContextMenuItem menuItem = (ContextMenuItem) iter.next();
                if (item.getItemId() == menuItem.id.hashCode()) {
                    this.menuListener.onItemSelected(menuItem);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Flat index of the current row across all sections. Example: sections with 3 and 4 rows and
     * the current row at index 1 of the second gives 3 + 1 = 4. Returns -1 when there is no
     * current row or it is in no section.
     */
    @Override
    public final int getOverflow() {
        if (this.currentChild == null) {
            return -1;
        } else {
            int length = 0;
            Iterator iter = this.sections.iterator();

            while (iter.hasNext()) {
                Section section = (Section) iter.next();
                int index = section.rows.indexOf(this.currentChild);
                if (index != -1) {
                    return length + index;
                }

                length += section.rows.size();
            }

            return -1;
        }
    }

    /**
     * Same radius rule as removeChild, applied to the focus skin and focusCornerRadius.
     */
    @Override
    public final void selectWidget(DrawableSource skin) {
        this.focusSkin = skin;
        int radius;
        if (this.focusSkin != null) {
            radius = this.focusSkin.getRadius();
            if (radius == 0 && this.baseSkin != null) {
                radius = this.baseSkin.getRadius();
            }
        } else if (this.baseSkin != null) {
            radius = this.baseSkin.getRadius();
        } else {
            radius = 0;
        }

        if (radius != 0) {
            this.focusCornerRadius = (float) radius;
        }

    }

    /**
     * In touch mode requestFocus only succeeds on a view focusable in touch mode, so that flag is
     * turned on just for the request and then off again.
     */
    @Override
    public final void setFocus() {
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        this.setFocusableInTouchMode(false);
    }

    @Override
    public final void setHeight(int height) {
        this.layoutParams.height = height;
        this.setLayoutParams(this.layoutParams);
    }

    /**
     * The pending list is only created for mode 2, and setting mode 2 again starts a new empty
     * list. It must be called before any mode-2 checking.
     */
    @Override
    public final void setMode(int mode) {
        this.mode = mode;
        if (mode == 2) {
            this.pendingViews = new ArrayList(1);
        }

    }

    /**
     * Unlike the other skin setters, a nonzero normal or base radius here overwrites all five
     * radii. Calling it after selectWidget, bindWidget, removeChild or attachChild therefore
     * replaces the radii those set.
     */
    @Override
    public final void toggleWidget(DrawableSource skin) {
        this.normalSkin = skin;
        int radius;
        if (this.normalSkin != null) {
            radius = this.normalSkin.getRadius();
            if (radius == 0 && this.baseSkin != null) {
                radius = this.baseSkin.getRadius();
            }
        } else if (this.baseSkin != null) {
            radius = this.baseSkin.getRadius();
        } else {
            radius = 0;
        }

        if (radius != 0) {
            this.focusCornerRadius = (float) radius;
            this.headerCornerRadius = (float) radius;
            this.selectedCornerRadius = (float) radius;
            this.pressedCornerRadius = (float) radius;
            this.topCornerRadius = (float) radius;
        }

    }

    /**
     * Removes one row together with one adjoining divider. Example with a header, dividers and
     * rows A and B: removing B (child 3, the last) also removes the divider before it at 2, while
     * removing A (child 1) also removes the divider that moves into slot 1. A section left with no
     * header and no rows is removed as well.
     */
    @Override
    public final void onScroll(int rowId, int sectionId) {
        Section section = (Section) this.sections.get(sectionId);
        int viewId = this.getRowPosition(rowId, section);
        if (this.pendingViews != null) {
            View v = section.getChildAt(viewId);
            if (this.pendingViews.contains(v)) {
                this.pendingViews.remove(v);
            }
        }

        if (viewId == section.getChildCount() - 1) {
            section.removeViewAt(viewId);
            --viewId;
            if (this.showDividers && section.rows.size() > 1) {
                View divider = section.getChildAt(viewId);
                section.removeViewAt(viewId);
                section.dividers.remove(divider);
                divider.getTag();
            }
        } else {
            section.removeViewAt(viewId);
            if (this.showDividers) {
                View divider = section.getChildAt(viewId);
                section.removeViewAt(viewId);
                section.dividers.remove(divider);
                divider.getTag();
            }
        }

        section.rows.remove(rowId);
        // The section view is removed by the same index as the list entry, which relies on their
        // order matching.
        if (section.header == null && section.rows.size() == 0) {
            this.sections.remove(sectionId);
            super.removeViewAt(sectionId);
        }

        this.currentChild = null;
    }

    /**
     * Makes row (section, row) current and focuses it. In selectable mode it also moves the
     * highlight, and -1 for either index clears and unfocuses the current row. An index that names
     * no row leaves nothing current, after any earlier highlight has already been cleared.
     */
    @Override
    public final void setOffsetX(int section, int row) {
        if (this.selectable) {
            if (section == -1 || row == -1) {
                if (this.currentChild != null) {
                    this.currentChild.setSelected(false);
                    this.currentChild.clearFocus();
                    this.currentChild = null;
                    return;
                }

                return;
            }

            if (this.currentChild != null) {
                this.currentChild.setSelected(false);
            }

            this.currentChild = this.getRow(section, row);
            if (this.currentChild != null) {
                this.currentChild.setSelected(true);
            }
        } else {
            this.currentChild = this.getRow(section, row);
        }

        if (this.currentChild != null) {
            this.requestChildFocus(this.currentChild, this.currentChild);
        }

    }

    /**
     * Same as setOffsetX, but in mode 1 the newly current row is also checked.
     */
    @Override
    public final void setOffsetY(int section, int row) {
        this.setOffsetX(section, row);
        if (this.mode == 1 && this.currentChild != null) {
            this.toggleSelection(this.currentChild);
        }

    }

    /**
     * Adds the section to the list and as a child at the same index; idx must be between 0 and the
     * current section count.
     */
    private Section insertSection(int idx) {
        Section section = new Section(this.context);
        section.setOrientation(LinearLayout.VERTICAL);
        this.sections.add(idx, section);
        super.addView(section, idx);
        return section;
    }

    /**
     * True when any direct child is visible. A visible container child counts only if its own
     * content is visible, checked recursively. A parent with no children gives false. Example: a
     * row whose only child is a visible ConstraintLayout holding just hidden views gives false, so
     * the row is not added.
     */
    private boolean hasVisibleChild(ViewGroup parent) {
        int limit = parent.getChildCount();
        boolean ret = false;

        for (int i = 0; i < limit; ++i) {
            View c = parent.getChildAt(i);
            ret = c.getVisibility() == VISIBLE;
            if ((c instanceof BaseContainer || c instanceof ConstraintLayout) && ret) {
                ret = this.hasVisibleChild((ViewGroup) c);
            }

            if (ret) {
                break;
            }
        }

        return ret;
    }

    /**
     * Vertical group for one section; rows lists its row views in order, without the header or the
     * dividers that share its children.
     */
    public final class Section extends LinearLayout {
        SectionHeader header;
        ArrayList<ViewGroup> rows = new ArrayList();
        ArrayList<View> dividers;
        private android.widget.LinearLayout.LayoutParams defaultParams;

        public Section(Context context) {
            super(context);
            this.defaultParams = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            this.setLayoutParams(this.defaultParams);
        }

        /**
         * When this segment's grandparent is a ConstraintLayout, ConstraintLayout rows get the
         * parent's measured height, unless measuring is disabled, and are measured again with this
         * section's specs.
         */
        @Override
        protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            ViewGroup parent = (ViewGroup) SegmentView.this.getParent();
            if (parent != null && parent.getParent() instanceof ConstraintLayout) {
                int childCount = this.getChildCount();

                for (int i = 0; i < childCount; ++i) {
                    View child = this.getChildAt(i);
                    if (child instanceof ConstraintLayout) {
                        if (!SegmentView.this.measureDisabled) {
                            ((ConstraintLayout) child).setParentHeight(parent.getMeasuredHeight());
                        }

                        child.measure(widthMeasureSpec, heightMeasureSpec);
                    }
                }
            }

        }
    }

    /**
     * Header of one section: either a text label or a custom view, with an optional skin of its
     * own that wins over the shared header skin.
     */
    class SectionHeader {
        private SegmentView owner = SegmentView.this;
        private ViewGroup headerView;
        private LabelView labelView;
        private DrawableSource skin;
        private Drawable background;
        boolean roundHeader = false;

        public final Drawable getBackground() {
            return this.background;
        }

        /**
         * Background priority is the header's own skin, then the passed shared skin, then a
         * two-colour CornerDrawable. Label styling follows only the passed skin: with one, the
         * label's colour is cleared and the skin applied; without one, it is set to 14, bold and
         * white. The background goes on the label container when there is one, otherwise on the
         * custom header view.
         */
        public final void applySkin(DrawableSource skin) {
            if (this.skin != null) {
                this.background = this.skin.getDrawable(true);
            } else if (skin != null) {
                this.background = skin.getDrawable(true);
            } else {
                int[] colors = new int[]{Color.BLUE, Color.WHITE};
                float[] pos = new float[]{0.0F, 1.0F};
                CornerDrawable gd = new CornerDrawable(180, colors, pos);
                this.background = gd;
            }

            if (this.labelView != null) {
                if (skin != null) {
                    if (this.labelView.label != null) {
                        this.labelView.label.setBackgroundColor(0);
                        skin.applyTo(this.labelView.label);
                    }
                } else if (this.labelView.label != null) {
                    this.labelView.label.setTextSize(14.0F);
                    this.labelView.label.setTypeface(Typeface.SANS_SERIF, 1);
                    this.labelView.label.setTextColor(Color.WHITE);
                }

                this.labelView.setBackgroundDrawable(this.background);
            } else {
                this.headerView.setBackgroundDrawable(this.background);
            }

        }

        /**
         * Works on the background built by applySkin, so it has no effect before that. All corners
         * get headerCornerRadius only in rounded or base-skin mode and only when the header skin
         * defines no radius.
         */
        public final void applyRoundedCorners() {
            if (this.background != null && this.background instanceof CornerDrawable) {
                CornerDrawable cd = (CornerDrawable) this.background;
                int radiusValue = owner.headerSkin != null ? owner.headerSkin.getRadius() : 0;
                if ((this.roundHeader || owner.hasBaseSkin) && radiusValue == 0) {
                    cd.setCornerRadius(owner.headerCornerRadius);
                }
            }

        }

        /**
         * Same conditions as applyRoundedCorners, but only the first four radii are set and the
         * rest become zero, for a header with rows below it.
         */
        public final void applyTopCorners() {
            if (this.background != null && this.background instanceof CornerDrawable) {
                CornerDrawable cd = (CornerDrawable) this.background;
                int radiusValue = owner.headerSkin != null ? owner.headerSkin.getRadius() : 0;
                if ((this.roundHeader || owner.hasBaseSkin) && radiusValue == 0) {
                    cd.setCornerRadii(new float[]{owner.headerCornerRadius, owner.headerCornerRadius, owner.headerCornerRadius, owner.headerCornerRadius, 0.0F, 0.0F, 0.0F, 0.0F});
                }
            }

        }

        /**
         * Removes the background from whichever view the header uses and then forgets both views.
         */
        public final void clearHeader() {
            if (this.labelView != null) {
                this.labelView.setBackgroundDrawable(null);
            } else if (this.headerView != null) {
                this.headerView.setBackgroundDrawable(null);
            }

            this.labelView = null;
            this.headerView = null;
        }

        private SectionHeader() {
        }
    }

    /**
     * Scrolling wrapper returned by getView, sharing the segment's default sizes. It reports
     * wrap-content while the segment's measuring is disabled.
     */
    public final class ScrollContainer extends PagingScrollView implements PullDeltaListener, DefaultSizeProvider {
        private SegmentView owner = SegmentView.this;

        public ScrollContainer(Context context) {
            super(context);
        }

        @Override
        public final long getDefaultWidth() {
            return ConfigReader.getLong("SegUIWidth");
        }

        @Override
        public final long getDefaultHeight() {
            return ConfigReader.getLong("SegUIHeight");
        }

        @Override
        public final boolean isWrapContent() {
            return this.owner.measureDisabled;
        }
    }

    /**
     * Container for a text header, with its label centred vertically.
     */
    final class LabelView extends LinearLayout {
        TextView label;

        public LabelView(Context context) {
            super(context);
            this.label = new TextView(context);
            this.label.setFocusable(true);
            this.addView(this.label);
            this.setGravity(android.view.Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Handles a tap on a row. The old highlight is cleared and the tapped row becomes current and,
     * in modes 1 and 2, is toggled. The highlight is set again and a click accessibility event is
     * sent. The listener then gets the section index first and the row index second: a tap on row
     * 2 of section 1 calls notifyItemClick(1, 2, selected). selected is false only when a mode-2
     * tap unchecks the row.
     */
    final class ItemClickListener implements OnClickListener {
        private SegmentView owner = SegmentView.this;

        @Override
        public final void onClick(View v) {
            boolean selected = true;
            if (this.owner.selectable && this.owner.currentChild != null) {
                this.owner.currentChild.setSelected(false);
            }

            this.owner.currentChild = (ViewGroup) v;
            if (this.owner.mode == 2 || this.owner.mode == 1) {
                selected = this.owner.toggleSelection(this.owner.currentChild);
            }

            if (this.owner.selectable) {
                // Inside this branch selectable is true, so the tapped row is always highlighted.
                this.owner.currentChild.setSelected(this.owner.selectable);
            }

            v.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            if (this.owner.listener != null) {
                int sectionIndex = 0;
                int[] position = null;
                Iterator iterator = this.owner.sections.iterator();

                while (iterator.hasNext()) {
                    Section section = (Section) iterator.next();
                    List<ViewGroup> rows = section.rows;
                    int index = rows.indexOf(v);
                    if (index != -1) {
                        position = new int[]{index, sectionIndex};
                        break;
                    }

                    ++sectionIndex;
                }

                // A tapped view that is in no section's rows list sends no notification.
                if (position != null) {
                    this.owner.listener.notifyItemClick(position[1], position[0], selected);
                }
            }

        }

        private ItemClickListener() {
        }
    }
}
