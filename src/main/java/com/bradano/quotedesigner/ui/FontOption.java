package com.bradano.quotedesigner.ui;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Row model for FontAdapter. The background, white by default, colors the whole row.
 */
public class FontOption {

	public int background;
	public Typeface font;
	public String fontAsset;

	/**
	 * Constructor: initialize the defaults values of the objects.
	 */
	public FontOption() {
		background = Color.WHITE;
	}
}
