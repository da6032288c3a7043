/*
 * Posted by scrollToChild once the owner is scroll-ready; it invalidates the owner and scrolls to
 * the child's top-left through doScrollToChild, skipping a null scroll view.
 */
package com.solvavo.api.ui;

import android.view.View;

final class ScrollToViewRunnable implements Runnable 
{
	private ScrollContainerView owner;
	
	private PagingScrollView scrollView;
	
	private View view;
	
	ScrollToViewRunnable(ScrollContainerView owner, PagingScrollView scrollView, View view) 
	{
		this.owner = owner;
		this.scrollView = scrollView;
		this.view = view;
	}

	@Override
	public final void run() {
		if(scrollView != null)
		{
			owner.invalidate();
			owner.doScrollToChild(scrollView, view);
		}
	}
}
