/*
 * Holds one text element's settings as public fields with starting values, plus a second set
 * suffixed 2 for text, font, size, colors, scale, centerY and style. cloneThis gives a copy that
 * can be edited without changing the original, since every field is a primitive or a String.
 */
package com.bradano.quotedesigner;

import android.graphics.Color;

public class TextComp {

    public String textInput = "TEXT";

    public String font = "Coolvetica.ttf";

    public int textSize = 90;

    public int width = 800;

    public int height = 220;

    public int widhText = 450;

    public int foreground = Color.BLACK;

    public int background = Color.TRANSPARENT;

    public float scaleX = 1.0f;

    public float scaleY = 1.0f;

    public int centerY = 0;

    public int border = 10;

    public int style = 1;

    public String styleAsset = "01";

    public String folderStyle = "ribbon";

    public int typeText = HelperUI.TYPE_BLOCK;

    public int alignText = HelperUI.ALIGN_CENTER;

    public String textInput2 = "TEXT 2";

    public String font2 = "Coolvetica.ttf";

    public int textSize2 = 90;

    public int foreground2 = Color.WHITE;

    public int background2 = Color.BLACK;

    public float scaleX2 = 1.0f;

    public float scaleY2 = 1.0f;

    public int centerY2 = 0;

    public int style2 = 1;

    /**
     * Copies each of the 26 fields by assignment; a new field must be added here or copies get its
     * default. The result is always a plain TextComp, so cloning a TextCompAdvance drops its
     * bitmaps and typeface.
     */
    public TextComp cloneThis() {
        TextComp newText = new TextComp();
        newText.textInput = textInput;
        newText.font = font;
        newText.textSize = textSize;
        newText.width = width;
        newText.height = height;
        newText.widhText = widhText;
        newText.foreground = foreground;
        newText.background = background;
        newText.scaleX = scaleX;
        newText.scaleY = scaleY;
        newText.centerY = centerY;
        newText.border = border;
        newText.style = style;
        newText.styleAsset = styleAsset;
        newText.folderStyle = folderStyle;
        newText.typeText = typeText;
        newText.alignText = alignText;
        newText.textInput2 = textInput2;
        newText.font2 = font2;
        newText.textSize2 = textSize2;
        newText.foreground2 = foreground2;
        newText.background2 = background2;
        newText.scaleX2 = scaleX2;
        newText.scaleY2 = scaleY2;
        newText.centerY2 = centerY2;
        newText.style2 = style2;
        return newText;
    }

}
