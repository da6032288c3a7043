package com.solvavo.android;

import android.media.MediaPlayer;

/**
 * Listener to handle error scenarios in video playback
 */
final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    /*handle to the Kony activity*/
    private KonyMain activity;
    /**
     * Constructor
     * 
     * @param parent reference to the KonyMain activity
     */
    
    VideoErrorListener(KonyMain parent) {
        activity = parent;
    }
    
    /**
     * onError is called by the Android framework on error situations in video
     * playback, it logs the error type and notifies the activity that
     * playback has finished.
     * 
     * @param mp mediaplayer instance 
     * @param what error type (logged)
     * @param extra extra info (ignored)
     */
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        KonyApplication.getLogger().log(0, KonyMain.TAG, "VideoView OnError is called, error type = " + what);
        // Errors end playback the same way normal completion does, so the activity sees one
        // outcome.
        activity.onVideoFinished();
        // Returning true marks the error as handled, so MediaPlayer does not also call its
        // completion listener.
        return true;
    }
}
