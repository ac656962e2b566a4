/*
 * Static entry points that forward game requests to the bfg library and to PurchaseController, so
 * callers need no object references. The base context and parent activity are fetched from
 * bfgManager on every call rather than cached, so each call uses whatever the manager holds at
 * that moment. Purchase calls go through PurchaseController's singleton, except the SKU prefix and
 * store name, which are read statically.
 */
package com.telbelor;

import android.app.Activity;
import android.content.Context;

import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgRating;
import com.bigfishgames.bfglib.bfgSplash;
import com.bigfishgames.bfglib.bfgutils.bfgUtils;

public class GameBridge {
    public static Context getBaseContext() {
        return bfgManager.getBaseContext();
    }
    public static Activity getParentViewController() {
        return bfgManager.getParentViewController();
    }
    /**
     * Arguments pass through in order; Progressor makes the same bfgUtils call with the resource
     * type "string" first and the resource name second, and treats an id above zero as found.
     */
    public static int getResourceId(String pVariableName, String pResourcename) {
        return bfgUtils.getResourceId(bfgManager.getBaseContext(), pVariableName, pResourcename);
    }
    public static void displayAlertWithTitle(String pTitle, String pMessage) {
        bfgUtils.displayAlertWithTitle(bfgManager.getParentViewController(), pTitle, pMessage);
    }

    public static void showRatings() {
        bfgRating.sharedInstance().userDidSignificantEvent(bfgManager.getParentViewController());
    }
    
    // in-app purchase

    public static void buy(String sku) {
        PurchaseController.getInstance().buy(sku);
    }

    public static int getPurchasedCount(String sku) {
        return PurchaseController.getInstance().getPurchasedCount(sku);
    }

    public static void incrementInventoryCount(String sku) {
        PurchaseController.getInstance().incrementInventoryCount(sku);
    }
    
    public static void decrementInventoryCount(String sku) {
        PurchaseController.getInstance().decrementInventoryCount(sku);
    }

    /**
     * Read from the static field directly, without going through getInstance.
     */
    public static String getSkuPrefix(){
        return PurchaseController._sku_prefix;
    }
    
    public static String getBuyWallSku() {
        return PurchaseController.getInstance().getBuyWallSku();
    }
    
    public static String getStoreName() {
        return PurchaseController.getStoreName();
    }
    
    /**
     * isSuccess is unboxed before it reaches Callback, so a null argument throws
     * NullPointerException.
     */
    public static void purchaseResult(Boolean isSuccess, String storeId) {
        Callback.purchaseResult(isSuccess.booleanValue());
    }
    
    public static void persistentInventoryUpdated() {
    }
    
    public static void productInformationAvailable() {
    }
    
    public static void displayNewsletter() {
        bfgSplash.displayNewsletter(bfgManager.getParentViewController());
    }
    
    
    public static void setNewsletterSent(boolean isSent) {
        bfgSplash.setNewsletterSent(isSent);
    }
    
    public static void showMoreGames() {
        bfgManager.sharedInstance().showMoreGames();
    }
    
    public static void showSupport() {
        bfgManager.sharedInstance().showSupport();
    }
}
