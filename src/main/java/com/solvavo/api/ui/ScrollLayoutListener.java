/*
 * Global-layout listener that createView registers on the view it built; on the first layout pass
 * it replays the recorded scroll request, marks the owner ready and unregisters itself.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewTreeObserver;

final class ScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener 
{
	private ScrollContainerView owner;
	
	private View view;

	ScrollLayoutListener(ScrollContainerView owner, View view) 
	{
		this.owner = owner;
		this.view = view;
	}

	@Override
	public final void onGlobalLayout() 
	{
		if(owner.pendingScrollType == ScrollContainerView.PENDING_INDEX) 
		{
			owner.scrollToIndex(owner.pendingScrollValue);
		}
		else if(owner.pendingScrollType == ScrollContainerView.PENDING_PIXEL) 
		{
			owner.scrollToPixel(owner.pendingScrollValue);
		}
		else if(owner.pendingScrollType == ScrollContainerView.PENDING_VIEW) 
		{
			owner.scrollToChild(owner.pendingView);
		}
		
		// The replay runs while scrollReady is still false, so it takes the synchronous jump path;
		// later requests are posted and animated.
		owner.scrollReady = true;
		owner.pendingScrollType = 0;

		view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
