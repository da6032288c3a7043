/*
 * Runnable that loads a data string into the web view. With a base URL it calls
 * loadDataWithBaseURL with no history URL; otherwise it calls loadData with the given MIME type
 * and encoding.
 */
package com.solvavo.api.ui;

final class LoadDataTask implements Runnable {
    private KonyCordovaWeb web;
    private String baseUrl;
    private String data;
    private String mimeType;
    private String encoding;

    LoadDataTask(KonyCordovaWeb wv, String baseUrl, String data, String mimeType, String encoding)
    {
        web = wv;
        this.baseUrl = baseUrl;
        this.data = data;
        this.mimeType = mimeType;
        this.encoding = encoding;
    }

    @Override
    public final void run()
    {
        if (baseUrl != null)
            web.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, null);
        else
            web.loadData(data, mimeType, encoding);
    }
}
