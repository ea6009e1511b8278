package com.bradano.quotedesigner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bradano.quotedesigner.crop.CropImage;
import com.bradano.quotedesigner.ui.BackgroundView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PhotoQuoteProActivityTest {

	private ActivityController<PhotoQuoteProActivity> c;
	private PhotoQuoteProActivity a;
	private BackgroundView bv;
	private Intent cropIntent;
	private Intent lastEditor;
	private PhotoSizeActivity size;

	@Test
	public void choosesTheOutputSize() {
		size = Robolectric.buildActivity(PhotoSizeActivity.class,
				new Intent().putExtra("TYPE_ACTIVITY", 1)).setup().get();
		size.findViewById(R.id.selectSizeLinearLayout).performClick();
		choose(1);
		DisplayMetrics dm = size.getResources().getDisplayMetrics();
		assertPreview(size, dm.widthPixels, dm.heightPixels, "Full screen");
		size.findViewById(R.id.selectSizeLinearLayout).performClick();
		choose(0);
		assertPreview(size, 1000, 1000, "Square");
		type(size, R.id.widthPhotoTextView, "0");
		assertEquals("The number must be at least 1.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		type(size, R.id.widthPhotoTextView, "2500");
		assertEquals("The width can be at most 2000.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		type(size, R.id.heightPhotoTextView, "2001");
		assertEquals("The height can be at most 2000.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertPreview(size, 1000, 1000, "Square");
		type(size, R.id.widthPhotoTextView, "640");
		type(size, R.id.heightPhotoTextView, "480");
		assertPreview(size, 640, 480, "Custom size");
		assertEquals("640 px", ((TextView) size.findViewById(R.id.widthPhotoTextView)).getText().toString());
	}

	@Test
	public void nextCropsThePickedPhotoToTheSizeAndOpensIt() throws Exception {
		open("800", "400");
		for (String k : new String[] {"aspectX", "outputX"})
			assertEquals(800, cropIntent.getIntExtra(k, 0));
		for (String k : new String[] {"aspectY", "outputY"})
			assertEquals(400, cropIntent.getIntExtra(k, 0));
		assertTrue(size.isFinishing());
		Bitmap photo = BitmapFactory.decodeFile(a.getIntent().getStringExtra("pathPhoto"));
		assertEquals(800, photo.getWidth());
		assertEquals(400, photo.getHeight());
		// Fitted to the 320 px wide view: a 320x160 band of the blue photo in the middle.
		Bitmap s = shot();
		assertTrue(near(s.getPixel(160, s.getHeight() / 2), Color.BLUE));
		assertTrue(near(s.getPixel(160, s.getHeight() / 2 - 90), Color.parseColor("#454545")));
	}

	/** On Robolectric's default screen the photo view is 320x342 px; a 1000x1000 photo shows at 0.32 px a unit. */
	@Test
	public void addsQuotesFromEachSourceThenDragsAndResizes() throws Exception {
		png("Quote Designer/saved.png", 300, 200, Color.RED);
		open("1000", "1000");
		addQuote(1);
		assertEquals(QuoteProActivity.class.getName(), lastEditor.getComponent().getClassName());
		assertTrue(lastEditor.getBooleanExtra("needResult", false));
		assertTrue(dark(shot()) > 500);
		addQuote(2);
		Bitmap s = shot();
		assertEquals(0, dark(s));
		assertTrue(near(s.getPixel(160, 171), Color.RED));
		addQuote(0);
		assertEquals(MainActivity.class.getName(), lastEditor.getComponent().getClassName());
		assertTrue(lastEditor.getBooleanExtra("needResult", false));
		assertTrue(dark(shot()) > 500);

		addQuote(2);
		// The 300x200 quote at the photo's middle (view 112..208 x 139..203): dragged
		// 300 units right, then its right edge pulled 50 units in, which shrinks it about its center.
		drag(160, 171, 256, 171);
		drag(304, 171, 288, 171);
		s = shot();
		assertTrue(near(s.getPixel(256, 171), Color.RED));
		assertTrue(near(s.getPixel(230, 171), Color.RED));
		assertTrue(near(s.getPixel(160, 171), Color.BLUE));
		assertTrue(near(s.getPixel(296, 171), Color.BLUE));
		assertTrue(near(s.getPixel(256, 140), Color.BLUE));
	}

	@Test
	public void quoteBackgroundColourAndOpacitiesAndEditingInItsEditor() throws Exception {
		open("1000", "1000");
		addQuote(0);
		// (28, 171) is in the background's 20 unit margin left of the 800 unit wide quote: white at
		// 35 % over the blue photo, then the picked red at 35 %, then red at 100 %.
		assertTrue(near(shot().getPixel(28, 171), Color.rgb(89, 89, 255)));
		edit(0);
		pickRed();
		assertTrue(near(shot().getPixel(28, 171), Color.rgb(89, 0, 166)));
		edit(1);
		slide(100);
		assertTrue(near(shot().getPixel(28, 171), Color.RED));

		int text = dark(shot());
		edit(3);
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertArrayEquals(new String[] {"Quote Designer"}, started.getStringArrayExtra("textInputArray"));
		answer(started);
		assertTrue(dark(shot()) > text * 3 / 2);
		edit(2);
		slide(0);
		assertEquals(0, dark(shot()));
		assertTrue(near(shot().getPixel(160, 171), Color.RED));

		addQuote(1);
		edit(3);
		started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(QuoteProActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void savesAtTheChosenSizeWithTheQuoteWherePlacedAndShares() throws Exception {
		FileProviders.forgetRoots();
		openWithSavedQuote("800", "600");
		drag(160, 171, 0, 0);
		a.findViewById(R.id.saveQuoteProButton).performClick();
		settle();
		assertEquals("Success", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Photo Quote").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("\\d+\\.jpg"));
		assertInTheCorner(BitmapFactory.decodeFile(saved[0].getPath()));

		a.findViewById(R.id.shareQuoteProButton).performClick();
		settle();
		Intent send = FileProviders.sentThroughChooser(a);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertEquals("com.bradano.quotedesigner.fileprovider", uri.getAuthority());
		assertInTheCorner(BitmapFactory.decodeStream(a.getContentResolver().openInputStream(uri)));
	}

	/** The 800x600 photo with the 300x200 quote in its top left corner. */
	private static void assertInTheCorner(Bitmap b) {
		assertEquals(800, b.getWidth());
		assertEquals(600, b.getHeight());
		assertTrue(near(b.getPixel(150, 100), Color.RED));
		assertTrue(near(b.getPixel(400, 300), Color.BLUE));
	}

	/** The quote's size is recorded when it loads, so a reload of the same quote keeps its place. */
	@Test
	public void aDraggedQuoteStaysWhenItsColourChangesOrTheScreenResumes() throws Exception {
		openWithSavedQuote("1000", "1000");
		drag(160, 171, 256, 171);
		edit(0);
		pickRed();
		assertTrue(near(shot().getPixel(256, 171), Color.RED));
		assertTrue(near(shot().getPixel(160, 171), Color.BLUE));
		c.pause().resume();
		settle();
		assertTrue(near(shot().getPixel(256, 171), Color.RED));
		assertTrue(near(shot().getPixel(160, 171), Color.BLUE));
	}

	@Test
	public void aSizeBarDraggedToZeroStaysAtOnePixel() {
		size = Robolectric.buildActivity(PhotoSizeActivity.class,
				new Intent().putExtra("TYPE_ACTIVITY", 1)).setup().get();
		((SeekBar) size.findViewById(R.id.widthPhotoSeekbar)).setProgress(0);
		assertPreview(size, 1, 1000, "Custom size");
	}

	/** A photo less tall than the view fits its width; a quote too tall for a wide photo fits its height. */
	@Test
	public void photoAndQuoteFitInsideTheView() throws Exception {
		open("1000", "1040");
		assertTrue(near(shot().getPixel(160, 1), Color.parseColor("#454545")));
		png("Quote Designer/saved.png", 600, 500, Color.RED);
		open("2000", "500");
		addQuote(2);
		// The photo is 320x80 px about y 171; the quote 480x400 units, its backing 20 more each side.
		Bitmap s = shot();
		assertTrue(near(s.getPixel(160, 171), Color.RED));
		for (int[] p : new int[][] {{160, 133}, {205, 171}})
			assertTrue(near(s.getPixel(p[0], p[1]), Color.BLUE));
	}

	@Test
	public void anEdgePulledPastThePhotoLeavesTheQuoteAsItWas() throws Exception {
		openWithSavedQuote("1000", "1000");
		drag(160, 171, 256, 171);
		// The left edge to the photo's: 1600 units wide about its centre, more than the photo.
		drag(208, 171, 0, 171);
		assertTrue(near(shot().getPixel(100, 171), Color.BLUE));
		assertTrue(near(shot().getPixel(256, 171), Color.RED));
	}

	@Test
	public void aSaveOrShareThatCannotWriteSaysSo() throws Exception {
		// A file where the "Photo Quote" folder should be, a full folder where the share file should be.
		new File(Environment.getExternalStorageDirectory(), "Photo Quote").createNewFile();
		new File(Environment.getExternalStorageDirectory(), "tmp_photoquote_share.jpg/x").mkdirs();
		openWithSavedQuote("800", "600");
		for (int button : new int[] {R.id.saveQuoteProButton, R.id.shareQuoteProButton}) {
			a.findViewById(button).performClick();
			settle();
			assertEquals(a.getString(R.string.file_not_saved), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
	}

	@Test
	public void aMissingQuoteOrPhotoFileLeavesTheButtonsWorking() throws Exception {
		openWithSavedQuote("1000", "1000");
		new File(Environment.getExternalStorageDirectory(), "Quote Designer/saved.png").delete();
		addQuote(2);
		new File(a.getIntent().getStringExtra("pathPhoto")).delete();
		c.pause().resume();
		settle();
	}

	@Test
	public void aDraggedQuoteStaysWhenTheScreenIsRecreated() throws Exception {
		openWithSavedQuote("1000", "1000");
		drag(160, 171, 256, 171);
		Bundle state = new Bundle();
		c.saveInstanceState(state);
		// Laid out before the photo comes back, as on a device.
		c = Robolectric.buildActivity(PhotoQuoteProActivity.class, a.getIntent()).create(state).start().visible().resume();
		a = c.get();
		bv = a.findViewById(R.id.backgroundView);
		settle();
		assertTrue(near(shot().getPixel(256, 171), Color.RED));
		assertTrue(near(shot().getPixel(160, 171), Color.BLUE));
	}

	/** Home's "photo quote pro" flow: size w x h typed, a blue 1600x1200 gallery photo picked, cropped, saved. */
	private void open(String w, String h) throws Exception {
		size = Robolectric.buildActivity(PhotoSizeActivity.class,
				new Intent().putExtra("TYPE_ACTIVITY", 1)).setup().get();
		type(size, R.id.widthPhotoTextView, w);
		type(size, R.id.heightPhotoTextView, h);
		size.findViewById(R.id.nextButton).performClick();
		Intent pick = shadowOf(size).getNextStartedActivityForResult().intent;
		File photo = png("DCIM/p.png", 1600, 1200, Color.BLUE);
		shadowOf(size).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		cropIntent = shadowOf(size).getNextStartedActivityForResult().intent;
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).setup().get();
		crop.findViewById(R.id.crop_save).performClick();
		shadowOf(size).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// As on a device, the window is laid out before the photo's decode comes back.
		c = Robolectric.buildActivity(PhotoQuoteProActivity.class, shadowOf(size).getNextStartedActivity())
				.create().start().visible().resume();
		a = c.get();
		bv = a.findViewById(R.id.backgroundView);
		settle();
	}

	/** Opens the screen at w x h and adds a red 300x200 saved quote from the collection. */
	private void openWithSavedQuote(String w, String h) throws Exception {
		png("Quote Designer/saved.png", 300, 200, Color.RED);
		open(w, h);
		addQuote(2);
	}

	/** Quote menu item: 0 the Quote screen, 1 Quote Pro (each run and saved), 2 the first saved quote. */
	private void addQuote(int which) throws Exception {
		a.findViewById(R.id.quoteProButton).performClick();
		choose(which);
		if (which == 2) {
			GridView g = ShadowDialog.getLatestDialog().findViewById(R.id.imageAssetGridView);
			g.performItemClick(null, 0, 0);
			settle();
		} else {
			lastEditor = shadowOf(a).getNextStartedActivityForResult().intent;
			answer(lastEditor);
		}
	}

	/** Runs the editor this screen started, then hands its result back as the platform would. */
	private void answer(Intent started) throws Exception {
		Intent result = quoteFrom(started);
		c.pause().stop();
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, result);
		c.restart().resume();
		settle();
	}

	/** As a user: adds a block text in the editor started with this intent, saves it, and returns its result. */
	private static Intent quoteFrom(Intent started) throws Exception {
		boolean quote = started.getComponent().getClassName().equals(MainActivity.class.getName());
		Class<? extends Activity> editor = quote ? MainActivity.class : QuoteProActivity.class;
		Activity e = Robolectric.buildActivity(editor, started).setup().get();
		// The editor ignores taps while it renders a design it was opened with.
		View loading = e.findViewById(quote ? R.id.loadingTextView : R.id.loadingLinearLayout);
		waitFor(() -> loading.getVisibility() == View.GONE);
		e.findViewById(quote ? R.id.addButton : R.id.addQuotBlockButton).performClick();
		choose(0);
		if (quote) {
			Intent te = shadowOf(e).getNextStartedActivityForResult().intent;
			TextEditorActivity t = Robolectric.buildActivity(TextEditorActivity.class, te).setup().get();
			t.findViewById(R.id.finishGroupLinearLayout).performClick();
			shadowOf(e).receiveResult(te, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		}
		e.findViewById(quote ? R.id.saveButton : R.id.saveQuoteBlockButton).performClick();
		waitFor(e::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		return shadowOf(e).getResultIntent();
	}

	private void settle() throws Exception {
		waitFor(() -> a.findViewById(R.id.waitTextView).getVisibility() == View.GONE);
	}

	/** Runs the main looper (posted clicks first) until done holds, while background work finishes. */
	private static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		fail();
	}

	private void edit(int item) {
		a.findViewById(R.id.editQuoteProButton).performClick();
		choose(item);
	}

	/** Moves the opacity slider, then closes it. */
	private void slide(int percent) {
		((SeekBar) a.findViewById(R.id.percentSeekBar)).setProgress(percent);
		a.findViewById(R.id.percentButton).performClick();
	}

	/** Moves the picker's saturation/brightness cursor to its top right (hue 0 from white: red) and presses OK. */
	private void pickRed() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		View square = d.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getMeasuredWidth(), 0, 0));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	private static void choose(int item) {
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, item);
	}

	private static void type(Activity act, int id, String value) {
		act.findViewById(id).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.inputEditText)).setText(value);
		d.findViewById(R.id.okButton).performClick();
	}

	private static File png(String name, int w, int h, int colour) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		FileOutputStream os = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		return f;
	}

	private void drag(float x0, float y0, float x1, float y1) {
		bv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		bv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		bv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private static void assertPreview(PhotoSizeActivity s, int w, int h, String label) {
		Bitmap b = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.photoSizeImageView)).getDrawable()).getBitmap();
		assertEquals(w, b.getWidth());
		assertEquals(h, b.getHeight());
		assertEquals(label, ((TextView) s.findViewById(R.id.sizeTextView)).getText().toString());
	}

	private static boolean near(int p, int colour) {
		return Math.abs(Color.red(p) - Color.red(colour)) < 30 && Math.abs(Color.green(p) - Color.green(colour)) < 30
				&& Math.abs(Color.blue(p) - Color.blue(colour)) < 30;
	}

	/** Pixels of the quote's black text. */
	private static int dark(Bitmap b) {
		int n = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (near(b.getPixel(x, y), Color.BLACK))
					n++;
		return n;
	}

	private Bitmap shot() {
		Bitmap b = Bitmap.createBitmap(bv.getWidth(), bv.getHeight(), Bitmap.Config.ARGB_8888);
		bv.draw(new Canvas(b));
		return b;
	}
}
