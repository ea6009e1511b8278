/*
 * Robolectric tests of the instant-quote editor, reached through the full flow: size screen,
 * gallery result, crop screen, editor. Checks are made on pixels. shot draws the editor view into
 * a bitmap, and count finds opaque pixels within 40 per channel of a colour, along with their
 * bounding box. at maps a rectangle in the 800x600 photo's coordinates onto a shot, using the
 * detected bounds of the photo colour. Menu helpers tap list items, move the shared slider and
 * drive the colour picker. waitFor and idle run the main looper until the loading layout is gone,
 * since loading happens in background tasks.
 */
package com.bradano.quotedesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.bradano.quotedesigner.crop.CropImage;
import com.bradano.quotedesigner.ui.FontOption;
import com.bradano.quotedesigner.ui.InstantQuoteView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class InstantQuoteActivityTest {

	/**
	 * The flat fill of the picked photo. Any crop of it stays this colour, which lets the photo's
	 * bounds be found on screen.
	 */
	private static final int PHOTO = Color.rgb(0, 100, 200);
	/** The default box: white at opacity 85 over the photo. */
	private static final int BOX = Color.rgb(85, 152, 218);
	/**
	 * The colour checked as present while the edit frame shows and absent after Done or in saved
	 * files.
	 */
	private static final int ICON = Color.rgb(255, 111, 0);
	/**
	 * Holds the controller of the most recently started editor, so a test can pause and resume it.
	 */
	private static ActivityController<InstantQuoteActivity> ctl;

	private static void waitFor(Callable<Boolean> done) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// This allows up to 200 tries at 50 ms, about 10 s. Each try idles the looper so results
		// posted from background threads run. The final assert fails the test if the condition
		// never held.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private static void idle(Activity a) throws Exception {
		// The loading layout reaching GONE is taken as the sign that the background work has
		// finished.
		waitFor(() -> a.findViewById(R.id.loadLinearLayout).getVisibility() == View.GONE);
	}

	private static InstantQuoteActivity start() throws Exception {
		return start(800, 600);
	}

	/** Home's "instant quote": the size screen at w x h, a 1600x1200 photo from the gallery, the crop screen, the editor. */
	private static InstantQuoteActivity start(int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		b.eraseColor(PHOTO);
		// The photo is written as a JPEG to external storage and later returned as the gallery's
		// pick.
		File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
		try (FileOutputStream os = new FileOutputStream(picked)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, os);
		}
		// The size screen starts in instant-quote mode.
		ActivityController<PhotoSizeActivity> sc = Robolectric.buildActivity(PhotoSizeActivity.class,
				new Intent().putExtra(PhotoSizeActivity.id_typeActivity, PhotoSizeActivity.ACTIVITY_INSTANT_QUOTE)).setup();
		PhotoSizeActivity size = sc.get();
		((SeekBar) size.findViewById(R.id.widthPhotoSeekbar)).setProgress(w);
		((SeekBar) size.findViewById(R.id.heightPhotoSeekbar)).setProgress(h);
		// Next asks for a picture through a chooser started for a result.
		size.findViewById(R.id.nextButton).performClick();
		ShadowActivity ss = shadowOf(size);
		Intent chooser = ss.getNextStartedActivityForResult().intent;
		// The gallery covers the screen: it is paused, its state saved and it is stopped.
		sc.pause().saveInstanceState(new Bundle()).stop();
		// The gallery's result carries a file URI, after which the size screen starts the crop
		// screen for a result.
		ss.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = ss.getNextStartedActivityForResult().intent;
		// Take a full 1600x1200 box with an 800x600 output. Save's sampling stops at 2 (1600/2 ≥
		// 800 and 1200/2 ≥ 600, but 1600/4 < 800), decodes 800x600 and writes it over the path.
		CropImage ci = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		ci.findViewById(R.id.crop_save).performClick();
		// The crop screen's own result code and intent are passed back, as the platform would.
		ss.receiveResult(crop, shadowOf(ci).getResultCode(), shadowOf(ci).getResultIntent());
		// The size screen then starts the editor directly, not for a result.
		Intent next = ss.getNextStartedActivity();
		assertEquals(InstantQuoteActivity.class.getName(), next.getComponent().getClassName());
		// On a device the window is laid out before the photo loaded in onResume reaches the view; Robolectric
		// idles between resume and visible, so the loading is held until the window is up.
		PausedExecutorService loader = new PausedExecutorService();
		// Tasks started during setup queue on the paused executor. The override is cleared before
		// they run, so only those tasks are held.
		ShadowPausedAsyncTask.overrideExecutor(loader);
		ctl = Robolectric.buildActivity(InstantQuoteActivity.class, next).setup();
		InstantQuoteActivity a = ctl.get();
		ShadowPausedAsyncTask.overrideExecutor(null);
		loader.runAll();
		idle(a);
		return a;
	}

	/** Starts the editor, taps Done and then `button` of the bar that Done shows. */
	private static InstantQuoteActivity startAndTapAfterDone(int button) throws Exception {
		InstantQuoteActivity a = start();
		// Done shows the second bar. After the chosen button, idle waits out its save or share
		// work.
		a.findViewById(R.id.donedMenuLinearLayout).performClick();
		a.findViewById(button).performClick();
		idle(a);
		return a;
	}

	/** Taps menu `id` and then item `which` of the list it opens. */
	private static void menu(Activity a, int id, int which) throws Exception {
		a.findViewById(id).performClick();
		// Clicks an entry of the list dialog that the menu opened.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(which);
		idle(a);
	}

	/** Moves the open slider to `progress` and closes it. */
	private static void slide(Activity a, int progress) {
		((SeekBar) a.findViewById(R.id.percentMenuSeekBar)).setProgress(progress);
		// The slider's button applies the value and closes the slider.
		a.findViewById(R.id.percentMenuButton).performClick();
	}

	/** In the open colour picker: the hue bar at `hue` (0 top .. 1 bottom), the square's top-right corner, OK. */
	private static void pickColour(Activity a, float hue) throws Exception {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		// The hue bar's y is hue times its height. The tests expect 0 to give red and 2/3 to give
		// green.
		View bar = d.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
		drag(bar, 1, hue * bar.getMeasuredHeight(), 1, hue * bar.getMeasuredHeight());
		// Coordinates far outside the square land on its top-right corner. The tests expect that
		// to give the pure hue.
		drag(d.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri), 5000, -5000, 5000, -5000);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(a);
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		// Down, two moves and up, 10 ms apart, so the view sees a halfway step before the end.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private static Bitmap shot(View v) {
		// The view must already be laid out, since its width and height size the bitmap.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	private static boolean near(int p, int c) {
		// The 40-per-channel tolerance absorbs JPEG and blending error. Alpha is checked
		// separately by the caller.
		return Math.abs(Color.red(p) - Color.red(c)) < 40 && Math.abs(Color.green(p) - Color.green(c)) < 40
				&& Math.abs(Color.blue(p) - Color.blue(c)) < 40;
	}

	/** Pixels near colour c inside r ({@code null}: all), and their bounding box in out (if given). */
	private static int count(Bitmap b, int c, Rect r, Rect out) {
		int w = b.getWidth(), h = b.getHeight(), n = 0;
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		// The box starts inverted, so the first union sets it. The search area is clipped to the
		// bitmap.
		Rect in = r == null ? new Rect(0, 0, w, h) : new Rect(r), box = new Rect(w, h, -1, -1);
		in.intersect(0, 0, w, h);
		for (int y = in.top; y < in.bottom; y++)
			for (int x = in.left; x < in.right; x++)
				if (Color.alpha(px[y * w + x]) == 255 && near(px[y * w + x], c)) {
					n++;
					box.union(x, y);
				}
		if (out != null)
			out.set(box.left, box.top, box.right + 1, box.bottom + 1);
		return n;
	}

	/** Where the picture rect (l, t)-(r, b) of the 800x600 photo is on shot. */
	private static Rect at(Bitmap shot, float l, float t, float r, float b) {
		Rect photo = new Rect();
		count(shot, PHOTO, null, photo);
		// For example, a photo 400 px wide on screen gives s = 0.5, so photo x 140 lands at
		// photo.left + 70.
		float s = photo.width() / 800f;
		return new Rect(Math.round(photo.left + l * s), Math.round(photo.top + t * s), Math.round(photo.left + r * s),
				Math.round(photo.top + b * s));
	}

	private static Rect box(Bitmap shot, InstantQuoteView v) {
		// The view's box fields are read as coordinates in the 800x600 photo.
		return at(shot, v.xStart, v.yStart, v.xEnd, v.yEnd);
	}

	@Test
	public void opensCroppedPhotoWithDefaultTextInItsBox() throws Exception {
		InstantQuoteActivity a = start();
		// The photo the editor opens is the cropped file, sized 800x600 by the sliders.
		Bitmap photo = BitmapFactory.decodeFile(a.getIntent().getStringExtra(InstantQuoteActivity.id_pathPhoto));
		assertEquals(800, photo.getWidth());
		assertEquals(600, photo.getHeight());
		assertTrue(near(photo.getPixel(400, 300), PHOTO));

		InstantQuoteView v = a.findViewById(R.id.photoMainView);
		Bitmap s = shot(v);
		Rect photoOnScreen = new Rect(), boxOnScreen = new Rect();
		count(s, PHOTO, null, photoOnScreen);
		count(s, BOX, null, boxOnScreen);
		// The photo fills the view's width, and its height follows the 3:4 ratio.
		assertEquals(v.getWidth(), photoOnScreen.width());
		assertEquals(600f / 800, (float) photoOnScreen.height() / photoOnScreen.width(), 0.01f);
		// 140,140 to 560,380 on the photo: the shorter side's 7/10 by 4/10.
		Rect expected = at(s, 140, 140, 560, 380);
		// A 3 px tolerance allows for rounding and blended edges.
		assertEquals(expected.left, boxOnScreen.left, 3);
		assertEquals(expected.right, boxOnScreen.right, 3);
		assertEquals(expected.top, boxOnScreen.top, 3);
		assertEquals(expected.bottom, boxOnScreen.bottom, 3);
		// The default text draws in black inside the box.
		assertTrue(count(s, Color.BLACK, expected, null) > 1000);
		menu(a, R.id.textMenuLinearLayout, 0);
		EditText et = ShadowDialog.getLatestDialog().findViewById(R.id.inputMultiEditText);
		// The expected default text is matched exactly as spelled.
		assertEquals("Life is A beautiful strugle", et.getText().toString());
	}

	@Test
	public void textMenuEditsTextSizeFontColourAndAlignment() throws Exception {
		InstantQuoteActivity a = start();
		InstantQuoteView v = a.findViewById(R.id.photoMainView);
		Rect box = box(shot(v), v), ink = new Rect();
		// The ink of the default text is the baseline for the shorter text.
		int full = count(shot(v), Color.BLACK, box, null);
		menu(a, R.id.textMenuLinearLayout, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.inputMultiEditText)).setText("Hi");
		d.findViewById(R.id.applyMultiButton).performClick();
		// "Hi" leaves far less ink than the default text. Its bounds give the text height that the
		// size step is compared with.
		assertTrue(count(shot(v), Color.BLACK, box, ink) < full / 4);
		int high = ink.height();

		menu(a, R.id.textMenuLinearLayout, 1);
		// The size slider at 40 is expected to halve the ink height, within an eighth of it.
		slide(a, 40);
		Bitmap small = shot(v);
		count(small, Color.BLACK, box, ink);
		assertEquals(high / 2f, ink.height(), high / 8f);

		menu(a, R.id.textMenuLinearLayout, 2);
		ListView fonts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		int serif = 0;
		// The serif font is found by its asset name, so the order of the list does not matter.
		while (!((FontOption) fonts.getAdapter().getItem(serif)).fontAsset.equals("DejaVuSerif.ttf"))
			serif++;
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(serif);
		assertFalse(shot(v).sameAs(small));

		// Alignment item 0 leaves the larger margin on the right, and item 2 leaves it on the
		// left.
		menu(a, R.id.textMenuLinearLayout, 4);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		idle(a);
		count(shot(v), Color.BLACK, box, ink);
		assertTrue(ink.left - box.left < box.right - ink.right);
		menu(a, R.id.textMenuLinearLayout, 4);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		idle(a);
		count(shot(v), Color.BLACK, box, ink);
		assertTrue(ink.left - box.left > box.right - ink.right);

		menu(a, R.id.textMenuLinearLayout, 3);
		// Hue 0 gives red: no black remains anywhere, and both the text and the quote mark above
		// the box turn red.
		pickColour(a, 0);
		Bitmap red = shot(v);
		assertEquals(0, count(red, Color.BLACK, null, null));
		assertTrue(count(red, Color.RED, box, null) > 50);
		// The quote marks are tinted with it: above the box's left corner.
		assertTrue(count(red, Color.RED, at(red, v.xStart - 50, v.yStart - 115, v.xStart + 50, v.yStart - 15), null) > 50);
	}

	@Test
	public void quotationMenuChoosesMarkItsAlignmentAndOutline() throws Exception {
		InstantQuoteActivity a = start();
		InstantQuoteView v = a.findViewById(R.id.photoMainView);
		Bitmap s = shot(v);
		// All three areas are offsets from the box in photo coordinates: the mark above-left of
		// the box, the same strip at x 300 to 400, and a strip just left of the box.
		Rect markLeft = at(s, v.xStart - 50, v.yStart - 115, v.xStart + 50, v.yStart - 45);
		Rect markMiddle = at(s, 300, v.yStart - 115, 400, v.yStart - 45);
		Rect lineLeft = at(s, v.xStart - 40, v.yStart + 40, v.xStart - 20, v.yEnd - 40);
		int comma = count(s, Color.BLACK, markLeft, null), line = count(s, Color.BLACK, lineLeft, null);
		// Baselines for the default mark and outline line.
		assertTrue(comma > 100 && line > 50);

		menu(a, R.id.quotationMenuLinearLayout, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		GridView grid = d.findViewById(R.id.imageAssetGridView);
		int second = 0;
		// The grid is searched by file name, so the order of the assets does not matter.
		while (!grid.getAdapter().getItem(second).equals("02.png"))
			second++;
		// No child view is passed, only the position and id.
		grid.performItemClick(null, second, second);
		idle(a);
		// 02 is a triangle over half the square, the comma of 01 far less.
		assertTrue(count(shot(v), Color.BLACK, markLeft, null) > comma * 5 / 4);

		menu(a, R.id.quotationMenuLinearLayout, 1);
		// Alignment item 1 moves the mark from the left corner to the middle strip.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		s = shot(v);
		assertEquals(0, count(s, Color.BLACK, markLeft, null));
		assertTrue(count(s, Color.BLACK, markMiddle, null) > comma);

		menu(a, R.id.quotationMenuLinearLayout, 2);
		// An outline of 200 thickens the line to more than 1.5 times its ink. At 0, no line is
		// drawn.
		slide(a, 200);
		assertTrue(count(shot(v), Color.BLACK, lineLeft, null) > line * 3 / 2);
		menu(a, R.id.quotationMenuLinearLayout, 2);
		slide(a, 0);
		assertEquals(0, count(shot(v), Color.BLACK, lineLeft, null));
	}

	@Test
	public void backgroundMenuSetsColourAndOpacity() throws Exception {
		InstantQuoteActivity a = start();
		InstantQuoteView v = a.findViewById(R.id.photoMainView);
		Rect box = box(shot(v), v);
		int area = box.width() * box.height();
		menu(a, R.id.backgroundMenuLinearLayout, 0);
		// Green at opacity 85 over the photo: 0, 100 + 155/3 ≈ 152 and 200 − 200/3 ≈ 133.
		pickColour(a, 2 / 3f);
		// Green at opacity 85 over the photo.
		assertTrue(count(shot(v), Color.rgb(0, 152, 133), box, null) > area / 2);
		menu(a, R.id.backgroundMenuLinearLayout, 1);
		// Full opacity shows pure green. Zero opacity lets the photo show through.
		slide(a, 255);
		assertTrue(count(shot(v), Color.GREEN, box, null) > area / 2);
		menu(a, R.id.backgroundMenuLinearLayout, 1);
		slide(a, 0);
		assertTrue(count(shot(v), PHOTO, box, null) > area / 2);
	}

	@Test
	public void boxMovesByDragAndResizesByItsCorner() throws Exception {
		InstantQuoteActivity a = start();
		InstantQuoteView v = a.findViewById(R.id.photoMainView);
		Rect before = new Rect(), after = new Rect();
		count(shot(v), BOX, null, before);
		// Dragging from the centre moves the box by the same 40 and 20 px, with its size unchanged
		// within 2 px.
		drag(v, before.centerX(), before.centerY(), before.centerX() + 40, before.centerY() + 20);
		count(shot(v), BOX, null, after);
		assertEquals(before.left + 40, after.left, 2);
		assertEquals(before.top + 20, after.top, 2);
		assertEquals(before.width(), after.width(), 2);
		assertEquals(before.height(), after.height(), 2);

		before.set(after);
		// Dragging the bottom-right corner moves only the right and bottom edges. The top-left
		// corner stays put.
		drag(v, before.right, before.bottom, before.right + 30, before.bottom + 10);
		count(shot(v), BOX, null, after);
		assertEquals(before.left, after.left, 2);
		assertEquals(before.top, after.top, 2);
		assertEquals(before.right + 30, after.right, 2);
		assertEquals(before.bottom + 10, after.bottom, 2);
	}

	@Test
	public void aPortraitPhotoLessTallThanTheViewFitsItsWidth() throws Exception {
		// With 1000x1050 chosen, the portrait photo still fills the view's width, and its height
		// is 1.05 times that width.
		InstantQuoteView v = start(1000, 1050).findViewById(R.id.photoMainView);
		Rect photo = new Rect();
		count(shot(v), PHOTO, null, photo);
		assertEquals(v.getWidth(), photo.width());
		assertEquals(1.05f, (float) photo.height() / photo.width(), 0.01f);
	}

	@Test
	public void theCornerPulledLeftOfTheBoxStillDraws() throws Exception {
		InstantQuoteView v = start().findViewById(R.id.photoMainView);
		Rect box = box(shot(v), v);
		// The corner is dragged past the box's left edge. The only check is that the photo is
		// still drawn.
		drag(v, box.right, box.bottom, box.left - 10, box.bottom);
		assertTrue(count(shot(v), PHOTO, null, null) > 1000);
	}

	@Test
	public void aPhotoMissingOnResumeLeavesTheEditorOpen() throws Exception {
		InstantQuoteActivity a = start();
		// The photo file is removed before resuming. The test passes if loading still ends.
		new File(a.getIntent().getStringExtra(InstantQuoteActivity.id_pathPhoto)).delete();
		ctl.pause().resume();
		idle(a);
	}

	@Test
	public void doneHidesTheEditFrameAndEditShowsItAgain() throws Exception {
		InstantQuoteActivity a = start();
		InstantQuoteView v = a.findViewById(R.id.photoMainView);
		Bitmap editing = shot(v);
		// The resize icon at the box's corner and the white frame: white at 180 over the photo.
		assertTrue(count(editing, ICON, null, null) > 50);
		// The frame colour: white at 180 over the photo gives 180, 100 + 155×180/255 ≈ 209 and 200
		// + 55×180/255 ≈ 239.
		assertTrue(count(editing, Color.rgb(180, 209, 239), null, null) > 100);
		a.findViewById(R.id.donedMenuLinearLayout).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.menuEditLinearLayout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.doneLinearLayout).getVisibility());
		Bitmap done = shot(v);
		assertEquals(0, count(done, ICON, null, null));
		assertEquals(0, count(done, Color.rgb(180, 209, 239), null, null));
		// Going back to editing restores exactly the picture shown before Done.
		a.findViewById(R.id.backInstantLinearLayout).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.menuEditLinearLayout).getVisibility());
		assertTrue(shot(v).sameAs(editing));
	}

	@Test
	public void saveWritesTheQuoteOnThePhotoAsJpeg() throws Exception {
		// Save confirms with a dialog and leaves exactly one JPEG, with a 13-digit name, in "Photo
		// Quote".
		InstantQuoteActivity a = startAndTapAfterDone(R.id.saveInstantLinearLayout);
		assertEquals(a.getString(R.string.file_saved), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Photo Quote").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("\\d{13}\\.jpg"));
		Bitmap b = BitmapFactory.decodeFile(saved[0].getPath());
		assertEquals(800, b.getWidth());
		assertEquals(600, b.getHeight());
		assertTrue(near(b.getPixel(20, 20), PHOTO));
		// The saved file is at photo scale, so the default box is checked directly. The mark areas
		// follow from it: for example, xStart 140 gives 90 to 190.
		Rect box = new Rect(140, 140, 560, 380);
		assertTrue(count(b, BOX, box, null) > box.width() * box.height() / 2);
		assertTrue(count(b, Color.BLACK, box, null) > 2000);
		assertTrue(count(b, Color.BLACK, new Rect(90, 25, 190, 125), null) > 1000);
		assertTrue(count(b, Color.BLACK, new Rect(510, 395, 610, 495), null) > 1000);
		// The edit-frame icon is not part of the saved picture.
		assertEquals(0, count(b, ICON, null, null));
	}

	@Test
	public void aSaveOrShareThatCannotWriteSaysSo() throws Exception {
		// A file where the "Photo Quote" folder should be, a full folder where the share file should be.
		new File(Environment.getExternalStorageDirectory(), "Photo Quote").createNewFile();
		// A folder with a child sits where the share file goes, so that file cannot be written.
		new File(Environment.getExternalStorageDirectory(), "tmp_quote_share.jpg/x").mkdirs();
		// Each button runs in a freshly started editor.
		for (int button : new int[] {R.id.saveInstantLinearLayout, R.id.shareInstantLinearLayout}) {
			InstantQuoteActivity a = startAndTapAfterDone(button);
			Dialog d = ShadowDialog.getLatestDialog();
			// The error dialog must still be showing. It is dismissed so the next loop reads a new
			// one.
			assertTrue(d.isShowing());
			assertEquals(a.getString(R.string.file_not_saved), shadowOf((AlertDialog) d).getMessage());
			d.dismiss();
		}
	}

	@Test
	public void shareSendsTheQuoteThroughTheFileProvider() throws Exception {
		// The provider's cached roots are forgotten, because this test's storage is new.
		FileProviders.forgetRoots();
		InstantQuoteActivity a = startAndTapAfterDone(R.id.shareInstantLinearLayout);
		Intent send = FileProviders.sentThroughChooser(a);
		assertEquals("image/*", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The share file sits at the storage root, under the provider's "external" path.
		assertEquals("content://com.bradano.quotedesigner.fileprovider/external/tmp_quote_share.jpg", uri.toString());
		// Reading back through the content resolver shows that the shared file decodes at 800x600.
		try (InputStream in = a.getContentResolver().openInputStream(uri)) {
			Bitmap b = BitmapFactory.decodeStream(in);
			assertEquals(800, b.getWidth());
			assertEquals(600, b.getHeight());
		}
	}
}
