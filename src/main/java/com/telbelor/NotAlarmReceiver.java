/*
 * Starts NotDownloaderService through the receiving context whenever any broadcast arrives. It
 * ignores the incoming intent and passes on no extras, so the activity need not be running.
 */
package com.telbelor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** The download retry alarm: starts NotDownloaderService again. */
public class NotAlarmReceiver extends BroadcastReceiver {
	private static final String TAG = "NotAlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive");
		context.startService(new Intent(context, NotDownloaderService.class));
	}
}
