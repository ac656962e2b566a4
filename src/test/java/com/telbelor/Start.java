/*
 * Runs the app once as a visible smoke run. It sends logs to standard output, fakes a mounted
 * sdcard, and takes NeActivity through its full start-up. It then prints a few ExternalTools and
 * GameBridge answers. Nothing is asserted, so it passes unless start-up or a query throws.
 */
package com.telbelor;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric plays Android, the host, and runs NeActivity with the app's manifest and
 * resources; then a few of the calls that the native game makes at its main menu. Run it with
 * mvn -q test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		// Routes all Log output to the console, so every part's start-up lines show up.
		ShadowLog.stream = System.out;
		ShadowEnvironment.setExternalStorageState(ShadowEnvironment.addExternalDir("sdcard"), Environment.MEDIA_MOUNTED);
		NeActivity activity = Robolectric.buildActivity(NeActivity.class).setup().get();
		ExternalTools tools = activity.getExternalTools();
		System.out.println("ExternalTools.getLang: " + tools.getLang());
		System.out.println("ExternalTools.internetConnection: " + tools.internetConnection());
		System.out.println("ExternalTools.isRatedFunc: " + tools.isRatedFunc());
		System.out.println("GameBridge.getStoreName: " + GameBridge.getStoreName());
		System.out.println("GameBridge.getBuyWallSku: " + GameBridge.getBuyWallSku());
		// Reads the count for whatever sku getBuyWallSku returns, rather than a fixed name.
		System.out.println("GameBridge.getPurchasedCount: " + GameBridge.getPurchasedCount(GameBridge.getBuyWallSku()));
	}
}
