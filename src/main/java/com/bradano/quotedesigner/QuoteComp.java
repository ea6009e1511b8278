/*
 * Holds a quote frame's settings as public fields: frame name, its bitmaps, colors defaulting to
 * black or transparent, and spacing values.
 */
package com.bradano.quotedesigner;

import android.graphics.Bitmap;
import android.graphics.Color;

public class QuoteComp {

    public String frame;

    public Bitmap[] frameBitmap;

    public int colorFrame = Color.BLACK;

    public int backgroundFrame = Color.TRANSPARENT;

    public int posFrame = 0;

    public int lineFrame = Color.TRANSPARENT;

    public int spaceFrame = 10;

    public int spaceLine = 15;

    public int borderLine = 5;

}
