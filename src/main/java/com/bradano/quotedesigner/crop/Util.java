package com.bradano.quotedesigner.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class Util {

	/**
	 * Returns a new bitmap of the same size, mirrored by sx, sy (-1, 1 left-right; 1, -1 upside
	 * down; -1, -1 both). The source is left as it is.
	 */
	public static Bitmap flipImage(Bitmap src, int sx, int sy) {
		Matrix m = new Matrix();
		m.setScale(sx, sy);
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, false);
	}
}
