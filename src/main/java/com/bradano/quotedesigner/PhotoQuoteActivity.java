/*
 * Lets the user pick a background photo, place a quote image over it, and save or share the
 * combined picture. A gallery pick is copied into fileBackground and sent to CropImage, whose
 * returned path becomes pathPhoto. A collection pick stores an asset name in pathPhoto instead.
 * Quotes come back from the two editors through getQuoteData or are chosen from a collection, and
 * each change reruns TaskArt. TaskArt fills the shared PhotoQuoteComp and renders the preview with
 * BitmapEncoder; fileSave later renders from that same object for saving and sharing. The applytv
 * label serves as a busy flag, and every field round-trips through the instance state under the
 * same keys the editors' intents use.
 */
package com.bradano.quotedesigner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;
import com.bradano.quotedesigner.crop.CropImage;
import com.bradano.quotedesigner.ui.CustomOption;
import com.bradano.quotedesigner.ui.CustomOptionAdapter;
import com.bradano.quotedesigner.ui.GridViewAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Activity for providing photo quote on a background photo
 */
public class PhotoQuoteActivity extends Activity {
	
	/**
	 * Bundle keys for the scalar fields below. onSaveInstanceState writes under these constants
	 * and onCreate reads under them, so changing one without the other silently loses that value
	 * after recreation.
	 */
	public static final String id_widthArt = "widthArt";
	public static final String id_heightArt = "heightArt";
	public static final String id_pathPhoto = "pathPhoto";
	public static final String id_pathQuote = "pathQuote";
	public static final String id_editAbleQuote = "editAbleQuote";
	public static final String id_backgroundQuote = "backgroundQuote";
	public static final String id_opacityBackgroundQuote = "opacityBackgroundQuote";
	public static final String id_isBackgroundAsset = "isBackgroundAsset";

	//ID
	private int widthArt = 900;
	/**
	 * widthArt and heightArt (900 by 900 unless restored) go to CropImage as outputX and outputY,
	 * together with a 1:1 aspect.
	 */
	private int heightArt = 900;
	/**
	 * Stays null until a background is chosen. It holds a cropped file path, or an asset name from
	 * the bg/thumb list when isBackgroundAsset is true. The quote and save handlers refuse to
	 * proceed while it is null, and onResume only renders once it is set.
	 */
	private String pathPhoto;
	/**
	 * Path of the quote image laid over the photo, set from the "fileQuote" extra in getQuoteData
	 * or from the quote collection. While it is non-null, the background-colour and edit entries
	 * appear in the quote menu and saving is allowed.
	 */
	private String pathQuote;
	/**
	 * Background colour picked through the colour dialog, and an opacity value that this class
	 * only passes to the renderer and restores from the bundle. Neither value is changed anywhere
	 * else here.
	 */
	private int backgroundQuote = Color.WHITE;
	private int opacityBackgroundQuote = 35;
	/**
	 * True only after getQuoteData has stored an editor's layout data. It is set back to false
	 * when a quote is picked from the collection, which supplies just an image path. It gates the
	 * edit entry of the quote menu.
	 */
	private boolean editAbleQuote = false;
	/**
	 * Tells the renderer whether pathPhoto names a bg/thumb asset (true, set by the collection
	 * picker) or a file returned by CropImage (false).
	 */
	private boolean isBackgroundAsset = false;
	
	//Quote
	private String[] textInputArray;
	/**
	 * The layout arrays and settings below are never read by the rendering code here. They are
	 * only carried from the editors' result extras into the edit intent and the instance state, so
	 * a quote can be reopened in its editor with its earlier settings.
	 */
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
	private int[] borderArray;
	private int[] styleArray;
	private String[] styleAssetArray;
	private String[] folderStyleArray;
	private int[] typeTextArray;
	private int foregroundTemp = Color.BLACK;
	private int backgroundTemp = Color.WHITE;
	private String frame;
	private int colorFrame = Color.BLACK;
	private int backgroundFrame = Color.WHITE;
	private int lineFrame = 0;
	private int positionFrame = 0;
	private int spaceFrame = 0;
	private int spaceLine = 15;
	private int borderLine = 5;
    /**
     * Chooses the editor that reopens the quote for editing: 0 opens MainActivity, and any other
     * value opens QuoteProActivity. getQuoteData sets it from the "typeQuote" extra, with 0 as the
     * fallback.
     */
    private int typeQuote = 0;

    //Quote Data
    private String[] textInputArray2;
    /**
     * A second set of layout arrays, keyed by QuoteIntent constants rather than literal strings.
     * Like the first set, it is only passed along between the editors and the saved state.
     */
    private String[] fontArray2;
    private int[] textSizeArray2;
    private int[] foregroundArray2;
    private int[] backgroundArray2;
    private float[] scaleXArray2;
    private float[] scaleYArray2;
    private int[] centerYArray2;
    private int[] styleArray2;
	
	/**
	 * Quote image paths offered by the quote collection dialog. They are read once in onCreate,
	 * and no other code in this class refreshes the list.
	 */
	private ArrayList<String> listQuote;
	
	/**
	 * Temporary copy of the image picked from the gallery, used as the input to CropImage. finish
	 * deletes it.
	 */
	private File fileBackground;
    /**
     * Set only when fileSave writes the share file name, so that finish can delete the shared
     * copy.
     */
    private File fileShare;
	
	//REQUEST INTENT
	private final int REQ_PHOTO = 1;
	/**
	 * REQ_PHOTO has no case of its own in onActivityResult. Gallery results fall into the default
	 * branch, as would a RESULT_OK for any other request code.
	 */
	private final int REQ_CROP = 2;
	private final int REQ_CREATE_QUOTE = 3;
	private final int REQ_EDIT_QUOTE = 4;
	/**
	 * Loaded in onCreate, reloaded each time it is closed, and shown only after the save-success
	 * dialog is dismissed, and only if it has finished loading.
	 */
	InterstitialAd mInterstitialAd;
	
	//UI Component
	private ImageButton photobtn;
	private ImageButton quotebtn;
	private ImageButton savebtn;
	private ImageButton sharebtn;
	private TextView phototv;
	private TextView quotetv;
	private TextView savetv;
	private TextView sharetv;
	private ImageView iv;
	/**
	 * Busy label: each AsyncTask makes it visible in onPreExecute. While it is visible, the photo,
	 * quote and share handlers ignore taps, so no new render or share starts over a running one.
	 */
	private TextView applytv;
	
	//Components Picture
	private PhotoQuoteComp pqc;
	
	/**
	 * Builds the screen, starts the ads, restores any saved state, wires the listeners and picks
	 * the location of the temporary background file. No preview is drawn here; onResume draws it
	 * once pathPhoto is known.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_quote_layout);
		// Locks the screen to portrait, so rotation does not recreate the activity in the middle
		// of a pick or a render.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		/* GOOGLE ADMOB */
		AdView mAdView = (AdView) findViewById(R.id.adPhotoQuoteView);
        AdRequest adRequest = new AdRequest.Builder()
        .build();
        mAdView.loadAd(adRequest);

        // The interstitial's listener requests a new ad whenever one is closed, so the next save
        // can show a freshly loaded ad.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

		photobtn = (ImageButton)findViewById(R.id.photoButton);
		quotebtn = (ImageButton)findViewById(R.id.quoteButton);
		savebtn = (ImageButton)findViewById(R.id.saveQuoteButton);
		sharebtn = (ImageButton)findViewById(R.id.shareQuoteButton);
		phototv = (TextView)findViewById(R.id.photoTextView);
		quotetv = (TextView)findViewById(R.id.quoteTextView);
		savetv = (TextView)findViewById(R.id.saveQuoteTextView);
		sharetv = (TextView)findViewById(R.id.shareQuoteTextView);
		iv = (ImageView)findViewById(R.id.photoQuoteImageView);
		applytv = (TextView)findViewById(R.id.applyTextView);
		
		// Single PhotoQuoteComp shared by TaskArt and fileSave. Save and share therefore render
		// with the settings of the most recent preview render, not by reading the fields directly.
		pqc = new PhotoQuoteComp();
		
		listQuote = HelperUI.getListFilesExternal("Quote Designer", "png");
		
		// The eight scalar fields are restored whenever a bundle exists. The quote layout data is
		// restored only when a textInputArray was stored, which happens after an editor has
		// returned one through getQuoteData.
		if (savedInstanceState != null) {
			widthArt = savedInstanceState.getInt(id_widthArt);
			heightArt = savedInstanceState.getInt(id_heightArt);
			pathPhoto = savedInstanceState.getString(id_pathPhoto);
			pathQuote = savedInstanceState.getString(id_pathQuote);
			editAbleQuote = savedInstanceState.getBoolean(id_editAbleQuote);
			backgroundQuote = savedInstanceState.getInt(id_backgroundQuote);
			opacityBackgroundQuote = savedInstanceState.getInt(id_opacityBackgroundQuote);
			isBackgroundAsset = savedInstanceState.getBoolean(id_isBackgroundAsset);
			if (savedInstanceState.getStringArray("textInputArray") != null) {
				textInputArray = savedInstanceState.getStringArray("textInputArray");
				fontArray = savedInstanceState.getStringArray("fontArray");
				// The key "textSizeArrayArray" is used in the same form here, in
				// onSaveInstanceState, in the edit intent and in getQuoteData. All four must stay
				// identical for the text sizes to survive.
				textSizeArray = savedInstanceState.getIntArray("textSizeArrayArray");
				widthArray = savedInstanceState.getIntArray("widthArray");
				heightArray = savedInstanceState.getIntArray("heightArray");
				widthTextArray = savedInstanceState.getIntArray("widthTextArray");
				foregroundArray = savedInstanceState.getIntArray("foregroundArray");
				backgroundArray = savedInstanceState.getIntArray("backgroundArray");
				scaleXArray = savedInstanceState.getFloatArray("scaleXArray");
				scaleYArray = savedInstanceState.getFloatArray("scaleYArray");
				centerYArray = savedInstanceState.getIntArray("centerYArray");
				borderArray = savedInstanceState.getIntArray("borderArray");
				styleArray = savedInstanceState.getIntArray("styleArray");
				styleAssetArray = savedInstanceState.getStringArray("styleAssetArray");
				folderStyleArray = savedInstanceState.getStringArray("folderStyle");
				foregroundTemp = savedInstanceState.getInt("foregroundTemp", Color.BLACK);
				backgroundTemp = savedInstanceState.getInt("backgroundTemp", Color.WHITE);
				frame = savedInstanceState.getString("frame");
				colorFrame = savedInstanceState.getInt("colorFrame", Color.BLACK);
				backgroundFrame = savedInstanceState.getInt("backgroundFrame", Color.WHITE);
				positionFrame = savedInstanceState.getInt("positionFrame", 0);
				lineFrame = savedInstanceState.getInt("lineFrame", 0);
				spaceFrame = savedInstanceState.getInt("spaceFrame", 10);
				spaceLine = savedInstanceState.getInt("spaceLine", 15);
				borderLine = savedInstanceState.getInt("borderLine", 5);
				pathQuote = savedInstanceState.getString(id_pathQuote);
				typeTextArray = savedInstanceState.getIntArray("typeTextArray");
                typeQuote = savedInstanceState.getInt("typeQuote", 0);
                textInputArray2 = savedInstanceState.getStringArray(QuoteIntent.id_textInputArray2);
                fontArray2 = savedInstanceState.getStringArray(QuoteIntent.id_fontArray2);
                textSizeArray2 = savedInstanceState.getIntArray(QuoteIntent.id_textSizeArray2);
                foregroundArray2 = savedInstanceState.getIntArray(QuoteIntent.id_foregroundArray2);
                backgroundArray2 = savedInstanceState.getIntArray(QuoteIntent.id_backgroundArray2);
                scaleXArray2 = savedInstanceState.getFloatArray(QuoteIntent.id_scaleXArray2);
                scaleYArray2 = savedInstanceState.getFloatArray(QuoteIntent.id_scaleYArray2);
                centerYArray2 = savedInstanceState.getIntArray(QuoteIntent.id_centerYArray2);
                styleArray2 = savedInstanceState.getIntArray(QuoteIntent.id_styleArray2);
                editAbleQuote = savedInstanceState.getBoolean(id_editAbleQuote, false);
			}
		}
		
		// Each action is reachable both from its icon button and from its text label, which share
		// one listener.
		photobtn.setOnClickListener(clickPhoto);
		phototv.setOnClickListener(clickPhoto);
		quotebtn.setOnClickListener(clickQuote);
		quotetv.setOnClickListener(clickQuote);
		savebtn.setOnClickListener(clickSave);
		savetv.setOnClickListener(clickSave);
		sharebtn.setOnClickListener(clickShare);
		sharetv.setOnClickListener(clickShare);
		
		//PREPARE FILE BACKGROUND
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			fileBackground = new File(Environment.getExternalStorageDirectory(), "tmp_designer_bg.jpg");
        }
        else {
        	fileBackground = new File(getFilesDir(), "tmp_designer_bg.jpg");
        }
	}

    /**
     * Builds a fresh AdRequest each time. It is called once at startup and again from onAdClosed,
     * so an ad can be ready after every save.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(id_widthArt, widthArt);
		outState.putInt(id_heightArt, heightArt);
		outState.putString(id_pathPhoto, pathPhoto);
		outState.putString(id_pathQuote, pathQuote);
		outState.putBoolean(id_editAbleQuote, editAbleQuote);
		outState.putInt(id_backgroundQuote, backgroundQuote);
		outState.putInt(id_opacityBackgroundQuote, opacityBackgroundQuote);
		outState.putBoolean(id_isBackgroundAsset, isBackgroundAsset);
		outState.putInt("lineFrame", lineFrame);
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
		outState.putStringArray("folderStyle", folderStyleArray);
		outState.putInt("foregroundTemp", foregroundTemp);
		outState.putInt("backgroundTemp", backgroundTemp);
		outState.putString("frame", frame);
		outState.putInt("colorFrame", colorFrame);
		outState.putInt("backgroundFrame", backgroundFrame);
		outState.putInt("positionFrame", positionFrame);
		outState.putIntArray("typeTextArray", typeTextArray);
		outState.putInt("spaceFrame", spaceFrame);
		outState.putInt("spaceLine", spaceLine);
		outState.putInt("borderLine", borderLine);
        outState.putInt("typeQuote", typeQuote);
        outState.putBoolean(id_editAbleQuote, editAbleQuote);
        outState.putStringArray(QuoteIntent.id_textInputArray2, textInputArray2);
        outState.putStringArray(QuoteIntent.id_fontArray2, fontArray2);
        outState.putIntArray(QuoteIntent.id_textSizeArray2, textSizeArray2);
        outState.putIntArray(QuoteIntent.id_foregroundArray2, foregroundArray2);
        outState.putIntArray(QuoteIntent.id_backgroundArray2, backgroundArray2);
        outState.putFloatArray(QuoteIntent.id_scaleXArray2, scaleXArray2);
        outState.putFloatArray(QuoteIntent.id_scaleYArray2, scaleYArray2);
        outState.putIntArray(QuoteIntent.id_centerYArray2, centerYArray2);
        outState.putIntArray(QuoteIntent.id_styleArray2, styleArray2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQ_CROP:
				// The cropped file path that CropImage returns under "image-path". Clearing
				// isBackgroundAsset makes the renderer treat it as a file rather than an asset
				// name.
				pathPhoto = data.getStringExtra("image-path");
				isBackgroundAsset = false;
				break;
			case REQ_CREATE_QUOTE:
				// New and edited quotes are read the same way. getQuoteData replaces every layout
				// field and marks the quote as editable.
				getQuoteData(data);
				break;
			case REQ_EDIT_QUOTE:
				getQuoteData(data);
				break;
			default:
				// The picked image is first copied into fileBackground. If that copy fails,
				// nothing further happens and no crop is started.
				if (BitmapEncoder.saveImageUri(getApplicationContext(), data.getData(), fileBackground)) {
					// The crop request asks for a square result: aspect 1:1, scaling up when
					// needed, and output sized by widthArt and heightArt (900 by 900 with the
					// defaults).
					Intent intent = new Intent(PhotoQuoteActivity.this, CropImage.class);
			        intent.putExtra("image-path", fileBackground.getPath());
			        intent.putExtra("scale", true);
			        intent.putExtra("aspectX", 1);
			        intent.putExtra("aspectY", 1);
			        intent.putExtra("scaleUpIfNeeded", true);
			        intent.putExtra("outputX", widthArt);
			        intent.putExtra("outputY", heightArt);
			        
			        startActivityForResult(intent, REQ_CROP);
				}
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pathPhoto != null)
			new TaskArt(iv).execute(pathPhoto);
	}
	
	@Override
	public void finish() {
	    if (fileBackground != null && fileBackground.exists()) {
            fileBackground.delete();
	    }
	    
	    if (fileShare != null && fileShare.exists()) {
            fileShare.delete();
	    }
	    
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
	    AlertDialog.Builder b = new AlertDialog.Builder(this);
	    b.setMessage(getResources().getString(R.string.back_home));
	    b.setCancelable(true);
	    b.setPositiveButton(getResources().getString(android.R.string.yes),
	            new DialogInterface.OnClickListener() {
	            @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    finish();
	                }
	            });
	    b.setNegativeButton(getResources().getString(android.R.string.cancel),null);
	    b.create().show();
	}
	
	/*LISTENER*/
	private OnClickListener clickPhoto = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Menu positions: 0 (handled by the default branch) opens the system image picker, and
			// 1 opens the bundled photo collection.
			if (applytv.getVisibility() == View.GONE) {
				ArrayList<CustomOption> listOption = new ArrayList<CustomOption>();
				
				CustomOption co1 = new CustomOption();
				co1.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.folder_menu);
				co1.title = getResources().getString(R.string.photo_gallery);
				listOption.add(co1);
				
				CustomOption co2 = new CustomOption();
				co2.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.collection_menu);
				co2.title = getResources().getString(R.string.photo_collection);
				listOption.add(co2);
				
				CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), listOption);
				AlertDialog.Builder builder = new AlertDialog.Builder(PhotoQuoteActivity.this);
				builder.setTitle(R.string.select_photo);
				
				builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 1:
							selectPhotoColllection();
							break;
						default:
							// Requests any image through a chooser. The result arrives with
							// REQ_PHOTO and is handled by the default branch of onActivityResult.
							Intent intent = new Intent();
					        intent.setType("image/*");
					        intent.setAction(Intent.ACTION_GET_CONTENT);
					        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_photo)), REQ_PHOTO);
							break;
						}
					}
				});
				
				AlertDialog ad = builder.create();
				ad.show();
			}
		}
	};
	
	private OnClickListener clickQuote = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A quote can only be placed once a background photo exists, because every quote
			// action ends in a render of pathPhoto.
			if (pathPhoto == null) {
				HelperUI.setWarningMessage(R.string.warning_select_photo, PhotoQuoteActivity.this);
			}
			else if (applytv.getVisibility() == View.GONE) {
				ArrayList<CustomOption> listOption = new ArrayList<CustomOption>();
				
				CustomOption co1 = new CustomOption();
				co1.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.create_new_quote);
				co1.title = getResources().getString(R.string.quote_basic);
				listOption.add(co1);
				
				CustomOption co2 = new CustomOption();
				co2.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.create_new_quote_pro);
				co2.title = getResources().getString(R.string.quote_pro);
				listOption.add(co2);
				
				CustomOption co3 = new CustomOption();
				co3.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.quote_collection);
				co3.title = getResources().getString(R.string.quote_collection);
				listOption.add(co3);

				// The switch below matches on position, so the order of these add calls must match
				// it. Positions 0 to 2 are always present. Position 3 (background colour) appears
				// only when pathQuote is set, and position 4 (edit) only when the quote is also
				// editable.
				if (pathQuote != null) {
                    CustomOption co = new CustomOption();
                    co.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_quote_menu);
                    co.title = getResources().getString(R.string.background_quote);
                    listOption.add(co);
					
					if (editAbleQuote) {
						CustomOption co4 = new CustomOption();
		                co4.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.edit_quote_menu);
		                co4.title = getResources().getString(R.string.edit_quote);
		                listOption.add(co4);
					}
				}

				CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), listOption);
				AlertDialog.Builder builder = new AlertDialog.Builder(PhotoQuoteActivity.this);
				builder.setTitle(R.string.quote);
				
				builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 1:
							// Both editors are started with needResult set to true. Their data
							// returns under REQ_CREATE_QUOTE and goes through getQuoteData.
							Intent intentPro = new Intent(PhotoQuoteActivity.this, QuoteProActivity.class);
							intentPro.putExtra("needResult", true);
							startActivityForResult(intentPro , REQ_CREATE_QUOTE);
							break;
						case 2:
							// An empty collection gives a warning instead of an empty picker
							// dialog.
							if (listQuote.size() == 0) {
								HelperUI.setWarningMessage(R.string.warning_no_collection, PhotoQuoteActivity.this);
							}
							else {
								selectQuoteCollection();
							}
							
							break;
						case 3:
		                    // The colour picker opens with the current backgroundQuote. OK stores
		                    // the new colour and re-renders at once; cancel leaves everything as
		                    // it was.
		                    new AmbilWarnaDialog(PhotoQuoteActivity.this, backgroundQuote, new OnAmbilWarnaListener() {
		                          @Override
		                          public void onOk(AmbilWarnaDialog dialog, int color) {
		                              backgroundQuote = color;
		                              new TaskArt(iv).execute(pathPhoto);
		                          }
		                           
		                          @Override
		                          public void onCancel(AmbilWarnaDialog dialog) {}
		                    }).show();
							break;
						case 4:
			                // Sends the stored layout back to the editor that typeQuote selects,
			                // under the same keys getQuoteData reads, plus the current quote path
			                // as "fileQuote". The edited result returns as REQ_EDIT_QUOTE.
			                Intent intent = null;
                            if (typeQuote == 0) {
                                intent = new Intent(PhotoQuoteActivity.this, MainActivity.class);
                            }
                            else {
                                intent = new Intent(PhotoQuoteActivity.this, QuoteProActivity.class);
                            }
			                intent.putExtra("textInputArray", textInputArray);
			                intent.putExtra("fontArray", fontArray);
			                intent.putExtra("textSizeArrayArray", textSizeArray);
			                intent.putExtra("widthArray", widthArray);
			                intent.putExtra("widthTextArray", widthTextArray);
			                intent.putExtra("heightArray", heightArray);
			                intent.putExtra("foregroundArray", foregroundArray);
			                intent.putExtra("backgroundArray", backgroundArray);
			                intent.putExtra("scaleXArray", scaleXArray);
			                intent.putExtra("scaleYArray", scaleYArray);
			                intent.putExtra("centerYArray", centerYArray);
			                intent.putExtra("borderArray", borderArray);
			                intent.putExtra("styleArray", styleArray);
			                intent.putExtra("styleAssetArray", styleAssetArray);
			                intent.putExtra("folderStyle", folderStyleArray);
			                intent.putExtra("foregroundTemp", foregroundTemp);
			                intent.putExtra("backgroundTemp", backgroundTemp);
			                intent.putExtra("frame", frame);
			                intent.putExtra("colorFrame", colorFrame);
			                intent.putExtra("backgroundFrame", backgroundFrame);
			                intent.putExtra("positionFrame", positionFrame);
			                intent.putExtra("lineFrame", lineFrame);
			                intent.putExtra("spaceFrame", spaceFrame);
			                intent.putExtra("spaceLine", spaceLine);
			                intent.putExtra("borderLine", borderLine);
			                intent.putExtra("fileQuote", pathQuote);
			                intent.putExtra("typeTextArray", typeTextArray);
			                intent.putExtra("needResult", true);
			                intent.putExtra(QuoteIntent.id_textInputArray2, textInputArray2);
                            intent.putExtra(QuoteIntent.id_fontArray2, fontArray2);
                            intent.putExtra(QuoteIntent.id_textSizeArray2, textSizeArray2);
                            intent.putExtra(QuoteIntent.id_foregroundArray2, foregroundArray2);
                            intent.putExtra(QuoteIntent.id_backgroundArray2, backgroundArray2);
                            intent.putExtra(QuoteIntent.id_scaleXArray2, scaleXArray2);
                            intent.putExtra(QuoteIntent.id_scaleYArray2, scaleYArray2);
                            intent.putExtra(QuoteIntent.id_centerYArray2, centerYArray2);
                            intent.putExtra(QuoteIntent.id_styleArray2, styleArray2);
                            
			                startActivityForResult(intent , REQ_EDIT_QUOTE);
							break;
						default:
							// Position 0 opens the basic editor, MainActivity, for a new quote.
							Intent intent1 = new Intent(PhotoQuoteActivity.this, MainActivity.class);
							intent1.putExtra("needResult", true);
							startActivityForResult(intent1 , REQ_CREATE_QUOTE);
							break;
						}
					}
				});
				
				AlertDialog ad = builder.create();
				ad.show();
			}
		}
	};
	
	private OnClickListener clickSave = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (pathPhoto == null) {
				HelperUI.setWarningMessage(R.string.warning_select_photo, PhotoQuoteActivity.this);
			}
			else if (pathQuote == null) {
				HelperUI.setWarningMessage(R.string.warning_quote, PhotoQuoteActivity.this);
			}
			else {
				String random = Long.toString(System.currentTimeMillis());
				String fileName = random+".jpg";
				
				new TaskSaving().execute(fileName);
			}
		}
	};
	
	private OnClickListener clickShare = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every share writes to the same file name, so each share overwrites the previous
			// copy. fileSave recognises this name and records the file in fileShare for deletion
			// in finish.
			if (applytv.getVisibility() == View.GONE) {
				new TaskSharing().execute("tmp_designer_share.jpg");
			}
		}
	};
	
	/*CUSTOM DIALOG*/
	private void selectQuoteCollection() {
		// Shows the quote images in a grid. A tap stores that path as pathQuote, marks the quote
		// as not editable because no layout data comes with it, closes the dialog and re-renders.
		final Dialog pq_dialog = new Dialog(PhotoQuoteActivity.this);
		pq_dialog.setTitle(R.string.photo_quote_collection);
		pq_dialog.setContentView(R.layout.grid_image_dialog);
		
		GridView gv = (GridView)pq_dialog.findViewById(R.id.imageAssetGridView);
		gv.setAdapter(new GridViewAdapter(this, R.layout.grid_item_layout, listQuote, false));
		gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
				pathQuote = listQuote.get(pos);
				editAbleQuote = false;
				pq_dialog.dismiss();
				
				new TaskArt(iv).execute(pathPhoto);
			}
		});
		
		pq_dialog.show();
	}
	
	private void selectPhotoColllection() {
		// Lists the asset names under bg/thumb; the adapter is given the same folder so it can
		// load the thumbnails. A tap stores the bare name in pathPhoto with isBackgroundAsset set
		// and renders directly, without any crop step.
		final ArrayList<String> list_photo = HelperUI.getListAssetFiles("bg/thumb", this);
		final Dialog collection_dialog = new Dialog(PhotoQuoteActivity.this);
		collection_dialog.setTitle(R.string.photo_collection);
		collection_dialog.setContentView(R.layout.grid_image_dialog);
		
		GridView gv = (GridView)collection_dialog.findViewById(R.id.imageAssetGridView);
		GridViewAdapter adapter = new GridViewAdapter(this, R.layout.grid_item_layout, list_photo, true);
		adapter.folderAsset = "bg/thumb/";
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
			public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {
				pathPhoto = list_photo.get(pos);
				isBackgroundAsset = true;
				
				new TaskArt(iv).execute(pathPhoto);
				collection_dialog.dismiss();
			}
		});
		
		collection_dialog.show();
	}
	
	/*INTERNAL FUNCTION*/
	private void getQuoteData(Intent data) {
		// Copies every extra the editors return into the fields. Missing array extras become null,
		// missing int extras take the fallbacks shown, and editAbleQuote is set to true whether or
		// not any arrays arrived.
		textInputArray = data.getStringArrayExtra("textInputArray");
		fontArray = data.getStringArrayExtra("fontArray");
		textSizeArray = data.getIntArrayExtra("textSizeArrayArray");
		widthArray = data.getIntArrayExtra("widthArray");
		heightArray = data.getIntArrayExtra("heightArray");
		widthTextArray = data.getIntArrayExtra("widthTextArray");
		foregroundArray = data.getIntArrayExtra("foregroundArray");
		backgroundArray = data.getIntArrayExtra("backgroundArray");
		scaleXArray = data.getFloatArrayExtra("scaleXArray");
		scaleYArray = data.getFloatArrayExtra("scaleYArray");
		centerYArray = data.getIntArrayExtra("centerYArray");
		borderArray = data.getIntArrayExtra("borderArray");
		styleArray = data.getIntArrayExtra("styleArray");
		styleAssetArray = data.getStringArrayExtra("styleAssetArray");
		folderStyleArray = data.getStringArrayExtra("folderStyle");
		foregroundTemp = data.getIntExtra("foregroundTemp", Color.BLACK);
		backgroundTemp = data.getIntExtra("backgroundTemp", Color.WHITE);
		frame = data.getStringExtra("frame");
		colorFrame = data.getIntExtra("colorFrame", Color.BLACK);
		backgroundFrame = data.getIntExtra("backgroundFrame", Color.WHITE);
		positionFrame = data.getIntExtra("positionFrame", 0);
		lineFrame = data.getIntExtra("lineFrame", 0);
		spaceFrame = data.getIntExtra("spaceFrame", 0);
		spaceLine = data.getIntExtra("spaceLine", 15);
		borderLine = data.getIntExtra("borderLine", 5);
		pathQuote = data.getStringExtra("fileQuote");
		typeTextArray = data.getIntArrayExtra("typeTextArray");
		
		typeQuote = data.getIntExtra("typeQuote", 0);
		textInputArray2 = data.getStringArrayExtra(QuoteIntent.id_textInputArray2);
    	fontArray2 = data.getStringArrayExtra(QuoteIntent.id_fontArray2);
    	textSizeArray2 = data.getIntArrayExtra(QuoteIntent.id_textSizeArray2);
    	foregroundArray2 = data.getIntArrayExtra(QuoteIntent.id_foregroundArray2);
    	backgroundArray2 = data.getIntArrayExtra(QuoteIntent.id_backgroundArray2);
    	scaleXArray2 = data.getFloatArrayExtra(QuoteIntent.id_scaleXArray2);
    	scaleYArray2 = data.getFloatArrayExtra(QuoteIntent.id_scaleYArray2);
    	centerYArray2 = data.getIntArrayExtra(QuoteIntent.id_centerYArray2);
    	styleArray2 = data.getIntArrayExtra(QuoteIntent.id_styleArray2);
		editAbleQuote = true;
	}
	
	/*ASYNCTASK*/
	private class TaskArt extends AsyncTask<String, Void, Bitmap> {
        /**
         * Renders the preview off the main thread. The ImageView is held weakly so the pending
         * task does not keep the view alive; if the view is gone, the finished bitmap is simply
         * dropped.
         */
        private final WeakReference<ImageView> ivRef;

        public TaskArt(ImageView iv) {
        	ivRef = new WeakReference<ImageView>(iv);
        }

        @Override
        protected void onPreExecute() {
        	// Shows the busy label before work starts, which blocks the photo, quote and share
        	// handlers until onPostExecute hides it.
        	applytv.setText(R.string.applying);
    		applytv.setVisibility(View.VISIBLE);
        }
        
        @Override
        protected Bitmap doInBackground(String... params) {
        	// Only the photo path comes from the execute argument. The quote path, colour, opacity
        	// and asset flag are read from the fields at the moment the task runs.
        	pqc.pathPhoto = params[0];
        	pqc.pathQuote = pathQuote;
        	pqc.backgroundQuote = backgroundQuote;
        	pqc.opacityBackgroundQuote = opacityBackgroundQuote;
        	pqc.isBackgroundAsset = isBackgroundAsset;
        	
        	return BitmapEncoder.simpleSquarePhotoQuote(pqc, PhotoQuoteActivity.this);
        }
        
        @Override
        protected void onPostExecute(Bitmap result ) {
        	// The preview is replaced and the label hidden only when rendering produced a bitmap.
        	if (result != null) {
        		ImageView i = ivRef.get();
        		if(i != null){
        			i.setImageBitmap(result);
           	 	}
        		
        		applytv.setVisibility(View.GONE);
        	}
        }
	}
	
	/**
	 * Ensures a "Photo Quote" folder exists on external storage, renders a fresh bitmap from pqc
	 * and writes it there. It returns the written file, or null when saveImage reports failure. It
	 * is called from background threads.
	 */
	private File fileSave(String fileName) {
		File f = new File(Environment.getExternalStorageDirectory(), "Photo Quote");
		if (!f.exists())
			f.mkdir();
		else if ( !f.isDirectory() )
			f.mkdir();
		
		File fileSave = new File(Environment.getExternalStorageDirectory(), "Photo Quote/"+fileName);
		Bitmap result = BitmapEncoder.simpleSquarePhotoQuote(pqc, PhotoQuoteActivity.this);
		if (BitmapEncoder.saveImage(result, fileSave)) {
		    // Only the share file name is recorded in fileShare. Saved files are kept after the
		    // activity finishes.
		    if (fileName.equalsIgnoreCase("tmp_designer_share.jpg")) {
                fileShare = fileSave;
	        }
            
            return fileSave;
		}
		
		return null;
	}
	
	private class TaskSaving extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
        	applytv.setText(R.string.saving);
    		applytv.setVisibility(View.VISIBLE);
        }
        
		@Override
		protected Boolean doInBackground(String... params) {
			// After a successful write, a media-scanner broadcast for the file's Uri asks the
			// system to index the new image so it shows up in galleries.
			File file = fileSave(params[0]);
            if (file != null) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                mediaScanIntent.setData(contentUri);
                PhotoQuoteActivity.this.sendBroadcast(mediaScanIntent);
            }
            
            return file != null;
		}
		
		@Override
        protected void onPostExecute(final Boolean success) {
        	applytv.setVisibility(View.GONE);
        	// On success, a dialog is shown. Its OK button cancels the dialog, so OK, back and an
        	// outside tap all reach the OnCancelListener, which shows the interstitial only if it
        	// has finished loading.
        	if (success != null && success) {
        		AlertDialog.Builder db = new AlertDialog.Builder(PhotoQuoteActivity.this);
        		db.setTitle(R.string.success);
        		db.setMessage(getResources().getString(R.string.file_saved));
        		db.setCancelable(true);
        		db.setIcon(R.drawable.saved);
        		
				db.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int which) {
	                       dialog.cancel();
	                  }
				});

        		db.setOnCancelListener(new OnCancelListener() {
        			@Override
        			public void onCancel(DialogInterface dialog) {
        				if (mInterstitialAd.isLoaded()) {
        					mInterstitialAd.show();
			            }
        			}
		        });

				AlertDialog alert = db.create();
				alert.show();
        	}
        	else {
        		HelperUI.setWarningMessage(R.string.file_not_saved, PhotoQuoteActivity.this);
        	}
        }
    }
	
	private class TaskSharing extends AsyncTask<String, Void, File> {

        @Override
        protected void onPreExecute() {
        	applytv.setText(R.string.prepare_share);
    		applytv.setVisibility(View.VISIBLE);
        }
        
		@Override
		protected File doInBackground(String... params) {
		    // Writes the share copy the same way a save does and returns the file, or null, to
		    // onPostExecute.
		    File file = fileSave(params[0]);
			if (file != null) {
			    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			    Uri contentUri = Uri.fromFile(file);
			    mediaScanIntent.setData(contentUri);
			    PhotoQuoteActivity.this.sendBroadcast(mediaScanIntent);
			}
			
			return file;
		}
		
		@Override
        protected void onPostExecute(File file) {
        	// When the file could not be written, no chooser opens and a warning says so.
        	applytv.setVisibility(View.GONE);
        	if (file != null) {
                // The file is shared through a FileProvider content Uri. The authority string must
                // match a provider declared for the app, or getUriForFile throws before the
                // chooser opens.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			    intent.setType("image/*");
			    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(PhotoQuoteActivity.this,
                        "com.bradano.quotedesigner.fileprovider", file));
			    String shareTitle = getResources().getString(R.string.share);
			    startActivity(Intent.createChooser(intent, shareTitle));
        	}
        	else {
        		HelperUI.setWarningMessage(R.string.file_not_saved, PhotoQuoteActivity.this);
        	}
        }
    }
	
}
