/*
 * Robolectric tests drive the photo-quote screen: pick a photo from the gallery or the bundled
 * backgrounds, put a quote on it, then save or share the combined picture. Background work runs
 * straight away through an executor override, and the helpers pump the main looper so its results
 * are posted before anything is read. When the screen starts another activity for a result, that
 * activity is built from the queued Intent, run, and its result fed back through answer. Each
 * check compares sampled pixels with a per-channel tolerance, which allows for JPEG loss and
 * blending.
 */
package com.bradano.quotedesigner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.bradano.quotedesigner.crop.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoQuoteActivityTest {

	/**
	 * Rebuilt by stateKeysKeepTheDesignWhenRecreated. The helpers always read these fields, so
	 * they must be reassigned after a recreate.
	 */
	private ActivityController<PhotoQuoteActivity> ctl;
	private PhotoQuoteActivity a;
	/**
	 * Written before the screen's creation, so it is already there when the screen reads its
	 * collection.
	 */
	private File savedQuote;

	@Before
	public void start() throws Exception {
		// AsyncTask work runs at once; its onPostExecute waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A saved quote, 400 x 200 black, is there before the screen reads its collection.
		savedQuote = writePicture("Quote Designer/saved.png", 400, 200, Color.BLACK, Color.BLACK);
		ctl = Robolectric.buildActivity(PhotoQuoteActivity.class).setup();
		a = ctl.get();
	}

	private static File ext(String name) {
		return new File(Environment.getExternalStorageDirectory(), name);
	}

	/** A w x h picture of colour, its left eighth in left. */
	private static File writePicture(String name, int w, int h, int left, int colour) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(colour);
		// Clipping to the left eighth limits the second fill to that strip.
		c.clipRect(0, 0, w / 8, h);
		c.drawColor(left);
		File f = ext(name);
		// Creates the folders on the way, such as DCIM or Quote Designer.
		f.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(f);
		b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, os);
		os.close();
		return f;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void chooseItem(int which) {
		shadowOf(latestAlert()).clickOnItem(which);
		idle();
	}

	/** Answers the request the caller started, as the platform does: caller paused, result, caller resumed. */
	private static void answer(ActivityController<?> caller, Intent request, int code, Intent result) {
		caller.pause();
		shadowOf((Activity) caller.get()).receiveResult(request, code, result);
		caller.resume();
		idle();
	}

	/**
	 * Passes on the callee's result code and Intent, so the callee must have finished with a
	 * result already set.
	 */
	private static void answer(ActivityController<?> caller, Intent request, Activity callee) {
		answer(caller, request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	private Intent nextStarted() {
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	private Bitmap shown() {
		idle();
		// The image is only read once applyTextView is gone.
		assertEquals(View.GONE, a.findViewById(R.id.applyTextView).getVisibility());
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.photoQuoteImageView)).getDrawable()).getBitmap();
	}

	/**
	 * Alpha is ignored, and each channel must differ by strictly less than tol.
	 */
	private static boolean near(int p, int q, int tol) {
		return Math.abs(Color.red(p) - Color.red(q)) < tol && Math.abs(Color.green(p) - Color.green(q)) < tol
				&& Math.abs(Color.blue(p) - Color.blue(q)) < tol;
	}

	/** The quote file's opaque pixels show, unscaled, in the middle of the picture. */
	private static void assertQuoteOn(Bitmap pic, File quote) {
		Bitmap q = BitmapFactory.decodeFile(quote.getPath());
		// Centres the quote: for a 1000 px picture and a 400 x 200 quote, dx is 300 and dy is 400.
		int dx = (pic.getWidth() - q.getWidth()) / 2, dy = (pic.getHeight() - q.getHeight()) / 2, n = 0;
		// Samples every 5th pixel in both directions. Only fully opaque quote pixels are compared,
		// because translucent ones blend with the photo.
		for (int x = 0; x < q.getWidth(); x += 5)
			for (int y = 0; y < q.getHeight(); y += 5)
				if (Color.alpha(q.getPixel(x, y)) == 255) {
					assertTrue(near(pic.getPixel(dx + x, dy + y), q.getPixel(x, y), 30));
					n++;
				}
		// At least 100 opaque samples are required, so a quote that is almost empty or missing
		// fails.
		assertTrue(n > 100);
	}

	/** From the photo menu or the quote menu (its item which), the first entry of the grid that opens. */
	private void chooseFromGrid(int button, int which) {
		a.findViewById(button).performClick();
		chooseItem(which);
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.imageAssetGridView)).performItemClick(null, 0, 0);
		idle();
	}

	/** Bundled background, then the saved quote; returns the plain background. */
	private Bitmap photoWithSavedQuote() {
		// Photo menu item 1 opens the bundled backgrounds; quote menu item 2 opens saved quotes.
		chooseFromGrid(R.id.photoButton, 1);
		// Copied so that the reference stays as it is now, whatever the screen later does with its
		// bitmap.
		Bitmap plain = shown().copy(Bitmap.Config.ARGB_8888, false);
		chooseFromGrid(R.id.quoteButton, 2);
		return plain;
	}

	/**
	 * A new quote from quote menu item which (0 Quote screen, 1 Quote Pro), made in the real editor started with the
	 * screen's Intent: one block text, saved. Returns what the editor gave back.
	 */
	private Intent newQuote(int which) {
		a.findViewById(R.id.quoteButton).performClick();
		chooseItem(which);
		Intent req = nextStarted();
		assertEquals((which == 0 ? MainActivity.class : QuoteProActivity.class).getName(), req.getComponent().getClassName());
		assertTrue(req.getBooleanExtra("needResult", false));
		Activity editor;
		if (which == 0) {
			// The quote screen adds one block through the real block editor and saves, which ends
			// it with the design as its result.
			ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class, req).setup();
			editor = m.get();
			editor.findViewById(R.id.addButton).performClick();
			chooseItem(0);
			Intent ed = shadowOf(editor).getNextStartedActivityForResult().intent;
			TextEditorActivity te = Robolectric.buildActivity(TextEditorActivity.class, ed).setup().get();
			te.findViewById(R.id.finishGroupLinearLayout).performClick();
			answer(m, ed, te);
			editor.findViewById(R.id.saveButton).performClick();
		} else {
			editor = Robolectric.buildActivity(QuoteProActivity.class, req).setup().get();
			// Quote Pro adds a block from item 0 of its list and saves straight away.
			editor.findViewById(R.id.addQuotBlockButton).performClick();
			chooseItem(0);
			editor.findViewById(R.id.saveQuoteBlockButton).performClick();
		}
		// Lets the save finish before its result is handed back to the photo screen.
		idle();
		answer(ctl, req, editor);
		return shadowOf(editor).getResultIntent();
	}

	/** Quote menu, edit: the Intent that reopens the editor. */
	private Intent editQuote() {
		a.findViewById(R.id.quoteButton).performClick();
		// Quote menu item 4 is edit. It is only offered for a quote made in an editor.
		chooseItem(4);
		return nextStarted();
	}

	private void newQuoteIsPlacedAndEditReopensItsEditor(int which, Class<?> editor) {
		chooseFromGrid(R.id.photoButton, 1);
		Intent made = newQuote(which);
		assertQuoteOn(shown(), ext("Quote Designer/" + made.getStringExtra("fileQuote")));

		Intent edit = editQuote();
		assertEquals(editor.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("needResult", false));
		// The reopened editor gets the same file name and text arrays, so editing starts from the
		// placed design.
		assertEquals(made.getStringExtra("fileQuote"), edit.getStringExtra("fileQuote"));
		assertArrayEquals(made.getStringArrayExtra("textInputArray"), edit.getStringArrayExtra("textInputArray"));
		assertArrayEquals(made.getIntArrayExtra("typeTextArray"), edit.getIntArrayExtra("typeTextArray"));
		assertArrayEquals(made.getIntArrayExtra("textSizeArrayArray"), edit.getIntArrayExtra("textSizeArrayArray"));
	}

	@Test
	public void galleryPhotoIsCroppedToSquareAndShown() throws Exception {
		File photo = writePicture("DCIM/pic.jpg", 1200, 800, Color.RED, Color.GREEN);
		a.findViewById(R.id.photoButton).performClick();
		chooseItem(0);
		Intent pick = nextStarted();
		// The started Intent is a chooser wrapping GET_CONTENT for images.
		Intent get = pick.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());
		answer(ctl, pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = nextStarted();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		CropImage ci = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		ci.findViewById(R.id.crop_save).performClick();
		answer(ctl, crop, ci);

		// 1:1 from the middle, so the red strip on the left is cut away.
		Bitmap pic = shown();
		// The 1200 x 800 photo is cut to its middle 800 x 800 square, x 200 to 1000, which leaves
		// out the 150 px red strip. That square is scaled to 900 x 900.
		assertEquals(900, pic.getWidth());
		assertEquals(900, pic.getHeight());
		for (int[] p : new int[][] {{3, 3}, {3, 450}, {450, 450}, {896, 896}})
			assertTrue(near(pic.getPixel(p[0], p[1]), Color.GREEN, 30));
	}

	@Test
	public void bundledBackgroundIsShown() throws Exception {
		a.findViewById(R.id.photoButton).performClick();
		chooseItem(1);
		GridView gv = ShadowDialog.getLatestDialog().findViewById(R.id.imageAssetGridView);
		gv.performItemClick(null, 1, 1);
		Bitmap pic = shown();
		// The grid entry's name picks the full-size asset under bg/big, and the screen must show
		// it pixel for pixel.
		Bitmap big = BitmapFactory.decodeStream(a.getAssets().open("bg/big/" + gv.getAdapter().getItem(1)));
		assertEquals(big.getWidth(), pic.getWidth());
		for (int[] p : new int[][] {{10, 10}, {500, 500}, {990, 500}})
			assertEquals(big.getPixel(p[0], p[1]), pic.getPixel(p[0], p[1]));
	}

	@Test
	public void quoteFromQuoteScreenIsPlacedAndEditReopensQuoteScreen() {
		newQuoteIsPlacedAndEditReopensItsEditor(0, MainActivity.class);
	}

	@Test
	public void quoteFromQuoteProIsPlacedAndEditReopensQuotePro() {
		newQuoteIsPlacedAndEditReopensItsEditor(1, QuoteProActivity.class);
	}

	@Test
	public void savedQuoteIsPlacedOnATranslucentWhiteBacking() {
		Bitmap plain = photoWithSavedQuote();
		Bitmap pic = shown();
		assertQuoteOn(pic, savedQuote);
		// 20 px round the quote (300..700 x 400..600) the photo is lightened; further out it is as it was.
		int in = pic.getPixel(290, 500), before = plain.getPixel(290, 500);
		// 290 lies 10 px left of the quote, inside the backing, and is lighter in red and green;
		// 270 lies 30 px out and is unchanged.
		assertTrue(Color.red(in) > Color.red(before) + 20 && Color.green(in) > Color.green(before) + 20);
		assertEquals(plain.getPixel(270, 500), pic.getPixel(270, 500));
		// It is not editable: the quote menu has no edit entry.
		a.findViewById(R.id.quoteButton).performClick();
		// Four entries and no edit entry, since a saved quote has no design to reopen.
		assertEquals(4, latestAlert().getListView().getAdapter().getCount());
	}

	@Test
	public void backgroundColourTintsTheBacking() {
		Bitmap plain = photoWithSavedQuote();
		a.findViewById(R.id.quoteButton).performClick();
		// Quote menu item 3 is the backing colour, chosen in the colour picker dialog.
		chooseItem(3);
		AlertDialog picker = latestAlert();
		View sv = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		long t = SystemClock.uptimeMillis();
		// Top right of the square from white: full saturation and value at hue 0, red.
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, sv.getMeasuredWidth(), 0, 0));
		sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, sv.getMeasuredWidth(), 0, 0));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Bitmap pic = shown();
		assertQuoteOn(pic, savedQuote);
		int in = pic.getPixel(290, 500), before = plain.getPixel(290, 500);
		// The backing pixel at 290 now gains red and loses green compared with the plain photo.
		assertTrue(Color.red(in) > Color.red(before) + 20 && Color.green(in) < Color.green(before) - 20);
	}

	@Test
	public void saveWritesPhotoQuoteJpg() {
		Bitmap plain = photoWithSavedQuote();
		a.findViewById(R.id.saveQuoteButton).performClick();
		idle();
		assertEquals(a.getString(R.string.file_saved), shadowOf(latestAlert()).getMessage().toString());
		File[] saved = ext("Photo Quote").listFiles();
		assertEquals(1, saved.length);
		// Thirteen digits before .jpg. The picture is 1000 px wide, and JPEG loss gets a tolerance
		// of 12.
		assertTrue(saved[0].getName().matches("\\d{13}\\.jpg"));
		Bitmap jpg = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(1000, jpg.getWidth());
		assertQuoteOn(jpg, savedQuote);
		assertTrue(near(plain.getPixel(10, 10), jpg.getPixel(10, 10), 12));
		assertTrue(near(plain.getPixel(270, 500), jpg.getPixel(270, 500), 12));
	}

	@Test
	public void shareSendsTheJpgThroughTheFileProvider() throws Exception {
		FileProviders.forgetRoots();
		photoWithSavedQuote();
		a.findViewById(R.id.shareQuoteButton).performClick();
		idle();
		Intent send = FileProviders.sentThroughChooser(a);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The share file has a fixed name in the Photo Quote folder, exposed through the external
		// root of the file provider.
		assertEquals("content://com.bradano.quotedesigner.fileprovider/external/Photo%20Quote/tmp_designer_share.jpg", uri.toString());
		assertQuoteOn(BitmapFactory.decodeStream(a.getContentResolver().openInputStream(uri)), savedQuote);
	}

	@Test
	public void aSaveOrShareThatCannotWriteSaysSo() throws Exception {
		// A file where the "Photo Quote" folder should be.
		ext("Photo Quote").createNewFile();
		photoWithSavedQuote();
		for (int button : new int[] {R.id.saveQuoteButton, R.id.shareQuoteButton}) {
			a.findViewById(button).performClick();
			idle();
			assertEquals(a.getString(R.string.file_not_saved), shadowOf(latestAlert()).getMessage().toString());
			// The indicator is hidden again after a failure, so the screen doesn't stay busy.
			assertEquals(View.GONE, a.findViewById(R.id.applyTextView).getVisibility());
		}
	}

	@Test
	public void savingWithoutPhotoOrQuoteWarns() {
		a.findViewById(R.id.saveQuoteButton).performClick();
		// Without a photo the first warning shows; with a photo but no quote the second one does.
		// Nothing is written in either case.
		assertEquals(a.getString(R.string.warning_select_photo), shadowOf(latestAlert()).getMessage().toString());
		chooseFromGrid(R.id.photoButton, 1);
		a.findViewById(R.id.saveQuoteButton).performClick();
		assertEquals(a.getString(R.string.warning_quote), shadowOf(latestAlert()).getMessage().toString());
		assertFalse(ext("Photo Quote").exists());
	}

	@Test
	public void stateKeysKeepTheDesignWhenRecreated() throws Exception {
		// A state as a screen with 600 x 900 art saved it (the screen itself always has 900 x 900).
		Bundle state = new Bundle();
		// A state in which the art is 600 x 900.
		state.putInt(PhotoQuoteActivity.id_widthArt, 600);
		state.putInt(PhotoQuoteActivity.id_heightArt, 900);
		ctl = Robolectric.buildActivity(PhotoQuoteActivity.class).setup(state);
		a = ctl.get();
		chooseFromGrid(R.id.photoButton, 1);
		Intent made = newQuote(0);
		// The recreate must bring back the placed quote, the design's extras for edit, and the art
		// size.
		ctl.recreate();
		a = ctl.get();

		// The quote is still on the photo.
		assertQuoteOn(shown(), ext("Quote Designer/" + made.getStringExtra("fileQuote")));
		// The Quote screen's backgroundTemp goes back to it on edit.
		assertEquals(made.getIntExtra("backgroundTemp", 1), editQuote().getIntExtra("backgroundTemp", 1));
		// The width of the art survives: the crop asks for 600 x 900.
		a.findViewById(R.id.photoButton).performClick();
		chooseItem(0);
		// A gallery pick goes to the crop step. The crop's requested output size shows the art
		// size that survived.
		answer(ctl, nextStarted(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(writePicture("pic.jpg", 60, 90, Color.RED, Color.RED))));
		Intent crop = nextStarted();
		assertEquals(600, crop.getIntExtra("outputX", 0));
		assertEquals(900, crop.getIntExtra("outputY", 0));
	}
}
