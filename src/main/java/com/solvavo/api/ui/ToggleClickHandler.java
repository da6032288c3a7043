/*
 * Forwards clicks on a SegmentView's buttons to its model's onEdgeReached, doing nothing while no
 * model is set.
 */
package com.solvavo.api.ui;

import android.view.View;

final class ToggleClickHandler implements View.OnClickListener{
	
	private SegmentView owner;    
    ToggleClickHandler(SegmentView business) {
        this.owner = business;
    }
    
	@Override
	public final void onClick(View v) {
		if(owner.model == null) {
			return;
		}
		// Only prevButton reports true; any other clicked view reports false.
		if(v == owner.prevButton) {
			owner.model.onEdgeReached(true);
		}else {
			owner.model.onEdgeReached(false);
		}		
	}
}
