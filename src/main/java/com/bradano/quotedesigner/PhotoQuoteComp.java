/*
 * Mutable settings for one photo quote, holding the photo and quote paths, the art size, and the
 * quote's colors, opacities, position and dimensions, with defaults for a 1000 by 1000 art area.
 */
package com.bradano.quotedesigner;

import android.graphics.Color;

public class PhotoQuoteComp {

    public String pathPhoto;
    public String pathQuote;
    public int widthArt=1000;     //size of art
    public int heightArt=1000;    //size of art
    public int backgroundQuote=Color.WHITE;
    public int opacityBackgroundQuote=35;
    public int opacityQuote=100;
    public float centerX=0;
    public float centerY=0;
    public float widthQuote=900;
    public float heightQuote=900;
    public float widthBgQuote=0;
    public float heightBgQuote=0;
    public boolean isBackgroundAsset=false;

}
