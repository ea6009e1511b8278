/*
 * Runs the main quote-design screen. It keeps an ordered list of text components and mirrors them
 * into parallel arrays, then draws those texts plus the frame settings into one bitmap shown in
 * the main image view. Texts are added or edited by launching an editor activity for a result;
 * onActivityResult turns the returned extras into a TextComp, updates list_tc and rebuilds the
 * arrays. The same array keys are written to the saved state, to the frame-position intent and to
 * the result intent, and read back by createListTC, so all these places must keep identical key
 * names. Rendering, saving and sharing run in AsyncTasks that show loadingtv while busy, and every
 * action button does nothing while that label is visible.
 */
package com.bradano.quotedesigner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import yuku.ambilwarna.AmbilWarnaDialog;
import com.bradano.quotedesigner.ui.CustomOption;
import com.bradano.quotedesigner.ui.CustomOptionAdapter;
import com.bradano.quotedesigner.ui.GridViewAdapter;
import com.bradano.quotedesigner.ui.HorizontalListView;
import com.bradano.quotedesigner.ui.SelectedColorMenu;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainActivity extends Activity {

	/**
	 * Master list of text components in drawing order. createDataArray and createListTC keep the
	 * parallel arrays below in step with it, index for index.
	 */
	private ArrayList<TextComp> list_tc;
	/**
	 * Color choices built by BitmapEncoder from the background and foreground of every text. The
	 * frame, background and line menus offer them. When it holds exactly one entry, that color is
	 * applied directly without opening a second menu.
	 */
	private ArrayList<CustomOption> list_color;
	private ImageView iv;
	private ImageButton addbtn, editbtn, framebtn, savebtn, sharebtn;
	private TextView addtv, edittv, frametv, savetv, sharetv;
	private TextView loadingtv;
	private HorizontalListView hlv;
	/**
	 * Reloaded by its listener each time it is closed, and shown only after a save-confirmation
	 * dialog is cancelled.
	 */
	InterstitialAd mInterstitialAd;
	
	/**
	 * Parallel arrays with one slot per entry of list_tc, used to pass the whole design through
	 * bundles and intents. frame holds the asset name of the chosen frame, or null when there is
	 * no frame.
	 */
	private String textInputArray[], fontArray[], frame;
	/**
	 * Per-text numeric settings. textSizeArray travels under the key "textSizeArrayArray" in every
	 * writer and reader, so that key must stay identical everywhere.
	 */
	private int textSizeArray[], widthArray[], heightArray[],
				widthTextArray[], foregroundArray[], backgroundArray[],
				centerYArray[], styleArray[], borderArray[] ;
	private float scaleXArray[], scaleYArray[];
	/**
	 * folderStyleArray travels under the key "folderStyle", the same key an editor intent uses for
	 * a single text's folder.
	 */
	private String styleAssetArray[], folderStyleArray[];
	/**
	 * Last colors reported by an editor result. In this class they are only stored and passed on,
	 * through the saved state and the result intent.
	 */
	private int foregroundTemp = Color.BLACK, backgroundTemp = Color.WHITE;
	/**
	 * Frame settings for the render. lineFrame Color.TRANSPARENT means no line.
	 */
	private int colorFrame = Color.BLACK, backgroundFrame = Color.WHITE,
			positionFrame = 0, lineFrame = Color.TRANSPARENT;
	
	/**
	 * Second-part settings for each entry, filled for every text. For non-dual texts they hold
	 * whatever the editor returned, or the defaults from getTextCompFromResult.
	 */
	private String textInputArray2[], fontArray2[];
	private int textSizeArray2[],
				foregroundArray2[], backgroundArray2[],
				centerYArray2[], styleArray2[];
	private float scaleXArray2[], scaleYArray2[];
	/**
	 * The HelperUI type of each text. It chooses both the renderer used in the edit preview and
	 * the editor activity that is launched.
	 */
	private int typeTextArray[];
	
	/**
	 * Set from the launch extras. When true, a save returns the design to the caller and finishes,
	 * and the share controls are hidden.
	 */
	private boolean needResult = false;
	/**
	 * Render settings object reused for every draw. TaskArt copies the frame fields into it before
	 * drawing, and fileSave draws with whatever values it last held.
	 */
	private QuoteComp qc;
	
	/**
	 * Set only when the fixed share file name is written, so finish deletes only that temporary
	 * file.
	 */
	private File fileShare;
	/**
	 * Name that came in with the design. When set, saving writes under this name instead of
	 * creating a new timestamped one.
	 */
	private String fileQuote;
	/**
	 * onActivityResult treats any request code other than REQ_EDIT and REQ_POS_FRAME as an add.
	 */
	private static final int REQ_ADD = 1, REQ_EDIT = 2, REQ_POS_FRAME = 8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The layout is used in portrait only.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// Banner ad request, made once when the screen is created.
		AdView mAdView = (AdView) findViewById(R.id.admainView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);
		
	    mInterstitialAd = new InterstitialAd(this);
	    mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
	    // Each time the interstitial is closed, a new one is loaded so it can be shown after a
	    // later save.
	    mInterstitialAd.setAdListener(new AdListener() {
	      @Override
	      public void onAdClosed() {
	        requestNewInterstitial();
	      }
	    });
	    // First interstitial load; the listener above handles every later load.
	    requestNewInterstitial();
	    
		iv = (ImageView) findViewById(R.id.mainImageView);
		
		loadingtv = (TextView) findViewById(R.id.loadingTextView);
		addtv = (TextView) findViewById(R.id.addTextView);
		edittv = (TextView) findViewById(R.id.editTextView);
		frametv = (TextView) findViewById(R.id.frameTextView);
		savetv = (TextView) findViewById(R.id.saveTextView);
		sharetv = (TextView) findViewById(R.id.shareTextView);
		
		addbtn = (ImageButton) findViewById(R.id.addButton);
		editbtn = (ImageButton) findViewById(R.id.editButton);
		framebtn = (ImageButton) findViewById(R.id.frameButton);
		savebtn = (ImageButton) findViewById(R.id.saveButton);
		sharebtn = (ImageButton) findViewById(R.id.shareButton);
		
		hlv = (HorizontalListView) findViewById(R.id.mainHorizontallistView);
		// Must exist before createListTC runs, because that method clears and refills it.
		list_tc = new ArrayList<TextComp>();
		// One QuoteComp serves the whole life of the screen; TaskArt overwrites its frame fields
		// on each render.
		qc = new QuoteComp();
		
		// The icon and the label of each action share one listener, so both respond in the same
		// way.
		addbtn.setOnClickListener(clickAdd);
		addtv.setOnClickListener(clickAdd);
		editbtn.setOnClickListener(clickEdit);
		edittv.setOnClickListener(clickEdit);
		framebtn.setOnClickListener(clickFrame);
		frametv.setOnClickListener(clickFrame);
		savebtn.setOnClickListener(clickSave);
		savetv.setOnClickListener(clickSave);
		sharebtn.setOnClickListener(clickShare);
		sharetv.setOnClickListener(clickShare);
		
		// needResult is read only from the launch extras. Nothing reads it back from the saved
		// state.
		Bundle dataExtras = getIntent().getExtras();
		if(dataExtras!=null){
			if(dataExtras.containsKey("needResult"))
				needResult = dataExtras.getBoolean("needResult");
		}
		
		// Each call reads a bundle only if it has "textInputArray". The saved state is read
		// second, so its texts, arrays and frame settings replace those taken from the launch extras.
		createListTC(dataExtras);
		// Called after the launch extras are processed, so restored state wins. A bundle without
		// textInputArray leaves the list as it was.
		createListTC(savedInstanceState);
		// A caller waiting for a result gets the design back through save, so sharing is offered
		// only in standalone use.
		sharebtn.setVisibility(needResult?View.GONE:View.VISIBLE);
		sharetv.setVisibility(needResult?View.GONE:View.VISIBLE);
	}
	
	/**
	 * Builds a fresh request on each call, because a loaded interstitial can be shown only once.
	 */
	private void requestNewInterstitial() {
		  AdRequest adRequest = new AdRequest.Builder().build();
		  mInterstitialAd.loadAd(adRequest);
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // textInputArray stays null until the arrays are first built, so a screen with no text yet
        // saves no design. After all texts are deleted, the arrays are empty rather than null and
        // are still stored.
        if(textInputArray!=null){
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
        	outState.putInt("foregroundTemp", foregroundTemp);
        	outState.putInt("backgroundTemp", backgroundTemp);
        	
        	// Frame settings are stored with the texts, so a rebuilt screen draws the same frame,
        	// colors and position.
        	outState.putString("frame", frame);
        	outState.putInt("colorFrame", colorFrame);
        	outState.putInt("backgroundFrame", backgroundFrame);
        	outState.putInt("positionFrame", positionFrame);
        	outState.putInt("lineFrame", lineFrame);
        	
        	// The keys here match those read by createListTC; renaming one on either side silently
        	// drops that value on restore.
        	outState.putBoolean("needResult", needResult);
        	outState.putString("fileQuote", fileQuote);
        	outState.putIntArray("typeTextArray", typeTextArray);
        	outState.putStringArray("folderStyle", folderStyleArray);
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
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		if(list_tc.size()>0)
			new TaskArt(iv).execute(true);
	}
	
	private View.OnClickListener clickAdd = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// loadingtv acts as a busy flag, so no dialog opens while a render, save or share is
			// still running.
			if(loadingtv.getVisibility()==View.GONE)
				addTextMenu();
			
		}
	};
	
private View.OnClickListener clickEdit = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(loadingtv.getVisibility()==View.GONE){
				// Editing needs at least one text; otherwise only a warning is shown.
				if(list_tc.size()==0)
					HelperUI.setWarningMessage(R.string.warning_no_text, 
							MainActivity.this);
				else{
					ArrayList<CustomOption> list_co;
					CustomOptionAdapter coa;
					
					list_co = new ArrayList<CustomOption>();
					// Builds one option per text in list order, so a tapped position is also the
					// index into list_tc. A dual text is titled with both parts joined by a space.
					// An unknown type falls back to the dual icon.
					for(int i=0; i<list_tc.size(); i++){
						TextComp tc = list_tc.get(i);
						CustomOption co = new CustomOption();
						co.title = tc.textInput;
						if(tc.typeText==HelperUI.TYPE_DUAL)
							co.title = tc.textInput + " " + tc.textInput2;
						if(tc.typeText==HelperUI.TYPE_BLOCK)
							co.icon = ContextCompat.getDrawable(
									getApplicationContext(), R.drawable.block_text);
						else if(tc.typeText==HelperUI.TYPE_RIBBON)
							co.icon = ContextCompat.getDrawable(
												getApplicationContext(), R.drawable.ribbon_text);
						else if(tc.typeText==HelperUI.TYPE_BETWEEN)
							co.icon = ContextCompat.getDrawable(
									getApplicationContext(), R.drawable.between_text);
						else if(tc.typeText==HelperUI.TYPE_DIVIDER)
							co.icon = ContextCompat.getDrawable(
									getApplicationContext(), R.drawable.divider_text);
						else if(tc.typeText==HelperUI.TYPE_DUAL)
							co.icon = ContextCompat.getDrawable(
									getApplicationContext(), R.drawable.dual_text);
						else if(tc.typeText==HelperUI.TYPE_GRUNGE)
							co.icon = ContextCompat.getDrawable(
									getApplicationContext(), R.drawable.grunge_text);
						else
							co.icon = ContextCompat.getDrawable(
									getApplicationContext(), R.drawable.dual_text);
						list_co.add(co);
					}
					coa = new CustomOptionAdapter(getApplicationContext(), list_co);
					AlertDialog.Builder dialog_option = new AlertDialog.Builder(
							MainActivity.this);
					dialog_option.setTitle(R.string.edit);
					dialog_option.setAdapter(coa,
							new DialogInterface.OnClickListener() {
								
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the position in the option list, which equals the index of
							// the text to edit.
							openEditDialog(which);
						}
					});
					AlertDialog dialog_main = dialog_option.create();
					dialog_main.show();
				}
			}
		}
	};
	
	private View.OnClickListener clickFrame = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(loadingtv.getVisibility()==View.GONE){
				// Frame options need at least one text, because the frame is drawn around the
				// rendered texts.
				if(list_tc.size()==0)
					HelperUI.setWarningMessage(R.string.warning_no_text, 
							MainActivity.this);
				else{
					ArrayList<CustomOption> list_co;
					CustomOptionAdapter coa;
					CustomOption co_frame, co_color, co_background, co_pos, co_line;
					
					list_co = new ArrayList<CustomOption>();
					co_frame = new CustomOption();
					co_frame.icon = ContextCompat.getDrawable(getApplicationContext(), 
							R.drawable.select_frame);
					co_frame.title = getResources().getString(R.string.select_frame);
					list_co.add(co_frame);
					
					co_color = new CustomOption();
					co_color.icon = ContextCompat.getDrawable(getApplicationContext(), 
							R.drawable.color_frame);
					co_color.title = getResources().getString(R.string.color_frame);
					// The color, background and position options get one text color when frame is
					// null and another once a frame is chosen. This marks that they need a frame,
					// though they can still be tapped and then show a warning.
					co_color.colorText = frame == null ? Color.parseColor("#969696"):Color.parseColor("#2e2e2e");
					list_co.add(co_color);
					
					co_background = new CustomOption();
					co_background.icon = ContextCompat.getDrawable(getApplicationContext(), 
							R.drawable.color_frame);
					co_background.title = getResources().getString(R.string.color_background);
					co_background.colorText = frame == null ? Color.parseColor("#969696"):Color.parseColor("#2e2e2e");
					list_co.add(co_background);
					
					co_pos = new CustomOption();
					co_pos.icon = ContextCompat.getDrawable(getApplicationContext(), 
							R.drawable.frame_pos);
					co_pos.title = getResources().getString(R.string.frame_position);
					co_pos.colorText = frame == null ? Color.parseColor("#969696"):Color.parseColor("#2e2e2e");
					
					list_co.add(co_pos);
					
					co_line = new CustomOption();
					co_line.icon = ContextCompat.getDrawable(getApplicationContext(), 
							R.drawable.line_frame);
					co_line.title = getResources().getString(R.string.frame_line);
					// The line option has no frame-dependent color, and case 4 below opens it
					// without checking frame.
					list_co.add(co_line);
					
					coa = new CustomOptionAdapter(getApplicationContext(), list_co);
					
					AlertDialog.Builder dialog_option = new AlertDialog.Builder(
							MainActivity.this);
					dialog_option.setTitle(R.string.frame);
					dialog_option.setAdapter(coa,
							new DialogInterface.OnClickListener() {
								
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which follows the order the options were added: 0 pick frame, 1
							// frame color, 2 frame background, 3 position, 4 line. Index 0 lands
							// in default.
							switch(which){
								case 1://color frame
									if(frame==null)
										HelperUI.setWarningMessage(R.string.warning_select_frame, 
												MainActivity.this);
									else
										selectColorFrame();
									break;
								case 2://background frame
									if(frame==null)
										HelperUI.setWarningMessage(R.string.warning_select_frame, 
												MainActivity.this);
									else
										selectbackgroundFrame();
									break;
								case 3://frame position
									if(frame==null)
										HelperUI.setWarningMessage(R.string.warning_select_frame, 
												MainActivity.this);
									else{
										Intent i;
										
										// FramePositionActivity receives the whole design under
										// the same keys createListTC reads. Only positionFrame
										// comes back, handled under REQ_POS_FRAME.
										i = new Intent(MainActivity.this, FramePositionActivity.class);
										
										i.putExtra("textInputArray", textInputArray);
										i.putExtra("fontArray", fontArray);
										i.putExtra("textSizeArrayArray", textSizeArray);
										i.putExtra("widthArray", widthArray);
										i.putExtra("heightArray", heightArray);
										i.putExtra("widthTextArray", widthTextArray);
										i.putExtra("foregroundArray", foregroundArray);
										i.putExtra("backgroundArray", backgroundArray);
										i.putExtra("scaleXArray", scaleXArray);
										i.putExtra("scaleYArray", scaleYArray);
										i.putExtra("centerYArray", centerYArray);
										i.putExtra("styleArray", styleArray);
										i.putExtra("styleAssetArray", styleAssetArray);
										i.putExtra("borderArray", borderArray);
										
										i.putExtra("frame", frame);
										i.putExtra("colorFrame", colorFrame);
										i.putExtra("backgroundFrame", backgroundFrame);
										i.putExtra("positionFrame", positionFrame);
										i.putExtra("typeTextArray", typeTextArray);
										putArrays2(i);
										
										startActivityForResult(i, REQ_POS_FRAME);
									}
									break;
								case 4://line frame
									setLineFrame();
									break;
								// Position 0, the frame picker, needs no frame to be chosen first.
								default:
									selectFrame();
							}
						}
					});
					AlertDialog dialog_main = dialog_option.create();
					dialog_main.show();
				}
			}
		}
	};
	
	private View.OnClickListener clickSave = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(loadingtv.getVisibility()==View.GONE){
				// Saving needs at least one text.
				if(list_tc.size()==0)
					HelperUI.setWarningMessage(R.string.warning_no_text, 
							MainActivity.this);
				else{
					String fileName;
					
					// A design opened with fileQuote is written back under that same name.
					// Otherwise a new name is built from the millisecond clock, for example 123456
					// gives qdesign_123456.png, so each new save creates a new file.
					fileName = fileQuote!=null?fileQuote:"qdesign_" + Long.toString(System.currentTimeMillis()) +".png";
		    		new TaskSaving().execute(fileName);
				}
			}
		}
	};
	
	private View.OnClickListener clickShare = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(loadingtv.getVisibility()==View.GONE){
				if(list_tc.size()==0)
					HelperUI.setWarningMessage(R.string.warning_no_text, 
							MainActivity.this);
				else
					new TaskSharing().execute("tmp_qdesign_share.png");
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled editor or any result other than RESULT_OK leaves the design unchanged.
		if(resultCode==RESULT_OK){
			TextComp tc;
			
			switch(requestCode){
				case REQ_EDIT:
					tc = getTextCompFromResult(data);
					foregroundTemp = data.getIntExtra("foregroundTemp", Color.BLACK);
	            	backgroundTemp = data.getIntExtra("backgroundTemp", Color.WHITE);
					
	            	// indexEdit echoes the value openEditDialog sent, so the edited text replaces
	            	// itself in place. If the extra is missing, index 0 is replaced.
	            	int index_edit = data.getIntExtra("indexEdit", 0);
	            	list_tc.set(index_edit, tc);
					// The arrays and color list must be rebuilt after every change to list_tc. The
					// render follows in onResume.
					createDataArray();
					break;
				case REQ_POS_FRAME:
					// The position editor changes only the position; the texts and arrays stay as
					// they were.
					positionFrame = data.getIntExtra("positionFrame", 0);
					break;
				// Add path: the new text is appended at the end, so it is drawn after the existing
				// ones.
				default://add
					tc = getTextCompFromResult(data);
					foregroundTemp = data.getIntExtra("foregroundTemp", Color.BLACK);
	            	backgroundTemp = data.getIntExtra("backgroundTemp", Color.WHITE);
	            	list_tc.add(tc);
					// For the first text, when no frame has been chosen yet, the frame color
					// follows the text: its foreground, or its background when the foreground is
					// transparent. For example, a text returned with a transparent foreground and
					// a black background sets colorFrame to black. The frame background becomes
					// transparent.
					if(list_tc.size()==1 && frame==null){
						colorFrame = tc.foreground==Color.TRANSPARENT ? tc.background:tc.foreground;
						backgroundFrame = Color.TRANSPARENT;
					}
					createDataArray();
			}
		}
	}
	
	@Override
	public void finish() {
		// Because finish is overridden, every way of closing, including the finish after a save
		// that returns a result, removes the temporary share file.
		if(fileShare!=null)
			if(fileShare.exists())
				fileShare.delete();
        super.finish();
    }
	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation before leaving, so an unsaved design is not dropped by one
		// key press. The cancel button only closes the dialog.
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(R.string.back_home);
		alertbox.setCancelable(true);
		alertbox.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MainActivity.this.finish();
			}
		});
		alertbox.setNegativeButton(getResources().getString(android.R.string.cancel), null);
		
		AlertDialog dialog = alertbox.create();
		dialog.show();
    }
	
	/**
	 * Builds a TextComp from an editor's result extras. Missing numbers fall back to fixed
	 * defaults, for example textSize 100, width 800, height 200, widthText 400, scales 1 and
	 * border 30. styleAsset, folderStyle and textInput2 become empty strings and font2 becomes
	 * "Coolvetica.ttf" when absent, so those array slots never hold null.
	 */
	private TextComp getTextCompFromResult(Intent data){
		TextComp tc;
		
		tc = new TextComp();
		tc.textInput = data.getStringExtra("textInput");
        tc.font = data.getStringExtra("font");
        tc.textSize = data.getIntExtra("textSize", 100);
		tc.width = data.getIntExtra("width", 800);
		tc.height = data.getIntExtra("height", 200);
		tc.widhText = data.getIntExtra("widthText", 400);
		tc.scaleX = data.getFloatExtra("scaleX", 1);
		tc.scaleY = data.getFloatExtra("scaleY", 1);
        tc.foreground = data.getIntExtra("foreground", Color.BLACK);
        tc.background = data.getIntExtra("background", Color.TRANSPARENT);
        tc.centerY = data.getIntExtra("centerY", 0);
        tc.style = data.getIntExtra("style", 1);
        
        tc.styleAsset = data.getStringExtra("styleAsset");
        if(tc.styleAsset==null)
        	tc.styleAsset = "";
        
        // A result without a type is treated as block text.
        tc.typeText = data.getIntExtra("typeText", HelperUI.TYPE_BLOCK);
        tc.folderStyle = data.getStringExtra("folderStyle");
        if(tc.folderStyle==null)
        	tc.folderStyle = "";
        
        tc.border = data.getIntExtra("border", 30);
        
        tc.textInput2 = data.getStringExtra("textInput2");
        if(tc.textInput2==null)
        	tc.textInput2 = "";
        tc.font2 = data.getStringExtra("font2");
        if(tc.font2==null)
        	tc.font2 = "Coolvetica.ttf";
        tc.textSize2 = data.getIntExtra("textSize2", 100);
        tc.scaleX2 = data.getFloatExtra("scaleX2", 1);
		tc.scaleY2 = data.getFloatExtra("scaleY2", 1);
        tc.foreground2 = data.getIntExtra("foreground2", Color.BLACK);
        tc.background2 = data.getIntExtra("background2", Color.TRANSPARENT);
        tc.centerY2 = data.getIntExtra("centerY2", 0);
        tc.style2 = data.getIntExtra("style2", 1);
        
		return tc;
	}
	
	/**
	 * Reallocates every parallel array at the current size of list_tc and copies each field
	 * across, so it must run after every add, edit or delete. An empty list yields zero-length
	 * arrays rather than null.
	 */
	private void createDataArray(){
        int size = list_tc.size();

    	textInputArray = new String[size];
    	fontArray = new String[size];
    	textSizeArray = new int[size];
    	widthArray = new int[size];
    	heightArray = new int[size];
    	widthTextArray = new int[size];
    	scaleXArray = new float[size];
    	scaleYArray = new float[size];
    	foregroundArray = new int[size];
    	backgroundArray = new int[size];
    	centerYArray = new int[size];
    	styleArray = new int[size];
    	styleAssetArray = new String[size];
    	typeTextArray = new int[size];
    	borderArray = new int[size];
    	folderStyleArray = new String[size];
    	
    	textInputArray2 = new String[size];
    	fontArray2 = new String[size];
    	textSizeArray2 = new int[size];
    	scaleXArray2 = new float[size];
    	scaleYArray2 = new float[size];
    	foregroundArray2 = new int[size];
    	backgroundArray2 = new int[size];
    	centerYArray2 = new int[size];
    	styleArray2 = new int[size];
    	
        // Slot i of every array describes list_tc.get(i); createListTC relies on this when it
        // reads the arrays back.
        for(int i=0; i<size; i++){
        	TextComp tc = list_tc.get(i);

            textInputArray[i] = tc.textInput;
            fontArray[i] = tc.font;
            textSizeArray[i] = tc.textSize;
            widthArray[i] = tc.width;
            heightArray[i] = tc.height;
            widthTextArray[i] = tc.widhText;
            scaleXArray[i] = tc.scaleX;
            scaleYArray[i] = tc.scaleY;
            foregroundArray[i] = tc.foreground;
            backgroundArray[i] = tc.background;
            centerYArray[i] = tc.centerY;
            styleArray[i] = tc.style;
            styleAssetArray[i] = tc.styleAsset;
            borderArray[i] = tc.border;
            typeTextArray[i] = tc.typeText;
            folderStyleArray[i] = tc.folderStyle;
            
            textInputArray2[i] = tc.textInput2;
            fontArray2[i] = tc.font2;
            textSizeArray2[i] = tc.textSize2;
            scaleXArray2[i] = tc.scaleX2;
            scaleYArray2[i] = tc.scaleY2;
            foregroundArray2[i] = tc.foreground2;
            backgroundArray2[i] = tc.background2;
            centerYArray2[i] = tc.centerY2;
            styleArray2[i] = tc.style2;
        }
        // Recomputes the color choices from the colors of all texts, so the frame menus always
        // offer the current texts' colors.
        list_color = BitmapEncoder.getListSelectedColors(this, getColors(list_tc));
    }
	
	/**
	 * Puts the arrays of the dual texts' second parts under the keys createListTC reads.
	 */
	private void putArrays2(Intent i){
		// The second-part arrays go under the QuoteIntent key constants, while the main arrays use
		// literal keys.
		i.putExtra(QuoteIntent.id_textInputArray2, textInputArray2);
		i.putExtra(QuoteIntent.id_fontArray2, fontArray2);
		i.putExtra(QuoteIntent.id_textSizeArray2, textSizeArray2);
		i.putExtra(QuoteIntent.id_foregroundArray2, foregroundArray2);
		i.putExtra(QuoteIntent.id_backgroundArray2, backgroundArray2);
		i.putExtra(QuoteIntent.id_scaleXArray2, scaleXArray2);
		i.putExtra(QuoteIntent.id_scaleYArray2, scaleYArray2);
		i.putExtra(QuoteIntent.id_centerYArray2, centerYArray2);
		i.putExtra(QuoteIntent.id_styleArray2, styleArray2);
	}
	
	/**
	 * Does nothing unless the bundle has textInputArray; then it clears list_tc and rebuilds it
	 * from the arrays. Every array read here must be present and at least as long as
	 * textInputArray, because each one is indexed up to that length.
	 */
	private void createListTC(Bundle extras){
		if(extras!=null){
			if(extras.getStringArray("textInputArray")!=null){
				// Clearing first lets the second call in onCreate replace, rather than add to, the
				// texts from the launch extras.
				list_tc.clear();
				textInputArray = extras.getStringArray("textInputArray");
				fontArray = extras.getStringArray("fontArray");
				textSizeArray = extras.getIntArray("textSizeArrayArray");
				widthArray = extras.getIntArray("widthArray");
				heightArray = extras.getIntArray("heightArray");
				widthTextArray = extras.getIntArray("widthTextArray");
				foregroundArray = extras.getIntArray("foregroundArray");
				backgroundArray = extras.getIntArray("backgroundArray");
				scaleXArray = extras.getFloatArray("scaleXArray");
				scaleYArray = extras.getFloatArray("scaleYArray");
				centerYArray = extras.getIntArray("centerYArray");
				styleArray = extras.getIntArray("styleArray");
				styleAssetArray = extras.getStringArray("styleAssetArray");
				borderArray = extras.getIntArray("borderArray");

				// Missing ints read as 0, which equals Color.TRANSPARENT. colorFrame and lineFrame
				// therefore default to transparent, meaning no line for lineFrame.
				foregroundTemp = extras.getInt("foregroundTemp");
				backgroundTemp = extras.getInt("backgroundTemp");
				
				frame = extras.getString("frame");
				colorFrame = extras.getInt("colorFrame");
				backgroundFrame = extras.getInt("backgroundFrame", Color.TRANSPARENT);
				positionFrame = extras.getInt("positionFrame", 0);
				lineFrame = extras.getInt("lineFrame");
				
				// Absent in a fresh design, so saving then creates a new timestamped file.
				fileQuote = extras.getString("fileQuote");
				typeTextArray = extras.getIntArray("typeTextArray");
				folderStyleArray = extras.getStringArray("folderStyle");
				
				textInputArray2 = extras.getStringArray(QuoteIntent.id_textInputArray2);
				fontArray2 = extras.getStringArray(QuoteIntent.id_fontArray2);
				textSizeArray2 = extras.getIntArray(QuoteIntent.id_textSizeArray2);
				scaleXArray2 = extras.getFloatArray(QuoteIntent.id_scaleXArray2);
				scaleYArray2 = extras.getFloatArray(QuoteIntent.id_scaleYArray2);
				foregroundArray2 = extras.getIntArray(QuoteIntent.id_foregroundArray2);
				backgroundArray2 = extras.getIntArray(QuoteIntent.id_backgroundArray2);
				centerYArray2 = extras.getIntArray(QuoteIntent.id_centerYArray2);
				styleArray2 = extras.getIntArray(QuoteIntent.id_styleArray2);
				
				for(int i=0; i<textInputArray.length; i++){
					TextComp tc = new TextComp();
					
					tc.textInput = textInputArray[i];
					tc.font = fontArray[i];
					tc.textSize = textSizeArray[i];
					tc.width = widthArray[i];
					tc.widhText = widthTextArray[i];
					tc.height = heightArray[i];
					tc.foreground = foregroundArray[i];
					tc.background = backgroundArray[i];
					tc.scaleX = scaleXArray[i];
					tc.scaleY = scaleYArray[i];
					tc.centerY = centerYArray[i];
					tc.border = borderArray[i];
					
					tc.style = styleArray[i];
					tc.styleAsset = styleAssetArray[i];
					
					tc.typeText = typeTextArray[i];
					tc.folderStyle = folderStyleArray[i];
					
					tc.textInput2 = textInputArray2[i];
					tc.font2 = fontArray2[i];
					tc.textSize2 = textSizeArray2[i];
					tc.scaleX2 = scaleXArray2[i];
					tc.scaleY2 = scaleYArray2[i];
					tc.foreground2 = foregroundArray2[i];
					tc.background2 = backgroundArray2[i];
					tc.centerY2 = centerYArray2[i];
					tc.style2 = styleArray2[i];
					
					list_tc.add(tc);
				}
				// An empty design gets an empty color list, so the frame menus see size 0 and open
				// the multi-color menu path.
				if(list_tc.size()>0)
					list_color = BitmapEncoder.getListSelectedColors(this, getColors(list_tc));
				else
					list_color = new ArrayList<CustomOption>();
			}
		}
	}
	
	/**
	 * Packs two colors per text, background then foreground. For texts A and B the result is
	 * [A.background, A.foreground, B.background, B.foreground], so its length is twice the list
	 * size.
	 */
	private int[] getColors(ArrayList<TextComp> list){
		int c[] = new int[list.size()*2], y=0;
		
		for(int i=0; i<list_tc.size(); i++){
			TextComp tc = list.get(i);
			
			c[y++] = tc.background;
			c[y++] = tc.foreground;
		}
        return c;
    }
	
	/**
	 * Lets the user pick a frame from the thumbnails in the asset folder frame/thumb. A pick sets
	 * frame from the file name and re-renders right away.
	 */
	private void selectFrame(){
		final ArrayList<String> list_frame = HelperUI
					.getListAssetFiles("frame/thumb", this);
		
		final Dialog frame_dialog = new Dialog(this);
		GridView gv;
		GridViewAdapter adapter_frame;
		
		frame_dialog.setTitle(R.string.frame);
		frame_dialog.setContentView(R.layout.grid_image_dialog);
		gv = (GridView) frame_dialog.findViewById(R.id.imageAssetGridView);
		adapter_frame = new GridViewAdapter(this, R.layout.grid_item_layout, list_frame, true);
		// The adapter loads each thumbnail from this folder plus the names in list_frame.
		adapter_frame.folderAsset = "frame/thumb/";
		gv.setAdapter(adapter_frame);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				frame = list_frame.get(position);
				// Any new pick, including no frame, starts at position 0.
				positionFrame = 0;
				// the first thumbnail stands for "no frame"
				if(frame.equalsIgnoreCase("000.jpg"))
					frame = null;
				frame_dialog.dismiss();
				// Renders right away, because there is no activity result that would trigger
				// onResume.
				new TaskArt(iv).execute(true);
			}
		});
		frame_dialog.show();
	}
	
	/**
	 * Offers two ways to set the frame color: position 0 opens a free color picker, and position 1
	 * chooses among the texts' own colors.
	 */
	private void selectColorFrame(){
		ArrayList<CustomOption> list_co;
		CustomOptionAdapter coa;
		CustomOption co_color, co_selected;
		
		list_co = new ArrayList<CustomOption>();
		co_color = new CustomOption();
		co_color.icon = ContextCompat.getDrawable(getApplicationContext(), 
				R.drawable.select_color);
		co_color.title = getResources().getString(R.string.color_chooser);
		list_co.add(co_color);
		
		co_selected = new CustomOption();
		// With exactly one derived color, the option shows that color's icon and text color, and
		// picking it applies the color without a submenu.
		co_selected.icon = list_color.size()==1 ? list_color.get(0).icon:ContextCompat.getDrawable(
				getApplicationContext(), R.drawable.selected_color);
		co_selected.title = getResources().getString(R.string.selected_color);
		if(list_color.size()==1)
			co_selected.colorText = list_color.get(0).colorText;
		list_co.add(co_selected);
		
		coa = new CustomOptionAdapter(getApplicationContext(), list_co);
		AlertDialog.Builder dialog_option = new AlertDialog.Builder(
				MainActivity.this);
		dialog_option.setTitle(R.string.color_frame);
		dialog_option.setAdapter(coa,
				new DialogInterface.OnClickListener() {
					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The nested if binds its else to the size check. The outer else below therefore
				// handles position 0, the free picker.
				if(which==1)//selected color
					if(list_color.size()==1){
						colorFrame = list_color.get(0).colorText;
						new TaskArt(iv).execute(true);
					}
					else{
						SelectedColorMenu scm;
						
						// The menu calls selectColor with the chosen color; the override stores it
						// and re-renders.
						scm = new SelectedColorMenu(MainActivity.this, list_color, 
								R.string.color_frame){
							@Override
							protected void selectColor(int color){
								colorFrame = color;
								new TaskArt(iv).execute(true);
                        	}
						}; 
					}
				else{
					AmbilWarnaDialog.OnAmbilWarnaListener selected_listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {}

                        @Override
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                        	colorFrame = color;
							new TaskArt(iv).execute(true);
                        }
	                };
	                // The picker opens at the current frame color. Cancel changes nothing.
	                new AmbilWarnaDialog(MainActivity.this, colorFrame, selected_listener).show();
				}
			}
		});
		AlertDialog dialog_main = dialog_option.create();
		dialog_main.show();
	}
	
	/**
	 * Like selectColorFrame, but for the fill behind the frame. It adds a third option to make it
	 * transparent.
	 */
	private void selectbackgroundFrame(){
		ArrayList<CustomOption> list_co;
		CustomOptionAdapter coa;
		CustomOption co_color, co_selected, co_transparent;
		
		list_co = new ArrayList<CustomOption>();
		co_color = new CustomOption();
		co_color.icon = ContextCompat.getDrawable(getApplicationContext(), 
				R.drawable.select_color);
		co_color.title = getResources().getString(R.string.color_chooser);
		list_co.add(co_color);
		
		co_selected = new CustomOption();
		co_selected.icon = list_color.size()==1 ? list_color.get(0).icon:ContextCompat.getDrawable(
				getApplicationContext(), R.drawable.selected_color);
		co_selected.title = getResources().getString(R.string.selected_color);
		if(list_color.size()==1)
			co_selected.colorText = list_color.get(0).colorText;
		list_co.add(co_selected);
		
		// The transparent option appears only when the background is not already transparent, so
		// which can be 2 only in that case.
		if(backgroundFrame!=Color.TRANSPARENT){
			co_transparent = new CustomOption();
			co_transparent.icon = ContextCompat.getDrawable(getApplicationContext(), 
					R.drawable.transparent_color);
			co_transparent.title = getResources().getString(R.string.transparent_background);
			list_co.add(co_transparent);
		}
		
		coa = new CustomOptionAdapter(getApplicationContext(), list_co);
		AlertDialog.Builder dialog_option = new AlertDialog.Builder(
				MainActivity.this);
		dialog_option.setTitle(R.string.color_background);
		dialog_option.setAdapter(coa,
				new DialogInterface.OnClickListener() {
					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Positions: 0 free picker (default), 1 the texts' colors, 2 transparent.
				switch(which){
					case 1:
						if(list_color.size()==1){
							backgroundFrame = list_color.get(0).colorText;
							new TaskArt(iv).execute(true);
						}
						else{
							SelectedColorMenu scm;
							
							scm = new SelectedColorMenu(MainActivity.this, list_color, 
									R.string.color_background){
								@Override
								protected void selectColor(int color){
									backgroundFrame = color;
									new TaskArt(iv).execute(true);
	                        	}
							};
						}
						break;
					case 2:
						// Setting transparent re-renders at once; the next menu will then leave
						// out this option.
						backgroundFrame = Color.TRANSPARENT;
						new TaskArt(iv).execute(true);
						break;
					default:
						AmbilWarnaDialog.OnAmbilWarnaListener selected_listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
			                        @Override
			                        public void onCancel(AmbilWarnaDialog dialog) {}

			                        @Override
			                        public void onOk(AmbilWarnaDialog dialog, int color) {
			                        	backgroundFrame = color;
			                            new TaskArt(iv).execute(true);
			                        }
				                };
				        new AmbilWarnaDialog(MainActivity.this, backgroundFrame, selected_listener).show();
				}
			}
		});
		AlertDialog dialog_main = dialog_option.create();
		dialog_main.show();
	}
	
	/**
	 * Sets the frame line color with the same three choices as the background. Color.TRANSPARENT
	 * means no line is drawn.
	 */
	private void setLineFrame(){
		ArrayList<CustomOption> list_co;
		CustomOptionAdapter coa;
		CustomOption co_line, co_selected, co_transparent;
		
		list_co = new ArrayList<CustomOption>();
		co_line = new CustomOption();
		co_line.icon = ContextCompat.getDrawable(getApplicationContext(), 
				R.drawable.select_color);
		co_line.title = getResources().getString(R.string.color_chooser);
		list_co.add(co_line);
		
		co_selected = new CustomOption();
		co_selected.icon = list_color.size()==1 ? list_color.get(0).icon:ContextCompat.getDrawable(
				getApplicationContext(), R.drawable.selected_color);
		co_selected.title = getResources().getString(R.string.selected_color);
		if(list_color.size()==1)
			co_selected.colorText = list_color.get(0).colorText;
		list_co.add(co_selected);
		
		// The no-line option appears only while a line is set, so which can be 2 only then.
		if(lineFrame!=Color.TRANSPARENT){
			co_transparent = new CustomOption();
			co_transparent.icon = ContextCompat.getDrawable(getApplicationContext(), 
					R.drawable.transparent_color);
			co_transparent.title = getResources().getString(R.string.no_frame_line);
			list_co.add(co_transparent);
		}
		coa = new CustomOptionAdapter(getApplicationContext(), list_co);
		AlertDialog.Builder dialog_option = new AlertDialog.Builder(
				MainActivity.this);
		dialog_option.setTitle(R.string.frame_line);
		dialog_option.setAdapter(coa,
				new DialogInterface.OnClickListener() {
					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Positions: 0 free picker (default), 1 the texts' colors, 2 no line.
				switch(which){
					case 1:
						if(list_color.size()==1){
							lineFrame = list_color.get(0).colorText;
							new TaskArt(iv).execute(true);
						}
						else{
							SelectedColorMenu scm;
							scm = new SelectedColorMenu(MainActivity.this, list_color, 
									R.string.frame_line){
								@Override
								protected void selectColor(int color){
									lineFrame = color;
									new TaskArt(iv).execute(true);
	                        	}
							}; 
						}
						break;
					case 2:
						lineFrame = Color.TRANSPARENT;
						new TaskArt(iv).execute(true);
						break;
					default:
						AmbilWarnaDialog.OnAmbilWarnaListener color_listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
                        @Override
                        public void onCancel(AmbilWarnaDialog dialog) {}

			                        @Override
			                        public void onOk(AmbilWarnaDialog dialog, int color) {
			                        	lineFrame = color;
			                            new TaskArt(iv).execute(true);
			                        }
				                };
				        new AmbilWarnaDialog(MainActivity.this, lineFrame, color_listener).show();
				}
			}
		});
		AlertDialog dialog_main = dialog_option.create();
		dialog_main.show();
	}
	
	/**
	 * Shows a preview of one text with edit and delete buttons. index_edit is captured when the
	 * dialog opens and is used by both buttons.
	 */
	private void openEditDialog(final int index_edit){
		final Dialog edit_dialog = new Dialog(this);
		ImageView preview;
		Button editbtn, delbtn;
			
		edit_dialog.setContentView(R.layout.edit_dialog_layout);
		edit_dialog.setTitle(R.string.preview);
		
		preview = (ImageView) edit_dialog.findViewById(R.id.previewEditImageView);
		editbtn = (Button) edit_dialog.findViewById(R.id.editQuoteButton);
		delbtn = (Button) edit_dialog.findViewById(R.id.delQuoteButton);
		
		TextComp tc;

		// The preview uses the renderer matching the type. Ribbon and grunge share ribbonText, and
		// dual uses blockTextMulti. A type not listed leaves the preview without an image.
		tc = list_tc.get(index_edit);
		if(tc.typeText==HelperUI.TYPE_BLOCK)
			preview.setImageBitmap(BitmapEncoder.blockText(tc, 
						getAssets()));
		else if(tc.typeText==HelperUI.TYPE_RIBBON || tc.typeText==HelperUI.TYPE_GRUNGE)
			preview.setImageBitmap(BitmapEncoder.ribbonText(tc, 
						getAssets()));
		else if(tc.typeText==HelperUI.TYPE_BETWEEN)
			preview.setImageBitmap(BitmapEncoder.betweenText(tc, 
					getAssets()));
		else if(tc.typeText==HelperUI.TYPE_DIVIDER)
			preview.setImageBitmap(BitmapEncoder.dividerText(tc, 
								getAssets()));
		else if(tc.typeText==HelperUI.TYPE_DUAL)
			preview.setImageBitmap(BitmapEncoder.blockTextMulti(tc, 
					getAssets()));
		
		// Edit reopens the editor matching the text's type. Between and divider texts share
		// TextEditorBetweenActivity, and ribbon and grunge share TextEditorRibbonActivity.
		editbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = null;
				
				edit_dialog.dismiss(); 
				TextComp tc = list_tc.get(index_edit);
				if(tc.typeText==HelperUI.TYPE_BLOCK)
					i = new Intent(MainActivity.this, TextEditorActivity.class);
				else if(tc.typeText==HelperUI.TYPE_RIBBON || tc.typeText==HelperUI.TYPE_GRUNGE)
					i = new Intent(MainActivity.this, TextEditorRibbonActivity.class);
				else if(tc.typeText==HelperUI.TYPE_BETWEEN)
					i = new Intent(MainActivity.this, TextEditorBetweenActivity.class);
				else if(tc.typeText==HelperUI.TYPE_DIVIDER)
					i = new Intent(MainActivity.this, TextEditorBetweenActivity.class);
				else if(tc.typeText==HelperUI.TYPE_DUAL)
					i = new Intent(MainActivity.this, TextEditorMultiActivity.class);
				
				i.putExtra("textInput", tc.textInput);
				i.putExtra("font", tc.font);
				i.putExtra("width", tc.width);
				i.putExtra("widthText", tc.widhText);
				i.putExtra("height", tc.height);
				i.putExtra("background", tc.background);
		    	i.putExtra("foreground", tc.foreground);
		    	// The temp colors start as this text's own colors, and the editor's result copies
		    	// them back into foregroundTemp and backgroundTemp.
		    	i.putExtra("foregroundTemp", tc.foreground);
		    	i.putExtra("backgroundTemp", tc.background);
			    i.putExtra("textSize", tc.textSize);
			    i.putExtra("scaleX", tc.scaleX);
			    i.putExtra("scaleY", tc.scaleY);
			    i.putExtra("centerY", tc.centerY);
			    i.putExtra("style", tc.style);
			    i.putExtra("styleAsset", tc.styleAsset);
			    i.putExtra("border", tc.border);
			    
			    // Sent so the result can replace this exact slot in onActivityResult.
			    i.putExtra("indexEdit", index_edit);
			    // Passes the fonts of all texts in the design, alongside the texts' colors below.
			    i.putExtra("selectedFonts", fontArray);
			    i.putExtra("folderStyle", tc.folderStyle);
		    	i.putExtra("typeText", tc.typeText);
			    
			    // Only dual texts send their second part; other editors get just the first-part
			    // fields.
			    if(tc.typeText==HelperUI.TYPE_DUAL){
			    	i.putExtra("textInput2", tc.textInput2);
			    	i.putExtra("font2", tc.font2);
			    	i.putExtra("textSize2", tc.textSize2);
			    	
			    	i.putExtra("foreground2", tc.foreground2);
				    i.putExtra("background2", tc.background2);
				    
				    i.putExtra("scaleX2", tc.scaleX2);
				    i.putExtra("scaleY2", tc.scaleY2);
				    i.putExtra("centerY2", tc.centerY2);
				    i.putExtra("style2", tc.style2);
			    }
			    
			    // Passes two colors per text, in the layout getColors produces.
			    if(list_tc.size()>0)
			    	i.putExtra("selectedColor", getColors(list_tc));
			    startActivityForResult(i, REQ_EDIT);
			}
		});
		
		delbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edit_dialog.dismiss(); 

				// After removing the text, the arrays and color list must be rebuilt before any
				// render or save reads them.
				list_tc.remove(index_edit);
				createDataArray();
				// With no texts left, the placeholder drawable is restored instead of rendering an
				// empty design.
				if(list_tc.size()==0){
				    	Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), 
				    			R.drawable.main_view);
				    	iv.setImageDrawable(drawable);
				}
				else
					new TaskArt(iv).execute(true);
			}
		});
		edit_dialog.show();
	}
	
	/**
	 * Picks the starting settings for a new text of the given type. It scans from the newest text
	 * backwards and returns cloneThis() of the first one with that type. Otherwise it makes a new
	 * TextComp and applies colors for the type, plus textSize 55 and height 170 for between and
	 * divider. Example: for texts [block, ribbon, block], asking for block uses index 2.
	 */
	private TextComp existTextComp(ArrayList<TextComp> list, int typeText){
		int i = list.size() - 1;
		TextComp tc = null;
		
		// reuse the settings of the latest text of the same type
		while(i>-1){
			TextComp item = list.get(i);
			if(item.typeText==typeText){
				tc = item.cloneThis();
				break;
			}
			i--;
		}
		if(tc==null){
			tc = new TextComp();
			if(typeText==HelperUI.TYPE_RIBBON){
				tc.foreground = Color.WHITE;
				tc.background = Color.BLACK;
			}
			else if(typeText==HelperUI.TYPE_GRUNGE){
				// Grunge starts with a transparent foreground, the case in which the first-text
				// frame color in onActivityResult uses the background instead.
				tc.foreground = Color.TRANSPARENT;
				tc.background = Color.BLACK;
			}
			else if(typeText==HelperUI.TYPE_BETWEEN || typeText==HelperUI.TYPE_DIVIDER){
				tc.textSize = 55;
				tc.height = 170;
				tc.foreground = Color.BLACK;
				tc.background = Color.TRANSPARENT;
			}
		}
		return tc;
	}
	
	/**
	 * Runs on a worker thread from both save and share. It ensures the folder "Quote Designer"
	 * exists under external storage, then renders and writes the design. It returns the file, or
	 * null when saveImage reports failure.
	 */
	private File fileSave(String fileName){
    	File f = null, folder = new File(Environment.getExternalStorageDirectory(), "Quote Designer");
	    	
	    	// mkdir is attempted when the path is missing or is not a directory.
	    	if(!folder.exists())
	    		folder.mkdir();
	    	else if(!folder.isDirectory())
				folder.mkdir();
	    	f = new File(Environment.getExternalStorageDirectory(), "Quote Designer" + "/" + fileName);
	    	
	    	// Uses qc as TaskArt last filled it. Every frame change runs TaskArt, so the saved
	    	// image carries the frame settings shown on screen.
	    	Bitmap save = BitmapEncoder.createQuote(list_tc, getAssets(), qc);
	    	if(BitmapEncoder.saveImage(save, f)){
	    		// Only the fixed share name is remembered for deletion; ordinary saves stay on
	    		// disk.
	    		if(fileName.equalsIgnoreCase("tmp_qdesign_share.png"))
	    			fileShare = f;
	    	}
	    	else
	    		f=null;
    	return f;
    }
	
	/**
	 * Shows the text-type menu. The order the options are added here (block, ribbon, between,
	 * divider, grunge, dual) must match cases 0 to 5 of the switch below.
	 */
	private void addTextMenu(){
    	ArrayList<CustomOption> list_co;
    	CustomOptionAdapter coa;
    	CustomOption co_block, co_ribbon, co_between, co_divider, co_grunge, co_multi;
    	
    	list_co = new ArrayList<CustomOption>();
    	co_block = new CustomOption();
    	co_block.icon = ContextCompat.getDrawable(this, R.drawable.block_text);
    	co_block.title = getResources().getString(R.string.block_text);
    	list_co.add(co_block);
    	
    	co_ribbon = new CustomOption();
    	co_ribbon.icon = ContextCompat.getDrawable(this, R.drawable.ribbon_text);
    	co_ribbon.title = getResources().getString(R.string.robbon_text);
    	list_co.add(co_ribbon);
    	
    	co_between = new CustomOption();
    	co_between.icon = ContextCompat.getDrawable(this, R.drawable.between_text);
    	co_between.title = getResources().getString(R.string.between_text);
    	list_co.add(co_between);
    	
    	co_divider = new CustomOption();
    	co_divider.icon = ContextCompat.getDrawable(this, R.drawable.divider_text);
    	co_divider.title = getResources().getString(R.string.divider_text);
    	list_co.add(co_divider);
    	
    	co_grunge = new CustomOption();
    	co_grunge.icon = ContextCompat.getDrawable(this, R.drawable.grunge_text);
    	co_grunge.title = getResources().getString(R.string.grunge_text);
    	list_co.add(co_grunge);
    	
    	co_multi = new CustomOption();
    	co_multi.icon = ContextCompat.getDrawable(this, R.drawable.dual_text);
    	co_multi.title = getResources().getString(R.string.dual_text);
    	list_co.add(co_multi);
    	
    	coa = new CustomOptionAdapter(getApplicationContext(), list_co);
    	AlertDialog.Builder dialog_text_type = new AlertDialog.Builder(
				MainActivity.this);
    	dialog_text_type.setTitle(R.string.text_type);
    	dialog_text_type.setAdapter(coa,
				new DialogInterface.OnClickListener() {
					
          @Override
          public void onClick(DialogInterface dialog, int which) {
          	// Only grunge changes the folder. Block, ribbon, between, divider and dual all send
          	// "ribbon".
          	String style_folder = "ribbon";
          	Intent i;
          	int typeText = HelperUI.TYPE_BLOCK;
          	
          	switch(which){
          		case 1:
          			typeText = HelperUI.TYPE_RIBBON;
          			i = new Intent(MainActivity.this, TextEditorRibbonActivity.class);
          			style_folder = "ribbon";
          			break;
          		case 2:
          			typeText = HelperUI.TYPE_BETWEEN;
          			i = new Intent(MainActivity.this, TextEditorBetweenActivity.class);
          			break;
          		case 3:
          			typeText = HelperUI.TYPE_DIVIDER;
          			i = new Intent(MainActivity.this, TextEditorBetweenActivity.class);
          			break;
          		case 4:
          			typeText = HelperUI.TYPE_GRUNGE;
          			i = new Intent(MainActivity.this, TextEditorRibbonActivity.class);
          			style_folder = "grunge";
          			break;
          		case 5:
          			typeText = HelperUI.TYPE_DUAL;
          			i = new Intent(MainActivity.this, TextEditorMultiActivity.class);
          			break;
          		default:
          			typeText = HelperUI.TYPE_BLOCK;
					i = new Intent(MainActivity.this, TextEditorActivity.class);
          	}
          	// Seeds the editor from the newest text of the same type, so a new text starts with
          	// the look of the previous one of that kind.
          	TextComp tc = existTextComp(list_tc, typeText);
          	    	
          	// Default text shown in the editor for a new entry.
          	i.putExtra("textInput", "Quote Designer");
          	i.putExtra("scaleX", tc.scaleX);
          	i.putExtra("scaleY", tc.scaleY);
          	i.putExtra("centerY", tc.centerY);
        	i.putExtra("indexEdit", 0);
        	i.putExtra("style", tc.style);
        	i.putExtra("selectedFonts", fontArray);
          	i.putExtra("font", tc.font);
          	i.putExtra("textSize", tc.textSize);
          	i.putExtra("width", tc.width);
          	i.putExtra("widthText", tc.widhText);
          	i.putExtra("height", tc.height);
          	i.putExtra("foreground", tc.foreground);
          	i.putExtra("background", tc.background);
    	  	i.putExtra("foregroundTemp", tc.foreground);
    	  	i.putExtra("backgroundTemp", tc.background);
    	    i.putExtra("border", tc.border);
    	    i.putExtra("styleAsset", tc.styleAsset);
            i.putExtra("folderStyle", style_folder);
            i.putExtra("typeText", typeText);
            
            // A dual text overrides the shared extras. Both parts start from the same reused
            // settings, with opposite colors: white on black for the first part and black on white
            // for the second.
            if(typeText==HelperUI.TYPE_DUAL){
            	i.putExtra("textInput", "Text 1");
            	i.putExtra("textInput2", "Text 2");
            	
            	i.putExtra("scaleX2", tc.scaleX);
              	i.putExtra("scaleY2", tc.scaleY);
              	i.putExtra("centerY2", tc.centerY);
              	i.putExtra("style2", tc.style);
              	i.putExtra("font2", tc.font);
            	i.putExtra("textSize2", tc.textSize);
            	
            	i.putExtra("background", Color.BLACK);
            	i.putExtra("foreground", Color.WHITE);
            	i.putExtra("foregroundTemp", Color.WHITE);
        	  	i.putExtra("backgroundTemp", Color.BLACK);
        	    
        	  	i.putExtra("background2", Color.WHITE);
            	i.putExtra("foreground2", Color.BLACK);
            	i.putExtra("foregroundTemp2", Color.BLACK);
        	  	i.putExtra("backgroundTemp2", Color.WHITE);
        	  	i.putExtra("border", tc.border);
            }
            // The result comes back under REQ_ADD and is appended in onActivityResult's default
            // branch.
            startActivityForResult(i, REQ_ADD);
          }
        });
    	AlertDialog dialog_main = dialog_text_type.create();
    	dialog_main.show();
	}
	
	/**
	 * Writes the PNG off the main thread, then either returns the design to the caller or confirms
	 * the save. A failed write only warns.
	 */
	private class TaskSaving extends AsyncTask<String, Void, String>{
		
		@Override
		protected void onPreExecute() {
			// Showing the label also blocks the action buttons until onPostExecute hides it again.
			loadingtv.setText(R.string.saving);
			loadingtv.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(String... fileNames){
			// The media scanner broadcast lets the new file show up in other apps that list
			// images.
			File f = fileSave(fileNames[0]);
			
			if(f!=null){
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	            Uri uri = Uri.fromFile(f);
	            intent.setData(uri);
	            sendBroadcast(intent);
			}
			
		// The file name goes back on success; null tells onPostExecute the write failed.
		return f!=null ? fileNames[0] : null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			loadingtv.setVisibility(View.GONE);
			if(result!=null){
				// The result holds the same keys createListTC reads, plus typeQuote 0 and
				// fileQuote set to the name written. A caller reopening with these extras
				// therefore saves over the same file.
				if(needResult){
					Intent i = new Intent();
					
					i.putExtra("textInputArray", textInputArray);
					i.putExtra("fontArray", fontArray);
					i.putExtra("textSizeArrayArray", textSizeArray);
					i.putExtra("widthArray", widthArray);
					i.putExtra("widthTextArray", widthTextArray);
					i.putExtra("heightArray", heightArray);
					i.putExtra("foregroundArray", foregroundArray);
					i.putExtra("backgroundArray", backgroundArray);
					i.putExtra("scaleXArray", scaleXArray);
					i.putExtra("scaleYArray", scaleYArray);
					i.putExtra("centerYArray", centerYArray);
					i.putExtra("borderArray", borderArray);
					i.putExtra("styleArray", styleArray);
					i.putExtra("styleAssetArray", styleAssetArray);
					
					i.putExtra("foregroundTemp", foregroundTemp);
					i.putExtra("backgroundTemp", backgroundTemp);
					
					i.putExtra("frame", frame);
					i.putExtra("colorFrame", colorFrame);
					i.putExtra("backgroundFrame", backgroundFrame);
					i.putExtra("positionFrame", positionFrame);
					i.putExtra("lineFrame", lineFrame);
					
					i.putExtra("typeTextArray", typeTextArray);
					i.putExtra("folderStyle", folderStyleArray);
					
					i.putExtra("typeQuote", 0);
					i.putExtra("fileQuote", result);
					
					putArrays2(i);
					
					setResult(Activity.RESULT_OK, i);
					// finish here also runs the overridden cleanup of the temporary share file.
					finish();
				}
				else{
					AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
					builder.setTitle(R.string.success);
					builder.setMessage(getResources().getString(R.string.file_saved));
					builder.setCancelable(true);
					builder.setIcon(R.drawable.saved);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK cancels the dialog, so it goes through the same cancel listener
							// as a back press or a tap outside.
							dialog.cancel();
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							// The interstitial is shown only if a load has finished; otherwise the
							// dialog just closes.
							if(mInterstitialAd.isLoaded())
								mInterstitialAd.show();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
			else
				HelperUI.setWarningMessage(R.string.file_not_saved, MainActivity.this);
		}
	}
	
	/**
	 * Renders the whole design off the main thread and sets it on the image view. The view is held
	 * through a WeakReference, so a pending task does not keep a destroyed view alive.
	 */
	private class TaskArt extends AsyncTask<Boolean, Void, Bitmap>{
		
		private final WeakReference<ImageView> ivRef;
	
		public TaskArt(ImageView i){
			ivRef = new WeakReference<ImageView>(i);
		}
	
		@Override
		protected void onPreExecute() {
			loadingtv.setText(R.string.applying);
	        loadingtv.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Bitmap doInBackground(Boolean... arg0){
			Bitmap b = null;
			
			// Every caller passes true. With false nothing is drawn, the result is null, and
			// onPostExecute changes nothing.
			if(arg0[0]){
				// The current frame fields are copied into qc just before drawing, so the render
				// and later saves use the latest choices.
				qc.frame = frame;
				qc.colorFrame = colorFrame;
				qc.backgroundFrame = backgroundFrame;
				qc.posFrame = positionFrame;
				qc.lineFrame = lineFrame;
				
				b = BitmapEncoder.createQuote(list_tc, getAssets(), qc);
			}
			return b;
		}
		
		@Override
	    protected void onPostExecute(Bitmap bitmap){
			if(bitmap!=null){
	            ImageView i = ivRef.get();
	            
	            // The loading label is hidden only after the bitmap has been set on a live view.
	            if(i!=null){
	            	i.setImageBitmap(bitmap);
	            	loadingtv.setVisibility(View.GONE);
	            }
			}
		}
	}
	
	/**
	 * Writes the design under the fixed share name and offers it to other apps through a share
	 * chooser.
	 */
	private class TaskSharing extends AsyncTask<String, Void, File>{
		
		@Override
		protected void onPreExecute() {
			loadingtv.setText(R.string.prepare_share);
			loadingtv.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected File doInBackground(String... fileNames){
			// Writes to the same fixed name on every share, replacing the previous temporary file.
			File f = fileSave(fileNames[0]);
			
			if(f!=null){
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(f);
				intent.setData(uri);
				sendBroadcast(intent);
		    }
		return f;
		}
		
		@Override
		protected void onPostExecute(File result) {
			loadingtv.setVisibility(View.GONE);
			if(result!=null){
				Intent intent = new Intent(Intent.ACTION_SEND);
	            intent.setType("image/*");
	            // FileProvider turns the file into a content URI under the given authority, which
	            // must match the authority declared for the provider.
	            intent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(
	            		MainActivity.this,
	                    "com.bradano.quotedesigner.fileprovider",
	                    result));
	            
	            String title =getResources().getString(R.string.share);
				// A chooser lets the user pick the receiving app each time.
				Intent chooser = Intent.createChooser(intent, title);
				startActivity(chooser);
			}
			else
				HelperUI.setWarningMessage(R.string.file_not_saved, MainActivity.this);
		}
	}
}
