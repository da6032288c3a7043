/*
 * Clears the navigation history of a WebWidget's web view, and does nothing if the widget has no
 * web view.
 */
package com.solvavo.api.ui;

final class HistoryClearTask implements Runnable {
    private WebWidget webWidget;

    HistoryClearTask(WebWidget widget) {
        webWidget = widget;
    }

    @Override
    public final void run() {
        if (webWidget.webView != null) {
            webWidget.webView.clearHistory();
        }
    }
}
