package com.solvavo.android;

/**
 * Listener to handle forced exits
 */
final class ForcedExitListener implements com.solvavo.api.ui.ExitHandler.Listener {
    ForcedExitListener(KonyMain konyInstance) {
    }
    /**
     * Finishes the Kony activity and exits the process on forced exit
     */
    @Override
    public final void onExit(boolean result) {
        KonyMain konyMainObject = KonyMain.getActivityContext();
        // Finishes the activity only if one still exists; the process is then ended whatever
        // result says.
        if(konyMainObject != null) konyMainObject.finish();
        System.exit(10);//kill the process with a non zero value
    }
}
