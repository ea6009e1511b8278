/*
 * Static helpers and constants shared by the screens. They list asset files and files in
 * external-storage folders, load fonts from the assets, and show a warning dialog. They also map a
 * touch point into image coordinates, build a color palette without duplicates from text
 * components, and choose a page link based on whether a matching app is installed. Apart from the
 * constants, nothing is kept between calls: each method works only on its arguments, the assets
 * and the device state.
 */
package com.bradano.quotedesigner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bradano.quotedesigner.ui.CustomOption;
import com.bradano.quotedesigner.ui.FontOption;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class HelperUI {

    //app version
    public static final int QUOTE_BASIC     = 0;
    public static final int QUOTE_PRO       = 1;

    //text align
    public static final int ALIGN_CENTER    = 0;
    public static final int ALIGN_LEFT      = 1;
    public static final int ALIGN_RIGHT     = 2;
    //quote design
    public static final int TYPE_BLOCK      = 1;
    public static final int TYPE_RIBBON     = 2;
    public static final int TYPE_BETWEEN    = 3;
    public static final int TYPE_DIVIDER    = 4;
    public static final int TYPE_GRUNGE     = 5;
    public static final int TYPE_DUAL       = 6;

    /**
     * These folder names are resolved against the external storage root, as getListFilesExternal
     * and the home screen's collection buttons do.
     */
    public final static String folderSave                = "Quote Designer";
    public final static String tmp_background            = "tmp_quotepublisher_bg.jpg";
    public final static String tmp_share                 = "tmp_quotepublisher_share.png";
    public final static String tmp_share_photo           = "tmp_quotepublisher_share.jpg";
    public final static String interstial_id             = "ca-app-pub-0000000000000000/0000000000";

    public final static String folderPhotoQuote           = "Photo Quote";

    public final static int MAX_SIZE_IMAGE              = 2000;//max width and height of an image

    /**
     * Returns the entry names directly under the given asset path, in the order AssetManager
     * reports them. If listing throws IOException, the trace is printed and an empty list is
     * returned, because the exception comes before any name is added.
     */
    public static ArrayList<String> getListAssetFiles(String path,Context c) {

        AssetManager manager = c.getAssets();

        ArrayList<String> lstFiles = new ArrayList<String>();
        String files[] = null;

        try {

            files = manager.list(path);
            for (int i = 0; i < files.length; i++) {
                lstFiles.add(files[i]);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return lstFiles;
    }

    /**
     * Builds one FontOption for each .ttf or .otf file in the "font" asset folder, matching the
     * extension case-insensitively. Each option keeps the asset file name, a loaded Typeface and a
     * row background color. If listing fails, whatever was collected so far is returned, which is
     * an empty list.
     */
    public static ArrayList<FontOption> getListFont(AssetManager manager){
        ArrayList<FontOption> lstFont= new ArrayList<FontOption>();
        String fonts[] = null;
        try {
            fonts = manager.list("font");
            for (int i = 0; i < fonts.length; i++) {
                if(fonts[i].toLowerCase().endsWith(".ttf") || fonts[i].toLowerCase().endsWith(".otf")){
                    FontOption v=new FontOption();
                    v.fontAsset=fonts[i];
                    v.font= Typeface.createFromAsset(manager, "font/"+fonts[i]);
                    // The row color alternates on the index in the full asset listing, not in the
                    // kept list. So for [a.ttf, notes.txt, b.ttf], both fonts get white (i=0 and
                    // i=2).
                    v.background=(i%2==0)?Color.WHITE:Color.parseColor("#d1cdcd");
                    lstFont.add(v);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return lstFont;
    }

    /**
     * Shows a cancelable warning dialog whose message is the string resource idText. The OK button
     * only cancels the dialog.
     */
    public static void setWarningMessage(int idText,Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.warning);
        builder.setMessage(idText);
        builder.setCancelable(true);
        builder.setIcon(R.drawable.warning);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }
        );

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns bare file names, newest first, or an empty list when the folder is missing, not a
     * directory or cannot be listed.
     */
    public static ArrayList<String> getListFilesExternal(String folder,String ext){

        ArrayList<String> files=new ArrayList<String>();

        File file = new File(Environment.getExternalStorageDirectory(),folder);
        if(file.exists() && file.isDirectory()){
            File[] lstFile = file.listFiles();
            if(lstFile == null)
                return files;
            // Sorts the files by last-modified time, newest first. Because Arrays.sort on objects
            // is stable, files with equal times keep their listing order.
            Arrays.sort(lstFile, new Comparator() {
                public int compare(Object o1, Object o2) {
                    if (((File)o1).lastModified() > ((File)o2).lastModified())
                        return -1;
                    else if (((File)o1).lastModified()  < ((File)o2).lastModified())
                        return 1;
                    else
                        return 0;
                }

            });

            for(int i=0;i<lstFile.length;i++){
                String fileName=lstFile[i].getName();
                // The suffix test is case-sensitive and includes the dot, so ext "jpg" matches
                // "a.jpg" but not "a.JPG" or "ajpg". A subdirectory whose name ends that way is
                // also listed.
                if(fileName.endsWith("."+ext)){
                    files.add(fileName);
                }
            }
        }
        return files;
    }

    /**
     * Converts the touch of the pointer that caused the current action, found through
     * getActionIndex, from view coordinates into the drawable's coordinates. It inverts the view's
     * image matrix and then appends a translation by the view's scroll offsets before mapping the
     * point. The result is {x, y}.
     */
    public static float[] getPointerCoords(ImageView view, MotionEvent e)
    {
        final int index = e.getActionIndex();
        final float[] coords = new float[] { e.getX(index), e.getY(index) };
        Matrix matrix = new Matrix();
        view.getImageMatrix().invert(matrix);
        matrix.postTranslate(view.getScrollX(), view.getScrollY());
        matrix.mapPoints(coords);
        return coords;
    }

    /**
     * Collects each distinct non-transparent foreground and background color from the text
     * components, in first-seen order. Each color becomes an option with a swatch icon, a hex
     * title and the color value. An empty input gives an empty list.
     */
    public static ArrayList<CustomOption> getListSelectedColor(ArrayList<TextCompAdvance> lstTextAdvance,Context context){

        ArrayList<CustomOption> lstColor = new ArrayList<CustomOption>();
        HashMap<Integer,Boolean> hMapColor=new HashMap<Integer, Boolean>();

        for(int i=0;i<lstTextAdvance.size();i++){

            TextCompAdvance c=lstTextAdvance.get(i);
            // Foreground and background colors share one map used as a set, so a color used in
            // both roles, or by several components, appears only once.
            if(c.foreground!=Color.TRANSPARENT && hMapColor.get(c.foreground)==null){
                CustomOption co=new CustomOption();
                co.icon= BitmapEncoder.createIconColor(context,c.foreground);
                // The title drops the first two hex digits, which hold alpha for an opaque color.
                // Color.RED, 0xFFFF0000, gives "ffff0000", which becomes " #ff0000".
                co.title=" #"+Integer.toHexString(c.foreground).substring(2);
                co.colorText=c.foreground;
                lstColor.add(co);
                hMapColor.put(c.foreground,true);
            }

            if(c.background!=Color.TRANSPARENT && hMapColor.get(c.background)==null){
                CustomOption co=new CustomOption();
                co.icon= BitmapEncoder.createIconColor(context,c.background);
                co.title=" #"+Integer.toHexString(c.background).substring(2);
                co.colorText=c.background;
                lstColor.add(co);
                hMapColor.put(c.background,true);
            }
        }

        // When exactly one color was found, a contrasting second option is added: white if that
        // color is black, otherwise black. The palette then always offers at least two choices
        // when it is not empty.
        if(lstColor.size()==1){
            CustomOption co=new CustomOption();
            int color=lstColor.get(0).colorText==Color.BLACK?Color.WHITE:Color.BLACK;

            co.icon= BitmapEncoder.createIconColor(context,color);
            co.title=" #"+Integer.toHexString(color).substring(2);
            co.colorText=color;
            lstColor.add(co);
        }

        return lstColor;
    }

    /**
     * Reports whether the package is known to the PackageManager. A NameNotFoundException from
     * getPackageInfo means it is not installed, and no other outcome is handled.
     */
    private static boolean appInstalledOrNot(Context context,String packageName) {

        PackageManager pm = context.getPackageManager();
        boolean appInstalled;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled =true;
        }
        catch (PackageManager.NameNotFoundException e) {
            appInstalled =false;
        }
        return appInstalled;
    }

    /**
     * Returns the app's own URI scheme for the page when that app's package is installed, so the
     * link opens in the app. Otherwise it returns the web address.
     */
    public static String getFacebookPageURL(Context context) {
        if(appInstalledOrNot(context,"com.facebook.katana")){
            return "fb://page/000000000000000";
        }
        return "https://www.facebook.com/quotepublisher";
    }

    public static String getInstagramPageURL(Context context) {
       // When the app is installed, the "_u/" form of the web link is returned instead of the
       // plain profile link used otherwise.
       if(appInstalledOrNot(context,"com.instagram.android")){
           return "https://www.instagram.com/_u/quotepublisher";
       }
       return "https://www.instagram.com/quotepublisher";
    }



}
