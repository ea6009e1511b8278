/*
 * Robolectric tests drive the quote-design screen through its buttons and list dialogs, then judge
 * the outcome by counting exact ARGB colours in the bitmap it renders. When the screen starts an
 * editor for a result, the tests usually build the editor's answer from the extras it was started
 * with and feed it back through a pause, result and resume cycle. Every test calls start first,
 * which sets the shared ctrl and main fields that the helpers read. The helpers render and waitFor
 * pump the main looper until background work has finished.
 */
package com.bradano.quotedesigner;

import static org.junit.Assert.assertArrayEquals;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Opaque ARGB colours. count matches pixels exactly, so a colour only counts if it is drawn
	 * unblended.
	 */
	static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, YELLOW = 0xffffff00,
			MAGENTA = 0xffff00ff, CYAN = 0xff00ffff, WHITE = 0xffffffff, BLACK = 0xff000000;
	// The extras each editor's finish button puts, read from their clickFinish code.
	static final List<String> COMMON = Arrays.asList("textInput", "font", "textSize", "width", "height",
			"foreground", "background", "foregroundTemp", "backgroundTemp", "scaleX", "scaleY", "centerY",
			"border", "indexEdit", "typeText");
	/**
	 * The keys kept on top of COMMON for each editor type. DUAL belongs to the editor that carries
	 * a second text.
	 */
	static final List<String> BLOCK = Arrays.asList("style");
	static final List<String> RIBBON = Arrays.asList("styleAsset", "folderStyle");
	static final List<String> BETWEEN = Arrays.asList("styleAsset", "widthText");
	static final List<String> DUAL = Arrays.asList("style", "font2", "textInput2", "textSize2", "foreground2",
			"background2", "foregroundTemp2", "backgroundTemp2", "scaleX2", "scaleY2", "centerY2", "style2");

	/**
	 * Set by start and replaced after a recreate, so the helpers always act on the live activity.
	 */
	ActivityController<MainActivity> ctrl;
	MainActivity main;

	/**
	 * Every test calls this first. setup runs create, start and resume, so the views exist when it
	 * returns.
	 */
	MainActivity start(Intent i) {
		ctrl = Robolectric.buildActivity(MainActivity.class, i).setup();
		return main = ctrl.get();
	}

	/**
	 * Polls up to 300 times with 50 ms sleeps, about 15 s in all. Each round first runs whatever
	 * is queued on the main looper, so posted task results can land. If the condition is still
	 * false at the end, the final assert fails the test.
	 */
	static void waitFor(BooleanSupplier c) {
		for (int n = 0; n < 300; n++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (c.getAsBoolean()) return;
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		assertTrue(c.getAsBoolean());
	}

	/** Waits for the running render, save or share task, then returns the main image. */
	Bitmap render() {
		// The loading text is gone once the task has finished, so the image read next is the
		// finished one.
		waitFor(() -> main.findViewById(R.id.loadingTextView).getVisibility() == android.view.View.GONE);
		return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.mainImageView)).getDrawable()).getBitmap();
	}

	/**
	 * Reads every pixel into one array and counts exact matches. A 10 x 10 bitmap gives a
	 * 100-element array.
	 */
	static int count(Bitmap b, int color) {
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		int n = 0;
		for (int p : px) if (p == color) n++;
		return n;
	}

	/** Clicks an item of the list dialog that the view opens. */
	static void menu(android.view.View v, int which) {
		// The click opens an AlertDialog with a list; the item is clicked on the latest one, which
		// must be the dialog just opened.
		v.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/** What the editor started by the screen returns when its finish button is pressed. */
	static Intent reply(Intent started, List<String> keys, int fg, int bg) {
		// Starts from the extras the editor was given, so values such as indexEdit and typeText
		// round-trip unchanged.
		Bundle b = new Bundle(started.getExtras());
		// Walks a copy of the key set so that removing keys doesn't change the set being iterated.
		// For a block editor this drops, for example, folderStyle but keeps style.
		for (String k : new HashSet<>(b.keySet()))
			if (!COMMON.contains(k) && !keys.contains(k)) b.remove(k);
		// Both the live and the Temp colour are set, so either one the screen reads gives the same
		// colour.
		b.putInt("foreground", fg);
		b.putInt("foregroundTemp", fg);
		b.putInt("background", bg);
		b.putInt("backgroundTemp", bg);
		return new Intent().putExtras(b);
	}

	/** Hands an editor's result back as the platform does when the editor finishes. */
	void answer(Intent started, Intent data) {
		// Stops the screen before the result arrives and restarts it after, the same order in
		// which a finishing editor hands its result back.
		ctrl.pause().stop();
		shadowOf(main).receiveResult(started, Activity.RESULT_OK, data);
		ctrl.restart().resume();
	}

	Intent started() {
		// Takes the next start from the shadow's queue. Each call consumes one start, so call it
		// once per opened editor.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	Bitmap addBlock(int fg, int bg) {
		// Item 0 of the add menu is the block editor.
		menu(main.findViewById(R.id.addButton), 0);
		Intent i = started();
		answer(i, reply(i, BLOCK, fg, bg));
		return render();
	}

	/** Opens the edit dialog of the text at index. */
	Dialog editDialog(int index) {
		// The edit button's list holds one entry per text, so which is the text's index.
		menu(main.findViewById(R.id.editButton), index);
		return ShadowDialog.getLatestDialog();
	}

	Bitmap chooseFrame(String name) {
		menu(main.findViewById(R.id.frameButton), 0);
		// Clicks the grid entry whose adapter item equals the asset name. A name that isn't there
		// leaves the frame unchanged.
		GridView gv = ShadowDialog.getLatestDialog().findViewById(R.id.imageAssetGridView);
		for (int p = 0; p < gv.getCount(); p++)
			if (gv.getAdapter().getItem(p).equals(name)) gv.performItemClick(null, p, p);
		return render();
	}

	@Test
	public void addMenuOpensEachEditorAndTheScreenRendersItsText() {
		start(new Intent());
		// Each row gives the menu item, the expected editor class and typeText, the extra keys its
		// reply keeps, and a background colour distinct from the others.
		Object[][] types = { // which, editor, typeText, keys, background colour
				{ 0, TextEditorActivity.class, 1, BLOCK, BLUE },
				{ 1, TextEditorRibbonActivity.class, 2, RIBBON, RED },
				{ 2, TextEditorBetweenActivity.class, 3, BETWEEN, GREEN },
				{ 3, TextEditorBetweenActivity.class, 4, BETWEEN, YELLOW },
				{ 4, TextEditorRibbonActivity.class, 5, RIBBON, MAGENTA },
				{ 5, TextEditorMultiActivity.class, 6, DUAL, CYAN } };
		for (Object[] t : types) {
			menu(main.findViewById(R.id.addButton), (Integer) t[0]);
			Intent i = started();
			assertEquals(((Class<?>) t[1]).getName(), i.getComponent().getClassName());
			assertEquals(t[2], i.getIntExtra("typeText", 0));
			// Compared by identity with the shared list. The ribbon-style editor gets folder
			// "grunge" for typeText 5 and "ribbon" for typeText 2.
			if (t[3] == RIBBON) assertEquals(t[2].equals(5) ? "grunge" : "ribbon", i.getStringExtra("folderStyle"));
			Intent data = reply(i, (List<String>) t[3], WHITE, (Integer) t[4]);
			// The dual editor is started with two default texts. Its reply adds a second
			// background, red, which the ribbon row also uses.
			if (t[3] == DUAL) {
				assertEquals("Text 1 Text 2", i.getStringExtra("textInput") + " " + i.getStringExtra("textInput2"));
				data.putExtra("background2", RED);
			}
			answer(i, data);
			// More than 5000 pixels of the row's colour means the new text was drawn.
			assertTrue("type " + t[2], count(render(), (Integer) t[4]) > 5000);
		}
		Bitmap b = render();
		// All six backgrounds still show, so each add appends a text rather than replacing the
		// previous one.
		for (Object[] t : types) assertTrue(count(b, (Integer) t[4]) > 5000);
	}

	@Test
	public void editOpensEditorWithTheTextsValuesAndRendersTheEdit() {
		start(new Intent());
		addBlock(WHITE, BLUE);
		Dialog d = editDialog(0);
		// The edit dialog shows a preview of the chosen text before any editor starts.
		Bitmap preview = ((BitmapDrawable) ((ImageView) d.findViewById(R.id.previewEditImageView)).getDrawable()).getBitmap();
		assertTrue(count(preview, BLUE) > 5000);
		d.findViewById(R.id.editQuoteButton).performClick();
		Intent i = started();
		assertEquals(TextEditorActivity.class.getName(), i.getComponent().getClassName());
		// The editor receives the text's current values: the default text and font, the chosen
		// colours, and its index.
		assertEquals("Quote Designer", i.getStringExtra("textInput"));
		assertEquals("Coolvetica.ttf", i.getStringExtra("font"));
		assertEquals(WHITE, i.getIntExtra("foreground", 0));
		assertEquals(BLUE, i.getIntExtra("background", 0));
		assertEquals(0, i.getIntExtra("indexEdit", -1));
		answer(i, reply(i, BLOCK, WHITE, GREEN));
		Bitmap b = render();
		assertTrue(count(b, GREEN) > 5000);
		// No blue at all is left, so the edit replaced the text in place instead of adding a
		// second one.
		assertEquals(0, count(b, BLUE));
	}

	/** Deleting a text also drops it from the arrays the saved state is made of. */
	@Test
	public void deleteRemovesTheTextAndItStaysGoneAfterRecreate() {
		start(new Intent());
		addBlock(WHITE, BLUE);
		addBlock(WHITE, GREEN);
		editDialog(0).findViewById(R.id.delQuoteButton).performClick();
		Bitmap b = render();
		assertEquals(0, count(b, BLUE));
		assertTrue(count(b, GREEN) > 5000);
		// recreate goes through saved state. The deleted text must stay absent and the other one
		// must remain.
		main = ctrl.recreate().get();
		b = render();
		assertEquals(0, count(b, BLUE));
		assertTrue(count(b, GREEN) > 5000);
	}

	@Test
	public void frameChoiceColourBackgroundAndLine() {
		start(new Intent());
		addBlock(YELLOW, BLUE); // the first text gives the frame its colour (yellow)
		Bitmap b = chooseFrame("001.jpg");
		// The block is 220 px high, as the 000.jpg case below shows. Frame 001.jpg adds a 120 px
		// strip above and below it.
		assertEquals(220 + 2 * 120, b.getHeight());
		assertEquals(YELLOW, b.getPixel(5, 5));
		// Frame menu item 1 sets the colour. The next two clicks pick "a colour in use" and then
		// the first colour offered, blue.
		menu(main.findViewById(R.id.frameButton), 1); // colour: a colour in use, blue
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		b = render();
		assertEquals(BLUE, b.getPixel(5, 5));
		// A pixel value of 0 is fully transparent: before a background is chosen, the area beside
		// the strip is left empty.
		assertEquals(0, b.getPixel(400, 60));
		menu(main.findViewById(R.id.frameButton), 2); // background: a colour in use, yellow
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The second colour in use is yellow.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		b = render();
		assertEquals(YELLOW, b.getPixel(400, 60));
		assertEquals(YELLOW, b.getPixel(2, 230));
		menu(main.findViewById(R.id.frameButton), 4); // line: the colour picker, OK
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The picker opened by the line entry is confirmed without moving it. The column at x = 2
		// then turns black.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		b = render();
		assertEquals(BLACK, b.getPixel(2, 230));
		b = chooseFrame("000.jpg");
		// Frame 000.jpg adds no strips, yet the line chosen earlier is kept.
		assertEquals(220, b.getHeight());
		assertEquals(BLACK, b.getPixel(2, 110));
	}

	/** Drives FramePositionActivity with the Intent the Quote screen builds. */
	FramePositionActivity openPosition() {
		// Frame menu item 3 opens the position screen. It is built from the Intent the main screen
		// queued, because Robolectric doesn't start it on its own.
		menu(main.findViewById(R.id.frameButton), 3);
		Intent i = started();
		assertEquals(FramePositionActivity.class.getName(), i.getComponent().getClassName());
		FramePositionActivity f = Robolectric.buildActivity(FramePositionActivity.class, i).setup().get();
		// The frame loads in the background, so the test waits until the foreground view has a
		// drawable.
		waitFor(() -> ((ImageView) f.findViewById(R.id.foregroundFrameImageView)).getDrawable() != null);
		return f;
	}

	@Test
	public void framePositionScreenMovesTheFrameInward() {
		start(new Intent());
		addBlock(YELLOW, BLUE);
		chooseFrame("001.jpg");
		// Moving the slider to 40 shifts the frame 40 px inward: (5,5) becomes transparent while
		// (5,45) is still yellow.
		FramePositionActivity f = openPosition();
		((SeekBar) f.findViewById(R.id.positionFrameSeekbar)).setProgress(40);
		assertEquals("40 px", ((TextView) f.findViewById(R.id.positionFrameTextView)).getText().toString());
		Bitmap frame = ((BitmapDrawable) ((ImageView) f.findViewById(R.id.backgroundFrameImageView)).getDrawable()).getBitmap();
		assertEquals(0, frame.getPixel(5, 5));
		assertEquals(YELLOW, frame.getPixel(5, 45));
		f.findViewById(R.id.savePositionFrameButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		// The position screen's own result is fed back to the main screen, which has to apply it
		// to both strips.
		answer(f.getIntent(), shadowOf(f).getResultIntent());
		Bitmap b = render();
		assertEquals(0, b.getPixel(5, 5));
		assertEquals(YELLOW, b.getPixel(5, 45));
		// For the bottom strip, the pixel 46 rows up from the last row is still inside the shifted
		// frame.
		assertEquals(YELLOW, b.getPixel(5, b.getHeight() - 46));
	}

	/** A dual text shows in the position preview. */
	@Test
	public void framePositionPreviewDrawsDualText() {
		start(new Intent());
		menu(main.findViewById(R.id.addButton), 5);
		Intent i = started();
		// Magenta and cyan backgrounds for the two halves, so each half shows up in the preview on
		// its own.
		answer(i, reply(i, DUAL, WHITE, MAGENTA).putExtra("background2", CYAN));
		render();
		chooseFrame("001.jpg");
		Bitmap q = ((BitmapDrawable) ((ImageView) openPosition().findViewById(R.id.foregroundFrameImageView)).getDrawable()).getBitmap();
		assertTrue(count(q, MAGENTA) > 5000);
		assertTrue(count(q, CYAN) > 5000);
	}

	/** The slider waits for the frames, and a moved frame survives a recreate. */
	@Test
	public void framePositionSliderWaitsForTheFramesAndSurvivesRecreate() {
		start(new Intent());
		addBlock(YELLOW, BLUE);
		chooseFrame("001.jpg");
		menu(main.findViewById(R.id.frameButton), 3);
		List<Runnable> held = new ArrayList<>();
		// Holds the AsyncTask work instead of running it, so the frames are still unloaded when
		// the slider is touched.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<FramePositionActivity> fc = Robolectric.buildActivity(FramePositionActivity.class, started()).setup();
		SeekBar sb = fc.get().findViewById(R.id.positionFrameSeekbar);
		// Touches the middle of the slider while nothing is loaded. If the slider weren't disabled
		// until the frames arrive, this would move it.
		sb.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sb.getWidth() / 2f, sb.getHeight() / 2f, 0));
		// Restores the normal executor, then runs the held tasks, which lets the frames load.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
		waitFor(sb::isEnabled);
		sb.setProgress(40);
		// After recreate, the progress of 40 and the shifted frame both come back from saved
		// state.
		FramePositionActivity f = fc.recreate().get();
		waitFor(() -> f.findViewById(R.id.positionFrameSeekbar).isEnabled());
		assertEquals("40 px", ((TextView) f.findViewById(R.id.positionFrameTextView)).getText().toString());
		assertEquals(YELLOW, ((BitmapDrawable) ((ImageView) f.findViewById(R.id.backgroundFrameImageView)).getDrawable()).getBitmap().getPixel(5, 45));
	}

	/** A frame is scaled to the blocks' width with its aspect ratio kept, top and bottom. */
	@Test
	public void frameKeepsItsAspectAtAnotherBlockWidth() {
		// Calls the encoder directly with one 400-px-wide text. The strips scale with the width
		// and come out 60 px each, against 120 px in the screen test above.
		TextComp tc = new TextComp();
		tc.width = 400;
		QuoteComp qc = new QuoteComp();
		qc.frame = "001.jpg";
		Bitmap b = BitmapEncoder.createQuote(new ArrayList<>(Arrays.asList(tc)),
				RuntimeEnvironment.getApplication().getAssets(), qc);
		assertEquals(220 + 2 * 60, b.getHeight());
	}

	static File quoteDir() {
		return new File(Environment.getExternalStorageDirectory(), "Quote Designer");
	}

	@Test
	public void saveWritesTheRenderAsPng() {
		start(new Intent());
		Bitmap shown = addBlock(WHITE, BLUE);
		long before = System.currentTimeMillis();
		main.findViewById(R.id.saveButton).performClick();
		render();
		// The name is qdesign_ followed by digits. The digits must lie between the times before
		// and after the click, as a millisecond clock reading would.
		File[] files = quoteDir().listFiles((d, n) -> n.matches("qdesign_\\d+\\.png"));
		assertEquals(1, files.length);
		long time = Long.parseLong(files[0].getName().replaceAll("\\D", ""));
		assertTrue(time >= before && time <= System.currentTimeMillis());
		Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
		assertEquals(shown.getHeight(), saved.getHeight());
		// Decoding the PNG gives the same height and blue-pixel count as the shown render, so the
		// file holds what is on screen.
		assertEquals(count(shown, BLUE), count(saved, BLUE));
		assertEquals(main.getString(R.string.file_saved), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void shareSendsTheTempPngThroughTheFileProvider() throws Exception {
		// Called before the screen starts, ahead of the share.
		FileProviders.forgetRoots();
		start(new Intent());
		addBlock(WHITE, BLUE);
		main.findViewById(R.id.shareButton).performClick();
		render();
		Intent send = FileProviders.sentThroughChooser(main);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertEquals("com.bradano.quotedesigner.fileprovider", uri.getAuthority());
		// The shared file lives in the Quote Designer folder under a fixed name, so each share
		// overwrites the previous one.
		assertTrue(uri.getPath().endsWith("Quote Designer/tmp_qdesign_share.png"));
		assertTrue(count(BitmapFactory.decodeFile(new File(quoteDir(), "tmp_qdesign_share.png").getPath()), BLUE) > 5000);
	}

	/** A save or share whose file can't be written warns and frees the buttons. */
	@Test
	public void failedSaveAndShareWarnAndFreeTheButtons() throws Exception {
		start(new Intent());
		addBlock(WHITE, BLUE);
		// A plain file where the folder should be means neither button can write there.
		assertTrue(quoteDir().createNewFile());
		for (int button : new int[] { R.id.saveButton, R.id.shareButton }) {
			main.findViewById(button).performClick();
			render();
			assertEquals(main.getString(R.string.file_not_saved), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// Dismissed so that the next loop round reads the dialog raised by the next button.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		assertFalse(main.isFinishing());
	}

	/** As Photo Quote starts the screen for a new quote: saving returns the design and closes. */
	Intent savedDesign() {
		// needResult hides share, and save then ends the screen with the design as its result
		// instead of staying open.
		start(new Intent().putExtra("needResult", true));
		assertEquals(android.view.View.GONE, main.findViewById(R.id.shareButton).getVisibility());
		addBlock(WHITE, BLUE);
		main.findViewById(R.id.saveButton).performClick();
		render();
		assertTrue(main.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		return shadowOf(main).getResultIntent();
	}

	@Test
	public void needResultSaveReturnsTheDesignAndCloses() {
		Intent r = savedDesign();
		// One block text gives arrays of one entry: the default text, the blue background and
		// typeText 1.
		assertArrayEquals(new String[] { "Quote Designer" }, r.getStringArrayExtra("textInputArray"));
		assertArrayEquals(new int[] { BLUE }, r.getIntArrayExtra("backgroundArray"));
		assertArrayEquals(new int[] { 1 }, r.getIntArrayExtra("typeTextArray"));
		assertTrue(new File(quoteDir(), r.getStringExtra("fileQuote")).exists());
	}

	/** As Photo Quote's "edit quote" starts it, then recreated: the text shows once. */
	@Test
	public void recreateAfterEditLaunchShowsEachTextOnce() {
		Intent design = savedDesign();
		// Starts again with the saved design's extras, as a return to edit would. One text renders
		// 220 px high, so the same height after recreate shows the text wasn't restored twice.
		start(new Intent().putExtras(design).putExtra("needResult", true));
		assertEquals(220, render().getHeight());
		main = ctrl.recreate().get();
		assertEquals(220, render().getHeight());
	}

	/** The block editor opened by edit restores the text's colour when "transparent" is unticked. */
	@Test
	public void editorUntickingTransparentRestoresTheColour() {
		start(new Intent());
		addBlock(YELLOW, BLUE);
		editDialog(0).findViewById(R.id.editQuoteButton).performClick();
		TextEditorActivity e = Robolectric.buildActivity(TextEditorActivity.class, started()).setup().get();
		// Ticks and then unticks transparent foreground. The finish result must carry yellow
		// again, not a transparent value.
		e.findViewById(R.id.transparentForegroundCheckBox).performClick();
		e.findViewById(R.id.transparentForegroundCheckBox).performClick();
		e.findViewById(R.id.finishGroupLinearLayout).performClick();
		assertEquals(YELLOW, shadowOf(e).getResultIntent().getIntExtra("foreground", 0));
	}
}
