/*
 * Posted task that asks the input method to show the keyboard for a ScalableEditContainer's editor
 * with the forced flag, and toggles the keyboard forced instead when the request is refused.
 */
package com.solvavo.api.ui;

import android.view.inputmethod.InputMethodManager;

import com.solvavo.android.KonyMain;

final class KeyboardShowRunnable
  implements Runnable
{
  private ScalableEditContainer host = null;

  KeyboardShowRunnable(ScalableEditContainer paramScalableEditContainer)
  {
    this.host = paramScalableEditContainer;
  }

  public final void run()
  {
    InputMethodManager localInputMethodManager = (InputMethodManager)KonyMain.getAppContext().getSystemService("input_method");
    if (!localInputMethodManager.showSoftInput(this.host.editText, 2))
      localInputMethodManager.toggleSoftInput(2, 0);
  }
}
