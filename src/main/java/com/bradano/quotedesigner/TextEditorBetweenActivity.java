/*
 * Lets the user edit one text item that is drawn together with a style image, either in between
 * mode (a text span between the image and a mirrored copy) or in divider mode, and returns the
 * settings to the caller. Settings come from the launching intent's extras and, after recreation,
 * from the saved state; initBundle reads both, and the saved state wins because it is read second.
 * Every value is kept twice: in an activity field and in the TextComp tc that BitmapEncoder
 * renders from. Each control updates both copies, then calls applyPreview to redraw the text, or
 * backgroundResume to reload the tinted style image and then redraw. Most listeners do nothing
 * while previewLL is visible, which backgroundResume shows while it reloads and hides afterward.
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
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import yuku.ambilwarna.AmbilWarnaDialog;
import com.bradano.quotedesigner.crop.Util;
import com.bradano.quotedesigner.ui.CustomOption;
import com.bradano.quotedesigner.ui.CustomOptionAdapter;
import com.bradano.quotedesigner.ui.FontAdapter;
import com.bradano.quotedesigner.ui.FontOption;
import com.bradano.quotedesigner.ui.GridViewAdapter;
import com.bradano.quotedesigner.ui.TextInputDialog;

import java.util.ArrayList;

public class TextEditorBetweenActivity extends Activity{

	/**
	 * Render model passed to BitmapEncoder; each handler writes its change here as well as into
	 * the field, because the preview reads only tc. The text width lives in tc.widhText.
	 */
	private TextComp tc;
	// MAIN INPUT
	private String textInput = "Quote Designer";
	/**
	 * File name inside the "font/" asset folder; the font label drops the .ttf or .otf extension
	 * for display.
	 */
	private String font = "Coolvetica.ttf";
	private ImageView previewIV;
	private LinearLayout previewLL;
	private LinearLayout fontMenuLL, colorMenuLL, sizeMenuLL, dimensionMenuLL, finishMenuLL;
	private LinearLayout fontSubLL, colorSubLL, sizeSubLL, dimensionSubLL;
	private LinearLayout editMainLL, selectFontLL, styleSelectLL;
	private TextView editMainTV, fontSelectTV;
	private ArrayList<FontOption> listFont;
	private Typeface tf;
	/**
	 * Passed to FontAdapter and kept across recreation through the saved state; clickFinish does
	 * not return it.
	 */
	private String[] selectedFonts;
	
	
	// COLOR INPUT
	private ArrayList<CustomOption> list_color;
	/**
	 * Filled from the "selectedColor" key; when it is absent, list_color stays empty and both
	 * color-list buttons are hidden.
	 */
	private int[] selectedColors;
	private ImageView foregroundIV, backgroundIV;
	private Button foregroundBtn, backgroundBtn;
	private CheckBox foregroundTransCB, backgroundTransCB;
	/**
	 * The colors in use; 0 (Color.TRANSPARENT) means transparent and is what the two checkboxes
	 * represent.
	 */
	private int foreground = Color.BLACK, background = Color.TRANSPARENT;
	/**
	 * Last opaque color chosen, restored when the matching transparent checkbox is unchecked.
	 * Example: pick red, check transparent (foreground 0), uncheck, and foreground is red again.
	 */
	private int foregroundTemp = Color.BLACK, backgroundTemp = Color.WHITE;
	
	// SIZE INPUT
	private TextView sizeFontTV, scaleFontXTV, scaleFontYTV;
	private SeekBar sizeFontSB, scaleFontXSB, scaleFontYSB;
	/**
	 * Font size in pixels, equal to the size slider's progress with no scaling.
	 */
	private int textSize = 55;
	/**
	 * Slider position is scale*10-10 after truncation, so 1.0 gives 0, 1.5 gives 5, and 1.25 gives
	 * 12-10=2.
	 */
	private float scaleX = 1f, scaleY = 1f;
	
	// DIMENSION INPUT
	private ImageView styleIV;
	private TextView widthDimenTV, heightDimenTV,centerYTV;
	private SeekBar widthDimenSB, heightDimenSB,centerYSB;
	/**
	 * Full canvas width; it also fixes the width slider's maximum at width/10, so 800 allows
	 * widthText up to 800.
	 */
	private int width = 800;
	private int height = 170;
	/**
	 * Text span chosen in steps of 10 px; 400 is slider position 40.
	 */
	private int widthText = 400;
	/**
	 * Vertical offset; the slider stores it as centerY+100, so position 0 means -100.
	 */
	private int centerY = 0;
	/**
	 * Base name of the style PNG without extension, looked up under between/ or divider/ in both
	 * thumb/ and big/.
	 */
	private String styleAsset = "01";
	
	// OTHER
	private int border = 10;
	/**
	 * Not used for drawing; returned unchanged in the result intent.
	 */
	private int indexEdit = 0;
	private int typeText = HelperUI.TYPE_BETWEEN;	// TYPE_BETWEEN or TYPE_DIVIDER
	/**
	 * oriAsset is the big style image tinted with the foreground; modifAsset is its mirrored copy.
	 * Both are rebuilt by backgroundResume and recycled in finish.
	 */
	private Bitmap oriAsset, modifAsset;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_editor2);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		AdView adView = (AdView)this.findViewById(R.id.ad2EditorView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	
		// INITIALIZE COMPONENT
		previewIV = (ImageView) findViewById(R.id.previewMainImageView);
		previewLL= (LinearLayout) findViewById(R.id.previewMainLinearLayout);
		fontMenuLL = (LinearLayout) findViewById(R.id.fontMenuLinearLayout);
		colorMenuLL = (LinearLayout) findViewById(R.id.colorMenuLinearLayout);
		sizeMenuLL =(LinearLayout) findViewById(R.id.sizeMenuLinearLayout);
		dimensionMenuLL =(LinearLayout) findViewById(R.id.dimensionMenuLinearLayout);
		finishMenuLL =(LinearLayout) findViewById(R.id.finishMenuLinearLayout);
		fontSubLL = (LinearLayout) findViewById(R.id.fontSubLinearLayout);
		colorSubLL = (LinearLayout) findViewById(R.id.colorSubLinearLayout);
		sizeSubLL =(LinearLayout) findViewById(R.id.sizeSubLinearLayout);
		dimensionSubLL =(LinearLayout) findViewById(R.id.dimensionSubLinearLayout);
		editMainLL= (LinearLayout) findViewById(R.id.editTextMainLinearLayout);
		selectFontLL= (LinearLayout) findViewById(R.id.fontSubSelectLinearLayout);
		styleSelectLL= (LinearLayout) findViewById(R.id.styleSelectLinearLayout);
		styleIV= (ImageView) findViewById(R.id.selectStyleImageView);
		editMainTV = (TextView) findViewById(R.id.editTextmainTextView);
		fontSelectTV = (TextView) findViewById(R.id.fontSubSelectTextView);
		foregroundIV= (ImageView) findViewById(R.id.foregroundSelectImageView);
		backgroundIV= (ImageView) findViewById(R.id.backgroundSelectImageView);
		foregroundBtn= (Button) findViewById(R.id.selectedForegroundButton);
		backgroundBtn= (Button) findViewById(R.id.selectedBackgroundButton);
		foregroundTransCB= (CheckBox) findViewById(R.id.transForegroundCheckBox);
		backgroundTransCB= (CheckBox) findViewById(R.id.transBackgroundCheckBox);
		sizeFontTV= (TextView) findViewById(R.id.fontSizeTextView);
		scaleFontXTV= (TextView) findViewById(R.id.scaleXFontTextView);
		scaleFontYTV= (TextView) findViewById(R.id.scaleYFontTextView);
		sizeFontSB= (SeekBar) findViewById(R.id.sizeFontSeekbar);
		scaleFontXSB= (SeekBar) findViewById(R.id.scaleXFontSeekbar);
		scaleFontYSB= (SeekBar) findViewById(R.id.scaleYFontSeekbar);
		widthDimenTV= (TextView) findViewById(R.id.widthDimensionTextView);
		heightDimenTV= (TextView) findViewById(R.id.heightDimensionTextView);
		centerYTV= (TextView) findViewById(R.id.centerYDimensionTextView);
		widthDimenSB= (SeekBar) findViewById(R.id.widthDimensionSeekbar);
		heightDimenSB= (SeekBar) findViewById(R.id.heightDimensionSeekbar);
		centerYSB= (SeekBar) findViewById(R.id.centerYDimensionSeekbar);
		
		// INITIALIZE BUNDLE'S DATA
		Intent dataIntent = getIntent();
		Bundle dataBundle = dataIntent.getExtras();	
		// Extras are read first and the saved state second, so after recreation the user's unsaved
		// edits override the launch values.
		initBundle(dataBundle); 	//INIT BUNDLE 
		initBundle(savedInstanceState); 	//INIT BUNDLE 
		
		if (selectedColors == null){
			list_color = new ArrayList<CustomOption>();
		} else {
			// Built only from the colors handed in by the caller; the list is not changed anywhere
			// in this activity.
			list_color = BitmapEncoder.getListSelectedColors(getApplicationContext(), selectedColors);
		}
		
		listFont = HelperUI.getListFont(getAssets());
		// tc starts as a copy of the fields resolved above and has to be filled before any preview
		// is drawn.
		tc= new TextComp();
		tc.textInput=textInput;
		tc.font=font;
		tc.textSize=textSize;
		tc.foreground=foreground;
		tc.background=background;
		tc.scaleX=scaleX;
		tc.scaleY=scaleY;
		tc.centerY=centerY;
		tc.styleAsset=styleAsset;
		tc.border=border;
		tc.width=width;
		tc.height=height;
		tc.widhText=widthText;
		
		// LOAD DATA TO COMPONENT
		editMainTV.setText(textInput);
		foregroundIV.setBackgroundColor(foreground);
		// The color-list buttons appear only when the caller supplied at least one color.
		foregroundBtn.setVisibility(list_color.size()>0?View.VISIBLE:View.GONE);
		foregroundTransCB.setChecked(foreground==Color.TRANSPARENT);
		// A transparent background (0) is shown as opaque white, so the swatch stays visible.
		backgroundIV.setBackgroundColor(background==Color.TRANSPARENT?Color.WHITE:background);
		backgroundBtn.setVisibility(list_color.size()>0?View.VISIBLE:View.GONE);
		backgroundTransCB.setChecked(background==Color.TRANSPARENT);
		// No seek listeners are attached yet, so these setProgress calls move the sliders without
		// running the slide handlers or rendering.
		sizeFontTV.setText(Integer.toString(textSize));
		sizeFontSB.setProgress(textSize);
		scaleFontXTV.setText(Float.toString(scaleX).replace("f", ""));
		// Inverse of slideScaleX: scale 1.3 becomes (int)13.0-10 = 3.
		scaleFontXSB.setProgress(((int)(scaleX*10))-10);
		scaleFontYTV.setText(Float.toString(scaleY).replace("f", ""));
		scaleFontYSB.setProgress(((int)(scaleY*10))-10);
		heightDimenTV.setText(Integer.toString(height)+" px");
		// Height maps to progress height/10, e.g. 170 px is position 17.
		heightDimenSB.setProgress(height/10);
		centerYTV.setText(Integer.toString(centerY));
		centerYSB.setProgress(centerY+100);
		
		// In between mode the label shows the editable text span; in divider mode it shows the
		// fixed canvas width, and the slider is hidden below.
		if (typeText==HelperUI.TYPE_BETWEEN){
			widthDimenTV.setText(Integer.toString(widthText)+" px");
		} else if (typeText==HelperUI.TYPE_DIVIDER){
			widthDimenTV.setText(Integer.toString(width)+" px");
		}
		// The maximum is set before the progress because setProgress clamps to the current
		// maximum; with width 800 the maximum is 80 and widthText 400 lands at 40.
		widthDimenSB.setMax(width/10);
		widthDimenSB.setProgress(widthText/10);
		heightDimenTV.setText(Integer.toString(height)+" px");
		
		// MENU CLICK LISTENER
		LinearLayout[] menuViewLayouts = {fontMenuLL,colorMenuLL,sizeMenuLL,dimensionMenuLL};
		LinearLayout[] subViewLayouts = {fontSubLL,colorSubLL,sizeSubLL,dimensionSubLL};
		fontMenuLL.setOnClickListener(new ClickGroupMenu(menuViewLayouts, subViewLayouts, 0));
		colorMenuLL.setOnClickListener(new ClickGroupMenu(menuViewLayouts, subViewLayouts, 1));
		sizeMenuLL.setOnClickListener(new ClickGroupMenu(menuViewLayouts, subViewLayouts, 2));
		dimensionMenuLL.setOnClickListener(new ClickGroupMenu(menuViewLayouts, subViewLayouts, 3));
		
		// COMPONENT LISTENER
		previewIV.setOnClickListener(clickInputText);
		editMainLL.setOnClickListener(clickInputText);
		selectFontLL.setOnClickListener(clickFont);
		styleSelectLL.setOnClickListener(clickStyle);
		
		foregroundIV.setOnClickListener(clickForegroundIV);
		foregroundBtn.setOnClickListener(clickForegroundBtn);
		foregroundTransCB.setOnClickListener(clickForegroundCB);
		
		backgroundIV.setOnClickListener(clickBackgroundIV);
		backgroundBtn.setOnClickListener(clickBackgroundBtn);
		backgroundTransCB.setOnClickListener(clickBackgroundTransCB);
		
		sizeFontSB.setOnSeekBarChangeListener(slideTextSize);
		sizeFontTV.setOnClickListener(clickTextSize);
		scaleFontXSB.setOnSeekBarChangeListener(slideScaleX);
		scaleFontYSB.setOnSeekBarChangeListener(slideScaleY);
		widthDimenSB.setOnSeekBarChangeListener(slideWidth);
		heightDimenSB.setOnSeekBarChangeListener(slideHeight);
		centerYSB.setOnSeekBarChangeListener(slideCenterY);
		finishMenuLL.setOnClickListener(clickFinish);
		
		// SHOW/HIDE COMPONENT
		int widthSeekbarVisibility = (this.typeText==HelperUI.TYPE_BETWEEN?View.VISIBLE:View.GONE);
		widthDimenSB.setVisibility(widthSeekbarVisibility);
		
	}
	
	/**
	 * Accepts null and then leaves every field as it is. Most keys are applied only when present,
	 * but textInput, textSize, widthText and typeText fall back to their literal defaults when
	 * missing, so a bundle without "textSize" sets 55 even if an earlier bundle gave another size.
	 */
	private void initBundle (Bundle data){
		if (data!=null){
			textInput = data.getString("textInput", "Quote Designer");
			if (data.getString("font")!=null) font = data.getString("font");
			textSize = data.getInt("textSize", 55);
			if (data.containsKey("width")) width = data.getInt("width");
			if (data.containsKey("height")) height = data.getInt("height");
			widthText = data.getInt("widthText", 400);
			if (data.containsKey("foreground")) foreground = data.getInt("foreground");
			if (data.containsKey("background")) background= data.getInt("background");
			if (data.containsKey("foregroundTemp")) foregroundTemp = data.getInt("foregroundTemp");
			if (data.containsKey("backgroundTemp")) backgroundTemp = data.getInt("backgroundTemp");
			if (data.containsKey("scaleX")) scaleX = data.getFloat("scaleX");
			if (data.containsKey("scaleY")) scaleY = data.getFloat("scaleY");
			if (data.containsKey("centerY")) centerY = data.getInt("centerY");
			if (data.containsKey("border")) border = data.getInt("border");
			if (data.containsKey("indexEdit")) indexEdit = data.getInt("indexEdit");
			// The key is the singular "selectedColor", matching onSaveInstanceState; the field
			// name differs.
			if (data.getIntArray("selectedColor")!=null) selectedColors = data.getIntArray("selectedColor");
			if (data.get("styleAsset")!=null) styleAsset = data.getString("styleAsset");
			if (data.get("selectedFonts")!=null) selectedFonts = data.getStringArray("selectedFonts");
			typeText = data.getInt("typeText", HelperUI.TYPE_BETWEEN);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("textInput", textInput);
		outState.putString("font", font);
		outState.putInt("textSize", textSize);
		outState.putInt("width", width);
		outState.putInt("height", height);
		outState.putInt("widthText", widthText);
		outState.putInt("foreground", foreground);
		outState.putInt("background", background);
		outState.putInt("foregroundTemp", foregroundTemp);
		outState.putInt("backgroundTemp", backgroundTemp);
		outState.putFloat("scaleX", scaleX);
		outState.putFloat("scaleY", scaleY);
		outState.putInt("centerY", centerY);
		outState.putInt("border", border);
		outState.putInt("indexEdit", indexEdit);
		outState.putIntArray("selectedColor", selectedColors);
		outState.putString("styleAsset", styleAsset);
		outState.putStringArray("selectedFonts", selectedFonts);
		outState.putInt("typeText", typeText);
	}
	
	/**
	 * The dialog opens filled with the current text. OK updates the label, the field and tc, then
	 * only redraws, because the style image does not depend on the text.
	 */
	private OnClickListener clickInputText = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (previewLL.getVisibility()==View.GONE){
				TextInputDialog input = new TextInputDialog(TextEditorBetweenActivity.this,InputType.TYPE_CLASS_TEXT){
					@Override
					protected void clickOK(String text) {
						editMainTV.setText(text);
						textInput=text;
						tc.textInput=textInput;
						applyPreview();
					}
				};
				input.showDialog(textInput);
			}
		}
	};

	/**
	 * which is a position in listFont, since the adapter is built from that list. The Typeface is
	 * loaded here because applyPreview draws with the cached tf.
	 */
	private OnClickListener clickFont = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if (previewLL.getVisibility()==View.GONE){
				FontAdapter adapter = new FontAdapter(getApplicationContext(), listFont, textInput);
				adapter.selectedfonts=selectedFonts;
				Dialog alert = new AlertDialog.Builder(TextEditorBetweenActivity.this)
				.setTitle(R.string.font)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						font = listFont.get(which).fontAsset;
						tc.font=font;
						AssetManager mg= getAssets();
						tf=Typeface.createFromAsset(mg, "font/"+font);
						fontSelectTV.setText(font.replace(".ttf","").replace(".otf", ""));
						fontSelectTV.setTypeface(tf);
						applyPreview();
					}
				}).create();
				alert.show();
			}
		}
		
	};
	
	/**
	 * Lists style thumbnails from the folder for the current mode; folderAsset gives the adapter
	 * the same folder prefix for loading each image.
	 */
	private OnClickListener clickStyle = new OnClickListener(){
		@Override
		public void onClick(View v) {
			if (previewLL.getVisibility()==View.GONE){
				final ArrayList<String> list_style = HelperUI.getListAssetFiles(typeText==HelperUI.TYPE_DIVIDER?"divider/thumb":"between/thumb",TextEditorBetweenActivity.this);
				final Dialog style_dialog = new Dialog(TextEditorBetweenActivity.this);
				style_dialog.setTitle(R.string.style);
				style_dialog.setContentView(R.layout.grid_image_dialog);
				GridView gridView= (GridView) style_dialog.findViewById(R.id.imageAssetGridView);
				
				GridViewAdapter adapterAssets = new GridViewAdapter(TextEditorBetweenActivity.this, R.layout.grid_item_layout, list_style,true);
				if (typeText==HelperUI.TYPE_BETWEEN){
					adapterAssets.folderAsset="between/thumb/";
				} else if (typeText==HelperUI.TYPE_DIVIDER){
					adapterAssets.folderAsset="divider/thumb/";
				}
				gridView.setAdapter(adapterAssets);
				
				gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						style_dialog.dismiss();
						// Names are compared without ".png" and ignoring case. Only a different
						// style triggers backgroundResume, which reloads and retints the big
						// image.
						if (!styleAsset.equalsIgnoreCase(list_style.get(position).replace(".png", ""))){
							styleAsset = list_style.get(position).replace(".png", "");
							tc.styleAsset=styleAsset;
							backgroundResume();
						}
					}
				});
				style_dialog.show();
			}
		}
	};
	
	/**
	 * The picker opens at the current foreground. OK stores the color as both the active and the
	 * remembered color and unchecks transparent. backgroundResume is needed because the style
	 * image is tinted with tc.foreground.
	 */
	private OnClickListener clickForegroundIV= new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (previewLL.getVisibility()==View.GONE){
				AmbilWarnaDialog mDialog = new AmbilWarnaDialog(TextEditorBetweenActivity.this, foreground, new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						foreground = color;
						tc.foreground=foreground;
						foregroundTemp=foreground;
						foregroundIV.setBackgroundColor(foreground);
						foregroundTransCB.setChecked(false);
						backgroundResume();
					}
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}
				});
				mDialog.show();
			}
		}
	};
	
	/**
	 * which is a position in list_color; its colorText becomes the foreground, with the same
	 * follow-up as the picker.
	 */
	private OnClickListener clickForegroundBtn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CustomOptionAdapter adapterColor = new CustomOptionAdapter(getApplicationContext(), list_color);
			Dialog alert = new AlertDialog.Builder(TextEditorBetweenActivity.this)
			.setTitle(R.string.selected_color)
			.setAdapter(adapterColor, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					foreground = list_color.get(which).colorText;
					tc.foreground=foreground;
					foregroundTemp=foreground;
					foregroundTransCB.setChecked(false);
					foregroundIV.setBackgroundColor(foreground);
					backgroundResume();
				}
			}).create();
			alert.show();
		}
	};
	
	/**
	 * A CheckBox toggles before its click listener runs, so isChecked() already shows the new
	 * state: checked sets 0, unchecked restores foregroundTemp.
	 */
	private OnClickListener clickForegroundCB = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (previewLL.getVisibility()==View.GONE){
				foreground = (foregroundTransCB.isChecked()?Color.TRANSPARENT:foregroundTemp);
				tc.foreground=foreground;
				backgroundResume();
			}
		}
	};
	
	/**
	 * The picker opens at the current background, which may be 0 (transparent). OK stores the
	 * color, updates the swatch and unchecks transparent.
	 */
	private OnClickListener clickBackgroundIV= new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (previewLL.getVisibility()==View.GONE){
				AmbilWarnaDialog mDialog = new AmbilWarnaDialog(TextEditorBetweenActivity.this, background, new AmbilWarnaDialog.OnAmbilWarnaListener() {
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						background = color;
						tc.background=background;
						backgroundTemp=background;
						backgroundIV.setBackgroundColor(background);
						backgroundTransCB.setChecked(false);
						backgroundResume();
					}
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
					}
				});
				mDialog.show();
			}
		}
	};
	
	/**
	 * which is a position in list_color; the chosen colorText becomes both background and
	 * backgroundTemp.
	 */
	private OnClickListener clickBackgroundBtn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CustomOptionAdapter adapterColor = new CustomOptionAdapter(getApplicationContext(), list_color);
			Dialog alert = new AlertDialog.Builder(TextEditorBetweenActivity.this)
			.setTitle(R.string.selected_color)
			.setAdapter(adapterColor, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					background = list_color.get(which).colorText;
					tc.background=background;
					backgroundTemp=background;
					backgroundIV.setBackgroundColor(background);
					backgroundTransCB.setChecked(false);
					backgroundResume();
				}
			}).create();
			alert.show();
		}
	};
	
	private OnClickListener clickBackgroundTransCB = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (previewLL.getVisibility()==View.GONE){
				// Unchecking restores backgroundTemp, which the picker and the color-list button update.
				background = (backgroundTransCB.isChecked()?Color.TRANSPARENT:backgroundTemp);
				tc.background=background;
				backgroundResume();
			}
		}
	};
		
	/**
	 * Progress is the font size in pixels. It runs for user drags and when called from
	 * clickTextSize.
	 */
	private SeekBar.OnSeekBarChangeListener slideTextSize = new SeekBar.OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (previewLL.getVisibility()==View.GONE){
				textSize = progress;
				tc.textSize=textSize;
				sizeFontTV.setText(Integer.toString(textSize));
				applyPreview();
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
	 * Number-only text dialog opened with the current size; the entered value goes to the slider
	 * and the size handler.
	 */
	private OnClickListener clickTextSize = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (previewLL.getVisibility()==View.GONE){
				TextInputDialog input = new TextInputDialog(TextEditorBetweenActivity.this,InputType.TYPE_CLASS_NUMBER){
					@Override
					protected void clickOK(String text) {	
						textSize = Integer.parseInt(text);
						tc.textSize=textSize;
						// setProgress clamps to the slider and fires slideTextSize only when the
						// position changes, so slideTextSize is run again to refresh textSize, the
						// label and the preview.
						sizeFontSB.setProgress(textSize);
						slideTextSize.onProgressChanged(sizeFontSB, sizeFontSB.getProgress(), false);
					}
				};
				input.showDialog(Integer.toString(textSize));
			}
		}
	}; 
		
	/**
	 * Maps progress to scale in steps of 0.1 starting at 1.0: progress 0 gives 1.0 and 5 gives
	 * 1.5.
	 */
	private OnSeekBarChangeListener slideScaleX = new SeekBar.OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (previewLL.getVisibility()==View.GONE){
				scaleX = (progress/10.0f)+1f;
				tc.scaleX =scaleX;
				scaleFontXTV.setText(Float.toString(scaleX).replace("f", ""));
				applyPreview();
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
	 * Same mapping as slideScaleX, applied to the vertical scale.
	 */
	private SeekBar.OnSeekBarChangeListener slideScaleY = new SeekBar.OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (previewLL.getVisibility()==View.GONE){
				scaleY = (progress/10.0f)+1f;
				tc.scaleY =scaleY;
				scaleFontYTV.setText(Float.toString(scaleY).replace("f", ""));
				applyPreview();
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
	 * Width in 10 px steps: progress 40 gives 400 px. Only the text span changes; the canvas width
	 * stays fixed.
	 */
	private SeekBar.OnSeekBarChangeListener slideWidth = new SeekBar.OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {	
			widthText = progress*10;
			tc.widhText=widthText;
			widthDimenTV.setText(Integer.toString(widthText)+" px");
			applyPreview();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	private SeekBar.OnSeekBarChangeListener slideHeight = new SeekBar.OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress 0 gives 10 px, since a text of no height cannot be drawn.
			height = (progress<1?1:progress)*10;
			tc.height=height;
			heightDimenTV.setText(Integer.toString(height)+" px");
			applyPreview();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
 
	/**
	 * Progress shifted by 100: position 100 gives offset 0, and position 30 gives -70.
	 */
	private SeekBar.OnSeekBarChangeListener slideCenterY = new SeekBar.OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			centerY = progress-100;
			tc.centerY=centerY;
			centerYTV.setText(Integer.toString(centerY));
			applyPreview();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	
	/**
	 * Puts every setting under the same keys initBundle reads, so the caller can pass the result
	 * back in as extras. selectedColor and selectedFonts are not included.
	 */
	private OnClickListener clickFinish= new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (previewLL.getVisibility()==View.GONE){	
				Intent intentData=new Intent();
				intentData.putExtra("textInput", textInput);
				intentData.putExtra("font", font);
				intentData.putExtra("textSize", textSize);
				intentData.putExtra("width", width);
				intentData.putExtra("height", height);
				intentData.putExtra("foreground", foreground);
				intentData.putExtra("background", background);
				intentData.putExtra("foregroundTemp", foregroundTemp);
				intentData.putExtra("backgroundTemp", backgroundTemp);
				intentData.putExtra("scaleX", scaleX);
				intentData.putExtra("scaleY", scaleY);
				intentData.putExtra("centerY", centerY);
				intentData.putExtra("styleAsset", styleAsset);
				intentData.putExtra("border", border);
				intentData.putExtra("indexEdit", indexEdit);
				intentData.putExtra("widthText", widthText);
				intentData.putExtra("typeText", typeText);
				TextEditorBetweenActivity.this.setResult(RESULT_OK, intentData);
				
				TextEditorBetweenActivity.this.finish();
			}
		}
	};
	
	/**
	 * Runs after onCreate as well as on each return to the foreground, so the first preview and
	 * style image are built here.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		backgroundResume();
	}
	
	@Override
	public void onBackPressed(){
		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setMessage(R.string.cancel_text);
		builder.setCancelable(true);
		builder.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int i) {
				TextEditorBetweenActivity.this.finish();
			}
		});
		builder.setNegativeButton(getResources().getString(android.R.string.cancel), null);
		builder.create().show();
	}
	
	@Override
	public void finish(){
		if (oriAsset!=null && !modifAsset.isRecycled()){
			oriAsset.recycle();
			oriAsset=null;
		}
		if (modifAsset!=null && !modifAsset.isRecycled()){
			modifAsset.recycle();
			modifAsset=null;
		}
		super.finish();
	}
	
	/**
	 * Relies on tf, oriAsset and modifAsset prepared by backgroundResume, which onResume
	 * guarantees has run. A typeText matching neither mode leaves the preview unchanged.
	 */
	private void applyPreview(){
		if (typeText == HelperUI.TYPE_BETWEEN) {
			previewIV.setImageBitmap(BitmapEncoder.preBetweenText(tc, tf, oriAsset, modifAsset, true));
		} else if (typeText == HelperUI.TYPE_DIVIDER){
			previewIV.setImageBitmap(BitmapEncoder.preDividerText(tc, tf, oriAsset, modifAsset, false));
		}
	}
	
	/**
	 * Shows previewLL first, so the guarded listeners ignore input while the typeface and the
	 * tinted style image are rebuilt from the current font, styleAsset and tc.foreground.
	 */
	private void backgroundResume(){
		previewLL.setVisibility(View.VISIBLE);
		AssetManager mg = getAssets();
		tf=Typeface.createFromAsset(mg, "font/"+font);
		fontSelectTV.setText(font.replace(".ttf","").replace(".otf", ""));
		fontSelectTV.setTypeface(tf);
		if (typeText == HelperUI.TYPE_BETWEEN){
			// Between mode mirrors the image horizontally (-1, 1), and the style icon shows the
			// mirrored copy.
			oriAsset =BitmapEncoder.openAssetBitmapColored(mg,"between/big/"+styleAsset+".png",tc.foreground);
			modifAsset = Util.flipImage(oriAsset, -1, 1);
			styleIV.setImageBitmap(modifAsset);
		} else if (typeText == HelperUI.TYPE_DIVIDER){
			// Divider mode mirrors vertically (1, -1), and the style icon shows the unflipped
			// image.
			oriAsset =BitmapEncoder.openAssetBitmapColored(mg,"divider/big/"+styleAsset+".png",tc.foreground);
			modifAsset = Util.flipImage(oriAsset, 1, -1);
			styleIV.setImageBitmap(oriAsset);
			// The height must fit the image twice plus 120 px; for a 40 px tall image that is 200
			// px, so a height of 170 is raised.
			int minimalHeight = (oriAsset.getHeight()*2)+120;
			if (tc.height < minimalHeight){
				tc.height = minimalHeight;
				heightDimenTV.setText(Integer.toString(tc.height)+" px");
				// setProgress fires slideHeight, which rewrites height and tc.height to
				// progress*10 and applies the preview again. The progress is rounded up, so
				// that height stays at least the minimum.
				heightDimenSB.setProgress((tc.height+9)/10);
			}
		}
		applyPreview();
		// runOnUiThread runs the action at once when called on the UI thread, so previewLL is
		// hidden as soon as the render above returns.
		TextEditorBetweenActivity.this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				previewLL.setVisibility(View.GONE);
			}
		});
	}

}
