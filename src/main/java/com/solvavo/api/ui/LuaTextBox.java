/*
 * Bridges a script's TextBox, or with multiLine set a TextArea, to a ScalableEditContainer.
 * Properties are stored in the widget's table; once getWidget has built the view, apply pushes
 * each one and the layout is refreshed, and before that getWidget replays all stored ones. The
 * same object listens to the view for text edits, the action key, focus and selection state, and
 * forwards each to the script's callback. The settingText flag keeps text changes made by the
 * script from firing onTextChange.
 */
package com.solvavo.api.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryRegistry;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import app.segment.SkinFactory;

/**
 * The TextBox widget (script name kony.ui.TextBox): a one-line ScalableEditContainer. Properties:
 * id, text (read gives what is typed), placeholder, maxTextLength, restrictCharactersSet (characters
 * that can't be typed), secureTextEntry, skin, focusSkin, isVisible, enable, width and height (dp);
 * read only: selectionStart, selectionEnd. Events (with the widget): onTextChange as the user
 * types, onDone on the keyboard's action key, onBeginEditing and onEndEditing as it gains and loses
 * focus.
 */
public class LuaTextBox extends LuaWidget implements StateListener, TextWatcher, TextView.OnEditorActionListener, View.OnFocusChangeListener {
	public static final Library LIBRARY = new LibraryRegistry.WidgetLibrary("kony.ui.TextBox", null) {
		@Override
		protected LuaWidget create(LuaTable props) {
			return new LuaTextBox(props, false);
		}
	};

	/**
	 * Fixed at construction; only getWidget reads it, to pick single- or multi-line mode.
	 */
	private final boolean multiLine;
	private ScalableEditContainer box;
	/**
	 * True only while apply writes the text, so afterTextChanged can tell script edits from the
	 * user's.
	 */
	private boolean settingText;

	/**
	 * Package-private: the TextBox library passes false and LuaTextArea passes true.
	 */
	LuaTextBox(LuaTable props, boolean multiLine) {
		super(props, null);
		this.multiLine = multiLine;
	}

	@Override
	public View getWidget() {
		if (box == null) {
			box = new ScalableEditContainer(KonyMain.getActivityContext(), 0);
			if (multiLine) {
				box.setMultiLineMode();
			} else {
				box.setSingleLineMode();
			}
			box.setMode(2);
			// Stored properties are applied before attachView and before the listeners are added,
			// so setting the initial text does not reach the script.
			for (Object key : map.keySet().toArray()) {
				apply(key, map.get(key));
			}
			box.attachView();
			box.setStateListener(this);
			box.addTextWatcher(this);
			box.setEditorActionListener(this);
			box.setOnFocusChangeListener(this);
			widgetState = KONY_WIDGET_RESTORE;
		}
		return box;
	}

	@Override
	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (box != null) {
			apply(key, value);
			// After each property the layout is reapplied, and in a flex container the flexParams
			// are handed to the view again.
			box.reapplyLayout();
			setWidgetParams();
		}
	}

	@Override
	public Object getTable(Object key) {
		if ("text".equals(key) && box != null) {
			// Returns what is typed now, not the last value the script set.
			return box.getCharacters();
		}
		return super.getTable(key);
	}

	private void apply(Object key, Object value) {
		if ("text".equals(key)) {
			// The flag wraps setText so the TextWatcher callback it triggers skips onTextChange;
			// anything but a string clears the text.
			settingText = true;
			box.setText(value instanceof String ? (String) value : "");
			settingText = false;
		} else if ("placeholder".equals(key)) {
			box.setHintText(value instanceof String ? (String) value : null);
		} else if ("maxTextLength".equals(key) && value instanceof Number) {
			box.setMaxLength(((Number) value).intValue());
		} else if ("restrictCharactersSet".equals(key)) {
			// An empty string, like a non-string, lifts the restriction by passing null.
			box.setAllowedCharacters(value instanceof String && ((String) value).length() > 0 ? (String) value : null);
		} else if ("secureTextEntry".equals(key)) {
			// Only true turns on password mode; nil or any other value turns it off.
			box.setPasswordMode(Boolean.TRUE.equals(value));
		} else if (ATTR_WIDGET_SKIN.equals(key)) {
			box.setNormalSkin(SkinFactory.getSkin(value));
		} else if (ATTR_WIDGET_FOCUS_SKIN.equals(key)) {
			box.setFocusSkin(SkinFactory.getSkin(value));
		} else if (ATTR_WIDGET_ISVISIBLE.equals(key)) {
			box.setVisibilityState(Boolean.FALSE.equals(value) ? View.GONE : View.VISIBLE);
		} else if (ATTR_WIDGET_ENABLE.equals(key)) {
			box.setEnabledState(!Boolean.FALSE.equals(value));
		} else if (ATTR_WIDGET_WIDTH.equals(key) && value instanceof Number) {
			box.setWidth(DrawableSource.dpToPx(((Number) value).intValue()));
		} else if (ATTR_WIDGET_HEIGHT.equals(key) && value instanceof Number) {
			box.setHeight(DrawableSource.dpToPx(((Number) value).intValue()));
		}
	}

	/** The selection as it moves, readable from the script. */
	@Override
	public void updateState(String key, Object value) {
		// Stores through LuaTable's setTable, past this class's override, so no view setter or
		// relayout runs; value must be a Number, and an int 5 is kept as 5.0.
		super.setTable(key, ((Number) value).doubleValue());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// the change is reported once made
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// the change is reported once made
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Edits made by apply are skipped; every other text change calls onTextChange with the
		// widget.
		if (!settingText) {
			KonyScripts.callFunction(super.getTable("onTextChange"), this);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		KonyScripts.callFunction(super.getTable("onDone"), this);
		// Returning false leaves the action unconsumed, so the platform's default handling of the
		// key still runs.
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// One listener serves both events: gaining focus calls onBeginEditing, losing it calls
		// onEndEditing.
		KonyScripts.callFunction(super.getTable(hasFocus ? "onBeginEditing" : "onEndEditing"), this);
	}

	@Override
	public String getWidgetDefaultProperty() {
		// Data bound to this widget sets its text.
		return "text";
	}

	@Override
	public boolean isInputWidget() {
		return true;
	}

	@Override
	public void cleanup() {
		super.cleanup();
		// Dropping box makes the next getWidget build a fresh view and replay the stored
		// properties.
		if (box != null) {
			box.cleanup();
			box = null;
		}
	}
}
