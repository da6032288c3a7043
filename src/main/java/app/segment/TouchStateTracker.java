/*
 * Turns a stream of MotionEvents into two step counters that it reports through LayoutCallbacks:
 * state moves 0, 1, 2 and finally 3, subState moves 4, 5, 6 and finally 7. Orientation 2 measures
 * vertical deltas and orientation 1 horizontal ones, and in each the callback's boolean checks
 * decide which counter a move advances, with each step decided by comparing a callback count
 * against one of the public threshold fields. onDown must see ACTION_DOWN before moves arrive,
 * since it records the starting point and the end of a gesture zeroes it. Going back to 0 or 4
 * through setState or setSubState also calls refreshLayout or resetLayout.
 */
package app.segment;

import android.view.MotionEvent;

public final class TouchStateTracker
{
	private int mOrientation;
	private int state, subState, action;
	
	/**
	 * Thresholds compared with the counts returned by the callbacks; they default to 0 and are set
	 * from outside.
	 */
	public int verticalOffset   = 0;
	public int horizontalOffset = 0;
	public int verticalStart    = 0;
	public int horizontalStart  = 0;
	
	private int itemCount, deltaX, deltaY;
	private float x,y;
	/**
	 * verticalDrag follows the state counter and horizontalDrag the subState counter, in both
	 * orientations.
	 */
	private Boolean verticalDrag = false, horizontalDrag = false;
	
	private float lastX = 0;
	private float lastY = 0;
	
	private LayoutCallbacks listener;
	
	public TouchStateTracker(LayoutCallbacks callback, int orientation) 
	{
		super();
		state = 0;
		subState = 4;
		action = 4;
		this.listener = callback;
		this.mOrientation = orientation;
	}

	public final void setState(int state) 
	{
		this.state = state;
		if (this.state == 0) listener.refreshLayout();
	}

	public final void setSubState(int subState) 
	{
		this.subState = subState;
		if(this.subState == 4) listener.resetLayout();
	}

	/**
	 * Starts a gesture from the down position and puts both counters back to their idle values,
	 * calling both reset callbacks.
	 */
	public final void onDown(MotionEvent event) 
	{
		action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN)
		{
			lastY = event.getY();
			lastX = event.getX();
			state = 0;
			subState = 4;
			listener.refreshLayout();
			listener.resetLayout();
		}
	}

	public final void onTouchEvent(MotionEvent event)
	{	
		// Handle touch action
		action = event.getAction();
		switch (action) 
		{
			case MotionEvent.ACTION_MOVE :

				x = event.getX();
				y = event.getY();

				// X delta of current position with last position
				deltaX = x > lastX ? (int) (x - lastX) : (-(int) (lastX - x));
				// Each delta is truncated toward zero on either side: x 105.7 after 100.2 gives 5,
				// and the reverse gives -5.
				deltaY = y > lastY ? (int) (y - lastY) : (-(int) (lastY - y));

				
				lastX = x;
				lastY = y;
				
				switch(mOrientation)
				{
					case 2:
						if (listener.isAnimating()) 
						{
							listener.setItemSpacing(deltaY);

							itemCount = listener.getVisibleCount();
							
							// The state counter leaves 0 only on a positive delta, then moves
							// between 1 and 2 as the count rises above or falls below the
							// threshold; an equal count keeps the current step. Only one step is
							// taken per move event.
							if (state == 0 && deltaY > 0) 
							{
								setState(1);
								verticalDrag = true;
								listener.setScrollOffset(1);
							} 
							else if (state == 1 && itemCount > verticalOffset) 
							{
								setState(2);
								listener.setScrollOffset(2);
							}
							else if (state == 2 && itemCount < verticalOffset) 
							{
								setState(1);
								listener.setScrollOffset(1);
							}
						} 
						else 
						{
							verticalDrag = false;
							// These resets assign the fields directly, so unlike setState and
							// setSubState they do not call refreshLayout or resetLayout.
							state = 0;
							
							if (listener.isSelectable())
							{
								listener.setHeaderSize(-deltaY);
								itemCount = listener.getItemCount2();
								
								// The subState counter leaves 4 on any move, whatever the
								// direction.
								if (subState == 4) 
								{
									horizontalDrag = true;
									setSubState(5);
									listener.setScrollPosition(5);
								} 
								else if (subState == 5 && itemCount > verticalStart) 
								{
									setSubState(6);
									listener.setScrollPosition(6);
								}
								else if(subState == 6 && itemCount < verticalStart)
								{
									setSubState(5);
									listener.setScrollPosition(5);
								}
							}
							else
							{
								horizontalDrag = false;
								subState = 4;
							}
						}
					break;
					
					case 1:
					
						if (listener.isScrollable()) 
						{
							listener.setFooterSize(deltaX);

							itemCount = listener.getFirstPosition();
							
							if (state == 0 && deltaX > 0) 
							{
								verticalDrag = true;
								setState(1);
								listener.setScrollOffset(1);
							} 
							else if (state == 1 && itemCount > horizontalOffset) 
							{
								setState(2);
								listener.setScrollOffset(2);
							}
							else if (state == 2 && itemCount < horizontalOffset) 
							{
								setState(1);
								listener.setScrollOffset(1);
							}
						} 
						else 
						{
							verticalDrag = false;
							state  = 0;
							
							if (listener.isReversed()) 
							{
								listener.setPageSize(-deltaX);
								itemCount = listener.getLastPosition();
								if (subState == 4) 
								{
									horizontalDrag = true;
									setSubState(5);
									listener.setScrollPosition(5);
								} 
								else if (subState == 5 && itemCount > horizontalStart) 
								{
									setSubState(6);
									listener.setScrollPosition(6);
								}
								else if(subState == 6 && itemCount < horizontalStart)
								{
									setSubState(5);
									listener.setScrollPosition(5);
								}
							}
							else
							{
								horizontalDrag = false;
								subState = 4;
							}
						}
						break;
						
					default:
						break;
				}
				break;
	
			case MotionEvent.ACTION_UP :
				
				// The state counter is resolved first; subState is only finished when state is
				// neither 1 nor 2. Reaching step 2 or 6 commits the gesture to 3 or 7, while
				// releasing at step 1 or 5 returns it to idle.
				if (state == 2) 
				{
					setState(3);
					listener.setScrollOffset(3);
					listener.beginLayout();
					listener.refreshLayout();
				} 
				else if (state == 1) 
				{
					setState(0);
				} 
				else if (subState == 6) 
				{
					setSubState(7);
					listener.setScrollPosition(7);
					listener.endLayout();
					listener.resetLayout();
				} 
				else if (subState == 5) 
				{
				    setSubState(4);
				}
				else
				{
					// Any other combination is forced back to idle, calling each callback only for
					// a counter that was not already idle.
					if(state != 0)
					{
						state = 0;
						listener.refreshLayout();
					}
					if(subState != 4)
					{
						subState = 4;
						listener.resetLayout();
					}
				}

				verticalDrag = false;
				horizontalDrag = false;
				// Zeroing the last position is why the next gesture needs onDown before its first
				// move.
				lastY = 0;
				lastX = 0;
	
				break;
	
			default:
				break;
		}
	}

	public final int getState()
	{
		return state;
	}
	
	public final boolean isDragging()
	{
		// Stays true from the first step of either counter until the up event or until that branch
		// of a later move clears it.
		return horizontalDrag || verticalDrag;
	}
}
