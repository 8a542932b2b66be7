// Stands in for PhoneGap 1.x's plug-in API: only what TSMoreGamesPlugin uses. A PhoneGap game brings the real one.
package com.phonegap.api;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONArray;

public abstract class Plugin {
	/** The game's Activity, set by PhoneGap. */
	public Activity ctx;
	/** The PhoneGap page's WebView, set by PhoneGap. */
	public WebView webView;

	public abstract PluginResult execute(String action, JSONArray data, String callbackId);
}
