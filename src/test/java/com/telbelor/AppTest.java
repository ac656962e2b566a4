/*
 * Gives every test a fresh NeActivity under Robolectric. startApp mounts a fake external storage,
 * then takes the activity through create, start and resume. It then keeps its ExternalTools,
 * drains the main looper and clears the log, so each test begins with an empty log. The helpers
 * drive the paused main looper, post SDK notifications, cut the network and read messages by tag;
 * log lines are how the tests see what the code did.
 */
package com.telbelor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts NeActivity as Android does, and lets tests act as the game, the player or the SDK. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected NeActivity activity;
	protected ExternalTools tools;

	@Before
	public void startApp() {
		// Mounted before the activity starts, so code that writes to public storage finds a
		// mounted sdcard.
		ShadowEnvironment.setExternalStorageState(ShadowEnvironment.addExternalDir("sdcard"), Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(NeActivity.class).setup().get();
		tools = activity.getExternalTools();
		idle();
		// Cleared after the start-up logging, so logs() sees only what the test itself triggers.
		ShadowLog.clear();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets a background thread of the code reach the main thread, then runs what it posted. */
	protected static void idleAfter(long ms) throws InterruptedException {
		Thread.sleep(ms);
		idle();
	}

	protected static void post(String name, Object object) {
		NSNotificationCenter.defaultCenter().postNotification(NSNotification.notificationWithName(name, object), 0L);
		// Idles right after posting, so any work the observers queued on the main looper has run
		// before post returns.
		idle();
	}

	protected void goOffline() {
		// A null active network is what the code reads as offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
