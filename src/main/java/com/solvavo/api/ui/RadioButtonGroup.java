/*
 * Builds a radio group whose buttons are created from RadioItem key and value pairs and styled
 * from two DrawableSource styles. The normal style covers unchecked buttons and the selected style
 * covers the checked one, and CheckedChangeListener swaps them as the check state changes. The
 * group sits inside its own LinearLayout wrapper, which carries the outer size, gravity, weight,
 * padding and visibility. attachToWrapper puts the group into that wrapper, and getWrapperView
 * hands the wrapper out. Each button's padding is its default padding plus the widest style border
 * plus the item padding, and setScale rescales the item part by a percentage. Styles and check
 * drawables should be set before addItem, because each button takes them when it is created.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;

import app.segment.AnimationEvent;

public final class RadioButtonGroup
  extends RadioGroup
  implements LayoutDelegate
{
  private Drawable checkedDrawable;
  /**
   * Layout params of the wrapper within its parent. setWidth, setHeight, setWeight,
   * setWrapperGravity and setMatchWidth all edit this one object.
   */
  private LinearLayout.LayoutParams outerParams = null;
  private final CompoundButton.OnCheckedChangeListener checkListener;
  /**
   * Params of this group inside the wrapper, used by attachToWrapper. The match setters switch
   * them between -1 (MATCH_PARENT) and -2 (WRAP_CONTENT).
   */
  private LinearLayout.LayoutParams groupParams = null;
  private int[] outerPadding = { 0, 0, 0, 0 };
  BlurOverlay overlay = null;
  /**
   * Holds the widest border width of the two styles, computed on the first addItem and then kept.
   * -1 means it has not been computed yet.
   */
  private int minPadding = -1;
  private ArrayList<RadioItem> items;
  private Context context;
  private boolean attached = false;
  /**
   * These four fields hold the default padding of the most recently created button. They feed
   * applyItemPadding for every button.
   */
  private int paddingTop;
  private int paddingLeft;
  /**
   * Stores the last percentage passed to setScale so that reapplyScale can reuse it.
   */
  private int paddingPercent;
  private boolean interactive = false;
  private LinearLayout wrapper = null;
  private int paddingRight;
  private int paddingBottom;
  /**
   * Mirrors setOrientation so that addItem can choose weighted or full-width params without
   * reading the superclass.
   */
  private int mOrientation;
  /**
   * All four entries are ordered left, top, right, bottom. basePadding uses the same order.
   */
  private int[] itemPadding = { 0, 0, 0, 0 };
  private Drawable uncheckedDrawable;
  private DrawableSource normalStyle = null;
  private boolean matchWidth;
  private DrawableSource selectedStyle = null;
  /**
   * One drawable shared by whichever button is checked. setSelectedStyle builds it.
   */
  private Drawable selectedBackground = null;
  private int[] basePadding = { 0, 0, 0, 0 };
  AnimationEvent touchListener;
  
  public RadioButtonGroup(Context paramContext)
  {
    super(paramContext);
    this.checkListener = new CheckedChangeListener(this);
    this.context = paramContext;
    this.wrapper = new LinearLayout(paramContext);
    this.outerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.groupParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.items = new ArrayList();
  }
  
  /**
   * Sets the button's padding per side to the recorded default plus the given border padding plus
   * the unscaled item padding. It also copies the default into basePadding for setScale. Example:
   * default left 8, border 2 and item left 10 give a left padding of 20.
   */
  private void applyItemPadding(RadioItem paramRadioItem, int paramInt)
  {
    if (paramRadioItem != null)
    {
      int[] arrayOfInt2 = this.basePadding;
      int i = this.paddingLeft;
      arrayOfInt2[0] = i;
      arrayOfInt2 = this.basePadding;
      int j = this.paddingRight;
      arrayOfInt2[2] = j;
      arrayOfInt2 = this.basePadding;
      int k = this.paddingTop;
      arrayOfInt2[1] = k;
      arrayOfInt2 = this.basePadding;
      int m = this.paddingBottom;
      arrayOfInt2[3] = m;
      int[] arrayOfInt1 = this.itemPadding;
      int n = i + (paramInt + arrayOfInt1[0]);
      arrayOfInt1 = this.itemPadding;
      int i1 = k + (paramInt + arrayOfInt1[1]);
      arrayOfInt1 = this.itemPadding;
      int i2 = j + (paramInt + arrayOfInt1[2]);
      arrayOfInt1 = this.itemPadding;
      int i3 = m + (paramInt + arrayOfInt1[3]);
      RadioButton localRadioButton = paramRadioItem.button;
      localRadioButton.setPadding(n, i1, i2, i3);
    }
  }
  
  /**
   * Returns the larger of the two style border widths and never goes below 0. A missing style or a
   * negative width counts as 0. Example: normal 3 and selected 5 give 5.
   */
  private int computeMaxPadding()
  {
    DrawableSource localDrawableSource = this.normalStyle;
    int i = 0;
    if (localDrawableSource != null)
    {
      localDrawableSource = this.normalStyle;
      int j = localDrawableSource.getBorderWidth();
      if (j >= 0) {
        i = j;
      }
    }
    if (this.selectedStyle != null)
    {
      int k = this.selectedStyle.getBorderWidth();
      if (k >= i) {
        i = k;
      }
    }
    return i;
  }
  
  public final void addItem(RadioItem paramRadioItem)
  {
    // This value is computed only once, so styles changed after the first item do not change the
    // border padding of later items.
    if (this.minPadding == -1) {
      this.minPadding = computeMaxPadding();
    }
    this.items.add(paramRadioItem);
    paramRadioItem.button = new RadioButton(this.context);
    paramRadioItem.button.setText(paramRadioItem.value);
    this.paddingLeft = paramRadioItem.button.getPaddingLeft();
    this.paddingRight = paramRadioItem.button.getPaddingRight();
    this.paddingBottom = paramRadioItem.button.getPaddingBottom();
    this.paddingTop = paramRadioItem.button.getPaddingTop();
    // description defaults to an empty string, so only an explicit null hides the button from
    // accessibility on API 16 and later.
    if (paramRadioItem.description != null)
    {
      paramRadioItem.button.setContentDescription(paramRadioItem.description);
    }
    else if (KonyMain.mSDKVersion >= 16)
    {
      paramRadioItem.button.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
    if (this.normalStyle != null) {
      // Each item gets its own normal background, unlike the selected background, which all
      // buttons share.
      paramRadioItem.background = this.normalStyle.createBackground();
    }
    paramRadioItem.button.setTag(paramRadioItem);
    paramRadioItem.button.setOnCheckedChangeListener(this.checkListener);
    // The StateListDrawable picks the checked or unchecked image from the button's checked state.
    if ((this.checkedDrawable != null) || (this.uncheckedDrawable != null))
    {
      RadioButton localRadioButton = paramRadioItem.button;
      // each button gets its own copy of the checked and unchecked drawables
      StateListDrawable localStateListDrawable = new StateListDrawable();
      localStateListDrawable.addState(new int[] { android.R.attr.state_checked },
        this.checkedDrawable != null ? this.checkedDrawable.getConstantState().newDrawable() : this.checkedDrawable);
      localStateListDrawable.addState(new int[] { -android.R.attr.state_checked },
        this.uncheckedDrawable != null ? this.uncheckedDrawable.getConstantState().newDrawable() : this.uncheckedDrawable);
      localRadioButton.setButtonDrawable(localStateListDrawable);
    }
    // The button is new and unchecked, so it gets the normal style. Padding is applied after the
    // background because setting a background can replace a view's padding.
    applyNormalStyle(paramRadioItem.button);
    applyItemPadding(paramRadioItem, this.minPadding);
    RadioGroup.LayoutParams localLayoutParams;
    // With matchWidth, horizontal groups split the width equally with weight 1 and vertical groups
    // stretch each button to full width. Otherwise buttons wrap their content.
    if (this.matchWidth)
    {
      if (this.mOrientation == 0) {
        localLayoutParams = new RadioGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
      } else {
        localLayoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      }
    }
    else
    {
      localLayoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    addView(paramRadioItem.button, localLayoutParams);
  }
  
  /**
   * Restores the button's own normal background from its RadioItem tag, and a view without a tag
   * keeps its current background. Nothing happens without a normal style.
   */
  public final void applyNormalStyle(TextView paramTextView)
  {
    DrawableSource localDrawableSource = this.normalStyle;
    if (localDrawableSource != null)
    {
      localDrawableSource = this.normalStyle;
      localDrawableSource.applyTo(paramTextView);
      RadioItem localRadioItem = (RadioItem)paramTextView.getTag();
      if (localRadioItem != null) {
        paramTextView.setBackgroundDrawable(localRadioItem.background);
      }
    }
  }
  
  public final void applyOuterParams()
  {
    LinearLayout localLinearLayout = this.wrapper;
    localLinearLayout.setLayoutParams(this.outerParams);
  }
  
  /**
   * Example: item left 10 at 150 percent gives 15, plus border 2 and base 8, for 25. Integer
   * division drops fractions. All children get the same padding. With no children the loop does
   * not run, so a minPadding of -1 has no effect.
   */
  @Override
  public final void setScale(int paramInt)
  {
    this.paddingPercent = paramInt;
    // scaled item padding plus the style and button base padding
    int[] arrayOfInt = { 0, 0, 0, 0 };
    arrayOfInt[0] = this.itemPadding[0] * paramInt / 100;
    arrayOfInt[1] = this.itemPadding[1] * paramInt / 100;
    arrayOfInt[2] = this.itemPadding[2] * paramInt / 100;
    arrayOfInt[3] = this.itemPadding[3] * paramInt / 100;
    arrayOfInt[0] += this.minPadding + this.basePadding[0];
    arrayOfInt[1] += this.minPadding + this.basePadding[1];
    arrayOfInt[2] += this.minPadding + this.basePadding[2];
    arrayOfInt[3] += this.minPadding + this.basePadding[3];
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setPadding(arrayOfInt[0], arrayOfInt[1], arrayOfInt[2], arrayOfInt[3]);
    }
  }
  
  /**
   * Every checked button gets the same shared selectedBackground. A radio group checks only one of
   * its buttons at a time.
   */
  public final void applySelectedStyle(TextView paramTextView)
  {
    DrawableSource localDrawableSource = this.selectedStyle;
    if (localDrawableSource != null)
    {
      localDrawableSource = this.selectedStyle;
      localDrawableSource.applyTo(paramTextView);
      paramTextView.setBackgroundDrawable(this.selectedBackground);
    }
  }
  
  /**
   * The attached flag makes sure the group is added only once. A second addView would fail because
   * the group already has a parent.
   */
  public final void attachToWrapper()
  {
    boolean bool = this.attached;
    if (bool) {
      return;
    }
    LinearLayout localLinearLayout = this.wrapper;
    LinearLayout.LayoutParams localLayoutParams = this.outerParams;
    localLinearLayout.setLayoutParams(localLayoutParams);
    localLinearLayout = this.wrapper;
    localLayoutParams = this.groupParams;
    localLinearLayout.addView(this, localLayoutParams);
    this.attached = true;
  }
  
  /**
   * Drops the per-item backgrounds and removes the buttons. It then clears each shared drawable's
   * callback before releasing it, so the drawable no longer points at a view.
   */
  public final void cleanup()
  {
    if (this.items != null)
    {
      int j = this.items.size();
      for (int i = 0; i < j; i++)
      {
        RadioItem localRadioItem = (RadioItem)this.items.get(i);
        if (localRadioItem != null) {
          localRadioItem.background = null;
        }
      }
    }
    removeAllItems();
    Drawable localDrawable = this.uncheckedDrawable;
    if (localDrawable != null)
    {
      localDrawable = this.uncheckedDrawable;
      localDrawable.setCallback(null);
      localDrawable = this.uncheckedDrawable;
      DrawableSource.releaseDrawable(localDrawable);
    }
    localDrawable = this.checkedDrawable;
    if (localDrawable != null)
    {
      localDrawable = this.checkedDrawable;
      localDrawable.setCallback(null);
      localDrawable = this.checkedDrawable;
      DrawableSource.releaseDrawable(localDrawable);
    }
    localDrawable = this.selectedBackground;
    if (localDrawable != null)
    {
      localDrawable = this.selectedBackground;
      localDrawable.setCallback(null);
      localDrawable = this.selectedBackground;
      DrawableSource.releaseDrawable(localDrawable);
    }
    this.touchListener = null;
    releaseOverlay();
  }
  
  /**
   * Refreshes the blur overlay on every draw pass, after the children are drawn.
   */
  @Override
  protected final void dispatchDraw(Canvas paramCanvas)
  {
    super.dispatchDraw(paramCanvas);
    BlurOverlay localBlurOverlay = this.overlay;
    if (localBlurOverlay != null)
    {
      localBlurOverlay.invalidateBlur();
      return;
    }
  }
  
  /**
   * Finds the checked button through the id that RadioGroup gives its buttons and returns the
   * button's tag. Returns null when nothing is checked, because the id is then -1.
   */
  public final RadioItem getCheckedItem()
  {
    int i = getCheckedRadioButtonId();
    View localView = findViewById(i);
    if (localView == null) {
      return null;
    }
    return (RadioItem)localView.getTag();
  }
  
  public final View getWrapperView()
  {
    return this.wrapper;
  }
  
  @Override
  public final boolean isTouchable()
  {
    return this.interactive;
  }
  
  @Override
  protected final void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
    BlurOverlay localBlurOverlay = this.overlay;
    if (localBlurOverlay != null)
    {
      localBlurOverlay.layoutBlur(paramInt1, paramInt2, paramInt3, paramInt4);
      return;
    }
  }
  
  @Override
  public final boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
  {
    // The touch listener only observes events. The return value still comes from the normal
    // interception.
    AnimationEvent localAnimationEvent = this.touchListener;
    if (localAnimationEvent != null) {
      localAnimationEvent.handleTouch(paramMotionEvent);
    }
    return super.onInterceptTouchEvent(paramMotionEvent);
  }
  
  @Override
  public final void reapplyScale()
  {
    setScale(this.paddingPercent);
  }
  
  /**
   * Running the setters again rebuilds selectedBackground. updateSelection then rebuilds the
   * normal backgrounds or restyles the checked item, depending on focus.
   */
  public final void refreshStyles()
  {
    Object localObject = this.normalStyle;
    if (localObject != null)
    {
      localObject = this.normalStyle;
      setNormalStyle((DrawableSource)localObject);
    }
    localObject = this.selectedStyle;
    if (localObject != null)
    {
      localObject = this.selectedStyle;
      setSelectedStyle((DrawableSource)localObject);
    }
    boolean bool = isFocused();
    updateSelection(bool);
  }
  
  public final void releaseOverlay()
  {
    BlurOverlay localBlurOverlay = this.overlay;
    if (localBlurOverlay != null)
    {
      localBlurOverlay.detachBlur();
      this.overlay = null;
      return;
    }
  }
  
  public final void removeAllItems()
  {
    removeAllViews();
    this.items.clear();
  }
  
  /**
   * A null key clears any check. Otherwise the first item whose key equals the string is checked,
   * and the listener then applies the selected style. An unknown key leaves the selection as it
   * was.
   */
  public final void selectByKey(String paramString)
  {
    if (paramString == null)
    {
      if (getCheckedRadioButtonId() != -1) {
        clearCheck();
      }
      return;
    }
    for (int i = 0; i < this.items.size(); i++)
    {
      RadioItem localRadioItem = (RadioItem)this.items.get(i);
      if (localRadioItem.key.equals(paramString))
      {
        localRadioItem.button.setChecked(true);
        return;
      }
    }
  }
  
  /**
   * A string is looked up as a drawable name, and any other object goes through
   * drawableFromObject. Only buttons added later use the new drawable.
   */
  public final void setCheckedDrawable(Object paramObject)
  {
    boolean bool = paramObject instanceof String;
    String str;
    Drawable localDrawable;
    if (bool)
    {
      str = paramObject.toString();
      localDrawable = DrawableSource.drawableFromName(str);
    }
    else
    {
      localDrawable = DrawableSource.drawableFromObject(paramObject);
    }
    this.checkedDrawable = localDrawable;
  }
  
  /**
   * A non-null description makes the group focusable and announced (1 is
   * IMPORTANT_FOR_ACCESSIBILITY_YES). A null description hides the group (2 is NO) on API 16 and
   * later, or blanks the description on older versions.
   */
  public final void setDescription(String paramString)
  {
    if (paramString != null)
    {
      setContentDescription(paramString);
      setFocusable(true);
      if (KonyMain.mSDKVersion >= 16) {
        setImportantForAccessibility(1);
      }
    }
    else if (KonyMain.mSDKVersion >= 16)
    {
      setImportantForAccessibility(2);
      setFocusable(false);
    }
    else
    {
      setContentDescription("");
      setFocusable(false);
    }
  }
  
  /**
   * Applies the elevation to each button, not to the group, because super is not called.
   */
  @Override
  public final void setElevation(float paramFloat)
  {
    int i = this.items.size();
    int j = 0;
    while (j < i)
    {
      RadioItem localRadioItem = (RadioItem)this.items.get(j);
      RadioButton localRadioButton = localRadioItem.button;
      localRadioButton.setElevation(paramFloat);
      j += 1;
    }
  }
  
  public final void setWrapperGravity(int paramInt)
  {
    LinearLayout.LayoutParams localLayoutParams = this.outerParams;
    localLayoutParams.gravity = paramInt;
    this.wrapper.setGravity(paramInt);
  }
  
  /**
   * Example: a height of 300 over 3 vertical items gives each button 100, and integer division
   * drops any remainder. With no items the loop does not run, so there is no division by zero.
   */
  public final void setHeight(int paramInt)
  {
    LinearLayout.LayoutParams localLayoutParams = this.outerParams;
    localLayoutParams.height = paramInt;
    int i = this.items.size();
    int j = getOrientation();
    // vertical groups share the height among the buttons
    if (j == 1)
    {
      for (int k = 0; k < i; k++) {
        ((RadioItem)this.items.get(k)).button.setHeight(paramInt / i);
      }
      return;
    }
    for (int k = 0; k < i; k++) {
      ((RadioItem)this.items.get(k)).button.setHeight(paramInt);
    }
  }
  
  @Override
  public final void setTouchable(boolean paramBoolean)
  {
    this.interactive = paramBoolean;
  }
  
  /**
   * Expects at least four entries. Existing buttons are padded again using a freshly computed
   * border width, not the stored minPadding.
   */
  public final void setItemPadding(int[] paramArrayOfInt)
  {
    for (int j = 0; j < 4; j++) {
      this.itemPadding[j] = paramArrayOfInt[j];
    }
    int i = this.items.size();
    if (i > 0)
    {
      int k = computeMaxPadding();
      for (int j = 0; j < i; j++)
      {
        RadioItem localRadioItem = (RadioItem)this.items.get(j);
        applyItemPadding(localRadioItem, k);
      }
    }
  }
  
  public final void setItemsEnabled(boolean paramBoolean)
  {
    int i = 0;
    for (;;)
    {
      int j = this.items.size();
      if (i < j)
      {
        RadioItem localRadioItem = (RadioItem)this.items.get(i);
        RadioButton localRadioButton = localRadioItem.button;
        localRadioButton.setEnabled(paramBoolean);
        i += 1;
      }
      else
      {
        return;
      }
    }
  }
  
  /**
   * -1 is MATCH_PARENT and -2 is WRAP_CONTENT, for the group's height inside its wrapper.
   */
  public final void setMatchHeight(boolean paramBoolean)
  {
    LinearLayout.LayoutParams localLayoutParams = this.groupParams;
    int i = -1;
    if (!paramBoolean) {
      i = -2;
    }
    localLayoutParams.height = i;
  }
  
  /**
   * Sets both the wrapper and the group to match or wrap the width. matchWidth only changes the
   * params of buttons added later.
   */
  public final void setMatchWidth(boolean paramBoolean)
  {
    LinearLayout.LayoutParams localLayoutParams = this.groupParams;
    int i = -1;
    int j;
    if (paramBoolean) {
      j = -1;
    } else {
      j = -2;
    }
    localLayoutParams.width = j;
    localLayoutParams = this.outerParams;
    i = -1;
    if (!paramBoolean) {
      i = -2;
    }
    localLayoutParams.width = i;
    this.matchWidth = paramBoolean;
  }
  
  public final void setNormalStyle(DrawableSource paramDrawableSource)
  {
    this.normalStyle = paramDrawableSource;
  }
  
  @Override
  public final void setOrientation(int paramInt)
  {
    this.mOrientation = paramInt;
    super.setOrientation(paramInt);
  }
  
  /**
   * Copies the first four entries and passes them to LayoutUtils together with the wrapper and its
   * params.
   */
  public final void setOuterPadding(int[] paramArrayOfInt)
  {
    for (int j = 0; j < 4; j++) {
      this.outerPadding[j] = paramArrayOfInt[j];
    }
    LayoutUtils.applyPadding(this.outerPadding, this.wrapper, this.outerParams);
  }
  
  @Override
  public final void setOutlineProvider(ViewOutlineProvider paramViewOutlineProvider)
  {
    int i = this.items.size();
    int j = 0;
    while (j < i)
    {
      RadioItem localRadioItem = (RadioItem)this.items.get(j);
      RadioButton localRadioButton = localRadioItem.button;
      localRadioButton.setOutlineProvider(paramViewOutlineProvider);
      j += 1;
    }
  }
  
  /**
   * Builds a new shared selected background on each call, and a null style clears it.
   */
  public final void setSelectedStyle(DrawableSource paramDrawableSource)
  {
    this.selectedStyle = paramDrawableSource;
    DrawableSource localDrawableSource = this.selectedStyle;
    Drawable localDrawable = localDrawableSource != null ? localDrawableSource.createBackground() : null;
    this.selectedBackground = localDrawable;
  }
  
  public final void setUncheckedDrawable(Object paramObject)
  {
    boolean bool = paramObject instanceof String;
    String str;
    Drawable localDrawable;
    if (bool)
    {
      str = paramObject.toString();
      localDrawable = DrawableSource.drawableFromName(str);
    }
    else
    {
      localDrawable = DrawableSource.drawableFromObject(paramObject);
    }
    this.uncheckedDrawable = localDrawable;
  }
  
  public final void setVisible(int paramInt)
  {
    setVisibility(paramInt);
    this.wrapper.setVisibility(paramInt);
  }
  
  /**
   * A width of 0 with a weight lets the parent LinearLayout size the wrapper by weight.
   */
  public final void setWeight(float paramFloat)
  {
    LinearLayout.LayoutParams localLayoutParams = this.outerParams;
    localLayoutParams.width = 0;
    localLayoutParams.weight = paramFloat;
  }
  
  /**
   * Example: a width of 300 across 4 horizontal items gives each button 75.
   */
  public final void setWidth(int paramInt)
  {
    LinearLayout.LayoutParams localLayoutParams = this.outerParams;
    localLayoutParams.width = paramInt;
    int i = this.items.size();
    int j = getOrientation();
    // horizontal groups share the width among the buttons
    if (j == 0)
    {
      for (int k = 0; k < i; k++) {
        ((RadioItem)this.items.get(k)).button.setWidth(paramInt / i);
      }
      return;
    }
    for (int k = 0; k < i; k++) {
      ((RadioItem)this.items.get(k)).button.setWidth(paramInt);
    }
  }
  
  /**
   * When false, rebuilds each item's normal background and reapplies the normal style to every
   * unchecked button. When true, only the checked button gets the selected style. refreshStyles
   * passes the focus state.
   */
  public final void updateSelection(boolean paramBoolean)
  {
    if (!paramBoolean)
    {
      int i = this.items.size();
      for (int j = 0; j < i; j++)
      {
        RadioItem localRadioItem = (RadioItem)this.items.get(j);
        if (localRadioItem != null)
        {
          DrawableSource localDrawableSource = this.normalStyle;
          if (localDrawableSource != null) {
            localRadioItem.background = localDrawableSource.createBackground();
          } else {
            localRadioItem.background = null;
          }
          RadioItem localCheckedItem = getCheckedItem();
          if ((localCheckedItem == null) || (localCheckedItem.button != localRadioItem.button)) {
            applyNormalStyle(localRadioItem.button);
          }
        }
      }
      return;
    }
    RadioItem localRadioItem = getCheckedItem();
    if (localRadioItem != null)
    {
      RadioButton localRadioButton = localRadioItem.button;
      applySelectedStyle(localRadioButton);
    }
  }
  
  /**
   * This is an inner class, so each item needs an enclosing group instance. addItem fills in
   * button and background.
   */
  public final class RadioItem
  {
    Drawable background = null;
    RadioButton button;
    public String description = "";
    public String key;
    public String value;
    
    public RadioItem(String paramString1, String paramString2)
    {
      this.key = paramString1;
      this.value = paramString2;
    }
    
    @Override
    public final String toString()
    {
      return this.value.toString();
    }
  }
}
