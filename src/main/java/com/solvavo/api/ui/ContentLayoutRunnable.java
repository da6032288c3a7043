/*
 * Posted by setHeight in header/footer mode to re-request layout of the owner's scroll view, if it
 * still exists.
 */
package com.solvavo.api.ui;

final class ContentLayoutRunnable implements Runnable
{
	private ScrollContainerView owner;
	
	ContentLayoutRunnable(ScrollContainerView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run() 
	{
		if(owner.scrollView != null)
		{
			owner.scrollView.requestLayout();
		}
	}
}
