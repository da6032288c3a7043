/*
 * DigitsKeyListener built with sign and decimal options that reports the phone input class, 3.
 */
package com.solvavo.api.ui;

import android.text.method.DigitsKeyListener;

final class NumericKeyListener extends DigitsKeyListener
{
  NumericKeyListener(FormEditText paramFormEditText, boolean paramBoolean1, boolean paramBoolean2)
  {
    super(paramBoolean1, paramBoolean2);
  }

  public final int getInputType()
  {
    return 3;
  }
}
