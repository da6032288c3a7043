/*
 * Shows text inside its own LinearLayout wrapper and styles it from a normal skin and a focus
 * skin. Skin, image and padding setters only store values. applyBackground, reached from
 * attachToContainer, reattach, setScale and refreshSkins, turns those values into a background and
 * state-based text colors. In underline mode, updateUnderlineSpan also adds an underline on focus
 * or press. After layout, size changes and drawing, the line count, text style and font metrics
 * are pushed into tables handed to the StateListener. Enabled context menu items are added with
 * their id's hash code as the menu id and matched back by it on click.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.segment.CommonUtil;
import app.segment.CornerDrawable;
import app.segment.ConstraintLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class KonyLabel extends TextView implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener, StateAware, LayoutDelegate {

	private StateListener stateListener = null;
	private DrawableSource normalSkin = null;
	private DrawableSource focusSkin  = null;
	private boolean underlined;
	private Drawable normalDrawable, focusDrawable;
	private LinearLayout container;
	private LinearLayout.LayoutParams containerParams;
	private LinearLayout.LayoutParams childParams;
	private boolean touchable = false;
	private boolean duplicateParentState = false;
	/**
	 * Working padding, scaled from basePadding by setScale and read by applyBackground and
	 * updateLines.
	 */
	private Rect padding = null;
	/**
	 * Unscaled padding from setBasePadding; setScale only reads it, so each rescale starts from
	 * the original values.
	 */
	private Rect basePadding = null;
	private Rect margins = null;
	private BlurOverlay effect = null;
	private boolean attached = false;
	private ContextMenuListener menuListener = null;
	private Vector<ContextMenuItem> menuItems = null;
	private Drawable normalImage;
	private Drawable focusImage;
	/**
	 * Last scale percent, replayed by reapplyScale.
	 */
	private int scalePercent;
	private boolean matchHeight;

	public KonyLabel(Context context) {
		super(context);
		container = new LinearLayout(context);
		containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if(KonyMain.mSDKVersion > 14) {
			setDrawingCacheEnabled(true);
		}
		// With an accessibility service on and an SDK below 16, the label is made focusable at
		// construction.
		if (((AccessibilityManager)KonyMain.getAppContext().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled()) {
			if (KonyMain.mSDKVersion < 16) {
				setFocusable(true);
			}
		}
	}

	private void updateUnderlineSpan() {
		// Not focused and either not pressed or not underlined: apply the normal skin, or the
		// default style with the underline flag. Focused or pressed while underlined: apply the
		// focus skin or add an underline. Focused, unpressed and not underlined: apply the normal
		// skin. Focused and pressed without underline leaves the styling unchanged.
		if (!isFocused() && (!isPressed() || !underlined)) {
			if (normalSkin != null) {
				normalSkin.applyTo(this);
				return;
			}
			if (underlined) {
				DrawableSource.applyDefaultStyle(this, true);
				return;
			}
			DrawableSource.applyDefaultStyle(this, false);
		} else if (underlined) {
			if (focusSkin != null) {
				focusSkin.applyTo(this);
				return;
			}
			CharSequence curText = getText();
			// Plain text is replaced by DrawableSource.underline's result; setTextKeepState keeps
			// the selection and scroll state.
			if (!(curText instanceof Spannable)) {
				setTextKeepState(DrawableSource.underline(curText.toString()));
				return;
			}
			Spannable spannable = (Spannable) curText;
			UnderlineSpan[] links = spannable.getSpans(0, curText.length(), UnderlineSpan.class);
			// A span is added only when none exists, so repeated state changes don't stack
			// underlines.
			if (links == null || links.length == 0) {
				spannable.setSpan(new UnderlineSpan(), 0, curText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
		} else if (!isPressed()) {
			if (normalSkin != null) {
				normalSkin.applyTo(this);
				return;
			}
			DrawableSource.applyDefaultStyle(this, false);
		}
	}

	public final void cleanup() {
		// Drops both backgrounds and the skin drawables, clears the font metrics reported to the
		// listener and detaches any blur.
		container.setBackgroundDrawable(null);
		setBackgroundDrawable(null);
		normalDrawable = null;
		focusDrawable = null;
		if (stateListener != null) {
			stateListener.updateState(LuaKeys.FONT_METRICS, null);
		}
		releaseEffect();
	}

	@Override
	public final void setTouchable(boolean touch) {
		touchable = touch;
	}

	public final void setContainerGravity(int gravity) {
		containerParams.gravity = gravity;
		container.setGravity(gravity);
	}

	public final void applyBackground() {
		Drawable bg;
		Drawable focus;
		// In underline mode, separately loaded images replace the skin drawables when present.
		if(underlined) {
			bg = normalDrawable;
			focus = focusDrawable;
			if (normalImage != null) {
				bg = normalImage;
			}
			if (focusImage != null) {
				focus = focusImage;
			}
			// A CornerDrawable takes the padding as an inset; other backgrounds get it as view
			// padding below.
			if (padding != null) {
				if(bg instanceof CornerDrawable) {
					((CornerDrawable)bg).setInsetPadding(padding);
				}
				if(focus instanceof CornerDrawable) {
					((CornerDrawable)focus).setInsetPadding(padding);
				}
			}
			if (focus != null) {
				// The first matching state set wins, so the focused and pressed entries come
				// before the plain enabled one.
				StateListDrawable states = new StateListDrawable();
				states.addState(FOCUSED_STATE_SET, focus);
				states.addState(PRESSED_ENABLED_STATE_SET, focus);
				states.addState(ENABLED_STATE_SET, bg);
				// Constant size makes the list report the largest of its drawables, so the label's
				// size does not change between states.
				setBackgroundDrawable(states);
				((DrawableContainer.DrawableContainerState) states.getConstantState()).setConstantSize(true);
				if (padding != null) {
					if (!(bg instanceof CornerDrawable)) {
						setPadding(padding.left, padding.top, padding.right, padding.bottom);
					}
				}
			} else {
				setBackgroundDrawable(null);
				setBackgroundDrawable(bg);
				if (padding != null) {
					if (!(bg instanceof CornerDrawable)) {
						setPadding(padding.left, padding.top, padding.right, padding.bottom);
					}
				}
			}
			// Focused and pressed use the focus skin's color or black; plain enabled uses the
			// normal skin's color or blue.
			int [][] textColorStateList = { FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET };
			int[] states = new int[] { focusSkin != null? focusSkin.getTextColor() : Color.BLACK, focusSkin != null? focusSkin.getTextColor() : Color.BLACK, normalSkin != null? normalSkin.getTextColor() : Color.BLUE };
			ColorStateList stateList = new ColorStateList(textColorStateList, states);
			this.setTextColor(stateList);
		} else {
			bg = normalDrawable;
			if (padding != null) {
				if(bg instanceof CornerDrawable) {
					((CornerDrawable)bg).setInsetPadding(padding);
				}
			}
			// A plain background is used unless the label mirrors its parent's state and a focus
			// drawable exists.
			if(!duplicateParentState || focusDrawable == null) {
				setBackgroundDrawable(bg);
				if (padding != null) {
					// Padding starts from a copy of the working padding; a CornerDrawable
					// background writes its own padding into that copy.
					Rect bgPadding = new Rect(padding);
					if(bg instanceof CornerDrawable) {
						((CornerDrawable)bg).getPadding(bgPadding);
					}
					setPadding(bgPadding.left, bgPadding.top, bgPadding.right, bgPadding.bottom);
				}
				if (normalSkin != null) {
					setTextColor(normalSkin.getTextColor());
				} else {
					setTextColor(Color.BLACK);
				}
			} else {
				if (padding != null) {
					if(bg instanceof CornerDrawable) {
						((CornerDrawable)bg).setInsetPadding(padding);
					}
					if(focusDrawable instanceof CornerDrawable) {
						((CornerDrawable)focusDrawable).setInsetPadding(padding);
					}
				}
				// This is the same three-state list as in underline mode, so the parent's pressed
				// or focused state switches the background. Unskinned text colors default to black
				// here.
				StateListDrawable states = new StateListDrawable();
				states.addState(FOCUSED_STATE_SET, focusDrawable);
				states.addState(PRESSED_ENABLED_STATE_SET, focusDrawable);
				states.addState(ENABLED_STATE_SET, bg);
				setBackgroundDrawable(states);
				((DrawableContainer.DrawableContainerState) states.getConstantState()).setConstantSize(true);
				int[][] textColorStateList = { FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET };
				int[] textColors = new int[] { focusSkin != null? focusSkin.getTextColor() : Color.BLACK, focusSkin != null? focusSkin.getTextColor() : Color.BLACK, normalSkin != null? normalSkin.getTextColor() : Color.BLACK };
				ColorStateList stateList = new ColorStateList(textColorStateList, textColors);
				this.setTextColor(stateList);
			}
		}
		// Underline and skin text styling are re-applied after every background change.
		updateUnderlineSpan();
	}

	public final void attachToContainer() {
		if(attached) {
			return;
		}
		// Guarded by attached, so the label is added to the wrapper only once.
		container.addView(this, childParams);
		applyBackground();
		container.setLayoutParams(containerParams);
		// The wrapper's tag points back to this label.
		container.setTag(this);
		attached = true;
	}

	public final View getContainerView() {
		return container;
	}

	public final void reattach() {
		// Repeats attachToContainer's styling and wrapper setup without adding the view again.
		applyBackground();
		container.setLayoutParams(containerParams);
		container.setTag(this);
	}

	public final void setAccessibility(String desc, int accessibility) {
		if (KonyMain.mSDKVersion > 3) {
			// 0 makes the label unfocusable and 1 makes it focusable; any other value keeps the
			// current focusability.
			if (accessibility == 0) {
				setFocusable(false);
			} else if (accessibility == 1) {
				setFocusable(true);
			}
			if (desc != null) {
				setContentDescription(desc);
				if (KonyMain.mSDKVersion >= 16) {
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
				}
			} else {
				// Without a description, SDK 16 and up mark the label unimportant for
				// accessibility; older SDKs clear the description instead.
				if (KonyMain.mSDKVersion >= 16) {
					setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
				} else {
					setContentDescription("");
				}
			}
		}
	}

	public final DrawableSource getNormalSkin() {
		return normalSkin;
	}

	public final void enableUnderline() {
		// The flag set here makes applyBackground and drawableStateChanged use underline styling.
		this.setClickable(true);
		setTextColor(Color.BLUE);
		underlined = true;
	}

	@Override
	public final void setScale(int scalePercent) {
		this.scalePercent = scalePercent;
		// A base left padding of 7 at 150 percent gives 7*150/100 = 10, truncated. padding is
		// written in place and must be non-null, which setBasePadding ensures.
		if(basePadding != null) {
			int originalLeft = basePadding.left;
			int originalTop = basePadding.top;
			int originalRight = basePadding.right;
			int originalBottom = basePadding.bottom;
			padding.left = originalLeft * scalePercent / 100;
			padding.top = originalTop * scalePercent / 100;
			padding.right = originalRight * scalePercent / 100;
			padding.bottom = originalBottom * scalePercent / 100;
		}
		applyBackground();
	}

	@Override
	public final void reapplyScale() {
		setScale(scalePercent);
	}

	public final void refreshSkins() {
		// Rebuilds both skin drawables from the current skins before applying them.
		setNormalSkin(normalSkin);
		setFocusSkin(focusSkin);
		applyBackground();
	}

	public final void setFocusSkin(DrawableSource skin) {
		focusSkin = skin;
		if(focusSkin != null) {
			focusDrawable = focusSkin.createFocusBackground();
			// Padding support is switched on for a focus CornerDrawable.
			if(focusDrawable instanceof CornerDrawable) {
				((CornerDrawable)focusDrawable).setPaddingEnabled(true);
			}
		} else {
			focusDrawable = null;
		}
	}

	public final void setNormalSkin(DrawableSource skin) {
		normalSkin = skin;
		normalDrawable = normalSkin != null? normalSkin.createBackground(true) : null;
	}

	@Override
	protected final void drawableStateChanged() {
		super.drawableStateChanged();
		// Every drawable state change re-checks focus and press to add or drop the underline
		// styling.
		if(underlined) {
			updateUnderlineSpan();
		}
	}

	public final void setNormalImage(String name) {
		normalImage = DrawableSource.loadDrawable(name);
		// A failed load leaves the image null, so applyBackground falls back to the skin drawable.
		if (normalImage == null) {
			KonyApplication.getLogger().log(0, "KonyLabel", "Could not create Drawable from Normal Image for filename - " + name);
		}
	}

	public final void setFocusImage(String name) {
		focusImage = DrawableSource.loadDrawable(name);
		if (focusImage == null) {
			KonyApplication.getLogger().log(0, "KonyLabel", "Could not create Drawable from Focus Image for filename - " + name);
		}
	}

	@Override
	public final boolean isTouchable() {
		return touchable;
	}

	@Override
	public final void setWidth(int width) {
		containerParams.width = width;
		// Width goes into the wrapper params and the text view itself; setHeight below changes
		// only the wrapper.
		super.setWidth(width);
	}

	public final void setWeight(float weight) {
		// Zero width plus a weight lets the wrapper's LinearLayout parent share spare width by
		// weight.
		containerParams.width = 0;
		containerParams.weight = weight;
	}

	@Override
	public final void setHeight(int height) {
		containerParams.height =height;
	}

	public final void setFullWidth(boolean full) {
		containerParams.width = full ? LinearLayout.LayoutParams.MATCH_PARENT: LinearLayout.LayoutParams.WRAP_CONTENT;
		childParams.width = full ? LinearLayout.LayoutParams.MATCH_PARENT: LinearLayout.LayoutParams.WRAP_CONTENT;
	}

	public final void setVisibilityWithLayout(int scale, int visibility) {
		// Scale -1 turns any non-visible value into GONE for the label, so INVISIBLE no longer
		// keeps its space. The wrapper gets the raw value.
		if (scale == -1) {
			setVisibility((visibility==View.VISIBLE)? View.VISIBLE: View.GONE);
		} else {
			setVisibility(visibility);
		}
		container.setVisibility(visibility);
	}

	public final void setMargins(int[] padding) {
		// The array is read as left, top, right, bottom and needs at least four entries; the Rect
		// is kept for setMinHeightFromMeasure.
		margins = new Rect();
		margins.left = padding[0];
		margins.top = padding[1];
		margins.right = padding[2];
		margins.bottom = padding[3];
		LayoutUtils.applyMargins(padding, container, containerParams);
	}

	public final void setMinHeightFromMeasure(int height) {
		// Only labels set to match height adjust the wrapper's minimum height.
		if (!matchHeight) {
			return;
		}
		if (margins != null) {
			// The height is adjusted for the stored margins through LayoutUtils.adjustHeight.
			height = LayoutUtils.adjustHeight(height, new int[]{margins.left, margins.top, margins.right, margins.bottom});
		}
		// nothing to do when the height is already the measured one
		if (getMeasuredHeight() == height) {
			return;
		}
		container.setMinimumHeight(height);
		container.requestLayout();
	}

	public final void setLineSpacingValue(Double value) {
		// A null value means no extra spacing; otherwise the value is converted to pixels and used
		// with multiplier 1.
		int spacing = 0;
		if (value != null) {
			spacing = DrawableSource.toPixels(value.intValue());
		}
		this.setLineSpacing(spacing, 1);
	}

	private int maxLines = Integer.MAX_VALUE;
	private Boolean ellipsizeEnabled = false;
	public final void setMaxLinesAndEllipsis(Double value, Double albMode) {
		// Previous limit, compared at the end so updateLines runs only when the limit changes.
		int maxLines = this.maxLines;
		int lines = (value != null)? value.intValue(): 0;
		if (lines > 0) {
			this.setMaxLines(lines);
			// A null mode counts as 3. Modes 0, 1 and 2 ellipsize at the end; other modes show no
			// ellipsis. For example, value 2.0 with a null mode allows two lines with no ellipsis.
			int mode = albMode != null ? albMode.intValue() : 3;
			if (mode == 0 || mode == 1 || mode == 2) {
				ellipsizeEnabled = true;
				this.setEllipsize(TextUtils.TruncateAt.END);
			} else {
				ellipsizeEnabled = false;
				this.setEllipsize(null);
			}
			this.maxLines = lines;
		} else {
			this.maxLines = Integer.MAX_VALUE;
			this.setMaxLines(Integer.MAX_VALUE);
			this.setEllipsize(null);
			ellipsizeEnabled = false;
		}
		if (this.maxLines != maxLines) {
			updateLines();
		}
	}

    public final void setTextForFocus(String text) {
		// Focus decides which skin formats the text; with no skin, the text is underlined instead.
		DrawableSource skin = normalSkin;
		if (hasFocus()) {
			skin = focusSkin;
		}
		this.setText(skin != null? skin.formatText(text): DrawableSource.underline(text));
    }

    public final void setDuplicateParentState(boolean duplicate) {
		// Stored for applyBackground, which then builds a state list from the focus drawable.
		duplicateParentState = duplicate;
		container.setDuplicateParentStateEnabled(duplicate);
		setDuplicateParentStateEnabled(duplicate);
	}

	public final void setLocalizedText(String text) {
		// Text is formatted by the normal skin when present, then layout and redraw are requested
		// so the size follows the new text.
		this.setText(normalSkin != null? normalSkin.formatText(text): text);
		this.requestLayout();
		this.invalidate();
	}

	public final void setEffect(float blurRadius, float dimPercent) {
		// One overlay is created lazily and reused; the dim percent is truncated to an int.
		if(effect == null) {
			effect = new BlurOverlay();
		}
		effect.showBlur(this, blurRadius, (int)dimPercent);
	}

	public final void releaseEffect() {
		if(effect != null) {
			effect.detachBlur();
			effect = null;
		}
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The line count is refreshed after every layout, and the blur overlay follows the new
		// bounds.
		updateLines();
		if(effect != null) {
			effect.layoutBlur(left, top, right, bottom);
		}
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Style and metrics are re-sent after each draw so the listener sees the current paint.
		updateStateTable();
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(effect != null) {
			// The blur is refreshed after the view's content has been drawn.
			effect.invalidateBlur();
		}
	}

	@Override
	public final void setStateListener(StateListener listener) {
		stateListener = listener;
		// A new listener receives the current style and metrics at once.
		updateStateTable();
	}

	private void updateLines(){
		int lines = 0;
		lines = getLineCount();
		ViewGroup.LayoutParams params = getLayoutParams();
		ConstraintLayout.ChildLayoutParams clp = null;
		if (params instanceof ConstraintLayout.ChildLayoutParams) {
			clp = (ConstraintLayout.ChildLayoutParams) getLayoutParams();
		}
		// 9221120237041090560L is the raw bit pattern of Double.NaN
		if (ellipsizeEnabled && clp != null && clp.flexHeight != 9221120237041090560L) {
			float lineHeight = getLineHeight();
			Rect padding = new Rect(this.padding);
			// This counts the lines that fit in the height minus vertical padding, with a minimum
			// of one. For example, height 100, padding 10 top and bottom, and line height 20 give
			// 4. A limit of 3 then sets 3 lines, while a limit of 5 with 6 lines of text sets 4.
			int fitLines = (int) ((this.getHeight() - padding.bottom - padding.top) / lineHeight);
			fitLines = (fitLines <= 1) ? 1 : fitLines;
			if (maxLines <= fitLines) {
				fitLines = maxLines;
				this.setLines(fitLines);
			} else if (lines > fitLines) {
				this.setLines(fitLines);
			}
			setText(getText());
		}
		// The reported count is capped at the limit, so 5 lines with a limit of 3 reports 3.
		if (maxLines <= lines) {
			lines = maxLines;
		}
		if (stateListener != null) {
			stateListener.updateState(LuaKeys.LINE_COUNT, CommonUtil.getCachedDouble(lines));
		}
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateLines();
	}

	private void updateStateTable() {
		if (stateListener != null) {
			// Letter spacing is an em multiplier, so multiplying by the text size gives pixels,
			// which are then converted to dp. Below SDK 21 it is reported as null.
			styleTable.setTable(LuaKeys.LETTER_SPACING, (KonyMain.mSDKVersion >= 21 ? Double.valueOf(CommonUtil.pxToDp((int)(this.getTextSize()*this.getLetterSpacing()))) : null));
			styleTable.setTable(LuaKeys.STRIKE_THROUGH, ((getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == Paint.STRIKE_THRU_TEXT_FLAG));
			stateListener.updateState(LuaKeys.TEXT_STYLE, styleTable);
			Paint.FontMetrics metrics = getPaint().getFontMetrics();
			// The same metrics table is refilled on each call.
			fontMetricsTable.setTable("ascent", (double)metrics.ascent);
			fontMetricsTable.setTable("top", (double)metrics.top);
			fontMetricsTable.setTable("descent", (double)metrics.descent);
			fontMetricsTable.setTable("bottom", (double)metrics.bottom);
			fontMetricsTable.setTable("leading", (double)metrics.leading);
			fontMetricsTable.setTable("lineHeight", (double)getLineHeight());
			fontMetricsTable.setTable("fontSize", (double)getTextSize());
			stateListener.updateState(LuaKeys.FONT_METRICS, fontMetricsTable);
		}
	}

	/**
	 * Reused tables; applyStyleTable replaces styleTable with the caller's table, so later updates
	 * write into that table.
	 */
	private LuaTable fontMetricsTable = new LuaTable();
	private LuaTable styleTable = new LuaTable();

	public final void applyStyleTable(LuaTable table) {
		styleTable = table;
		Object spacing = table.getTable(LuaKeys.LETTER_SPACING);
		// LuaNil.nil marks an absent key. convertType with 1 is cast to Double here, and with 0 to
		// Boolean below.
		if(spacing != LuaNil.nil) {
			spacing = CommonUtil.convertType(spacing, 1);
			if(spacing != null) {
				Double value = (Double) spacing;
				if(KonyMain.mSDKVersion >= 21) {
					// Pixel spacing is divided by the text size, truncated to an int, to get ems;
					// for example, 4 px on 32 px text gives 0.125.
					this.setLetterSpacing(((float) DrawableSource.toPixels(value.intValue()))/((int)(this.getTextSize())));
				}
			}
		}

		Object lineHeightObj = table.getTable(LuaKeys.LINE_HEIGHT);
		if(lineHeightObj != LuaNil.nil) {
			lineHeightObj = CommonUtil.convertType(lineHeightObj, 1);
			if(lineHeightObj != null) {
				Double value = (Double) lineHeightObj;
				setLineSpacingValue(value);
			}
		}

		Object lineThroughObj = table.getTable(LuaKeys.STRIKE_THROUGH);
		if(lineThroughObj != LuaNil.nil) {
			lineThroughObj = CommonUtil.convertType(lineThroughObj, 0);
			if(lineThroughObj != null) {
				boolean value = (Boolean) lineThroughObj;
				if(value) {
					// Strike-through is set or cleared by changing only its paint flag bit.
					setPaintFlags(getPaintFlags() 	|	 Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					setPaintFlags(getPaintFlags() 	& (~ Paint.STRIKE_THRU_TEXT_FLAG));
				}
			}
		}
	}

	public final void setMenuListener(ContextMenuListener listener) {
		this.menuListener = listener;
	}

	public final void setMenuItems(Vector<ContextMenuItem> menuItems) {
		this.menuItems = menuItems;
		// The context menu callback is registered only for a non-null list.
		if(this.menuItems != null) {
			setOnCreateContextMenuListener(this);
		}
	}

	@Override
	public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo arg2) {
		// The menu is rebuilt from scratch. Only enabled items are added, using the item id's hash
		// code as the menu id.
		contextMenu.clear();
		if (menuItems != null) {
			for(ContextMenuItem item: menuItems) {
				if (item.enabled) {
					contextMenu.add(0, item.id.hashCode(), 0, item.title).
					setOnMenuItemClickListener(this);
				}
			}
		}
	}

	@Override
	public final boolean onMenuItemClick(MenuItem menuItem) {
		if (menuListener != null && menuItems != null) {
			for(ContextMenuItem item: menuItems) {
				// Items are matched by id hash code and the first match is reported; no listener,
				// no items or no match returns false.
				if (menuItem.getItemId() == item.id.hashCode()) {
					menuListener.onItemSelected(item);
					return true;
				}
			}
			return false;
		}
		return false;
	}

	public final void setTextSelectable(boolean selectable) {
		if (KonyMain.mSDKVersion >= 11) {
			// Selectability changes only on SDK 11 and up, and only while the label is enabled.
			if (isEnabled()) {
				setTextIsSelectable(selectable);
			}
		}
	}

	public final void setMatchHeight(boolean value) {
		this.childParams.height = value ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		// The flag gates setMinHeightFromMeasure.
		this.matchHeight = value;
    }

	public final void setBasePadding(int[] padding) {
		// Two separate Rects are built from the same left, top, right, bottom values, so scaling
		// padding never changes basePadding.
		Rect rect = new Rect();
		rect.left = padding[0];
		rect.top = padding[1];
		rect.right = padding[2];
		rect.bottom = padding[3];
		this.padding = rect;

		rect = new Rect();
		rect.left = padding[0];
		rect.top = padding[1];
		rect.right = padding[2];
		rect.bottom = padding[3];
		this.basePadding = rect;
	}

}
