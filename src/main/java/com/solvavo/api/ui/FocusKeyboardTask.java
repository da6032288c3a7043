package com.solvavo.api.ui;

import android.view.inputmethod.InputMethodManager;

import com.solvavo.android.KonyMain;

final class FocusKeyboardTask
  implements Runnable
{
  private ScalableEditContainer.PlainEditText hostRef = null;

  FocusKeyboardTask(ScalableEditContainer.PlainEditText paramPlainEditText)
  {
    this.hostRef = paramPlainEditText;
  }

  /**
   * An inactive input method requests focus first. The fallback toggle runs only while the editor
   * still has focus, so an unfocused field never opens the keyboard.
   */
  public final void run()
  {
    InputMethodManager localInputMethodManager = (InputMethodManager)KonyMain.getAppContext().getSystemService("input_method");
    if (!localInputMethodManager.isActive())
      this.hostRef.owner.editText.requestFocus();
    if (!localInputMethodManager.showSoftInput(this.hostRef.owner.editText, 2))
      if ((this.hostRef.owner.editText != null) && (this.hostRef.owner.editText.hasFocus()))
        localInputMethodManager.toggleSoftInput(2, 0);
  }
}
