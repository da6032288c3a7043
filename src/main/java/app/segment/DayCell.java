/*
 * Draws one calendar day as a text view inside its own square RelativeLayout, which callers place
 * in a layout through getWidget. The owner sets the date and the flags (selected, highlighted,
 * marked, range start, in range, blocked, enabled), and onDraw turns them into a background
 * drawable, a text colour and a text position, all taken from the style object given to the
 * constructor. Key presses and touch-up call the single DayClickListener, while a horizontal fling
 * longer than style.rP calls style.ig or style.ie instead. Every flag setter except setSelected
 * only stores its value, so the owner must invalidate the cell after changing one.
 */
package app.segment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

import java.util.Calendar;

public final class DayCell extends TextView
{
    /**
     * The callback receives the cell itself, so a handler can read getDate, isInCurrentMonth or
     * isHighlighted from it.
     */
    public static interface DayClickListener
    {
        public void onDayClick(DayCell day);
    }
    
    // Date.
    private int year = 0;
    /**
     * month is handed to Calendar.MONTH in getDate and used as an index into style's CH table and
     * MonthNames, so it follows Calendar's zero-based numbering.
     */
    private int month = 0;
    private int day = 0;

    // Callback.
    private DayClickListener listener = null;
    
    // Text stuff.
    private Paint textPaint = new Paint();
    /**
     * Reused on every onDraw to hold the square drawing area after the spacing inset; every
     * background and text position is computed from it.
     */
    private RectF bounds = new RectF();
    /**
     * Set by setDate to the localized day string or to the plain day number.
     */
    private String label = "";
    
    private boolean selected     = false;
    private boolean highlighted  = false;
    private boolean marked       = false;
    private boolean rangeEnd     = false;
    private boolean enabled      = true;
    /**
     * True when setDate's month equals its currentMonth argument; most of onDraw's special
     * backgrounds and colours apply only to cells where this is true.
     */
    private boolean inCurrentMonth = false;
    /**
     * Set from touch down until up, cancel or move; together with highlighted it switches on the
     * focus styling in onDraw.
     */
    private boolean pressed         = false;
    /**
     * Pixels removed from each side of the square before drawing; the constructor replaces the
     * default with style.ij().
     */
    private int  spacing  = 1;
    private boolean rangeStart  = false;
    private boolean inRange = false;
    private boolean blocked         = false;
    
    /**
     * The square parent that holds this view and any extra child; it is what getWidget hands out
     * and what gets measured, animated and hidden.
     */
    private SquareLayout container = null;
    
    private com.solvavo.api.ui.ci  style;

    // For gesture support.
    private GestureDetector gestureDetector = new GestureDetector(new SwipeListener());  
    
    /**
     * Only the most recently added extra child is remembered, so removeChildView removes that one
     * alone.
     */
    private View     childView = null; 
    
    // Text alignment, 1..9 from top left to bottom right; 5 is centered.
    private int      alignment =  5;
    
    /**
     * Builds the cell and its container together; the cell is added to the container filling it
     * from the top-left, so the cell already has a parent and the container is what must go into
     * an outer layout. txtSize goes straight to Paint.setTextSize.
     */
    public DayCell(com.solvavo.api.ui.ci style, Context context, int dayid, int txtSize) 
    {
        super(context);
        
        this.style = style;
        this.setFocusable(true);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        
        // Must come after the style assignment above; the inset is read only here, so a later
        // change to the style's value does not reach this cell.
        spacing = style.ij();
        
        // Load text style.
        this.textPaint.setTypeface(null);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setShader(null);
        this.textPaint.setFakeBoldText(true);
        // The same Paint is reused by every onDraw, which changes only its underline, colour and
        // alpha afterwards.
        this.textPaint.setTextSize(txtSize);
        this.textPaint.setUnderlineText(false);

        // SquareLayouts are guaranteed to be perfect square (width == height) buttons
        this.container = new SquareLayout(context);
        LinearLayout.LayoutParams cparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // Weight 1 gives every container an equal share of the space when several of them sit in
        // the same LinearLayout row.
        cparams.weight = 1;
        this.container.setLayoutParams(cparams);
        this.container.addView(this, params);
    }

    /**
     * Shared by onKeyDown and onTouchEvent; without a listener clicks are simply dropped.
     */
    private void notifyClicked()
    {
        if (this.listener != null)
        {
            this.listener.onDayClick(this);
        }
    }
    
    /**
     * Converts a child laid out for a LinearLayout into RelativeLayout rules so it sits on top of
     * the day text inside the square; the vertical gravity is tested TOP first, then BOTTOM, then
     * CENTER, and a gravity matching none of them adds no rule, leaving the child at the top-left.
     * Children with any other parameter type are added unchanged.
     */
    public final void addChildView(View child)
    {
    	ViewGroup.LayoutParams lparam = child.getLayoutParams();
    	
    	if(lparam instanceof LinearLayout.LayoutParams)
    	{
    		LinearLayout.LayoutParams linlay = (LinearLayout.LayoutParams)lparam;
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(linlay.width, linlay.height);
    		int gravity = linlay.gravity;
    		if((gravity & Gravity.TOP) == Gravity.TOP){
    			  params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    		}else if((gravity & Gravity.BOTTOM) == Gravity.BOTTOM){
    				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    			}else if((gravity & Gravity.CENTER) == Gravity.CENTER){
    				params.addRule(RelativeLayout.CENTER_IN_PARENT);
    				}
    		
    		this.container.addView(child, params);
    	}
    	else
    	 this.container.addView(child);
    	
    	childView = child;
    }
    
    public final void setDate(int year, int month, int day, boolean marked, boolean rangeEnd, int currentMonth)
    {   	
        this.year  = year;
        this.month = month;
        this.day   = day;
        // The key is the day number appended to "platform.calendar.", so day 7 asks for
        // "platform.calendar.7".
        String gc = (String) Localizer.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{
  	           "platform.calendar."+this.day
  	        });
        
        // A null or empty lookup result falls back to the digits, so day 7 is then drawn as "7".
        if(gc == null || gc.length() <= 0){
        	this.label = Integer.toString(this.day);
        }else
        	this.label = gc;
        
        
        // Compares only the month, not the year, against currentMonth.
        this.inCurrentMonth = (this.month == currentMonth);
        this.marked   = marked;
        this.rangeEnd = rangeEnd;
    }
    
    public final void setOnDayClickListener(DayClickListener listener)
    {
        this.listener = listener; 
    } 

    public final void setAlignment(int align)
    {
        this.alignment = align;         
    }

    public final void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted; 
    } 
    
    public final void setEnabledFlag(boolean enabled)
    {
        this.enabled = enabled;   
    } 

    public final void setRangeStart(boolean rangeStart)
    {
        this.rangeStart = rangeStart;   
    } 

    public final void setInRange(boolean inRange)
    {
        this.inRange = inRange;   
    } 

    public final void setBlocked(boolean blocked)
    {
        this.blocked = blocked;   
    } 
    
    /**
     * Callers add this container to their layout, not the DayCell, because the cell is already the
     * container's child.
     */
    public final View getWidget()
    {
        return this.container;
    }
    
    protected final void onDraw(Canvas canvas)
    {
        // Nothing is drawn while GONE, neither the text view's own content nor the background and
        // label.
        if(this.getVisibility() == View.GONE)
            return;
        
        super.onDraw(canvas);
        
        // Normalize the dimensions
        int size = this.container.getMeasuredWidth();
        // The side length is the container's measured width, which SquareLayout also uses as its
        // height; a width of 60 with spacing 1 gives bounds from 1,1 to 59,59.
        this.bounds.set(0, 0, size, size);
        this.bounds.inset(this.spacing, this.spacing);
        
        // Are we selected ?
        Drawable bg = null;
        // Focus styling only applies to highlighted cells, while the cell has focus or a
        // finger is down.
        final boolean hasFocus = (this.highlighted && (this.isFocused() || this.pressed));
        // When a cell is both selected and focused, the later assignment wins each time: the
        // background comes from style.im() but the text colour below ends up as style.Cx.
        if(this.selected || hasFocus)
        {
            if(hasFocus)
                bg = this.style.il();
            if(this.selected)
                bg = this.style.im();
            
            if(bg != null)
            {
                bg.setBounds((int) this.bounds.left, (int) this.bounds.top, (int) this.bounds.right, (int) this.bounds.bottom);
                bg.draw(canvas);
            }
        }
        else
        {
            // Draw background if not selected.
            if (this.blocked && this.inCurrentMonth) {
                // Blocked in-month cells take precedence over range, mark and highlight
                // backgrounds; blocked cells outside the current month fall through to the checks
                // below.
                bg = this.style.iu();
                if (bg != null) {
                    bg.setBounds((int) this.bounds.left, (int) this.bounds.top, (int) this.bounds.right, (int) this.bounds.bottom);
                    bg.draw(canvas);
                }
            } else if (this.rangeStart || this.inRange) {
                // A range start in the current month prefers style.is(); if that is null, or the
                // cell is only inside the range, highlighted cells use style.ik() and others
                // style.in(). Range cells outside the month always use style.in().
                if (this.inCurrentMonth) {
                    if (this.rangeStart) {
                        bg = this.style.is();
                    }
                    if (bg == null) {
                        if (this.highlighted) {
                            bg = this.style.ik();
                        } else {
                            bg = this.style.in();
                        }
                    }
                } else {
                    bg = this.style.in();
                }
                if (bg != null) {
                    bg.setBounds((int) this.bounds.left, (int) this.bounds.top, (int) this.bounds.right, (int) this.bounds.bottom);
                    bg.draw(canvas);
                }
            } else if (this.marked) {
                // Marked cells get style.io() unless they are selected, focused, blocked in-month
                // or part of a range, because those branches are tested first.
                bg = this.style.io();
                if (bg != null) {
                    bg.setBounds((int) this.bounds.left, (int) this.bounds.top, (int) this.bounds.right, (int) this.bounds.bottom);
                    bg.draw(canvas);
                }
            } else {
                // Plain cells: highlighted in-month cells use style.ik(), or style.ip() when
                // rangeEnd is set; disabled in-month cells use style.ip(); every other cell uses
                // style.in().
                if (this.highlighted && this.inCurrentMonth) {
                    if (!this.rangeEnd) {
                        bg = this.style.ik();
                    } else {
                        bg = this.style.ip();
                    }
                } else if (!this.enabled && this.inCurrentMonth) {
                    bg = this.style.ip();
                } else {
                    bg = this.style.in();
                }
                bg.setBounds((int) this.bounds.left, (int) this.bounds.top, (int) this.bounds.right, (int) this.bounds.bottom);
                bg.draw(canvas);
            }
        }
        
        // Set up text style.
        this.textPaint.setUnderlineText(false);
        // The underline is reset on each draw because the Paint is shared across draws; only
        // marked cells that are not blocked get it.
        if(this.marked && !this.blocked) this.textPaint.setUnderlineText(true);
        
        // Center text in cell.
        float cx = ((int) this.bounds.right) - (((int) this.bounds.width()) / 2) - ((int) this.textPaint.measureText(this.label)) / 2;
        // Default placement centers the label: cx is the middle of the bounds minus half the label
        // width, and cy puts the baseline so the ascent-to-descent block is centered, with each
        // part truncated to int. With bounds 1..59, label width 20, ascent -16 and descent 4, cx =
        // 59 - 29 - 10 = 20 and cy = 59 - 29 - 10 + 16 + 1 = 37.
        float cy = ((int) this.bounds.bottom) - (((int) this.bounds.height()) / 2) - ((int) (-this.textPaint.ascent() + this.textPaint.descent())) / 2 - (int) this.textPaint.ascent() + 1;
        
        // Alignment 5 and any value outside 1 to 9 keep the centered position; 4 and 6 change only
        // cx, and 8 changes only cy.
        switch(this.alignment)
        {
	        case 4: // center left
	        	cx = (int) this.bounds.left;
	        	break;
	        	
	    	case 6: // center right
	        	cx = (int) this.bounds.right - (int) this.textPaint.measureText(this.label);
	        	break;
        	
        	case 8: // bottom center
        		// The bottom alignments put the baseline one pixel above the inset bottom edge.
        		cy = this.bounds.bottom - 1;
        		break;

            case 7: // bottom left
		        cx = this.bounds.left;
        		cy = this.bounds.bottom - 1;
        		break;
        		
            case 9: // bottom right
        		cx = this.bounds.right - this.textPaint.measureText(this.label);
        		cy = this.bounds.bottom - 1;
        		break;
        		
            case 1: // top left
            	cx = this.bounds.left;
            	// The top alignments place the baseline one text size below the inset top, minus
            	// the descent, so the glyphs start near the top edge.
            	cy = this.bounds.top + this.textPaint.getTextSize() - this.textPaint.descent();
                break;
            case 2: // top center
            	cy = this.bounds.top + this.textPaint.getTextSize() - this.textPaint.descent();
                break;
            case 3: // top right
                cx = this.bounds.right - this.textPaint.measureText(this.label);
                cy = this.bounds.top + this.textPaint.getTextSize() - this.textPaint.descent();
                break;
        }
        
        // The colour choice follows the same branch order as the background above, so text and
        // background always come from the same case.
        if (this.selected || hasFocus)
        {
        	if(this.selected)
        		this.textPaint.setColor(this.style.Cw);        	
            if(hasFocus)
            	this.textPaint.setColor(this.style.Cx);
        }
        else
        {
            if (this.blocked && this.inCurrentMonth) {
   				this.textPaint.setColor(this.style.CF);
   			} else if (this.rangeStart || this.inRange) {
	            if (!this.inCurrentMonth)
	            { 
	                this.textPaint.setColor(this.style.Cu);
	                // The alpha is set after setColor because setColor also replaces the alpha;
	                // the same ordering keeps a dimmed 0x88 alpha from carrying over to the next
	                // draw.
	                this.textPaint.setAlpha(0x88);
	            } 
	            else
	            {
	                // A value of -1 in style.CC makes a range start use the same highlighted or
	                // dimmed colour as other range cells.
	                if (this.rangeStart && this.style.CC != -1) { 
	                   this.textPaint.setColor(this.style.CC);
	                } else {
	                    if (!this.highlighted) {
	                        this.textPaint.setColor(this.style.Cu);
	                        this.textPaint.setAlpha(0x88);
	                    } else {
	                        this.textPaint.setColor(this.style.Cs);
	                    }
	                }	
	            }
	        } else if(this.marked) {
                this.textPaint.setColor(this.style.Cv);
            } else {
   	            if(this.highlighted && this.inCurrentMonth)
   	            {
   	                if(!this.rangeEnd)
   	                    this.textPaint.setColor(this.style.Cs);
   	                else
   	                    this.textPaint.setColor(this.style.Ct);
   	            }
   	            else
   	            {
   	                if(!this.enabled && this.inCurrentMonth)
   	                    this.textPaint.setColor(this.style.Ct);
   	                else{
   	                    this.textPaint.setColor(this.style.Cu);
   	                    this.textPaint.setAlpha(0x88);
   	                }
   	            }
            }
        }
        
        // Draw text.
        canvas.drawText(this.label, cx, cy, this.textPaint);
    }

    protected final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) 
    {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Focus styling in onDraw reads isFocused(), so a redraw is needed whenever focus moves on
        // or off the cell.
        this.invalidate();
    }

    public final boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        boolean v = super.onKeyDown(keyCode, event);
        // The click is reported after the superclass has handled the key, and the superclass's
        // result is returned unchanged.
        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
        {
            this.notifyClicked();
        }
        return v;
    }
    
    public final boolean onTouchEvent(MotionEvent motionEvent)
    {
        // Bypass GestureListener.
        if( gestureDetector.onTouchEvent( motionEvent ))
        {
            // A fling that the gesture detector consumes ends the handling here, so it neither
            // changes the pressed state nor fires a click.
            return true;
        }
        
        boolean v = false;
        
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            this.pressed = true;
            this.invalidate();
            
            View view = this.container;
            // The container fades from half to full opacity over 100 ms as press feedback,
            // animating the whole square together with any extra child.
            AlphaAnimation anim = new AlphaAnimation(0.5f, 1.0f);
            anim.setDuration(100);
            anim.startNow();
            view.startAnimation(anim);
            
            // Returning true for the down event keeps the following move and up events coming to
            // this view.
            v = true;
        }

        if(motionEvent.getAction() == MotionEvent.ACTION_CANCEL) 
        { 
            this.pressed = false; 
            this.invalidate();
            v = true; 
        }
        
        if(motionEvent.getAction() == MotionEvent.ACTION_MOVE)
        {
            // A move only clears the flag; the focus styling disappears at the next redraw.
            this.pressed = false; 
        }
        
        if(motionEvent.getAction() == MotionEvent.ACTION_UP)
        {
            this.pressed = false;
            // Every up that reaches this point counts as a click, including an up after a finger
            // has moved but not flung.
            this.notifyClicked();
            v = true;
        }
        
        return v;
    }

    public final boolean isDaySelected()
    {
        return this.selected;
    }
    
    public final boolean isHighlighted()
    {
        return this.highlighted;
    }
    
    public final boolean isInCurrentMonth()
    {
        return this.inCurrentMonth;
    }

    public final Calendar getDate() 
    {
        Calendar calendar = Calendar.getInstance();
        // Clearing first resets the time fields, so the returned Calendar is midnight of the
        // stored date in the default time zone.
        calendar.clear();
        calendar.set(Calendar.YEAR, this.year);
        calendar.set(Calendar.MONTH, this.month);
        calendar.set(Calendar.DAY_OF_MONTH, this.day);
        return calendar;
    }
    
    public final void removeChildView()
    {
    	if(this.childView != null)
    	{
    		// childView is cleared afterwards, so a second call does nothing.
    		container.removeView(this.childView);
    		this.childView = null;
    	}
    }

	final class SwipeListener extends GestureDetector.SimpleOnGestureListener 
	{
		private DayCell owner;

		SwipeListener()
		{
			owner = DayCell.this;
		}

		/**
		 * Only the horizontal distance between the first and last events counts: with style.rP at
		 * 100, a 150-pixel move right calls style.ig() and consumes the fling, while an 80-pixel
		 * move does neither and redraws.
		 */
		public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
		{
			// Finger moved to the right.
			if (e1.getX() < e2.getX() && e2.getX() - e1.getX() > owner.style.rP)
			{
				owner.style.ig(); 
			} 
			
			// Finger moved to the left.
			else if (e1.getX() > e2.getX() && e1.getX() - e2.getX() > owner.style.rP)
			{
				owner.style.ie();
			}
			
			else
			{
				owner.invalidate();
				return false; // returning false allows the click listener to get the ACTION_UP event
			}
			
			
			return true;
		}
	}
	
	// A widget which is always square.
    final class SquareLayout extends RelativeLayout 
    {
        public SquareLayout(Context context)
        {
            super(context);
        }

        protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            
            // Set this to the width.
            int size = MeasureSpec.getSize(widthMeasureSpec);
            // The superclass measures the children first; the height is then forced to the width,
            // so a 120-pixel width spec gives a 120 by 120 square.
            this.setMeasuredDimension(size, size);
        }
    }
	
    public final void sendAccessibilityEvent(int eventType)
    {
    	// Builds the content description from the date before the event is sent; the month name is
    	// looked up by style's CH table and falls back to MonthNames when the lookup is null or
    	// empty.
    	String datefmt    = style.getFormat();
    	String gcMonth = (String) Localizer.getInstance(KonyMain.getAppContext()).getLocalizedString(new Object[]{
    			com.solvavo.api.ui.ci.CH[month]
    	});
    	if(gcMonth == null || gcMonth.length() == 0){
    		gcMonth = MonthNames.getMonthName(month);
    	}
    	
    	String accessibilityString = "";
    	
    	// Formats starting with "dd" read day, month name, year; formats starting with "MM" or
    	// "mm" read month name, day, year; any other format leaves the description empty.
    	if(datefmt.startsWith("dd"))
    	{
    		accessibilityString = day + " " + gcMonth + " " + year;
    	}else if(datefmt.startsWith("MM") || datefmt.startsWith("mm"))
    	{
    		accessibilityString = gcMonth + " " + day + " " + year;
    	}
    	  	
    	this.setContentDescription(accessibilityString);
    	super.sendAccessibilityEvent(eventType);
    }   
    
    public final void setSelected(boolean isSelected)
    {
    	// Unlike the other setters, this one redraws by itself, and only when the value really
    	// changes.
    	if(this.selected != isSelected)
    	{
    		this.selected = isSelected;
    		this.invalidate();
    	}
    }
    
   
    public final void setVisibility(int vis)
    {
    	super.setVisibility(vis);
    	// The container is hidden as well, so GONE frees the square's whole slot in the outer
    	// layout, not just the text.
    	this.container.setVisibility(vis);
    	
    }
}
