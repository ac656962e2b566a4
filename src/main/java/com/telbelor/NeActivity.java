/*
 * onCreate runs in a fixed order. It first publishes the activity as a static instance, then
 * starts the SDK, then builds the parts and the purchase service that depend on it, and last
 * checks the versioned expansion file. If that file is missing or invalid, it shows the loading
 * dialog and starts the download service. The later lifecycle callbacks only forward to
 * PurchaseController and keep the stopped flag. The expansion reader is static, so loadImage works
 * without an instance.
 */
package com.telbelor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgutils.bfgUtils;

import java.io.InputStream;
import java.util.Arrays;

/**
 * The main activity: starts the publisher SDK and the store, creates the parts the native game
 * calls, and opens the expansion file.
 */
public class NeActivity extends FragmentActivity implements IPlacementActivity {

	private static final String TAG = "NeActivity";
	/**
	 * Set in onCreate and never cleared in this class, so it keeps pointing at the last created
	 * activity, even after onDestroy.
	 */
	private static NeActivity sNeActivity = null;
	/** The expansion file that loadImage reads. */
	private static NotObbReader obbReader = null;

	private boolean bStopped = false;
	private ExternalTools externalTools = null;
	private Progressor progressor = null;
	private PlacementController placementController = null;
	private ImageSizes imageSizes = null;

	/**
	 * Null until the first onCreate.
	 */
	public static NeActivity getInstance() {
		return sNeActivity;
	}

	/** True between onStop and the next onStart. */
	public boolean isStopped() {
		return bStopped;
	}

	public ExternalTools getExternalTools() {
		return externalTools;
	}

	public Progressor getProgressor() {
		return progressor;
	}

	public ImageSizes getImageSizes() {
		return imageSizes;
	}

	/**
	 * Decodes the expansion file's entry of that name, or else the file at that path; null when
	 * neither has it.
	 */
	public static Bitmap loadImage(String path) {
		Log.d(TAG, "loadImage path = " + path);
		// Before onCreate has set obbReader, every lookup goes to the file system. A name that is
		// not in the expansion file (a null stream) also falls back, so plain paths keep working.
		InputStream stream = obbReader != null ? obbReader.getInputStream(path) : null;
		if (stream != null) {
			return BitmapFactory.decodeStream(stream);
		}
		return BitmapFactory.decodeFile(path);
	}

	public void onPlacementContentClosed() {
		Log.d(TAG, "onPlacementContentClosed");
		// Forwards to ExternalTools, which exists only after onCreate.
		externalTools.onPlacementContentClosed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Set first, so getInstance already returns this activity to any code run by the steps
		// below.
		sNeActivity = this;

		// PurchaseController's static sku prefix reads the SDK's base context.
		bfgManager.initializeWithActivity(this, savedInstanceState);
		Log.d(TAG, "onCreate publisher SDK initialized");

		externalTools = new ExternalTools(this);
		progressor = new Progressor(this, TAG, Progressor.PROGRESS_DIALOG);
		placementController = new PlacementController(this, TAG);
		imageSizes = new ImageSizes(getAssets());
		Log.d(TAG, "onCreate parts created");

		// The sku lists come from string-array resources looked up by name at run time, so
		// renaming the arrays breaks this without a compile error.
		String[] consumables = getResources().getStringArray(bfgUtils.getResourceId(this, "array", "consumable_skus"));
		String[] nonconsumables = getResources().getStringArray(bfgUtils.getResourceId(this, "array", "nonconsumable_skus"));
		// Runs after the SDK has started, as the sku prefix needs (see the note above). It also
		// runs before onStart calls startUsingService.
		PurchaseController.getInstance().setupService(this, Arrays.asList(consumables), Arrays.asList(nonconsumables));
		Log.d(TAG, "onCreate purchase service set up");

		// Stays 0 if the package lookup fails, and the expected name then becomes
		// main.0.<package>.obb.
		int versionCode = 0;
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.toString());
		}
		// Follows Android's expansion naming, main.<versionCode>.<package>.obb inside getObbDir().
		// With version 1 and package com.telbelor this gives main.1.com.telbelor.obb, the name the
		// tests write.
		obbReader = new NotObbReader(getObbDir() + "/main." + versionCode + "." + getPackageName() + ".obb");
		if (!obbReader.isValid()) {
			Log.d(TAG, "onCreate expansion file missing or invalid: downloading");
			// The title is set before show, so the dialog opens with the expansion-file message.
			// The service is started rather than bound, so it runs apart from this activity's
			// lifecycle.
			progressor.setObbProgressTitle();
			progressor.obbProgressShow();
			startService(new Intent(this, NotDownloaderService.class));
		} else {
			Log.d(TAG, "onCreate expansion file opened");
		}
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
		bStopped = false;
		RateActivity.OnStartActivity();
		// Pairs with stopUsingService in onStop, so the store service is in use only while the
		// activity is started.
		PurchaseController.getInstance().startUsingService();
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
		bStopped = true;
		PurchaseController.getInstance().stopUsingService();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Called before super.onDestroy, as the last PurchaseController call this activity makes.
		PurchaseController.getInstance().cleanupService();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request code, goes to PurchaseController after super has
		// handled it.
		PurchaseController.getInstance().handleActivityResult(requestCode, resultCode, data);
	}
}
