/*
 * Second set of string keys for text properties and temporary colors. Each value is the matching
 * KeyIntent value with "2" appended, so the two sets never share a value.
 */
package com.bradano.quotedesigner;

public class KeyIntent2 {

    //textadvanced
    public static final String id_textInput2="textInput2";
    public static final String id_style2="style2";
    public static final String id_foreground2="foreground2";
    public static final String id_background2="background2";
    public static final String id_scaleX2="scaleX2";
    public static final String id_scaleY2="scaleY2";
    public static final String id_textSize2="textSize2";
    public static final String id_centerY2="centerY2";
    public static final String id_font2="font2";

    //temp color
    public static final String id_foregroundTemp2="foregroundTemp2";
    public static final String id_backgroundTemp2="backgroundTemp2";

}
