/*
 * Connects bfg placement notifications to a game activity. The constructor subscribes the new
 * instance to four placement notifications. The loaded, closed and error handlers read the content
 * name and trigger from the notification's Hashtable only for logging, then update the static
 * isPlacementContentOpened flag or call back the activity. The flag is shared by all instances and
 * is volatile, so a write by a handler is seen by other threads that read it.
 */
package com.telbelor;

import android.util.Log;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;

import java.util.Hashtable;

/** Class for placements handling. Once created, provides notifications processing. */
public class PlacementController {
	private static final String TAG = "PlacementController";

	/**
	 * Set true when placement content loads and false when it closes.
	 */
	public static volatile boolean isPlacementContentOpened = false;

	/** Creates PlacementController instance.
	 * @param obj - placement activity
	 * @param sName - name
	 */
	public PlacementController (IPlacementActivity obj, String sName) {
		Log.d(TAG, "PlacementController" + " name = " + sName);

		this.placementActivity = obj;
		this.sName = sName;

		// The second argument names the handler method on this object, so renaming a handler means
		// changing its string here.
		NSNotificationCenter.defaultCenter().addObserver(this, "notification_unlock_reward", "BFG_NOTIFICATION_PLACEMENT_CONTENT_UNLOCK_REWARD", null);
		NSNotificationCenter.defaultCenter().addObserver(this, "notification_placement_content_loaded", "BFG_NOTIFICATION_PLACEMENT_CONTENT_LOADED", null);
		NSNotificationCenter.defaultCenter().addObserver(this, "notification_placement_content_closed", "BFG_NOTIFICATION_PLACEMENT_CONTENT_CLOSED", null);
		NSNotificationCenter.defaultCenter().addObserver(this, "notification_placement_content_error", "BFG_NOTIFICATION_PLACEMENT_CONTENT_ERROR", null);
	}

	/** Notification unlock reward. */
	public void notification_unlock_reward (NSNotification notification) {
		Log.i(TAG, "notification_unlock_reward");
	}

	/** Notification placement content loaded. */
	public void notification_placement_content_loaded (NSNotification notification) {
		Log.i(TAG, "notification_placement_content_loaded");
    	// The notification object must be a Hashtable: anything else throws ClassCastException,
    	// and null makes info.get throw NullPointerException. A missing contentTrigger is logged
    	// as an empty name.
    	Hashtable info = (Hashtable)notification.getObject();
		
		String contentName = (String)info.get("contentName");
		Object contentTrigger = info.get("contentTrigger");
		String triggerKeyName = "";
		if (contentTrigger != null) {
			triggerKeyName = contentTrigger.toString();
		}

		Log.d(TAG, "notification_placement_content_loaded name = " + contentName + "; triggerKeyName = " + triggerKeyName);

		isPlacementContentOpened = true;
	}

	/** Notification placement content closed. */
	public void notification_placement_content_closed (NSNotification notification) {
		Log.i(TAG, "notification_placement_content_closed");
    	Hashtable info = (Hashtable)notification.getObject();
		
		String contentName = (String)info.get("contentName");
		Object contentTrigger = info.get("contentTrigger");
		String triggerKeyName = "";
		if (contentTrigger != null) {
			triggerKeyName = contentTrigger.toString();
		}

		Log.d(TAG, "notification_placement_content_closed name = " + contentName + "; triggerKeyName = " + triggerKeyName);

		isPlacementContentOpened = false;
		// The flag is cleared before the callback, so the activity already sees the content as
		// closed.
		this.placementActivity.onPlacementContentClosed();
	}

	/** Notification placement content error. */
	public void notification_placement_content_error (NSNotification notification) {
		Log.i(TAG, "notification_placement_content_error");
    	Hashtable info = (Hashtable)notification.getObject();
		
		String contentName = (String)info.get("contentName");
		Object contentTrigger = info.get("contentTrigger");
		String triggerKeyName = "";
		if (contentTrigger != null) {
			triggerKeyName = contentTrigger.toString();
		}

		Log.d(TAG, "notification_placement_content_error name = " + contentName + "; triggerKeyName = " + triggerKeyName);

		// An error is handed to the activity through the same callback as a normal close.
		this.placementActivity.onPlacementContentClosed();
	}

	/**
	 * Receives onPlacementContentClosed from the closed and error handlers.
	 */
	private IPlacementActivity placementActivity = null;
	private String sName = "";
}
