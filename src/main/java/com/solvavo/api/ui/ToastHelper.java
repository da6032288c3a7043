/*
 * Builds and shows one Toast at a time. setToastView wraps a custom view in a wrap-content layout,
 * and setToastText makes a plain text toast; each replaces any earlier toast. Gravity and show act
 * on the current toast, so one of those two must be called first.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

public final class ToastHelper
{
  private Toast toast;
  private Context mContext = null;

  public ToastHelper(Context paramContext)
  {
    this.mContext = paramContext;
  }

  public final void setToastView(View paramView, int paramInt)
  {
    this.toast = new Toast(this.mContext);
    LinearLayout localLinearLayout = new LinearLayout(this.mContext);
    localLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    localLinearLayout.addView(paramView);
    this.toast.setView(localLinearLayout);
    this.toast.setDuration(paramInt);
  }

  public final void setToastGravity(int paramInt1, int paramInt2, int paramInt3)
  {
    int i = 17;
    // Positions 1 to 9 form a 3×3 grid read row by row: 1 top-left (51), 2 top-center, 3
    // top-right, 4 middle-left, 5 center, 6 middle-right, 7 bottom-left, 8 bottom-center (81), 9
    // bottom-right (85). Any other value centers the toast (17), and the offsets pass through
    // unchanged.
    switch (paramInt1)
    {
    case 5:
    case 0:
    default:
      i = 17;
      break;
    case 1:
      i = 51;
      break;
    case 7:
      i = 83;
      break;
    case 8:
      i = 81;
      break;
    case 9:
      i = 85;
      break;
    case 3:
      i = 53;
      break;
    case 4:
      i = 19;
      break;
    case 2:
      i = 49;
      break;
    case 6:
      i = 21;
    }
    this.toast.setGravity(i, paramInt2, paramInt3);
  }

  public final void setToastText(String paramString, int paramInt)
  {
    this.toast = Toast.makeText(this.mContext, paramString, paramInt);
  }

  public final void show()
  {
    this.toast.show();
  }
}
