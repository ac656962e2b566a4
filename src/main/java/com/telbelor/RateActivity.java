/*
 * Shows a bfgRating prompt from its own activity and finishes itself once the prompt is done.
 * onCreate reads a command extra and registers for the rating alert opened and closed
 * notifications; onResume starts either the feedback flow or a significant-event rating prompt
 * depending on that command. The alert notifications, focus changes and OnStartActivity set flags
 * that finishIfNeeded combines to decide whether to finish. The static sRateActivity lets
 * OnStartActivity and finishIfNeeded reach the live instance, and onDestroy clears it.
 */
package com.telbelor;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgRating;

/**
 * RateActivity is a proxy class to show the rating and feedback prompts.
 */
public class RateActivity extends FragmentActivity {

    private static final String TAG = "RateActivity";
    /**
     * The last created instance until it is destroyed. Static methods and finishIfNeeded act on it.
     */
    private static RateActivity sRateActivity = null;
    
    /**
     * Replaced by the intent extra in onCreate; if the extra is absent it becomes null and
     * onResume's compareTo throws, which is caught and logged.
     */
    private String sCommand = "";
    
    /**
     * Set by OnStartActivity while an alert is open; it blocks one finishIfNeeded pass unless
     * bFinish is true, and that pass clears it.
     */
    private boolean bLockFinish = false;
    private volatile boolean bAlertOpened = false;
    private volatile boolean bAlertClosed = false;
    /**
     * Refreshed from canShowMainMenuRateButton when the alert closes.
     */
    private volatile boolean bRatingEnabled = true;
    private volatile boolean bSurvey = false;
    /**
     * Refreshed from canShowMainMenuRateButton on every resume.
     */
    private volatile boolean bRatingEnabledIfSurvey = true;
    private volatile boolean bHasFocus = false;
    private volatile boolean bAlertClosing = false;
    
    public static void OnStartActivity() {
    	Log.d(TAG, "OnStartActivity");
    	
    	// Only affects the live instance, and only while its alert is open.
    	if (sRateActivity != null && sRateActivity.bAlertOpened) {  
    		Log.d(TAG, "OnStartActivity sRateActivity.bLockFinish = " + sRateActivity.bLockFinish);
    		sRateActivity.bLockFinish = true;
    	}
    }
    
    private void finishIfNeeded() {
    	Log.d(TAG, "finishIfNeeded bAlertOpened = " + bAlertOpened + "; bAlertClosed = " + bAlertClosed);
		// Falls back to NeActivity's instance when there is no parent; the cast below needs the
		// activity to be a NeActivity.
		Activity activity = sRateActivity.getParent();
		if (activity == null) {
			Log.d(TAG, "finishIfNeeded getParent is null");
			activity = NeActivity.getInstance();
		}
		boolean bStopped = ((NeActivity)activity).isStopped();
		Log.d(TAG, "finishIfNeeded bStopped = " + bStopped + "; bLockFinish = " + bLockFinish);
		
    	Log.d(TAG, "finishIfNeeded bRatingEnabled = " + bRatingEnabled + "; bRatingEnabledIfSurvey = " + bRatingEnabledIfSurvey + "; bHasFocus = " + bHasFocus);
		// For example, stopped, without focus and with rating unavailable after resume gives true;
		// so does rating unavailable in both checks.
		boolean bFinish = (bStopped && !bHasFocus && !bRatingEnabledIfSurvey) ||
				(!bRatingEnabled && !bRatingEnabledIfSurvey);
		// Also finishes after the alert has closed with rating off but available at resume, or
		// while an alert is closing with rating still available.
		if (!bFinish && bAlertClosed && !bRatingEnabled && bRatingEnabledIfSurvey) {
			bFinish = true;
		} else if (!bFinish && bAlertClosing && bRatingEnabled) {
			bFinish = true;
		}
		// Finishing also needs the parent not stopped and an alert opened or closed; with
		// bLockFinish true and bFinish false the activity stays.
		if ((bFinish || !bLockFinish) && !bStopped && (bAlertOpened || bAlertClosed)) {   
			// Both flags are reset before posting, so a later call does not post a second finish.
			bAlertOpened = false;
			bAlertClosed = false;
			sRateActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}

		// The lock lasts for one pass only.
		bLockFinish = false;
    }
    
    public void _ratingAlertClosed(NSNotification notification) {
    	bAlertClosing = true;
    	// Called before bAlertClosed is set, so this finish check depends on bAlertOpened.
    	bRatingEnabled = bfgRating.sharedInstance().canShowMainMenuRateButton();
    	Log.d(TAG, "_ratingAlertClosed bRatingEnabled = " + bRatingEnabled);
    	if (bRatingEnabled) {
    		finishIfNeeded();
    	}
    	bAlertClosed = true;
    }
    
    public void _ratingAlertOpened(NSNotification notification) {
    	Log.d(TAG, "_ratingAlertOpened");
		bAlertOpened = true;
    }
    
    @Override
    public boolean isChangingConfigurations() {
        // Below Honeycomb (API 11), any pending configuration change counts as changing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            return super.isChangingConfigurations();
         
        return getChangingConfigurations() != 0;
    }
    
    @Override
    public void onBackPressed() {
       	Log.d(TAG, "onBackPressed");
    	super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Set before reading the intent, so static access works even if the rest of onCreate
        // fails.
        sRateActivity = this;
        try {
            Intent intent = getIntent();
            sCommand = intent.getStringExtra(ExternalTools.EXTRA_MESSAGE);
            Log.d(TAG, "onCreate message = " + sCommand);
            NSNotificationCenter.defaultCenter().addObserver(this, "_ratingAlertOpened", "BFGRATING_NOTIFICATION_RATING_ALERT_OPENED", null);
    		NSNotificationCenter.defaultCenter().addObserver(this, "_ratingAlertClosed", "BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED", null);
        } catch (Exception e) {
            String error = e.getMessage();
            Log.e(TAG, " - onCreate:" + (error == null ? "onCreate failed!" : error));
        }
    }
    
    @Override
    protected void onDestroy() {
    	Log.d(TAG, "onDestroy");
        try {
    		Log.d(TAG, "On destroy - Destroy Activity");
            NSNotificationCenter.defaultCenter().removeObserver(this);
            // Cleared only while it still points to this instance, so a newer instance stays
            // reachable.
            if (sRateActivity == this)
                sRateActivity = null;
            super.onDestroy();
        } catch (Exception e) {
            String error = e.getMessage();
            Log.e(TAG, " - onDestroy:" + (error == null ? "onDestroy failed!" : error));
        }
    }
    
    @Override
    protected void onPause() {
    	Log.d(TAG, "onPause");
        try {
            super.onPause();
        } catch (Exception e) {
            String error = e.getMessage();
            Log.e(TAG, " - onPause:" + (error == null ? "onPause failed!" : error));
        }
    }
    
    @Override
    protected void onResume() {
    	Log.d(TAG, "onResume");
        try {
            super.onResume();
            // Runs on every resume, so each resume starts the feedback or rating call again.
            bRatingEnabledIfSurvey = bfgRating.sharedInstance().canShowMainMenuRateButton();
            Log.d(TAG, "onResume sCommand = " + sCommand + "; bRatingEnabledIfSurvey = " + bRatingEnabledIfSurvey);
            if (sCommand.compareTo("mainMenuGiveFeedback") == 0)
            {
            	bfgRating.sharedInstance().mainMenuGiveFeedback(sRateActivity);
            	bSurvey = true;
            } else {
                bfgRating.sharedInstance().userDidSignificantEvent(sRateActivity);        	
            }
        } catch (Exception e) {
            String error = e.getMessage();
            Log.e(TAG, " - onResume:" + (error == null ? "onResume failed!" : error));
        }
    }
    
    @Override
    protected void onStart() {
    	Log.d(TAG, "onStart");
        try {
            super.onStart();
        } catch (Exception e) {
            String error = e.getMessage();
            Log.e(TAG, " - onStart:" + (error == null ? "onStart failed!" : error));
        }
    }
    
    @Override
    protected void onStop() {
    	Log.d(TAG, "onStop");
        try {
            super.onStop();
        } catch (Exception e) {
            String error = e.getMessage();
            Log.e(TAG, " - onStop:" + (error == null ? "onStop failed!" : error));
        }
    }
             
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	Log.d(TAG, "onWindowFocusChanged hasFocus = " + hasFocus);
    	if (hasFocus) {
    		Log.d(TAG, "onWindowFocusChanged bRatingEnabled = " + bRatingEnabled + " bSurvey = " + bSurvey);
    		// The first focus gain with rating off and no survey only sets bSurvey, so the next
    		// focus gain tries to finish.
    		if (bSurvey || bRatingEnabled) {
    			finishIfNeeded();
    		} else {
    			bSurvey = true;
    		}
    	}
    	// Recorded after the finish check, so finishIfNeeded sees the previous focus value.
    	bHasFocus = hasFocus;
    }
}
