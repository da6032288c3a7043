/*
 * Posted by scrollToIndex once the owner is scroll-ready; it invalidates the owner and runs
 * doScrollToIndex on the scroll view captured when it was posted.
 */
package com.solvavo.api.ui;

final class ScrollToIndexRunnable implements Runnable 
{
	private ScrollContainerView owner;
	
	private PagingScrollView scrollView;
	
	private int index;
	
	ScrollToIndexRunnable(ScrollContainerView owner, PagingScrollView scrollView, int index) 
	{
		this.owner = owner;
		this.scrollView = scrollView;
		this.index = index;
	}

	@Override
	public final void run() {
		if(scrollView != null)
		{
			owner.invalidate();
			owner.doScrollToIndex(scrollView, index);
		}
	}
}
