/*
 * Runs the screen where a quote is edited over a photo and then saved or shared as a JPEG. The
 * state arrives as intent extras or saved instance state and is copied into a TextComp, which the
 * activity and the InstantQuoteView share through pv.tc, plus several view fields;
 * onSaveInstanceState writes it back under the same keys. Each resume decodes the photo, font and
 * tinted quote marks on a background task, and later quote-mark changes run a smaller task; both
 * show the loading layout while they work. Menu dialogs and one shared seek bar change the state
 * and redraw the view, and the save and share tasks render the final bitmap through fileSave.
 */
package com.bradano.quotedesigner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import yuku.ambilwarna.AmbilWarnaDialog;
import com.bradano.quotedesigner.crop.Util;
import com.bradano.quotedesigner.ui.CustomOption;
import com.bradano.quotedesigner.ui.CustomOptionAdapter;
import com.bradano.quotedesigner.ui.FontAdapter;
import com.bradano.quotedesigner.ui.FontOption;
import com.bradano.quotedesigner.ui.GridViewAdapter;
import com.bradano.quotedesigner.ui.InstantQuoteView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class InstantQuoteActivity extends Activity  {

	// Interstitial Ad
	InterstitialAd mInterstitialAd;
	
	/**
	 * Modes of the single shared seek bar. slideState picks which property onProgressChanged
	 * writes; SLIDE_OFF makes the listener ignore progress changes.
	 */
	private static final int SLIDE_OFF = 0;
	private static final int SLIDE_TEXT_SIZE = 1;
	private static final int SLIDE_OPACITY = 2;
	private static final int SLIDE_OUTLINE = 3;
	private int slideState = SLIDE_OFF;
	
	//id instant bundle
	public final static String id_pathPhoto = "pathPhoto";
	/**
	 * Bundle keys used both for the launching intent's extras and for saved instance state, so
	 * initBundle reads either source the same way and onSaveInstanceState writes back what it
	 * reads.
	 */
	public final static String id_textInput = "textInput";
	public final static String id_font = "font";
	public final static String id_textSize = "textSize";
	public final static String id_foreground = "foreground";
	public final static String id_background = "background";
	public final static String id_styleAsset = "styleAsset";
	public final static String id_alignText = "alignText";
	public final static String id_opacityBackground = "opacityBackground";
	public final static String id_xStart = "startX";
	public final static String id_yStart = "startY";
	public final static String id_xEnd = "endX";
	public final static String id_yEnd = "endY";
	public final static String id_alignQuoteMark = "alignQuoteMark";
	public final static String id_outLine = "outLine";
	
	
	/**
	 * The drawing view. Its tc, tf, opacity, corner, outline and quote-mark fields are written
	 * directly by this activity and by the tasks below.
	 */
	private InstantQuoteView pv;
	
	private String pathPhoto;
	/**
	 * Shared with pv.tc, so in-place edits are also seen by the view. initBundle replaces it with
	 * a new object each time it receives a non-null bundle.
	 */
	private TextComp tcp;
	
	/**
	 * Loading overlay. The tasks show it in onPreExecute and hide it in onPostExecute, and most
	 * menu handlers check that it is GONE before acting, so it doubles as a busy flag.
	 */
	private LinearLayout loadLL;
	private LinearLayout menuEditLL;
	private LinearLayout textMenuLL;
	private LinearLayout quoteMenuLL;
	private LinearLayout backgroundMenuLL;
	private LinearLayout doneMenuLL;
	private LinearLayout doneLL;
	private LinearLayout backInstantLL;
	private LinearLayout shareInstantLL;
	private LinearLayout saveInstantLL;
	
	/**
	 * Container of the shared seek bar and its close button, shown in place of menuEditLL while a
	 * slider mode is active.
	 */
	private RelativeLayout percentRL;
	private SeekBar percentSB;
	private ImageButton percentBtn;
	
	/**
	 * Set by fileSave when the temporary share image is written, so onBackPressed can delete it.
	 */
	private File fileShare;
	/**
	 * Fonts read once from the assets. selectFonts maps a dialog position straight to an index in
	 * this list.
	 */
	private ArrayList<FontOption> listFont;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content must be set before any findViewById call below, or every lookup would return
		// null.
		setContentView(R.layout.instant_quote_layout);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// for interstitial ad
		mInterstitialAd = new InterstitialAd(this);
		// The ad unit id must be set before loadAd is called.
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		mInterstitialAd.setAdListener(new AdListener(){
        	// Loads the next ad as soon as one is closed, so a later save can show it again.
        	public void onAdClosed(){
        		requestNewInterstitial();
        	}
        });
    	 
		requestNewInterstitial();
		
		// pv must be looked up before initBundle, because initBundle writes fields on it.
		pv = (InstantQuoteView) findViewById(R.id.photoMainView);
		
		loadLL = (LinearLayout) findViewById(R.id.loadLinearLayout);
		menuEditLL = (LinearLayout) findViewById(R.id.menuEditLinearLayout);
		textMenuLL = (LinearLayout) findViewById(R.id.textMenuLinearLayout);
		quoteMenuLL = (LinearLayout) findViewById(R.id.quotationMenuLinearLayout);
		backgroundMenuLL = (LinearLayout) findViewById(R.id.backgroundMenuLinearLayout);
		doneMenuLL = (LinearLayout) findViewById(R.id.donedMenuLinearLayout);
		doneLL = (LinearLayout) findViewById(R.id.doneLinearLayout);
		backInstantLL = (LinearLayout) findViewById(R.id.backInstantLinearLayout);
		shareInstantLL = (LinearLayout) findViewById(R.id.shareInstantLinearLayout);
		saveInstantLL = (LinearLayout) findViewById(R.id.saveInstantLinearLayout);
		
		percentRL = (RelativeLayout) findViewById(R.id.percentRelativeLayout);
		percentSB = (SeekBar) findViewById(R.id.percentMenuSeekBar);
		percentBtn = (ImageButton) findViewById(R.id.percentMenuButton);
		
		listFont = HelperUI.getListFont(this.getAssets());
		
		textMenuLL.setOnClickListener(clickTextMenu);
		quoteMenuLL.setOnClickListener(clickQuoteMark);
		backgroundMenuLL.setOnClickListener(clickBackground);
		doneMenuLL.setOnClickListener(clickDoneMenu);
		backInstantLL.setOnClickListener(clickBackInstant);
		saveInstantLL.setOnClickListener(clickSave);
		shareInstantLL.setOnClickListener(clickShare);
		
		Bundle extras = getIntent().getExtras();
		// Intent extras are applied first; a non-null saved state then replaces tcp and the view
		// fields, so a recreated activity keeps the user's edits rather than the launch values.
		// onResume reads tcp, so it relies on one of these calls having built it.
		initBundle(extras);
		
		initBundle(savedInstanceState);
		
		percentSB.setOnSeekBarChangeListener(slideInstant);
		percentBtn.setOnClickListener(clickPercentBtn);
		
	}
	
	/**
	 * Builds a plain request with no targeting and starts loading; isLoaded in SavingTask reports
	 * when an ad is ready.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
                        .build();

       mInterstitialAd.loadAd(adRequest);
	}
 
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Parameter order matters: BackgroundTask reads the photo path, font asset name and
		// quote-mark asset name as params 0, 1 and 2.
		String[] bgData = {pathPhoto, tcp.font, tcp.styleAsset};
		// Runs on every resume, not just after onCreate, so the bitmaps and typeface are decoded
		// again whenever the activity returns to the foreground.
		new BackgroundTask(pv, tcp.foreground).execute(bgData);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Each value is read back by initBundle under the same key. Text size comes from tcp,
		// while opacity, corners, alignment and outline come from the view.
		outState.putString(id_pathPhoto, pathPhoto);
		outState.putString(id_textInput, tcp.textInput);
		outState.putString(id_font, tcp.font);
		outState.putInt(id_textSize, tcp.textSize);
		outState.putInt(id_foreground, tcp.foreground);
		outState.putInt(id_background, tcp.background);
		outState.putString(id_styleAsset, tcp.styleAsset);
		outState.putInt(id_alignText, tcp.alignText);
		outState.putInt(id_opacityBackground, pv.opacityBackground);
		outState.putFloat(id_xStart, pv.xStart);
		outState.putFloat(id_yStart, pv.yStart);
		outState.putFloat(id_xEnd, pv.xEnd);
		outState.putFloat(id_yEnd, pv.yEnd);
		outState.putInt(id_alignQuoteMark, pv.alignQuoteMark);
		outState.putFloat(id_outLine, pv.outLine);
	}
	
	@Override
	public void onBackPressed() {
		// The temporary share image is deleted as soon as Back is pressed, before the confirmation
		// dialog is answered.
		if(fileShare != null){
			fileShare.delete();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.back_home));
		builder.setCancelable(true);
		builder.setPositiveButton(getResources().getString(android.R.string.yes),
				new DialogInterface.OnClickListener(){
		     public void onClick(DialogInterface dialog, int id){
		    	 finish();
		     }
		});
		// A null listener still closes the dialog, leaving the activity open.
		builder.setNegativeButton(getResources().getString(android.R.string.cancel), null);
		builder.create().show();
	}
	
	/**
	 * Copies a bundle into a new TextComp and the view; null bundles are ignored. Missing int and
	 * float keys read as 0, except quote-mark alignment and outline, which fall back to ALIGN_LEFT
	 * and 8.0.
	 */
	private void initBundle(Bundle extras) {
		if(extras != null){
			pathPhoto = extras.getString(id_pathPhoto);
			tcp = new TextComp();
			tcp.textInput = extras.getString(id_textInput);
			tcp.font = extras.getString(id_font);
			tcp.textSize = extras.getInt(id_textSize);
			tcp.foreground = extras.getInt(id_foreground);
			tcp.background = extras.getInt(id_background);
			tcp.styleAsset = extras.getString(id_styleAsset);
			tcp.alignText = extras.getInt(id_alignText);
			
			// The view receives the new object, so later edits to tcp reach it without being
			// assigned again.
			pv.tc = tcp;
			pv.opacityBackground = extras.getInt(id_opacityBackground);
			pv.xStart = extras.getFloat(id_xStart);
			pv.yStart = extras.getFloat(id_yStart);
			pv.xEnd = extras.getFloat(id_xEnd);
			pv.yEnd = extras.getFloat(id_yEnd);
			
			pv.alignQuoteMark = extras.getInt(id_alignQuoteMark, HelperUI.ALIGN_LEFT);
			pv.outLine = extras.getFloat(id_outLine, 8.0F);
		}
	}
	
	private View.OnClickListener clickPercentBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing the mode first means that later progress changes, including ones made by
			// the next setMax or setProgress, are ignored until a slider is opened again.
			slideState = SLIDE_OFF;
			percentRL.setVisibility(View.GONE);
			menuEditLL.setVisibility(View.VISIBLE);
		}
	};
	
	
	/**
	 * Multi-line text editor. The text is applied only when the apply button is pressed;
	 * dismissing the dialog any other way keeps the old text.
	 */
	private void editTextDialog() {
		final Dialog text_dialog = new Dialog(InstantQuoteActivity.this);
		text_dialog.setTitle(R.string.edit_text);
		
		text_dialog.setContentView(R.layout.text_input_multi_dialog);
		
		final EditText et = (EditText) text_dialog.findViewById(R.id.inputMultiEditText);
		Button button = (Button) text_dialog.findViewById(R.id.applyMultiButton);
		
		et.setText(tcp.textInput);
		// Places the cursor after the last character of the current text.
		et.setSelection(tcp.textInput.length());
		
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tcp.textInput = et.getText().toString();
				pv.tc = tcp;
				// invalidate schedules a redraw so the new text appears.
				pv.invalidate();
				
				text_dialog.dismiss();
				
			}
		});
		
		text_dialog.show();
	}
	
	private void textSizeSlide(){
		// The mode is cleared before setMax and setProgress, because either can fire
		// onProgressChanged and would otherwise write the loaded value into whatever property the
		// previous mode targeted. The new mode is set only after the bar holds the current value.
		slideState = SLIDE_OFF;
		menuEditLL.setVisibility(View.GONE);
			
		// Text size runs from 0 to 180, and the progress is used as the size unchanged.
		percentSB.setMax(180);
		percentSB.setProgress(tcp.textSize);
		percentRL.setVisibility(View.VISIBLE);
		
		slideState = SLIDE_TEXT_SIZE;
	}
	
	private void outLineSlide(){
		// Same order as textSizeSlide: mode off, load the bar, then switch to outline mode.
		slideState = SLIDE_OFF;
		menuEditLL.setVisibility(View.GONE);
		
		// slider works in tenths of the outline width
		percentSB.setMax(200);
		// For example, the default outline 8.0 shows as progress 80 out of 200, and moving the bar
		// to 35 sets the outline to 3.5.
		percentSB.setProgress((int) (pv.outLine * 10));
		percentRL.setVisibility(View.VISIBLE);
			
		slideState = SLIDE_OUTLINE;
	}
	
	private void opacityBackgroundSlide(){
		// Same order as the other slider setups, so loading the opacity into the bar does not
		// change any property.
		slideState = SLIDE_OFF;
		menuEditLL.setVisibility(View.GONE);
		
		// Opacity uses the full 0 to 255 range, and the progress is stored in pv.opacityBackground
		// unchanged.
		percentSB.setMax(255);
		percentSB.setProgress(pv.opacityBackground);
		percentRL.setVisibility(View.VISIBLE);
		slideState = SLIDE_OPACITY;
	}
	
	private View.OnClickListener clickTextMenu = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored while a background task is loading.
			if(loadLL.getVisibility() == View.GONE){
				
				ArrayList<CustomOption> list_co = new ArrayList<CustomOption>();
				CustomOption co = new CustomOption();
				co.title =  getResources().getString(R.string.edit_text);
				co.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.pencil_black);
				list_co.add(co);
				
				co = new CustomOption();
				co.title = getResources().getString(R.string.text_size);
				co.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.text_size);
				list_co.add(co);
				
				co = new CustomOption();
				co.title = getResources().getString(R.string.font);
				co.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.font);
				list_co.add(co);
				
				co = new CustomOption();
				co.title = getResources().getString(R.string.text_color);
				co.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.text_color);
				list_co.add(co);
				
				co = new CustomOption();
				co.title = getResources().getString(R.string.text_alignment);
				co.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.text_align);
				list_co.add(co);
				
				CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(),list_co);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(InstantQuoteActivity.this);
				builder.setTitle(R.string.text);
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Positions follow the order in which options were added to list_co above,
						// so reordering the list requires reordering these cases too.
						switch(which){
						case 0: editTextDialog();		// edit text
								break;
						case 1:	textSizeSlide();		// text size slider
								break;
						case 2: selectFonts();			// font
								break;
						case 3: textColor();			// text color
								break;
						case 4: alignText();			// text alignment
								break;
						}	
					}
				});
				builder.create().show();
			}
		}
	};
	
	private View.OnClickListener clickQuoteMark = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignored while loading; the three options below map to positions 0 to 2 in the
			// switch.
			if(loadLL.getVisibility() == View.GONE){
				
				ArrayList<CustomOption> list_co = new ArrayList<CustomOption>();
				CustomOption co = new CustomOption();
				co.title =  getResources().getString(R.string.select_quote_mark);
				co.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.quote_mark_select);
				list_co.add(co);
				
				co = new CustomOption();
				co.title = getResources().getString(R.string.quote_mark_align);
				co.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.quote_mark_align);
				list_co.add(co);
				
				co = new CustomOption();
				co.title = getResources().getString(R.string.outline);
				co.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.transparent_color);
				list_co.add(co);
				
				CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(),list_co);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(InstantQuoteActivity.this);
				builder.setTitle(R.string.quotation);
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case 0: selectQuoteMark();		// select quote mark
								break;
						case 1: alignQuoteMark();		// align quote mark
								break;
						case 2: outLineSlide();			// out line size
								break;
						}	
					}
				});
				builder.create().show();
			}
		}
	};
	
	private View.OnClickListener clickBackground = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(loadLL.getVisibility() == View.GONE){
				
				ArrayList<CustomOption> list_co = new ArrayList<CustomOption>();
				CustomOption co = new CustomOption();
				co.title =  getResources().getString(R.string.color_background);
				co.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_quote_menu);
				list_co.add(co);
				
				co = new CustomOption();
				co.title = getResources().getString(R.string.background_opacity);
				co.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.opacity_menu);
				list_co.add(co);
				
				CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(),list_co);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(InstantQuoteActivity.this);
				builder.setTitle(R.string.background);
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only position 1 is matched explicitly; position 0, the colour option,
						// falls to default.
						switch(which){
						case 1: opacityBackgroundSlide();		// opacity
								break;
						default: backgroundColor();		// background color
								break;
						}	
					}
				});
				builder.create().show();
			}
		}
	};
	
	private View.OnClickListener clickDoneMenu = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Switches the view out of editing mode and swaps the edit menu for the bar with back,
			// save and share. Ignored while loading.
			if(loadLL.getVisibility() == View.GONE){
				menuEditLL.setVisibility(View.GONE);
				doneLL.setVisibility(View.VISIBLE);
				
				pv.isEditing = false;
				pv.invalidate();
			}
			
		}
	};
	
	private View.OnClickListener clickBackInstant = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Not gated by the loading overlay, unlike the other menu handlers; it restores the
			// edit menu and puts the view back into editing mode.
			doneLL.setVisibility(View.GONE);
			menuEditLL.setVisibility(View.VISIBLE);
			
			pv.isEditing = true;
			pv.invalidate();
			
		}
	};
	
	private View.OnClickListener clickSave = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(loadLL.getVisibility() == View.GONE){
				// The current time in milliseconds gives each save a new file name under the app
				// folder.
				String fileName = Long.toString(System.currentTimeMillis()) + ".jpg";
				
				new SavingTask().execute(fileName);
				
			}
			
		}
	};
	
	private View.OnClickListener clickShare = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(loadLL.getVisibility() == View.GONE){
				// This exact name makes fileSave write to the storage root and record the file in
				// fileShare; the comparison there ignores case.
				String fileName = "tmp_quote_share.jpg";
				
				new SharingTask().execute(fileName);
				
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener slideInstant = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		// Only reacts while a slider mode is set. Each branch writes the new value and redraws the
		// view at once, so the photo updates while the bar is dragged.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if(slideState == SLIDE_TEXT_SIZE){
				tcp.textSize = progress;
				pv.tc = tcp;
				pv.invalidate();
			}
			else if(slideState == SLIDE_OUTLINE){
				// Converts tenths back to the outline width, for example progress 125 becomes
				// 12.5.
				pv.outLine = (float) progress / 10;
				pv.invalidate();
			}
			else if(slideState == SLIDE_OPACITY){
				pv.opacityBackground = progress;
				pv.invalidate();
			}
				
		}
	};
	
	
	/**
	 * Shows each font in the list rendered with a preview of the current text.
	 */
	private void selectFonts() {
		String sample_text = "";
		// Text longer than 40 characters is cut to 37 plus three dots, so the preview is at most
		// 40 characters; a 50-character quote becomes its first 37 characters followed by "...".
		if(tcp.textInput.length() > 40){
			// truncate text
			sample_text = tcp.textInput.substring(0, 37) + "...";
		}
		else{
			sample_text = tcp.textInput;
		}
			
		
		FontAdapter adapter = new FontAdapter(getApplicationContext(), listFont, sample_text);
		// Gives the adapter the current font, presumably so it can mark it in the list.
		adapter.selectedfonts = new String[]{tcp.font};
				
		AlertDialog.Builder builder = new AlertDialog.Builder(InstantQuoteActivity.this);
		builder.setTitle(R.string.font);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog position indexes listFont directly, since the adapter was built from
				// the same list.
				FontOption fo = listFont.get(which);
				tcp.font = fo.fontAsset;
				pv.tc = tcp;
				
				String assetPath = "font/" + tcp.font;
				// The typeface is loaded here on the UI thread from the font folder in the assets,
				// and set on the view right away rather than through a task.
				Typeface tf = Typeface.createFromAsset(getAssets(), assetPath);
				pv.tf = tf;
				pv.invalidate();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Colour picker for the text, opened at the current colour.
	 */
	private void textColor(){
		AmbilWarnaDialog dialog_warna = new AmbilWarnaDialog(InstantQuoteActivity.this, tcp.foreground, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				tcp.foreground = color;
				pv.tc= tcp;
				String[] qmAsset = new String[]{tcp.styleAsset};
				// The quote marks are tinted with the text colour when they are loaded, so a new
				// colour needs the marks reloaded, not just a redraw.
				new QuoteMarkTask(pv, tcp.foreground).execute(qmAsset);
			}
				
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {
			}
		});
		dialog_warna.show();
	}
	
	/**
	 * Background colour only changes a value the view reads when drawing, so a redraw is enough.
	 */
	private void backgroundColor(){
		AmbilWarnaDialog dialog_warna = new AmbilWarnaDialog(InstantQuoteActivity.this, tcp.background, new AmbilWarnaDialog.OnAmbilWarnaListener() {
			@Override
			public void onOk(AmbilWarnaDialog dialog, int color) {
				tcp.background = color;
				pv.tc= tcp;
				pv.invalidate();
			}
				
			@Override
			public void onCancel(AmbilWarnaDialog dialog) {

			}
		});
		dialog_warna.show();
	}
	
	private void alignText() {
		ArrayList<CustomOption> list_co = new ArrayList<CustomOption>();
		CustomOption co = new CustomOption();
		co.title =  getResources().getString(R.string.left);
		co.icon = ContextCompat.getDrawable(this, R.drawable.text_left);
		list_co.add(co);
		
		co = new CustomOption();
		co.title = getResources().getString(R.string.center);
		co.icon = ContextCompat.getDrawable(this, R.drawable.text_center);
		list_co.add(co);
		
		co = new CustomOption();
		co.title = getResources().getString(R.string.right);
		co.icon = ContextCompat.getDrawable(this, R.drawable.text_right);
		list_co.add(co);
		
		CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(),list_co);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(InstantQuoteActivity.this);
		builder.setTitle(R.string.text_alignment);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Position 0 and any unknown position map to left alignment.
				switch(which){
				case 1: tcp.alignText = HelperUI.ALIGN_CENTER;
						break;
				case 2: tcp.alignText = HelperUI.ALIGN_RIGHT;
						break;
				default: tcp.alignText = HelperUI.ALIGN_LEFT;
						break;
				}
				pv.tc = tcp;
				String[] qmAsset = new String[]{tcp.styleAsset};
				// Reloads the quote marks for the current style asset and colour after alignment
				// changes, then the task redraws the view.
				new QuoteMarkTask(pv, tcp.foreground).execute(qmAsset);
			}
		});
		builder.create().show();
	}
	
	private void selectQuoteMark() {
		// The thumbnails are listed from quotemark/thumb, while the chosen name is later loaded
		// from quotemark/big, so each style needs a file of the same name in both folders.
		final ArrayList<String> list_qm = HelperUI.getListAssetFiles("quotemark/thumb", InstantQuoteActivity.this);
		
		final Dialog qm_dialog = new Dialog(InstantQuoteActivity.this);
	    qm_dialog.setTitle(R.string.select_quote_mark);
	    
	    qm_dialog.setContentView(R.layout.grid_image_dialog);
        
        GridView gv = (GridView) qm_dialog.findViewById(R.id.imageAssetGridView);
        
        GridViewAdapter adapter = new GridViewAdapter(InstantQuoteActivity.this, R.layout.grid_item_layout, list_qm, true);
        adapter.folderAsset = "quotemark/thumb/";
	    
        gv.setAdapter(adapter);
        
        
	    gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Stores only the asset file name; QuoteMarkTask adds the big-folder prefix.
				tcp.styleAsset = list_qm.get(position);
				pv.tc= tcp;
				
				String[] qmAsset = new String[]{tcp.styleAsset};
				new QuoteMarkTask(pv, tcp.foreground).execute(qmAsset);
				
				qm_dialog.dismiss();
			}
	    });
	    
	    qm_dialog.show();
	}
	
	/**
	 * Quote-mark alignment is a view field only, so no bitmaps are reloaded; position 0 and
	 * unknown positions mean left.
	 */
	private void alignQuoteMark() {
		ArrayList<CustomOption> list_co = new ArrayList<CustomOption>();
		CustomOption co = new CustomOption();
		co.title =  getResources().getString(R.string.left);
		co.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.quote_mark_left);
		list_co.add(co);
		
		co = new CustomOption();
		co.title = getResources().getString(R.string.center);
		co.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.quote_mark_center);
		list_co.add(co);
		
		co = new CustomOption();
		co.title = getResources().getString(R.string.right);
		co.icon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.quote_mark_right);
		list_co.add(co);
		
		CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(),list_co);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(InstantQuoteActivity.this);
		builder.setTitle(R.string.quote_mark_align);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 1: pv.alignQuoteMark = HelperUI.ALIGN_CENTER;
						break;
				case 2: pv.alignQuoteMark = HelperUI.ALIGN_RIGHT;
						break;
				default: pv.alignQuoteMark = HelperUI.ALIGN_LEFT;
						break;
				}
				pv.invalidate();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Holds what a background task produces so it can be handed to the UI thread in onPostExecute.
	 * QuoteMarkTask fills only the two quote marks.
	 */
	class InstantComp {
		public Bitmap pic;
		public Bitmap quoteMarkTop;
		public Bitmap quoteMarkBottom;
		public Bitmap resizeIcon;
		
		Typeface tf;
	}
	
	
	/**
	 * Decodes the photo, font, resize icon and both tinted quote marks off the UI thread and
	 * installs them in the view. Expects params in the order photo path, font asset name,
	 * quote-mark asset name.
	 */
	private class BackgroundTask extends AsyncTask<String, Void, InstantComp> {
		/**
		 * Holds the view weakly, so the task does not keep the view itself alive until it
		 * finishes.
		 */
		private final WeakReference<InstantQuoteView> iqRef;
		/**
		 * Tint for the quote marks, taken from the constructor; the BLACK initializer is always
		 * overwritten there.
		 */
		private int colorMark = Color.BLACK;
		
		public BackgroundTask(InstantQuoteView pv, int colorMark){
			iqRef = new WeakReference<InstantQuoteView>(pv);
			this.colorMark = colorMark;
		}
		
		@Override
		protected void onPreExecute() {
			loadLL.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected InstantComp doInBackground(String... params) {
			InstantComp backComp = new InstantComp();
			
			AssetManager am = InstantQuoteActivity.this.getAssets();
			
			backComp.pic = BitmapFactory.decodeFile(params[0]);
			
			String assetfont = "font/" + params[1];
			backComp.tf = Typeface.createFromAsset(am, assetfont);
			backComp.resizeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.resize);
			
			String assetquote = "quotemark/big/" + params[2];
			// The code allows this to return null, and the bottom mark is then also null.
			backComp.quoteMarkTop = BitmapEncoder.openAssetBitmapColored(am, assetquote, colorMark);
			if(backComp.quoteMarkTop != null){
				// The bottom mark is built from the top mark by Util.flipImage with -1, -1, so
				// both always use the same style and colour.
				backComp.quoteMarkBottom = Util.flipImage(backComp.quoteMarkTop, -1, -1);
			}
			else{
				backComp.quoteMarkBottom = null;
			}
			
			return backComp;
		}
		
		@Override
		protected void onPostExecute(InstantComp result) {
			if(result != null){
				InstantQuoteView piqRef = iqRef.get();
				// A photo that could not be decoded is not set, so the screen stays open without it.
				if(piqRef != null && result.pic != null){
					piqRef.tf = result.tf;
					piqRef.setPic(result.pic);
					piqRef.resizeIcon = result.resizeIcon;
					piqRef.quoteMarkTop = result.quoteMarkTop;
					piqRef.quoteMarkBottom = result.quoteMarkBottom;
					
					piqRef.invalidate();
				}
			}
			
			// Hidden whether or not the view was updated, so a failed decode never leaves the
			// loading overlay up.
			loadLL.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Lighter variant of BackgroundTask that only rebuilds the two quote marks, from one asset
	 * name and the colour given to the constructor.
	 */
	private class QuoteMarkTask extends AsyncTask<String, Void, InstantComp> {
		private final WeakReference<InstantQuoteView> iqRef;
		private int colorMark = Color.BLACK;
		
		public QuoteMarkTask(InstantQuoteView pv, int colorMark){
			iqRef = new WeakReference<InstantQuoteView>(pv);
			this.colorMark = colorMark;
		}
		
		@Override
		protected void onPreExecute() {
			loadLL.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected InstantComp doInBackground(String... params) {
			InstantComp backComp = new InstantComp();
			
			AssetManager am = InstantQuoteActivity.this.getAssets();
			
			String assetquote = "quotemark/big/" + params[0];
			backComp.quoteMarkTop = BitmapEncoder.openAssetBitmapColored(am, assetquote, colorMark);
			if(backComp.quoteMarkTop != null){
				backComp.quoteMarkBottom = Util.flipImage(backComp.quoteMarkTop, -1, -1);
			}
			else{
				backComp.quoteMarkBottom = null;
			}
			
			return backComp;
		}
		
		@Override
		protected void onPostExecute(InstantComp result) {
			// Only the quote-mark fields are replaced; the photo, font and resize icon on the view
			// stay as they are.
			if(result != null){
				InstantQuoteView piqRef = iqRef.get();
				if(piqRef != null){
					piqRef.quoteMarkTop = result.quoteMarkTop;
					piqRef.quoteMarkBottom = result.quoteMarkBottom;
					
					piqRef.invalidate();
				}
			}
			
			loadLL.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Renders the finished quote and writes it as a JPEG, returning the file or null if writing
	 * failed. Runs inside doInBackground of the save and share tasks.
	 */
	private File fileSave(String fileName) {
		// Normal saves go to a "Photo Quote" folder on external storage, which is created when it
		// does not exist.
		File sdMounted = android.os.Environment.getExternalStorageDirectory();
		
		File dirApp = new File(sdMounted, "Photo Quote");
		
		if(dirApp.exists() == false){
			dirApp.mkdir();
		}
		else if(dirApp.isDirectory() == false){
			// path exists but is not a directory
			dirApp.mkdir();
		}
		
		File fileNew = new File(sdMounted,"Photo Quote/" + fileName);
		// The share file goes to the storage root instead of the folder and is recorded in
		// fileShare so Back can delete it.
		if(fileName.equalsIgnoreCase("tmp_quote_share.jpg")){
			fileNew = new File(sdMounted,"tmp_quote_share.jpg");
			fileShare = fileNew;
		}
		
		
		AssetManager am = InstantQuoteActivity.this.getAssets();
		
		// The photo and quote marks are decoded again here from the stored path, style asset and
		// current text colour instead of reusing the bitmaps held by the view.
		Bitmap pic_mask = BitmapFactory.decodeFile(pathPhoto);
		
		String assetquoteTop = "quotemark/big/" + tcp.styleAsset;
		Bitmap quoteMarkTop = BitmapEncoder.openAssetBitmapColored(am, assetquoteTop, tcp.foreground);
		
		Bitmap quoteMarkBottom;
		if(quoteMarkTop != null){
			quoteMarkBottom = Util.flipImage(quoteMarkTop, -1, -1);
		}
		else{
			quoteMarkBottom = null;
		}
		
		// The view combines the photo and marks with its current text, style and positions into
		// the final bitmap.
		Bitmap pic_final = pv.getQuoteBitmap(pic_mask, quoteMarkTop, quoteMarkBottom);
		
		// A false result from saveImage makes the method return null, which both tasks treat as a
		// failed save.
		if(BitmapEncoder.saveImage(pic_final, fileNew)){
			return fileNew;
		}
		else{
			return null;
		}
	}
	
	
	/**
	 * Saves under the given file name and reports success or failure in a dialog.
	 */
	private class SavingTask extends AsyncTask<String, Void, Boolean> {
		
		@Override
		protected void onPreExecute() {
			loadLL.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = false;
			
			// A non-null file means the image was written; only then is it announced to the media
			// scanner and reported as saved.
			File fileNew = fileSave(params[0]);
			if(fileNew != null){
				// scan file
				Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	            // A broadcast with the file's URI asks the media scanner to index the new image.
	            Uri uri = Uri.fromFile(fileNew);
	            scanIntent.setData(uri);
	            InstantQuoteActivity.this.sendBroadcast(scanIntent);
	            isSuccess = true;
			}
			return isSuccess;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result != null){
				if(result){
					AlertDialog.Builder builder = new AlertDialog.Builder(InstantQuoteActivity.this);
					builder.setTitle(R.string.success);
					builder.setMessage(getResources().getString(R.string.file_saved));
					builder.setCancelable(true);
					builder.setIcon(R.drawable.saved);
					// OK cancels the dialog rather than dismissing it, so the cancel listener
					// below runs both for OK and for Back or an outside tap.
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						    dialog.cancel();
					   }
					});
					
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                    public void onCancel(DialogInterface dialog) {
	                    	// The interstitial is shown only if one has finished loading;
	                    	// otherwise the save just ends.
	                    	if(mInterstitialAd.isLoaded()){
	    	    	    		mInterstitialAd.show();
	    	    	    	}
	                    }
	                });
					builder.create().show();
				}
				else{
					// Reached when fileSave returned null.
					HelperUI.setWarningMessage(R.string.file_not_saved, InstantQuoteActivity.this);
				}
			}
			
			loadLL.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Writes the temporary share image, then opens a chooser to send it to another app.
	 */
	private class SharingTask extends AsyncTask<String, Void, File> {
		
		@Override
		protected void onPreExecute() {
			loadLL.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected File doInBackground(String... params) {			
			File fileNew = fileSave(params[0]);
			if(fileNew != null){
				// scan file
				Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	            Uri uri = Uri.fromFile(fileNew);
	            scanIntent.setData(uri);
	            InstantQuoteActivity.this.sendBroadcast(scanIntent);
			}
			
			return fileNew;
		}
		
		@Override
		protected void onPostExecute(File result) {
			if(result != null){
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/*");
				
				// FileProvider only issues a content URI for a file inside the paths configured
				// for this authority, and throws IllegalArgumentException otherwise.
				Uri uri = FileProvider.getUriForFile(InstantQuoteActivity.this, "com.bradano.quotedesigner.fileprovider", result);
				share.putExtra(Intent.EXTRA_STREAM, uri);
				
				String shareString = getResources().getString(R.string.share);
				// The chooser is titled with the share string.
				startActivity(Intent.createChooser(share, shareString));
			}
			else{
				// Reached when fileSave returned null, that is when the image could not be
				// written.
				HelperUI.setWarningMessage(R.string.file_not_saved, InstantQuoteActivity.this);
			}
			
			loadLL.setVisibility(View.GONE);
		}
		
	}
	
}
