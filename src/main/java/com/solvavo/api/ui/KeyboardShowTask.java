/*
 * Posted by FormEditText.setFocus, it asks the input method to show the editor's keyboard with the
 * forced flag, and toggles the keyboard instead if refused.
 */
package com.solvavo.api.ui;

import android.view.inputmethod.InputMethodManager;

import com.solvavo.android.KonyMain;

final class KeyboardShowTask
  implements Runnable
{
  private FormEditText host = null;

  KeyboardShowTask(FormEditText paramFormEditText)
  {
    this.host = paramFormEditText;
  }

  public final void run()
  {
    InputMethodManager localInputMethodManager = (InputMethodManager)KonyMain.getAppContext().getSystemService("input_method");
    if (!localInputMethodManager.showSoftInput(this.host.editText, 2))
      localInputMethodManager.toggleSoftInput(2, 0);
  }
}
