// The start: plays PhoneGap's part under Robolectric. It creates the plug-in, sets ctx and webView and calls
// execute() for one action, as PhoneGap does when the game's JavaScript asks, and prints what followed:
// mvn -q test -Dtest=PhoneGapExample -Daction=ACTION -Dargs='JSON array' [-Dmodel=BUILD_MODEL] [-Dinstalled=pkg1,pkg2]
package com.beldedex.moregames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.phonegap.api.PluginResult;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneGapExample {
	@Test
	public void run() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		WebView page = new WebView(game);
		// With no model given, Robolectric's default Build.MODEL stays.
		if (System.getProperty("model") != null) {
			ShadowBuild.setModel(System.getProperty("model"));
		}
		// Splitting "" gives one empty name, and "a,,b" gives an empty one between the commas, so
		// empty names are skipped.
		for (String packageName : System.getProperty("installed", "").split(",")) {
			if (!packageName.isEmpty()) {
				install(game, packageName);
			}
		}
		String action = System.getProperty("action");
		// Args default to an empty array. The callback id has no effect on the result.
		PluginResult result = plugin(game, page).execute(action, new JSONArray(System.getProperty("args", "[]")), "MoreGames1");
		System.out.println("status: " + result.getStatus() + ", message: " + result.getMessage());
		if (action.equals("showWebView")) {
			// Runs the posted work so the dialog's WebView and its page exist before they are
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			WebView moreGames = child(dialog, WebView.class);
			System.out.println("dialog showing: " + dialog.isShowing());
			System.out.println("web view in the dialog beside \"" + child(dialog, TextView.class).getText() + "\": " + (moreGames != null));
			System.out.println("page loaded: " + shadowOf(moreGames).getLastLoadedUrl());
			System.out.println("event to the PhoneGap page: " + event(page));
			// Back closes the dialog and should send the resume event.
			dialog.onBackPressed();
			System.out.println("Back pressed, dialog showing: " + dialog.isShowing() + ", event to the PhoneGap page: " + event(page));
		} else if (action.equals("showIntent")) {
			Intent intent = shadowOf(game).getNextStartedActivity();
			System.out.println("intent started: " + (intent == null ? "none" : intent.getAction() + " " + intent.getData() + " " + intent.getExtras()));
		}
	}

	/** The plug-in as PhoneGap makes it for the game's Activity and the PhoneGap page. */
	static TSMoreGamesPlugin plugin(Activity game, WebView page) {
		TSMoreGamesPlugin plugin = new TSMoreGamesPlugin();
		// PhoneGap sets these fields before execute() is called, so the plug-in can use them.
		plugin.ctx = game;
		plugin.webView = page;
		return plugin;
	}

	static void install(Activity game, String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// The package becomes visible to the game's PackageManager.
		shadowOf(game.getPackageManager()).installPackage(info);
	}

	/** The first view of that type added to the dialog's content, or null. */
	static <T extends View> T child(Dialog dialog, Class<T> type) {
		// Only direct children of the content frame are searched. Views nested deeper are not
		// found.
		ViewGroup content = dialog.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (type.isInstance(content.getChildAt(i))) {
				return type.cast(content.getChildAt(i));
			}
		}
		return null;
	}

	/** The event that the plug-in last dispatched in the PhoneGap page. */
	static String event(WebView page) {
		// For a last URL ending "('PauseAll')" this gives "PauseAll". A URL that does not match
		// comes back whole.
		return shadowOf(page).getLastLoadedUrl().replaceAll(".*\\('(\\w+)'\\)$", "$1");
	}
}
