/*
 * Robolectric tests for the home screen. They cover the storage-permission flow at launch and on
 * each editor button, the two collection buttons, the outside links and the confirmation before
 * closing. home(granted) optionally grants both storage permissions before setup. answer feeds the
 * last recorded permission request back into onRequestPermissionsResult, with the same result for
 * both permissions. nextScreen is shared with CollectionActivityTest and skips recorded
 * permission-request intents, so a test sees only the screen a click opened. press clicks a dialog
 * button, then idles the main looper so work posted by the click runs before any check.
 */
package com.bradano.quotedesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Both permissions are asked for together. answer therefore always sends two results, and the
	 * launch test checks that the request holds exactly two.
	 */
	private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	// button, screen it opens, TYPE_ACTIVITY extra (0: none)
	private static final Object[][] EDITORS = {
		{R.id.mainAppBtn, MainActivity.class, 0},
		{R.id.QuoteProBtn, QuoteProActivity.class, 0},
		{R.id.photoQuoteBtn, PhotoQuoteActivity.class, 0},
		{R.id.photoQuoteProBtn, PhotoSizeActivity.class, 1},
		{R.id.instantQuoteBtn, PhotoSizeActivity.class, 2},
	};

	/**
	 * Without the grant, setup itself leads home to request storage at launch.
	 */
	private static HomeActivity home(boolean granted) {
		if (granted) {
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app).grantPermissions(STORAGE);
		}
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	// the next screen started, passing over the platform's permission requests
	static Intent nextScreen(HomeActivity home) {
		Intent next = shadowOf(home).getNextStartedActivity();
		// Returns null when nothing other than permission requests was started.
		while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
			next = shadowOf(home).getNextStartedActivity();
		}
		return next;
	}

	private static void assertOpens(HomeActivity home, Object[] editor) {
		Intent next = nextScreen(home);
		assertEquals(((Class<?>) editor[1]).getName(), next.getComponent().getClassName());
		// A 0 in EDITORS means no TYPE_ACTIVITY extra, which matches getIntExtra's default of 0.
		assertEquals(editor[2], next.getIntExtra("TYPE_ACTIVITY", 0));
	}

	private static String latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs whatever the click posted to the main thread, such as a dismissal or a
		// follow-up request.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void answer(HomeActivity home, int result) {
		ShadowActivity.PermissionsRequest req = shadowOf(home).getLastRequestedPermission();
		// The request code and permissions are echoed from the recorded request. Only the results
		// are chosen here.
		home.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[] {result, result});
	}

	@Test
	public void launchAsksStoragePermissionAndWarnsOnDenial() {
		HomeActivity home = home(false);

		ShadowActivity.PermissionsRequest req = shadowOf(home).getLastRequestedPermission();
		assertEquals(PermissionUtil.REQ_STORAGE, req.requestCode);
		assertEquals(2, req.requestedPermissions.length);
		// On denial, the warning dialog appears and no screen is started.
		answer(home, PackageManager.PERMISSION_DENIED);

		assertEquals(home.getString(R.string.warning_storage_permission), latestDialogMessage());
		assertNull(nextScreen(home));
	}

	@Test
	public void editorButtonsOpenTheirScreensWithPermission() {
		HomeActivity home = home(true);
		// With both permissions already granted, nothing is requested at launch.
		assertNull(shadowOf(home).getLastRequestedPermission());

		for (Object[] editor : EDITORS) {
			// Each click must open its screen straight away. nextScreen consumes that intent, so
			// the next iteration sees only its own.
			home.findViewById((Integer) editor[0]).performClick();
			assertOpens(home, editor);
		}
	}

	@Test
	public void editorButtonsAskFirstThenOpenOnGrantAndWarnOnDenial() {
		HomeActivity home = home(false);

		for (Object[] editor : EDITORS) {
			// Without permission, a click only requests it. The screen opens once answer reports a
			// grant.
			home.findViewById((Integer) editor[0]).performClick();
			assertNull(nextScreen(home));
			answer(home, PackageManager.PERMISSION_GRANTED);
			assertOpens(home, editor);

			// The shadow's dialog record is reset, so the message read afterwards comes from this
			// denial.
			ShadowAlertDialog.reset();
			// The shadow still holds no grant, so the same button asks again. This time it is
			// denied and the warning shows.
			home.findViewById((Integer) editor[0]).performClick();
			answer(home, PackageManager.PERMISSION_DENIED);
			assertNull(nextScreen(home));
			assertEquals(home.getString(R.string.warning_storage_permission), latestDialogMessage());
		}
	}

	@Test
	public void editorButtonShowsRationaleBeforeAsking() {
		Application app = RuntimeEnvironment.getApplication();
		// With the rationale flag set on the write permission, home explains before asking; the
		// launch rationale is dismissed with its positive button.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		HomeActivity home = home(false);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

		// The Pro photo button shows the storage-info rationale. After its OK and a granted
		// answer, the size screen opens with TYPE_ACTIVITY 1.
		home.findViewById(R.id.photoQuoteProBtn).performClick();
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.permission_storage_info), latestDialogMessage());
		assertEquals(PermissionUtil.REQ_STORAGE, shadowOf(home).getLastRequestedPermission().requestCode);
		press(rationale, AlertDialog.BUTTON_POSITIVE);
		answer(home, PackageManager.PERMISSION_GRANTED);

		assertOpens(home, EDITORS[3]);
	}

	@Test
	public void collectionsWarnWhenFolderMissingElseOpenCollection() {
		HomeActivity home = home(true);
		File root = Environment.getExternalStorageDirectory();

		// Fresh storage has neither folder, so both buttons warn that there is no collection and
		// open nothing.
		for (int id : new int[] {R.id.quoteCollectionBtn, R.id.PhotoQuoteCollectionBtn}) {
			ShadowAlertDialog.reset();
			home.findViewById(id).performClick();
			assertEquals(home.getString(R.string.warning_no_collection), latestDialogMessage());
			assertNull(nextScreen(home));
		}

		// Once the folders exist, the quote collection opens with no extras. The photo collection
		// gets the photo folder and the "jpg" extension.
		new File(root, HelperUI.folderSave).mkdirs();
		new File(root, HelperUI.folderPhotoQuote).mkdirs();
		home.findViewById(R.id.quoteCollectionBtn).performClick();
		Intent quotes = nextScreen(home);
		assertEquals(CollectionActivity.class.getName(), quotes.getComponent().getClassName());
		assertNull(quotes.getExtras());
		home.findViewById(R.id.PhotoQuoteCollectionBtn).performClick();
		Intent photos = nextScreen(home);
		assertEquals(CollectionActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(HelperUI.folderPhotoQuote, photos.getStringExtra(CollectionActivity.id_folderCollection));
		assertEquals("jpg", photos.getStringExtra(CollectionActivity.id_ext));
	}

	/**
	 * Clicks the button and returns the data URI of the ACTION_VIEW intent it started.
	 */
	private static String linkOf(HomeActivity home, int id) {
		home.findViewById(id).performClick();
		Intent next = nextScreen(home);
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		return next.getDataString();
	}

	@Test
	public void rateStoreAndFacebookOpenTheirLinks() {
		HomeActivity home = home(true);

		assertEquals("market://details?id=com.bradano.quotedesigner", linkOf(home, R.id.rateBtn));
		assertEquals("market://search?q=pub:quotepublisher", linkOf(home, R.id.storeBtn));
		assertEquals("https://www.facebook.com/quotepublisher", linkOf(home, R.id.facebookBtn));
	}

	@Test
	public void instagramOpensInstagramPageWithoutTheApp() {
		HomeActivity home = home(true);

		// Robolectric has no other apps installed, and the expected link is the web page.
		assertEquals("https://www.instagram.com/quotepublisher", linkOf(home, R.id.instagramBtn));
	}

	@Test
	public void backAsksBeforeClosing() {
		HomeActivity home = home(true);

		// The negative answer keeps home open. A second back press answered positively finishes
		// it.
		home.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.close_app), latestDialogMessage());
		press(ask, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		home.onBackPressed();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}
}
