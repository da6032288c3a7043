/*
 * Builds a text-entry widget: a LinearLayout holding one editable field. The constructor argument
 * picks the field type, either an AutoCompleteTextView subclass or an EditText subclass. Setters
 * collect state in the container: an input-type bit set, skins and their drawables, padding, input
 * filters and layout params. Most setters then push that state to the field through
 * updateInputType, updateKeyListener or applySkinBackground. While a skin is set, SkinTextWatcher
 * switches between applyCurrentBackground for empty text and applySkinBackground for non-empty
 * text. The inner field classes call back into the container on drawable-state, scale, selection
 * and touch events, and attachView must run once to add the field and run setupView.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import app.segment.ConfigReader;
import app.segment.ConstraintLayout;
import app.segment.CornerDrawable;
import app.segment.DefaultSizeProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ScalableEditContainer extends LinearLayout implements LayoutDelegate
{
	/**
	 * Matches views that are not enabled, because a negated attribute in a state set means that
	 * state must be absent. It is the second entry of stateBackground and of the text colour list,
	 * after the focused entry.
	 */
	private static final int[] DISABLED_STATE_SET = new int[] { -android.R.attr.state_enabled };
	/**
	 * Its drawable becomes focusDrawable in setFocusSkin, and its text colour becomes the focused
	 * colour in applySkinBackground.
	 */
	private DrawableSource focusSkin = null;
	private DrawableSource normalSkin = null;
	/**
	 * Padding currently applied to the field and to corner drawables. setPaddingRects creates it
	 * and setScale rewrites it. While it is null, padding is read from originalBackground.
	 */
	private Rect paddingRect = null;
	/**
	 * Unscaled base padding. setScale computes paddingRect from it, so repeated scaling does not
	 * compound: 150% applied twice still gives 150% of the base.
	 */
	private Rect originalPadding = null;
	private StateListDrawable stateBackground;
	private Drawable focusDrawable = null;
	private Drawable normalDrawable = null;
	/**
	 * Background used by applyCurrentBackground while the text is empty. setSkin sets it and falls
	 * back to normalDrawable.
	 */
	private Drawable currentDrawable = null;
	/**
	 * The field's own background, captured in the constructor before any skin replaces it. It is
	 * the default drawable and, when paddingRect is null, the source of padding.
	 */
	private Drawable originalBackground;
	private LinearLayout.LayoutParams containerParams = null; 
	/**
	 * The same object as editText, seen through LayoutDelegate. The container's LayoutDelegate
	 * methods forward to it.
	 */
	private LayoutDelegate delegate;
	EditText editText = null;
	private DrawableSource skin = null;
	private String hintText = null;
	/**
	 * Bit set built up by the setters. updateInputType hands it to the field unless mode is 11.
	 */
	private int inputType = 0;
	private ColorStateList textColors;
	private SkinTextWatcher skinWatcher = null;
	/**
	 * Only the value 11 has an effect, in updateInputType. setCapitalizationMode is the only
	 * method here that sets it.
	 */
	private int mode =0;
	/**
	 * Capitalization mode restored when password or revealed-password bits are removed. It stays
	 * -1 until setPendingMode runs, and -1 reaches the default branch of setCapitalizationMode.
	 */
	private int pendingMode = -1;
	private boolean singleLine = true;
	private boolean autoHidePassword = false;
	private boolean passwordToggle = false;
	/**
	 * True while setNoSuggestions has added the visible-password bits, so that setPasswordMode and
	 * setNoSuggestions can strip them again.
	 */
	private boolean passwordRevealed = false;
	private StateListener stateListener;
	private LinearLayout.LayoutParams editParams;
	
	private ForbiddenCharFilter forbiddenFilter = null;
	private String forbiddenChars = null;
	
	private BlurOverlay blurOverlay = null;
	private InputFilter.LengthFilter lengthFilter = null;
	
	private boolean autoComplete = false;
	private ArrayAdapter<String> adapter;
	private ArrayList<String> items;
	private int threshold = 1;
	private boolean attached = false;
	/**
	 * Set to true each time updateSkinState recomputes the skin.
	 */
	public boolean refreshed = true;
	/**
	 * Last touch point of a multi-line drag. PlainEditText.onTouchEvent computes per-move deltas
	 * from it.
	 */
	private float lastTouchX;
	private float lastTouchY;
	private boolean capitalizeAll = false;
	private boolean capitalizeWords = false;
	private boolean multiLine;
	/**
	 * The capitalization flag that setKeyboardType last added, kept so the next call can clear
	 * exactly that bit.
	 */
	private int typeMask = 0x00000000;
	/**
	 * Plays the same role as typeMask for the email or URI variation added by
	 * setCapitalizationMode.
	 */
	private int capsMask = 0x00000000;
	/**
	 * When this is true and the input class is phone, updateKeyListener installs
	 * DialerKeyListener2 instead of SignedNumericKeyListener.
	 */
	private boolean restrictedKeys = false;
	
	/**
	 * Removes every character of forbiddenChars from incoming text. Returning null tells the
	 * framework to keep the source as typed, which happens when nothing was dropped. Example:
	 * forbiddenChars "ab" and source "cab" give "c". When the source carries spans, the result is
	 * a SpannableString with spans copied from the source.
	 */
	public final class ForbiddenCharFilter implements InputFilter {		
			
			private ScalableEditContainer outer = ScalableEditContainer.this;
		
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	            StringBuilder filtered = new StringBuilder(end - start);
	            // Stays true only while no character has been dropped. The return value later
	            // depends on it.
	            boolean changed = true;
	            for (int i = start; i < end; i++) {
	                char c = source.charAt(i);
	                // Each character is made into a one-character string so that String.contains
	                // can test membership.
	                if (outer.forbiddenChars.contains(""+c)) {
	                	changed=false;
	                } 
	                else {
	                	filtered.append(c);
	                }
	            }
	            if (changed) {
	              return null;
	            } else {
	              if (source instanceof Spanned) {
	                SpannableString sp = new SpannableString(filtered);
	                TextUtils.copySpansFrom((Spanned) source, start, filtered.length(), null, sp, 0);
	                return sp;
	              } else {
	                return filtered;
	              }
	            }
	        }
	}
	  
	/**
	 * Swaps the background when the text crosses between empty and non-empty. lastState is 0 for
	 * empty and 1 for non-empty. It starts at -1, so the first edit applies one of the two
	 * backgrounds. Later edits that stay on the same side do no work.
	 */
	public final class SkinTextWatcher implements TextWatcher {
		private ScalableEditContainer outer = ScalableEditContainer.this;
		private int lastState = -1;

		public final void afterTextChanged(Editable s) {
			if (outer.isTextEmpty()) {
				if (lastState != 0) {
					outer.applyCurrentBackground();
					lastState = 0;
				}
			} else {
				if (lastState != 1) {
					outer.applySkinBackground();
					lastState = 1;
				}
			}
		}

		public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public final void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * Auto-complete field used when the constructor gets cmptType 1. It forwards drawable-state
	 * and scale changes to the container.
	 */
	final class AutoCompleteEditText extends AutoCompleteTextView implements LayoutDelegate, DefaultSizeProvider {

		private boolean focusFlag = false;
		private int scalePercent;
		private ScalableEditContainer outer;
		
		public AutoCompleteEditText(Context context) {
			super(context);
			outer = ScalableEditContainer.this;	
		}
		
		/**
		 * Any drawable-state change, such as focus or enabled, re-runs updateSkinState so the skin
		 * follows the field's state.
		 */
		@Override
		protected void drawableStateChanged() {
			super.drawableStateChanged();
			outer.updateSkinState();
		}

		@Override
		public void reapplyScale() {
			setScale(this.scalePercent);
		}

		/**
		 * Scales originalPadding into paddingRect by percent, using integer division that
		 * truncates: a left padding of 15 at 150 gives 22. The percent is stored so reapplyScale
		 * can repeat it. The background is then reapplied so the new padding reaches the drawables
		 * and the field. Without setPaddingRects only the background is reapplied.
		 */
		@Override
		public void setScale(int percent) {
			this.scalePercent = percent;
			if(outer.originalPadding!=null) {
				int paddingLeft = outer.originalPadding.left;
				int paddingTop = outer.originalPadding.top;
				int paddingRight = outer.originalPadding.right;
				int paddingBottom = outer.originalPadding.bottom;
				
				int left = (paddingLeft*percent)/100;
				int top = (paddingTop*percent)/100;
				int right = (paddingRight*percent)/100;
				int bottom = (paddingBottom*percent)/100;
				
				outer.paddingRect.left = left;
				outer.paddingRect.top = top;
				outer.paddingRect.right = right;
				outer.paddingRect.bottom = bottom;
			}
			outer.applySkinBackground();
		}
		
		/**
		 * The stored flag is read through isTouchable. setupView uses it to decide whether to
		 * apply the background inside a ConstraintLayout.
		 */
		@Override
		public void setTouchable(boolean val) {
			focusFlag = val;
		}
		
		@Override
		public boolean isTouchable() {
			return focusFlag;
		}
		
		@Override
		public long getDefaultWidth() {
			return ConfigReader.getLong("TextAreaWidth");
		}
		
		@Override
		public long getDefaultHeight() {
			// Height key depends on the container's multiLine flag, set by setMultiLineMode.
			return ConfigReader.getLong(outer.multiLine ? "TextAreaHeight" : "TextBoxHeight");
		}
		
		/**
		 * For a requested style, sets the typeface and fakes only what the typeface lacks: need is
		 * the requested style minus the typeface's own style bits. Example: BOLD_ITALIC (3) on a
		 * bold typeface (1) gives need 2, so there is no fake bold and the skew is -0.25. Style 0
		 * clears both fakes before setting the typeface.
		 */
		@Override
		public void setTypeface(Typeface tf, int style) {
			if (style > 0) {
				super.setTypeface(tf);
				int typefaceStyle = tf != null ? tf.getStyle() : 0;
				int need = style & ~typefaceStyle;
				getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
				getPaint().setTextSkewX(((need & Typeface.ITALIC) != 0) ? -0.25f : 0);
			} else {
				getPaint().setFakeBoldText(false);
				getPaint().setTextSkewX(0);
				super.setTypeface(tf);
			}
		}
	}

	/**
	 * Plain field used for every cmptType other than 1. It also handles multi-line touch scrolling
	 * and reports selection changes to stateListener.
	 */
	public final class PlainEditText extends EditText implements LayoutDelegate, DefaultSizeProvider {
		
		ScalableEditContainer owner = ScalableEditContainer.this;
		private boolean focusFlag = false;
		
		public PlainEditText(Context context) {
			super(context);	
		}
		
		@Override
		protected void dispatchDraw(Canvas canvas) {
			// After drawing, the overlay from setLineSpacing is asked to refresh so it follows the
			// drawn content.
			super.dispatchDraw(canvas);
			if (blurOverlay != null) {
				blurOverlay.invalidateBlur();
			}
		}
		
		@Override
		protected void drawableStateChanged() {
			super.drawableStateChanged();
			updateSkinState();
		}
		
		@Override
		public void reapplyScale() {
			setScale(this.scalePercent);
		}

		/**
		 * Last percent passed to setScale, reused by reapplyScale.
		 */
		private int scalePercent;
		@Override
		public void setScale(int percent) {
			this.scalePercent = percent;
			if(originalPadding!=null) {
				int paddingLeft = originalPadding.left;
				int paddingTop = originalPadding.top;
				int paddingRight = originalPadding.right;
				int paddingBottom = originalPadding.bottom;
				
				int left = (paddingLeft*percent)/100;
				int top = (paddingTop*percent)/100;
				int right = (paddingRight*percent)/100;
				int bottom = (paddingBottom*percent)/100;
				paddingRect.left = left;
				paddingRect.top = top;
				paddingRect.right = right;
				paddingRect.bottom = bottom;
			}
			applySkinBackground();
		}
		
		@Override
		protected void onSelectionChanged(int selStart, int selEnd) {
			super.onSelectionChanged(selStart, selEnd);
			
			// Reports the start and then the end of the selection to the listener, when one is
			// set.
			if (stateListener!=null) {	
				stateListener.updateState(WidgetState.SELECTION_START, selStart);
				stateListener.updateState(WidgetState.SELECTION_END, selEnd);
			}
		}
		
		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			// Restores the input type and key listener on attach, because onDetachedFromWindow
			// clears the key listener.
			updateInputType();
			updateKeyListener();
		}

		@Override
		protected void onDetachedFromWindow() {
			editText.setKeyListener(null);
			super.onDetachedFromWindow();
		}
		@Override
		public void setTouchable(boolean val) {
			focusFlag = val;
		}
		
		@Override
		public boolean isTouchable() {
			return focusFlag;
		}
		@Override
		public long getDefaultWidth() {
			return ConfigReader.getLong("TextAreaWidth");
		}
		
		@Override
		public long getDefaultHeight() {
			return ConfigReader.getLong(multiLine ? "TextAreaHeight" : "TextBoxHeight");
		}
		
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			// The overlay is given the field's new bounds after each layout pass.
			super.onLayout(changed, left, top, right, bottom);
			
			if(blurOverlay!=null) {
				blurOverlay.layoutBlur(left, top, right, bottom);
			}
		}
		
		@Override
		public void setTypeface(Typeface tf, int style) {
			if (style > 0) {
				super.setTypeface(tf);
				int typefaceStyle = tf != null ? tf.getStyle() : 0;
				int need = style & ~typefaceStyle;
				getPaint().setFakeBoldText((need & Typeface.BOLD) != 0);
				getPaint().setTextSkewX(((need & Typeface.ITALIC) != 0) ? -0.25f : 0);
			} else {
				getPaint().setFakeBoldText(false);
				getPaint().setTextSkewX(0);
				super.setTypeface(tf);
			}
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// A disabled field does not consume touches and leaves them to the parent.
			if (isEnabled() == false) return false;
			
			boolean ret = super.onTouchEvent(event);
			int parentScrollHeight = 0;
			int editScrollHeight = 0;
			int dy = 0, dx = 0;
			
			// The scroll hand-off runs only for multi-line fields. Single-line fields fall through
			// to the release check.
			if (multiLine) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){ 
					lastTouchX = event.getX();
					lastTouchY = event.getY();

				} else if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
					// Deltas are measured from the previous move event, not from the down point.
					dy = (int) (event.getY() - lastTouchY);
					dx = (int) (event.getX() - lastTouchX);
					lastTouchX = event.getX();
					lastTouchY = event.getY();
					boolean atEdge = false;
					// A finger moving up (dy < 0) is at the edge when the visible text height plus
					// scrollY equals the scroll range, meaning the bottom is reached. A finger
					// moving down is at the edge when scrollY is 0.
					if(dy < 0) {
						editScrollHeight = getMeasuredHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
						parentScrollHeight = computeVerticalScrollRange();
						atEdge = (editScrollHeight + getScrollY()) == parentScrollHeight;
					}
					else if (dy > 0) {
						atEdge = getScrollY() == 0;
					}
					// a vertical drag at the scroll edge is handed back to the parent
					if( Math.abs(dy) > Math.abs(dx) && atEdge) {
						getParent().requestDisallowInterceptTouchEvent(false);
						return false;
					}
					// Otherwise the parent is barred from intercepting, so the field keeps the
					// drag, and the event counts as consumed.
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
			}
			// On release while focused, a FocusKeyboardTask for this field is posted so it runs
			// after the current touch handling finishes.
			if(event.getAction() == MotionEvent.ACTION_UP && isFocused()){
				post(new FocusKeyboardTask(PlainEditText.this));
			}
		
			return ret;
		}
	}
	
	/**
	 * Builds a new filter array from the current one. It drops remove if present, matched by
	 * equals, and appends add at the end. Either argument may be null, so the same method
	 * installs, swaps or removes one filter.
	 */
	private void replaceFilter(InputFilter add, InputFilter remove) {
		InputFilter[] old = editText.getFilters();

		List<InputFilter> newFilters = new ArrayList<InputFilter>(Arrays.asList(old));
		if (remove != null && newFilters.contains(remove)) {
			newFilters.remove(remove);
		}
		if (add != null) {
			newFilters.add(add);
		}

		editText.setFilters(newFilters.toArray(new InputFilter[newFilters.size()]));
	}

	/**
	 * cmptType 1 creates the auto-complete field and any other value creates the plain field. The
	 * field is not added to the layout here; attachView does that. Both layout params start as
	 * WRAP_CONTENT until the fill, width, height or weight setters change them.
	 */
	public ScalableEditContainer(Context context, int cmptType) 
	{
		super(context);	
		
		if (1 == cmptType) {
			editText = new AutoCompleteEditText(context);
			autoComplete = true;
		} else {
			editText = new PlainEditText(context);
		}
		delegate = (LayoutDelegate) editText; 
		
		containerParams= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		editParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		editText.setFocusableInTouchMode(true);
	
		originalBackground = editText.getBackground();
		
		// Padding is zeroed here. Later padding comes from paddingRect or from the original
		// background inside applySkinBackground and applyCurrentBackground.
		editText.setPadding(0, 0, 0, 0);
	}

	@Override
	public boolean isTouchable() {
		return delegate.isTouchable();
	}
	
	@Override
	public void reapplyScale() {
		delegate.reapplyScale();
	}

	@Override
	public void setTouchable(boolean scale) {
		delegate.setTouchable(scale);
	}
	
	@Override
	public void setScale(int percent) {
		delegate.setScale(percent);
	}
	
	public void setSkin(DrawableSource img) {
		// Ignored when the platform version is below 8200. Order matters: setNormalSkin should run
		// first so that the fallback to normalDrawable has a value.
		if (KonyMain.platformVersion < 8200) return;
		
		this.skin = img; 
		// currentDrawable stays null when the skin has no drawable and does not use the default
		// background.
		if (this.skin != null) {
			currentDrawable = skin.getDrawable(true);
			if (currentDrawable == null && this.skin.usesDefaultBackground()) {
				currentDrawable = normalDrawable;
			}
		} else 
			currentDrawable = normalDrawable;
		
		// At most one SkinTextWatcher is installed. It is kept while a skin is set and removed
		// when the skin is cleared.
		if (this.skin != null) 
		{ 
			if (skinWatcher == null) 
			{ 
				skinWatcher = new SkinTextWatcher(); 
				editText.addTextChangedListener(skinWatcher); 
			} 
		} 
		else if (skinWatcher != null) 
		{ 
			editText.removeTextChangedListener(skinWatcher); 
			skinWatcher = null;
		} 
		applySkinBackground(); 
	}
	
	public void setGravityValue(int val) {
		// Stored in containerParams, which take effect when attachView or reapplyLayout sets them,
		// and also set as the container's gravity for its child.
		containerParams.gravity = val;
		setGravity(val);
	}
	
	public final void setTextGravity(int gravity) {
		editText.setGravity(gravity);
	}
	
	/**
	 * Creates the overlay lazily and passes both arguments on, truncating the second to int. The
	 * overlay is refreshed in dispatchDraw, laid out in onLayout and released by
	 * releaseLineSpacer.
	 */
	public void setLineSpacing(float arg1, float arg2) {
		
		if (blurOverlay == null) {
            blurOverlay = new BlurOverlay();
        }

		blurOverlay.showBlur(editText, arg1, (int)arg2);
	}

	public void addTextWatcher(TextWatcher watcher) {
		editText.addTextChangedListener(watcher);
	}
	
	public final void setEditorActionListener(TextView.OnEditorActionListener listener) {
		editText.setOnEditorActionListener(listener);
	}
	
	public final void setStateListener(StateListener listener) {		
		stateListener = listener;
	}
	
	public final void setHintWithSize(String hint, float size) {
		// Storing hintText matters: applySkinBackground uses the empty-text background only when
		// hintText is non-null, and setHintText does not store it.
		hintText = hint;
		editText.setEllipsize(TextUtils.TruncateAt.END);
		SpannableString ss = new SpannableString(hint); 
        // Converts sp to pixels with the display metrics, because AbsoluteSizeSpan with dip=false
        // takes pixels. Example: 14 sp at a scaled density of 2 gives 28 px.
        int sp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,size, KonyMain.getActivityContext().getResources().getDisplayMetrics()); 
            
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(sp, false);
        ss.setSpan(ass, 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(ss);
	}
	
	public final void setHintText(String hint) {
		editText.setEllipsize(TextUtils.TruncateAt.END);
		editText.setHint(hint);
	}
	
	/**
	 * On JELLY_BEAN and later a description marks the field important for accessibility, and null
	 * marks it not important. On older levels null clears the description.
	 */
	public final void setAccessibilityDescription(String accessibilityDescription) {
		if(accessibilityDescription != null) {
			editText.setContentDescription(accessibilityDescription);
			if(KonyMain.mSDKVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				editText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
			} else {
				return;
			}
		} else {
			if(KonyMain.mSDKVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				editText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
			} else {
				editText.setContentDescription("");
				return;
			}
		}
	}
	
	public final void setPasswordMode(boolean isPasswordMode) {
		// First strips the visible-password bits that setNoSuggestions added, if all of them are
		// present.
		if(isPasswordMode && passwordRevealed && (inputType & (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
				InputType.TYPE_NUMBER_VARIATION_PASSWORD)) == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_NUMBER_VARIATION_PASSWORD)) {
			inputType &= ~(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
					InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			passwordRevealed = false;
		}
		// Text-class fields use the password variation bit. With autoHidePassword, turning
		// password on replaces the whole type with text plus password and resets capitalization
		// through the default branch. Turning password off clears the bit, re-runs
		// setNoSuggestions with the stored flag and restores pendingMode. Other classes use a
		// transformation method instead.
		if((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
			if(isPasswordMode) {
				if((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == 0) {
					if(autoHidePassword) {
						inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
						setCapitalizationMode(0);
					} else {
						inputType = inputType | InputType.TYPE_TEXT_VARIATION_PASSWORD;
					}
				}
			} else {
				if((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0) {
					inputType = inputType & ~InputType.TYPE_TEXT_VARIATION_PASSWORD;
					setNoSuggestions(singleLine);
					setCapitalizationMode(pendingMode);
				}
			}
		}else{
			editText.setTransformationMethod(isPasswordMode?PasswordTransformationMethod.getInstance():null);
		}
		updateInputType();
		updateKeyListener();
	}

	/**
	 * The flag is stored in singleLine. true clears the no-suggestions bit and strips
	 * revealed-password bits. false first adds the visible-password bits when passwordToggle is on
	 * and the password variation is not fully set, then sets the no-suggestions bit. Each branch
	 * returns early, without calling updateInputType, when the bit is already in the wanted state.
	 */
	public final void setNoSuggestions(boolean noSuggestions) {
		singleLine = noSuggestions;
		if(noSuggestions) {
			if((inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0) return;
			inputType = inputType & ~InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			if(passwordRevealed && (inputType & (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
					InputType.TYPE_NUMBER_VARIATION_PASSWORD)) == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_NUMBER_VARIATION_PASSWORD)) {
				inputType &= ~(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
						InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				passwordRevealed = false;
				setCapitalizationMode(pendingMode);
			}
		}else {
			if(passwordToggle) {
				if((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) != InputType.TYPE_TEXT_VARIATION_PASSWORD) {
					inputType = inputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
					passwordRevealed = true;
				}
			}
			if((inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) return;
			inputType = inputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		}
		updateInputType();
	}

	public final void setCursorVisibility(boolean visible) {
		editText.setCursorVisible(visible);
	}
	
	public final void setPasswordToggle(boolean passwordToggle) {
		// Read by setNoSuggestions when it decides whether to add the visible-password bits.
		this.passwordToggle = passwordToggle;
		
	}
	
	public final void setAutoHidePassword(boolean passwordAutoHide) {
		// Read by setPasswordMode when password mode is turned on for a text-class field.
		this.autoHidePassword = passwordAutoHide;
	}

	public final void setVisibilityState(int visibility) {
		// Applied to both the field and the container so that the hidden state also removes the
		// container from layout.
		editText.setVisibility(visibility);
		setVisibility(visibility);
	}
	
	public void removeTextWatcher(TextWatcher watcher) {
		editText.removeTextChangedListener(watcher);
		
	}
	
	public void setMarginsFromArray(final int[] margins) {
		// Margins are written into containerParams and take effect when those params are set on
		// the container.
		LayoutUtils.applyMargins(margins, this, containerParams); 

	}
	
	/**
	 * The characters in the argument are stored as forbiddenChars, and ForbiddenCharFilter removes
	 * them from input. null uninstalls the filter. The filter is installed once; later calls only
	 * swap the string, which the filter reads at filter time. Text already present is not
	 * re-filtered.
	 */
	public void setAllowedCharacters(final String validString) {
		if (validString == null) {
			replaceFilter(null, forbiddenFilter);
			this.forbiddenChars = null;
			this.forbiddenFilter = null;
			return;
		}
		
		this.forbiddenChars = validString;
		if (forbiddenFilter == null) {
			forbiddenFilter = new ForbiddenCharFilter();
			replaceFilter(forbiddenFilter, null); 
		}
		
	}
	
	public void setHintColor(int color) {
		editText.setHintTextColor(color);	
	}
	
	/**
	 * Expects at least four values: left, top, right, bottom. Two separate Rects are created so
	 * that setScale rewrites paddingRect while originalPadding keeps the base. Nothing is applied
	 * until the background is next applied.
	 */
	public void setPaddingRects(int[] padding) {
		paddingRect = new Rect();
		paddingRect.left = padding[0];
		paddingRect.top = padding[1];
		paddingRect.right = padding[2];
		paddingRect.bottom = padding[3];
		
		this.originalPadding = new Rect();
		this.originalPadding.left = padding[0];
		this.originalPadding.top = padding[1];
		this.originalPadding.right = padding[2];
		this.originalPadding.bottom = padding[3];
	}
	
	public void setAutoCompleteThreshold(int threshold) {
		// Read only when setupView or setItems builds a new adapter, so it does not change an
		// adapter already set.
		this.threshold = threshold;	
	}
	
	public void setMaxLength(int val)
	{
		// Negative values are ignored, while 0 is accepted and empties the field.
		if (val < 0)
			return;	
		InputFilter.LengthFilter oldFilter = null;
		if (lengthFilter != null) {
			oldFilter = lengthFilter;
		}
		lengthFilter = new InputFilter.LengthFilter(val);
		// The previous length filter is swapped out rather than added to, so only one length limit
		// is active.
		replaceFilter(lengthFilter, oldFilter);
		String chars = getCharacters();
		// Filters act only on new input, so existing text is cut here. Example: a limit of 5 on
		// "abcdefg" leaves "abcde".
		if (val < chars.length()) {
			editText.setText(chars.substring(0, val));
		}
	}	
	
	/**
	 * Updates the capitalization and visible-password flags of the input type.
	 * 
	 * @param type  - flag selector
	 */	
    public void setKeyboardType(int type) 
    {
    	// typeMask records the one capitalization flag this method added. AND-NOT removes it before
    	// the new flag is ORed in, even when setMode has replaced inputType since.
    	switch(type) {
                
            case 1:
                inputType &= ~typeMask;
                typeMask = InputType.TYPE_TEXT_FLAG_CAP_WORDS;
                inputType |= typeMask; 
                break;
                
            case 2:
                inputType &= ~typeMask;
                typeMask = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
                inputType |= typeMask; 
                break;
                
            case 3:
            	inputType &= ~typeMask;
                typeMask = InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
                inputType |= typeMask; 
                break;
            // Adds the visible-password variation without recording it in typeMask, so later calls
            // of cases 1 to 3 or the default case leave this bit in place.
            case 4: 
            	inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                break;
                
            default:
                inputType &= ~typeMask;
                typeMask = 0;
                break;
        }
    	updateInputType();
	}	
	
	public void setMinimumLines(int minLines) {
		editText.setMinLines(minLines);
	}
	/**
	 * Starts by resetting the three key-listener flags. Cases 5 to 8 set flags that
	 * updateKeyListener passes to SignedNumericKeyListener. Cases 9 and 10 swap the variation
	 * recorded in capsMask. Case 11 sets mode for updateInputType. Case 12 selects
	 * DialerKeyListener2. Any other value, including 0 and -1, removes the capsMask variation.
	 */
	public void setCapitalizationMode(int type) {
		restrictedKeys = false;
		capitalizeAll = false;
		capitalizeWords = false;
		switch(type) {
			case 5: {
				capitalizeAll = true;
				break;
			}
			case 6: {
				capitalizeWords = true;
				break;
			}
			case 7: {
				capitalizeAll = true;
				capitalizeWords = true;
				break;
			}
			case 8: {
				capitalizeAll = false;
				capitalizeWords = false;
				break;
			}
			case 9: {
				inputType &= ~capsMask;
	            capsMask = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
	            inputType |= capsMask; 
				break;
			}
			case 10: {
				inputType &= ~capsMask;
	            capsMask = InputType.TYPE_TEXT_VARIATION_URI;
	            inputType |= capsMask; 
				break;
			}
			case 11: {
            	// No method of this class sets mode back from 11 once it is set here.
            	mode = type;
            	break;		
			}
			case 12: {
				restrictedKeys = true;
				break;
			}
			default: {
				inputType &= ~capsMask;
	            capsMask = 0;
				break;
			}
		}
		updateInputType();
		updateKeyListener();
	}
	
	/**
	 * Values 0 to 4 map to DONE, GO, NEXT, SEARCH and SEND. 5 maps to PREVIOUS only from HONEYCOMB
	 * on. Other values leave the IME options unchanged.
	 */
	public void setImeActionType(final int type) {
		if(type == 0) {
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		} else if(type == 1) {
			editText.setImeOptions(EditorInfo.IME_ACTION_GO);
		} else if(type == 2) {
			editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		} else if(type == 3) {
			editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		} else if(type == 4) {
			editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
		} else if(KonyMain.mSDKVersion>=android.os.Build.VERSION_CODES.HONEYCOMB && type == 5) {
			editText.setImeOptions(EditorInfo.IME_ACTION_PREVIOUS);
		}
	}
	
	public final void setPendingMode(int mode) {
		// Read by setPasswordMode and setNoSuggestions when they restore capitalization.
		pendingMode = mode;
	}
	
	/**
	 * Unhooks each held drawable's callback so the drawables no longer call back into the view. It
	 * then nulls the drawables, removes the field's background and releases the overlay.
	 */
	public void cleanup() {
		if (originalBackground != null) {
			originalBackground.setCallback(null);
		}
		originalBackground = null;
		if (stateBackground != null) {
			stateBackground.setCallback(null);
		}
		stateBackground = null;
		if (normalDrawable != null) {
			normalDrawable.setCallback(null);
		}
		normalDrawable = null;
		
		if (focusDrawable != null) {
			focusDrawable.setCallback(null);
		}
		focusDrawable = null;
		
		editText.setBackgroundDrawable(null);
		releaseLineSpacer();
	}
	
	/**
	 * A null skin falls back to the original background, as does a skin without a drawable that
	 * uses the default background. A skin without a drawable and without that setting leaves
	 * normalDrawable null. Nothing is shown until applySkinBackground runs.
	 */
	public final void setNormalSkin(DrawableSource normalSkin) {
		this.normalSkin = normalSkin;
		if (this.normalSkin != null) {
			normalDrawable = this.normalSkin.getDrawable(true);
			if (normalDrawable == null && this.normalSkin.usesDefaultBackground()) {
				normalDrawable = originalBackground;
			}
		} else {
			normalDrawable = originalBackground;
		}
	}
	
	public final void setFocusSkin(DrawableSource focusSkin) {
		this.focusSkin = focusSkin;

		if (this.focusSkin != null) {
			// A null focusDrawable makes applySkinBackground set a single background instead of a
			// state list.
			focusDrawable = this.focusSkin.getDrawable(true);
			if (focusDrawable == null && this.focusSkin.usesDefaultBackground()) {
				focusDrawable = originalBackground;
			}
		} else {
			focusDrawable = null;
		}
	}
	
	public final void releaseLineSpacer() {
		if (blurOverlay != null) {
			blurOverlay.detachBlur();
			blurOverlay = null;
		}
	}

	/**
	 * Recomputes both drawables from the stored skins before applying them, so any change in the
	 * skins' drawables is picked up.
	 */
	public final void reapplySkins() {
		setNormalSkin(normalSkin);
		setFocusSkin(focusSkin);
		applySkinBackground();
	}

	public void applySkinBackground() {
		// Empty text with a skin and a hint set through setHintWithSize shows the skin's
		// empty-text drawable, and the text colours below are not recomputed.
		if (isTextEmpty() && skin != null  && hintText!=null) {
			applyCurrentBackground();
			return;
		} else {
			Rect paddingRect = new Rect();
			boolean hasPadding = false;
			// Padding comes from paddingRect, or otherwise from the original background's padding.
			// CornerDrawables take it as inset padding and BitmapDrawables place it on the field.
			if (this.paddingRect != null) {
				paddingRect = this.paddingRect;
				hasPadding = true;
			} 
			else {
				hasPadding = originalBackground.getPadding(paddingRect); 
			}
			if(hasPadding) {
				if(this.normalDrawable instanceof CornerDrawable) {
					CornerDrawable bm = (CornerDrawable)normalDrawable;
					bm.setInsetPadding(paddingRect);
				} else if(this.normalDrawable instanceof BitmapDrawable) {
					editText.setPadding(paddingRect.left,
						paddingRect.top,
						paddingRect.right,
						paddingRect.bottom);
				}
				if(this.focusDrawable instanceof CornerDrawable) {
					CornerDrawable bm = (CornerDrawable)focusDrawable;
					bm.setInsetPadding(paddingRect);
				} else if(this.focusDrawable instanceof BitmapDrawable) {
					editText.setPadding(paddingRect.left,
						paddingRect.top,
						paddingRect.right,
						paddingRect.bottom);
				}
			}
			// When both drawables are the original background, the focus drawable is dropped so
			// that one plain background is set.
			if (normalDrawable == originalBackground && 
					focusDrawable == originalBackground) {
				focusDrawable = null;
			}
			if (null == focusDrawable) {
				editText.setBackgroundDrawable(null);
				editText.setBackgroundDrawable(normalDrawable);
				// Setting a background replaces the field's padding with the drawable's own
				// padding, so the chosen padding is put back for the original background.
				if(normalDrawable == originalBackground) {
					editText.setPadding(paddingRect.left,
							paddingRect.top,
							paddingRect.right,
							paddingRect.bottom);
				}
			} else {
				// StateListDrawable uses the first matching entry, so the focused entry comes
				// first and wins over enabled. Constant size keeps the drawable's size the same
				// across states.
				stateBackground = new StateListDrawable();
				stateBackground.addState(FOCUSED_STATE_SET, focusDrawable);
				stateBackground.addState(DISABLED_STATE_SET, this.normalDrawable);
				stateBackground.addState(ENABLED_STATE_SET, normalDrawable);
				DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) stateBackground.getConstantState();
				dcs.setConstantSize(true);
				editText.setBackgroundDrawable(stateBackground);
			}
		}
		int[][] states = new int[][]{FOCUSED_STATE_SET, DISABLED_STATE_SET, 
				ENABLED_STATE_SET};

		// Colours follow the same state order. Focused uses focusSkin, then normalSkin, then
		// black, and the others use normalSkin or black. Example: no focus skin and a red normal
		// skin make all three colours red.
		int colors[] = { 
				focusSkin != null ? focusSkin.getTextColor() : (normalSkin != null ? normalSkin.getTextColor() : Color.BLACK),
				normalSkin != null ? normalSkin.getTextColor() : Color.BLACK,
				normalSkin != null ? normalSkin.getTextColor() : Color.BLACK
		};

		textColors = new ColorStateList(states, colors);
		editText.setTextColor(textColors);
		updateSkinState();
	}
	
	public final void attachView() {
		// The attached flag makes repeated calls do nothing, so the field is added once.
		if (attached) {
			return;
		}
		
		setLayoutParams(containerParams);
		addView(editText, editParams);
		setupView();
		attached = true;
	}
	
	public final void reapplyLayout() {
		// Re-sets containerParams after a fill, weight or gravity change and reruns setupView,
		// without adding the field again.
		setLayoutParams(containerParams);
		
		setupView();
	}

	
	public final String getCharacters() {
		return editText.getText().toString();
	}
	
	public View getView() {
		return editText;
	}
	
	
	public final void setupView() {
		// Pushes input type and key listener before the adapter and background are set up.
		updateInputType();
		updateKeyListener();

		if (autoComplete && items != null) {
			// The adapter is built over the items list itself, which setItems and setItemsOnly
			// later clear and refill.
			adapter = new ArrayAdapter<String>(KonyMain.getAppContext(), 
    				android.R.layout.simple_dropdown_item_1line, items);
    	    ((AutoCompleteTextView) editText).setThreshold(threshold);
    	    ((AutoCompleteTextView) editText).setAdapter(adapter);
		}

		// Inside a ConstraintLayout with scaling not enabled, the background is applied later,
		// when setScale runs.
		if(!(editText.getParent() instanceof ConstraintLayout)||((LayoutDelegate) editText).isTouchable()){
			applySkinBackground();
		}
	}
	
	public final void setSingleLineMode() 
	{
		editText.setTransformationMethod(SingleLineTransformationMethod.getInstance());
	    // Only changes the stored bits. The field sees them at the next updateInputType.
	    inputType |= InputType.TYPE_CLASS_TEXT; 
	    editText.setLines(1);
  		editText.setMaxLines(1);
		editText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
	}
	
	/**
	 * multiLine is read by setMode, onTouchEvent and getDefaultHeight. This method does not add the
	 * multi-line flag to inputType itself.
	 */
	public final void setMultiLineMode() 
	{
		multiLine = true;
		editText.setMinLines(4);
		editText.setGravity(Gravity.LEFT|Gravity.TOP);

		// Together the two conditions exclude only API level 20, which lies between KITKAT and
		// LOLLIPOP.
		if (KonyMain.mSDKVersion <= android.os.Build.VERSION_CODES.KITKAT || KonyMain.mSDKVersion >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			try {
				//fetch the scrollbar related attributes from theme to initialize the KonyTextView scrollbar
				TypedArray attrs = KonyMain.getAppContext().obtainStyledAttributes( new int[] {
						android.R.attr.scrollbarSize,
						android.R.attr.scrollbarThumbHorizontal,
						android.R.attr.scrollbarThumbVertical,
						android.R.attr.scrollbarStyle,
						android.R.attr.scrollbarAlwaysDrawHorizontalTrack,
						android.R.attr.scrollbarAlwaysDrawVerticalTrack,
						android.R.attr.scrollbarDefaultDelayBeforeFade,
						android.R.attr.scrollbarFadeDuration,
						android.R.attr.scrollbars,
						android.R.attr.scrollbarStyle,
						android.R.attr.scrollbarTrackHorizontal,
						android.R.attr.scrollbarTrackVertical,
						android.R.attr.scrollHorizontally,
						android.R.attr.scrollingCache,
						android.R.attr.scrollViewStyle,
						android.R.attr.fadeScrollbars
				} );
				try {
				Method initializeScrollbarsMethod; 
				// Calls View's initializeScrollbars by reflection with the theme's scrollbar
				// attributes so the field gets scrollbars. Any exception is logged and the method
				// continues. The finally block recycles the TypedArray whether or not the call
				// succeeds.
				initializeScrollbarsMethod = View.class.getDeclaredMethod("initializeScrollbars", new Class[] {TypedArray.class});
				initializeScrollbarsMethod.setAccessible(true);
				if(initializeScrollbarsMethod!=null) {
					initializeScrollbarsMethod.invoke(editText, new Object[]{attrs});
				}
				} finally {
					attrs.recycle();
				}
			} catch(ArrayIndexOutOfBoundsException aiobe) {
				KonyApplication.getLogger().log(0,"KonyTextView","Something unecpected happend with intializing scrollbars received arrayindex exception");
			}catch(Exception e) {
				KonyApplication.getLogger().log(0,"KonyTextView","Something unecpected happend with intializing scrollbars received exception");
			}
		}
		// Vertical scrollbars are enabled even when the reflective setup above failed or was
		// skipped.
		editText.setVerticalScrollBarEnabled(true);
	}
	
	public final View getEditView() 
	{
		return editText;
	}
	
	public final int[] getSelectionRange() 
	{
		// Returns start then end. Both are -1 when the field has no selection.
		int[] range = new int[2];
		int startIdx = editText.getSelectionStart();
		int endIdx = editText.getSelectionEnd();
		range[0] = startIdx;
		range[1] = endIdx;
		return range;
		
	}
	
	/**
	 * Same padding handling as applySkinBackground but for currentDrawable alone, without a state
	 * list or text colours. A null currentDrawable leaves the field with no background.
	 */
	private void applyCurrentBackground() {
		Rect paddingRect = new Rect();
		boolean hasPadding = false;
		if (this.paddingRect != null) {
			paddingRect = this.paddingRect;
			hasPadding = true;
		} 
		else {
			hasPadding = originalBackground.getPadding(paddingRect); 
		}
		if(hasPadding) {

			if(this.currentDrawable instanceof CornerDrawable) {
				CornerDrawable bm = (CornerDrawable)currentDrawable;
				bm.setInsetPadding(paddingRect);
			} else if(this.currentDrawable instanceof BitmapDrawable) {
				editText.setPadding(paddingRect.left,
						paddingRect.top,
						paddingRect.right,
						paddingRect.bottom);
			}

		} 
		editText.setBackgroundDrawable(null);

		editText.setBackgroundDrawable(currentDrawable);
		if(currentDrawable == originalBackground) {
			editText.setPadding(paddingRect.left,
					paddingRect.top,
					paddingRect.right,
					paddingRect.bottom);
		}
	}
	
	public final void updateKeyListener(){
		// Only the phone class gets a custom key listener. Other classes keep the listener that
		// setInputType installs.
		if((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE){
			if(this.restrictedKeys)
				editText.setKeyListener(new DialerKeyListener2(this));
			else
				editText.setKeyListener(new SignedNumericKeyListener(this,capitalizeAll,capitalizeWords));
		}
	}
	
	private void updateInputType()
	{
		// mode 11: numeric input shown as a password
		if(mode == 11){
			// Mode 11 ignores inputType and shows digits masked by the password transformation.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}else {
			editText.setInputType(inputType);
		}
	}
	
	private boolean isTextEmpty() {
		if (true == TextUtils.isEmpty(editText.getText().toString())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Applies the skin for the current focus. The boolean passed is true when either skin in play
	 * has an image. Without the matching skin, DrawableSource.applyDefault runs with the other
	 * skin's image flag.
	 */
	private void updateSkinState() {
		refreshed = true;
		if (editText.isFocused()) {
			if (focusSkin != null) {
				if (normalSkin != null && normalSkin.hasImage()) {
					focusSkin.applyTo(editText, true);
				} else {
					focusSkin.applyTo(editText, focusSkin.hasImage());
				}
			} 
			else {
				if (normalSkin != null && normalSkin.hasImage()) {
					DrawableSource.applyDefault(editText, false, true);
				} else {
					DrawableSource.applyDefault(editText, false, false);
				}
			}
		} 
		else {
			if (normalSkin != null) {
				if (focusSkin != null && focusSkin.hasImage()) {
					normalSkin.applyTo(editText, true);
				} else {
					normalSkin.applyTo(editText, normalSkin.hasImage());
				}
			} 
			else {
				if (focusSkin != null && focusSkin.hasImage()) {
					DrawableSource.applyDefault(editText, false, true);
				} else {
					DrawableSource.applyDefault(editText, false, false);
				}
			}
		}
	}
	
	public void setSelection(int start, int end) {
		editText.setSelection(start, end);
		
	}
	
	public void setText(String text) {
		CharSequence newText = null;
		// hasFocus on the container is true when the field inside it has focus, so the skin
		// matching that focus formats the text.
		if (false == hasFocus()) {
			if (normalSkin != null) {
				newText = normalSkin.formatText(text);	
			}
		} else {
			if (focusSkin != null) {
				newText = focusSkin.formatText(text);	
			}
		}
		
		// An unformatted result falls back to the raw text. The cursor is then moved to the end.
		if (newText == null) {
			newText = text;
		}
		
		editText.setText(newText); 
		editText.setSelection(editText.getText().length());
	}
	
	public void setWeight(float value) {
		
		// Width 0 with a weight makes the parent LinearLayout size the container from its leftover
		// space.
		containerParams.width = 0;
		containerParams.weight = value;
	}
	
	public void setWidth(int width) {
		editParams.width = width;
	}
	
	/**
	 * Only valid for an auto-complete field, because the casts throw ClassCastException on the
	 * plain field. An empty table changes nothing, and each element must be a String.
	 */
	public void setItems(LuaTable table) {

		if (!table.list.isEmpty()) {
    		int size = table.list.size();
    		
    		String[] arr = new String[size];
    		for (int i = 0; i < size; i++) {
    			arr[i] = (String) table.list.elementAt(i);
    		}
    		
    		// update items dataset
    		if (size > 0) {
    			if (items == null) {
    				items =  new ArrayList<String>();
    			}
    			items.clear();
    			items.addAll(Arrays.asList(arr));
    		} 
    		
    		// An existing adapter is detached by setting an empty one, refilled and then set back.
    		// Otherwise a new adapter is created with the stored threshold.
    		if (adapter != null) {
    			// first reset everything
    			((AutoCompleteTextView) editText).setAdapter(new ArrayAdapter<String>(KonyMain.getAppContext(),
    					android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()));
    			adapter.clear();
    			//now add items again
    			for (int i = 0, len = arr.length; i < len; i++) {
	    			adapter.add(arr[i]);
	    	    }
    			
    	        ((AutoCompleteTextView) editText).setAdapter(adapter);
    	    } else {
    	    	adapter = new ArrayAdapter<String>(KonyMain.getAppContext(), 
        				android.R.layout.simple_dropdown_item_1line, items);
        	    ((AutoCompleteTextView) editText).setThreshold(threshold);
        	    ((AutoCompleteTextView) editText).setAdapter(adapter);
    	    }
		}
	}
	
	public void setFillWidth(boolean val) {
		
		int value = val ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT;
		containerParams.width = value;
		editParams.width = value;
	}

	/**
	 * Updates items without touching the adapter. setupView builds an adapter from them if none is
	 * set yet.
	 */
	public void setItemsOnly(LuaTable table) {
		if (!table.list.isEmpty()) {
    		int size = table.list.size();
    		
    		String[] arr = new String[size];
    		for (int i = 0; i < size; i++) {
    			arr[i] = (String) table.list.elementAt(i);
    		}
    		
    		// update items dataset
    		if (size > 0) {
    			if (items == null) {
    				items =  new ArrayList<String>();
    			}
    			items.clear();
    			items.addAll(Arrays.asList(arr));
    		} 
    	}
	}
	
	public void setEnabledState(boolean val) {
		editText.setEnabled(val);
		// setFocusable(false) also clears focusable-in-touch-mode, which is why enabling sets it
		// back.
		editText.setFocusable(val);
		
		if (val == true) {
			editText.setFocusableInTouchMode(val);
		}
	}
	
	public void setFillHeight(final boolean val) {
		int value = val ? LayoutParams.FILL_PARENT : LayoutParams.WRAP_CONTENT;
		containerParams.height = value;
		editParams.height = value;
	}
	
	public void setHeight(final int height) {
		editParams.height = height;
	}

	/**
	 * 0 first strips revealed-password bits by XOR, which clears them because all are present.
	 * Text class then becomes text plus password, dropping other flags; other classes get a
	 * transformation. 1 and 2 replace the whole type with phone or text. Other values keep
	 * inputType. multiLine then adds the multi-line flag and the result is pushed.
	 */
	public void setMode(int mode) {
		switch(mode) {
			case 0: {
				if((inputType & (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_NUMBER_VARIATION_PASSWORD))
						== (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_NUMBER_VARIATION_PASSWORD))
					inputType ^= (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
				if((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT)
					inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
				else
					editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				break;
			}
			case 1: {
                inputType = InputType.TYPE_CLASS_PHONE;
				break;
			}
			case 2: {
				inputType = InputType.TYPE_CLASS_TEXT;
				break;
			}
		}
		if(multiLine)
			inputType = inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		updateInputType();
		updateKeyListener();
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		// The listener is placed on the field, not the container, so it reports the field's focus
		// changes.
		editText.setOnFocusChangeListener(listener);
	}   
	
	public void setFocus()
	{
		editText.requestFocus();
		// The KeyboardShowRunnable is posted so it runs after the focus request has been handled.
		editText.post(new KeyboardShowRunnable(this));
		
	}
}
