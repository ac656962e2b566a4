/*
 * Fakes store purchases through one process-wide instance. buy() launches DebugPurchaseActivity
 * with the sku as the BUY_PRODUCT extra. Any DEBUG_NOTIFICATION_PURCHASE_SUCCEEDED notification
 * that carries a sku is recorded. restore() answers through the same notification center that the
 * real store's notifications use.
 */
package com.telbelor;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;

import java.util.HashSet;
import java.util.Set;

/**
 * Debug store: DebugPurchaseActivity asks whether to buy, and restore gives back only what was
 * bought through it.
 */
public class DebugPurchase {
	private static final String TAG = "DebugPurchase";

	public static final String BUY_PRODUCT = "BUY_PRODUCT";
	public static final String DEBUG_NOTIFICATION_PURCHASE_SUCCEEDED = "DEBUG_NOTIFICATION_PURCHASE_SUCCEEDED";
	public static final String DEBUG_NOTIFICATION_PURCHASE_FAILED = "DEBUG_NOTIFICATION_PURCHASE_FAILED";
	public static final String DEBUG_NOTIFICATION_PURCHASE_COMPLETE = "DEBUG_NOTIFICATION_PURCHASE_COMPLETE";

	private static DebugPurchase instance = null;
	/**
	 * Skus seen in success notifications. They are held only in memory, so the set empties when
	 * the process ends, and repeats collapse into one entry.
	 */
	private Set<String> purchasedSkus = new HashSet<String>();

	private DebugPurchase() {
		// The observer method is named by a string, so renaming onPurchaseSucceeded breaks this
		// registration without a compile error. It runs once, because only getInstance calls the
		// constructor.
		NSNotificationCenter.defaultCenter().addObserver(this, "onPurchaseSucceeded", DEBUG_NOTIFICATION_PURCHASE_SUCCEEDED, null);
	}

	/**
	 * Synchronized so that two threads cannot create two instances, which would register two
	 * observers.
	 */
	public static synchronized DebugPurchase getInstance() {
		if (instance == null) {
			instance = new DebugPurchase();
		}
		return instance;
	}

	public void onPurchaseSucceeded(NSNotification notification) {
		Log.d(TAG, "onPurchaseSucceeded sku = " + notification.getObject());
		// The notification object must be the sku String; any other type throws ClassCastException
		// here.
		purchasedSkus.add((String) notification.getObject());
	}

	/** Starts DebugPurchaseActivity for the sku. */
	public void buy(Activity activity, String sku) {
		Log.d(TAG, "buy sku = " + sku);
		Intent intent = new Intent(activity, DebugPurchaseActivity.class);
		intent.putExtra(BUY_PRODUCT, sku);
		activity.startActivity(intent);
	}

	public void restore(String sku) {
		Log.d(TAG, "restore sku = " + sku);
		if (purchasedSkus.contains(sku)) {
			NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_RESTORE_SUCCEEDED", sku), 0L);
		}
		// The completed notification is posted on every call; it comes after the succeeded one
		// when the sku is known, and alone otherwise. Both carry the sku as their object.
		NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("NOTIFICATION_RESTORE_COMPLETED", sku), 0L);
	}
}
