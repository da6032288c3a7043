package com.solvavo.android;

import android.view.KeyEvent;

import com.solvavo.api.ui.KonyScripts;
import com.solvavo.vm.LuaNil;

/**
 * Task to handle the back key: stops a playing video, lets the active form
 * handle the key and otherwise navigates to the previous form
 */
final class PlaybackTask implements Runnable{
    /*handle to the pending form state of the Kony activity*/
    private KonyMain.PendingFormState owner;
    /**
     * Constructor
     * 
     * @param owner reference to the pending form state
     */
    PlaybackTask(KonyMain.PendingFormState owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        // A playing video first gets a back key-up; form handling below still runs afterwards.
        if(owner.outer.videoView != null &&  owner.outer.videoView.isPlaying())
        	owner.outer.dispatchDispatchKeyEvent(4, new KeyEvent(KeyEvent.ACTION_UP, 4));
        // Form type 9 outside platform mode 1 gets onBackKey(true), others onBackKey(false); a
        // true result consumes the key.
        if(KonyMain.getAppMode() != 1 && owner.outer.activeForm != null && owner.outer.activeForm.formType == 9){
			if(owner.outer.activeForm != null && owner.outer.activeForm.onBackKey(true)){
				return;
			}
        }else{
        	if(owner.outer.activeForm != null && owner.outer.activeForm.onBackKey(false)){
				return;
			}
        }
           
        if(owner.outer.ignoreBack){
        	return;
        }
        String formName = owner.outer.getPreviousFormName();
        // With no previous form, back closes the application.
        if(formName == null){
        	owner.outer.closeApplication();
        	return;
        }
        // Back navigation is flagged only for forms whose table has a navigation entry.
        if(KonyScripts.findForm(formName).getTable(KonyScripts.NAVIGATION_KEY) != LuaNil.nil){
	        owner.outer.backFormName = formName;
	        owner.outer.setBackNavigation(true);
        }
        owner.outer.prepareFormChange();
        owner.outer.navigatingBack = true;
        KonyScripts.showForm(formName);
    }
}
