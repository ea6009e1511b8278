package com.bradano.quotedesigner.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradano.quotedesigner.R;

import java.io.FileOutputStream;

/**
 * Crops the photo at "image-path" to a box of aspectX:aspectY chosen by the user, scales the crop
 * to exactly outputX x outputY, writes it over "image-path" as JPEG and returns that path.
 */
public class CropImage extends Activity {

	private String path;
	private int outputX;
	private int outputY;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		Intent in = getIntent();
		path = in.getStringExtra("image-path");
		outputX = in.getIntExtra("outputX", 0);
		outputY = in.getIntExtra("outputY", 0);

		// The photo is shown sampled down to at most 1024 px a side; the box is kept in photo pixels.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		while (o.outWidth / sample > 1024 || o.outHeight / sample > 1024)
			sample *= 2;
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = sample;
		cropView = (CropView) findViewById(R.id.crop_view);
		cropView.setImage(BitmapFactory.decodeFile(path, o2), o.outWidth, o.outHeight,
				in.getIntExtra("aspectX", 1), in.getIntExtra("aspectY", 1));

		findViewById(R.id.crop_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Decodes only the chosen part of the photo (sampled while it stays at least twice the output),
	 * scales it to outputX x outputY and writes it over the source file.
	 */
	private void save() {
		RectF c = cropView.crop;
		Rect r = new Rect(Math.round(c.left), Math.round(c.top), Math.round(c.right), Math.round(c.bottom));
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = 1;
		while (r.width() / (o.inSampleSize * 2) >= outputX && r.height() / (o.inSampleSize * 2) >= outputY)
			o.inSampleSize *= 2;
		try {
			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, false);
			Bitmap part = decoder.decodeRegion(r, o);
			decoder.recycle();
			Bitmap out = Bitmap.createScaledBitmap(part, outputX, outputY, true);
			FileOutputStream os = new FileOutputStream(path);
			out.compress(Bitmap.CompressFormat.JPEG, 95, os);
			os.close();
		} catch (Exception e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("image-path", path));
		finish();
	}

	/**
	 * Shows the photo scaled to fit with the crop box over it. Dragging inside the box moves it,
	 * dragging a corner resizes it about the opposite corner; the proportion is kept and the box
	 * stays inside the photo. The box (crop) is in photo pixels.
	 */
	public static class CropView extends View {
		private static final int NONE = 0, MOVE = 1, RESIZE = 2;
		RectF crop = new RectF();
		private Bitmap bitmap;
		private int imageW, imageH;
		private float ratio;
		private int mode = NONE;
		private float lastX, lastY, anchorX, anchorY, dirX, dirY;
		private final float touchRadius = 24 * getResources().getDisplayMetrics().density;
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/** Starts with the largest centred box of aspectX:aspectY. */
		void setImage(Bitmap b, int w, int h, int aspectX, int aspectY) {
			bitmap = b;
			imageW = w;
			imageH = h;
			ratio = (float) aspectX / aspectY;
			float cw = Math.min(w, h * ratio);
			float ch = cw / ratio;
			crop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
			invalidate();
		}

		private float scale() {
			return Math.min((float) getWidth() / imageW, (float) getHeight() / imageH);
		}

		private float left() {
			return (getWidth() - imageW * scale()) / 2;
		}

		private float top() {
			return (getHeight() - imageH * scale()) / 2;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(Color.DKGRAY);
			if (bitmap == null)
				return;
			float s = scale();
			canvas.save();
			canvas.translate(left(), top());
			canvas.drawBitmap(bitmap, null, new RectF(0, 0, imageW * s, imageH * s), paint);
			RectF box = new RectF(crop.left * s, crop.top * s, crop.right * s, crop.bottom * s);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x88000000);
			canvas.drawRect(0, 0, imageW * s, box.top, paint);
			canvas.drawRect(0, box.bottom, imageW * s, imageH * s, paint);
			canvas.drawRect(0, box.top, box.left, box.bottom, paint);
			canvas.drawRect(box.right, box.top, imageW * s, box.bottom, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(Color.WHITE);
			canvas.drawRect(box, paint);
			canvas.restore();
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			float s = scale();
			float x = (e.getX() - left()) / s;
			float y = (e.getY() - top()) / s;
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mode = NONE;
				float[] xs = {crop.left, crop.right};
				float[] ys = {crop.top, crop.bottom};
				for (int i = 0; i < 2; i++)
					for (int j = 0; j < 2; j++)
						if (Math.hypot((xs[i] - x) * s, (ys[j] - y) * s) < touchRadius) {
							mode = RESIZE;
							anchorX = xs[1 - i];
							anchorY = ys[1 - j];
							dirX = i == 1 ? 1 : -1;
							dirY = j == 1 ? 1 : -1;
						}
				if (mode == NONE && crop.contains(x, y))
					mode = MOVE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == MOVE) {
					float dx = Math.max(-crop.left, Math.min(x - lastX, imageW - crop.right));
					float dy = Math.max(-crop.top, Math.min(y - lastY, imageH - crop.bottom));
					crop.offset(dx, dy);
				} else if (mode == RESIZE) {
					// The width follows the pointer, kept between a small minimum and the room
					// left from the anchor to the photo's edges; the height follows the width.
					float maxW = Math.min(dirX > 0 ? imageW - anchorX : anchorX,
							(dirY > 0 ? imageH - anchorY : anchorY) * ratio);
					float w = Math.max((x - anchorX) * dirX, (y - anchorY) * dirY * ratio);
					w = Math.min(maxW, Math.max(w, Math.min(maxW, 2 * touchRadius / s)));
					float h = w / ratio;
					crop.set(Math.min(anchorX, anchorX + dirX * w), Math.min(anchorY, anchorY + dirY * h),
							Math.max(anchorX, anchorX + dirX * w), Math.max(anchorY, anchorY + dirY * h));
				}
				invalidate();
				break;
			}
			lastX = x;
			lastY = y;
			return true;
		}
	}
}
