/*
 * Dialer key listener whose getInputType reports the phone input class, 3.
 */
package com.solvavo.api.ui;

import android.text.method.DialerKeyListener;

final class DialerKeyListener2 extends DialerKeyListener
{
  DialerKeyListener2(ScalableEditContainer paramScalableEditContainer)
  {
  }

  public final int getInputType()
  {
    return 3;
  }
}
