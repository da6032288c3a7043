/*
 * Requests layout on the owning container itself; setWidth posts one shared instance to the scroll
 * view.
 */
package com.solvavo.api.ui;

final class LayoutRequester implements Runnable
{
	private ScrollContainerView owner;
	
	LayoutRequester(ScrollContainerView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run() 
	{
			owner.requestLayout();
	}
}
