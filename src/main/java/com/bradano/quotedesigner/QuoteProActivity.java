/*
 * Runs the quote editor screen. It keeps an ordered list of text blocks (listTCA) plus frame and
 * frame-line settings, and renders them into a preview. The user picks a block by tapping the
 * preview, then changes its text, font, size, colors and style through dialogs and slide-up menus.
 * Nearly every edit changes the selected block or qc and then calls applyPreview, which redraws
 * the image and rebuilds the tap rectangles. Block state is flattened into parallel arrays for the
 * saved-instance bundle and for the result intent, and rebuilt from them on creation. Saving and
 * sharing render the image in an AsyncTask into an external-storage folder.
 */
package com.bradano.quotedesigner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import yuku.ambilwarna.AmbilWarnaDialog;
import com.bradano.quotedesigner.ui.CustomOption;
import com.bradano.quotedesigner.ui.CustomOptionAdapter;
import com.bradano.quotedesigner.ui.FontAdapter;
import com.bradano.quotedesigner.ui.FontOption;
import com.bradano.quotedesigner.ui.GridViewAdapter;
import com.bradano.quotedesigner.ui.TextInputDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Single activity that holds all editor state in fields. Its menus are LinearLayouts switched
 * between VISIBLE and INVISIBLE, and mainMenuLL is shown again whenever a sub-menu is closed.
 */
public class QuoteProActivity extends Activity {

    /**
     * Busy overlay. Most button handlers treat View.GONE as idle and ignore the click otherwise,
     * so no dialog opens over a load or save in progress.
     */
    private LinearLayout loadLL;
    private LinearLayout mainMenuLL;
    private LinearLayout resizeMenuLL;
    private LinearLayout colorMenuLL;
    private LinearLayout styleBlockMenuLL;
    private LinearLayout frameMenuLL;
    private LinearLayout resize1LL;
    private LinearLayout resize2LL;
    private LinearLayout resize3LL;
    private ImageButton styleBlockbtn;
    private ImageButton frameSelectbtn;
    private ImageButton frameColorbtn;
    private TextView frameSpacetv;
    private SeekBar frameSpacesb;
    private ImageView resize1iv;
    private ImageView resize2iv;
    private ImageView resize3iv;
    private ImageButton nextResizebtn;
    private ImageButton closeResizebtn;
    private TextView tabResize1tv;
    private TextView tabResize2tv;
    private TextView tabResize3tv;
    private SeekBar resizesb;
    private TextView resizetv;
    private ImageButton closeColorBtn;
    private ImageButton closeStyleBlockbtn;
    private ImageButton closeFramebtn;
    private ImageButton addbtn;
    private ImageButton editbtn;
    private ImageButton delbtn;
    private ImageButton framebtn;
    private ImageButton savebtn;
    private ImageButton sharebtn;
    private ImageView iv;
    private ImageView foregroundIV;
    private ImageView backgroundIV;
    private TextView foregroundtv;
    private TextView backgroundtv;
    private TextView sharetv;
    private LinearLayout lineMenuLL;
    private ImageView lineSpaceIV;
    private ImageView lineBorderIV;
    private TextView lineSpacetv;
    private TextView lineBordertv;
    private LinearLayout lineSpaceLL;
    private LinearLayout lineBorderLL;
    private ImageButton lineColorbtn;
    private SeekBar lineFramesb;
    private TextView linetv;
    private ImageButton closeLinebtn;
    private SeekBar borderBlocksb;
    private TextView borderBlocktv;

    /**
     * Position in listTCA of the block being edited, or -1 when none is selected. It is set by
     * tapping the preview and by adding a block, reset to -1 after a delete, and read by every
     * per-block menu at click time.
     */
    private int indexSelected = -1;

    /**
     * Frame settings are held twice, here and in qc. Handlers write the field and then copy it
     * into qc, because rendering is given qc while the saved bundle and the result intent read
     * these fields. frame is an asset file name, or null for no frame.
     */
    private String frame;
    private int colorFrame = Color.BLACK;
    private int backgroundFrame = Color.WHITE;
    private int spaceFrame = 10;
    private int spaceLine = 15;
    private int borderLine = 5;
    /**
     * Color.TRANSPARENT here means there is no frame line; menuFrame and menuColorLine branch on
     * that value.
     */
    private int lineFrame = Color.TRANSPARENT;

    /**
     * listTCA holds the blocks in drawing and save order. listQuoteTouch holds the rectangles
     * returned by BitmapEncoder.getListQuoteTouch, and the touch handler takes index i of that
     * list as the index of the block in listTCA.
     */
    private ArrayList<TextCompAdvance> listTCA;
    private ArrayList<FontOption> listFont;
    private ArrayList<RectF> listQuoteTouch;

    private QuoteComp qc;

    /**
     * isResizing and isBorder gate the resize and border seek-bar listeners. They are false while
     * code sets a seek bar's max and progress, so the listener does not write a rounded value back
     * into the block.
     */
    private boolean isResizing = true;
    private boolean isBorder = false;
    /**
     * stateResize holds one of the six resize constants below. Values 0 to 2 are the first resize
     * page (text size, height, width) and 3 to 5 the second (center Y, scale X, scale Y); the code
     * tests stateResize < 3 to know which page is showing.
     */
    private int stateResize = 0;
    /**
     * stateLine selects which frame-line value the shared line seek bar edits; lineSlideOff makes
     * the listener ignore changes.
     */
    private int stateLine = 0;
    private static final int resizeText = 0;
    private static final int resizeHeight = 1;
    private static final int resizeWidth = 2;
    private static final int resizeCenterY = 3;
    private static final int resizeScaleX = 4;
    private static final int resizeScaleY = 5;
    private static final int lineSlideOff = 0;
    private static final int lineSpaceState = 1;
    private static final int lineBorderState = 3;

    /**
     * Parallel arrays, one entry per block in listTCA order, used only to move block state through
     * a Bundle or an Intent. updateDataArray fills them from listTCA and initBundle reads them
     * back; all of them are null when there are no blocks.
     */
    private String[] textInputArray;
    private String[] fontArray;
    private int[] textSizeArray;
    private int[] widthArray;
    private int[] widthTextArray;
    private int[] heightArray;
    private int[] foregroundArray;
    private int[] backgroundArray;
    private float[] scaleXArray;
    private float[] scaleYArray;
    private int[] centerYArray;
    private int[] styleArray;
    private String[] styleAssetArray;
    private int[] borderArray;
    private int[] typeTextArray;

    /**
     * fileShare remembers the temporary share image written by fileSave so that finish can delete
     * it. fileQuote, when the bundle supplies it, is the name saving reuses instead of a new
     * time-stamped one. needResult, also from the bundle, makes a save return the quote to the
     * caller and close the screen instead of showing a confirmation, and it hides the share
     * controls.
     */
    private File fileShare;
    private String fileQuote;
    private boolean needResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quote_pro);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // A banner is loaded into the layout's AdView and an interstitial is prepared. The
        // interstitial's listener requests a fresh ad each time one is closed, so another can be
        // ready for the next successful save.
        AdView mAdView = (AdView) findViewById(R.id.quoteProAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        // All views are looked up before any listener or init method below uses them.
        iv = (ImageView) findViewById(R.id.quoteProImageView);
        loadLL = (LinearLayout) findViewById(R.id.loadingLinearLayout);
        mainMenuLL = (LinearLayout) findViewById(R.id.mainMenuLinearLayout);
        resizeMenuLL = (LinearLayout) findViewById(R.id.resizeMenuLinearLayout);
        colorMenuLL = (LinearLayout) findViewById(R.id.colorMenuLinearLayout);
        styleBlockMenuLL = (LinearLayout) findViewById(R.id.styleBlockMenuLinearLayout);
        frameMenuLL = (LinearLayout) findViewById(R.id.frameMenuLinearLayout);
        addbtn = (ImageButton) findViewById(R.id.addQuotBlockButton);
        editbtn = (ImageButton) findViewById(R.id.editQuoteBlockButton);
        delbtn = (ImageButton) findViewById(R.id.deleteQuoteBlockButton);
        framebtn = (ImageButton) findViewById(R.id.frameQuoteBlockButton);
        savebtn = (ImageButton) findViewById(R.id.saveQuoteBlockButton);
        sharebtn = (ImageButton) findViewById(R.id.shareQuoteBlockButton);
        sharetv = (TextView) findViewById(R.id.shareQuoteBlockTextView);

        lineMenuLL = (LinearLayout) findViewById(R.id.lineMenuLinearLayout);
        resize1LL = (LinearLayout) findViewById(R.id.resize1Linearlayout);
        tabResize1tv = (TextView) findViewById(R.id.tabResize1TextView);
        resize1iv = (ImageView) findViewById(R.id.resize1ImageView);
        resize2LL = (LinearLayout) findViewById(R.id.resize2Linearlayout);
        tabResize2tv = (TextView) findViewById(R.id.tabResize2TextView);
        resize2iv = (ImageView) findViewById(R.id.resize2ImageView);
        resize3LL = (LinearLayout) findViewById(R.id.resize3Linearlayout);
        tabResize3tv = (TextView) findViewById(R.id.tabResize3TextView);
        resize3iv = (ImageView) findViewById(R.id.resize3ImageView);
        closeResizebtn = (ImageButton) findViewById(R.id.closeResizeImageButton);
        nextResizebtn = (ImageButton) findViewById(R.id.nextResizeImageButton);
        resizesb = (SeekBar) findViewById(R.id.resizeSeekbar);
        resizetv = (TextView) findViewById(R.id.resizeTextView);

        foregroundtv = (TextView) findViewById(R.id.foregroundTextView);
        backgroundtv = (TextView) findViewById(R.id.backgroundTextView);
        foregroundIV = (ImageView) findViewById(R.id.foregroundImageView);
        backgroundIV = (ImageView) findViewById(R.id.backgroundImageView);
        closeColorBtn = (ImageButton) findViewById(R.id.closeColorMenuButton);

        styleBlockbtn = (ImageButton) findViewById(R.id.styleBlockButton);
        borderBlocksb = (SeekBar) findViewById(R.id.borderBlockSeekbar);
        borderBlocktv = (TextView) findViewById(R.id.borderblockTextView);
        closeStyleBlockbtn = (ImageButton) findViewById(R.id.closeStyleBlockButton);

        frameSelectbtn = (ImageButton) findViewById(R.id.frameSelectButton);
        frameColorbtn = (ImageButton) findViewById(R.id.frameColorButton);
        frameSpacesb = (SeekBar) findViewById(R.id.frameSpaceSeekbar);
        frameSpacetv = (TextView) findViewById(R.id.frameSpaceTextView);
        closeFramebtn = (ImageButton) findViewById(R.id.closeFrameButton);

        lineSpaceLL = (LinearLayout) findViewById(R.id.lineSpaceLinearLayout);
        lineBorderLL = (LinearLayout) findViewById(R.id.lineBorderLinearLayout);
        lineSpaceIV = (ImageView) findViewById(R.id.lineSpaceImageView);
        lineBorderIV = (ImageView) findViewById(R.id.lineBorderimageView);
        lineSpacetv = (TextView) findViewById(R.id.lineSpaceTextView);
        lineBordertv = (TextView) findViewById(R.id.lineBorderTextView);
        lineColorbtn = (ImageButton) findViewById(R.id.lineColorFrameButton);
        lineFramesb = (SeekBar) findViewById(R.id.lineFrameSeekbar);
        linetv = (TextView) findViewById(R.id.lineFrameTextView);
        closeLinebtn = (ImageButton) findViewById(R.id.closeLineButton);

        // The lists and qc must exist before initBundle, which appends restored blocks to listTCA
        // and writes frame settings into qc. Fonts and asset bitmaps are not loaded here; onResume
        // loads them through backgroundResume, and the lifecycle runs it after onCreate.
        listTCA = new ArrayList<>();
        listFont = HelperUI.getListFont(getAssets());
        qc = new QuoteComp();
        listQuoteTouch = new ArrayList<>();

        /* The saved instance state when recreated, else the intent extras. */
        initBundle(savedInstanceState != null ? savedInstanceState : getIntent().getExtras());

        // These three methods only attach listeners. The listeners read indexSelected and listTCA
        // when an event arrives, not now.
        initResizeMenu();
        initTouchIV();
        initResizeSeekbar();

        // The add, edit, delete and frame buttons act only while the busy overlay is GONE.
        addbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadLL.getVisibility() == View.GONE) {
                    menuAdd();
                }
            }
        });

        editbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadLL.getVisibility() == View.GONE) {
                    menuEdit();
                }
            }
        });

        delbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadLL.getVisibility() == View.GONE) {
                    delBlock();
                }
            }
        });

        framebtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadLL.getVisibility() == View.GONE) {
                    menuFrame();
                }
            }
        });

        // Save and share do their own busy check inside saveQuote and shareQuote.
        savebtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveQuote();
            }
        });

        sharebtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareQuote();
            }
        });

        // When needResult is set, saving hands the quote back to the caller, so the share button
        // and its label are hidden. INVISIBLE keeps their space in the layout.
        sharebtn.setVisibility(needResult ? View.INVISIBLE : View.VISIBLE);
        sharetv.setVisibility(needResult ? View.INVISIBLE : View.VISIBLE);

        nextResizebtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextResizeMenu();
            }
        });

        // Closing the resize menu only swaps visibility, because each seek-bar change has already
        // been written into the block.
        closeResizebtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resizeMenuLL.setVisibility(View.INVISIBLE);
                mainMenuLL.setVisibility(View.VISIBLE);
            }
        });

        foregroundtv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadLL.getVisibility() == View.GONE) {
                    menuColorForeground();
                }
            }
        });

        backgroundtv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadLL.getVisibility() == View.GONE) {
                    menuColorbackground();
                }
            }
        });

        closeColorBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                colorMenuLL.setVisibility(View.INVISIBLE);
                mainMenuLL.setVisibility(View.VISIBLE);
            }
        });

        initSlideBorderBlock();

        // Opens the block style grid for the block at indexSelected when the button is clicked.
        // Tapping another block closes this menu through resetMenuView.
        styleBlockbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                blockStyleDialog(listTCA.get(indexSelected));
            }
        });

        closeStyleBlockbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                styleBlockMenuLL.setVisibility(View.INVISIBLE);
                mainMenuLL.setVisibility(View.VISIBLE);
            }
        });

        // Max and progress are set before initSlideFrameSpace attaches its listener, so this first
        // setProgress neither redraws nor overwrites spaceFrame. The frame spacing range is 0 to
        // 60 px.
        frameSpacesb.setMax(60);
        frameSpacesb.setProgress(qc.spaceFrame);
        initSlideFrameSpace();

        // The frame color icon and the spacing label start from qc, which initBundle may have
        // filled from the bundle.
        frameColorbtn.setImageDrawable(BitmapEncoder.createIconColor(this, qc.colorFrame));
        frameSpacetv.setText(Integer.toString(qc.spaceFrame) + " px");

        frameSelectbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadLL.getVisibility() == View.GONE) {
                    selectFrameDialog();
                }
            }
        });

        frameColorbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuFrameColor();
            }
        });

        closeFramebtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other close buttons, the frame menu can be closed only while idle.
                if (loadLL.getVisibility() == View.GONE) {
                    frameMenuLL.setVisibility(View.INVISIBLE);
                    mainMenuLL.setVisibility(View.VISIBLE);
                }
            }
        });

        // The two line tabs switch the one line seek bar between frame-line spacing and frame-line
        // border.
        lineSpacetv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLineMenu(true);
            }
        });

        lineBordertv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tabLineMenu(false);
            }
        });

        lineColorbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuColorLine();
            }
        });
        initSlideLine();
        closeLinebtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lineMenuLL.setVisibility(View.INVISIBLE);
                mainMenuLL.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Created in onCreate. After a successful save it is shown, if an ad has finished loading,
     * when the user cancels the confirmation dialog.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Starts loading the next interstitial; it is called once at creation and again from
     * onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Each resume reloads fonts and asset bitmaps for every block and for the frame, since the
     * bundle carries only names and numbers. This also covers the first start, after onCreate
     * rebuilt the blocks from the bundle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        backgroundResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // updateDataArray runs first so the arrays match the current blocks. With no blocks the
        // stored arrays are null, which initBundle treats as nothing to restore. Key names must
        // match initBundle and the result intent, including textSizeArrayArray.
        super.onSaveInstanceState(outState);

        updateDataArray();

        outState.putStringArray("textInputArray", textInputArray);
        outState.putStringArray("fontArray", fontArray);
        outState.putIntArray("textSizeArrayArray", textSizeArray);
        outState.putIntArray("widthArray", widthArray);
        outState.putIntArray("widthTextArray", widthTextArray);
        outState.putIntArray("heightArray", heightArray);
        outState.putIntArray("foregroundArray", foregroundArray);
        outState.putIntArray("backgroundArray", backgroundArray);
        outState.putFloatArray("scaleXArray", scaleXArray);
        outState.putFloatArray("scaleYArray", scaleYArray);
        outState.putIntArray("centerYArray", centerYArray);
        outState.putIntArray("borderArray", borderArray);
        outState.putIntArray("styleArray", styleArray);
        outState.putStringArray("styleAssetArray", styleAssetArray);

        outState.putString("frame", frame);
        outState.putInt("colorFrame", colorFrame);
        outState.putInt("backgroundFrame", backgroundFrame);
        outState.putInt("lineFrame", lineFrame);
        outState.putInt("spaceFrame", spaceFrame);
        outState.putInt("spaceLine", spaceLine);
        outState.putInt("borderLine", borderLine);
        outState.putString("fileQuote", fileQuote);
        outState.putIntArray("typeTextArray", typeTextArray);
        outState.putInt("indexSelected", indexSelected);
        outState.putBoolean("needResult", needResult);
    }

    /**
     * Back asks for confirmation. Yes calls finish, which also removes the temporary share image
     * and unloads the frame; Cancel passes a null listener, so that button only dismisses the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.back_home));
        builder.setCancelable(true);

        builder.setPositiveButton(getResources().getString(
                android.R.string.yes), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(
                android.R.string.cancel), null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Rebuilds every array from scratch so their lengths equal the current block count. For
     * example, three blocks give arrays of length 3, with index 1 holding the second block's
     * values.
     */
    private void updateDataArray() {
        int sizeTCA = listTCA.size();
        if (sizeTCA > 0) {
            textInputArray = new String[sizeTCA];
            fontArray = new String[sizeTCA];
            textSizeArray = new int[sizeTCA];
            widthArray = new int[sizeTCA];
            heightArray = new int[sizeTCA];
            widthTextArray = new int[sizeTCA];
            foregroundArray = new int[sizeTCA];
            backgroundArray = new int[sizeTCA];
            scaleXArray = new float[sizeTCA];
            scaleYArray = new float[sizeTCA];
            centerYArray = new int[sizeTCA];
            styleArray = new int[sizeTCA];
            styleAssetArray = new String[sizeTCA];
            borderArray = new int[sizeTCA];
            typeTextArray = new int[sizeTCA];

            for (int i = 0; i < listTCA.size(); i++) {
                TextCompAdvance tca = listTCA.get(i);
                textInputArray[i] = tca.textInput;
                fontArray[i] = tca.font;
                textSizeArray[i] = tca.textSize;
                widthArray[i] = tca.width;
                widthTextArray[i] = tca.widhText;
                heightArray[i] = tca.height;
                foregroundArray[i] = tca.foreground;
                backgroundArray[i] = tca.background;
                scaleXArray[i] = tca.scaleX;
                scaleYArray[i] = tca.scaleY;
                centerYArray[i] = tca.centerY;
                styleArray[i] = tca.style;
                styleAssetArray[i] = tca.styleAsset;
                borderArray[i] = tca.border;
                typeTextArray[i] = tca.typeText;
            }
        } else {
            // With no blocks the arrays are set to null rather than left holding an earlier,
            // longer snapshot.
            textInputArray = null;
            fontArray = null;
            textSizeArray = null;
            widthArray = null;
            heightArray = null;
            widthTextArray = null;
            foregroundArray = null;
            backgroundArray = null;
            scaleXArray = null;
            scaleYArray = null;
            centerYArray = null;
            styleArray = null;
            styleAssetArray = null;
            borderArray = null;
            typeTextArray = null;
        }
    }

    /**
     * Restores editor state from a bundle that may be the saved instance state or the launching
     * intent's extras. needResult is read whenever a bundle exists; everything else is restored
     * only when textInputArray is present. The loop indexes every other array by the same i, so
     * each is expected to be at least as long. Frame defaults apply only to missing keys, and
     * colorFrame and backgroundFrame default to 0.
     */
    private void initBundle(Bundle bundle) {
        if (bundle != null) {
            needResult = bundle.getBoolean("needResult", false);
            String[] savedTexts = bundle.getStringArray("textInputArray");
            if (savedTexts != null) {
                textInputArray = bundle.getStringArray("textInputArray");
                fontArray = bundle.getStringArray("fontArray");
                textSizeArray = bundle.getIntArray("textSizeArrayArray");
                widthArray = bundle.getIntArray("widthArray");
                heightArray = bundle.getIntArray("heightArray");
                widthTextArray = bundle.getIntArray("widthTextArray");
                foregroundArray = bundle.getIntArray("foregroundArray");
                backgroundArray = bundle.getIntArray("backgroundArray");
                scaleXArray = bundle.getFloatArray("scaleXArray");
                scaleYArray = bundle.getFloatArray("scaleYArray");
                centerYArray = bundle.getIntArray("centerYArray");
                styleArray = bundle.getIntArray("styleArray");
                styleAssetArray = bundle.getStringArray("styleAssetArray");
                borderArray = bundle.getIntArray("borderArray");
                typeTextArray = bundle.getIntArray("typeTextArray");

                frame = bundle.getString("frame");
                colorFrame = bundle.getInt("colorFrame");
                backgroundFrame = bundle.getInt("backgroundFrame");
                spaceFrame = bundle.getInt("spaceFrame", 0);
                spaceLine = bundle.getInt("spaceLine", 10);
                borderLine = bundle.getInt("borderLine", 5);
                lineFrame = bundle.getInt("lineFrame", Color.TRANSPARENT);
                fileQuote = bundle.getString("fileQuote");
                indexSelected = bundle.getInt("indexSelected", -1);

                // Blocks are rebuilt in array order, so the order of listTCA and a restored
                // indexSelected line up with what was saved.
                for (int i = 0; i < textInputArray.length; i++) {
                    TextCompAdvance tca = new TextCompAdvance();
                    tca.textInput = textInputArray[i];
                    tca.font = fontArray[i];
                    tca.textSize = textSizeArray[i];
                    tca.width = widthArray[i];
                    tca.widhText = widthTextArray[i];
                    tca.height = heightArray[i];
                    tca.foreground = foregroundArray[i];
                    tca.background = backgroundArray[i];
                    tca.scaleX = scaleXArray[i];
                    tca.scaleY = scaleYArray[i];
                    tca.centerY = centerYArray[i];
                    tca.border = borderArray[i];
                    tca.style = styleArray[i];
                    tca.styleAsset = styleAssetArray[i];
                    tca.typeText = typeTextArray[i];
                    listTCA.add(tca);
                }

                // The restored frame values are copied into qc as well, because rendering is given
                // qc and not these fields.
                qc.frame = frame;
                qc.colorFrame = colorFrame;
                qc.backgroundFrame = backgroundFrame;
                qc.lineFrame = lineFrame;
                qc.spaceFrame = spaceFrame;
                qc.spaceLine = spaceLine;
                qc.borderLine = borderLine;
            }
        }
    }

    /**
     * Both ways out of the screen shown here, the back confirmation and returning a save result,
     * pass through this method. The share file is deleted only if a share created it, and the
     * frame asset is released before the activity goes away.
     */
    @Override
    public void finish() {
        if (fileShare != null && fileShare.exists()) fileShare.delete();
        BitmapEncoder.unLoadFrameAsset(qc);
        super.finish();
    }

    /**
     * Renders the current blocks and frame with BitmapEncoder.quotePro and writes the image into a
     * "Quote Designer" folder at the top of external storage. It returns the file, or null when
     * the path leaves that folder or saveImage reports failure. It is called from doInBackground,
     * so it runs off the main thread.
     */
    private File fileSave(String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Quote Designer");

        // mkdir is tried when the folder is missing and also when the path exists but is not a
        // directory.
        if (!dir.exists()) {
            dir.mkdir();
        } else if (!dir.isDirectory()) {
            dir.mkdir();
        }

        File file = new File(Environment.getExternalStorageDirectory(), "Quote Designer/" + fileName);

        // Names that resolve outside the folder are rejected. For example, a fileQuote of
        // "../x.png" canonicalizes to a sibling of the folder, gets null, and nothing is written.
        if (!isInsideFolder(dir, file)) {
            return null;
        }

        if (BitmapEncoder.saveImage(BitmapEncoder.quotePro(listTCA, qc, getAssets()), file)) {
            // Only the share file name is recorded, so finish deletes the temporary share image
            // and never a saved quote.
            if (fileName.equalsIgnoreCase("tmp_quote_share.png")) {
                fileShare = file;
            }
            return file;
        }
        return null;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator is appended
     * so that a sibling such as "Quote Designer2" does not pass as inside "Quote Designer". An
     * IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called after another block is tapped. It returns from the resize, color or style menus,
     * which edit one block, to the main menu. It changes nothing while the frame or line menu is
     * open, since those edit qc.
     */
    private void resetMenuView() {
        if (frameMenuLL.getVisibility() == View.INVISIBLE && lineMenuLL.getVisibility() == View.INVISIBLE) {
            resizeMenuLL.setVisibility(View.INVISIBLE);
            colorMenuLL.setVisibility(View.INVISIBLE);
            styleBlockMenuLL.setVisibility(View.INVISIBLE);
            mainMenuLL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hit test on touch-down only, and only when there are blocks and nothing is loading. The
     * rectangles are tested in list order and the first match wins. Tapping the block already
     * selected does nothing, and a tap outside every rectangle keeps the current selection.
     */
    private void initTouchIV() {
        iv.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && listTCA.size() > 0 && loadLL.getVisibility() == View.GONE) {
                    float[] coords = HelperUI.getPointerCoords(iv, event);
                    for (int i = 0; i < listQuoteTouch.size(); i++) {
                        if (listQuoteTouch.get(i).contains(coords[0], coords[1])) {
                            if (indexSelected != i) {
                                indexSelected = i;
                                applyPreview();
                                resetMenuView();
                            }
                            return true;
                        }
                    }
                }
                // Returning true for every event keeps this view receiving the rest of each
                // gesture.
                return true;
            }
        });
    }

    /**
     * Border seek bar for the selected block, with a range of 0 to 30 px set by selectStyleBlock.
     * Changes are applied only while isBorder is true, and each one redraws.
     */
    private void initSlideBorderBlock() {
        borderBlocksb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekbar) {
            }

            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                if (isBorder) {
                    TextCompAdvance tca = listTCA.get(indexSelected);
                    tca.border = progress;
                    borderBlocktv.setText(Integer.toString(tca.border) + " px");
                    applyPreview();
                }
            }
        });
    }

    /**
     * Central redraw: the tap rectangles and the preview bitmap are rebuilt together so they
     * describe the same layout. indexSelected, which may be -1, is passed to preQuotePro. With no
     * blocks the placeholder drawable is shown and listQuoteTouch keeps its old contents, which
     * the touch handler skips because it requires a non-empty listTCA.
     */
    private void applyPreview() {
        if (listTCA.size() > 0) {
            listQuoteTouch = BitmapEncoder.getListQuoteTouch(listTCA, qc);
            iv.setImageBitmap(BitmapEncoder.preQuotePro(listTCA, qc, indexSelected));
        } else {
            iv.setImageResource(R.drawable.quote_pro);
        }
    }

    /**
     * Shows the busy overlay, loads each block's font and asset bitmaps, then the frame asset when
     * a frame is set, and redraws. The loads run on the calling thread, and the overlay is hidden
     * at the end through runOnUiThread.
     */
    private void backgroundResume() {
        loadLL.setVisibility(View.VISIBLE);
        for (int i = 0; i < listTCA.size(); i++) {
            TextCompAdvance tca = listTCA.get(i);
            BitmapEncoder.loadFontTCA(getAssets(), tca);
            BitmapEncoder.loadAssetBitmapTCA(getAssets(), tca, qc);
        }
        if (qc.frame != null) BitmapEncoder.loadFrameAsset(getAssets(), qc);
        applyPreview();
        runOnUiThread(new Runnable() {
            public void run() {
                loadLL.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A new block's font and bitmaps are loaded before it joins the list, so the redraw has them.
     * It is appended last and becomes the selection; with two blocks already present, it gets
     * index 2.
     */
    private void addNewTCA(TextCompAdvance tca) {
        loadLL.setVisibility(View.VISIBLE);
        BitmapEncoder.loadFontTCA(getAssets(), tca);
        BitmapEncoder.loadAssetBitmapTCA(getAssets(), tca, qc);
        listTCA.add(tca);
        indexSelected = listTCA.size() - 1;
        applyPreview();
        runOnUiThread(new Runnable() {
            public void run() {
                loadLL.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Offers the five block types. The dialog passes the item position, so the order of list_co
     * here must match the item branches in the click handler.
     */
    private void menuAdd() {
        ArrayList<CustomOption> list_co = new ArrayList<>();
        CustomOption co = new CustomOption();

        co.icon = ContextCompat.getDrawable(this, R.drawable.block_text);
        co.title = getResources().getString(R.string.block_text);
        list_co.add(co);

        co = new CustomOption();
        co.icon = ContextCompat.getDrawable(this, R.drawable.ribbon_text);
        co.title = getResources().getString(R.string.robbon_text);
        list_co.add(co);

        co = new CustomOption();
        co.icon = ContextCompat.getDrawable(this, R.drawable.between_text);
        co.title = getResources().getString(R.string.between_text);
        list_co.add(co);

        co = new CustomOption();
        co.icon = ContextCompat.getDrawable(this, R.drawable.divider_text);
        co.title = getResources().getString(R.string.divider_text);
        list_co.add(co);

        co = new CustomOption();
        co.icon = ContextCompat.getDrawable(this, R.drawable.grunge_text);
        co.title = getResources().getString(R.string.grunge_text);
        list_co.add(co);

        CustomOptionAdapter co_adapter = new CustomOptionAdapter(
                getApplicationContext(), list_co
        );

        AlertDialog.Builder add_builder = new AlertDialog.Builder(this);
        add_builder.setTitle(R.string.text_type);
        add_builder.setAdapter(co_adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Every new block starts with the same sample text. Item 0 keeps the
                // TextCompAdvance defaults apart from the type, and the other items override size,
                // colors, height or style folder as shown. Ribbon and grunge start with a black
                // background, grunge with a transparent foreground.
                TextCompAdvance tca = new TextCompAdvance();
                tca.textInput = "Quote Designer";

                if (item == 0) {
                    tca.typeText = HelperUI.TYPE_BLOCK;
                } else if (item == 1) {
                    tca.typeText = HelperUI.TYPE_RIBBON;
                    tca.foreground = Color.WHITE;
                    tca.background = Color.BLACK;
                    tca.textSize = 85;
                    tca.folderStyle = "ribbon";
                } else if (item == 2) {
                    tca.typeText = HelperUI.TYPE_BETWEEN;
                    tca.textSize = 55;
                    tca.height = 170;
                } else if (item == 3) {
                    tca.typeText = HelperUI.TYPE_DIVIDER;
                    tca.textSize = 55;
                    tca.height = 170;
                } else {
                    tca.typeText = HelperUI.TYPE_GRUNGE;
                    tca.foreground = Color.TRANSPARENT;
                    tca.background = Color.BLACK;
                    tca.textSize = 85;
                    tca.folderStyle = "grunge";
                }

                addNewTCA(tca);
            }
        });
        AlertDialog builderNew = add_builder.create();
        builderNew.show();
    }

    /**
     * The text is edited in place on the block passed in and then redrawn; the current text fills
     * the input first.
     */
    private void editTextDialog(final TextCompAdvance tca) {
        TextInputDialog tid = new TextInputDialog(this, InputType.TYPE_CLASS_TEXT) {
            protected void clickOK(String input) {
                tca.textInput = input;
                applyPreview();
            }
        };
        tid.showDialog(tca.textInput);
    }

    /**
     * Switches the resize menu to one of the six values. It highlights one of the three tabs,
     * relabels them when moving between pages, and sets the seek bar's range and position for that
     * value. isResizing is false meanwhile so setProgress does not reach the listener; otherwise a
     * height of 175 would show as progress 17 and the listener would write 170 back.
     */
    private void setResizeState(int state, TextCompAdvance tca) {
        stateResize = state;
        isResizing = false;
        if (state == resizeText) {
            resize1LL.setBackgroundColor(Color.WHITE);
            resize1iv.setBackgroundColor(Color.BLACK);
            tabResize1tv.setTextColor(Color.BLACK);
            tabResize1tv.setText(R.string.text_size);

            resize2LL.setBackgroundColor(Color.TRANSPARENT);
            resize2iv.setBackgroundColor(Color.WHITE);
            tabResize2tv.setTextColor(Color.WHITE);
            tabResize2tv.setText(R.string.height);

            resize3LL.setBackgroundColor(Color.TRANSPARENT);
            resize3iv.setBackgroundColor(Color.WHITE);
            tabResize3tv.setTextColor(Color.WHITE);
            tabResize3tv.setText(R.string.width);
            // The width tab exists only for between blocks. Going back to this page re-evaluates
            // visibility, because the second page always shows the third tab.
            resize3LL.setVisibility(tca.typeText != HelperUI.TYPE_BETWEEN ? View.INVISIBLE : View.VISIBLE);

            // Text size maps one to one onto progress, from 0 to 180.
            resizesb.setMax(180);
            resizesb.setProgress(tca.textSize);
            resizetv.setText(Integer.toString(tca.textSize));
        } else if (state == resizeHeight) {
            resize1LL.setBackgroundColor(Color.TRANSPARENT);
            resize1iv.setBackgroundColor(Color.WHITE);
            tabResize1tv.setTextColor(Color.WHITE);

            resize2LL.setBackgroundColor(Color.WHITE);
            resize2iv.setBackgroundColor(Color.BLACK);
            tabResize2tv.setTextColor(Color.BLACK);

            resize3LL.setBackgroundColor(Color.TRANSPARENT);
            resize3iv.setBackgroundColor(Color.WHITE);
            tabResize3tv.setTextColor(Color.WHITE);

            // Height moves in 10 px steps: progress = height / 10, up to 100, which covers 0 to
            // 1000 px. For example, 170 px shows as 17.
            resizesb.setMax(100);
            resizesb.setProgress(tca.height / 10);
            resizetv.setText(Integer.toString(tca.height) + " px");
        } else if (state == resizeWidth) {
            resize1LL.setBackgroundColor(Color.TRANSPARENT);
            resize1iv.setBackgroundColor(Color.WHITE);
            tabResize1tv.setTextColor(Color.WHITE);

            resize2LL.setBackgroundColor(Color.TRANSPARENT);
            resize2iv.setBackgroundColor(Color.WHITE);
            tabResize2tv.setTextColor(Color.WHITE);

            resize3LL.setBackgroundColor(Color.WHITE);
            resize3iv.setBackgroundColor(Color.BLACK);
            tabResize3tv.setTextColor(Color.BLACK);

            // Width also moves in 10 px steps and is capped by the block's width. For example, a
            // width of 800 gives a max of 80, and a widhText of 450 shows as 45.
            resizesb.setMax(tca.width / 10);
            resizesb.setProgress(tca.widhText / 10);
            resizetv.setText(Integer.toString(tca.widhText) + " px");
        } else if (state == resizeCenterY) {
            // Second page: the tab labels become literal strings and the third tab is shown for
            // every block type.
            resize1LL.setBackgroundColor(Color.WHITE);
            resize1iv.setBackgroundColor(Color.BLACK);
            tabResize1tv.setTextColor(Color.BLACK);
            tabResize1tv.setText("Center Y");

            resize2LL.setBackgroundColor(Color.TRANSPARENT);
            resize2iv.setBackgroundColor(Color.WHITE);
            tabResize2tv.setTextColor(Color.WHITE);
            tabResize2tv.setText("Scale X");

            resize3LL.setBackgroundColor(Color.TRANSPARENT);
            resize3iv.setBackgroundColor(Color.WHITE);
            tabResize3tv.setTextColor(Color.WHITE);
            tabResize3tv.setText("Scale Y");
            resize3LL.setVisibility(View.VISIBLE);

            // Center Y is offset by 100 so the seek bar's 0 to 200 covers -100 to 100; a centerY
            // of -20 sits at 80.
            resizesb.setMax(200);
            resizesb.setProgress(tca.centerY + 100);
            resizetv.setText(Integer.toString(tca.centerY) + " px");
        } else if (state == resizeScaleX) {
            resize1LL.setBackgroundColor(Color.TRANSPARENT);
            resize1iv.setBackgroundColor(Color.WHITE);
            tabResize1tv.setTextColor(Color.WHITE);

            resize2LL.setBackgroundColor(Color.WHITE);
            resize2iv.setBackgroundColor(Color.BLACK);
            tabResize2tv.setTextColor(Color.BLACK);

            resize3LL.setBackgroundColor(Color.TRANSPARENT);
            resize3iv.setBackgroundColor(Color.WHITE);
            tabResize3tv.setTextColor(Color.WHITE);

            // Scale is stored as a factor from 1.0 and shown in tenths: progress = scale * 10 -
            // 10, so 0 to 50 covers 1.0 to 6.0, and 1.5 sits at 5. The int cast truncates, so 1.55
            // also sits at 5.
            resizesb.setMax(50);
            resizesb.setProgress((int) (tca.scaleX * 10) - 10);
            resizetv.setText(Float.toString(tca.scaleX));
        } else if (state == resizeScaleY) {
            resize1LL.setBackgroundColor(Color.TRANSPARENT);
            resize1iv.setBackgroundColor(Color.WHITE);
            tabResize1tv.setTextColor(Color.WHITE);

            resize2LL.setBackgroundColor(Color.TRANSPARENT);
            resize2iv.setBackgroundColor(Color.WHITE);
            tabResize2tv.setTextColor(Color.WHITE);

            resize3LL.setBackgroundColor(Color.WHITE);
            resize3iv.setBackgroundColor(Color.BLACK);
            tabResize3tv.setTextColor(Color.BLACK);

            resizesb.setMax(50);
            resizesb.setProgress((int) (tca.scaleY * 10) - 10);
            resizetv.setText(Float.toString(tca.scaleY));
        }
        isResizing = true;
    }

    /**
     * Toggles between the two resize pages, always landing on the first tab of the other page, and
     * swaps the button icon to match.
     */
    private void nextResizeMenu() {
        TextCompAdvance tca = listTCA.get(indexSelected);
        if (stateResize < 3) {
            nextResizebtn.setImageResource(R.drawable.prev_menu);
            setResizeState(resizeCenterY, tca);
        } else {
            nextResizebtn.setImageResource(R.drawable.next_menu);
            setResizeState(resizeText, tca);
        }
    }

    /**
     * Each tab selects the value for its position on the page now showing, which stateResize < 3
     * decides.
     */
    private void initResizeMenu() {
        tabResize1tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextCompAdvance tca = listTCA.get(indexSelected);
                if (stateResize < 3) {
                    setResizeState(resizeText, tca);
                } else {
                    setResizeState(resizeCenterY, tca);
                }
            }
        });
        tabResize2tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextCompAdvance tca = listTCA.get(indexSelected);
                if (stateResize < 3) {
                    setResizeState(resizeHeight, tca);
                } else {
                    setResizeState(resizeScaleX, tca);
                }
            }
        });
        tabResize3tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TextCompAdvance tca = listTCA.get(indexSelected);
                if (stateResize < 3) {
                    setResizeState(resizeWidth, tca);
                } else {
                    setResizeState(resizeScaleY, tca);
                }
            }
        });
    }

    /**
     * Applies the inverse of the mappings in setResizeState to the selected block, then redraws.
     * For example, progress 17 on the height tab sets 170 px, and progress 5 on a scale tab sets
     * 1.5.
     */
    private void initResizeSeekbar() {
        resizesb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekbar) {
            }

            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                if (isResizing) {
                    TextCompAdvance tca = listTCA.get(indexSelected);
                    if (stateResize == resizeText) {
                        tca.textSize = progress;
                        resizetv.setText(Integer.toString(tca.textSize));
                    } else if (stateResize == resizeHeight) {
                        tca.height = progress * 10;
                        resizetv.setText(Integer.toString(tca.height) + " px");
                    } else if (stateResize == resizeWidth) {
                        tca.widhText = progress * 10;
                        resizetv.setText(Integer.toString(tca.widhText) + " px");
                    } else if (stateResize == resizeCenterY) {
                        tca.centerY = progress - 100;
                        resizetv.setText(Integer.toString(tca.centerY));
                    } else if (stateResize == resizeScaleX) {
                        // progress / 10f uses float division, which keeps the tenths: progress 5
                        // gives 1.5 rather than 1.
                        tca.scaleX = 1 + (progress / 10f);
                        resizetv.setText(Float.toString(tca.scaleX));
                    } else if (stateResize == resizeScaleY) {
                        tca.scaleY = 1 + (progress / 10f);
                        resizetv.setText(Float.toString(tca.scaleY));
                    }
                    applyPreview();
                }
            }
        });
    }

    /**
     * Shows every font, with the block's text passed to the adapter, and passes the font of each
     * block to the adapter as selectedfonts. A pick sets both font, the name that updateDataArray
     * saves, and tf from the chosen FontOption, then redraws.
     */
    private void selectFont(final TextCompAdvance tca) {
        String[] selected_fonts = new String[listTCA.size()];
        for (int i = 0; i < listTCA.size(); i++) {
            selected_fonts[i] = listTCA.get(i).font;
        }
        FontAdapter fAdapter = new FontAdapter(getApplicationContext(), listFont, tca.textInput);
        fAdapter.selectedfonts = selected_fonts;

        AlertDialog.Builder font_builder = new AlertDialog.Builder(this);
        font_builder.setTitle(R.string.font);
        font_builder.setAdapter(fAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                FontOption fontop = listFont.get(item);
                tca.font = fontop.fontAsset;
                tca.tf = fontop.font;
                applyPreview();
            }
        });
        AlertDialog builderFont = font_builder.create();
        builderFont.show();
    }

    /**
     * Called after a color change. It reloads the block's asset bitmaps through
     * loadAssetBitmapTCA, updates the foreground and background swatches in the color menu, and
     * redraws with the busy overlay shown.
     */
    private void applyColor(TextCompAdvance tca) {
        loadLL.setVisibility(View.VISIBLE);
        BitmapEncoder.loadAssetBitmapTCA(getAssets(), tca, qc);
        foregroundIV.setImageDrawable(BitmapEncoder.createIconColor(this, tca.foreground));
        backgroundIV.setImageDrawable(BitmapEncoder.createIconColor(this, tca.background));
        applyPreview();
        runOnUiThread(new Runnable() {
            public void run() {
                loadLL.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the color picker on the block's current foreground or background. Cancel leaves the
     * block untouched; OK writes the color and continues in applyColor.
     */
    private void selectColor(final TextCompAdvance tca, final boolean isForeground) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, isForeground ? tca.foreground : tca.background, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            public void onOk(AmbilWarnaDialog dialog, int color) {
                if (isForeground) {
                    tca.foreground = color;
                } else {
                    tca.background = color;
                }
                applyColor(tca);
            }
        });
        dialog.show();
    }

    /**
     * Lists the colors that HelperUI.getListSelectedColor builds from the current blocks. The
     * colorText of the chosen entry becomes the block's foreground or background.
     */
    private void menuSelectedColor(final TextCompAdvance tca, final boolean isForeground) {
        final ArrayList<CustomOption> list_co = HelperUI.getListSelectedColor(listTCA, this);
        CustomOptionAdapter co_adapter = new CustomOptionAdapter(
                getApplicationContext(), list_co
        );

        AlertDialog.Builder selected_color_builder = new AlertDialog.Builder(this);
        selected_color_builder.setTitle(R.string.selected_color);
        selected_color_builder.setAdapter(co_adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (isForeground) {
                    tca.foreground = list_co.get(item).colorText;
                } else {
                    tca.background = list_co.get(item).colorText;
                }
                applyColor(tca);
            }
        });

        AlertDialog builder_selected_color = selected_color_builder.create();
        builder_selected_color.show();
    }

    /**
     * Item positions are 0 for the picker, 1 to reuse a color and 2 for transparent. Item 2 is
     * added only when neither color is already transparent, so this option never leaves both
     * transparent. When it is absent, only positions 0 and 1 can arrive.
     */
    private void menuColorForeground() {
        final TextCompAdvance tca = listTCA.get(indexSelected);
        ArrayList<CustomOption> list_co = new ArrayList<>();
        CustomOption co = new CustomOption();

        co.icon = ContextCompat.getDrawable(this, R.drawable.select_color);
        co.title = getResources().getString(R.string.color_chooser);
        list_co.add(co);

        co = new CustomOption();
        co.icon = ContextCompat.getDrawable(this, R.drawable.selected_color);
        co.title = getResources().getString(R.string.selected_color);
        list_co.add(co);
        if (tca.foreground != Color.TRANSPARENT && tca.background != Color.TRANSPARENT) {
            co = new CustomOption();
            co.icon = ContextCompat.getDrawable(this, R.drawable.transparent_color);
            co.title = getResources().getString(R.string.transparent_foreground);
            list_co.add(co);
        }

        CustomOptionAdapter co_adapter = new CustomOptionAdapter(
                getApplicationContext(), list_co
        );

        AlertDialog.Builder foreground_color_builder = new AlertDialog.Builder(this);
        foreground_color_builder.setTitle(R.string.foreground);
        foreground_color_builder.setAdapter(co_adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 1) {
                    menuSelectedColor(tca, true);
                } else if (item == 2) {
                    tca.foreground = Color.TRANSPARENT;
                    applyColor(tca);
                } else {
                    selectColor(tca, true);
                }
            }
        });

        AlertDialog builder_foreground_color = foreground_color_builder.create();
        builder_foreground_color.show();
    }

    /**
     * Same layout as the foreground menu, except that the transparent option is also withheld for
     * ribbon blocks.
     */
    private void menuColorbackground() {
        final TextCompAdvance tca = listTCA.get(indexSelected);
        ArrayList<CustomOption> list_co = new ArrayList<>();
        CustomOption co = new CustomOption();

        co.icon = ContextCompat.getDrawable(this, R.drawable.select_color);
        co.title = getResources().getString(R.string.color_chooser);
        list_co.add(co);

        co = new CustomOption();
        co.icon = ContextCompat.getDrawable(this, R.drawable.selected_color);
        co.title = getResources().getString(R.string.selected_color);
        list_co.add(co);
        if (tca.foreground != Color.TRANSPARENT
                && tca.background != Color.TRANSPARENT && tca.typeText != HelperUI.TYPE_RIBBON) {
            co = new CustomOption();
            co.icon = ContextCompat.getDrawable(this, R.drawable.transparent_color);
            co.title = getResources().getString(R.string.transparent_background);
            list_co.add(co);
        }

        CustomOptionAdapter co_adapter = new CustomOptionAdapter(
                getApplicationContext(), list_co
        );

        AlertDialog.Builder background_color_builder = new AlertDialog.Builder(this);
        background_color_builder.setTitle(R.string.background);
        background_color_builder.setAdapter(co_adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 1) {
                    menuSelectedColor(tca, false);
                } else if (item == 2) {
                    tca.background = Color.TRANSPARENT;
                    applyColor(tca);
                } else {
                    selectColor(tca, false);
                }
            }
        });

        AlertDialog builder_background_color = background_color_builder.create();
        builder_background_color.show();
    }

    /**
     * Reloads the block's asset bitmaps after its style asset changed. Divider blocks then get a
     * minimum height of twice the first asset bitmap's height plus 120 px, so a 40 px bitmap
     * forces at least 200 px; larger heights are kept.
     */
    private void applyStyle(TextCompAdvance tca) {
        loadLL.setVisibility(View.VISIBLE);
        BitmapEncoder.loadAssetBitmapTCA(getAssets(), tca, qc);
        if (tca.typeText == HelperUI.TYPE_DIVIDER) {
            int minHeight = tca.assetBitmap[0].getHeight() * 2 + 120;
            if (tca.height < minHeight) tca.height = minHeight;
        }
        applyPreview();
        runOnUiThread(new Runnable() {
            public void run() {
                loadLL.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets the style button icon for styles 1 to 5; any other value leaves the icon as it is. If
     * the style menu is not open yet, it opens it and loads the border seek bar with the block's
     * border, 0 to 30 px. isBorder is cleared around setMax and setProgress so the listener does
     * not write back.
     */
    private void selectStyleBlock(TextCompAdvance tca) {
        if (tca.style == 1) {
            styleBlockbtn.setImageResource(R.drawable.style01);
        } else if (tca.style == 2) {
            styleBlockbtn.setImageResource(R.drawable.style02);
        } else if (tca.style == 3) {
            styleBlockbtn.setImageResource(R.drawable.style03);
        } else if (tca.style == 4) {
            styleBlockbtn.setImageResource(R.drawable.style04);
        } else if (tca.style == 5) {
            styleBlockbtn.setImageResource(R.drawable.style05);
        }

        if (styleBlockMenuLL.getVisibility() == View.INVISIBLE) {
            isBorder = false;
            mainMenuLL.setVisibility(View.INVISIBLE);
            styleBlockMenuLL.setVisibility(View.VISIBLE);
            borderBlocksb.setMax(30);
            borderBlocksb.setProgress(tca.border);
            borderBlocktv.setText(Integer.toString(tca.border) + " px");
            isBorder = true;
        }
    }

    /**
     * Grid of the block style images from the assets folder "block", with the grid fixed at 180 dp
     * converted to pixels. Choosing position p sets style p + 1, so the first image is style 1,
     * and then the style and border menu opens.
     */
    private void blockStyleDialog(final TextCompAdvance tca) {
        final Dialog style_dialog = new Dialog(this);
        style_dialog.setTitle(R.string.style);
        style_dialog.setContentView(R.layout.grid_image_dialog);

        GridView imageAssetGridView = (GridView) style_dialog.findViewById(R.id.imageAssetGridView);
        LayoutParams layoutParams = imageAssetGridView.getLayoutParams();
        layoutParams.height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics()));
        imageAssetGridView.setLayoutParams(layoutParams);

        final ArrayList<String> list_style = HelperUI.getListAssetFiles("block", this);
        GridViewAdapter gridAdapter = new GridViewAdapter(QuoteProActivity.this, R.layout.grid_item_layout, list_style, true);
        gridAdapter.folderAsset = "block/";

        imageAssetGridView.setAdapter(gridAdapter);
        imageAssetGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                style_dialog.dismiss();
                String numStr = list_style.get(position).replace(".png", "");
                Integer.parseInt(numStr);
                tca.style = position + 1;
                selectStyleBlock(tca);
                applyPreview();
            }
        });
        style_dialog.show();
    }

    /**
     * Block-type blocks get no asset choice here: style 1 opens the style grid, and any other
     * style goes straight to the style and border menu. Other types pick an asset from their
     * thumbnail folder, and the grid is made taller for ribbon (220 dp) and grunge (350 dp).
     */
    private void setStyle(final TextCompAdvance tca) {
        if (tca.typeText == HelperUI.TYPE_BLOCK) {
            if (tca.style == 1) {
                blockStyleDialog(tca);
            } else {
                selectStyleBlock(tca);
            }
        } else {
            final Dialog style_dialog = new Dialog(this);
            style_dialog.setTitle(R.string.style);
            style_dialog.setContentView(R.layout.grid_image_dialog);

            String thumbFolder = null;
            String pathFolder = null;

            GridView imageAssetGridView = (GridView) style_dialog.findViewById(R.id.imageAssetGridView);
            if (tca.typeText == HelperUI.TYPE_RIBBON) {
                LayoutParams layoutParams = imageAssetGridView.getLayoutParams();
                layoutParams.height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220, getResources().getDisplayMetrics()));
                imageAssetGridView.setLayoutParams(layoutParams);

                thumbFolder = "ribbon/thumb";
                pathFolder = "ribbon/thumb/";
            } else if (tca.typeText == HelperUI.TYPE_BETWEEN) {
                thumbFolder = "between/thumb";
                pathFolder = "between/thumb/";
            } else if (tca.typeText == HelperUI.TYPE_DIVIDER) {
                thumbFolder = "divider/thumb";
                pathFolder = "divider/thumb/";
            } else if (tca.typeText == HelperUI.TYPE_GRUNGE) {
                LayoutParams layoutParams = imageAssetGridView.getLayoutParams();
                layoutParams.height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 350, getResources().getDisplayMetrics()));
                imageAssetGridView.setLayoutParams(layoutParams);

                thumbFolder = "grunge/thumb";
                pathFolder = "grunge/thumb/";
            }

            final ArrayList<String> list_style = HelperUI.getListAssetFiles(thumbFolder, this);
            GridViewAdapter gridAdapter = new GridViewAdapter(this, R.layout.grid_item_layout, list_style, true);
            gridAdapter.folderAsset = pathFolder;

            imageAssetGridView.setAdapter(gridAdapter);
            imageAssetGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    style_dialog.dismiss();
                    // The chosen thumbnail name without ".png" becomes styleAsset. Picking the
                    // current one, compared without case, skips the reload.
                    String selectedAsset = list_style.get(position).replace(".png", "");
                    if (!tca.styleAsset.equalsIgnoreCase(selectedAsset)) {
                        tca.styleAsset = selectedAsset;
                        applyStyle(tca);
                    }
                }
            });
            style_dialog.show();
        }
    }

    /**
     * Edit menu for the selected block, or a warning when none is selected. The click handler
     * matches the item's title against the string resources rather than using its position.
     */
    private void menuEdit() {
        if (indexSelected > -1) {
            final TextCompAdvance tca = listTCA.get(indexSelected);
            final ArrayList<CustomOption> list_co = new ArrayList<>();
            CustomOption co = new CustomOption();

            co.icon = ContextCompat.getDrawable(this, R.drawable.pencil_black);
            co.title = getResources().getString(R.string.edit_text);
            list_co.add(co);

            co = new CustomOption();
            co.icon = ContextCompat.getDrawable(this, R.drawable.font);
            co.title = getResources().getString(R.string.font);
            list_co.add(co);

            co = new CustomOption();
            co.icon = ContextCompat.getDrawable(this, R.drawable.text_size);
            co.title = getResources().getString(R.string.size);
            list_co.add(co);

            co = new CustomOption();
            co.icon = ContextCompat.getDrawable(this, R.drawable.text_color);
            co.title = getResources().getString(R.string.color);
            list_co.add(co);

            co = new CustomOption();
            co.icon = ContextCompat.getDrawable(this, R.drawable.quote_style);
            co.title = getResources().getString(R.string.style);
            list_co.add(co);

            CustomOptionAdapter co_adapter = new CustomOptionAdapter(
                    getApplicationContext(), list_co
            );

            AlertDialog.Builder edit_builder = new AlertDialog.Builder(this);
            edit_builder.setTitle(R.string.edit);
            edit_builder.setAdapter(co_adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    String itemOption = list_co.get(item).title.toString();
                    if (itemOption.equalsIgnoreCase(getResources().getString(R.string.edit_text))) {
                        editTextDialog(tca);
                    } else if (itemOption.equalsIgnoreCase(getResources().getString(R.string.font))) {
                        selectFont(tca);
                    } else if (itemOption.equalsIgnoreCase(getResources().getString(R.string.size))) {
                        // Size opens the resize menu on its first page and first tab, with the
                        // page button reset to its "next" icon.
                        mainMenuLL.setVisibility(View.INVISIBLE);
                        resizeMenuLL.setVisibility(View.VISIBLE);
                        setResizeState(resizeText, tca);
                        nextResizebtn.setImageResource(R.drawable.next_menu);
                    } else if (itemOption.equalsIgnoreCase(getResources().getString(R.string.color))) {
                        // Color opens the color menu with swatches of the block's current colors;
                        // the colors are then changed through the foreground and background
                        // labels.
                        mainMenuLL.setVisibility(View.INVISIBLE);
                        colorMenuLL.setVisibility(View.VISIBLE);
                        foregroundIV.setImageDrawable(BitmapEncoder.createIconColor(getApplicationContext(), tca.foreground));
                        backgroundIV.setImageDrawable(BitmapEncoder.createIconColor(getApplicationContext(), tca.background));
                    } else if (itemOption.equalsIgnoreCase(getResources().getString(R.string.style))) {
                        setStyle(tca);
                    }
                }
            });
            AlertDialog builderEdit = edit_builder.create();
            builderEdit.show();
        } else {
            HelperUI.setWarningMessage(R.string.warning_not_selected_block, this);
        }
    }

    /**
     * Recycles each loaded asset bitmap that is not yet recycled before removing the block, so
     * their pixel memory is released now.
     */
    private void delTCA(int i) {
        TextCompAdvance tca = listTCA.get(i);
        if (tca.assetBitmap != null) {
            for (int j = 0; j < tca.assetBitmap.length; j++) {
                if (tca.assetBitmap[j] != null && !tca.assetBitmap[j].isRecycled()) {
                    tca.assetBitmap[j].recycle();
                }
            }
            tca.assetBitmap = null;
        }
        listTCA.remove(i);
    }

    private void delBlock() {
        if (indexSelected > -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(QuoteProActivity.this);
            builder.setMessage(R.string.warning_del_block);
            builder.setCancelable(true);
            builder.setPositiveButton(getResources().getString(
                    android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // delTCA reads indexSelected before it is reset. Later blocks shift down one
                    // index, and applyPreview rebuilds the tap rectangles to match.
                    delTCA(indexSelected);
                    indexSelected = -1;
                    applyPreview();
                }
            });
            builder.setNegativeButton(getResources().getString(
                    android.R.string.cancel), null);
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            HelperUI.setWarningMessage(R.string.warning_not_selected_block, this);
        }
    }

    /**
     * Applies the frame just stored in frame and qc.frame, with the busy overlay shown.
     */
    private void selectFrame() {
        loadLL.setVisibility(View.VISIBLE);
        // The frame menu opens only once a real frame is chosen; choosing none unloads and redraws.
        if (qc.frame != null) {
            if (frameMenuLL.getVisibility() == View.INVISIBLE) {
                mainMenuLL.setVisibility(View.INVISIBLE);
                frameMenuLL.setVisibility(View.VISIBLE);
            }
            BitmapEncoder.loadFrameAsset(getAssets(), qc);
            applyPreview();
        } else {
            BitmapEncoder.unLoadFrameAsset(qc);
            applyPreview();
        }
        runOnUiThread(new Runnable() {
            public void run() {
                loadLL.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Grid of frame thumbnails. The entry named 000.jpg sets frame to null, and any other name is
     * stored as the frame. frame and qc.frame are updated together before selectFrame loads or
     * unloads the frame.
     */
    private void selectFrameDialog() {
        final Dialog frame_dialog = new Dialog(this);
        frame_dialog.setTitle(R.string.frame);
        frame_dialog.setContentView(R.layout.grid_image_dialog);
        final ArrayList<String> list_frame = HelperUI.getListAssetFiles("frame/thumb", this);
        GridView imageAssetGridView = (GridView) frame_dialog.findViewById(R.id.imageAssetGridView);
        GridViewAdapter gridAdapter = new GridViewAdapter(this, R.layout.grid_item_layout, list_frame, true);
        gridAdapter.folderAsset = "frame/thumb/";
        imageAssetGridView.setAdapter(gridAdapter);
        imageAssetGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                frame_dialog.dismiss();
                String frameSelected = list_frame.get(position);
                frame = frameSelected.equalsIgnoreCase("000.jpg") ? null : frameSelected;
                qc.frame = frame;
                selectFrame();
            }
        });
        frame_dialog.show();
    }

    /**
     * Opens the line menu on its spacing tab, with the current line color on the button. It does
     * nothing if the menu is already open.
     */
    private void showLineMenu() {
        if (lineMenuLL.getVisibility() == View.INVISIBLE) {
            mainMenuLL.setVisibility(View.INVISIBLE);
            lineMenuLL.setVisibility(View.VISIBLE);
            lineColorbtn.setImageDrawable(BitmapEncoder.createIconColor(this, qc.lineFrame));
            tabLineMenu(true);
        }
    }

    /**
     * Sets up the shared seek bar for one tab: spacing 0 to 60 px or border 0 to 35 px, loaded
     * from qc. stateLine stays lineSlideOff while max and progress change, so the listener ignores
     * them, and takes the tab's state only at the end.
     */
    private void tabLineMenu(boolean slideSpace) {
        stateLine = lineSlideOff;
        lineSpaceLL.setBackgroundColor(slideSpace ? Color.WHITE : Color.TRANSPARENT);
        lineSpaceIV.setBackgroundColor(slideSpace ? Color.BLACK : Color.WHITE);
        lineSpacetv.setTextColor(slideSpace ? Color.BLACK : Color.WHITE);

        lineBorderLL.setBackgroundColor(slideSpace ? Color.TRANSPARENT : Color.WHITE);
        lineBorderIV.setBackgroundColor(slideSpace ? Color.WHITE : Color.BLACK);
        lineBordertv.setTextColor(slideSpace ? Color.WHITE : Color.BLACK);

        lineFramesb.setMax(slideSpace ? 60 : 35);
        lineFramesb.setProgress(slideSpace ? qc.spaceLine : qc.borderLine);
        linetv.setText(Integer.toString(slideSpace ? qc.spaceLine : qc.borderLine) + " px");
        stateLine = slideSpace ? lineSpaceState : lineBorderState;
    }

    /**
     * Color picker for the frame line. OK stores the color in lineFrame and qc.lineFrame, redraws
     * and opens the line menu if it is closed. This is how a first color chosen from menuFrame
     * leads on to the line settings.
     */
    private void colorLineDialog() {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, qc.lineFrame, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            public void onCancel(AmbilWarnaDialog dialog) {
            }
            public void onOk(AmbilWarnaDialog dialog, int color) {
                lineFrame = color;
                qc.lineFrame = lineFrame;
                lineColorbtn.setImageDrawable(BitmapEncoder.createIconColor(QuoteProActivity.this, qc.lineFrame));
                applyPreview();
                showLineMenu();
            }
        });
        dialog.show();
    }

    /**
     * Positions are 0 for the picker, 1 to reuse a block color and 2 to remove the line; item 2 is
     * listed only when a line color is set.
     */
    private void menuColorLine() {
        ArrayList<CustomOption> list_co = new ArrayList<>();
        CustomOption co = new CustomOption();

        co.icon = ContextCompat.getDrawable(this, R.drawable.select_color);
        co.title = getResources().getString(R.string.color_chooser);
        list_co.add(co);

        co = new CustomOption();
        co.icon = ContextCompat.getDrawable(this, R.drawable.selected_color);
        co.title = getResources().getString(R.string.selected_color);
        list_co.add(co);

        if (qc.lineFrame != Color.TRANSPARENT) {
            co = new CustomOption();
            co.icon = ContextCompat.getDrawable(this, R.drawable.transparent_color);
            co.title = getResources().getString(R.string.no_frame_line);
            list_co.add(co);
        }

        CustomOptionAdapter co_adapter = new CustomOptionAdapter(
                getApplicationContext(), list_co
        );

        AlertDialog.Builder line_frame_builder = new AlertDialog.Builder(this);
        line_frame_builder.setTitle(R.string.frame_line);
        line_frame_builder.setAdapter(co_adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 1) {
                    menuSelectedColorLine();
                } else if (item == 2) {
                    // Color.TRANSPARENT is the value menuFrame tests to decide whether a line
                    // is shown.
                    lineFrame = Color.TRANSPARENT;
                    qc.lineFrame = lineFrame;
                    applyPreview();
                } else {
                    colorLineDialog();
                }
            }
        });

        AlertDialog builder_line_frame = line_frame_builder.create();
        builder_line_frame.show();
    }

    /**
     * Entry to the frame settings, refused with a warning when there are no blocks. Item 0 is
     * titled select or manage, depending on whether qc.frameBitmap is null; item 1 is the frame
     * line.
     */
    private void menuFrame() {
        if (listTCA.size() > 0) {
            ArrayList<CustomOption> list_co = new ArrayList<>();
            CustomOption co = new CustomOption();

            co.icon = ContextCompat.getDrawable(this, R.drawable.select_frame);
            co.title = getResources().getString(qc.frameBitmap == null ? R.string.select_frame : R.string.frame_manage);
            list_co.add(co);

            co = new CustomOption();
            co.icon = ContextCompat.getDrawable(this, R.drawable.line_frame);
            co.title = getResources().getString(R.string.frame_line);
            list_co.add(co);

            CustomOptionAdapter co_adapter = new CustomOptionAdapter(
                    getApplicationContext(), list_co
            );

            AlertDialog.Builder frame_builder = new AlertDialog.Builder(this);
            frame_builder.setTitle(R.string.frame);
            frame_builder.setAdapter(co_adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // With no line color yet, the user picks one first; otherwise the line menu
                    // opens directly.
                    if (item == 1) {
                        if (qc.lineFrame == Color.TRANSPARENT) {
                            menuColorLine();
                        } else {
                            showLineMenu();
                        }
                    } else {
                        // Without a frame the thumbnail grid opens; with one, the frame menu opens
                        // for color and spacing.
                        if (qc.frame == null) {
                            selectFrameDialog();
                        } else {
                            if (frameMenuLL.getVisibility() == View.INVISIBLE) {
                                mainMenuLL.setVisibility(View.INVISIBLE);
                                frameMenuLL.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });

            AlertDialog builder_frame = frame_builder.create();
            builder_frame.show();
        } else {
            HelperUI.setWarningMessage(R.string.warning_no_text, this);
        }
    }

    /**
     * Called after the frame color changes. It reloads the frame asset through
     * BitmapEncoder.loadFrameAsset, redraws and refreshes the color button icon.
     */
    private void applyColorFrame() {
        loadLL.setVisibility(View.VISIBLE);
        BitmapEncoder.loadFrameAsset(getAssets(), qc);
        applyPreview();
        frameColorbtn.setImageDrawable(BitmapEncoder.createIconColor(this, qc.colorFrame));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadLL.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The picker starts from the current frame color; OK stores the color in colorFrame and in qc.
     */
    private void colorFrameDialog() {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, qc.colorFrame, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            public void onOk(AmbilWarnaDialog dialog, int color) {
                colorFrame = color;
                qc.colorFrame = colorFrame;
                applyColorFrame();
            }
        });
        dialog.show();
    }

    /**
     * Offers the colors from getListSelectedColor for the frame; the chosen colorText becomes the
     * frame color.
     */
    private void menuSelectedColorFrame() {
        final ArrayList<CustomOption> list_co = HelperUI.getListSelectedColor(listTCA, this);
        CustomOptionAdapter co_adapter = new CustomOptionAdapter(
                getApplicationContext(), list_co
        );

        AlertDialog.Builder selected_color_frame_builder = new AlertDialog.Builder(this);
        selected_color_frame_builder.setTitle(R.string.selected_color);
        selected_color_frame_builder.setAdapter(co_adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                colorFrame = list_co.get(item).colorText;
                qc.colorFrame = colorFrame;
                applyColorFrame();
            }
        });

        AlertDialog builder_selected_color_frame = selected_color_frame_builder.create();
        builder_selected_color_frame.show();
    }

    /**
     * The same color list, for the frame line. This path updates the line button icon and redraws,
     * but does not open the line menu.
     */
    private void menuSelectedColorLine() {
        final ArrayList<CustomOption> list_co = HelperUI.getListSelectedColor(listTCA, this);
        CustomOptionAdapter co_adapter = new CustomOptionAdapter(
                getApplicationContext(), list_co
        );

        AlertDialog.Builder selected_line_frame_builder = new AlertDialog.Builder(this);
        selected_line_frame_builder.setTitle(R.string.selected_color);
        selected_line_frame_builder.setAdapter(co_adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                lineFrame = list_co.get(item).colorText;
                qc.lineFrame = lineFrame;
                lineColorbtn.setImageDrawable(BitmapEncoder.createIconColor(QuoteProActivity.this, qc.lineFrame));
                applyPreview();
            }
        });

        AlertDialog builder_selected_line_frame = selected_line_frame_builder.create();
        builder_selected_line_frame.show();
    }

    /**
     * Two choices, the picker at 0 and block colors at 1; any position other than 1 opens the
     * picker.
     */
    private void menuFrameColor() {
        ArrayList<CustomOption> list_co = new ArrayList<>();
        CustomOption co = new CustomOption();

        co.icon = ContextCompat.getDrawable(this, R.drawable.select_color);
        co.title = getResources().getString(R.string.color_chooser);
        list_co.add(co);

        co = new CustomOption();
        co.icon = ContextCompat.getDrawable(this, R.drawable.selected_color);
        co.title = getResources().getString(R.string.selected_color);
        list_co.add(co);

        CustomOptionAdapter co_adapter = new CustomOptionAdapter(
                getApplicationContext(), list_co
        );

        AlertDialog.Builder frame_color_builder = new AlertDialog.Builder(this);
        frame_color_builder.setTitle(R.string.color_frame);
        frame_color_builder.setAdapter(co_adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 1) {
                    menuSelectedColorFrame();
                } else {
                    colorFrameDialog();
                }
            }
        });

        AlertDialog builder_frame_color = frame_color_builder.create();
        builder_frame_color.show();
    }

    /**
     * Frame spacing in px is taken straight from progress, 0 to 60 as set in onCreate, and every
     * change redraws. There is no guard flag: the only setProgress in code runs before this
     * listener is attached.
     */
    private void initSlideFrameSpace() {
        frameSpacesb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekbar) {
            }

            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                spaceFrame = progress;
                qc.spaceFrame = spaceFrame;
                frameSpacetv.setText(Integer.toString(qc.spaceFrame) + " px");
                applyPreview();
            }
        });
    }

    /**
     * One seek bar serves both line values. stateLine decides which one receives the progress, and
     * lineSlideOff, set during tabLineMenu, makes the listener ignore it.
     */
    private void initSlideLine() {
        lineFramesb.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekbar) {
            }

            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                if (stateLine == lineSpaceState) {
                    spaceLine = progress;
                    qc.spaceLine = spaceLine;
                    linetv.setText(Integer.toString(qc.spaceLine) + " px");
                    applyPreview();
                } else if (stateLine == lineBorderState) {
                    borderLine = progress;
                    qc.borderLine = borderLine;
                    linetv.setText(Integer.toString(qc.borderLine) + " px");
                    applyPreview();
                }
            }
        });
    }

    /**
     * Saves only when idle and when there is at least one block. The name is fileQuote when it is
     * set, so the same file is written again; otherwise it is "quote_" plus the current time in
     * milliseconds plus ".png".
     */
    private void saveQuote() {
        if (loadLL.getVisibility() == View.GONE) {
            if (listTCA.size() > 0) {
                String fileName = fileQuote == null ?
                        "quote_" + Long.toString(System.currentTimeMillis()) + ".png" : fileQuote;
                new TaskSaving().execute(fileName);
            } else {
                HelperUI.setWarningMessage(R.string.warning_not_selected_block, this);
            }
        }
    }

    /**
     * A share always writes the same temporary name, so each share replaces the previous temporary
     * image; fileSave records it for deletion in finish.
     */
    private void shareQuote() {
        if (loadLL.getVisibility() == View.GONE) {
            if (listTCA.size() > 0) {
                new TaskSharing().execute("tmp_quote_share.png");
            } else {
                HelperUI.setWarningMessage(R.string.warning_not_selected_block, this);
            }
        }
    }

    /**
     * Shows the overlay and writes the image in the background. Back on the main thread it then
     * either returns the quote to the caller or confirms the save.
     */
    private class TaskSaving extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            loadLL.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            File file = fileSave(params[0]);
            if (file != null) {
                // A media-scanner broadcast for the file's URI asks the system to index the new
                // image.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            }
            // Returns the name only on success. A null makes onPostExecute do nothing beyond
            // hiding the overlay.
            return file != null ? params[0] : null;
        }

        @Override
        protected void onPostExecute(String fileName) {
            loadLL.setVisibility(View.GONE);
            if (fileName != null) {
                // Result mode: the current state is flattened again and sent back under the keys
                // initBundle reads. fileQuote is put twice, and the second putExtra replaces the
                // first, so the caller gets the file name just written. typeQuote is set to 1.
                if (needResult) {
                    updateDataArray();
                    Intent result = new Intent();
                    result.putExtra("textInputArray", textInputArray);
                    result.putExtra("fontArray", fontArray);
                    result.putExtra("textSizeArrayArray", textSizeArray);
                    result.putExtra("widthArray", widthArray);
                    result.putExtra("widthTextArray", widthTextArray);
                    result.putExtra("heightArray", heightArray);
                    result.putExtra("foregroundArray", foregroundArray);
                    result.putExtra("backgroundArray", backgroundArray);
                    result.putExtra("scaleXArray", scaleXArray);
                    result.putExtra("scaleYArray", scaleYArray);
                    result.putExtra("centerYArray", centerYArray);
                    result.putExtra("borderArray", borderArray);
                    result.putExtra("styleArray", styleArray);
                    result.putExtra("styleAssetArray", styleAssetArray);

                    result.putExtra("frame", frame);
                    result.putExtra("colorFrame", colorFrame);
                    result.putExtra("backgroundFrame", backgroundFrame);
                    result.putExtra("lineFrame", lineFrame);
                    result.putExtra("spaceFrame", spaceFrame);
                    result.putExtra("spaceLine", spaceLine);
                    result.putExtra("borderLine", borderLine);
                    result.putExtra("fileQuote", fileQuote);
                    result.putExtra("typeTextArray", typeTextArray);

                    result.putExtra("fileQuote", fileName);
                    result.putExtra("typeQuote", 1);
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(QuoteProActivity.this);
                    alertDialog.setTitle(R.string.success);
                    alertDialog.setMessage(getResources().getString(R.string.file_saved));
                    alertDialog.setCancelable(true);
                    alertDialog.setIcon(R.drawable.saved);
                    alertDialog.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    // OK cancels the dialog, and setCancelable(true) lets back cancel it as well.
                    // Cancelling shows the interstitial, but only if one has finished loading.
                    alertDialog.setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            }
                        }
                    });
                    alertDialog.create().show();
                }
            }
        }
    }

    /**
     * Works like TaskSaving, but returns the File itself and, on success, starts a share chooser.
     */
    private class TaskSharing extends AsyncTask<String, Void, File> {

        @Override
        protected void onPreExecute() {
            loadLL.setVisibility(View.VISIBLE);
        }

        @Override
        protected File doInBackground(String... params) {
            File file = fileSave(params[0]);
            if (file != null) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            }
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            loadLL.setVisibility(View.GONE);
            if (file != null) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // The file is passed as a content URI from FileProvider rather than a file URI.
                // The authority given here must match the FileProvider declared for the app.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(QuoteProActivity.this, "com.bradano.quotedesigner.fileprovider", file));
                String titleShare = getResources().getString(R.string.share);
                startActivity(Intent.createChooser(share, titleShare));
            }
        }
    }
}
