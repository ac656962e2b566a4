/*
 * Puts a spinner ProgressDialog behind IProgress. The dialog is built once in the constructor, and
 * afterwards show and hide only toggle it; the name appears only in log lines.
 */
package com.telbelor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

/** Progress as a non-cancelable spinner dialog. */
public class CustomProgressDialog implements IProgress {
	private static final String TAG = "CustomProgressDialog";

	private ProgressDialog dialog = null;
	private String sName = "";

	public CustomProgressDialog(Activity activity, String name) {
		Log.d(TAG, "CustomProgressDialog" + " name = " + name);
		this.sName = name;
		this.dialog = new ProgressDialog(activity);
		this.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		this.dialog.setIndeterminate(true);
		// Not cancelable, so the Back key and touches outside cannot close it; hide() is the only
		// way the shown code takes it down.
		this.dialog.setCancelable(false);
	}

	public void show() {
		Log.d(TAG, "show" + " name = " + sName);
		dialog.show();
	}

	public void hide() {
		Log.d(TAG, "hide" + " name = " + sName);
		// hide() keeps the dialog object, so the same instance can be shown again later.
		dialog.hide();
	}
}
