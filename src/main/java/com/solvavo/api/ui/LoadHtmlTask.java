/*
 * Runnable that loads an HTML string as UTF-8 text/html with no base URL into the web view, unless
 * the view is flagged as cleaned up.
 */
package com.solvavo.api.ui;

final class LoadHtmlTask implements Runnable {
    private KonyCordovaWeb web;
    private String html;

    LoadHtmlTask(KonyCordovaWeb wv, String html)
    {
        web = wv;
        this.html = html;
    }

    @Override
    public final void run()
    {
        if (!web.cleanedUp)
            web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
