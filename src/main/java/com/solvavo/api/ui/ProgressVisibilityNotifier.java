/*
 * On page load start or finish, looks up the matching callback in the widget's table. It posts
 * that callback to the main handler in a message whose key0 is the widget itself.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;

final class ProgressVisibilityNotifier implements KonyCordovaWeb.PageLoadListener {

    private WebWidget webWidget;

    ProgressVisibilityNotifier(WebWidget webWidget) {
        this.webWidget = webWidget;
    }

    @Override
    public final void onPageLoadResult(boolean isLoading) {
        // isLoading true selects the start callback and false selects the finish one. A nil entry
        // for the chosen key sends nothing.
        String keyName = isLoading ? WebWidget.PAGE_LOAD_START_CALLBACK :
                WebWidget.PAGE_LOAD_FINISH_CALLBACK;
        Object actCallback = webWidget.getTable(keyName);
        if (actCallback != LuaNil.nil) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = actCallback;
            Bundle bundle = new Bundle(1);
            bundle.putSerializable("key0", webWidget);
            // hideProgress is the inverse of progressEnabled, so a widget with progress enabled
            // gets false.
            bundle.putSerializable("hideProgress", !webWidget.progressEnabled);
            msg.setData(bundle);
            KonyMain.getActivityContext();
            KonyMain.getMainHandler().sendMessage(msg);
        }
    }
}
