/*
 * Stand-in for the publisher SDK's manager (com.bigfishgames.bfglib): holds the activity it was
 * initialised with, checks connectivity, opens web pages and logs the publisher pages and ads it
 * is asked for (no publisher service here). Posts "bfg_app_resume" when that activity resumes
 * after a pause.
 */
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.bigfishgames.bfglib.bfgutils.bfgUtils;

public class bfgManager {
    private static final String TAG = "bfgManager";
    private static final bfgManager instance = new bfgManager();
    private static Activity parentActivity = null;
    private static Application application = null;
    private static boolean parentPaused = false;

    public static void initializeWithActivity(Activity activity, Bundle savedInstanceState) {
        Log.i(TAG, "initializeWithActivity " + activity.getClass().getSimpleName());
        parentActivity = activity;
        parentPaused = false;
        if (application != activity.getApplication()) {
            application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityPaused(Activity a) {
                    if (a == parentActivity) {
                        parentPaused = true;
                    }
                }
                public void onActivityResumed(Activity a) {
                    if (a == parentActivity && parentPaused) {
                        parentPaused = false;
                        NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("bfg_app_resume", null), 0L);
                    }
                }
                public void onActivityCreated(Activity a, Bundle state) {}
                public void onActivityStarted(Activity a) {}
                public void onActivityStopped(Activity a) {}
                public void onActivitySaveInstanceState(Activity a, Bundle state) {}
                public void onActivityDestroyed(Activity a) {}
            });
        }
    }

    public static boolean isInitialized() {
        return parentActivity != null;
    }

    public static bfgManager sharedInstance() {
        return instance;
    }

    public static Context getBaseContext() {
        return parentActivity.getApplicationContext();
    }

    public static Activity getParentViewController() {
        return parentActivity;
    }

    public boolean checkForInternetConnection(boolean showAlert) {
        boolean online = bfgReachability.reachabilityForInternetConnection().currentReachabilityStatus() != 0;
        if (!online && showAlert) {
            bfgUtils.displayAlertWithTitle(parentActivity, "No internet connection", "Connect to the internet and try again.");
        }
        return online;
    }

    public void showWebBrowser(String url) {
        Log.i(TAG, "showWebBrowser " + url);
        parentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void showMoreGames() {
        Log.i(TAG, "showMoreGames");
    }

    public void showSupport() {
        Log.i(TAG, "showSupport");
    }

    public void showPrivacy() {
        Log.i(TAG, "showPrivacy");
    }

    public void showTerms() {
        Log.i(TAG, "showTerms");
    }

    public void startAds(int delay) {
        Log.i(TAG, "startAds delay = " + delay);
    }

    public void stopAds() {
        Log.i(TAG, "stopAds");
    }
}
