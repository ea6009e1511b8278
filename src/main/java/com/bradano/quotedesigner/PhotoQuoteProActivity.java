/*
 * Lets the user lay a quote image over a photo, change the quote's background colour and both
 * opacities, and save or share the composed picture. The photo path arrives as an intent extra.
 * onResume decodes it in BackgroundTask, which then starts QuoteTask to decode the quote file from
 * the "Quote Designer" folder and hand it to the BackgroundView. Quotes come either from the two
 * creator activities through onActivityResult or from the collection grid, and the many property
 * arrays are only carried between saved state, the reply and the edit intent so a quote can be
 * reopened for editing. The waiting TextView also serves as a busy flag: every task shows it, and
 * the quote, edit, save and share listeners act only while it is GONE.
 */
package com.bradano.quotedesigner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;
import com.bradano.quotedesigner.ui.BackgroundView;
import com.bradano.quotedesigner.ui.CustomOption;
import com.bradano.quotedesigner.ui.CustomOptionAdapter;
import com.bradano.quotedesigner.ui.GridViewAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PhotoQuoteProActivity extends Activity {

	/**
	 * Both request codes reach the same handler: onActivityResult ignores the code and reads any
	 * RESULT_OK reply with getQuoteData.
	 */
	private static final int REQ_CREATE_QUOTE = 1;
	private static final int REQ_EDIT_QUOTE = 2;
	/**
	 * Target of the opacity slider; with SLIDE_OFF onProgressChanged ignores changes, which
	 * clickEdit relies on while it moves the thumb to the current value.
	 */
	private static final int SLIDE_OFF = 0;
	private static final int SLIDE_OPACITY_BG = 1;
	private static final int SLIDE_OPACITY_QUOTE = 2;
	
	/**
	 * Keys for saved instance state; each must be the same string in onSaveInstanceState and
	 * onCreate, or the value comes back as the Bundle's default.
	 */
	private static final String id_backgroundQuote = "backgroundQuote";
	private static final String id_opacityBackgroundQuote = "opacityBackgroundQuote";
	private static final String id_opacityQuote = "opacityQuote";
	private static final String id_centerX = "centerX";
	private static final String id_centerY = "centerY";
	private static final String id_widthQuote = "widthQuote";
	private static final String id_heightQuote = "heightQuote";
	private static final String id_widthBgQuote = "widthBgQuote";
	private static final String id_heightBgQuote = "heightBgQuote";
	private static final String id_pathQuote = "pathQuote";
	/**
	 * Public because this one key names the photo path both in the intent that starts this
	 * activity and in saved state.
	 */
	public static final String id_pathPhoto = "pathPhoto";
	private static final String id_editAbleQuote = "editAbleQuote";
	private static final String id_widthOriginalQuote = "widthOriginalQuote";
	private static final String id_heightOriginalQuote = "heightOriginalQuote";
	
    //main View
    private BackgroundView bv;  
    private ImageButton quotebtn;
    private ImageButton savebtn;
    private ImageButton sharebtn;
    private ImageButton percentbtn;
    private ImageButton editbtn;
    private TextView waittv;  
    private TextView quotetv;
    private TextView savetv;
    private TextView sharetv;
    private TextView edittv;
    private RelativeLayout percentRL;
    private RelativeLayout mainRL;
    private SeekBar percentSB;
    
    //Data
    private String pathPhoto;
    private String pathQuote;
    private boolean editAbleQuote = false;

    /**
     * Names of PNG files in the "Quote Designer" folder; QuoteTask resolves pathQuote against that
     * folder, so both these entries and pathQuote are names relative to it.
     */
    private ArrayList<String> listQuote;
    /**
     * Temporary share image, set by fileSave only for the share file name and deleted in finish.
     */
    private File fileShare;
    /**
     * Decides which creator reopens the quote for editing: 0 picks MainActivity, any other value
     * QuoteProActivity.
     */
    private int typeQuote = 0;
    
    //quote original and bg Images
    private int widthOriginalQuote = 0;
    private int heightOriginalQuote = 0;
	
    //New quote properties
    private String[] fontArray;
	private String[] textInputArray;
	private int[] widthArray;
	private int[] widthTextArray;
	private int[] heightArray;
	private int[] foregroundArray;
	private int[] backgroundArray;
	private int[] textSizeArray;
	private float[] scaleXArray;
	private float[] scaleYArray;
	private int[] centerYArray;
	private int[] styleArray;
	private int[] typeTextArray;
	private String[] fontArray2;
    private int[] styleArray2;
    private String[] textInputArray2;
	private int[] borderArray;
	/**
	 * These initial colours, like the frame values below, equal the fallbacks getQuoteData uses,
	 * so a reply lacking these extras leaves the same values as a fresh start.
	 */
	private int foregroundTemp = Color.BLACK;
	private int backgroundTemp = Color.WHITE;
    private float[] scaleXArray2;
    private float[] scaleYArray2;
    private int[] centerYArray2;
    private int[] textSizeArray2;
	private int[] foregroundArray2;
	private int[] backgroundArray2;
	
	//frames
	private int colorFrame = Color.BLACK;
	private int backgroundFrame = Color.WHITE;
	private String frame;
	private int lineFrame = 0;
	private int positionFrame = 0;
	private int spaceFrame = 0;
	private int spaceLine = 15;
	private int borderLine = 5;
	
    private String[] folderStyleArray;
    private String[] styleAssetArray;
	private int slideState = SLIDE_OFF;
	
	//interstitial
	InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.photo_quote_pro);
		
		// Portrait is fixed, yet saved state still matters because the activity can be recreated
		// for other reasons.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		//interstitial Ads
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // After an interstitial is closed a new one is requested, so a later successful save can
        // have an ad ready.
        mInterstitialAd.setAdListener(new AdListener(){
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}        	
        });
        
        requestNewInterstitial();
        
		//main View
        bv = (BackgroundView) findViewById(R.id.backgroundView);    
        quotebtn = (ImageButton) findViewById(R.id.quoteProButton);
        editbtn = (ImageButton) findViewById(R.id.editQuoteProButton);
        savebtn = (ImageButton) findViewById(R.id.saveQuoteProButton);
        sharebtn = (ImageButton) findViewById(R.id.shareQuoteProButton);
        quotetv = (TextView) findViewById(R.id.quoteProTextView);
        edittv = (TextView) findViewById(R.id.editQuoteProTextView);
        savetv = (TextView) findViewById(R.id.saveQuoteProTextView);
        sharetv = (TextView) findViewById(R.id.shareQuoteProTextView);

        waittv = (TextView) findViewById(R.id.waitTextView);
        percentSB = (SeekBar) findViewById(R.id.percentSeekBar);
        percentbtn = (ImageButton) findViewById(R.id.percentButton);
        // Opacity values therefore run from 0 to 100 and are passed to the BackgroundView
        // unchanged.
        percentSB.setMax(100);
        
        mainRL = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
        percentRL = (RelativeLayout) findViewById(R.id.percentRelativeLayout);
        
        // Read once here; quote files added to the folder later appear in the grid only after the
        // activity is created again.
        listQuote = HelperUI.getListFilesExternal("Quote Designer", "png");
        
        // Photo path from the starting intent; when saved state exists, its value replaces this
        // one.
        Bundle extras = getIntent().getExtras();
    	if (extras != null) {
            pathPhoto = extras.getString(id_pathPhoto);
        }
        
        if (savedInstanceState != null) {
            pathPhoto = savedInstanceState.getString(id_pathPhoto);
        	pathQuote = savedInstanceState.getString(id_pathQuote);   	
            // The quote's colour, opacities, centre and sizes go straight into the view's public
            // fields before any bitmap is loaded; they survive only if QuoteTask later does not
            // request a reset.
            bv.backgroundQuote = savedInstanceState.getInt(id_backgroundQuote);
            bv.opacityBackgroundQuote = savedInstanceState.getInt(id_opacityBackgroundQuote);
            bv.opacityQuote = savedInstanceState.getInt(id_opacityQuote);
            bv.centerX = savedInstanceState.getFloat(id_centerX);
            bv.centerY = savedInstanceState.getFloat(id_centerY);
            bv.widthQuote = savedInstanceState.getFloat(id_widthQuote);
            bv.heightQuote = savedInstanceState.getFloat(id_heightQuote);
            bv.widthBgQuote = savedInstanceState.getFloat(id_widthBgQuote);
            bv.heightBgQuote = savedInstanceState.getFloat(id_heightBgQuote);
            
            editAbleQuote = savedInstanceState.getBoolean(id_editAbleQuote, false);
            // Restoring the recorded size lets the reload after recreation match the same quote: a
            // saved 600x400 and a reloaded 600x400 file give needReset false, so the restored
            // layout stays.
            widthOriginalQuote = savedInstanceState.getInt(id_widthOriginalQuote);
            heightOriginalQuote = savedInstanceState.getInt(id_heightOriginalQuote);
            editAbleQuote = savedInstanceState.getBoolean(id_editAbleQuote, false);
            typeQuote = savedInstanceState.getInt("typeQuote", 0);
            
        	// onSaveInstanceState writes this key every time, even with a null array, so this
        	// branch runs for any state this activity saved itself.
        	if (savedInstanceState.containsKey("textInputArray")) {
	            //properties text Basic
	            textInputArray = savedInstanceState.getStringArray("textInputArray");
	            fontArray = savedInstanceState.getStringArray("fontArray");
	            // The key is textSizeArrayArray here, in onSaveInstanceState, in the edit intent
	            // and in getQuoteData; all four must stay identical.
	            textSizeArray = savedInstanceState.getIntArray("textSizeArrayArray");
	            
	            widthArray = savedInstanceState.getIntArray("widthArray");
	            widthTextArray = savedInstanceState.getIntArray("widthTextArray");
	            heightArray = savedInstanceState.getIntArray("heightArray");
	            foregroundArray = savedInstanceState.getIntArray("foregroundArray");
	            backgroundArray = savedInstanceState.getIntArray("backgroundArray");
	            
	            scaleXArray = savedInstanceState.getFloatArray("scaleXArray");
	            scaleYArray = savedInstanceState.getFloatArray("scaleYArray");	            
	            centerYArray = savedInstanceState.getIntArray("centerYArray");
	            borderArray = savedInstanceState.getIntArray("borderArray");
	            styleArray = savedInstanceState.getIntArray("styleArray");
	            styleAssetArray = savedInstanceState.getStringArray("styleAssetArray");
	            
	            foregroundTemp = savedInstanceState.getInt("foregroundTemp");
	            backgroundTemp = savedInstanceState.getInt("backgroundTemp");
	            
	            frame = savedInstanceState.getString("frame");
	            colorFrame = savedInstanceState.getInt("colorFrame");
	            backgroundFrame = savedInstanceState.getInt("backgroundFrame");
	            positionFrame = savedInstanceState.getInt("positionFrame");
	            lineFrame = savedInstanceState.getInt("lineFrame");
	            // These three pass the field defaults, so a missing key yields 0, 15 and 5 rather
	            // than 0 for all.
	            spaceFrame = savedInstanceState.getInt("spaceFrame", 0);
	            spaceLine = savedInstanceState.getInt("spaceLine", 15);
	            borderLine = savedInstanceState.getInt("borderLine", 5);
	            
	            typeTextArray = savedInstanceState.getIntArray("typeTextArray");
	
	            folderStyleArray = savedInstanceState.getStringArray("folderStyle");
	            
	            //this is properties for recreate quote
	            textInputArray2 = savedInstanceState.getStringArray(QuoteIntent.id_textInputArray2);
	            fontArray2 = savedInstanceState.getStringArray(QuoteIntent.id_fontArray2);
	            textSizeArray2 = savedInstanceState.getIntArray(QuoteIntent.id_textSizeArray2);
	            foregroundArray2 = savedInstanceState.getIntArray(QuoteIntent.id_foregroundArray2);
	            backgroundArray2 = savedInstanceState.getIntArray(QuoteIntent.id_backgroundArray2);
	            scaleXArray2 = savedInstanceState.getFloatArray(QuoteIntent.id_scaleXArray2);
	            scaleYArray2 = savedInstanceState.getFloatArray(QuoteIntent.id_scaleYArray2);	   
	            centerYArray2 = savedInstanceState.getIntArray(QuoteIntent.id_centerYArray2);
	            styleArray2 = savedInstanceState.getIntArray(QuoteIntent.id_styleArray2);	       
        	}
        }
        
        //set ClickListener
        quotebtn.setOnClickListener(clickQuote);
        quotetv.setOnClickListener(clickQuote);
        editbtn.setOnClickListener(clickEdit);
        edittv.setOnClickListener(clickEdit);
        savebtn.setOnClickListener(clickSave);
        savetv.setOnClickListener(clickSave);
        sharebtn.setOnClickListener(clickShare);
        sharetv.setOnClickListener(clickShare);
        percentbtn.setOnClickListener(clickPercent);
        
        //set event Listener
        percentSB.setOnSeekBarChangeListener(slideBackground);
	}
	
	/**
	 * Starts loading an interstitial; called once at creation and again each time one is closed.
	 */
	private void requestNewInterstitial() {
	   	  AdRequest adRequest = new AdRequest.Builder().build();
	      mInterstitialAd.loadAd(adRequest);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();		
        // Every resume decodes the photo again. Because Android delivers onActivityResult before
        // onResume, a quote returned by a creator is already in pathQuote when this task chains
        // QuoteTask.
        new BackgroundTask(bv).execute(pathPhoto); 
	}
 
    @Override  
    protected void onSaveInstanceState(Bundle outState) {  
        // Everything needed to rebuild the screen is written, including the view's quote layout,
        // so a recreated activity reloads the same photo and quote in the same place.
        super.onSaveInstanceState(outState);
        outState.putString(id_pathPhoto, pathPhoto);
        outState.putString(id_pathQuote, pathQuote);
        
        outState.putFloat(id_centerX, bv.centerX);
        outState.putFloat(id_centerY, bv.centerY);
        outState.putFloat(id_widthQuote, bv.widthQuote);
        outState.putFloat(id_heightQuote, bv.heightQuote);

        outState.putInt(id_backgroundQuote, bv.backgroundQuote);
        outState.putInt(id_opacityBackgroundQuote, bv.opacityBackgroundQuote);
        outState.putInt(id_opacityQuote, bv.opacityQuote);
        
        outState.putFloat(id_widthBgQuote, bv.widthBgQuote);
        outState.putFloat(id_heightBgQuote, bv.heightBgQuote);
        outState.putBoolean(id_editAbleQuote, editAbleQuote);
        outState.putInt(id_widthOriginalQuote, widthOriginalQuote);
        outState.putInt(id_heightOriginalQuote, heightOriginalQuote);
        outState.putBoolean(id_editAbleQuote, editAbleQuote);
        
        outState.putInt("typeQuote", typeQuote);
        
        // Arrays are written even when null; onCreate uses the presence of the textInputArray key
        // to restore this whole group.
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
        outState.putStringArray("folderStyle", folderStyleArray);
        outState.putStringArray("styleAssetArray", styleAssetArray);
        
        outState.putInt("foregroundTemp", foregroundTemp);
        outState.putInt("backgroundTemp", backgroundTemp);
        
        outState.putString("frame", frame);
        outState.putInt("colorFrame", colorFrame);
        outState.putInt("backgroundFrame", backgroundFrame);
        outState.putInt("positionFrame", positionFrame);
        outState.putInt("lineFrame", lineFrame); 
        outState.putInt("spaceFrame", spaceFrame); 
        outState.putInt("spaceLine", spaceLine); 
        outState.putInt("borderLine", borderLine); 

        outState.putIntArray("typeTextArray", typeTextArray);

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
    	// The request code is not checked, so a new quote and an edited one are handled alike; a
    	// cancelled creator leaves the current quote as it was.
    	if (resultCode == Activity.RESULT_OK){
            getQuoteData(data);
    	}
    }
    
    @Override
    public void finish() {
    	// The share copy exists only for the chooser and is removed when the screen closes.
    	if ((fileShare != null) && fileShare.exists()){
        	fileShare.delete();
        }
        //delete original Photo
    	File fileOriginalPhoto = new File(pathPhoto);
		if (fileOriginalPhoto.exists()){
			fileOriginalPhoto.delete();
		}
    	super.finish();
    }
      
    @Override
    public void onBackPressed() {
    	  // Leaving asks for confirmation first because finish deletes the photo; Cancel keeps the
    	  // screen as it is.
    	  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PhotoQuoteProActivity.this);
    	  alertDialogBuilder.setMessage(getResources().getString(R.string.back_home));
    	  alertDialogBuilder.setCancelable(true);
    	  alertDialogBuilder.setPositiveButton(getResources().getString(android.R.string.yes),new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface arg0, int arg1) {
    	    	PhotoQuoteProActivity.this.finish();
    	    }
    	  });
    	  alertDialogBuilder.setNegativeButton(getResources().getString(android.R.string.cancel), null);
    	  AlertDialog alertDialog = alertDialogBuilder.create();
    	  alertDialog.show();
    }
    
	//onClickListener for quote Button
	private OnClickListener clickQuote = new OnClickListener() {
	 
		@Override
		public void onClick(View v) {
			// A visible waiting text means a task is running, so the menu is not offered until it
			// ends.
			if (waittv.getVisibility() == TextView.GONE){
				// The order of adding fixes the positions the switch below reacts to: 0 basic
				// creator, 1 pro creator, 2 collection.
				ArrayList<CustomOption> listOfMenu = new ArrayList<>();
		    	
			    CustomOption c = new CustomOption();
			    c.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.create_new_quote);
			    c.title = getResources().getString(R.string.quote_basic);
			    listOfMenu.add(c);
		    	
			    CustomOption c2 = new CustomOption();
			    c2.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.create_new_quote_pro);
			    c2.title = getResources().getString(R.string.quote_pro);
			    listOfMenu.add(c2);      

			    CustomOption c3 = new CustomOption();
			    c3.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.quote_collection);
			    c3.title = getResources().getString(R.string.quote_collection);
			    listOfMenu.add(c3);  
			    
			    CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), listOfMenu);
			    
			    AlertDialog.Builder builder = new AlertDialog.Builder(PhotoQuoteProActivity.this);
			    
			    builder.setTitle(R.string.quote);
			    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            // Position 0 falls through to default and opens MainActivity, 1 opens
			            // QuoteProActivity; both clear needReset before the creator runs, and the
			            // returned quote then goes through getQuoteData and the reload in
			            // onResume.
			            switch(which) {
			            case 1 :{
			            	bv.needReset = false;
			            	Intent quoteSelectionIntent = new Intent(PhotoQuoteProActivity.this, QuoteProActivity.class);
							quoteSelectionIntent.putExtra("needResult", true);
				        	startActivityForResult(quoteSelectionIntent, REQ_CREATE_QUOTE);
			            	break;}     
			            case 2 :{
	        		    	// With no PNG in the folder the grid would be empty, so a warning is
	        		    	// shown instead.
	        		    	if (listQuote.size() == 0){
	    	        		  HelperUI.setWarningMessage(R.string.warning_no_collection,PhotoQuoteProActivity.this);
	    	        	  	}else{
	    	        		  selectQuoteCollection();
	    	        	  	}
			            	break;} 
			            default :{
			            	  bv.needReset = false;
			            	  Intent quoteSelectionIntent = new Intent(PhotoQuoteProActivity.this, MainActivity.class);
								quoteSelectionIntent.putExtra("needResult", true);
			            	  startActivityForResult(quoteSelectionIntent, REQ_CREATE_QUOTE);
			            }
			            }
			        }
			    });
			    builder.create().show();
			}
		}
	 
	};
	

	//onClickListener for edit Button
	private OnClickListener clickEdit = new OnClickListener() {
		 
		@Override
		public void onClick(View v) {
			// Without a quote none of the edit entries has anything to act on.
			if (pathQuote == null){
	    		  HelperUI.setWarningMessage(R.string.warning_quote,PhotoQuoteProActivity.this);
			}else{
			if (waittv.getVisibility() == TextView.GONE){
				ArrayList<CustomOption> listOfMenu = new ArrayList<>();
		    	
			    CustomOption c = new CustomOption();
			    c.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_quote_menu);
			    c.title = getResources().getString(R.string.background_quote);
			    listOfMenu.add(c);
		    	
			    CustomOption c2 = new CustomOption();
			    c2.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.opacity_menu);
			    c2.title = getResources().getString(R.string.background_opacity);
			    listOfMenu.add(c2);
		    	
			    CustomOption c4 = new CustomOption();
			    c4.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.opacity_menu);
			    c4.title = getResources().getString(R.string.quote_opacity);
			    listOfMenu.add(c4);

			    // The fourth entry exists only for quotes that came back from a creator; picking
			    // from the collection clears editAbleQuote, so position 3 cannot be chosen for
			    // such a quote.
			    if (editAbleQuote){
			    	CustomOption c3 = new CustomOption();
			    	c3.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.edit_quote_menu);
			    	c3.title = getResources().getString(R.string.edit_quote);
			    	listOfMenu.add(c3);
			    }

			    CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), listOfMenu);
			    
			    AlertDialog.Builder builder = new AlertDialog.Builder(PhotoQuoteProActivity.this);
			    
			    builder.setTitle(R.string.edit);
			    
			    builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			            switch(which) {
			            case 1 :{
				    		  // Both opacity entries swap the main controls for the slider panel.
				    		  // slideState is SLIDE_OFF while the thumb moves to the current
				    		  // value, so the change this triggers is not sent back to the view;
				    		  // only then is the slider aimed at its target.
				    		  mainRL.setVisibility(RelativeLayout.GONE);
				    		  percentRL.setVisibility(RelativeLayout.VISIBLE);
				    		  slideState = SLIDE_OFF;
				    		  percentSB.setProgress(bv.opacityBackgroundQuote);
				    		  slideState = SLIDE_OPACITY_BG;
			            	  break;}			            	  
			            case 2 :{
				    		  mainRL.setVisibility(RelativeLayout.GONE);
				    		  percentRL.setVisibility(RelativeLayout.VISIBLE);
				    		  slideState = SLIDE_OFF;
				    		  percentSB.setProgress(bv.opacityQuote);
				    		  slideState = SLIDE_OPACITY_QUOTE;
			            	  break;} 
			            case 3 :{
				    		  // Recording the current size first means an edited quote that
				    		  // returns at the same size keeps its position and scale in
				    		  // QuoteTask, while a changed size, say 600x400 to 600x520, resets
				    		  // it.
				    		  widthOriginalQuote = bv.getWidthQuoteBitmap();
				  		      heightOriginalQuote = bv.getHeightQuoteBitmap();
				  		      
				    		  Intent quoteSelectionIntent;
				    		  // typeQuote comes from the creator's reply through getQuoteData; 0,
				    		  // also the default when absent, picks MainActivity.
				    		  if (typeQuote == 0){
				    			  quoteSelectionIntent = new Intent(PhotoQuoteProActivity.this, MainActivity.class);
				    		  }else{
				    			  quoteSelectionIntent = new Intent(PhotoQuoteProActivity.this, QuoteProActivity.class);
				    		  }
				    		  quoteSelectionIntent.putExtra("textInputArray", textInputArray);
				    		  quoteSelectionIntent.putExtra("fontArray", fontArray);
				    		  quoteSelectionIntent.putExtra("textSizeArrayArray", textSizeArray);
				    		  quoteSelectionIntent.putExtra("widthArray", widthArray);
				    		  quoteSelectionIntent.putExtra("widthTextArray", widthTextArray);
				    		  quoteSelectionIntent.putExtra("heightArray", heightArray);
				    		  quoteSelectionIntent.putExtra("foregroundArray", foregroundArray);
				    		  quoteSelectionIntent.putExtra("backgroundArray", backgroundArray);
				    		  quoteSelectionIntent.putExtra("scaleXArray", scaleXArray);
				    		  quoteSelectionIntent.putExtra("scaleYArray", scaleYArray);
				    		  quoteSelectionIntent.putExtra("centerYArray", centerYArray);
				    		  quoteSelectionIntent.putExtra("borderArray", borderArray);
				    		  quoteSelectionIntent.putExtra("styleArray", styleArray);
				    		  quoteSelectionIntent.putExtra("styleAssetArray", styleAssetArray);
				    		  quoteSelectionIntent.putExtra("folderStyle", folderStyleArray);
				    		  quoteSelectionIntent.putExtra("foregroundTemp", foregroundTemp);
				    		  quoteSelectionIntent.putExtra("backgroundTemp", backgroundTemp);
				    		  quoteSelectionIntent.putExtra("frame", frame);
				    		  quoteSelectionIntent.putExtra("colorFrame", colorFrame);
				    		  quoteSelectionIntent.putExtra("backgroundFrame", backgroundFrame);
				    		  quoteSelectionIntent.putExtra("positionFrame", positionFrame);
				    		  quoteSelectionIntent.putExtra("lineFrame", lineFrame); 
				    		  quoteSelectionIntent.putExtra("spaceFrame", spaceFrame); 
				    		  quoteSelectionIntent.putExtra("spaceLine", spaceLine); 
				    		  quoteSelectionIntent.putExtra("borderLine", borderLine); 
				    		  // The quote file name goes out under fileQuote, the same key
				    		  // getQuoteData reads it back from.
				    		  quoteSelectionIntent.putExtra("fileQuote", pathQuote);
				    		  quoteSelectionIntent.putExtra("typeTextArray", typeTextArray);
				    		  quoteSelectionIntent.putExtra("needResult", true);    
				    		  quoteSelectionIntent.putExtra(QuoteIntent.id_textInputArray2, textInputArray2);
				    		  quoteSelectionIntent.putExtra(QuoteIntent.id_fontArray2, fontArray2);
				    		  quoteSelectionIntent.putExtra(QuoteIntent.id_textSizeArray2, textSizeArray2);
				    		  quoteSelectionIntent.putExtra(QuoteIntent.id_foregroundArray2, foregroundArray2);
				    		  quoteSelectionIntent.putExtra(QuoteIntent.id_backgroundArray2, backgroundArray2);
				    		  quoteSelectionIntent.putExtra(QuoteIntent.id_scaleXArray2, scaleXArray2);
				    		  quoteSelectionIntent.putExtra(QuoteIntent.id_scaleYArray2, scaleYArray2);
				    		  quoteSelectionIntent.putExtra(QuoteIntent.id_centerYArray2, centerYArray2);
				    		  quoteSelectionIntent.putExtra(QuoteIntent.id_styleArray2, styleArray2);
					          startActivityForResult(quoteSelectionIntent, REQ_EDIT_QUOTE);
			            	  break;} 
			            default :{
			            	// Position 0 opens a colour picker seeded with the current quote
			            	// background. On OK the same quote file is decoded again; with an
			            	// unchanged file the recorded size matches, so no reset is requested
			            	// while the new colour is set.
			            	new AmbilWarnaDialog(PhotoQuoteProActivity.this, bv.backgroundQuote, new OnAmbilWarnaListener() {
        		                @Override
        		                public void onOk(AmbilWarnaDialog dialog, int color) {
        		                	bv.backgroundQuote = color;
        		                	new QuoteTask(bv).execute(pathQuote);
        		                }
        		                     
        		                @Override
        		                public void onCancel(AmbilWarnaDialog dialog) {
        		                	// cancel was selected by the user
        		                }
        		          }).show();
		            	}
			            }
			        }
			    });
			    builder.create().show(); 
			}
			}
		}	 
	};
	
	//onClickListener percent Button
	private OnClickListener clickPercent = new OnClickListener() {
		 
		@Override
		public void onClick(View v) {
			
			// Closes the slider panel; the last value sent stays in the view.
			percentRL.setVisibility(RelativeLayout.GONE);
   		    mainRL.setVisibility(RelativeLayout.VISIBLE);

		}
	 
	};
	
	//onClickListener Save Button
	private OnClickListener clickSave = new OnClickListener() {
		 
		@Override
		public void onClick(View v) {
			if (waittv.getVisibility() == TextView.GONE){
				if (pathQuote == null){
		    		  HelperUI.setWarningMessage(R.string.warning_quote,PhotoQuoteProActivity.this);
				}else{
					// The current quote size is recorded before saving, so a later reload of the
					// same quote does not reset its layout.
					widthOriginalQuote = bv.getWidthQuoteBitmap();
		  		    heightOriginalQuote = bv.getHeightQuoteBitmap();
		  		    
		  		    // Names the file by the current time in milliseconds, so successive saves
		  		    // normally get different names in the Photo Quote folder.
		  		    String namefile = Long.toString(System.currentTimeMillis()) + ".jpg";
		  		    new TaskSaving().execute(namefile);			
				}
			}
		}
	};

	//onClickListener Share Button
	private OnClickListener clickShare = new OnClickListener() {
		 
		@Override
		public void onClick(View v) {
			if (waittv.getVisibility() == TextView.GONE){
				if (pathQuote == null){
	    		  HelperUI.setWarningMessage(R.string.warning_quote,PhotoQuoteProActivity.this);
				}else{
					// As in save, the size is recorded so the next reload of this quote keeps its
					// layout.
					widthOriginalQuote = bv.getWidthQuoteBitmap();
		  		    heightOriginalQuote = bv.getHeightQuoteBitmap();

	  		    	// This exact name makes fileSave write to the storage root and remember the
	  		    	// file for deletion; the two strings must match.
	  		    	new TaskSharing().execute("tmp_photoquote_share.jpg");
				}
			}
		}
	};
	
	//onChange seek bar
	private OnSeekBarChangeListener slideBackground = new OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress is applied only while slideState names a target; under SLIDE_OFF it is
			// dropped.
			if (slideState == SLIDE_OPACITY_BG){
				bv.setOpacityBackground(progress);
			}else if (slideState == SLIDE_OPACITY_QUOTE){
				bv.setOpacityQuote(progress);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
	};
	
	/**
	 * Shows the quote collection as a grid; picking an entry replaces the current quote with that
	 * file and reloads it.
	 */
	private void selectQuoteCollection(){
    	final Dialog pq_dialog = new Dialog(PhotoQuoteProActivity.this); 
		pq_dialog.setTitle(R.string.photo_quote_collection);
		pq_dialog.setContentView(R.layout.grid_image_dialog);
		
		GridView gridview = (GridView) pq_dialog.findViewById(R.id.imageAssetGridView);
          
		gridview.setAdapter(new GridViewAdapter(this, R.layout.grid_item_layout,listQuote,false));
          
		gridview.setOnItemClickListener(new OnItemClickListener() {
			  public void onItemClick(AdapterView<?> parent, View v,
		 			int position, long id) {
			
				pathQuote = listQuote.get(position);
				bv.needReset = true;
				// QuoteTask resets when the size differs from the recorded one, so none is recorded.
				widthOriginalQuote = 0;
				// While false, the Edit menu omits its edit-quote entry, so property arrays left
				// from an earlier quote are never sent along with this file.
				editAbleQuote = false;
				pq_dialog.dismiss();
				new QuoteTask(bv).execute(pathQuote);
			  }
		});
		 pq_dialog.show();
	}
	
	/**
	 * Copies a creator's reply into the fields; absent arrays become null. It ends by marking the
	 * quote editable, so the Edit menu offers reopening it.
	 */
	private void getQuoteData(Intent data){	
        //properties text Basic
        textInputArray = data.getStringArrayExtra("textInputArray");
        fontArray = data.getStringArrayExtra("fontArray");
        textSizeArray = data.getIntArrayExtra("textSizeArrayArray");        
        widthArray = data.getIntArrayExtra("widthArray");
        widthTextArray = data.getIntArrayExtra("widthTextArray");
        heightArray = data.getIntArrayExtra("heightArray");
        foregroundArray = data.getIntArrayExtra("foregroundArray");
        backgroundArray = data.getIntArrayExtra("backgroundArray");
        
        scaleXArray = data.getFloatArrayExtra("scaleXArray");
        scaleYArray = data.getFloatArrayExtra("scaleYArray");	            
        centerYArray = data.getIntArrayExtra("centerYArray");
        borderArray = data.getIntArrayExtra("borderArray");
        styleArray = data.getIntArrayExtra("styleArray");
        styleAssetArray = data.getStringArrayExtra("styleAssetArray");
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
        // The reply's file name becomes the current quote; onResume, which runs next, reloads it
        // through BackgroundTask.
        pathQuote = data.getStringExtra("fileQuote");
        typeTextArray = data.getIntArrayExtra("typeTextArray");
        folderStyleArray = data.getStringArrayExtra("folderStyle");
        typeQuote = data.getIntExtra("typeQuote", 0);
        
        //this is used for edit quote collection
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

	
	/**
	 * Decodes a quote file off the main thread and gives it to the BackgroundView. The view is
	 * held weakly so a pending task does not keep a closed screen's view alive.
	 */
	private class QuoteTask extends AsyncTask<String,Void,Bitmap>{
        private final WeakReference<BackgroundView> bgRef;
                                  	    
        public QuoteTask(BackgroundView bg){
       		bgRef = new WeakReference<BackgroundView>(bg);
       	}
        
		@Override
		protected void onPreExecute() {
			waittv.setText(R.string.applying);
			waittv.setVisibility(TextView.VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(String... location) {
			// The argument becomes the current quote name and is resolved under the Quote Designer
			// folder; BitmapFactory returns null when the file is missing or not an image.
			pathQuote = location[0];
			File result = new File(Environment.getExternalStorageDirectory(), "Quote Designer/" + pathQuote);
			return BitmapFactory.decodeFile(result.getPath());
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
	    	if (result != null) {
	    		BackgroundView bg = bgRef.get();
                if (bg != null) {
                	// The view is told to reset the quote layout only when the decoded bitmap's
                	// size differs from the last recorded size. For example, a recorded 600x400
                	// followed by a 600x450 bitmap resets, while 600x400 again keeps the position
                	// and scale. The recorded size starts at 0x0, so the first quote loaded always
                	// resets; each loaded size is then recorded.
                	bg.needReset = (widthOriginalQuote != result.getWidth()) ||
                			(heightOriginalQuote != result.getHeight());
                	widthOriginalQuote = result.getWidth();
                	heightOriginalQuote = result.getHeight();
                	bg.addQuote(result);
                }
	         }
	    	// Hidden also when the quote file could not be decoded, so the buttons work again.
	    	waittv.setVisibility(TextView.GONE);
		}
	}
	
	 /**
	  * Builds the composed picture and writes it, returning the file, or null when writing fails.
	  * Both save and share call it from doInBackground, so it runs off the main thread and takes
	  * the view's layout as it stands at that moment.
	  */
	 private File fileSave(String fileName){
			
		    	
			// Creates the Photo Quote folder before anything is written into it.
			File folderfile = new File(Environment.getExternalStorageDirectory(),"Photo Quote");
			if (!folderfile.exists()) {
				folderfile.mkdir();
			} else if (!folderfile.isDirectory()) {
				folderfile.mkdir();
			} 
			
			//normal location
			 File result = new File(Environment.getExternalStorageDirectory(),"Photo Quote/" + fileName);
			 
			//for share, need to delete later
			if (fileName.equalsIgnoreCase("tmp_photoquote_share.jpg")){
				result = new File(Environment.getExternalStorageDirectory(),"tmp_photoquote_share.jpg");
				fileShare = result;
			}
			  		    
			// The view supplies the quote layout, and both paths are added so BitmapEncoder
			// receives them along with it.
			PhotoQuoteComp pqComp = bv.getPhotoQuoteComp();
			pqComp.pathPhoto = pathPhoto;
			pqComp.pathQuote = pathQuote;
			Bitmap photoQuote = BitmapEncoder.createPhotoQuotePro(pqComp);
			if (BitmapEncoder.saveImage(photoQuote, result)){
				return result;
			}else{
				return null;
			}
		}
	 
	 
	 /**
	  * Saves the composed picture on a background thread, then reports the outcome in a dialog.
	  */
	 private class TaskSaving extends AsyncTask<String,Void,Boolean>{
		 @Override
		 protected Boolean doInBackground(String... pathNames) {			
		  	  File result = fileSave(pathNames[0]);
		  	  if (result != null){
			  	  // Asks the media scanner to index the new file so it shows up in gallery apps.
			  	  Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			  	  Uri contentUri = Uri.fromFile(result);
			  	  mediaScanIntent.setData(contentUri);
			  	  sendBroadcast(mediaScanIntent);	 			 
		  	  }
			  return result != null;
		  }

		  @Override
		  protected void onPreExecute(){
			  waittv.setText(R.string.saving);
			  waittv.setVisibility(TextView.VISIBLE);		  
		  }

		  @Override
		  protected void onPostExecute(Boolean ok){
			  if (ok != null){
				  waittv.setVisibility(TextView.GONE);
				  if (ok){
					    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PhotoQuoteProActivity.this);
					    alertDialogBuilder.setTitle(R.string.success);  
			    	  	alertDialogBuilder.setMessage(getResources().getString(R.string.file_saved));
			    	  	alertDialogBuilder.setCancelable(true);
			    	  	alertDialogBuilder.setIcon(R.drawable.saved);
						// OK cancels rather than dismisses, so tapping it and backing out both
						// reach the cancel listener below, which shows the interstitial only once
						// one has loaded.
						alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int id) {
				                 dialog.cancel();
				            }
			    	    });  
						alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								if (mInterstitialAd.isLoaded()) {
									mInterstitialAd.show();
								}
							}					    	    	
					    }); 
			    	
					  AlertDialog alertDialog = alertDialogBuilder.create();
					  // Menampilkan dialog
					  alertDialog.show();
				  }else{
					  HelperUI.setWarningMessage(R.string.file_not_saved, PhotoQuoteProActivity.this);
				  }
			   }
		  }
	 }
	  
	/**
	 * Writes the composed picture to the fixed share file and offers it to other apps through a
	 * chooser.
	 */
	private class TaskSharing extends AsyncTask<String,Void,File>{
		 @Override
		 protected File doInBackground(String... fileName) {
			 File result = fileSave(fileName[0]);
		  	  if (result != null){
			  	  Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			  	  Uri contentUri = Uri.fromFile(result);
			  	  mediaScanIntent.setData(contentUri);
			  	  sendBroadcast(mediaScanIntent);	 			 
		  	  }
			  return result;
	 }

	  @Override
	  protected void onPreExecute(){
		  waittv.setText(R.string.prepare_share);
		  waittv.setVisibility(TextView.VISIBLE);		  
	  }

	  @Override
	  protected void onPostExecute(File fl){
		  // The waiting text is hidden before the result is checked, so a failed share also frees
		  // the buttons.
		  waittv.setVisibility(TextView.GONE);
		  if (fl != null){				  
			   final Intent intent = new Intent(Intent.ACTION_SEND);
			   intent.setType("image/*");
			   // Other apps get a content URI from FileProvider; this authority must match the
			   // provider declared for the app, or getUriForFile fails.
			   intent.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile
					   					(PhotoQuoteProActivity.this, "com.bradano.quotedesigner.fileprovider", fl));
			   String chooserTitle = 
	    				getResources().getString(R.string.share);
			   startActivity(Intent.createChooser(intent, chooserTitle));	
		   }else{
			   HelperUI.setWarningMessage(R.string.file_not_saved, PhotoQuoteProActivity.this);
		   }
	  }
	}
	  
	/**
	 * Decodes the photo from its full path, unlike QuoteTask, which resolves a name under Quote
	 * Designer, then hands it to the view and chains the quote reload.
	 */
	private class BackgroundTask extends AsyncTask<String,Void,Bitmap>{
        private final WeakReference<BackgroundView> bgRef;
                                  	    
        public BackgroundTask(BackgroundView bv){
       		bgRef = new WeakReference<BackgroundView>(bv);
       	}
        
		@Override
		protected void onPreExecute() {
			waittv.setText(R.string.applying);
			waittv.setVisibility(TextView.VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(String... location) {
			return BitmapFactory.decodeFile(location[0]);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
	    	// When the photo fails to decode, nothing is set and no quote is loaded, but the
	    	// buttons work again.
	    	waittv.setVisibility(TextView.GONE);
	    	if (result != null) {
	    		BackgroundView bg = bgRef.get();
                if (bg != null) {
                	bg.setPic(result);
                }
                // The quote is decoded only after the photo is set, so every reload of the
                // background, such as on resume after a creator returns, also brings the quote
                // back onto it.
                if (pathQuote != null){
                	new QuoteTask(bv).execute(pathQuote);
                }
	         }
		}
		
	}
	  

}
