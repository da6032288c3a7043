package com.solvavo.android;

import android.media.MediaPlayer;

/**
 *playback completion listener for video player 
 *
 */

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    /*handle to the Kony activity*/
    private KonyMain activity;
    /**
     * Constructor
     * 
     * @param parent reference to the KonyMain activity
     */
    VideoCompletionListener(KonyMain parent) {
        activity = parent;
    }
    /**
     * onCompletion is called by the Android framework when video 
     * playback is completed, it notifies the activity that playback
     * has finished.
     */
    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Sends the same notification as the error listener, so finished and failed playback reach
        // the activity through one path.
        activity.onVideoFinished();
    }
}
