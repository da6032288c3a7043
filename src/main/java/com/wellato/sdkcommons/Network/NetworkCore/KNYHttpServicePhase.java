package com.wellato.sdkcommons.Network.NetworkCore;

import android.os.Handler;

/**
 * The phases of a request in the order they run; each is sent to the request's handler as a
 * message whose what is the ordinal.
 */
enum KNYHttpServicePhase {
    BeginPrepare,
    EndPrepare,
    BeginRequest,
    ProcessRequest,
    EndRequest;

    void sendMessageTo(Handler handler) {
        handler.sendEmptyMessage(ordinal());
    }
}
