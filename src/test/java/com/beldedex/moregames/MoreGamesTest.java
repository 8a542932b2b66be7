/*
 * Checks, under Robolectric, the PhoneGap plug-in and the native MoreGames entry point against a
 * stub game Activity and PhoneGap page. The plug-in is driven through execute() with a JSON
 * argument array, as PhoneGap would call it. The tests then read the results from Robolectric
 * shadows: the package manager, started activities, the latest dialog, its WebViews and the log.
 * The dialog's WebView only appears after the main looper runs its posted work, so tests idle the
 * looper before looking for it.
 */
package com.beldedex.moregames;

import static com.beldedex.moregames.PhoneGapExample.child;
import static com.beldedex.moregames.PhoneGapExample.event;
import static com.beldedex.moregames.PhoneGapExample.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.phonegap.api.PluginResult;
import com.phonegap.api.PluginResult.Status;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
	private static final Uri STORE_PAGE = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=2940");
	/**
	 * JUnit builds a new test instance for each test method, so every test gets its own Activity,
	 * page and plug-in with no shared state.
	 */
	private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
	private final WebView page = new WebView(game);
	/**
	 * Sets ctx and webView the way PhoneGap does before any execute() call.
	 */
	private final TSMoreGamesPlugin plugin = PhoneGapExample.plugin(game, page);

	@Test
	public void checkInstallAnswersWhetherThePackageIsInstalled() throws Exception {
		// Only this package is registered with the shadow package manager, so the second query has
		// to answer false.
		install(game, "com.example.game");
		PluginResult installed = plugin.execute("checkInstall", new JSONArray("[\"com.example.game\"]"), "1");
		PluginResult missing = plugin.execute("checkInstall", new JSONArray("[\"com.example.other\"]"), "2");
		assertEquals(Status.OK, installed.getStatus());
		// The message is String.valueOf of the boolean, hence the strings "true" and "false".
		assertEquals("true", installed.getMessage());
		assertEquals(Status.OK, missing.getStatus());
		assertEquals("false", missing.getMessage());
	}

	@Test
	public void showWebViewOpensTheNookPageAndPausesThePhoneGapPageWhileItShows() throws Exception {
		// The build model chooses the page; this Nook model is expected to load nook.html.
		ShadowBuild.setModel("NOOKcolor");
		assertEquals(Status.OK, plugin.execute("showWebView", new JSONArray(), "1").getStatus());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(child(dialog, TextView.class).getText().toString().startsWith("Loading More Games"));
		// Before the looper idles, only the loading text is in the dialog, because the WebView is
		// added by posted work.
		assertNull(child(dialog, WebView.class));
		// event() takes the name from the trailing ('...') call of the page's last loaded URL,
		// e.g. a URL ending in ('PauseAll') gives PauseAll.
		assertEquals("PauseAll", event(page));

		shadowOf(Looper.getMainLooper()).idle();
		WebView moreGames = child(dialog, WebView.class);
		assertEquals("https://assets.moregames.example/mg2/nook.html", shadowOf(moreGames).getLastLoadedUrl());
		// A finished load of another page must leave the same WebView in place rather than replace
		// it.
		shadowOf(moreGames).getWebViewClient().onPageFinished(moreGames, "https://assets.moregames.example/mg2/game.html");
		assertEquals(moreGames, child(dialog, WebView.class));

		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
		assertEquals("ResumeAll", event(page));
	}

	@Test
	public void aNativeGameOpensTheFirePageWithoutNotifications() {
		// No PhoneGap page is involved here, so no pause or resume event can be checked; the
		// default model is expected to get fire.html.
		new MoreGames(game).showMoreGamesPage();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("https://assets.moregames.example/mg2/fire.html",
				shadowOf(child(dialog, WebView.class)).getLastLoadedUrl());
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void showIntentOpensTheNookShopOnNooksAndTheAmazonAppstoreElsewhere() throws Exception {
		for (String nook : new String[] {"NOOKcolor", "NOOKtablet", "BNRV200", "BNTV250"}) {
			ShadowBuild.setModel(nook);
			assertEquals(Status.OK, plugin.execute("showIntent", new JSONArray("[\"2940\"]"), "1").getStatus());
			// getNextStartedActivity consumes the intent, so each pass reads only the one it
			// started.
			Intent intent = shadowOf(game).getNextStartedActivity();
			// The first argument is the failure message, naming the model that failed.
			assertEquals(nook, "com.bn.sdk.shop.details", intent.getAction());
			assertEquals("2940", intent.getStringExtra("product_details_ean"));
		}
		// Bare "NOOK" and "BN" must not count as Nooks.
		for (String other : new String[] {"Kindle Fire", "NOOK", "BN"}) {
			ShadowBuild.setModel(other);
			assertEquals(Status.OK, plugin.execute("showIntent", new JSONArray("[\"2940\"]"), "1").getStatus());
			Intent intent = shadowOf(game).getNextStartedActivity();
			assertEquals(other, Intent.ACTION_VIEW, intent.getAction());
			assertEquals(STORE_PAGE, intent.getData());
		}
	}

	@Test
	public void aMissingArgumentAnswersJsonExceptionAndStartsNothing() {
		// An empty argument array gives JSON_EXCEPTION.
		assertEquals(Status.JSON_EXCEPTION, plugin.execute("showIntent", new JSONArray(), "1").getStatus());
		assertEquals(Status.JSON_EXCEPTION, plugin.execute("checkInstall", new JSONArray(), "2").getStatus());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void thePageReachesItsBridgeAndItsConsoleIsLogged() throws Exception {
		install(game, "com.example.game");
		new MoreGames(game).showMoreGamesPage();
		shadowOf(Looper.getMainLooper()).idle();
		WebView moreGames = child(ShadowDialog.getLatestDialog(), WebView.class);
		// The bridge is found by its JavaScript name and used through reflection; without
		// @JavascriptInterface, page script could not call these methods on newer Android
		// versions.
		Object bridge = shadowOf(moreGames).getJavascriptInterface("MoreGamesInterface");
		Method isAppInstalled = bridge.getClass().getMethod("isAppInstalled", String.class);
		Method showBuyIntent = bridge.getClass().getMethod("showBuyIntent", String.class);
		assertTrue(isAppInstalled.isAnnotationPresent(JavascriptInterface.class));
		assertTrue(showBuyIntent.isAnnotationPresent(JavascriptInterface.class));
		assertEquals(true, isAppInstalled.invoke(bridge, "com.example.game"));
		assertEquals(false, isAppInstalled.invoke(bridge, "com.example.other"));
		showBuyIntent.invoke(bridge, "2940");
		assertEquals(STORE_PAGE, shadowOf(game).getNextStartedActivity().getData());

		shadowOf(moreGames).getWebChromeClient().onConsoleMessage("ready", 3, "fire.html");
		// Console lines are logged under this tag as source, line and message.
		assertEquals("fire.html: Line 3 : ready", ShadowLog.getLogsForTag("MoreGames.log").get(0).msg);
	}
}
