/*
 * Receives actions from page script and dispatches "checkInstall", "showIntent" and "showWebView"
 * to one lazily created MoreGames. Its listener turns dialog show and hide into "PauseAll" and
 * "ResumeAll" DOM events on the host web view.
 */
package com.beldedex.moregames;

import android.util.Log;

import com.phonegap.api.Plugin;
import com.phonegap.api.PluginResult;

import org.json.JSONArray;
import org.json.JSONException;

public class TSMoreGamesPlugin extends Plugin {
	
	private MoreGames moreGames;

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		// Built on the first execute call and reused afterwards; ctx is the host activity.
		if (this.moreGames == null) {
			this.moreGames = new MoreGames(this.ctx, new MoreGamesNotify() 
			{
				// A javascript: URL running a function that creates a bubbling, cancelable Event
				// and dispatches it on document; %s becomes the event name, e.g. "PauseAll".
				private final String jsStr = "javascript:(function(name){var evt = document.createEvent('Event'); evt.initEvent(name, true, true); document.dispatchEvent(evt)})('%s')";
				@Override
				public void shown() 
				{
					Log.d("MoreGamesDialog","shown");
					// Posted to the UI thread, because loadUrl on the host web view must run
					// there.
					TSMoreGamesPlugin.this.ctx.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TSMoreGamesPlugin.this.webView.loadUrl(String.format(jsStr, "PauseAll"));
						}
					});
				}
	
				@Override
				public void hidden()
				{
					Log.d("MoreGamesDialog","hidden");
					TSMoreGamesPlugin.this.ctx.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TSMoreGamesPlugin.this.webView.loadUrl(String.format(jsStr, "ResumeAll"));
						}
					});
				}
			});
		}
	    Log.d("More Games Plugin", "Plugin Called");	
	    PluginResult result = null;
		// The first data element is the package name; a missing element raises JSONException and
		// yields a JSON_EXCEPTION result.
		if (action.equals("checkInstall")) {
			try {
				String appNS = data.getString(0);
				Boolean ret = this.moreGames.isAppInstalled(appNS);
				result = new PluginResult(PluginResult.Status.OK, ret.booleanValue());
			} catch (JSONException jsonEx) {
				Log.d("DirectoryListPlugin", "Got JSON Exception "
						+ jsonEx.getMessage());
				result = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
			}
		}
		// The action names differ, so at most one branch runs; here a JSON error returns
		// immediately.
		if(action.equals("showIntent"))
		{
			try {
				this.moreGames.showIntent(data.getString(0));
			} catch (JSONException e) {
				return new PluginResult(PluginResult.Status.JSON_EXCEPTION);
			}
			result = new PluginResult(PluginResult.Status.OK);
		}
		if(action.equals("showWebView"))
		{
			this.moreGames.showMoreGamesPage(); 
			// OK only means the dialog was queued on the UI thread, not that the page loaded.
			result = new PluginResult(PluginResult.Status.OK);
		}
		// An unknown action returns null.
		return result;
	}
}
