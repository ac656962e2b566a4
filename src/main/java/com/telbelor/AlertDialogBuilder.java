/*
 * Builds and at once shows a titled alert with a single button over the given activity; nothing is
 * reported back to the caller.
 */
package com.telbelor;

import android.app.Activity;
import android.app.AlertDialog;

/** Alerts the Java layer shows for failed operations. */
public class AlertDialogBuilder {
	/** Shows an alert with one button, labelled cancel, that closes it. */
	public static void operationFailedDialog(Activity activity, String title, String message, String cancel) {
		// A null listener is enough, because AlertDialog dismisses itself after any button click.
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setNegativeButton(cancel, null)
				.show();
	}
}
