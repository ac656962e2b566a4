/*
 * Stand-in for the publisher SDK's reporting (com.bigfishgames.bfglib.bfgreporting): each report
 * is logged. Reports are placement triggers too; with no placement service here, each is answered
 * with BFG_NOTIFICATION_PLACEMENT_CONTENT_ERROR naming the report as its contentTrigger.
 */
package com.bigfishgames.bfglib.bfgreporting;

import android.util.Log;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;

import java.util.Arrays;
import java.util.Hashtable;

public class bfgReporting {
    private static final bfgReporting instance = new bfgReporting();

    public static bfgReporting sharedInstance() {
        return instance;
    }

    public void logEvent(String name) {
        report("logEvent", name);
    }

    static void report(String name, Object... args) {
        Log.i("bfgReporting", name + " " + Arrays.toString(args));
        Hashtable<String, Object> info = new Hashtable<String, Object>();
        info.put("contentTrigger", name);
        NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName("BFG_NOTIFICATION_PLACEMENT_CONTENT_ERROR", info), 0L);
    }
}
