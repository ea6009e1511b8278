package com.bradano.quotedesigner.ui;

import android.graphics.Bitmap;

/**
 * Grid Item untuk isi GridView
 */
public class GridItem {

    public Bitmap gbr; //untuk bitmap
    public String text; //untuk caption
    /**
     * Stays 0 unless a background colour is assigned.
     */
    public int bgColor = 0;
}
