/*
 * Puts an indeterminate ProgressBar behind IProgress, laid over the activity's own layout rather
 * than in a separate window. The constructor attaches it hidden, and show and hide only switch its
 * visibility.
 */
package com.telbelor;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** Progress as a spinner over the activity's own content. */
public class CustomProgressInActivity implements IProgress {
	private static final String TAG = "CustomProgressInActivity";

	private ProgressBar progressBar = null;
	private String sName = "";

	public CustomProgressInActivity(Activity activity, String name) {
		Log.d(TAG, "CustomProgressInActivity" + " name = " + name);
		this.sName = name;
		this.progressBar = new ProgressBar(activity);
		this.progressBar.setIndeterminate(true);
		// Starts GONE, so it takes no space and stays invisible until show(); the test finds it as
		// the content view's last child.
		this.progressBar.setVisibility(View.GONE);
		// addContentView adds to the activity's content FrameLayout, so FrameLayout params with
		// CENTER gravity centre the spinner. Each new instance adds one more view.
		activity.addContentView(this.progressBar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void show() {
		Log.d(TAG, "show" + " name = " + sName);
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hide() {
		Log.d(TAG, "hide" + " name = " + sName);
		progressBar.setVisibility(View.GONE);
	}
}
