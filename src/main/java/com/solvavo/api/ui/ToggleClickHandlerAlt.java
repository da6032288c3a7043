/*
 * Passes clicks on a SegmentView's buttons to its model's onEdgeReached, ignoring them while the
 * model is null.
 */
package com.solvavo.api.ui;

import android.view.View;

final class ToggleClickHandlerAlt implements View.OnClickListener{
	
	private SegmentView owner;    
    ToggleClickHandlerAlt(SegmentView business) {
        this.owner = business;
    }
    
	@Override
	public final void onClick(View v) {
		if(owner.model == null) {
			return;
		}
		// True only for prevButton; every other view reports false.
		if(v == owner.prevButton) {
			owner.model.onEdgeReached(true);
		}else {
			owner.model.onEdgeReached(false);
		}		
	}
}
