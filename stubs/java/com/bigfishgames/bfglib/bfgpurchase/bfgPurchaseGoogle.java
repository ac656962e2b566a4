/* Stand-in for the publisher SDK's Google Play store (see bfgPurchase): billing reports ready once set up. */
package com.bigfishgames.bfglib.bfgpurchase;

import android.app.Activity;

public class bfgPurchaseGoogle extends bfgPurchase {
    public String getAppstoreName() {
        return "Google";
    }

    @Override
    public void setupService(Activity activity) {
        super.setupService(activity);
        post("NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED", null);
    }
}
