/*
 * Stand-in for the publisher SDK's store (com.bigfishgames.bfglib.bfgpurchase); no store is
 * reachable here. It answers unpaid: only a sku that a test's own markPaid call set completes a
 * purchase or a restore. A completed purchase is held until it is consumed; consuming ends the
 * holding only, the user still pays when asked again. Outcomes arrive as notifications, as from
 * the real store. The store's state lives as long as the running application.
 */
package com.bigfishgames.bfglib.bfgpurchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgSettings;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public abstract class bfgPurchase {
    protected static final String TAG = "bfgPurchase";
    private static Context owner = null;
    private static bfgPurchase google;
    private static bfgPurchase amazon;

    private final Set<String> paidSkus = new HashSet<String>();
    private final Set<String> heldSkus = new HashSet<String>();
    private final Hashtable<String, Hashtable<String, Object>> products = new Hashtable<String, Hashtable<String, Object>>();

    /** The Amazon store when the app_store setting is "amazon", the Google store otherwise. */
    public static synchronized bfgPurchase sharedInstance() {
        if (owner != bfgManager.getBaseContext()) {
            owner = bfgManager.getBaseContext();
            google = new bfgPurchaseGoogle();
            amazon = new bfgPurchaseAmazon();
        }
        return bfgSettings.getString("app_store", "google").equalsIgnoreCase("amazon") ? amazon : google;
    }

    public abstract String getAppstoreName();

    /** Test only: this user pays for the sku when asked, and already holds it. */
    public void markPaid(String sku) {
        paidSkus.add(sku);
        heldSkus.add(sku);
    }

    public void setupService(Activity activity) {
        Log.i(TAG, getAppstoreName() + " setupService");
    }

    public boolean startUsingService() {
        Log.i(TAG, getAppstoreName() + " startUsingService");
        return true;
    }

    public void stopUsingService() {
        Log.i(TAG, getAppstoreName() + " stopUsingService");
    }

    public void resumeUsingService() {
        Log.i(TAG, getAppstoreName() + " resumeUsingService");
    }

    public void cleanupService() {
        Log.i(TAG, getAppstoreName() + " cleanupService");
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, getAppstoreName() + " handleActivityResult " + requestCode + " " + resultCode);
    }

    public boolean acquireProductInformation(String sku) {
        Hashtable<String, Object> info = new Hashtable<String, Object>();
        info.put("productId", sku);
        products.put(sku, info);
        post("NOTIFICATION_PURCHASE_PRODUCTINFORMATION", sku);
        return true;
    }

    /** Null until acquireProductInformation asked for the sku. */
    public Hashtable<String, Object> productInformation(String sku) {
        return products.get(sku);
    }

    public boolean canStartPurchase(String sku) {
        return products.containsKey(sku);
    }

    /** False, and nothing posted, for a sku whose product information was never asked for. */
    public boolean beginPurchase(String sku) {
        Log.i(TAG, getAppstoreName() + " beginPurchase " + sku);
        if (!products.containsKey(sku)) {
            return false;
        }
        post("NOTIFICATION_PURCHASE_ASKUSER", sku);
        return true;
    }

    public void completePurchase(String sku) {
        boolean paid = paidSkus.contains(sku);
        if (paid) {
            heldSkus.add(sku);
        }
        post(paid ? "NOTIFICATION_PURCHASE_SUCCEEDED" : "NOTIFICATION_PURCHASE_FAILED", sku);
    }

    public void restorePurchase() {
        for (String sku : heldSkus) {
            post("NOTIFICATION_RESTORE_SUCCEEDED", sku);
        }
        post("NOTIFICATION_RESTORE_COMPLETED", null);
    }

    public void restorePurchase(String sku) {
        if (heldSkus.contains(sku)) {
            post("NOTIFICATION_RESTORE_SUCCEEDED", sku);
        }
        post("NOTIFICATION_RESTORE_COMPLETED", null);
    }

    public void consumePurchase(String sku) {
        post(heldSkus.remove(sku) ? "NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED" : "NOTIFICATION_PURCHASE_CONSUMPTION_FAILED", sku);
    }

    protected static void post(String name, Object object) {
        Log.i(TAG, name + " " + object);
        NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(name, object), 0L);
    }
}
