package com.solvavo.hybrid;

import android.webkit.JavascriptInterface;

/**
 * What a browser of a hybrid app shows its pages as "androidhybrid" (outside native mode, and
 * only for a browser with a hybrid id): the page reads which hybrid view it is in.
 */
public class KonyHybridJSInterface {
	private final int hybridId;

	public KonyHybridJSInterface(int hybridId) {
		this.hybridId = hybridId;
	}

	@JavascriptInterface
	public int getHybridId() {
		return hybridId;
	}
}
