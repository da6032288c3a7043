/*
 * Turns web progress updates into messages for the main handler. Each message carries the widget's
 * progressCallback, so the callback is dispatched through that handler rather than on the
 * reporting thread.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

final class ProgressCodeNotifier implements KonyCordovaWeb.ProgressListener {

    private WebWidget webWidget;

    ProgressCodeNotifier(WebWidget webWidget) {
        this.webWidget = webWidget;
    }

    @Override
    public final void onProgressChanged(int code) {
        Object onTable = webWidget.progressCallback;
        // Nothing is sent when progressCallback is nil. The message has what set to 1, the
        // progress code as key0, and hideProgress always true.
        if (onTable != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = onTable;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", code);
            bundle.putSerializable("hideProgress", true);
            msg.setData(bundle);
            KonyMain.getActivityContext();
            KonyMain.getMainHandler().sendMessage(msg);
        }
    }
}
