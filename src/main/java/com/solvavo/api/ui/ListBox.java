/*
 * Builds a drop-down picker from a ListView that spends most of its life off screen. A container
 * holds a small display row with a text field and an arrow, and a click on that row moves the
 * ListView into a Dialog. Choosing a key through selectByKey checks the row, copies its value into
 * the display text, updates selectedItems and reports that list to the StateListener under
 * selectedModelKey. DrawableSource styles drive the display row's background, font and colours,
 * and the look of every row that ItemAdapter renders; rows are kept in attachedViews so later
 * style changes can reach them. The adapter starts null, so setSpinnerMode must run before
 * addItems, selectByKey, clearAll or a click on the display row.
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.segment.CornerDrawable;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Iterator;

public final class ListBox
extends ListView
implements StateAware, LayoutDelegate {

	/**
	 * Kept for creating the container, the adapter and the dialog, and for looking up the dialog
	 * theme.
	 */
	private Context context;
	/**
	 * Outer margins in the order LayoutUtils.applyMargins expects; setPadding overwrites all four
	 * entries.
	 */
	private int[] padding = {0, 0, 0, 0};
	/**
	 * Padding in use after scaling; ListBoxLayout.setScale recomputes it from basePaddingRect.
	 */
	private Rect paddingRect;
	private int dialogGravity;
	LinearLayout displayLayout;
	private LayoutDelegate layoutDelegate;
	private LinearLayout.LayoutParams containerParams = null;
	private LinearLayout.LayoutParams dialogParams = null;
	private LinearLayout.LayoutParams displayParams;
	private LinearLayout.LayoutParams displayTextParams;
	private ColorStateList textColors;
	private DrawableSource focusedStyle = null;
	private DrawableSource selectedStyle;
	private DrawableSource normalStyle;
	private DrawableSource defaultStyle = null;
	private Drawable focusedDrawable = null;
	private Drawable defaultDrawable = null;
	private Drawable popupBackground = null;
	private Drawable popupDivider = null;
	private Drawable popupArrow;
	private Drawable normalArrow;
	/**
	 * Unscaled copy of the padding, so repeated scaling always starts from the original values.
	 */
	private Rect basePaddingRect;
	/**
	 * Background of the dialog's title bar as first built; restored when titleColor is unset or
	 * cannot be parsed.
	 */
	private Drawable titleBackground;
	private StateListDrawable stateBackground;
	private int itemGravity;
	int dialogFeature;
	/**
	 * Set when the window feature changes after a dialog exists; the next click drops that dialog
	 * and builds a new one.
	 */
	boolean dialogStale;
	private boolean singleLine;
	public boolean itemSingleLine;
	private android.text.TextUtils.TruncateAt ellipsize;
	public android.text.TextUtils.TruncateAt itemEllipsize;
	private android.text.TextUtils.TruncateAt defaultEllipsize;
	/**
	 * Ellipsize of a freshly inflated row, restored on rows that are not single-line.
	 */
	public android.text.TextUtils.TruncateAt savedEllipsize;
	private LinearLayout container;
	TextView displayText;
	private ImageView arrowView;
	private DropdownClickListener dropdownClick;
	Dialog dropdownDialog;
	private ArrayAdapter<Item> adapter;
	ArrayList<Item> selectedItems;
	/**
	 * Rows ItemAdapter has handed out, so updateSelector and updateItemStyles can restyle them.
	 * Each new ItemAdapter replaces this list.
	 */
	public ArrayList<View> attachedViews = new ArrayList<View>();
	BlurOverlay shadowPainter;
	
	DialogInterface.OnKeyListener dialogKeyListener;
	StateListener listener;
	private boolean attached;
	private AdapterView.OnItemClickListener itemClickListener;
	private Drawable selectedCheckMark;
	private Drawable checkMark;
	private boolean styled;
	private boolean spinnerMode;
	private String dialogTitle;
	private Drawable defaultSelector;
	ListBox.ItemSelectListener selectionCallback;
	private Object titleColor;
	
	/**
	 * Key under which selectByKey hands the live selectedItems list to the StateListener.
	 */
	public static String selectedModelKey = "selectedKeyValuesModel";
	
	/**
	 * Sets defaults, then builds the display row (text then arrow) inside its own layout.
	 * setInteractive(true) wires the click listener that opens the dialog, and the ListView's
	 * stock selector is captured before any style can replace it.
	 */
	public ListBox(Context context1) {
		super(context1);
		dialogGravity = 19;
		dialogFeature = 1;
		dialogStale = false;
		singleLine = false;
		itemSingleLine = false;
		ellipsize = android.text.TextUtils.TruncateAt.END;
		itemEllipsize = android.text.TextUtils.TruncateAt.END;
		defaultEllipsize = null;
		savedEllipsize = null;
		selectedItems = new ArrayList<Item>();
		adapter = null;
		shadowPainter = null;
		dialogKeyListener = new DialogKeyListener(this);
		attached = false;
		itemClickListener = new ListItemClickListener(this);
		selectedCheckMark = null;
		checkMark = null;
		styled = true;
		spinnerMode = false;
		dialogTitle = "Select";
		itemGravity = 19;
		titleBackground = null;
		context = context1;
		container = new LinearLayout(context);
		containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialogParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setOnItemClickListener(itemClickListener);
		displayLayout = new ListBoxLayout(context);
		layoutDelegate = (LayoutDelegate)displayLayout;
		displayParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		displayText = new TextView(context);
		displayTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if(KonyMain.textMarginsEnabled)
			displayTextParams.setMargins(10, 0, 3, 0);
		else
			displayTextParams.setMargins(0, 0, 0, 0);
		// Unit 2 is scaled pixels, and typeface style 1 is bold.
		displayText.setTextSize(2, 20F);
		displayText.setTypeface(Typeface.SERIF, 1);
		displayText.setId(1);
		displayText.setClickable(true);
		displayText.setLayoutParams(displayTextParams);
		// Captured before single-line is applied, so setSingleLine(false) can restore the
		// TextView's own ellipsize.
		defaultEllipsize = displayText.getEllipsize();
		displayText.setSingleLine(singleLine);
		if(singleLine)
			displayText.setEllipsize(ellipsize);
		arrowView = new ImageView(context);
		arrowView.setClickable(true);
		arrowView.setFocusable(true);
		arrowView.setId(2);
		arrowView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		popupArrow = DrawableSource.loadImage("ic_popup_list_icon.png");
		normalArrow = DrawableSource.loadImage("ic_list_normal_icon.png");
		arrowView.setBackgroundDrawable(normalArrow);
		displayLayout.addView(displayText);
		displayLayout.addView(arrowView);
		displayLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		if(KonyMain.mSDKVersion >= 16)
        {
            // Value 2 marks a view as not important for accessibility, so only displayLayout is
            // announced.
            displayText.setImportantForAccessibility(2);
            arrowView.setImportantForAccessibility(2);
        }
		displayLayout.setFocusable(true);
		dropdownClick = new DropdownClickListener((byte)0);
		setInteractive(true);
		defaultSelector = getSelector();
		if(KonyMain.mSDKVersion >= 16)
        {
            displayText.setImportantForAccessibility(2);
            container.setImportantForAccessibility(2);
        }
	}
	
	/**
	 * Maps 0 to START, 1 to MIDDLE and 2 to END; any other value falls back to END, though both
	 * callers reject values outside 0 to 2 first.
	 */
	private static android.text.TextUtils.TruncateAt toEllipsize(int i) {
		android.text.TextUtils.TruncateAt txt = android.text.TextUtils.TruncateAt.END;
		switch(i){
			case 0:
				txt = android.text.TextUtils.TruncateAt.START;
				break;

			case 1:
				txt = android.text.TextUtils.TruncateAt.MIDDLE;
				break;

			case 2:
				txt = android.text.TextUtils.TruncateAt.END;
				break;
		}
		
		return txt;
	}
	
	/**
	 * Runs on every drawable-state change, so the display font follows focus. With focus but no
	 * focused style the font is left as it is; without focus it uses the default style or the
	 * stock font.
	 */
	private void applyDisplayStyle() {
		if(isFocused()) {
			if(focusedStyle == null)
				return;
			DrawableSource k = focusedStyle;
			k.applyFont(displayText);
		} else
		if(defaultStyle == null) {
			DrawableSource.applyDefaultFont(displayText, false);
			return;
		} else {
			DrawableSource k1 = defaultStyle;
			k1.applyFont(displayText);
			return;
		}
	}
	
	/**
	 * The first state a StateListDrawable matches wins, so the transparent selected and pressed
	 * entries sit before the catch-all enabled entry. That lets the ListView selector show through
	 * on those rows. The unstyled branch gives spinner rows a white background and clears the
	 * background otherwise.
	 */
	private void applyItemStyle(View view) {
		if(styled && normalStyle != null) {
			Object obj = null;
			if(selectedStyle != null) {
				StateListDrawable olistdrawable = new StateListDrawable();
				ColorDrawable colordrawable = new ColorDrawable(0);
				olistdrawable.addState(new int[] {android.R.attr.state_selected}, colordrawable);
				olistdrawable.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed}, colordrawable);
				olistdrawable.addState(new int[] {android.R.attr.state_enabled}, normalStyle.createBackground());
				obj = olistdrawable;
			} else {
				obj = normalStyle.createBackground();
			}
			view.setBackgroundDrawable(((Drawable) (obj)));
			// Both row layouts chosen in setSpinnerMode are a CheckedTextView with id text1, so
			// this lookup and cast hold for every row.
			CheckedTextView checkedtextview1 = (CheckedTextView) view.findViewById(android.R.id.text1);
			normalStyle.applyFont(checkedtextview1);
		} else {
			Object obj1 = null;
			if(spinnerMode) {
				StateListDrawable olistdrawable1 = new StateListDrawable();
				ColorDrawable colordrawable2 = new ColorDrawable(-1);
				ColorDrawable colordrawable1 = new ColorDrawable(0);
				olistdrawable1.addState(new int[] {
					android.R.attr.state_selected
				}, colordrawable1);
				olistdrawable1.addState(new int[] {
					android.R.attr.state_enabled, android.R.attr.state_pressed
				}, colordrawable1);
				olistdrawable1.addState(new int[] {
					android.R.attr.state_enabled
				}, colordrawable2);
				obj1 = olistdrawable1;
			}
			view.setBackgroundDrawable(((Drawable) (obj1)));
			CheckedTextView checkedtextview2 = (CheckedTextView)view.findViewById(android.R.id.text1);
			DrawableSource.resetItemFont(checkedtextview2);
		}
		applyItemTextColor(view);
	}

	/**
	 * Uses the same state order as the backgrounds: selected, then pressed, then enabled. Example:
	 * selected colour S with normal colour N gives S, S, N. With no normal style, the enabled
	 * colour is black in spinner mode and white otherwise.
	 */
	private void applyItemTextColor(View view) {
		if(styled) {
			if(normalStyle != null) {
				if(selectedStyle != null) {
					int selectedColor = selectedStyle.getTextColor();
					int ai[] = {
					  selectedColor, selectedColor, normalStyle.getTextColor()
					};
					int states[][] = {
					  SELECTED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET
					};
					ColorStateList colorstatelist = new ColorStateList(states, ai);
					((CheckedTextView)view.findViewById(android.R.id.text1)).setTextColor(colorstatelist);
				} else {
					normalStyle.applyTextColor((CheckedTextView)view.findViewById(android.R.id.text1));
				}
			} else {
				if(selectedStyle != null) {
					CheckedTextView checkedtextview1 = (CheckedTextView)view.findViewById(android.R.id.text1);
					int k = selectedStyle.getTextColor();
					int ai1[] = {
					  k, k, spinnerMode ? 0xff000000 : 0xffffffff
					};
					int states1[][] = {
					  SELECTED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET
					};
					ColorStateList colorstatelist1 = new ColorStateList(states1, ai1);
					checkedtextview1.setTextColor(colorstatelist1);
				} else {
					CheckedTextView checkedtextview = (CheckedTextView)view.findViewById(android.R.id.text1);
					if(!spinnerMode)
						checkedtextview.setTextColor(-1);
					else
						checkedtextview.setTextColor(-16777216);
				}
			}
		} else {
			CheckedTextView checkedtextview2 = (CheckedTextView)view.findViewById(android.R.id.text1);
				if(spinnerMode)
					checkedtextview2.setTextColor(-16777216);
				else
					checkedtextview2.setTextColor(-1);
		}
	}
	
	/**
	 * When styled and both styles end up null, normalStyle falls back to the default style.
	 */
	public final void setSelectedStyle(DrawableSource k) {
	      selectedStyle = k;
	      if(styled && normalStyle == null && k == null) {
	    	  normalStyle = defaultStyle;
	      }
	}

	/**
	 * When styled and both styles end up null, selectedStyle falls back to the focused style.
	 */
	public final void setNormalStyle(DrawableSource k) {
		normalStyle = k;
		if(styled && k == null && selectedStyle == null) {
			selectedStyle = focusedStyle;
			return;
		}
	}

	@Override
	public final void setTouchable(boolean flag) {
		layoutDelegate.setTouchable(flag);
	}
	
	/**
	 * A String is loaded as an image name; any other value goes through toDrawable and is ignored
	 * if that yields null. The new arrow shows at once.
	 */
	public final void setNormalArrow(Object obj) {
		if(obj instanceof String) {
			normalArrow = DrawableSource.loadImage((String)obj);
			arrowView.setBackgroundDrawable(normalArrow);
		} else {
			Drawable drawable = DrawableSource.toDrawable(obj);
			if(drawable != null) {
				normalArrow = drawable;
				arrowView.setBackgroundDrawable(normalArrow);
			} 
		}
	}

	/**
	 * Stored only; it becomes the dialog's feature icon on the next click.
	 */
	public final void setPopupArrow(Object obj) {
		if(obj instanceof String) {
			popupArrow = DrawableSource.loadImage((String)obj);
		} else {
			Drawable drawable = DrawableSource.toDrawable(obj);
			if(drawable != null) {
				popupArrow = drawable;
			} 
		}
	}

	public final void setTitleColor(Object obj) {
		titleColor = obj;
	}

	/**
	 * Off restores the ellipsize captured in the constructor; on applies the ellipsize chosen by
	 * setEllipsize.
	 */
	public final void setSingleLine(boolean flag) {
		singleLine = flag;
		if(displayText != null) {
			displayText.setSingleLine(singleLine);
			if(singleLine) {
				displayText.setEllipsize(ellipsize);
			} else {
				displayText.setEllipsize(defaultEllipsize);
			} 
		}
	}

	public final void setContainerGravity(int i) {
		containerParams.gravity = i;
		container.setGravity(i);
	}

	/**
	 * The item gravity goes to dropdown rows through getDropDownView, which notifyDataSetChanged
	 * causes to run again. The display text gets a reduced form.
	 */
	public final void setItemGravity(int i) {
		itemGravity = i;
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// top and bottom variants fall back to the vertically centred alignment
		int k = i;
		switch(i) {
		// In Android gravity terms, 51 (top-left) and 83 (bottom-left) become 19 (centre-vertical
		// left). Likewise 49 and 81 become 17 (centre), and 53 and 85 become 21 (centre-vertical
		// right). Any other value passes through unchanged.
		case 51:
			k = 19;
			break;
		case 83:
			k = 19;
			break;
		case 49:
			k = 17;
			break;
		case 81:
			k = 17;
			break;
		case 53:
			k = 21;
			break;
		case 85:
			k = 21;
			break;
		}
		displayText.setGravity(k);
	}

	/**
	 * Creates the overlay on first use and reuses it afterwards; the second argument is truncated
	 * to an int.
	 */
	public final void setShadow(float f, float f1) {
		if(shadowPainter == null) {
			shadowPainter = new BlurOverlay();
		}
		shadowPainter.showBlur(displayLayout, f, (int)f1);
	}
	
	/**
	 * A row whose key appears in selectedItems gets the selected mark. Otherwise it gets the plain
	 * mark if one is set; if neither applies, the row keeps whatever mark it already had.
	 */
	public final void applyCheckMark(CheckedTextView checkedtextview, String s) {
		boolean flag = false;
		if(selectedCheckMark != null) {
			Iterator iterator = selectedItems.iterator();

			do {
			    if(!iterator.hasNext())
			        break;

			    // Keys are compared case-sensitively here. The selected mark wins; otherwise the
			    // plain mark is used if set.
			    if(s.equals(((Item)iterator.next()).key)) {
			    	checkedtextview.setCheckMarkDrawable(selectedCheckMark);
			        flag = true;
			        break;
			    }
			} while(true);
		}
		if(!flag && checkMark != null) {
			checkedtextview.setCheckMarkDrawable(checkMark);
		}
	}

	@Override
	public final void setStateListener(StateListener statelistener) {
		listener = statelistener;
	}

	/**
	 * Skips null entries. Afterwards selectedItems is empty, but the ListView's checked positions
	 * are left as they were.
	 */
	public final void addItems(Item item[]) {
		for(int i = 0; i < item.length; i++) {
			if(item[i] != null)
				adapter.add(item[i]);
		}

		selectedItems.clear();
	}

	public final void setHint(String s) {
		displayText.setHint(s);
	}

	/**
	 * Values outside 0 to 2 are ignored. The display text changes only while single-line is on;
	 * otherwise the value waits for setSingleLine(true).
	 */
	public final void setEllipsize(int i) {
		if(i >= 0 && i <= 2) {
			android.text.TextUtils.TruncateAt truncateat = toEllipsize(i);
			ellipsize = truncateat;
			if(singleLine && displayText != null) {
				displayText.setEllipsize(ellipsize);
			}
		}
	}

	/**
	 * A null description hides the display row from accessibility on API 16 and later; older
	 * versions get an empty description instead.
	 */
	public final void setContentDescription(String s)
    {
        if(s != null)
        {
            displayLayout.setContentDescription(s);
            if(KonyMain.mSDKVersion >= 16)
                displayLayout.setImportantForAccessibility(1);
        } else
        if(KonyMain.mSDKVersion >= 16)
            displayLayout.setImportantForAccessibility(2);
        else
            displayLayout.setContentDescription("");
    }

	/**
	 * Stored only; getDropDownView applies it to rows drawn while itemSingleLine is true.
	 */
	public final void setItemEllipsize(int i) {
		if(i >= 0 && i <= 2) {
			android.text.TextUtils.TruncateAt truncateat = toEllipsize(i);
			itemEllipsize = truncateat;
		}
	}

	/**
	 * Turning styling on with no row styles fills both from the default and focused styles. The
	 * selector and every tracked row are then rebuilt.
	 */
	public final void setStyled(boolean flag) {
		styled = flag;
		if(flag && normalStyle == null && selectedStyle == null) {
			normalStyle = defaultStyle;
			selectedStyle = focusedStyle;
		}
		updateSelector();
		updateItemStyles();
	}

	/**
	 * Builds a new adapter with the spinner or the checked-list row layout, copies the items over
	 * and installs it. It then replays selectByKey for each stored key so the new adapter's
	 * checked positions match. Choice mode 1 is single, so only the first key is replayed.
	 */
	public final void setSpinnerMode(boolean flag) {
		int i = 0;
		spinnerMode = flag;
		Object obj = null;
		if(flag) {
			obj = new ItemAdapter(context, android.R.layout.simple_spinner_dropdown_item);
		} else {
			obj = new ItemAdapter(context, android.R.layout.simple_list_item_checked);
		}
		if(adapter != null && !adapter.isEmpty()) {
			int j = adapter.getCount();

			for(int k = 0; k < j; k++) {
				((ArrayAdapter<Item>) (obj)).add(adapter.getItem(k));
			}
		}
		adapter = ((ArrayAdapter<Item>) (obj));
		setAdapter(((ArrayAdapter<Item>) (obj)));
		if(selectedItems != null && selectedItems.size() > 0) {
			if(getChoiceMode() == 1) {
				selectByKey(((Item)selectedItems.get(0)).key);
			} else {
				int l = selectedItems.size();

				while(i < l)  {
					selectByKey(((Item)selectedItems.get(i)).key);
					i++;
				}
			}
		}
	}

	public final void setDisplayVisibility(int i) {
		displayLayout.setVisibility(i);
		container.setVisibility(i);
	}

	@Override
	public final void setScale(int i) {
		layoutDelegate.setScale(i);
	}

	/**
	 * Expects at least four entries; only the first four are used.
	 */
	public final void setPadding(int ai[]) {
		for(int i = 0; i < 4; i++) {
			padding[i] = ai[i];
		}
		LayoutUtils.applyMargins(padding, container, containerParams);
	}

	public final void setHintColor(int i) {
		displayText.setHintTextColor(i);
	}

	/**
	 * Only a real change marks an existing dialog stale, because a window feature can only be
	 * requested before the dialog gets its content.
	 */
	public final void setDialogFeature(int i) {
		if(dialogFeature != i) {
			dialogFeature = i;
			if(dropdownDialog != null) {
				dialogStale = true;
			}
		}
	}

	/**
	 * 2 centres the title and 3 aligns it right, both centred vertically (17 and 21); every other
	 * value gives left, centred vertically (19).
	 */
	public final void setDialogGravity(int i) {
		int k = 19;
		switch(i) {
		case 2:
			k = 17;
			break;
		case 3:
			k = 21;
			break;
		}
		dialogGravity = k;
	}

	/**
	 * Searches the adapter in order and stops at the first item whose key equals s. In
	 * multiple-choice mode (2) the item is added once. Otherwise it replaces the selection unless
	 * it is already in it. A missing key is logged and returns null with no state changed.
	 */
	public final Item selectByKey(String s) {
		Item oItem = null;
		int i = 0;
		boolean flag = false;

		do {
			if(i >= adapter.getCount())
				break;
			oItem = (Item)adapter.getItem(i);
			if(oItem.key.equals(s)) {
				flag = true;
				break;
			}
			i++;
		} while(true);
		if(flag) {
			super.setItemChecked(i, true);
			displayText.setText(oItem.value);
			if(getChoiceMode() == 2) {
				if(!selectedItems.contains(oItem)) {
					selectedItems.add(oItem);
				}
			} else
			if(!selectedItems.contains(oItem)) {
				selectedItems.clear();
				selectedItems.add(oItem);
			}
			if(listener != null) {
				// The listener gets the same list object that getSelectedItems returns, not a
				// copy.
				listener.updateState(selectedModelKey, selectedItems);
			}
			return oItem;
		} else {
			StringBuilder stringbuilder = (new StringBuilder()).append("ListBox: key not found - ");
			KonyApplication.getLogger().log(3, "KonyListBox", stringbuilder.append(s).toString());
			return null;
		}
	}

	public final void setDialogTitle(String s) {
		dialogTitle = s;
	}

	/**
	 * Reads left, top, right, bottom from the first four entries into two separate Rects. Example:
	 * {8, 4, 8, 4} scaled to 50% gives a paddingRect of 4, 2, 4, 2 while basePaddingRect stays 8,
	 * 4, 8, 4.
	 */
	public final void setPaddingRects(int ai[]) {
		paddingRect = new Rect();
		paddingRect.left = ai[0];
		paddingRect.top = ai[1];
		paddingRect.right = ai[2];
		paddingRect.bottom = ai[3];
		basePaddingRect = new Rect();
		basePaddingRect.left = ai[0];
		basePaddingRect.top = ai[1];
		basePaddingRect.right = ai[2];
		basePaddingRect.bottom = ai[3];
	}
	
	/**
	 * Dismisses any open dialog and detaches drawable callbacks before releasing them, so the
	 * drawables stop referring back to this view's tree.
	 */
	public final void cleanup() {
		attachedViews.clear();
		if(dropdownDialog != null) {
			dropdownDialog.dismiss();
		}
		if(stateBackground != null) {
			stateBackground.setCallback(null);
		}
		stateBackground = null;
		if(defaultDrawable != null) {
			defaultDrawable.setCallback(null);
		}
		DrawableSource.releaseDrawable(defaultDrawable);
		DrawableSource.releaseDrawable(((Drawable) (null)));
		if(focusedDrawable != null) {
			focusedDrawable.setCallback(null);
		}
		DrawableSource.releaseDrawable(focusedDrawable);
		DrawableSource.releaseDrawable(((Drawable) (null)));
		if(selectedCheckMark != null) {
			selectedCheckMark.setCallback(null);
		}
		DrawableSource.releaseDrawable(selectedCheckMark);
		if(checkMark != null) {
			checkMark.setCallback(null);
		}
		DrawableSource.releaseDrawable(checkMark);
		releaseShadow();
	}

	@Override
	protected final void drawableStateChanged() {
		super.drawableStateChanged();
		applyDisplayStyle();
	}
	
	/**
	 * A null style still leaves a CornerDrawable(0) as the default background, so applyBackgrounds
	 * always has a default drawable after this call.
	 */
	public final void setDefaultStyle(DrawableSource k) {
		defaultStyle = k;
		if(k != null) {
			defaultDrawable = k.createBackground();
			if(defaultDrawable instanceof CornerDrawable) {
				CornerDrawable cornerdrawable = (CornerDrawable)defaultDrawable;
				cornerdrawable.setPaddingEnabled(true);
			}
		} else {
			defaultDrawable = new CornerDrawable(0);
		}
	}

	/**
	 * A null style leaves the last focused drawable in place.
	 */
	public final void setFocusedStyle(DrawableSource k) {
		focusedStyle = k;
		if(k != null) {
			focusedDrawable = k.createBackground();
			if(focusedDrawable instanceof CornerDrawable) {
				CornerDrawable cornerdrawable = (CornerDrawable)focusedDrawable;
				cornerdrawable.setPaddingEnabled(true);
			}
		}
	}

	public final void releaseShadow() {
		if(shadowPainter != null) {
			shadowPainter.detachBlur();
			shadowPainter = null;
		}
	}

	/**
	 * Order matters: drawables are rebuilt from the styles first, the backgrounds are applied from
	 * them, and setStyled then redoes the selector and the rows.
	 */
	public final void refreshStyles() {
		setDefaultStyle(defaultStyle);
		setFocusedStyle(focusedStyle);
		setNormalStyle(normalStyle);
		setSelectedStyle(selectedStyle);
		applyBackgrounds();
		setStyled(styled);
	}

	@Override
	public final void reapplyScale() {
		layoutDelegate.reapplyScale();
	}

	@Override
	public final boolean isTouchable() {
		return layoutDelegate.isTouchable();
	}
	
	/**
	 * A CornerDrawable takes the padding as an inset; any other background gets it as view padding
	 * on displayLayout. With a focused drawable, the display row gets a focused/pressed/enabled
	 * StateListDrawable. Text colours fall back from the focused style to the default style to
	 * black.
	 */
	public final void applyBackgrounds() {
		if(paddingRect == null) {
			paddingRect = new Rect();
		}
		if(defaultDrawable != null && (defaultDrawable instanceof CornerDrawable)) {
			CornerDrawable cornerdrawable = null;
			Rect rect = new Rect();
			defaultDrawable.getPadding(rect);
			// The drawable's own padding minus the border width is compared with the padding we
			// want, so the border width does not count as a difference.
			if(defaultStyle != null)
				rect.set(rect.left - defaultStyle.getBorderWidth(), rect.top - defaultStyle.getBorderWidth(), rect.right - defaultStyle.getBorderWidth(), rect.bottom - defaultStyle.getBorderWidth());
			if(!paddingRect.equals(rect)) {
				// Clearing the background first makes the later set call treat the drawable as
				// new, so the changed inset padding is read again.
				displayLayout.setBackgroundDrawable(((Drawable) (null)));
			}
			cornerdrawable = (CornerDrawable)defaultDrawable;
			cornerdrawable.setInsetPadding(paddingRect);
		} else {
			int i = paddingRect.left;
			int k = paddingRect.top;
			int i1 = paddingRect.right;
			int j1 = paddingRect.bottom;
			displayLayout.setPadding(i, k, i1, j1);
		}
		if(focusedDrawable != null) {
			if(focusedDrawable instanceof CornerDrawable) {
				CornerDrawable cornerdrawable2 = (CornerDrawable)focusedDrawable;
				cornerdrawable2.setInsetPadding(paddingRect);
			} else {
				int l = paddingRect.left;
				int j = paddingRect.top;
				int l1 = paddingRect.right;
				int k1 = paddingRect.bottom;
				displayLayout.setPadding(l, j, l1, k1);
			}
			stateBackground = new StateListDrawable();
			stateBackground.addState(new int[] {
				android.R.attr.state_focused
			}, focusedDrawable);
			stateBackground.addState(new int[] {
				android.R.attr.state_enabled, android.R.attr.state_pressed
			}, focusedDrawable);
			stateBackground.addState(new int[] {
				android.R.attr.state_enabled
			}, defaultDrawable);
			displayLayout.setBackgroundDrawable(stateBackground);
		} else
		{
			displayLayout.setBackgroundDrawable(defaultDrawable);
		}
		int i2[][] = {
				 FOCUSED_STATE_SET, PRESSED_ENABLED_STATE_SET, ENABLED_STATE_SET
		};
		// Example: no focused style and a default style with colour C give C for all three states;
		// with no styles at all, all three are opaque black.
		int ai1[] = new int[3];
		if(focusedStyle != null)
		{
		DrawableSource k1 = focusedStyle;
		ai1[0] = k1.getTextColor();
		} else
		if(defaultStyle == null)
		ai1[0] = -0x1000000;
		else
		ai1[0] = defaultStyle.getTextColor();
		if(focusedStyle != null)
		ai1[1] = focusedStyle.getTextColor();
		else
		if(defaultStyle == null)
		ai1[1] = -0x1000000;
		else
		ai1[1] = defaultStyle.getTextColor();
		if(defaultStyle != null)
			ai1[2] = defaultStyle.getTextColor();
		else
			ai1[2] = -0x1000000;
		textColors = new ColorStateList(i2, ai1);
		displayText.setTextColor(textColors);
		applyDisplayStyle();
	}

	/**
	 * Runs once. A second addView of displayLayout would fail because it already has a parent. It
	 * sets up the backgrounds only after the row is in the container.
	 */
	public final void attachLayout()
	{
		if(attached)
		{
			return;
		} else
		{
			container.addView(displayLayout, displayParams);
			container.setLayoutParams(containerParams);
			StringBuilder stringbuilder = (new StringBuilder()).append("ListView child count = ");
			KonyApplication.getLogger().log(0, "KonyListBox", stringbuilder.append(getChildCount()).toString());
			applyBackgrounds();
			attached = true;
			return;
		}
	}

	public final View getContainer() {
		return container;
	}

	/**
	 * Clears the display text, the checked positions, the items, the selection and the tracked
	 * rows. No listener is told.
	 */
	public final void clearAll() {
		displayText.setText("");
		clearChoices();
		adapter.clear();
		selectedItems.clear();
		attachedViews.clear();
	}
	
	public final void refreshLayout() {
		container.setLayoutParams(containerParams);
		applyBackgrounds();
	}

	/**
	 * Side effect: switches the container, the display row and the dialog content to full width
	 * before returning the row.
	 */
	public final View getView() {
		setFullWidth(true);
		return displayLayout;
	}

   public final ArrayList<Item> getSelectedItems() {
	      return selectedItems;
	   }
	
	/**
	 * The styled selector comes from selectedStyle; otherwise the stock selector captured in the
	 * constructor is used. Only row text colours are redone here, while updateItemStyles redoes
	 * the full row style.
	 */
	public final void updateSelector() {
		Object obj = defaultSelector;
		if(styled && selectedStyle != null) {
			DrawableSource k1 = selectedStyle;
			obj = k1.createBackground();
		}
		setSelector(((Drawable) (obj)));
		Iterator iterator = attachedViews.iterator();
		while (iterator.hasNext() ) {
			View view = (View)iterator.next();
			applyItemTextColor(view);
		}
	}

	public final void updateItemStyles() {
		Iterator iterator = attachedViews.iterator();
		while (iterator.hasNext() ) {
			View view = (View)iterator.next();
			applyItemStyle(view);
		}
	}

	/**
	 * Focusable-in-touch-mode is turned on just long enough for requestFocus to succeed in touch
	 * mode, then turned off again.
	 */
	final void setFocus() {
		displayLayout.setFocusableInTouchMode(true);
		displayLayout.requestFocus();
		displayLayout.setFocusableInTouchMode(false);
	}

	/**
	 * Width 0 with a weight lets the parent LinearLayout share out the space by weight; it takes
	 * effect on the next setLayoutParams.
	 */
	public final void setWeight(float f) {
		containerParams.width = 0;
		containerParams.weight = f;
	}

	/**
	 * A String is loaded as an image name; anything else goes through toDrawable, so an unusable
	 * value can clear the mark.
	 */
	public final void setSelectedCheckMark(Object obj) {
		if(obj instanceof String)
		{
			selectedCheckMark = DrawableSource.loadImage((String)obj);
		}
		else
		{
			selectedCheckMark = DrawableSource.toDrawable(obj);
		}
	}

	public final void setCheckMark(Object obj) {
		if(obj instanceof String)
		{
			checkMark = DrawableSource.loadImage((String)obj);
		}
		else
		{
			checkMark = DrawableSource.toDrawable(obj);
		}
	}

	/**
	 * The display text takes weight 1 so it fills the row and keeps the arrow at the far end.
	 */
	public final void setFullWidth(boolean flag) {
		containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		dialogParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		displayParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		displayTextParams.weight = 1.0F;
		displayText.setLayoutParams(displayTextParams);
		container.setLayoutParams(containerParams);
		displayLayout.setLayoutParams(displayParams);
	}

	/**
	 * The listeners are attached only when flag is true; false only makes the views not focusable
	 * and not clickable.
	 */
	public final void setInteractive(boolean flag) {
		arrowView.setFocusable(flag);
		displayText.setFocusable(flag);
		displayLayout.setClickable(flag);
		arrowView.setClickable(flag);
		displayText.setClickable(flag);
		if(flag){
			displayLayout.setOnClickListener(dropdownClick);
			arrowView.setOnClickListener(dropdownClick);
			displayText.setOnClickListener(dropdownClick);
		}
	}

	public final void setHeightFill(boolean flag) {
		dialogParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
	}
	
	public static interface ItemSelectListener {

		public abstract void onItemChosen(ListBox listbox, Item item);
	}
	
	/**
	 * Plain key/value pair. No equals is defined, so selectedItems.contains matches the exact
	 * instance taken from the adapter.
	 */
	public static final class Item {

		public String key;
		public String value;
		public String contentDescription;
		
		public Item(String s, String s1) {
			contentDescription = "";
			key = s;
			value = s1;
		}
		
		@Override
		public final String toString() {
			// ArrayAdapter's default rows show this text.
			return value.toString();
		}
	}
	
	/**
	 * Opens the list in a Dialog, and only when the adapter has items. Feature 3 or 4 is the
	 * Window feature for a left or right title icon; dialogFeature 2 picks the right one.
	 */
	final class DropdownClickListener implements View.OnClickListener {

		ListBox listBox = ListBox.this;

		@Override
		public final void onClick(View view) {
			if(!adapter.isEmpty()) {
				boolean flag = true;
				int k = 3;
				if(dialogFeature == 2)
					k = 4;
				if(dialogStale) {
					dropdownDialog = null;
					dialogStale = false;
				}
				LinearLayout linearlayout;
				if(dropdownDialog == null) {
					// Looks up a theme by resource name; 0 means none exists, so the platform
					// dialog theme is used.
					int i = context.getResources().getIdentifier("DeviceDefaultDialog", "style", context.getPackageName());
					if(i != 0) {
						dropdownDialog = new Dialog(context, i);
					} else {
						dropdownDialog = new Dialog(context);
					}
					// The feature must be requested before any content is set, which is why a
					// feature change needs a new dialog.
					dropdownDialog.getWindow().requestFeature(k);
					linearlayout = (LinearLayout)dropdownDialog.findViewById(android.R.id.title).getParent();
					titleBackground = linearlayout.getBackground();
					dropdownDialog.setOnDismissListener(new DismissListener(this));
				}
				// A second click while the dialog is showing does nothing.
				flag = dropdownDialog.isShowing();
				if(!flag) {
					// A view can have only one parent, so the ListView is taken from its current
					// parent before it becomes the dialog's content.
					if(getParent() != null) {
						((ViewGroup)getParent()).removeView((View)ListBox.this);
					}
					dropdownDialog.setContentView(ListBox.this, dialogParams);
					if(popupArrow != null) {
						dropdownDialog.getWindow().setFeatureDrawable(k, popupArrow);
					} else {
						dropdownDialog.getWindow().setFeatureDrawable(k, normalArrow);
					}
					dropdownDialog.setCancelable(true);
					dropdownDialog.setTitle(dialogTitle);
					View view1 = dropdownDialog.findViewById(android.R.id.title);
					if(view1 != null) {
						linearlayout = (LinearLayout)view1.getParent();
						linearlayout.setGravity(dialogGravity);
						
						if(titleColor != null) {
							Integer integer = ColorParser.parseColor(titleColor);
							if(integer != null) {
								linearlayout.setBackgroundColor(integer.intValue());
							} else {
								linearlayout.setBackgroundDrawable(titleBackground);
							}
						} else {
							linearlayout.setBackgroundDrawable(titleBackground);
						}
					}
					dropdownDialog.setOnKeyListener(dialogKeyListener);
					// Binds the dialog to the current activity before it is shown.
					dropdownDialog.setOwnerActivity(KonyMain.getActivityContext());
					KonyMain.getActivityContext().prepareDialog();
					dropdownDialog.show();
				} else {
					return;
				}
			}
		}
		
		private DropdownClickListener() {
		}

		DropdownClickListener(byte byte0) {
			this();
		}
	}

	/**
	 * Renders normal and dropdown rows the same way, and records every row in attachedViews for
	 * later restyling.
	 */
	final class ItemAdapter extends ArrayAdapter<Item> {

		private ListBox owner;

		@Override
		public final View getDropDownView(int i, View view, ViewGroup viewgroup) {
			CheckedTextView checkedtextview = null;
			if(view == null) {
				// Only newly inflated rows get the plain check mark, the item style and the saved
				// default ellipsize; recycled rows already have them.
				view = super.getDropDownView(i, view, viewgroup);
				checkedtextview = (CheckedTextView)view.findViewById(android.R.id.text1);
				if(checkMark != null) {
					checkedtextview.setCheckMarkDrawable(checkMark);
				}
				applyItemStyle(view);
				savedEllipsize = checkedtextview.getEllipsize();
			} else {
				checkedtextview = (CheckedTextView)view.findViewById(android.R.id.text1);
			}
			// Gravity, single-line, text and check mark are set on every call, because a recycled
			// row may still show another item's values.
			checkedtextview.setGravity(itemGravity);
			checkedtextview.setSingleLine(itemSingleLine);
			android.text.TextUtils.TruncateAt truncateat = null;
			if(itemSingleLine) {
				truncateat = itemEllipsize;
			} else {
				truncateat = savedEllipsize;
			}
			checkedtextview.setEllipsize(truncateat);
			Item item = (Item)adapter.getItem(i);
			checkedtextview.setText(item.value);
			applyCheckMark(checkedtextview, item.key);
			if(!attachedViews.contains(view)) {
				attachedViews.add(view);
			}
			// A null description makes the row not important for accessibility on API 16 and
			// later; the default is an empty string.
			if(item.contentDescription != null)
		        view.setContentDescription(item.contentDescription);
		    else
		    if(KonyMain.mSDKVersion >= 16)
		        view.setImportantForAccessibility(2);
			return view;
		}

		@Override
		public final View getView(int i, View view, ViewGroup viewgroup) {
			return getDropDownView(i, view, viewgroup);
		}

		public ItemAdapter(Context context1, int i) {
			super(context1, i);
			owner = ListBox.this;
			// Each new adapter starts with an empty tracking list, so rows from the replaced
			// adapter are no longer restyled.
			ListBox.this.attachedViews = new ArrayList<View>();
		}
	}

	/**
	 * Layout of the display row; it scales the owner's padding and keeps any shadow overlay in
	 * step with drawing and layout.
	 */
	final class ListBoxLayout extends LinearLayout implements LayoutDelegate {

		
		private ListBox owner;
		private int percent = 0;
		private boolean layoutFlag;

		@Override
		public final void reapplyScale() {
	        // Replays the last percentage so padding is rebuilt from basePaddingRect.
	        setScale(percent);
	    }

		/**
		 * Scales each side of basePaddingRect by i percent with integer division, then reapplies
		 * the backgrounds. Example: base left 15 at 50% gives 7. paddingRect is non-null here
		 * because setPaddingRects sets both rects together.
		 */
		@Override
		public final void setScale(int i)
	    {
	        percent = i;
	        if(owner.basePaddingRect != null)
	        {
	            int j = owner.basePaddingRect.left;
	            int k = owner.basePaddingRect.top;
	            int l = owner.basePaddingRect.right;
	            int i1 = owner.basePaddingRect.bottom;
	            owner.paddingRect.left = (j * i) / 100;
	            owner.paddingRect.top = (k * i) / 100;
	            owner.paddingRect.right = (l * i) / 100;
	            owner.paddingRect.bottom = (i1 * i) / 100;
	        }
	        owner.applyBackgrounds();
	    }

		
		@Override
		public final boolean isTouchable() {
	        return layoutFlag;
	    }
		
		@Override
		public final void setTouchable(boolean flag) {
			layoutFlag = flag;
		}
		
		/**
		 * The overlay is refreshed after the children draw.
		 */
		@Override
		protected final void dispatchDraw(Canvas canvas) {
		    super.dispatchDraw(canvas);
		    if(owner.shadowPainter != null)
		        owner.shadowPainter.invalidateBlur();
		}
		
		@Override
		protected final void onLayout(boolean flag, int i, int j, int k, int l)
	    {
	        super.onLayout(flag, i, j, k, l);
	        if(owner.shadowPainter != null)
	            owner.shadowPainter.layoutBlur(i, j, k, l);
	    }
		
		public ListBoxLayout(Context context1) {
	        super(context1);
	        percent = 0;
	        layoutFlag = false;
	        owner = ListBox.this;
	    }
	}
}
