/*
 * Posted by scrollToPixel once the owner is scroll-ready; it invalidates the owner and runs
 * doScrollToPixel, which itself returns on a null or childless scroll view.
 */
package com.solvavo.api.ui;

final class ScrollToPixelRunnable implements Runnable 
{
	private ScrollContainerView owner;
	
	private PagingScrollView scrollView;
	
	private int valueInPixels;
	
	ScrollToPixelRunnable(ScrollContainerView owner, PagingScrollView scrollView, 
		int valueInPixels) 
	{
		this.owner = owner;
		this.scrollView = scrollView;
		this.valueInPixels = valueInPixels;
	}

	@Override
	public final void run()
	{
		owner.invalidate();
		owner.doScrollToPixel(scrollView, valueInPixels);
	}
}
