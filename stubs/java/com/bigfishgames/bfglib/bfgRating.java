/*
 * Stand-in for the publisher SDK's rating prompts (com.bigfishgames.bfglib): a small alert on the
 * given activity that posts the opened and closed notifications; rating opens the app's store
 * page and writes the rating_happened setting.
 */
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class bfgRating {
    private static final String TAG = "bfgRating";
    private static final bfgRating instance = new bfgRating();

    public static bfgRating sharedInstance() {
        return instance;
    }

    /** True until the user rated. */
    public boolean canShowMainMenuRateButton() {
        return !bfgSettings.getBoolean("rating_happened", false);
    }

    public void userDidSignificantEvent(Activity activity) {
        showPrompt(activity, "Enjoying the game? Please rate it.");
    }

    public void mainMenuGiveFeedback(Activity activity) {
        showPrompt(activity, "Tell us what you think: rate the game.");
    }

    public void mainMenuRateApp() {
        Activity activity = bfgManager.getParentViewController();
        Log.i(TAG, "mainMenuRateApp");
        bfgSettings.set("rating_happened", true);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    private void showPrompt(Activity activity, String message) {
        if (!canShowMainMenuRateButton()) {
            return;
        }
        Log.i(TAG, "showPrompt " + message);
        DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    mainMenuRateApp();
                }
                post("BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED");
            }
        };
        new AlertDialog.Builder(activity).setTitle("Rate").setMessage(message).setCancelable(false)
                .setPositiveButton("Rate", close).setNegativeButton("Not now", close).show();
        post("BFGRATING_NOTIFICATION_RATING_ALERT_OPENED");
    }

    private static void post(String name) {
        NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(name, null), 0L);
    }
}
