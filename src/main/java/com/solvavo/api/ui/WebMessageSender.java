/*
 * Relays safe browsing hits from the web view to the widget's safe browsing callback by posting a
 * message to the main handler.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class WebMessageSender implements KonyCordovaWeb.SafeBrowsingListener {

    private WebWidget webWidget;

    WebMessageSender(WebWidget widget) {
        webWidget = widget;
    }

    @Override
    public final void onSafeBrowsingHit(String url, int threatType) {
        Object callbackObj;
        boolean             isFunction = false;
        callbackObj = webWidget.getTable(WebWidget.SAFE_BROWSING_CALLBACK);
        // Only a Function value counts; anything else, nil included, sends nothing.
        if (callbackObj instanceof Function) {
            isFunction = true;
        }
        if (isFunction && callbackObj != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callbackObj;
            // The bundle carries the widget as key0, the URL as key1 and the threat type as key2.
            Bundle bundle = new Bundle();
            bundle.putSerializable("key0", webWidget);
            bundle.putSerializable("key1", url);
            bundle.putSerializable("key2", threatType);
            msg.setData(bundle);
            // The message is posted only when an activity context exists. Otherwise the hit is
            // dropped without a callback.
            if (KonyMain.getActivityContext() != null) {
                KonyMain.getActivityContext();
                KonyMain.getMainHandler().sendMessage(msg);
            }
        }
    }
}
