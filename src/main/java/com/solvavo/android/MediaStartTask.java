package com.solvavo.android;

/**
 * Runnable to start media playback
 */
final class MediaStartTask implements Runnable{
    /*handle to the Kony activity*/
    private KonyMain activity;
    /**
     * Constructor
     * 
     * @param parent reference to the KonyMain activity
     */
    MediaStartTask(KonyMain parent) {
        this.activity = parent;
    }

    @Override
    public final void run() {
        // videoView may be cleared before this runs; in that case nothing is started.
        if(activity.videoView != null) {
            activity.videoView.start();
        }
    }
}
