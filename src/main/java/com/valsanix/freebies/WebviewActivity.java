/*
 * Fills the screen with a WebView created in code and loads the URL from the starting intent. A
 * new WebView is built and the page loaded again on every onCreate.
 */
package com.valsanix.freebies;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the offer page whose URL comes in the extra EXTRA_SESSION_URL.
 */
public class WebviewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// Links followed on the offer page open in this WebView too, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// getStringExtra gives null when the intent has no such extra.
		webView.loadUrl(getIntent().getStringExtra("EXTRA_SESSION_URL"));
	}
}
