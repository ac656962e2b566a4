/*
 * Drives ExternalTools and GameBridge from the game's side. The areas covered are the rating and
 * feedback prompts through RateActivity, the gate that holds SDK reports while placement content
 * is open, screenshot saving, the newsletter and publisher pages, store links chosen by a setting,
 * simple queries, and the Progressor loading UI. Each test calls in, then reads what happened from
 * started intents, the newest dialog, or log lines under tags such as bfgReporting, bfgManager and
 * bfgSplash.
 */
package com.telbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.bigfishgames.bfglib.bfgSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class ExternalToolsTest extends AppTest {

	/**
	 * Pops the next started intent from the activity's shadow; each call consumes one, and null
	 * means none was started.
	 */
	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Placement info with only a contentName; the same table is posted for both the loaded and the
	 * closed notification.
	 */
	private static Hashtable<String, Object> placement() {
		Hashtable<String, Object> info = new Hashtable<String, Object>();
		info.put("contentName", "offer");
		return info;
	}

	/** rateMe starts RateActivity, which shows the prompt; the player closes it with the button. */
	private RateActivity ratePromptClosedWith(int button) throws InterruptedException {
		// rateMe's work reaches the main thread later, so the test sleeps 500 ms before the intent
		// can be read.
		tools.rateMe();
		idleAfter(500);
		Intent intent = nextStarted();
		// The extra names the SDK event the prompt is for: userDidSignificantEvent here,
		// mainMenuGiveFeedback for feedbackPress.
		assertEquals("userDidSignificantEvent", intent.getStringExtra(ExternalTools.EXTRA_MESSAGE));
		// Robolectric records the started intent but does not launch the activity, so the test
		// builds RateActivity from that intent itself.
		RateActivity rate = Robolectric.buildActivity(RateActivity.class, intent).setup().get();
		idle();
		// The prompt is the newest AlertDialog; clicking a button and then idling lets its handler
		// run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
		return rate;
	}

	@Test
	public void rateMePromptFinishesWhenClosed() throws InterruptedException {
		// The negative button closes the prompt without rating, and RateActivity finishes at once.
		assertTrue(ratePromptClosedWith(AlertDialog.BUTTON_NEGATIVE).isFinishing());
	}

	@Test
	public void rateActivityFinishesOnSecondFocusAfterRating() throws InterruptedException {
		// After the positive button RateActivity stays open. The first focus gain is ignored, and
		// only the second one, followed by idling, finishes it.
		RateActivity rate = ratePromptClosedWith(AlertDialog.BUTTON_POSITIVE);
		assertFalse(rate.isFinishing());
		rate.onWindowFocusChanged(true);
		assertFalse(rate.isFinishing());
		rate.onWindowFocusChanged(true);
		idle();
		assertTrue(rate.isFinishing());
	}

	@Test
	public void destroyedRateActivityStopsObserving() {
		// create() alone registers the observers. Every live RateActivity observer logs
		// _ratingAlertOpened, so the count includes earlier instances, and destroying this one
		// must lower it by exactly one.
		ActivityController<RateActivity> rate = Robolectric.buildActivity(RateActivity.class).create();
		post("BFGRATING_NOTIFICATION_RATING_ALERT_OPENED", null);
		int observers = Collections.frequency(logs("RateActivity"), "_ratingAlertOpened");
		rate.destroy();
		ShadowLog.clear();
		post("BFGRATING_NOTIFICATION_RATING_ALERT_OPENED", null);
		assertEquals(observers - 1, Collections.frequency(logs("RateActivity"), "_ratingAlertOpened"));
	}

	@Test
	public void feedbackAndRating() throws InterruptedException {
		tools.feedbackPress();
		idleAfter(500);
		assertEquals("mainMenuGiveFeedback", nextStarted().getStringExtra(ExternalTools.EXTRA_MESSAGE));
		assertFalse(tools.isRatedFunc());

		// ratePress opens the app's store page at once, with no wait, and marks the game rated;
		// after that, rateMe starts nothing.
		tools.ratePress();
		assertEquals(Uri.parse("market://details?id=com.telbelor"), nextStarted().getData());
		assertTrue(tools.isRatedFunc());
		tools.rateMe();
		idleAfter(500);
		assertNull(nextStarted());
	}

	@Test
	public void noRatingPromptOffline() throws InterruptedException {
		// With no active network, neither rateMe nor feedbackPress starts any activity.
		goOffline();
		tools.rateMe();
		tools.feedbackPress();
		idleAfter(500);
		assertNull(nextStarted());
	}

	@Test
	public void reportGateQueuesReportRightAfterOne() {
		// The first report goes out at once. The second, made right after it, is held until the
		// looper runs and then follows in call order.
		tools.achievReg("first");
		tools.registerGamePlay();
		assertEquals(Arrays.asList("logAchievementEarned [first]"), logs("bfgReporting"));
		idle();
		assertEquals(Arrays.asList("logAchievementEarned [first]", "logGameCompleted []"), logs("bfgReporting"));
	}

	@Test
	public void reportsWhilePlacementOpenGoOutInOrderAfterClose() {
		// A loaded placement closes the report gate, so the four reports below are held and
		// nothing is logged.
		post("BFG_NOTIFICATION_PLACEMENT_CONTENT_LOADED", placement());
		tools.logEvents(ExternalTools.OPTIONS_SCREEN);
		tools.logHo(ExternalTools.HO_START, "room");
		tools.logCustomEvent("bonus", 5, 2, "a", "b", "c", "{\"coins\":10}");
		tools.logMinigame(ExternalTools.MINIGAME_SKIP, "puzzle");
		idle();
		assertTrue(logs("bfgReporting").isEmpty());

		post("BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED", placement());
		// On close, the held reports go out in call order, each mapped to its SDK call.
		// OPTIONS_SCREEN becomes logOptionsShown, and HO_START becomes logLevelStart with the
		// room. The custom event's JSON string arrives as a map.
		assertEquals(Arrays.asList("logOptionsShown []", "logLevelStart [room]",
				"logCustomEvent [bonus, 5, 2, a, b, c, {coins=10}]", "logMiniGameSkipped [puzzle]"), logs("bfgReporting"));
	}

	@Test
	public void saveToPhotosWritesScreenSizedJpeg() throws IOException {
		File png = new File(activity.getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		tools.AndroidSaveToPhotos("file://" + png.getPath());

		// Saved in the public Pictures folder as Game_ plus the source file name plus .jpg. The
		// 20x10 source comes out at 1366x768, so the aspect ratio is not kept.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Game_shot.png.jpg");
		Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(1366, jpeg.getWidth());
		assertEquals(768, jpeg.getHeight());
	}

	@Test
	public void newsletter() {
		// Not subscribed until the game reports the newsletter as sent.
		assertFalse(tools.isiSplashSubscr());
		tools.iSplashPress();
		GameBridge.displayNewsletter();
		// Two calls give two bfgSplash lines: both iSplashPress and displayNewsletter reach the
		// newsletter screen.
		assertEquals(2, logs("bfgSplash").size());
		GameBridge.setNewsletterSent(true);
		assertTrue(tools.isiSplashSubscr());
	}

	@Test
	public void publisherPagesWebLinkAndAds() {
		tools.moreGamesPress();
		tools.showSupport();
		tools.showPrivacy();
		tools.showTerms();
		GameBridge.showMoreGames();
		GameBridge.showSupport();
		tools.manageAds(true);
		tools.manageAds(false);
		// GameBridge's showMoreGames and showSupport reach the same SDK calls as ExternalTools'
		// own. manageAds(true) starts ads with delay 1, and manageAds(false) stops them.
		assertEquals(Arrays.asList("showMoreGames", "showSupport", "showPrivacy", "showTerms", "showMoreGames",
				"showSupport", "startAds delay = 1", "stopAds"), logs("bfgManager"));

		// openURL starts a view intent with the given address unchanged.
		tools.openURL("https://example.com/help");
		assertEquals(Uri.parse("https://example.com/help"), nextStarted().getData());
	}

	@Test
	public void gameFinderStorePageBySetting() {
		for (String uri : new String[] { "market://details?id=com.bigfishgames.gamesappAndroidGoogleFree",
				"amzn://apps/android?p=com.bigfishgames.gamesappAndroidAmazonFree" }) {
			ResolveInfo store = new ResolveInfo();
			store.activityInfo = new ActivityInfo();
			store.activityInfo.packageName = "store";
			store.activityInfo.name = "store.Store";
			// Registers a resolving activity for both store URIs, so either intent can be
			// resolved.
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), store);
		}
		tools.installGameFinder();
		// With the default setting the market scheme is used; setting app_store to amazon switches
		// to the amzn scheme.
		assertEquals("market", nextStarted().getData().getScheme());
		bfgSettings.set("app_store", "amazon");
		tools.installGameFinder();
		assertEquals("amzn", nextStarted().getData().getScheme());
	}

	@Test
	public void queries() {
		// Robolectric defaults give an English locale and a connected network. The store is
		// Google, and the sku prefix is the package name plus a dot, which makes the buy-wall sku
		// that prefix plus unlock.
		assertEquals("en", tools.getLang());
		assertTrue(tools.internetConnection());
		assertEquals("Google", GameBridge.getStoreName());
		assertEquals("com.telbelor.", GameBridge.getSkuPrefix());
		assertEquals("com.telbelor.unlock", GameBridge.getBuyWallSku());
		// getResourceId resolves by type and name in the app package, which gives the same id as
		// getIdentifier.
		assertEquals(activity.getResources().getIdentifier("app_name", "string", "com.telbelor"), GameBridge.getResourceId("string", "app_name"));
		GameBridge.displayAlertWithTitle("Title", "Message");
		assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		goOffline();
		assertFalse(tools.internetConnection());
	}

	@Test
	public void waitAndLoadingUi() throws InterruptedException {
		Progressor progressor = activity.getProgressor();
		// Right after start-up the newest dialog is the expansion-file loading dialog, since the
		// test's obb folder holds no file.
		ProgressDialog obb = (ProgressDialog) ShadowDialog.getLatestDialog();
		progressor.setObbProgress(42);
		// setObbProgress(42) writes the percentage into the message: Loading game data: 42 %.
		assertEquals("Loading game data: 42 %", shadowOf(obb).getMessage().toString());
		progressor.obbProgressHide();
		assertFalse(obb.isShowing());

		progressor.showLoading();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		progressor.hideLoading();
		assertFalse(wait.isShowing());
		// showLoadingAsync shows the dialog after a delay, and it is visible by 2500 ms. A
		// hideLoading at 500 ms cancels the pending show, so the dialog is still hidden after the
		// remaining 2000 ms.
		progressor.showLoadingAsync();
		idleAfter(2500);
		assertTrue(wait.isShowing());
		progressor.hideLoading();
		progressor.showLoadingAsync();
		idleAfter(2500);
		assertTrue(wait.isShowing());
		progressor.hideLoading();
		progressor.showLoadingAsync();
		idleAfter(500);
		progressor.hideLoading();
		idleAfter(2000);
		assertFalse(wait.isShowing());

		// The PROGRESS_BAR style adds a spinner as the content view's last child, and showLoading
		// and hideLoading switch it between VISIBLE and GONE.
		Progressor bar = new Progressor(activity, "bar", Progressor.PROGRESS_BAR);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View spinner = content.getChildAt(content.getChildCount() - 1);
		bar.showLoading();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		bar.hideLoading();
		assertEquals(View.GONE, spinner.getVisibility());
	}
}
