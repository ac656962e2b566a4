/*
 * Exercises the purchase flow through the SDK's purchase object. The cases are buying offline,
 * unpaid, unknown, paid and without an account; the debug purchase dialog; restoring the buy-wall
 * sku; state updates that consume; the game's inventory counts; and purchases started by placement
 * content. Each test sets what the store side holds with markPaid and acts through ExternalTools,
 * GameBridge or a notification. It then checks stored counts and the game callbacks logged under
 * the Callback tag, such as fullHideWait and purchaseResult true or false.
 */
package com.telbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.bigfishgames.bfglib.bfgSettings;
import com.bigfishgames.bfglib.bfgpurchase.bfgPurchase;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PurchaseTest extends AppTest {
	/**
	 * The buy-wall sku, the app's prefix plus unlock; buyPress, testBuyPress and restore act on
	 * it.
	 */
	private static final String UNLOCK = "com.telbelor.unlock";
	private static final String HINT = "com.telbelor.hint";

	private static CharSequence alertMessage() {
		// The message of the newest AlertDialog, compared with the failure texts.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	@Test
	public void buyOfflineShowsNoInternet() {
		goOffline();
		// Offline, buyPress shows the no-internet alert and sends the game only fullHideWait.
		tools.buyPress();
		idle();
		assertEquals("No internet connection.", alertMessage());
		assertEquals(Arrays.asList("fullHideWait"), logs("Callback"));
	}

	@Test
	public void buyUnpaidHidesWaitAndStoresNothing() {
		// Nothing is marked paid, so the buy does not complete: no count is stored and only
		// fullHideWait is sent.
		tools.buyPress();
		idle();
		assertEquals(Arrays.asList("fullHideWait"), logs("Callback"));
		assertEquals(0, GameBridge.getPurchasedCount(UNLOCK));
	}

	@Test
	public void buyOfUnknownProductFails() {
		// A sku in neither resource list fails at once, with no idle needed before the alert
		// appears.
		GameBridge.buy("com.telbelor.unknown");
		assertEquals("The purchase failed.", alertMessage());
		assertEquals(Arrays.asList("fullHideWait"), logs("Callback"));
	}

	@Test
	public void buyPaidStoresCountAndTellsGame() {
		// markPaid makes the store side report the sku as bought, so the count becomes 1 and the
		// game gets purchaseResult true.
		bfgPurchase.sharedInstance().markPaid(UNLOCK);
		GameBridge.buy(UNLOCK);
		idle();
		assertEquals(1, GameBridge.getPurchasedCount(UNLOCK));
		assertEquals(Arrays.asList("purchaseResult true"), logs("Callback"));
	}

	@Test
	public void buyOnAmazonWithoutAccount() {
		// With app_store set to amazon and no account, buyPress fails with the not-logged-in
		// alert.
		bfgSettings.set("app_store", "amazon");
		tools.buyPress();
		assertEquals("You are not logged in to Amazon.", alertMessage());
	}

	private DebugPurchaseActivity debugPurchase(int button) {
		// testBuyPress goes through DebugPurchase, which starts DebugPurchaseActivity. The test
		// builds that activity from the intent, and its dialog is titled Debug purchase.
		tools.testBuyPress();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		DebugPurchaseActivity debug = Robolectric.buildActivity(DebugPurchaseActivity.class, intent).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Debug purchase", shadowOf(dialog).getTitle());
		dialog.getButton(button).performClick();
		idle();
		return debug;
	}

	@Test
	public void debugPurchaseYes() {
		// Yes buys the buy-wall sku, giving count 1 and purchaseResult true, and the activity
		// finishes.
		assertTrue(debugPurchase(AlertDialog.BUTTON_POSITIVE).isFinishing());
		assertEquals(1, GameBridge.getPurchasedCount(UNLOCK));
		assertEquals(Arrays.asList("purchaseResult true"), logs("Callback"));
	}

	@Test
	public void debugPurchaseNo() {
		// No buys nothing, but the activity still finishes and the game gets fullHideWait.
		assertTrue(debugPurchase(AlertDialog.BUTTON_NEGATIVE).isFinishing());
		assertEquals(0, GameBridge.getPurchasedCount(UNLOCK));
		assertEquals(Arrays.asList("fullHideWait"), logs("Callback"));
	}

	@Test
	public void restoreGivesBackPaidBuyWall() {
		// A paid buy-wall sku is restored to count 1, and purchaseResult true is logged twice.
		bfgPurchase.sharedInstance().markPaid(UNLOCK);
		tools.restorePurchase();
		idle();
		assertEquals(1, GameBridge.getPurchasedCount(UNLOCK));
		assertEquals(Arrays.asList("purchaseResult true", "purchaseResult true"), logs("Callback"));
	}

	@Test
	public void restoreTakesBackCountTheStoreDoesNotKnow() {
		// A local count that the store does not report is taken back to 0, and the game gets
		// purchaseResult false, never true.
		GameBridge.incrementInventoryCount(UNLOCK);
		PurchaseController.getInstance().restoreBuyWallPurchase();
		idle();
		assertEquals(0, GameBridge.getPurchasedCount(UNLOCK));
		assertTrue(logs("Callback").contains("purchaseResult false"));
		assertFalse(logs("Callback").contains("purchaseResult true"));
	}

	@Test
	public void restoreOfflineOnlyHidesWait() {
		// A restore while offline does nothing but send fullHideWait.
		goOffline();
		tools.restorePurchase();
		idle();
		assertEquals(Arrays.asList("fullHideWait"), logs("Callback"));
	}

	@Test
	public void purchaseStateUpdateConsumesAndRestores() {
		// The buy-wall sku's product information is known to the purchase object after start-up.
		assertNotNull(bfgPurchase.sharedInstance().productInformation(UNLOCK));
		bfgPurchase.sharedInstance().markPaid(HINT);
		tools.requestPurchaseStateUpdate();
		idle();
		// The paid hint is consumed on the state update, and the unpaid buy wall reaches the game
		// as purchaseResult false.
		assertTrue(logs("PurchaseController").contains("Notification consuming succeeded "));
		assertEquals(Arrays.asList("purchaseResult false"), logs("Callback"));
	}

	@Test
	public void inventoryCounts() {
		// Decrementing at 0 leaves the count at 0, never negative.
		GameBridge.decrementInventoryCount(HINT);
		assertEquals(0, GameBridge.getPurchasedCount(HINT));
		GameBridge.incrementInventoryCount(HINT);
		GameBridge.incrementInventoryCount("com.telbelor.Hint");
		GameBridge.decrementInventoryCount(HINT);
		assertEquals(1, GameBridge.getPurchasedCount("com.telbelor.Hint"));
		// isBuyWallPurchased follows the buy-wall count: false at 0 and true after one increment.
		assertFalse(PurchaseController.getInstance().isBuyWallPurchased());
		GameBridge.incrementInventoryCount(UNLOCK);
		assertTrue(PurchaseController.getInstance().isBuyWallPurchased());
	}

	@Test
	public void placementContentStartsPurchase() {
		bfgPurchase.sharedInstance().markPaid(HINT);
		Hashtable<String, Object> info = new Hashtable<String, Object>();
		info.put("purchaseProductID", HINT);
		// Placement content asking to buy a paid sku completes the purchase, giving count 1 and
		// purchaseResult true. No extra idle is needed, since post already idles.
		post("BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE", info);
		assertEquals(1, GameBridge.getPurchasedCount(HINT));
		assertTrue(logs("Callback").contains("purchaseResult true"));
	}
}
