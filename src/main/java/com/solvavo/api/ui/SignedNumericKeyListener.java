/*
 * The same digits listener with sign and decimal options, built for ScalableEditContainer and
 * reporting the phone input class, 3.
 */
package com.solvavo.api.ui;

import android.text.method.DigitsKeyListener;

final class SignedNumericKeyListener extends DigitsKeyListener
{
  SignedNumericKeyListener(ScalableEditContainer paramScalableEditContainer, boolean paramBoolean1, boolean paramBoolean2)
  {
    super(paramBoolean1, paramBoolean2);
  }

  public final int getInputType()
  {
    return 3;
  }
}
