/*
 * Robolectric tests for the collection screen, opened from the home screen's two collection
 * buttons. openCollection fills a folder in external storage with empty files whose modification
 * times rise in the order given. It grants storage permission, clicks the home button and builds
 * CollectionActivity from the intent that home started. tap clicks one grid cell. The tests check
 * the extension filter, the newest-first order, the preview pane, the share URI and the confirmed
 * delete.
 */
package com.bradano.quotedesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CollectionActivityTest {

	// saves files (oldest first) in the folder, then opens the collection from the home button
	private static CollectionActivity openCollection(String folder, int button, String... names) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		// Each file gets a fixed base plus another 60 s, so later names are newer: old.png gets
		// base+60000 and new.png gets base+180000.
		long time = 1_600_000_000_000L;
		for (String name : names) {
			File f = new File(dir, name);
			f.createNewFile();
			f.setLastModified(time += 60_000);
		}
		// Permission is granted before home is built, so the button click can lead straight to the
		// collection screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(button).performClick();
		// nextScreen skips the permission-request intents that the shadow records as started
		// activities.
		Intent intent = HomeActivityTest.nextScreen(home);
		return Robolectric.buildActivity(CollectionActivity.class, intent).setup().get();
	}

	private static GridView tap(CollectionActivity col, int position) {
		GridView grid = col.findViewById(R.id.collectionGridView);
		// The position also serves as the row id.
		grid.performItemClick(grid.getChildAt(position), position, position);
		return grid;
	}

	@Test
	public void quoteCollectionListsPngsNewestFirstPreviewsAndShares() throws Exception {
		// FileProvider's static root cache is cleared because each test gets its own external
		// storage.
		FileProviders.forgetRoots();
		// photo.jpg is the odd one out: the quote collection is expected to list only the two .png
		// files, with new.png first.
		CollectionActivity col = openCollection(HelperUI.folderSave, R.id.quoteCollectionBtn, "old.png", "photo.jpg", "new.png");

		// Tapping the first cell selects it and shows the preview pane checked below.
		GridView grid = tap(col, 0);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("new.png", grid.getAdapter().getItem(0));
		assertEquals("old.png", grid.getAdapter().getItem(1));
		assertEquals(View.VISIBLE, col.findViewById(R.id.collectionLayoutView).getVisibility());

		// Share sends the selected file. Its path is expected to sit under the provider's
		// "external" root, with the space in the folder name encoded as %20.
		col.findViewById(R.id.shareColBtn).performClick();
		Intent send = FileProviders.sentThroughChooser(col);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.bradano.quotedesigner.fileprovider/external/Quote%20Designer/new.png", uri.toString());
	}

	@Test
	public void photoCollectionDeleteAsksRemovesFileAndDropsItFromGrid() throws Exception {
		// The photo collection lists .jpg files, so c.png is left out and b.jpg, the newest jpg,
		// is at position 0.
		CollectionActivity col = openCollection(HelperUI.folderPhotoQuote, R.id.PhotoQuoteCollectionBtn, "a.jpg", "b.jpg", "c.png");
		File b = new File(Environment.getExternalStorageDirectory(), HelperUI.folderPhotoQuote + "/b.jpg");

		GridView grid = tap(col, 0);
		assertEquals(2, grid.getAdapter().getCount());
		// Delete first asks for confirmation. The file must still exist until the positive button
		// is pressed.
		col.findViewById(R.id.delColBtn).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(col.getString(R.string.delete_picture) + " ?", shadowOf(ask).getMessage().toString());
		assertTrue(b.exists());
		HomeActivityTest.press(ask, AlertDialog.BUTTON_POSITIVE);

		// After confirming, the file is gone, the grid drops to one item, the preview is hidden
		// and a toast reports the deletion.
		assertFalse(b.exists());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("a.jpg", grid.getAdapter().getItem(0));
		assertEquals(View.GONE, col.findViewById(R.id.collectionLayoutView).getVisibility());
		assertEquals(col.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
	}
}
