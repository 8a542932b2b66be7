/*
 * Shows a full-screen dialog that holds a WebView, loading a catalogue page chosen from the device
 * model, and opens a store intent for a product ID. showMoreGamesPage picks the page and hands it
 * to showWebView, which builds the dialog on the activity's UI thread. The dialog's onStart and
 * onStop report to the MoreGamesNotify listener. The page's script reaches isAppInstalled and
 * showIntent through an object exposed as "MoreGamesInterface". showMoreGamesPage and showIntent
 * sort devices by Build.MODEL with the same tests.
 */
package com.beldedex.moregames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

public class MoreGames {
	/**
	 * Supplies the context for the dialog, the web view, the package manager and every started
	 * intent; all view work is posted to its UI thread.
	 */
	private Activity mainActivity;
	/**
	 * Called from the dialog's onStart and onStop; the one-argument constructor fills it with the
	 * no-op MGNDummy.
	 */
	private final MoreGamesNotify mgn;

	public MoreGames(Activity a) 
	{
		mainActivity = a;
		mgn = new MGNDummy();
	}
	
	public MoreGames(Activity a, MoreGamesNotify mgn) 
	{
		mainActivity = a;
		this.mgn = mgn;
	}

	/**
	 * An exact model name or a four-character prefix match selects the first page; for example,
	 * model "BNTV12" gives prefix "BNTV" and matches. Every other model, whether or not the inner
	 * test matches, loads the second page.
	 */
	public void showMoreGamesPage() {
		String barnesAndNobleFourDigitPrefix = "BNRV";
		String barnesAndNobleFiveDigitPrefix = "BNTV";
		String currentDevice = Build.MODEL;
		// Models shorter than four characters are compared whole
		String prefixCode = currentDevice.length() >= 4 ? currentDevice.substring(0, 4) : currentDevice;
		Log.i("MoreGamesJAR", "Running on device: " + currentDevice);
		Log.i("MoreGamesJAR", "Prefix code: " + prefixCode);
		// compareTo returning 0 means exact, case-sensitive equality.
		if (currentDevice.compareTo("NOOKcolor") == 0
				|| currentDevice.compareTo("NOOKtablet") == 0
				|| prefixCode.compareTo(barnesAndNobleFourDigitPrefix) == 0
				|| prefixCode.compareTo(barnesAndNobleFiveDigitPrefix) == 0) {
			Log.i("MoreGamesJAR", "Running the the nook.html page.");
			showWebView("https://assets.moregames.example/mg2/nook.html");
		} else {
			if (currentDevice.compareTo("Kindle Fire") == 0
					|| currentDevice.compareTo("blaze") == 0) {
				Log.i("MoreGamesJAR", "Running the the fire.html page.");
				showWebView("https://assets.moregames.example/mg2/fire.html");
			} else {
				Log.i("MoreGamesJAR", "Running the the fire.html page.");
				showWebView("https://assets.moregames.example/mg2/fire.html");
			}
		}
	}

	/**
	 * The url and activity are copied to finals so the anonymous Runnable can capture them; all
	 * views are built inside it, because Android views must be created on the UI thread.
	 */
	private void showWebView(String url) 
	{
		final String urlToLoad = url;
		final Activity ctx = mainActivity;
		Runnable runnable = new Runnable() 
		{
			@Override
			public void run() 
			{
				// Create the dialog
				final AlertDialog dialog = new AlertDialog(ctx, android.R.style.Theme) {
					@Override
					public void onCreate(Bundle savedInstanceState) 
					{
						super.onCreate(savedInstanceState);
						getWindow().setBackgroundDrawable(null);
						getWindow().clearFlags(
								android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
						getWindow().setFlags(
								android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
								android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
						getWindow().setLayout(
								android.view.WindowManager.LayoutParams.FILL_PARENT,
								android.view.WindowManager.LayoutParams.FILL_PARENT);
					}

					@Override
					public void onStart()
					{
						// Runs each time the dialog becomes visible, so the listener hears about
						// every show; onStop pairs it with hidden.
						mgn.shown();
					}
					
					@Override
					public void onStop()
					{
						mgn.hidden();
					}
				};
				
				// no title bar
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				// the content view
				final WebView wv = new WebView(ctx);
				WebSettings webSettings = wv.getSettings();
				webSettings.setLoadsImagesAutomatically(true);
				// JavaScript must be on for the page to call the MoreGamesInterface methods below.
				webSettings.setJavaScriptEnabled(true);

				webSettings.setDatabaseEnabled(true);
				webSettings.setDatabasePath("data/data/com.beldedex.moregames/databases");
				webSettings.setDomStorageEnabled(true);
				webSettings.setRenderPriority(RenderPriority.HIGH);
				webSettings.setSupportZoom(false);
				webSettings.setGeolocationEnabled(true);
				webSettings.setBuiltInZoomControls(false);

				// set user-agent
				webSettings.setUserAgentString(webSettings.getUserAgentString()
						+ " (TS More Games)");

				webSettings.setAllowFileAccess(false);
				webSettings.setSavePassword(false);

				webSettings.setSupportMultipleWindows(false);
				
				// Enable AppCache
		        webSettings.setAppCacheEnabled(true);
		        webSettings.setAppCachePath("data/data/com.beldedex.moregames/webcache");
		        // 1024*1024*5 is 5,242,880 bytes.
		        webSettings.setAppCacheMaxSize(1024*1024*5); // Set up to 5MB AppCache
				
				// A transparent view fits the window whose background drawable onCreate removed.
				wv.setBackgroundColor(Color.TRANSPARENT);

				// The web view is added to the dialog only once the page has loaded
				WebViewClient wvc = new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						Log.d("MoreGames.wv", "done");
						LayoutParams params = new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
						// a later page (a redirect or a link) finds the web view already in the dialog
						if (wv.getParent() == null) {
							dialog.addContentView(wv, params);
						}
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						// Load errors are only logged; the dialog is not changed here.
						Log.d("MoreGames.wv", description);
					}
				};
				// Forwards page console output to the log as "source: Line n : message".
				wv.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onConsoleMessage(final String message,
							final int lineNumber, final String sourceID) {
						Log.d("MoreGames.log",
								sourceID + ": Line " + Integer.toString(lineNumber) + " : "
										+ message);
					}
				});
				
				// Add JavaScript Interface
				wv.addJavascriptInterface(new Object() 
				{
					@JavascriptInterface
					public Boolean isAppInstalled(String appNS){
						return MoreGames.this.isAppInstalled(appNS);
					}
					@JavascriptInterface
					public void showBuyIntent(String gameID){
						MoreGames.this.showIntent(gameID);
					}
				}, "MoreGamesInterface");
				
				// Set the final webviewclient and load
				wv.setWebViewClient(wvc);
				wv.loadUrl(urlToLoad);

				// kick up the dialog
				dialog.show();

				// The loading message is the dialog's first content; the web view joins the same
				// content area only when onPageFinished adds it.
				TextView text = new TextView(ctx);
				text.setText(
						"Loading More Games: please make sure you are connected to WiFi.",
						TextView.BufferType.SPANNABLE);
				text.setTextColor(Color.WHITE);
				// The single-argument setTextSize uses scaled pixels, so this is 45sp.
				text.setTextSize(45);

				LayoutParams tparams = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				text.setGravity(Gravity.CENTER);
				tparams.gravity = Gravity.CENTER;
				dialog.addContentView(text, tparams);
			}
		};
		// runOnUiThread runs the Runnable at once if the caller is already on the UI thread, and
		// otherwise queues it.
		mainActivity.runOnUiThread(runnable);
	}

	/**
	 * The device tests match showMoreGamesPage. The first group launches a custom shop action with
	 * the product ID in an extra, and any other model opens a view intent on a store web address.
	 * For "abc", that address ends in "?p=abc". If no app handles the intent, startActivity throws
	 * ActivityNotFoundException, which is not caught here.
	 */
	public void showIntent(String productID) {
		String barnesAndNobleFourDigitPrefix = "BNRV";
		String barnesAndNobleFiveDigitPrefix = "BNTV";
		String currentDevice = Build.MODEL;
		// Models shorter than four characters are compared whole
		String prefixCode = currentDevice.length() >= 4 ? currentDevice.substring(0, 4) : currentDevice;
		Log.i("MoreGamesJAR", "Running on device: " + currentDevice);
		Log.i("MoreGamesJAR", "Prefix code: " + prefixCode);
		if (currentDevice.compareTo("NOOKcolor") == 0
				|| currentDevice.compareTo("NOOKtablet") == 0
				|| prefixCode.compareTo(barnesAndNobleFourDigitPrefix) == 0
				|| prefixCode.compareTo(barnesAndNobleFiveDigitPrefix) == 0) {
			Intent nookIntent = new Intent();
			nookIntent.setAction("com.bn.sdk.shop.details");
			nookIntent.putExtra("product_details_ean", productID);
			mainActivity.startActivity(nookIntent);
		} else {
			if (currentDevice.compareTo("Kindle Fire") == 0
					|| currentDevice.compareTo("blaze") == 0) {
				Intent fireIntent = new Intent(Intent.ACTION_VIEW);
				String uri = "http://www.amazon.com/gp/mas/dl/android?p="
						+ productID;
				Log.i("MoreGamesJAR", "Attemtping to load Amazon AppStore intent: " + uri);
				fireIntent.setData(Uri.parse(uri));
				mainActivity.startActivity(fireIntent);
			} else {
				Intent fireIntent = new Intent(Intent.ACTION_VIEW);
				String uri = "http://www.amazon.com/gp/mas/dl/android?p="
						+ productID;
				Log.i("MoreGamesJAR", "Attemtping to load Amazon AppStore intent: " + uri);
				fireIntent.setData(Uri.parse(uri));
				mainActivity.startActivity(fireIntent);
			}
		}
	}

	/**
	 * The package counts as installed when getPackageInfo returns, and as absent when it throws
	 * NameNotFoundException; the boxed result is never null.
	 */
	public Boolean isAppInstalled (String appNS)
	{
		PackageManager pm = mainActivity.getPackageManager();
		boolean app_installed = false;
		try
		{
		  pm.getPackageInfo(appNS, PackageManager.GET_ACTIVITIES);
		  app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e) {
		  app_installed = false;
		}
		return app_installed;
	}
}
