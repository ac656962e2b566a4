/*
 * Simulates an in-app purchase by asking the user to confirm buying a product whose ID arrives in
 * the launching intent, then broadcasts the result through NSNotificationCenter. onCreate stores
 * the product ID and registers this activity for the purchase-complete notification. Each time the
 * activity resumes, a new yes/no dialog is built and shown. Either button posts an outcome
 * notification followed by the complete notification, which comes back to
 * onPurchaseProductCompleted and closes the activity. The static _activity reference, set in
 * onCreate, serves as the dialog's context and as the target for running finish on the UI thread.
 */
package com.telbelor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;

public class DebugPurchaseActivity extends FragmentActivity {
	
	private static final String TAG = "DebugPurchaseActivity";
	/**
	 * Holds the most recently created instance; onResume and onPurchaseProductCompleted rely on it
	 * being set by onCreate first.
	 */
	private static DebugPurchaseActivity _activity;
	/**
	 * Starts empty and is overwritten in onCreate; if the intent lacks the extra, getStringExtra
	 * returns null and the dialog shows "null".
	 */
	private String sProductId = "";
	/**
	 * Records which dialog button was pressed last: true for Yes, false for No.
	 */
	private Boolean bPurchaseSucceeded = false;

	@Override
	public void onBackPressed() {
		Log.d(TAG,"onBackPressed");
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		_activity = this;
		
		// Exceptions are only logged, so a failure here can leave the product ID empty and the
		// completion observer unregistered.
		try{
			
			// Save product ID
			sProductId = getIntent().getStringExtra(DebugPurchase.BUY_PRODUCT);
			Log.d(TAG,"onCreate sProductId = "+sProductId);
			
			// Notifications.
        	NSNotificationCenter.defaultCenter().addObserver(this, "onPurchaseProductCompleted", DebugPurchase.DEBUG_NOTIFICATION_PURCHASE_COMPLETE, null);
        	
		}catch(Exception e){
			Log.e(TAG," - onCreate:"+(e.getMessage()==null?"onCreate failed!":e.getMessage()));
		}
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		try {
			Log.d(TAG,"On destroy - Destroy Activity");
						
            super.onDestroy();
        }
        catch (Exception e) {
            Log.e(TAG," - onDestroy:"+(e.getMessage()==null?"onDestroy failed!":e.getMessage()));
        }
	}
	

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		try{
			super.onPause();
		}catch(Exception e){
			Log.e(TAG," - onPause:"+(e.getMessage()==null?"onPause failed!":e.getMessage()));
		}
	}
	
	/**
	 * The notification center finds this method by the name string passed to addObserver, so it
	 * must stay public with this name and parameter. It finishes on any complete notification; the
	 * sku is only logged, not compared with sProductId.
	 */
	public void onPurchaseProductCompleted(NSNotification notification) {
		Log.d(TAG, "onPurchaseProductCompleted");
		String sku = (String) notification.getObject();
		Log.d(TAG,"onPurchaseProductCompleted sku = "+sku);
		// Posting finish through runOnUiThread makes it run on the UI thread whichever thread
		// delivers the notification.
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		try{
			super.onResume();
			
			Log.d(TAG,"onResume sProductId = "+sProductId);
			
			// Build alert box.
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			builder.setMessage("Do you buy \"" + sProductId + "\"?");
			builder.setTitle("Debug purchase");
			// Yes posts the debug success, then the generic success, then complete; complete goes
			// last so listeners see the outcome before this activity closes.
			builder.setPositiveButton("Yes", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					bPurchaseSucceeded = true;
					// Purchase success notification.
					NSNotificationCenter.defaultCenter().postNotification(
							NSNotification
									.notificationWithName(
											DebugPurchase.DEBUG_NOTIFICATION_PURCHASE_SUCCEEDED,
											sProductId), 0L);
					// Purchase success notification.
					NSNotification notification = NSNotification.notificationWithName(
							"NOTIFICATION_PURCHASE_SUCCEEDED", sProductId);
					NSNotificationCenter.defaultCenter().postNotification(notification, 0L);
					// Purchase complete notification.
					NSNotificationCenter.defaultCenter().postNotification(NSNotification
							.notificationWithName(DebugPurchase.DEBUG_NOTIFICATION_PURCHASE_COMPLETE,
													sProductId), 0L);
				}
			});
			// No mirrors Yes with the failure names and still posts complete, so the activity
			// closes after either choice.
			builder.setNegativeButton("No", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					bPurchaseSucceeded = false;
					// Purchase failed notification.
					NSNotificationCenter.defaultCenter().postNotification(
							NSNotification
									.notificationWithName(
											DebugPurchase.DEBUG_NOTIFICATION_PURCHASE_FAILED,
											sProductId), 0L);
					// Purchase error notification.
					NSNotificationCenter.defaultCenter().postNotification(
							NSNotification.notificationWithName(
									"NOTIFICATION_PURCHASE_FAILED",
									sProductId), 0L);
					// Purchase complete notification.
					NSNotificationCenter.defaultCenter().postNotification(NSNotification
							.notificationWithName(DebugPurchase.DEBUG_NOTIFICATION_PURCHASE_COMPLETE,
													sProductId), 0L);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}catch(Exception e){
			Log.e(TAG,
					" - onResume:" + (e.getMessage() == null ? "onResume failed!"
							: e.getMessage()));
		}
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		try{
			super.onStart();
		}catch(Exception e){
			Log.e(TAG," - onStart:"+(e.getMessage()==null?"onStart failed!":e.getMessage()));
		}
	}
	
	@Override
	protected void onStop() {
		Log.d(TAG,"onStop");
		try{
			if(bPurchaseSucceeded){
			}
			super.onStop();
		}catch(Exception e){
			Log.e(TAG," - onStop:"+(e.getMessage()==null?"onStop failed!":e.getMessage()));
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {				
        Log.d(TAG,"onWindowFocusChanged hasFocus = "+hasFocus);
        if(hasFocus){
        	Log.d(TAG,"onWindowFocusChanged");
        }
    } 
}
