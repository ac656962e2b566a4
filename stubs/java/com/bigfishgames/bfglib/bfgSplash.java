/* Stand-in for the publisher SDK's newsletter sign-up (com.bigfishgames.bfglib): no sign-up service here, the request is logged. */
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.util.Log;

public class bfgSplash {
    private static final String TAG = "bfgSplash";

    public static void displayNewsletter(Activity activity) {
        Log.i(TAG, "displayNewsletter requested by " + activity.getClass().getSimpleName());
    }

    public static void setNewsletterSent(boolean isSent) {
        bfgSettings.set("newsletter_sent", isSent);
    }

    public static boolean getNewsletterSent() {
        return bfgSettings.getBoolean("newsletter_sent", false);
    }
}
