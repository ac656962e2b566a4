/*
 * Stand-in for the native game's side of the bridge (the game is not part of this project): logs
 * what the game is told, and answers the app's string resources by name.
 */
package com.telbelor;

import android.content.Context;
import android.util.Log;

import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgutils.bfgUtils;

public class Callback {
    private static final String TAG = "Callback";

    public static void purchaseResult(boolean isSuccess) {
        Log.i(TAG, "purchaseResult " + isSuccess);
    }

    public static void fullHideWait() {
        Log.i(TAG, "fullHideWait");
    }

    public static String getStringById(String id) {
        Context context = bfgManager.getBaseContext();
        return context.getString(bfgUtils.getResourceId(context, "string", id));
    }
}
