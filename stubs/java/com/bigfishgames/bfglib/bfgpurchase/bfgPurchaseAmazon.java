/* Stand-in for the publisher SDK's Amazon store (see bfgPurchase): no Amazon account is signed in here. */
package com.bigfishgames.bfglib.bfgpurchase;

public class bfgPurchaseAmazon extends bfgPurchase {
    public String getAppstoreName() {
        return "Amazon";
    }

    public String getCurrentUser() {
        return "";
    }

    public boolean isPurchaseActive(String sku) {
        return false;
    }

    @Override
    public boolean canStartPurchase(String sku) {
        return !getCurrentUser().isEmpty() && super.canStartPurchase(sku);
    }
}
