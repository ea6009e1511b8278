/*
 * Drives the Quote Pro editor through Robolectric, the way a user would. Each test builds the
 * screen, adds blocks through the add menu, works its dialogs, sliders and taps, then reads the
 * preview bitmap back from the image view and samples or counts its pixels. Every helper that
 * clicks, slides or picks runs the main looper afterwards, so posted UI work lands before the next
 * assertion. Save and share finish on other work, so waitLoaded and waitFor poll until the loading
 * view is gone or the screen is finishing. design returns the result Intent of a result-mode save,
 * which later tests pass back in to reopen the design.
 */
package com.bradano.quotedesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

/** Quote Pro: every feature through the real screen, then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class QuoteProActivityTest {

	/**
	 * Positions of the block types in the add-block list, passed straight to pick, so their order
	 * must match that list's items.
	 */
	private static final int BLOCK = 0, RIBBON = 1, BETWEEN = 2, DIVIDER = 3, GRUNGE = 4;
	/**
	 * Colour of the selection outline. Tests sample x 2 inside a block to see whether that block
	 * is selected.
	 */
	private static final int GREY = Color.parseColor("#545454");

	@Test
	public void addsBlocksOfTheFiveTypes() {
		// A null intent opens the screen outside result mode.
		QuoteProActivity a = start(null, BLOCK, RIBBON, BETWEEN, DIVIDER, GRUNGE);
		Bitmap b = shown(a);
		// heights 220 + 220 + 170 + 170 + 220, one under the other
		assertEquals(800, b.getWidth());
		assertEquals(1000, b.getHeight());
		assertTrue(dark(b, 0, 0, 800, 220) > 2000);        // block: black text
		assertTrue(isDark(b.getPixel(150, 260)));          // ribbon band
		assertTrue(isDark(b.getPixel(60, 525)));           // between: left arrow
		assertTrue(isDark(b.getPixel(400, 640)));          // divider: top ornament
		assertTrue(isDark(b.getPixel(100, 860)));          // grunge shape
		// The grunge block spans rows 780..1000 (220 + 220 + 170 + 170 = 780), so y 890 is its
		// middle row.
		assertEquals(GREY, b.getPixel(2, 890));            // the new block is selected
	}

	@Test
	public void tapOnPreviewSelectsTheBlockThere() {
		QuoteProActivity a = start(null, BLOCK, RIBBON);
		// The ribbon, added last, covers rows 220..440, so its middle row 330 is outlined from the
		// start.
		assertEquals(GREY, shown(a).getPixel(2, 330));
		// (400, 100) lies inside the first block's rows 0..220. tap maps the point through the
		// image matrix before it dispatches the touch.
		tap(a, 400, 100);
		assertEquals(GREY, shown(a).getPixel(2, 110));
		assertNotEquals(GREY, shown(a).getPixel(2, 330));
	}

	@Test
	public void editTextChangesTheRender() {
		QuoteProActivity a = start(null, BLOCK);
		// Ink of the default text in the first block's 220 rows, kept as the baseline.
		int before = dark(shown(a), 0, 0, 800, 220);
		edit(a, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.inputEditText)).setText("Hi");
		d.findViewById(R.id.okButton).performClick();
		idle();
		int after = dark(shown(a), 0, 0, 800, 220);
		// "Hi" is far shorter than the default text, so its ink must fall under a quarter of the
		// baseline but stay above 100, which shows text is still drawn.
		assertTrue(after > 100 && after < before / 4);
	}

	@Test
	public void fontChoiceChangesTheRender() {
		QuoteProActivity a = start(null, BLOCK);
		Bitmap before = shown(a);
		edit(a, 1);
		// Edit item 1 opens the font list, and its second entry is chosen. sameAs fails if any
		// pixel differs.
		pick(1);
		assertTrue(!before.sameAs(shown(a)));
	}

	@Test
	public void sizeHeightWidthOffsetAndScale() {
		QuoteProActivity a = start(null, BETWEEN);
		edit(a, 2);
		assertEquals(View.VISIBLE, a.findViewById(R.id.resizeMenuLinearLayout).getVisibility());
		// Columns 180..620 leave out the arrows at each side of the between block, so only text
		// ink is counted.
		int before = dark(shown(a), 180, 0, 620, 170);
		slide(a, R.id.resizeSeekbar, 30);                  // text size 55 -> 30
		assertTrue(dark(shown(a), 180, 0, 620, 170) < before / 2);
		click(a, R.id.tabResize2TextView);
		slide(a, R.id.resizeSeekbar, 30);                  // height 300 px
		assertEquals(300, shown(a).getHeight());
		assertTrue(isDark(shown(a).getPixel(150, 150)));   // left arrow ends at (800 - 450) / 2
		click(a, R.id.tabResize3TextView);
		slide(a, R.id.resizeSeekbar, 60);                  // text width 600: arrows move out
		assertTrue(!isDark(shown(a).getPixel(150, 150)) && isDark(shown(a).getPixel(90, 150)));
		// Ink bounds at the 600 px text width, the base for the offset and scale checks below.
		int[] ink = box(shown(a));
		click(a, R.id.nextResizeImageButton);              // second page: centre Y, scale X, scale Y
		slide(a, R.id.resizeSeekbar, 150);                 // offset +50
		assertEquals(ink[1] + 50, box(shown(a))[1], 2);
		// Progress 150 gave +50, so 100 puts the offset back to zero before the scales are
		// measured.
		slide(a, R.id.resizeSeekbar, 100);
		click(a, R.id.tabResize2TextView);
		slide(a, R.id.resizeSeekbar, 10);                  // scale X 2.0
		int[] wide = box(shown(a));
		// Doubling a measured width also doubles its rounding, hence the 6 px tolerance.
		assertEquals((ink[2] - ink[0]) * 2, wide[2] - wide[0], 6);
		click(a, R.id.tabResize3TextView);
		slide(a, R.id.resizeSeekbar, 10);                  // scale Y 2.0
		int[] tall = box(shown(a));
		assertEquals((ink[3] - ink[1]) * 2, tall[3] - tall[1], 6);
	}

	@Test
	public void coloursFromPickerColoursInUseAndTransparent() {
		QuoteProActivity a = start(null, BLOCK);
		edit(a, 3);
		click(a, R.id.foregroundTextView);
		pick(0);
		pickRed();
		// The picker's top right corner at hue 0 gives pure red, so exact equality is used to
		// count red pixels.
		assertTrue(count(shown(a), c -> c == Color.RED, 0, 0, 800, 220) > 2000);
		assertEquals(Color.RED, swatch(a, R.id.foregroundImageView));
		inUse(a, R.id.backgroundTextView, 1);              // colours in use: red, then black
		assertEquals(Color.BLACK, shown(a).getPixel(30, 30));
		click(a, R.id.foregroundTextView);
		pick(2);                                           // transparent: text cut out of the black
		assertEquals(0, count(shown(a), c -> c == Color.RED, 0, 0, 800, 220));
		// Inside a 20 px inset, transparent pixels show the text cut through the black background.
		assertTrue(count(shown(a), c -> c == Color.TRANSPARENT, 20, 20, 780, 200) > 2000);
	}

	@Test
	public void styleAndBorder() {
		QuoteProActivity a = start(null, BLOCK, RIBBON);
		edit(a, 4);
		// Styles apply to the selected block, here the ribbon added last. grid finds the style by
		// its asset name.
		grid("02.png");                                    // ribbon style 02: rounded ends
		assertTrue(isDark(shown(a).getPixel(25, 330)));
		// Selects the first block so the next style change goes to it.
		tap(a, 400, 100);
		edit(a, 4);
		grid("05.png");                                    // block style 5: a rectangle border
		assertEquals(View.VISIBLE, a.findViewById(R.id.styleBlockMenuLinearLayout).getVisibility());
		// At the default width the border reaches x 20 but not x 32. At width 30 it does reach x
		// 32.
		assertTrue(isDark(shown(a).getPixel(20, 110)) && !isDark(shown(a).getPixel(32, 110)));
		slide(a, R.id.borderBlockSeekbar, 30);
		assertTrue(isDark(shown(a).getPixel(32, 110)));
		assertEquals("30 px", ((TextView) a.findViewById(R.id.borderblockTextView)).getText().toString());
	}

	@Test
	public void deleteRemovesTheSelectedBlock() {
		QuoteProActivity a = start(null, BLOCK, RIBBON);
		// Delete acts on the selected block, the ribbon added last, which leaves only the 220 px
		// block.
		click(a, R.id.deleteQuoteBlockButton);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(220, shown(a).getHeight());
		click(a, R.id.editQuoteBlockButton);               // nothing selected any more
		assertWarning(R.string.warning_not_selected_block);
	}

	@Test
	public void frameAndFrameLine() {
		QuoteProActivity a = start(null, BLOCK);
		frame(a, "001.jpg");
		assertEquals(View.VISIBLE, a.findViewById(R.id.frameMenuLinearLayout).getVisibility());
		// The frame adds 120 px above and below, with the default spacing of 10 between it and the
		// block.
		assertEquals(120 + 10 + 220 + 10 + 120, shown(a).getHeight());
		assertEquals(Color.BLACK, shown(a).getPixel(400, 10));
		inUse(a, R.id.frameColorButton, 1);                // colours in use: black, white
		assertEquals(Color.WHITE, shown(a).getPixel(400, 10));
		slide(a, R.id.frameSpaceSeekbar, 30);
		assertEquals(120 + 30 + 220 + 30 + 120, shown(a).getHeight());
		click(a, R.id.closeFrameButton);
		click(a, R.id.frameQuoteBlockButton);
		// With no line colour set, choosing the frame line first asks for a colour. The next two
		// picks take the inUse route to black.
		pick(1);                                           // frame line: no colour yet
		pick(1);
		pick(0);                                           // black
		click(a, R.id.frameQuoteBlockButton);
		pick(1);                                           // now the line menu
		assertEquals(View.VISIBLE, a.findViewById(R.id.lineMenuLinearLayout).getVisibility());
		slide(a, R.id.lineFrameSeekbar, 40);               // spacing 40 around the blocks
		assertEquals(880, shown(a).getWidth());
		// The width grows to 800 + 2 × 40 = 880. The frame's 120 px scales to 120 × 880 / 800 =
		// 132, and 30 is the frame spacing set above.
		assertEquals(132 + 30 + 40 + 220 + 40 + 30 + 132, shown(a).getHeight()); // frame scaled to 880
		assertTrue(!isDark(shown(a).getPixel(8, 300)));
		click(a, R.id.lineBorderTextView);
		slide(a, R.id.lineFrameSeekbar, 20);               // border 20
		assertTrue(isDark(shown(a).getPixel(8, 300)));
		click(a, R.id.lineColorFrameButton);
		pick(2);                                           // no frame line
		// Without a line its 40 px spacing goes, so the width is back to 800.
		assertEquals(800, shown(a).getWidth());
	}

	@Test
	public void saveWritesTheRenderToQuoteDesigner() {
		QuoteProActivity a = start(null, BLOCK);
		Bitmap preview = shown(a);
		click(a, R.id.saveQuoteBlockButton);
		waitLoaded(a);
		assertEquals(a.getString(R.string.file_saved), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		File[] files = new File(Environment.getExternalStorageDirectory(), "Quote Designer").listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("quote_\\d+\\.png"));
		Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
		// Only the inner 780x200 area is compared, because the preview also carries the selection
		// outline that the saved file leaves out.
		assertTrue(Bitmap.createBitmap(saved, 10, 10, 780, 200).sameAs(Bitmap.createBitmap(preview, 10, 10, 780, 200)));
		assertEquals(0, Color.alpha(saved.getPixel(2, 110)));   // no selection outline in the file
	}

	@Test
	public void shareSendsTheRenderThroughFileProvider() throws Exception {
		FileProviders.forgetRoots();
		QuoteProActivity a = start(null, BLOCK);
		click(a, R.id.shareQuoteBlockButton);
		waitLoaded(a);
		Intent send = FileProviders.sentThroughChooser(a);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.bradano.quotedesigner.fileprovider", uri.getAuthority());
		// try-with-resources closes the stream after decoding.
		try (InputStream in = a.getContentResolver().openInputStream(uri)) {
			Bitmap shared = BitmapFactory.decodeStream(in);
			assertEquals(800, shared.getWidth());
			assertTrue(dark(shared, 0, 0, 800, 220) > 2000);
		}
	}

	@Test
	public void needResultSaveReturnsTheDesignAndCloses() {
		Intent result = design(false);
		assertEquals("Quote Designer", result.getStringArrayExtra("textInputArray")[0]);
		assertEquals(HelperUI.TYPE_RIBBON, result.getIntArrayExtra("typeTextArray")[0]);
		assertEquals(1, result.getIntExtra("typeQuote", -1));
		// fileQuote names the saved image inside the Quote Designer folder.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Quote Designer/" + result.getStringExtra("fileQuote")).exists());
	}

	@Test
	public void editWithNoBlockSelectedAndFrameWithNoBlockWarn() {
		QuoteProActivity a = start(null);
		// With no blocks at all, edit warns that nothing is selected and frame warns that there is
		// no text.
		click(a, R.id.editQuoteBlockButton);
		assertWarning(R.string.warning_not_selected_block);
		click(a, R.id.frameQuoteBlockButton);
		assertWarning(R.string.warning_no_text);
	}

	@Test
	public void tapWithAFrameSelectsTheBlockDrawnThere() {
		QuoteProActivity a = start(null, BLOCK, BLOCK);
		frame(a, "001.jpg");
		// With a frame the first block starts at 120 + 10 = 130, so y 330 is 200 rows into it. The
		// check at 240, its middle row, shows the tap went through the frame offset.
		tap(a, 400, 120 + 10 + 200);                       // bottom of the first block
		assertEquals(GREY, shown(a).getPixel(2, 120 + 10 + 110));
	}

	@Test
	public void previewRedrawsAfterAPlainSave() {
		QuoteProActivity a = start(null, RIBBON);
		click(a, R.id.saveQuoteBlockButton);
		waitLoaded(a);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		add(a, BLOCK);
		// The ribbon is the first block, rows 0..220, and (150, 40) falls on its band.
		assertTrue(isDark(shown(a).getPixel(150, 40)));    // the ribbon is still drawn
	}

	@Test
	public void recreatedEditScreenShowsEachBlockOnce() {
		// A result-mode intent carrying a saved design's extras reopens that design for editing.
		// Its one ribbon renders 220 px tall.
		ActivityController<QuoteProActivity> c = Robolectric.buildActivity(QuoteProActivity.class, forResult().putExtras(design(false))).setup();
		assertEquals(220, shown(c.get()).getHeight());
		c.recreate();
		idle();
		// Still 220 after recreate, so the restored state did not add the ribbon a second time.
		assertEquals(220, shown(c.get()).getHeight());
	}

	@Test
	public void reEditDrawsTheSavedFrameGap() {
		Intent result = design(true);
		Bitmap saved = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(),
				"Quote Designer/" + result.getStringExtra("fileQuote")).getPath());
		QuoteProActivity a = start(forResult().putExtras(result));            // Photo Quote's "edit quote"
		// Equal heights show that the saved frame gap is drawn again on re-edit.
		assertEquals(saved.getHeight(), shown(a).getHeight());
	}

	@Test
	public void noFrameRemovesTheFrameFromThePreview() {
		QuoteProActivity a = start(null, BLOCK);
		frame(a, "001.jpg");
		click(a, R.id.frameSelectButton);
		// Choosing 000.jpg from the frame grid takes the frame away.
		grid("000.jpg");
		assertEquals(220, shown(a).getHeight());
	}

	@Test
	public void transparentBackgroundRetintsTheGrungeAndSwatch() {
		QuoteProActivity a = start(null, GRUNGE);
		edit(a, 3);
		inUse(a, R.id.foregroundTextView, 1);              // colours in use: black, white
		inUse(a, R.id.backgroundTextView, 0);              // colours in use: white, black
		// After these picks, the shape sampled at (100, 80) takes the white background colour.
		assertEquals(Color.WHITE, shown(a).getPixel(100, 80));
		click(a, R.id.backgroundTextView);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.background), shadowOf(menu).getTitle().toString());
		pick(2);                                           // transparent: the asset's own black
		assertEquals(Color.BLACK, shown(a).getPixel(100, 80));
		assertEquals(Color.TRANSPARENT, swatch(a, R.id.backgroundImageView));
	}

	// ---- helpers

	private static QuoteProActivity start(Intent intent, int... types) {
		// setup takes the activity through create, start and resume and makes it visible.
		QuoteProActivity a = Robolectric.buildActivity(QuoteProActivity.class, intent).setup().get();
		add(a, types);
		return a;
	}

	private static Intent forResult() {
		// needResult switches the screen into result mode, in which save returns the design
		// instead of only writing it.
		return new Intent(RuntimeEnvironment.getApplication(), QuoteProActivity.class).putExtra("needResult", true);
	}

	/** Quote Pro started as Photo Quote starts it; a ribbon (and frame), saved; the returned Intent. */
	private static Intent design(boolean withFrame) {
		QuoteProActivity a = start(forResult(), RIBBON);
		// In result mode the share button is hidden.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.shareQuoteBlockButton).getVisibility());
		if (withFrame) frame(a, "001.jpg");
		click(a, R.id.saveQuoteBlockButton);
		// In result mode save finishes the activity, so the wait ends on isFinishing.
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent();
	}

	private static void add(QuoteProActivity a, int... types) {
		// Each type opens the add menu and picks that entry, so blocks are appended in argument
		// order.
		for (int t : types) {
			click(a, R.id.addQuotBlockButton);
			pick(t);
		}
	}

	private static void edit(QuoteProActivity a, int item) {
		click(a, R.id.editQuoteBlockButton);
		pick(item);
	}

	/** A colour menu's "colours in use" entry, then one of its colours. */
	private static void inUse(Activity a, int menuButton, int colour) {
		click(a, menuButton);
		pick(1);
		pick(colour);
	}

	private static void frame(QuoteProActivity a, String name) {
		click(a, R.id.frameQuoteBlockButton);
		pick(0);
		grid(name);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static void slide(Activity a, int id, int progress) {
		((SeekBar) a.findViewById(id)).setProgress(progress);
		idle();
	}

	private static void pick(int item) {
		// Always acts on the latest alert dialog, so each call must come right after the click
		// that opens the list it means.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d.getListView()).performItemClick(item);
		idle();
	}

	private static void grid(String name) {
		// The asset grid lives in a plain dialog, not an AlertDialog, so the latest dialog of any
		// kind is used.
		GridView g = ShadowDialog.getLatestDialog().findViewById(R.id.imageAssetGridView);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			// Clicks each item whose adapter value equals the name. If none matches, nothing is
			// clicked.
			if (name.equals(g.getAdapter().getItem(i))) g.performItemClick(null, i, i);
		}
		idle();
	}

	/** Moves the picker's saturation/brightness cursor to its top right (hue 0: red) and presses OK. */
	private static void pickRed() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		View square = d.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		// x equal to the measured width and y 0 put the touch at the square's top right corner.
		square.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, square.getMeasuredWidth(), 0, 0));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** A tap on the preview at a point of the rendered image, mapped through the image matrix. */
	private static void tap(QuoteProActivity a, float x, float y) {
		ImageView iv = a.findViewById(R.id.quoteProImageView);
		float[] p = {x, y};
		// Turns bitmap coordinates into view coordinates, because the ImageView scales the image
		// for display.
		iv.getImageMatrix().mapPoints(p);
		iv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		idle();
	}

	private static void assertWarning(int message) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals(d.getContext().getString(message), shadowOf(d).getMessage().toString());
	}

	private static Bitmap shown(QuoteProActivity a) {
		// The drawable is fetched on each call, so every read sees the current render.
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.quoteProImageView)).getDrawable()).getBitmap();
	}

	private static int swatch(Activity a, int id) {
		// (20, 20) is a point inside the swatch image.
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getPixel(20, 20);
	}

	private static boolean isDark(int c) {
		// The alpha test leaves out transparent pixels, whose colour channels may also read as
		// low.
		return Color.alpha(c) > 200 && Color.red(c) < 60 && Color.green(c) < 60 && Color.blue(c) < 60;
	}

	private static int dark(Bitmap b, int x0, int y0, int x1, int y1) {
		return count(b, QuoteProActivityTest::isDark, x0, y0, x1, y1);
	}

	private static int count(Bitmap b, IntPredicate p, int x0, int y0, int x1, int y1) {
		int n = 0;
		// Ranges are half-open: x0..x1-1 and y0..y1-1.
		for (int y = y0; y < y1; y++) for (int x = x0; x < x1; x++) if (p.test(b.getPixel(x, y))) n++;
		return n;
	}

	/** Bounds {left, top, right, bottom} of the dark pixels between the arrows of a 600 px text width. */
	private static int[] box(Bitmap b) {
		// Starts inverted, left and top at the maximum and right and bottom at zero, so the first
		// dark pixel sets every bound. With no ink the result stays inverted.
		int[] r = {b.getWidth(), b.getHeight(), 0, 0};
		// A 600 px text width centred in 800 spans 100..700. Columns 104..695 and a 24 px top and
		// bottom margin stay inside it and keep the arrows out.
		for (int y = 24; y < b.getHeight() - 24; y++) for (int x = 104; x < 696; x++) {
			if (isDark(b.getPixel(x, y))) {
				r[0] = Math.min(r[0], x); r[1] = Math.min(r[1], y); r[2] = Math.max(r[2], x); r[3] = Math.max(r[3], y);
			}
		}
		return r;
	}

	private static void waitLoaded(QuoteProActivity a) {
		waitFor(() -> a.findViewById(R.id.loadingLinearLayout).getVisibility() == View.GONE);
	}

	private static void waitFor(BooleanSupplier done) {
		// The condition is checked before each round, so this returns at once if it already holds.
		// Otherwise it waits at most 200 rounds of 50 ms, about 10 s.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Fails the test when the time runs out before the condition holds.
		assertTrue(done.getAsBoolean());
	}

	private static void idle() {
		// Runs the tasks queued on the main looper that are due now, so posted UI updates take
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
