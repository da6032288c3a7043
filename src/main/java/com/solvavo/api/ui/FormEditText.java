/*
 * Wraps one editor in a LinearLayout and gathers its settings before building it; the constructor
 * flag picks a plain EditText or an AutoCompleteTextView. Input-type flags, sign and decimal
 * options, padding, suggestions and the normal and focus styles are kept in fields. initialize()
 * adds the editor once, applies the input type, key listener and suggestion adapter, then calls
 * applyStyles(), which builds the focus-dependent background and text colors. Both editor
 * subclasses call updateBackground() on every drawable state change, so the text style follows
 * focus. Style changes made after initialize need refreshStyles() or applyStyles() before they
 * show.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.segment.CornerDrawable;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;

public final class FormEditText extends LinearLayout
{
  /**
   * Becomes 11 once applyInputFlag(11) switches to password entry; initialize() then reapplies
   * password mode instead of the gathered inputType.
   */
  public int mode = 0;
  private Rect paddingRect = null;
  private Drawable normalBackground = null;
  private Drawable focusBackground = null;
  private LinearLayout.LayoutParams layoutParams = null;
  private ColorStateList textColors = null;
  /**
   * Either a PlainEditText or a DropdownEditText; every cast to AutoCompleteTextView needs the
   * constructor flag to have been true.
   */
  EditText editText = null;
  /**
   * Input-type bits gathered by applyInputFlag and setSingleLineMode; they reach the editor only
   * in initialize() or setMode().
   */
  private int inputType = 0;
  private boolean multiLine = false;
  private boolean autoComplete = false;
  /**
   * The editor's own background, captured at construction; it is the fallback for both styles and
   * the padding source when no padding is given.
   */
  private Drawable defaultBackground;
  /**
   * Matches any state without enabled, that is, a disabled view.
   */
  private static final int[] DISABLED_STATE_SET = { -android.R.attr.state_enabled };
  private ArrayList<String> suggestions;
  private ArrayAdapter<String> suggestionAdapter;
  private StateListDrawable stateBackground;
  private DrawableSource focusStyle = null;
  private DrawableSource normalStyle = null;
  /**
   * Number of characters typed before suggestions drop down; it is passed to setThreshold when the
   * adapter is attached.
   */
  private int threshold = 1;
  private boolean initialized = false;
  /**
   * The sign and decimal options passed to NumericKeyListener in initialize().
   */
  private boolean allowSign = false;
  private boolean allowDecimal = false;
  public boolean needsUpdate = true;

  public FormEditText(Context context, boolean paramBoolean)
  {
    super(context);
    this.autoComplete = paramBoolean;
    this.editText = (paramBoolean ? new DropdownEditText(context) : new PlainEditText(context));
    // The container params go to setLayoutParams and the editor params to addView, both inside
    // initialize().
    this.layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.editLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.editText.setFocusableInTouchMode(true);
    this.defaultBackground = this.editText.getBackground();
  }

  /**
   * Reapplies the text style of the style that matches the current focus, or the default text
   * style when that style is null. In every branch the flag passed is true when either style has a
   * text effect. For example, a focused field whose focus style has no effect, while its normal
   * style has one, gets focusStyle.applyTextStyle(editText, true).
   */
  private void updateBackground()
  {
    this.needsUpdate = true;
    if (this.editText.isFocused())
    {
      if (this.focusStyle != null)
      {
        if ((this.normalStyle != null) && (this.normalStyle.hasTextEffect()))
        {
          this.focusStyle.applyTextStyle(this.editText, true);
          return;
        }
        this.focusStyle.applyTextStyle(this.editText, this.focusStyle.hasTextEffect());
        return;
      }
      if ((this.normalStyle != null) && (this.normalStyle.hasTextEffect()))
      {
        DrawableSource.applyDefaultTextStyle(this.editText, false, true);
        return;
      }
      DrawableSource.applyDefaultTextStyle(this.editText, false, false);
      return;
    }
    if (this.normalStyle != null)
    {
      if ((this.focusStyle != null) && (this.focusStyle.hasTextEffect()))
      {
        this.normalStyle.applyTextStyle(this.editText, true);
        return;
      }
      this.normalStyle.applyTextStyle(this.editText, this.normalStyle.hasTextEffect());
      return;
    }
    if ((this.focusStyle != null) && (this.focusStyle.hasTextEffect()))
    {
      DrawableSource.applyDefaultTextStyle(this.editText, false, true);
      return;
    }
    DrawableSource.applyDefaultTextStyle(this.editText, false, false);
  }

  /**
   * Number input class (2), with the characters masked by the password transformation.
   */
  private void setPasswordMode()
  {
    this.editText.setInputType(2);
    this.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
  }

  /**
   * Sets both where the container sits in its parent and how it places the editor inside.
   */
  public final void setLayoutGravity(int paramInt)
  {
    this.layoutParams.gravity = paramInt;
    setGravity(paramInt);
  }

  public final void addTextWatcher(TextWatcher paramTextWatcher)
  {
    this.editText.addTextChangedListener(paramTextWatcher);
  }

  public final void setEditorActionListener(TextView.OnEditorActionListener paramOnEditorActionListener)
  {
    this.editText.setOnEditorActionListener(paramOnEditorActionListener);
  }

  public final void setHintText(String paramString)
  {
    this.editText.setEllipsize(TextUtils.TruncateAt.END);
    this.editText.setHint(paramString);
  }

  public final void setDescription(String paramString)
  {
    // setContentDescription exists only from API level 4, hence the version check.
    if (KonyMain.mSDKVersion > 3)
      this.editText.setContentDescription(paramString);
  }

  public final void removeTextWatcher(TextWatcher paramTextWatcher)
  {
    this.editText.removeTextChangedListener(paramTextWatcher);
  }

  public final void setMargins(int[] paramArrayOfInt)
  {
    LayoutUtils.applyMargins(paramArrayOfInt, this, this.layoutParams);
  }

  public final void setHintColor(int paramInt)
  {
    this.editText.setHintTextColor(paramInt);
  }

  /**
   * Only stores the padding; applyStyles() uses it as editor padding or as a CornerDrawable inset.
   * Expects at least four values: left, top, right, bottom.
   */
  public final void setPadding(int[] paramArrayOfInt)
  {
    this.paddingRect = new Rect();
    this.paddingRect.left = paramArrayOfInt[0];
    this.paddingRect.top = paramArrayOfInt[1];
    this.paddingRect.right = paramArrayOfInt[2];
    this.paddingRect.bottom = paramArrayOfInt[3];
  }

  public final void setThreshold2(int paramInt)
  {
    this.threshold = paramInt;
  }

  /**
   * Negative lengths are ignored. This single length filter replaces any earlier input filters,
   * and existing text is cut to fit: a maximum of 3 with "abcdef" leaves "abc".
   */
  public final void setMaxLength(int paramInt)
  {
    if (paramInt < 0)
      return;
    this.editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(paramInt) });
    String str = getCharacters();
    if (paramInt < str.length())
      this.editText.setText(str.substring(0, paramInt));
  }

  /**
   * Folds one option code into the pending settings. Codes 1 to 4 and 9 to 10 OR in input-type
   * bits (cap words, cap sentences, cap characters, visible password, email, URI). Codes 5 to 8
   * set the sign and decimal options. Code 11 switches to password entry at once. Other codes
   * change nothing.
   */
  public final void applyInputFlag(int paramInt)
  {
    switch (paramInt)
    {
    case 9:
      this.inputType |= 32;
      break;
    case 10:
      this.inputType |= 16;
      break;
    case 11:
      this.mode = paramInt;
      setPasswordMode();
      break;
    case 5:
      this.allowSign = true;
      break;
    case 6:
      this.allowDecimal = true;
      break;
    case 7:
      this.allowSign = true;
      this.allowDecimal = true;
      break;
    case 8:
      this.allowSign = false;
      this.allowDecimal = false;
      break;
    case 1:
      this.inputType |= 8192;
      break;
    case 2:
      this.inputType |= 16384;
      break;
    case 3:
      this.inputType |= 4096;
      break;
    case 4:
      this.inputType |= 144;
      break;
    }
  }

  /**
   * Clears each drawable's callback so it no longer refers to the view, then drops the references;
   * after this the default-background fallback is gone too.
   */
  public final void cleanup()
  {
    if (this.defaultBackground != null)
      this.defaultBackground.setCallback(null);
    this.defaultBackground = null;
    if (this.stateBackground != null)
      this.stateBackground.setCallback(null);
    this.stateBackground = null;
    if (this.normalBackground != null)
      this.normalBackground.setCallback(null);
    this.normalBackground = null;
    if (this.focusBackground != null)
      this.focusBackground.setCallback(null);
    this.focusBackground = null;
    this.editText.setBackgroundDrawable(null);
  }

  /**
   * The background comes from the style. The captured default is used when the style is null, or
   * when the style gives no drawable but asks for the default. A style that gives no drawable and
   * does not ask for the default leaves the background null.
   */
  public final void setNormalStyle(DrawableSource paramWidgetStyle)
  {
    this.normalStyle = paramWidgetStyle;
    if (paramWidgetStyle != null)
    {
      this.normalBackground = paramWidgetStyle.getBackgroundDrawable(true);
      if ((this.normalBackground != null) || (!paramWidgetStyle.usesDefaultBackground()))
        return;
    }
    this.normalBackground = this.defaultBackground;
  }

  /**
   * Works like setNormalStyle, except that a null style clears the focus background, so
   * applyStyles() uses the normal background alone.
   */
  public final void setFocusStyle(DrawableSource paramWidgetStyle)
  {
    this.focusStyle = paramWidgetStyle;
    if (paramWidgetStyle != null)
    {
      this.focusBackground = paramWidgetStyle.getBackgroundDrawable(true);
      if ((this.focusBackground != null) || (!paramWidgetStyle.usesDefaultBackground()))
        return;
      this.focusBackground = this.defaultBackground;
      return;
    }
    this.focusBackground = null;
  }

  /**
   * Re-reads both backgrounds from the stored styles, then rebuilds the state drawable and the
   * text colors.
   */
  public final void refreshStyles()
  {
    setNormalStyle(this.normalStyle);
    setFocusStyle(this.focusStyle);
    applyStyles();
  }

  public final void applyStyles()
  {
    Rect localRect = new Rect();
    boolean hasPadding = false;
    // Explicit padding wins; otherwise the default background's own padding is used, and
    // getPadding reports whether it has any.
    if (this.paddingRect != null)
    {
      localRect = this.paddingRect;
      hasPadding = true;
    }
    else
    {
      hasPadding = this.defaultBackground.getPadding(localRect);
    }
    if (hasPadding)
    {
      // CornerDrawable backgrounds receive the padding as their inset.
      if ((this.normalBackground != null) && ((this.normalBackground instanceof CornerDrawable)))
        ((CornerDrawable)this.normalBackground).setInsetPadding(localRect);
      if ((this.focusBackground != null) && ((this.focusBackground instanceof CornerDrawable)))
        ((CornerDrawable)this.focusBackground).setInsetPadding(localRect);
    }
    // When both states would show the default background, no state list is built and the default
    // is set directly.
    if ((this.normalBackground == this.defaultBackground) && (this.focusBackground == this.defaultBackground))
      this.focusBackground = null;
    if (this.focusBackground != null)
    {
      // StateListDrawable picks the first matching entry in the order added, so focus is tested
      // before disabled and enabled.
      this.stateBackground = new StateListDrawable();
      this.stateBackground.addState(FOCUSED_STATE_SET, this.focusBackground);
      this.stateBackground.addState(DISABLED_STATE_SET, this.normalBackground);
      this.stateBackground.addState(ENABLED_STATE_SET, this.normalBackground);
      ((DrawableContainer.DrawableContainerState)this.stateBackground.getConstantState()).setConstantSize(true);
      this.editText.setBackgroundDrawable(this.stateBackground);
    }
    else
    {
      this.editText.setBackgroundDrawable(this.normalBackground);
      // Explicit padding is set on the editor only here, with the default background; otherwise it
      // reaches the background only through the CornerDrawable inset above.
      if ((this.paddingRect != null) && (this.normalBackground == this.defaultBackground))
        this.editText.setPadding(this.paddingRect.left, this.paddingRect.top, this.paddingRect.right, this.paddingRect.bottom);
    }
    // The entries line up with the colors below: focused, disabled, enabled, and the first match
    // wins.
    int[][] arrayOfInt = { FOCUSED_STATE_SET, DISABLED_STATE_SET, ENABLED_STATE_SET };
    // Focused text falls back to the normal style's color, then to black
    int j = -16777216;
    if (this.focusStyle != null)
      j = this.focusStyle.getTextColor();
    else if (this.normalStyle != null)
      j = this.normalStyle.getTextColor();
    // Disabled and enabled both take the normal style's color, or black when there is no normal
    // style.
    int k = -16777216;
    if (this.normalStyle != null)
      k = this.normalStyle.getTextColor();
    int l = -16777216;
    if (this.normalStyle != null)
      l = this.normalStyle.getTextColor();
    this.textColors = new ColorStateList(arrayOfInt, new int[] { j, k, l });
    this.editText.setTextColor(this.textColors);
    updateBackground();
  }

  /**
   * Builds the view only once; later calls return at once, so any setting read here must be made
   * first. Password mode overrides the gathered input type. A NumericKeyListener replaces the key
   * listener when the input class, the low four bits, is 3.
   */
  public final void initialize()
  {
    if (this.initialized)
      return;
    setLayoutParams(this.layoutParams);
    addView(this.editText, this.editLayoutParams);
    if (this.mode == 11)
      setPasswordMode();
    else
      this.editText.setInputType(this.inputType);
    if ((this.inputType & 0xF) == 3)
      this.editText.setKeyListener(new NumericKeyListener(this, this.allowSign, this.allowDecimal));
    if ((this.autoComplete) && (this.suggestions != null))
    {
      // Suggestions are attached here only if setSuggestions or setSuggestionsOnly ran earlier on
      // an autocomplete field.
      this.suggestionAdapter = new ArrayAdapter(KonyMain.getAppContext(), 17367050, this.suggestions);
      ((AutoCompleteTextView)this.editText).setThreshold(this.threshold);
      ((AutoCompleteTextView)this.editText).setAdapter(this.suggestionAdapter);
    }
    applyStyles();
    this.initialized = true;
  }

  public final String getCharacters()
  {
    return this.editText.getText().toString();
  }

  /**
   * The single-line text bit is ORed into the pending input type; it reaches the editor at
   * initialize(), and setMode() overwrites it.
   */
  public final void setSingleLineMode()
  {
    this.editText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
    this.inputType |= 1;
    this.editText.setLines(1);
    this.editText.setMaxLines(1);
    this.editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
  }

  /**
   * Lines and gravity apply now; the flag only makes a later setMode() add the multi-line bit.
   */
  public final void setMultiLineMode()
  {
    this.multiLine = true;
    this.editText.setMinLines(4);
    this.editText.setGravity(Gravity.TOP | Gravity.LEFT);
  }

  public final View getView()
  {
    return this.editText;
  }

  /**
   * The keyboard request is posted, so it runs on the UI thread after the focus request has been
   * handled.
   */
  public final void setFocus()
  {
    this.editText.requestFocus();
    this.editText.post(new KeyboardShowTask(this));
  }

  /**
   * Replaces all gathered input-type bits: 0 gives masked text (129), 1 the phone class (3) and 2
   * plain text (1); other values keep the current bits. The multi-line flag (131072) is added if
   * setMultiLineMode ran earlier, and the result applies at once.
   */
  public final void setMode(int paramInt)
  {
    switch (paramInt)
    {
    case 0:
      this.inputType = 129;
      break;
    case 1:
      this.inputType = 3;
      break;
    case 2:
      this.inputType = 1;
    }
    if (this.multiLine)
      this.inputType |= 131072;
    this.editText.setInputType(this.inputType);
  }

  public final void setOnFocusChangeListener(View.OnFocusChangeListener paramOnFocusChangeListener)
  {
    this.editText.setOnFocusChangeListener(paramOnFocusChangeListener);
  }

  /**
   * Text passes through the focus style when the container or a child has focus, and through the
   * normal style otherwise; a missing style or a null result keeps the raw string. The cursor is
   * then put after the last character.
   */
  public final void setText(String paramString)
  {
    Object localObject = paramString;
    CharSequence localCharSequence;
    if (hasFocus())
      localCharSequence = this.focusStyle == null ? null : this.focusStyle.formatText(paramString);
    else
      localCharSequence = this.normalStyle == null ? null : this.normalStyle.formatText(paramString);
    if (localCharSequence != null)
      localObject = localCharSequence;
    this.editText.setText((CharSequence)localObject);
    this.editText.setSelection(this.editText.getText().length());
  }

  /**
   * A zero width with a weight lets the parent LinearLayout share out the spare space.
   */
  public final void setWeight(float paramFloat)
  {
    this.layoutParams.width = 0;
    this.layoutParams.weight = paramFloat;
  }

  /**
   * An empty table leaves the current suggestions unchanged, and each entry must be a String or
   * the cast fails. An existing adapter is refilled; otherwise one is created and attached, which
   * needs the autocomplete editor.
   */
  public final void setSuggestions(LuaTable paramLuaTable)
  {
    if (paramLuaTable.list.isEmpty())
      return;
    int i = paramLuaTable.list.size();
    String[] arrayOfString = new String[i];
    for (int j = 0; j < i; j++)
      arrayOfString[j] = ((String)paramLuaTable.list.elementAt(j));
    if (i > 0)
    {
      if (this.suggestions == null)
        this.suggestions = new ArrayList();
      this.suggestions.clear();
      this.suggestions.addAll(Arrays.asList(arrayOfString));
    }
    if (this.suggestionAdapter != null)
    {
      this.suggestionAdapter.clear();
      int k = arrayOfString.length;
      for (int l = 0; l < k; l++)
        this.suggestionAdapter.add(arrayOfString[l]);
    }
    else
    {
      this.suggestionAdapter = new ArrayAdapter(KonyMain.getAppContext(), 17367050, this.suggestions);
      ((AutoCompleteTextView)this.editText).setThreshold(this.threshold);
      ((AutoCompleteTextView)this.editText).setAdapter(this.suggestionAdapter);
    }
  }

  /**
   * Whatever the argument, the container and editor widths become MATCH_PARENT.
   */
  public final void setFillWidth(boolean paramBoolean)
  {
    this.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    this.editLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
  }

  /**
   * Stores the suggestions without touching any adapter; initialize() attaches them.
   */
  public final void setSuggestionsOnly(LuaTable paramLuaTable)
  {
    if (paramLuaTable.list.isEmpty())
      return;
    int i = paramLuaTable.list.size();
    String[] arrayOfString = new String[i];
    for (int j = 0; j < i; j++)
      arrayOfString[j] = ((String)paramLuaTable.list.elementAt(j));
    if (i > 0)
    {
      if (this.suggestions == null)
        this.suggestions = new ArrayList();
      this.suggestions.clear();
      this.suggestions.addAll(Arrays.asList(arrayOfString));
    }
  }

  /**
   * Disabling also drops focusability. Touch-mode focusability is only set back on enable, since
   * setFocusable(false) already clears it.
   */
  public final void setEnabledState(boolean paramBoolean)
  {
    this.editText.setEnabled(paramBoolean);
    this.editText.setFocusable(paramBoolean);
    if (paramBoolean)
      this.editText.setFocusableInTouchMode(paramBoolean);
  }

  public final void setFillHeight(boolean paramBoolean)
  {
    this.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    this.editLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
  }

  private LinearLayout.LayoutParams editLayoutParams = null;

  /**
   * Plain editor that reapplies the owner's text style whenever its drawable state changes, and
   * that can fake bold and italic.
   */
  final class PlainEditText extends EditText
  {
    private FormEditText owner = FormEditText.this;

    public PlainEditText(Context context)
    {
      super(context);
    }

    /**
     * Runs on focus, press and enabled changes, keeping the text style in step with the focus
     * state.
     */
    protected final void drawableStateChanged()
    {
      super.drawableStateChanged();
      FormEditText.this.updateBackground();
    }

    public final void setTypeface(Typeface paramTypeface, int paramInt)
    {
      float f = 0.0F;
      boolean bool = false;
      if (paramInt > 0)
      {
        setTypeface(paramTypeface);
        // Emulate the style bits the typeface itself does not provide
        int i = ((paramTypeface == null ? 0 : paramTypeface.getStyle()) ^ 0xFFFFFFFF) & paramInt;
        // A normal typeface (style 0) asked for bold italic (3) gives 3, so fake bold plus a -0.25
        // skew; an already bold typeface gives 2, so skew only.
        getPaint().setFakeBoldText((i & 0x1) != 0 ? true : bool);
        getPaint().setTextSkewX((i & 0x2) != 0 ? -0.25F : f);
      }
      else
      {
        // A zero or negative style clears both fake effects before the typeface is set.
        getPaint().setFakeBoldText(false);
        getPaint().setTextSkewX(0.0F);
        setTypeface(paramTypeface);
      }
    }
  }

  /**
   * Autocomplete counterpart of PlainEditText, with the same state and typeface handling.
   */
  final class DropdownEditText extends AutoCompleteTextView
  {
    private FormEditText owner = FormEditText.this;

    public DropdownEditText(Context context)
    {
      super(context);
    }

    protected final void drawableStateChanged()
    {
      super.drawableStateChanged();
      FormEditText.this.updateBackground();
    }

    public final void setTypeface(Typeface paramTypeface, int paramInt)
    {
      float f = 0.0F;
      boolean bool = false;
      if (paramInt > 0)
      {
        setTypeface(paramTypeface);
        // Emulate the style bits the typeface itself does not provide
        int i = ((paramTypeface == null ? 0 : paramTypeface.getStyle()) ^ 0xFFFFFFFF) & paramInt;
        getPaint().setFakeBoldText((i & 0x1) != 0 ? true : bool);
        getPaint().setTextSkewX((i & 0x2) != 0 ? -0.25F : f);
      }
      else
      {
        getPaint().setFakeBoldText(false);
        getPaint().setTextSkewX(0.0F);
        setTypeface(paramTypeface);
      }
    }
  }
}
