/*
 * Holds the text color, font, title, icon and intent for one entry in a selection list; the text
 * color defaults to black.
 */
package com.bradano.quotedesigner.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class CustomOption {

	public int colorText;

	public Typeface font;

	public CharSequence title;

	public Drawable icon;

	public Intent appIntent;

	/**
	 * Constructor: initialize the defaults values of the objects.
	 */
	public CustomOption() {
		colorText = Color.BLACK;
	}
}
