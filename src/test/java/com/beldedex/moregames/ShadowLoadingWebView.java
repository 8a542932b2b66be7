// Stands in for the browser: Robolectric's WebView loads nothing, so here every loadUrl finishes its page
// (onPageStarted, then onPageFinished, posted on the main looper) as a device does once the page has loaded.
package com.beldedex.moregames;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {
	@Implementation
	@Override
	protected void loadUrl(String url) {
		// Runs the client's page-load callbacks for this load, so code waiting for onPageFinished
		// goes on under the test.
		performSuccessfulPageLoadClientCallbacks();
		super.loadUrl(url);
	}
}
