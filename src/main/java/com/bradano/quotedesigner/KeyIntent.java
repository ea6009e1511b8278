/*
 * String constants grouped under text properties, design choices, border and temporary colors.
 * Each value equals its field name without the "id_" prefix.
 */
package com.bradano.quotedesigner;

public class KeyIntent {

    //textadvanced
    public static final String id_textInput="textInput";
    public static final String id_style="style";
    public static final String id_foreground="foreground";
    public static final String id_background="background";
    public static final String id_scaleX="scaleX";
    public static final String id_scaleY="scaleY";
    public static final String id_textSize="textSize";
    public static final String id_centerY="centerY";
    public static final String id_font="font";
    public static final String id_width="width";
    public static final String id_widthText="widthText";
    public static final String id_height="height";
    public static final String id_indexEdit="indexEdit";

    //design
    public static final String id_styleAsset="styleAsset";
    public static final String id_typeText="typeText";
    public static final String id_selectedFonts="selectedFonts";
    public static final String id_selectedColor="selectedColor";
    public static final String id_folderStyle="folderStyle";

    //border
    public static final String id_border="border";

    //temp color
    public static final String id_foregroundTemp="foregroundTemp";
    public static final String id_backgroundTemp="backgroundTemp";

}
