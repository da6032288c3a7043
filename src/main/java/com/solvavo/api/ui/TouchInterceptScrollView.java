/*
 * Scroll view that adjusts touch and focus handling by platform level: below SDK 14 it clears
 * pending disallow-intercept requests on each touch down, and from SDK 25 on it ignores
 * child-focus requests that carry no focused view.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solvavo.android.KonyMain;

/**
 * ScrollView that re-allows touch interception on touch down for older Android versions.
 */
public final class TouchInterceptScrollView extends ScrollView {
  
  private boolean hasDrawn = false;

  public TouchInterceptScrollView(Context c) {
    super(c);
  }

  @Override
  public final boolean dispatchTouchEvent(MotionEvent ev) {
    if ((KonyMain.mSDKVersion < 14) && (ev.getAction() == MotionEvent.ACTION_DOWN)) {
      // Clearing the flag on this view and its ancestors lets a new gesture be intercepted even if
      // a child disallowed interception during the previous one.
      requestDisallowInterceptTouchEvent(false);
    }   
    return super.dispatchTouchEvent(ev);
  }
  
  @Override
  protected final void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (!hasDrawn) {
      hasDrawn = true;
    }
  }
  
  @Override
  public final void requestChildFocus(View view, View focused) {
    // From API 25 on, ignore requests without a focused view
    if (KonyMain.mSDKVersion >= 25) {
      if (null == focused) {
        return;
      }
    }
    super.requestChildFocus(view, focused);
  }
}
