/*
 * ViewPager whose swiping can be switched off entirely or for one direction. Touches reach
 * ViewPager's own handling only while pagingEnabled is true. When one direction is blocked,
 * onInterceptTouchEvent records the x of ACTION_DOWN and judges each move against it: a move to
 * larger x needs pagingLeftEnabled, and a move to smaller x needs pagingRightEnabled. The setters
 * keep the flags consistent: enabling paging re-enables both directions, and enabling a direction
 * turns paging back on.
 */
package com.braterio.pooplog2;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WizardViewPager extends ViewPager
{

	  private String TAG = "WizardViewPager";
	  private boolean pagingEnabled=true;
	  private boolean pagingLeftEnabled=true;
	  private boolean pagingRightEnabled=true;
	  /**
	   * Set only on ACTION_DOWN, so direction is measured from the gesture start, not from the
	   * previous move.
	   */
	  private float lastTouchX; 
	  
	  public WizardViewPager(Context context, AttributeSet attrs) 
	  {
		  super(context, attrs);
	  }
	  
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) 
		{
			boolean shouldIntercept=false;
			
			if (this.pagingEnabled) 
			{
				if(this.pagingLeftEnabled && this.pagingRightEnabled)
				{
					shouldIntercept=super.onInterceptTouchEvent(ev);
				}
				else
				{	
					float touchX = ev.getX();
				    switch(ev.getAction()) 
				    {
				        case MotionEvent.ACTION_DOWN:
				        {
				        	this.lastTouchX = touchX;
				        	break;
				        }
				        case MotionEvent.ACTION_MOVE:
				    	{
				    		if(this.lastTouchX < touchX)
				    		{
				    			if(this.pagingLeftEnabled)
				    			{
				    				shouldIntercept=super.onInterceptTouchEvent(ev);
				    			}
				    			return shouldIntercept;
				    		}
				    	    if(this.lastTouchX > touchX)
				    		{
				    	    	if(this.pagingRightEnabled)
				    	    	{
				    	    		shouldIntercept=super.onInterceptTouchEvent(ev);
				    	    	}
				    	    	return shouldIntercept;
				    		}
				    	}
				    }
				    // Reached for down events, other actions and moves with no x change, so
				    // ViewPager still sees the start of each gesture.
				    shouldIntercept=super.onInterceptTouchEvent(ev);
				}
			}         
			return shouldIntercept;
		}
		
		
		@Override
		public boolean onTouchEvent(MotionEvent ev) 
		{
			// When paging is off, touches are left unconsumed. A move in a disabled direction is
			// judged from the touch-down point as in onInterceptTouchEvent, and is not consumed.
			if (ev.getAction() == MotionEvent.ACTION_MOVE
					&& ((this.lastTouchX < ev.getX() && !this.pagingLeftEnabled)
					|| (this.lastTouchX > ev.getX() && !this.pagingRightEnabled)))
			{
				return false;
			}
			return this.pagingEnabled ? super.onTouchEvent(ev) : false;  	
		}

		public void setPagingEnabled(boolean b) 
		{
			if(b==true)
			{
				this.pagingLeftEnabled=b;
				this.pagingRightEnabled=b;
			}
			this.pagingEnabled = b;
		}

		public void setPagingLeftEnabled(boolean b) 
		{
			if(b==true)
			{
				this.pagingEnabled=b;
			}
			// Disabling a direction leaves pagingEnabled as it was.
			this.pagingLeftEnabled=b;
		}

		public void setPagingRightEnabled(boolean b) 
		{
			if(b==true)
			{
				this.pagingEnabled=b;
			}
			this.pagingRightEnabled=b;
		}
	
}
