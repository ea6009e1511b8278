/*
 * Tests the crop screen under Robolectric on a generated 400x200 JPEG: the initial crop box,
 * dragging that keeps the aspect ratio and stays within the photo, the saved output size and
 * content, the cancel result, and the mirroring of Util.flipImage. start writes the photo and
 * starts CropImage with the extras PhotoQuoteActivity uses. The drags then reach the crop view as
 * real touch sequences, and the results are read back from the crop RectF or from the saved file.
 */
package com.bradano.quotedesigner.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bradano.quotedesigner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

	/** Starts the crop screen as PhotoQuoteActivity does, on a 400x200 photo: left half red, right half blue. */
	private CropImage start(int aspectX, int aspectY, int outputX, int outputY) throws Exception {
		Bitmap b = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.RED);
		// Clipping to the right half makes the second fill blue only there.
		c.clipRect(200, 0, 400, 200);
		c.drawColor(Color.BLUE);
		File f = new File(Environment.getExternalStorageDirectory(), "tmp_designer_bg.jpg");
		FileOutputStream os = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 100, os);
		os.close();
		Intent intent = new Intent().putExtra("image-path", f.getPath()).putExtra("scale", true)
				.putExtra("aspectX", aspectX).putExtra("aspectY", aspectY).putExtra("scaleUpIfNeeded", true)
				.putExtra("outputX", outputX).putExtra("outputY", outputY);
		return Robolectric.buildActivity(CropImage.class, intent).setup().get();
	}

	/** Drags on the crop view from (x0, y0) to (x1, y1), in view pixels. */
	private static void drag(CropImage.CropView v, float x0, float y0, float x1, float y1) {
		// Sends down, a move to the midpoint, a move to the end, and up, 10 ms apart.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	private static boolean near(int pixel, int colour) {
		// Allows 30 per channel, because JPEG compression shifts the colours.
		return Math.abs(Color.red(pixel) - Color.red(colour)) < 30 && Math.abs(Color.green(pixel) - Color.green(colour)) < 30
				&& Math.abs(Color.blue(pixel) - Color.blue(colour)) < 30;
	}

	@Test
	public void savesTheChosenPartAtTheOutputSize() throws Exception {
		CropImage a = start(1, 1, 90, 90);
		CropImage.CropView v = a.findViewById(R.id.crop_view);
		// A 1:1 box that is as large as possible in a 400x200 photo is 200x200, centred
		// horizontally.
		assertEquals(new RectF(100, 0, 300, 200), v.crop);
		// Pulled from the box's middle far past the right edge: it stops over the blue half.
		drag(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() * 3, v.getHeight() / 2f);
		a.findViewById(R.id.crop_save).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		String path = shadowOf(a).getResultIntent().getStringExtra("image-path");
		Bitmap out = BitmapFactory.decodeFile(path);
		assertEquals(90, out.getWidth());
		assertEquals(90, out.getHeight());
		// Four corners and the centre must all be blue.
		for (int[] p : new int[][] {{1, 1}, {45, 45}, {88, 88}, {1, 88}})
			assertTrue(near(out.getPixel(p[0], p[1]), Color.BLUE));
	}

	@Test
	public void boxKeepsItsProportionInsideThePhoto() throws Exception {
		// At 3:2 the largest box is 300x200, so any shrink leaves the width below 300.
		CropImage a = start(3, 2, 300, 200);
		CropImage.CropView v = a.findViewById(R.id.crop_view);
		// c is read again after each drag, so the test depends on the view updating this same
		// RectF.
		RectF c = v.crop;
		// s converts photo pixels to view pixels; top is the vertical margin when the photo is
		// scaled to the view width.
		float s = v.getWidth() / 400f, top = (v.getHeight() - 200 * s) / 2;
		// Bottom-right corner dragged far up-left shrinks the box about its top-left corner...
		drag(v, c.right * s, top + c.bottom * s, c.left * s + 60 * s, top + 5 * s);
		assertEquals(1.5f, c.width() / c.height(), 0.001f);
		assertTrue(c.width() < 300 && c.left >= 0 && c.top >= 0);
		// ...then moved far down-left stays inside, and its corner pulled far out grows only to the edges.
		drag(v, c.centerX() * s, top + c.centerY() * s, -500, 5000);
		assertEquals(0, c.left, 0.001f);
		assertEquals(200, c.bottom, 0.001f);
		// The corner is pulled far up and right; growth stops once the height reaches the full
		// 200, anchored at the bottom-left corner.
		drag(v, c.right * s, top + c.top * s, 5000, -5000);
		assertEquals(1.5f, c.width() / c.height(), 0.001f);
		assertEquals(new RectF(0, 200 - c.height(), c.width(), 200), c);
		assertTrue(c.right <= 400 && c.top >= 0 && c.height() > 199.9f);
	}

	@Test
	public void cancelGivesCanceled() throws Exception {
		CropImage a = start(1, 1, 90, 90);
		a.findViewById(R.id.crop_cancel).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void flipImageMirrorsAndKeepsTheSource() {
		Bitmap src = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		src.setPixel(0, 0, Color.RED);
		// A factor of -1 mirrors that axis: (-1, 1) left to right, (1, -1) top to bottom, and both
		// together.
		Bitmap lr = Util.flipImage(src, -1, 1), ud = Util.flipImage(src, 1, -1), both = Util.flipImage(src, -1, -1);
		assertEquals(2, both.getWidth());
		assertEquals(2, both.getHeight());
		assertEquals(Color.RED, lr.getPixel(1, 0));
		assertEquals(Color.RED, ud.getPixel(0, 1));
		assertEquals(Color.RED, both.getPixel(1, 1));
		// The mirrored copies are new bitmaps; the source keeps red at (0,0) and nothing at (1,1).
		assertEquals(0, both.getPixel(0, 0));
		assertEquals(Color.RED, src.getPixel(0, 0));
		assertEquals(0, src.getPixel(1, 1));
	}
}
