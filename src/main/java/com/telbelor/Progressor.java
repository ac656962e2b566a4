/*
 * Drives two loading indicators for one activity. The first is a general progress view, a dialog
 * or an in-activity bar chosen at construction. The second is a separately created ProgressDialog
 * for OBB loading, whose message shows a title plus a percentage or text. Every show, hide and
 * update is posted to the UI thread with runOnUiThread, so the visibility flags change only when
 * those runnables run, not when the public method returns. showLoadingAsync delays the general
 * view by two seconds on a helper thread, and hideLoading can cancel it in that window.
 */
package com.telbelor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgutils.bfgUtils;

/** Class for progress handling. */
public class Progressor {
	private final String TAG = "Progressor";

	public static final int PROGRESS_DIALOG = 0;
	public static final int PROGRESS_BAR = 1;

	/** Constructor.
	 * @param progressType - type of progress View (PROGRESS_DIALOG or PROGRESS_BAR)
	 */
	public Progressor(Activity neActivity, String name, int progressType) {
		Log.d(TAG, "Progressor"	+ " name = " + name);
		this.sNeActivity = neActivity;
		this.sName = name;
		// The window is captured once here. The show methods set its keep-screen-on flag and the
		// hide methods clear it once neither view is shown.
		this.currentWindow = this.sNeActivity.getWindow();

		// Any type other than PROGRESS_BAR, including an unknown value, selects the dialog.
		if (progressType == PROGRESS_BAR) {
			this.progress = new CustomProgressInActivity(this.sNeActivity, this.sName);
		} else
			this.progress = new CustomProgressDialog(this.sNeActivity, this.sName);

		Log.d(TAG, "Progressor" + " end");
	}

	public void setObbProgressTitle () {
		Log.d(TAG, "setObbProgressTitle");
		// The lookup runs on the calling thread and only the dialog update is posted. With an id
		// of 0 or below, the previous title is kept and an open dialog is still reset to it.
		int stringID = bfgUtils.getResourceId(bfgManager.getBaseContext(), "string", APP_LOADING_OBB);
		Log.d(TAG, "setObbProgressTitle" + " stringID = " + stringID);
		
		if (stringID > 0) {
			this.sObbFileLoadingText = bfgManager.getBaseContext().getResources().getString(stringID);
			Log.d(TAG, "setObbProgressTitle" + " sObbFileLoadingText = " + this.sObbFileLoadingText);
 		}
 		
		sNeActivity.runOnUiThread(new Runnable () {
			@Override
			public void run() {
				if (obbProgress != null) {
					obbProgress.setMessage(sObbFileLoadingText);
				}
	    	}
		});
	}
	
	public boolean isDialogShow() {
		Log.d(TAG, "isDialogShow" + " name = " + sName + "; bProgressVisible = " + bProgressVisible + "; bObbProgressVisible = " + bObbProgressVisible);
    	// Because the flags are set on the UI thread, this can still return false right after a
    	// show call returns.
    	return bProgressVisible || bObbProgressVisible;
    }

	private static final String APP_LOADING_OBB = "app_loadingobb";
	/** Shows progress Dialog / ProgressBar. */
	public void showLoading() {
		Log.d(TAG, "showLoading" + " name = " + sName);
	
		sNeActivity.runOnUiThread(new Runnable () {
			@Override
			public void run() {
				Log.d(TAG, "showLoading progress" + " runOnUiThread bProgressVisible = " + bProgressVisible);
				if (!bProgressVisible) {
					if (progress != null) {
						bProgressVisible = true;
						currentWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						Log.d(TAG, "showLoading progress" + " show");
						progress.show();
					}

					if (toast != null) {
						Log.d(TAG, "showLoading toast" + " show");
						toast.show();
					}
					
					bProgressVisible = true;
				}
				
				Log.d(TAG, "showLoading" + " end");
			}
		});
	}

	/**
	 * At most one delay thread exists at a time; a finished one is kept until the next
	 * showLoadingAsync replaces it.
	 */
	private Thread showLoadingThread = null;

	/**
	 * Set by the delay thread when it starts, and cleared by hideLoading or after the delayed
	 * show; the delayed runnable shows nothing once it is cleared.
	 */
	private volatile boolean bProgressShowPending = false;
	/** Shows progress View asynchronously. */
	public void showLoadingAsync() {
		Log.d(TAG, "showLoadingAsync" + " name = " + sName + "; showLoadingThread = " + showLoadingThread);
	
		if (showLoadingThread == null) {
			showLoadingThread = new Thread(
				new Runnable(){
					public void run(){
						try {
							Log.d(TAG, "showLoadingThread" + " starting...");
							bProgressShowPending = true;
							// If the sleep is interrupted, the show is posted early rather than
							// cancelled.
							Thread.sleep(2000, 0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				   	
				   		sNeActivity.runOnUiThread(new Runnable(){
							public void run() {
								Log.d(TAG, "showLoadingAsync progress" + " runOnUiThread bProgressShowPending = " + bProgressShowPending);
								// Example: showLoadingAsync at 0 s and hideLoading at 1 s clear
								// the flag, so at 2 s this runnable skips the show. If showLoading
								// has already displayed the view, the inner check prevents a
								// second show.
								if (bProgressShowPending) {
									if (!bProgressVisible) {
										Log.d(TAG, "showLoadingAsync progress" + " show");
										bProgressVisible = true;
										currentWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
										progress.show();
									}

									bProgressShowPending = false;
									Log.d(TAG, "showLoadingAsync" + " end");
								}
							}
						});
					}
				}
			);
			
			showLoadingThread.start();
		} else {
			// A Thread cannot be started twice, so a finished one is replaced by a new thread.
			// While the thread is alive or a show is pending, the call is ignored.
			boolean bAlive = showLoadingThread.isAlive();
			
			Log.d(TAG, "showLoadingAsync"	+ " bAlive = " + bAlive + "; bProgressShowPending = " + bProgressShowPending);
		
			if (!bAlive && !bProgressShowPending) {
				showLoadingThread = null;
				showLoadingAsync();
			}
		}
	}

	/** Hides progress Dialog / ProgressBar. */
	public void hideLoading() {
		Log.d(TAG, "hideLoading" + " name = " + sName);
		sNeActivity.runOnUiThread(new Runnable () {
			@Override
			public void run() {
				Log.d(TAG, "hideLoading" + " runOnUiThread bProgressVisible = " + bProgressVisible + "; bProgressShowPending = " + bProgressShowPending);
				// This also cancels a pending showLoadingAsync, even during the wait with nothing
				// shown yet.
				bProgressShowPending = false;
				if (bProgressVisible) {
					if (progress != null) {
						Log.d(TAG, "hideLoading progress" + " hide");
						// The OBB dialog, while shown, keeps the screen on.
						if (!bObbProgressVisible)
							currentWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						progress.hide();
					}

					if (toast != null) {
						Log.d(TAG, "hideLoading toast" + " cancel");
						toast.cancel();
					}
					
					bProgressVisible = false;
				}
				
				Log.d(TAG, "hideLoading" + " end");
			}
		});
	}

	/** Shows ProgressDialog, creating it if needed. */
	public void obbProgressShow() {
		sNeActivity.runOnUiThread(new Runnable () {
			@Override
			public void run() {
				Log.d(TAG, "obbProgressShow" + " runOnUiThread bObbProgressVisible = " + bObbProgressVisible);
				if (!bObbProgressVisible) {
					bObbProgressVisible = true;
					
					currentWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					// The dialog is created once and reused; each show resets its progress to 0
					// and its message to the plain title.
					if (obbProgress == null) {
						obbProgress = new ProgressDialog(sNeActivity);
						// With a maximum of 100, the int passed to setObbProgress acts as a
						// percentage.
						obbProgress.setMax(100);
						obbProgress.setCancelable(false);
						obbProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						obbProgress.setIndeterminate(false);
					}
					
					obbProgress.setMessage(sObbFileLoadingText);
					obbProgress.setProgress(0);
					obbProgress.show();

					Log.d(TAG, "obbProgressShow" + " progress show");
				}
			}
		});
	}

	/** Hides ProgressDialog. */
	public void obbProgressHide() {
		Log.d(TAG, "obbProgressHide");
		
		sNeActivity.runOnUiThread(new Runnable () {
			@Override
			public void run() {
				Log.d(TAG, "obbProgressHide" + " runOnUiThread bObbProgressVisible = " + bObbProgressVisible);
				if (bObbProgressVisible) {
					bObbProgressVisible = false;
	
					if (obbProgress != null) {
						Log.d(TAG, "obbProgressHide" + " progress hide");
						// The view from showLoading, while shown, keeps the screen on.
						if (!bProgressVisible)
							currentWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						obbProgress.hide();
					}
				}
			}
		});
	}

	/**
	 * Written only on the UI thread; volatile because isDialogShow may read it from other threads.
	 */
	private volatile boolean bObbProgressVisible = false;
	private String sObbFileLoadingText = "";
	/** Updates ProgressDialog by progress. */
	public void setObbProgress(final int val) {
		Log.d(TAG, "setObbProgress" + " val = " + val);
		sNeActivity.runOnUiThread(new Runnable () {
			@Override
			public void run() {
				// Updates before the first obbProgressShow are dropped because the dialog does not
				// exist yet; after a hide they still apply to the hidden dialog. Example: a title
				// of Loading and val 45 set the bar to 45 and the message to "Loading: 45 %".
				if (obbProgress != null) {
					obbProgress.setProgress(val);
					obbProgress.setMessage(sObbFileLoadingText + ": " + val + " %");
				}
	    	}
		});
	}

	/** Updates ProgressDialog by text. */
	public void setObbProgress(final String val) {
		Log.d(TAG, "setObbProgress" + " val = " + val);
		sNeActivity.runOnUiThread(new Runnable () {
			@Override
			public void run() {
				if (obbProgress != null) {
					// Text updates keep the current bar value and replace only the message.
					obbProgress.setMessage(sObbFileLoadingText + ": " + val);
				}
	    	}
		});
	}

	private Activity sNeActivity = null;
	private volatile boolean bProgressVisible = false;
	/**
	 * Created in the constructor from progressType and not replaced afterwards.
	 */
	private IProgress progress = null;	/**< Progress View. */
	private Toast toast = null;
	private String sName = "";
	private ProgressDialog obbProgress = null;  /**< ProgressDialog. */
	private Window currentWindow = null;
}
