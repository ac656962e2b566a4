/*
 * Implemented by CustomProgressDialog as a window and by CustomProgressInActivity as an in-layout
 * spinner.
 */
package com.telbelor;

/** The progress view that Progressor shows and hides. */
public interface IProgress {
	void show();
	void hide();
}
