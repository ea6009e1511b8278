/*
 * Adds a Bitmap array and a Typeface to TextComp's settings.
 */
package com.bradano.quotedesigner;

import android.graphics.Bitmap;
import android.graphics.Typeface;

public class TextCompAdvance extends TextComp {

    public Bitmap[] assetBitmap;


    public Typeface tf;

}
