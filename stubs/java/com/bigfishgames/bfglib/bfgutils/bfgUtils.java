/* Stand-in for the publisher SDK's utilities (com.bigfishgames.bfglib.bfgutils): resource ids by name, a plain alert. */
package com.bigfishgames.bfglib.bfgutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class bfgUtils {
    /** The id of the resource of that type and name in the app's package; 0 when absent. */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static void displayAlertWithTitle(final Activity activity, final String title, final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
