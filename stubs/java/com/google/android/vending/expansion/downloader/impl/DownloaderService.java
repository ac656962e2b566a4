/*
 * Stand-in for Google Play's expansion-file downloader (no registry serves it). When started it
 * asks the licence server for the expansion file; the stand-in licence server always refuses, so
 * nothing is downloaded and the service stops itself.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "licence check for " + getPackageName() + ": refused by the licence server, nothing downloaded");
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Null here; the library's DownloaderService returns its messenger's binder so clients can
     * bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
