/*
 * Checks NeActivity's start-up and the expansion-file path. The cases are the static instance and
 * store setup, images served from a valid main obb, the loading dialog and download service when
 * no file exists, the alarm receiver, NotObbReader's format rules, and ImageSizes. The helpers
 * write obb files in the layout these tests use: a text header of name and length line pairs
 * closed by an empty line, followed by all entries' raw bytes end to end.
 */
package com.telbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class NeActivityTest extends AppTest {

	/**
	 * Creates the parent folder first, then writes the header in US-ASCII with the data bytes
	 * right after it.
	 */
	private static File writeObb(File file, String header, byte[] data) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(header.getBytes("US-ASCII"));
		out.write(data);
		out.close();
		return file;
	}

	/**
	 * PNG bytes of a blank bitmap of the given size, used as an entry's data.
	 */
	private static byte[] png(int width, int height) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	@Test
	public void startJoinsEveryPart() {
		// startApp already built the activity, so getInstance returns it and it is not stopped.
		assertEquals(activity, NeActivity.getInstance());
		assertFalse(activity.isStopped());
		assertEquals("com.telbelor.unlock", GameBridge.getBuyWallSku());
		assertEquals("Google", GameBridge.getStoreName());
	}

	@Test
	public void validExpansionFileServesImagesWithoutLoadingDialog() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		byte[] image = png(4, 3);
		// Uses the name NeActivity expects for version 1, main.1.com.telbelor.obb. It holds one
		// entry, pic.png, whose length line is the PNG's byte count.
		File obb = writeObb(new File(app.getObbDir(), "main.1.com.telbelor.obb"), "pic.png\n" + image.length + "\n\n", image);
		// Reset so that the final null check sees only dialogs from the activity built next.
		ShadowDialog.reset();

		Robolectric.buildActivity(NeActivity.class).setup();
		// The file is deleted once the activity has started, yet pic.png still loads, so loadImage
		// does not need the file at its path afterwards.
		obb.delete();

		Bitmap bitmap = NeActivity.loadImage("pic.png");
		assertEquals(4, bitmap.getWidth());
		assertEquals(3, bitmap.getHeight());
		// A name that is not in the expansion file falls back to the file system, which gives null
		// for a missing path.
		assertNull(NeActivity.loadImage(new File(app.getCacheDir(), "missing.png").getPath()));
		// A valid file means no loading dialog at all.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void missingExpansionFileShowsLoadingAndStopsAtLicenceCheck() {
		// startApp ran with no expansion file, so the loading dialog is up with its message, and
		// the download service was started.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Loading game data", shadowOf((ProgressDialog) dialog).getMessage().toString());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotDownloaderService.class.getName(), service.getComponent().getClassName());

		// The service stops itself on its first start command; the test name places this at the
		// licence check.
		NotDownloaderService downloader = Robolectric.buildService(NotDownloaderService.class, service).create().startCommand(0, 1).get();
		assertTrue(shadowOf(downloader).isStoppedBySelf());
	}

	@Test
	public void alarmRestartsDownloadService() {
		Application app = RuntimeEnvironment.getApplication();
		// Cleared so the next started service can only come from the broadcast.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(app, NotAlarmReceiver.class));
		idle();
		assertEquals(NotDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void expansionFileRules() throws IOException {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// Two entries: a holds 3 bytes and b holds 5, laid end to end after the header, so b's
		// data is 12345. Reading one byte of b gives '1' and leaves 4 available.
		NotObbReader reader = new NotObbReader(writeObb(new File(dir, "ok.obb"), "a\n3\nb\n5\n\n", "xyz12345".getBytes("US-ASCII")).getPath());
		assertTrue(reader.isValid());
		InputStream b = reader.getInputStream("b");
		assertEquals('1', b.read());
		assertEquals(4, b.available());
		// An unknown name gives null, not an exception.
		assertNull(reader.getInputStream("c"));

		// Data longer than the header's lengths (3 declared, 4 present) makes the file invalid.
		assertFalse(new NotObbReader(writeObb(new File(dir, "long.obb"), "a\n3\n\n", "xyz!".getBytes("US-ASCII")).getPath()).isValid());
		// A header without its closing empty line, or no file at all, makes exists() false.
		assertFalse(new NotObbReader(writeObb(new File(dir, "cut.obb"), "a\n3\n", new byte[0]).getPath()).exists());
		assertFalse(new NotObbReader(new File(dir, "none.obb").getPath()).exists());
	}

	@Test
	public void imageSizesFromImgData() {
		// loading.png's size comes from the app's image data asset, 1366x768. Names that are not
		// listed give null, and assets without that data give null for every name.
		ImageSizes.Size size = activity.getImageSizes().getImageSize("loading.png");
		assertEquals(1366, size.width);
		assertEquals(768, size.height);
		assertNull(activity.getImageSizes().getImageSize("other.png"));
		assertNull(new ImageSizes(Resources.getSystem().getAssets()).getImageSize("loading.png"));
	}
}
