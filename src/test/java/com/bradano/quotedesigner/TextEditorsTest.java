/*
 * Drives the four text editor screens under Robolectric, each started with the Intent that the
 * real add menu of MainActivity produces, optionally with the edit extras added on top. The step
 * helpers (click, type, item, slide, gridItem, pick) imitate user input on the current activity.
 * changes wraps a step and checks that the preview bitmap differs from the one before it. finish
 * presses the finish tab and returns the result Intent, whose extras are then checked. The fields
 * act, ids and last are shared by every helper, so start must run before any step.
 */
package com.bradano.quotedesigner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The four text editors, each started with the Intent the Quote screen builds for it. */
@RunWith(RobolectricTestRunner.class)
public class TextEditorsTest {

	// preview, font tab, text, font, colour tab, fg picker, fg transparent, fg in use, bg picker, bg transparent,
	// bg in use, size tab, size, scale x, scale y, dimension tab, height, offset, finish
	private static final int[] BLOCK = {R.id.previewImageView, R.id.fontGroupLinearLayout, R.id.editMainTextLinearLayout,
			R.id.fontSelectLinearLayout, R.id.colorGroupLinearLayout, R.id.foregroundTextImageView,
			R.id.transparentForegroundCheckBox, R.id.foregroundSelectedButton, R.id.backgroundTextImageView,
			R.id.transparentBackgroundCheckBox, R.id.backgroundSelectedButton, R.id.sizeGroupLinearLayout,
			R.id.textSizeSeekbar, R.id.scaleXSeekbar, R.id.scaleYSeekbar, R.id.dimensionGroupLinearLayout,
			R.id.heightSeekbar, R.id.centerYSeekbar, R.id.finishGroupLinearLayout};
	/**
	 * Same role order as BLOCK, used by both the ribbon editor and the between editor.
	 */
	private static final int[] TWO = {R.id.previewMainImageView, R.id.fontMenuLinearLayout, R.id.editTextMainLinearLayout,
			R.id.fontSubSelectLinearLayout, R.id.colorMenuLinearLayout, R.id.foregroundSelectImageView,
			R.id.transForegroundCheckBox, R.id.selectedForegroundButton, R.id.backgroundSelectImageView,
			R.id.transBackgroundCheckBox, R.id.selectedBackgroundButton, R.id.sizeMenuLinearLayout,
			R.id.sizeFontSeekbar, R.id.scaleXFontSeekbar, R.id.scaleYFontSeekbar, R.id.dimensionMenuLinearLayout,
			R.id.heightDimensionSeekbar, R.id.centerYDimensionSeekbar, R.id.finishMenuLinearLayout};
	/**
	 * Same role order again, for the dual-text editor.
	 */
	private static final int[] MULTI = {R.id.previewImageViewMulti, R.id.fontMenuBottomLinearLayout,
			R.id.editTextMainMultiLinearLayout, R.id.fontSubSelectMultiLinearLayout, R.id.colorMenuBottomLinearLayout,
			R.id.foregroundSelectMultiImageView, R.id.transForegroundMultiCheckBox, R.id.foregroundSelectMultiButton,
			R.id.backgroundSelectMultiImageView, R.id.transBackgroundMultiCheckBox, R.id.backgroundSelectMultiButton,
			R.id.sizeMenuBottomLinearLayout, R.id.sizeFontMultiSeekbar, R.id.scaleXFontMultiSeekbar,
			R.id.scaleYFontMultiSeekbar, R.id.dimensionMenuBottomLinearLayout, R.id.heightDimensionMultiSeekbar,
			R.id.centerYDimensionMultiSeekbar, R.id.finishMenuBottomLinearLayout};

	/**
	 * The editor under test, replaced on each start call.
	 */
	private Activity act;
	/**
	 * Role table of the current editor, indexed by position: 0 preview, 1 font tab, 4 colour tab,
	 * 5/8 pickers, 6/9 transparent boxes, 7/10 in-use buttons, 11 size tab, 15 dimension tab, 18
	 * finish.
	 */
	private int[] ids;
	/**
	 * Preview bitmap after the last step; changes compares against it and then replaces it.
	 */
	private Bitmap last;

	@Test
	public void blockEditorEditsPreviewAndReturnsText() {
		// Add-menu item 0 opens the block editor, which has scale bars and a background box.
		start(TextEditorActivity.class, addIntent(0), BLOCK);
		commonEdits(true, true);
		changes(() -> click(R.id.style05ImageView));
		Intent r = finish();
		// Item 0 comes back as typeText 1.
		assertCommon(r, 1, Color.RED, Color.BLUE);
		assertEquals(5, r.getIntExtra("style", 0));
	}

	@Test
	public void ribbonAndGrungeEditorEditsPreviewAndReturnsText() {
		// Items 1 and 4 both open the ribbon editor, which only has a foreground transparent box.
		for (int which : new int[] {1, 4}) {
			Intent in = addIntent(which);
			start(TextEditorRibbonActivity.class, in, TWO);
			commonEdits(true, false);
			changes(() -> gridItem(1));
			Intent r = finish();
			// typeText is the item plus one: item 1 gives 2, item 4 gives 5.
			assertCommon(r, which == 1 ? 2 : 5, Color.RED, Color.BLUE);
			// Grid position 1 comes back as asset "02".
			assertEquals("02", r.getStringExtra("styleAsset"));
			assertEquals(which == 1 ? "ribbon" : "grunge", r.getStringExtra("folderStyle"));
		}
	}

	@Test
	public void betweenAndDividerEditorEditsPreviewAndReturnsText() {
		// Items 2 and 3 both open the between editor; only item 2 has scale bars and a width bar.
		for (int which : new int[] {2, 3}) {
			start(TextEditorBetweenActivity.class, addIntent(which), TWO);
			commonEdits(which == 2, true);
			changes(() -> gridItem(1));
			// Width progress 60 is expected back as widthText 600.
			if (which == 2) changes(() -> slide(R.id.widthDimensionSeekbar, 60));
			Intent r = finish();
			// Item 3 gives typeText 4, so assertCommon expects its scale to stay at 1.
			assertCommon(r, which + 1, Color.RED, Color.BLUE);
			assertEquals("02", r.getStringExtra("styleAsset"));
			if (which == 2) assertEquals(600, r.getIntExtra("widthText", 0));
		}
	}

	@Test
	public void dualEditorEditsBothTextsAndReturnsThem() {
		start(TextEditorMultiActivity.class, addIntent(5), MULTI);
		commonEdits(true, true);
		changes(() -> click(R.id.style04ImageViewMulti));
		// Switches to the second text; the following font, style and colour steps apply to it.
		click(R.id.rightStateLinearLayout);
		click(ids[1]);
		changes(() -> type(ids[2], "Right"));
		changes(() -> click(R.id.style05ImageViewMulti));
		click(ids[4]);
		// Entry 0 of the in-use list is expected to return as foreground2, Color.RED.
		changes(() -> item(ids[7], 0));
		Intent r = finish();
		// The first text keeps the values that commonEdits set before the switch.
		assertCommon(r, 6, Color.RED, Color.BLUE);
		assertEquals(4, r.getIntExtra("style", 0));
		assertEquals("Right", r.getStringExtra("textInput2"));
		assertEquals(5, r.getIntExtra("style2", 0));
		assertEquals(Color.RED, r.getIntExtra("foreground2", 0));
	}

	/** As the Quote screen's edit opens an editor: colours in use are offered, transparent boxes restore. */
	@Test
	@SuppressWarnings("unchecked")
	public void editIntentOffersColoursInUseAndTransparentRestoresColour() {
		// Each row holds the editor class, the add-menu item and the role table.
		Object[][] editors = {{TextEditorActivity.class, 0, BLOCK}, {TextEditorRibbonActivity.class, 1, TWO},
				{TextEditorBetweenActivity.class, 2, TWO}, {TextEditorMultiActivity.class, 5, MULTI}};
		for (Object[] e : editors) {
			int which = (Integer) e[1];
			start((Class<? extends Activity>) e[0], editIntent(which, Color.BLACK, Color.WHITE), (int[]) e[2]);
			// Opens the colour tab before touching its boxes.
			click(ids[4]);
			Bitmap first = last;
			changes(() -> click(ids[6]));
			changes(() -> click(ids[6]));
			// Ticking and then unticking the box must give back the exact earlier preview.
			assertTrue("foreground restored, item " + which, last.sameAs(first));
			// The ribbon editor (item 1) has no background box.
			if (which != 1) {
				changes(() -> click(ids[9]));
				changes(() -> click(ids[9]));
				assertTrue("background restored, item " + which, last.sameAs(first));
			}
			// In-use entry 2 is the 0xff336699 that editIntent puts third in selectedColor; the
			// background stays WHITE.
			changes(() -> item(ids[7], 2));
			Intent r = finish();
			assertEquals(0xff336699, r.getIntExtra("foreground", 0));
			assertEquals(Color.WHITE, r.getIntExtra("background", 0));
		}
	}

	@Test
	public void sameColoursWarnAndEmptyTextAndHugeNumberAreRefused() {
		start(TextEditorActivity.class, editIntent(0, Color.BLACK, Color.WHITE), BLOCK);
		// Whitespace-only text is refused with warning_empty, and the shown text keeps its earlier
		// value.
		type(ids[2], "  ");
		assertEquals(act.getString(R.string.warning_empty), message());
		assertEquals("Quote Designer", ((TextView) act.findViewById(R.id.inputTextView)).getText().toString());
		// Eleven digits exceed the int maximum of 2147483647, so the size is refused as too large.
		type(R.id.sizeFontTextView, "99999999999");
		assertEquals(act.getString(R.string.warning_large_number), message());
		// In-use entry 1 is the foreground BLACK, so both colours become black and finishing is
		// refused while the screen stays open.
		item(ids[10], 1);
		act.findViewById(ids[18]).performClick();
		assertEquals(act.getString(R.string.warning_same_color), message());
		assertFalse(act.isFinishing());

		start(TextEditorMultiActivity.class, addIntent(5), MULTI);
		click(ids[4]);
		// Both pickers touched at hue 0 give the same colour, so finishing is refused.
		pick(ids[8], 0);
		pick(ids[5], 0);
		act.findViewById(ids[18]).performClick();
		assertEquals(act.getString(R.string.warning_same_color), message());
		assertFalse(act.isFinishing());
	}

	/** The divider style list comes from divider/thumb, the folder its styles load from (it only tells
	 * the folders apart where they hold other names). */
	@Test
	public void dividerStyleListComesFromDividerFolder() {
		start(TextEditorBetweenActivity.class, addIntent(3), TWO);
		click(R.id.styleSelectLinearLayout);
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.imageAssetGridView);
		// The dialog shows one cell for each file listed in divider/thumb.
		assertEquals(HelperUI.getListAssetFiles("divider/thumb", act).size(), grid.getAdapter().getCount());
	}

	/** The background picker opens on the background colour. */
	@Test
	public void betweenBackgroundPickerStartsFromBackground() {
		start(TextEditorBetweenActivity.class, editIntent(2, Color.BLACK, 0xff336699), TWO);
		click(ids[4]);
		// Opens the background picker and confirms it untouched; the result stays 0xff336699 only
		// if the picker started from the background.
		click(ids[8]);
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0xff336699, finish().getIntExtra("background", 0));
	}

	/** A stored offset moves the text in the between and the ribbon editor's previews (grunge: no outline). */
	@Test
	public void betweenAndRibbonPreviewsUseStoredOffset() {
		// Item 2 is drawn on a transparent background, so the first dark row is the text itself.
		for (int which : new int[] {2, 4}) {
			Class<? extends Activity> c = which == 2 ? TextEditorBetweenActivity.class : TextEditorRibbonActivity.class;
			Intent in = editIntent(which, Color.BLACK, which == 2 ? 0 : Color.WHITE);
			start(c, in, TWO);
			// Baseline row of the first dark pixel with no stored offset.
			int top = firstDarkRow(last);
			in.putExtra("centerY", 40);
			// The same Intent restarted with centerY 40 must move the text 40 rows down, give or
			// take 2.
			start(c, in, TWO);
			assertEquals(top + 40, firstDarkRow(last), 2);
		}
	}

	/** The height bar at its start still draws each editor's preview. */
	@Test
	@SuppressWarnings("unchecked")
	public void heightBarAtZeroStillDraws() {
		Object[][] editors = {{TextEditorActivity.class, 0, BLOCK}, {TextEditorRibbonActivity.class, 1, TWO},
				{TextEditorBetweenActivity.class, 3, TWO}, {TextEditorMultiActivity.class, 5, MULTI}};
		for (Object[] e : editors) {
			start((Class<? extends Activity>) e[0], addIntent((Integer) e[1]), (int[]) e[2]);
			click(ids[15]);
			// Progress 0 must still redraw, and it comes back as height 10.
			changes(() -> slide(ids[16], 0));
			assertEquals(10, finish().getIntExtra("height", 0));
		}
	}

	// --- the Quote screen's intents

	/** The Intent the Quote screen's add menu builds for item which (0 block .. 5 dual). */
	private static Intent addIntent(int which) {
		// Each call builds a fresh MainActivity, taps add, picks item which and captures the
		// Intent started for a result.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.addButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** As openEditDialog opens the editor of a stored text: its colours, the colours in use and the temp colours. */
	private static Intent editIntent(int which, int fg, int bg) {
		Intent i = addIntent(which);
		i.putExtra("foreground", fg);
		i.putExtra("background", bg);
		i.putExtra("foregroundTemp", fg);
		i.putExtra("backgroundTemp", bg);
		// In-use order is background at 0, foreground at 1 and 0xff336699 at 2; tests choose
		// entries by these indexes.
		i.putExtra("selectedColor", new int[] {bg, fg, 0xff336699});
		return i;
	}

	// --- user steps

	private void start(Class<? extends Activity> c, Intent in, int[] layoutIds) {
		// setup takes the activity through create, start and resume; the preview taken afterwards
		// is the baseline for the first changes call.
		act = Robolectric.buildActivity(c, in).setup().get();
		ids = layoutIds;
		last = preview();
	}

	/** Text, font, size, scale, height, offset, both pickers and the transparent box each change the preview. */
	private void commonEdits(boolean scale, boolean backgroundBox) {
		// The font tab must be open before the text and font rows are used; each later tab is
		// opened before its controls in the same way.
		click(ids[1]);
		changes(() -> type(ids[2], "Hi"));
		changes(() -> item(ids[3], 1));
		click(ids[11]);
		// Size progress 150 is expected back as textSize 150.
		changes(() -> slide(ids[12], 150));
		if (scale) {
			// Scale progress 5 is expected back as 1.5 on each axis.
			changes(() -> slide(ids[13], 5));
			changes(() -> slide(ids[14], 5));
		}
		click(ids[15]);
		// Height progress 30 is expected back as 300, and offset progress 140 as centerY 40.
		changes(() -> slide(ids[16], 30));
		changes(() -> slide(ids[17], 140));
		click(ids[4]);
		// The hue bar touched at its top yields Color.RED and at one third down yields Color.BLUE,
		// as assertCommon expects.
		changes(() -> pick(ids[5], 0));
		changes(() -> pick(ids[8], 1 / 3f));
		// Preview with both picked colours, which each box toggle must return to.
		Bitmap opaque = last;
		for (int box : backgroundBox ? new int[] {ids[6], ids[9]} : new int[] {ids[6]}) {
			changes(() -> click(box));
			changes(() -> click(box));
			assertTrue("unticking restores the picked colour", last.sameAs(opaque));
		}
		// Ends on the font tab again, where the callers' style steps follow.
		click(ids[1]);
	}

	private void assertCommon(Intent r, int type, int fg, int bg) {
		// typeText 4 has no scale bars, so its scale stays 1; every other type was set to 1.5.
		float scale = type == 4 ? 1f : 1.5f;
		assertEquals("Hi", r.getStringExtra("textInput"));
		assertEquals("DejaVuSerif.ttf", r.getStringExtra("font"));
		assertEquals(150, r.getIntExtra("textSize", 0));
		assertEquals(scale, r.getFloatExtra("scaleX", 0), 0.01);
		assertEquals(scale, r.getFloatExtra("scaleY", 0), 0.01);
		assertEquals(300, r.getIntExtra("height", 0));
		assertEquals(40, r.getIntExtra("centerY", 0));
		assertEquals(fg, r.getIntExtra("foreground", 0));
		assertEquals(bg, r.getIntExtra("background", 0));
		assertEquals(type, r.getIntExtra("typeText", 0));
	}

	/**
	 * A step that does not redraw the preview fails here.
	 */
	private void changes(Runnable step) {
		step.run();
		Bitmap now = preview();
		assertFalse("the preview changes", now.sameAs(last));
		last = now;
	}

	private Bitmap preview() {
		// Runs queued main-thread work first, so posted redraws appear in the bitmap.
		idle();
		return ((BitmapDrawable) ((ImageView) act.findViewById(ids[0])).getDrawable()).getBitmap();
	}

	private void click(int id) {
		act.findViewById(id).performClick();
		idle();
	}

	private void type(int id, String text) {
		// Clicking the row opens a text dialog; the entered text takes effect through its
		// okButton.
		click(id);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.inputEditText)).setText(text);
		d.findViewById(R.id.okButton).performClick();
		idle();
	}

	private void item(int id, int index) {
		// Clicking opens a list dialog, then the entry at index is chosen.
		click(id);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	/**
	 * Sets progress without idling; preview() in changes runs the queued work afterwards.
	 */
	private void slide(int id, int progress) {
		((SeekBar) act.findViewById(id)).setProgress(progress);
	}

	private void gridItem(int index) {
		click(R.id.styleSelectLinearLayout);
		GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.imageAssetGridView);
		// Uses position index and id index with no item view.
		grid.performItemClick(null, index, index);
	}

	/** The colour picker: touch the hue bar at fraction hue of its height, the top-right corner of the square, OK. */
	private void pick(int id, float hue) {
		click(id);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		View h = d.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
		View sv = d.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		// Hue is touched at x 1, just inside the bar, at the given fraction of its height; then
		// the square is touched at its top-right corner.
		touch(h, 1, hue * h.getMeasuredHeight());
		touch(sv, sv.getMeasuredWidth(), 0);
		ok(d);
	}

	private static void ok(AlertDialog d) {
		// Presses the positive button and lets its work run.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void touch(View v, float x, float y) {
		// A down and an up at the same point make up a single tap.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private Intent finish() {
		// The finish tab must set RESULT_OK and close the screen.
		click(ids[18]);
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertTrue(act.isFinishing());
		return shadowOf(act).getResultIntent();
	}

	private static String message() {
		// Idles first so a warning posted by the last step is the latest dialog.
		idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static int firstDarkRow(Bitmap b) {
		// Scans rows from the top across the 200 pixels around the centre; a pixel counts as dark
		// when alpha exceeds 200 and red is below 60, and -1 means no row matched.
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = b.getWidth() / 2 - 100; x < b.getWidth() / 2 + 100; x++)
				if (Color.alpha(b.getPixel(x, y)) > 200 && Color.red(b.getPixel(x, y)) < 60) return y;
		return -1;
	}

	private static void idle() {
		// Runs every task queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
