/*
 * Collects the string keys for passing quote data as intent extras or bundle entries, including
 * per-text arrays and frame settings; whatever writes a value and whatever reads it must use the
 * same constant.
 */
package com.bradano.quotedesigner;

public class QuoteIntent {

    public static final String id_typeQuote = "typeQuote";

    public static final String id_fileQuote = "fileQuote";

    public static final String id_textInputArray = "textInputArray";
    /**
     * The second-text keys are public static but not final, so any code can reassign them; writer
     * and reader then agree only if both run after the same assignment.
     */
    public static String id_textInputArray2 = "textInputArray2";

    /**
     * Its string is textSizeArrayArray, unlike the pattern of its neighbours; only the constant's
     * value reaches the bundle, so code should use the constant rather than a typed literal.
     */
    public static final String id_textSizeArray = "textSizeArrayArray";
    public static String id_textSizeArray2 = "textSizeArray2";

    public static final String id_fontArray = "fontArray";
    public static String id_fontArray2 = "fontArray2";

    public static final String id_foregroundArray = "foregroundArray";
    public static String id_foregroundArray2 = "foregroundArray2";

    public static final String id_foregroundTemp = "foregroundTemp";

    public static final String id_backgroundArray = "backgroundArray";
    public static String id_backgroundArray2 = "backgroundArray2";

    public static final String id_backgroundTemp = "backgroundTemp";

    public static final String id_widthArray = "widthArray";

    public static final String id_heightArray = "heightArray";

    public static final String id_widthTextArray = "widthTextArray";

    public static final String id_scaleXArray = "scaleXArray";
    public static String id_scaleXArray2 = "scaleXArray2";

    public static final String id_scaleYArray = "scaleYArray";
    public static String id_scaleYArray2 = "scaleYArray2";

    public static final String id_centerYArray = "centerYArray";
    public static String id_centerYArray2 = "centerYArray2";

    public static final String id_borderArray = "borderArray";

    public static final String id_styleArray = "styleArray";
    public static String id_styleArray2 = "styleArray2";

    public static final String id_styleAssetArray = "styleAssetArray";

    /**
     * Stored under folderStyle, without the Array suffix its name carries.
     */
    public static final String id_folderStyleArray = "folderStyle";

    public static final String id_typeTextArray = "typeTextArray";

    public static final String id_needResult = "needResult";

    public static final String id_indexSelected = "indexSelected";


    /**
     * The frame keys match QuoteComp's field names, except that QuoteComp names the position field
     * posFrame.
     */
    public static final String id_frame = "frame";
    public static final String id_colorFrame = "colorFrame";
    public static final String id_backgroundFrame = "backgroundFrame";
    public static final String id_positionFrame = "positionFrame";
    public static final String id_lineFrame = "lineFrame";
    public static final String id_spaceFrame = "spaceFrame";
    public static final String id_spaceLine = "spaceLine";
    public static final String id_borderLine = "borderLine";

}
