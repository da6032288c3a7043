package com.solvavo.android;

import android.view.animation.Animation;

import com.solvavo.api.ui.KonyScripts;

/**
 * AnimationEndTask is a listener invoked when animation is finished,
 * based on the status of the animator unloads the form respectively.
 * 
 *
 */
final class AnimationEndTask implements Runnable {
			/*reference to the transition state of the platform engine*/
			private KonyMain.TransitionState owner;
			/*reference to the animation we are waiting for to finish*/
			private Animation animation;
			/**
			 * AnimationEndTask constructor, does nothing but sets the handles
			 * for the transition state and the animation instance
			 * 
			 * @param owner reference to the transition state
			 * @param animation reference to the animation 
			 */
			AnimationEndTask(KonyMain.TransitionState owner,Animation animation) {
				this.owner=owner;
				this.animation = animation;
			}
			/** 
			 * Invoked when animation is finished
			 * Unloads the current form, adds the next form is applicable 
			 * sets the status to indicate idle
			 */
	        @Override
	        public final void run() {
	    		// Timed animations need an explicit finish before the form state changes.
	    		if(animation instanceof app.segment.TimedAnimation){
	    			((app.segment.TimedAnimation)animation).finishAnimation();
	    		}
	    		// Without a transition callback, no form is unloaded and no callback runs; only
	    		// the completion check below applies.
	    		if(owner.outer.transitionCallback != null){
    			if (owner.transitionType == 1) {
    				owner.outer.loadForm(null);
            		// For type 1, the callback and view removal happen only when a next form is
            		// named and an outgoing view exists.
            		if(!app.segment.StringUtils.isEmpty(owner.nextFormName) && owner.outer.outgoingView != null){
            			owner.outer.outgoingForm = null;
		        		KonyScripts.callFunction(owner.outer.transitionCallback);
		        		owner.outer.rootLayout.removeView(owner.outer.outgoingView);
            		}
    			}else if(owner.transitionType == 0){
		        	// Type 0 unloads only when a current form is named, but always clears the
		        	// outgoing form, calls back and removes the view.
		        	if(!app.segment.StringUtils.isEmpty(owner.currentFormName))
		        		owner.outer.loadForm(null);
		        	owner.outer.outgoingForm = null;
	        		KonyScripts.callFunction(owner.outer.transitionCallback);
	        		owner.outer.rootLayout.removeView(owner.outer.outgoingView);
    			}
    		}		        
		        // The transition counts as complete only once both animations are cleared.
		        if(owner.outer.inAnimation == null && owner.outer.outAnimation==null)
		        	KonyMain.transitionTracker.complete();
	        }
		}
