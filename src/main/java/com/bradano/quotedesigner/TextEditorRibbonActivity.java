/*
 * Implements the editor for a single ribbon or grunge text item. Starting values come first from
 * the launching Intent extras and then from saved instance state; they are copied into a TextComp
 * (tc), and BitmapEncoder draws tc into the preview ImageView. Menu groups switch between the
 * font, color, size and dimension panels. Each dialog, slider or checkbox writes both an activity
 * field and the matching tc field, then redraws: applyPreview when only the text drawing changes,
 * backgroundResume when the style bitmap must be reloaded. The visibility of previewLL serves as a
 * busy marker while backgroundResume rebuilds. The style bitmap is reloaded on every onResume and
 * recycled in finish, and the final values go back to the caller as the result Intent.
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
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;
import com.bradano.quotedesigner.ui.CustomOption;
import com.bradano.quotedesigner.ui.CustomOptionAdapter;
import com.bradano.quotedesigner.ui.FontAdapter;
import com.bradano.quotedesigner.ui.FontOption;
import com.bradano.quotedesigner.ui.GridViewAdapter;
import com.bradano.quotedesigner.ui.TextInputDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Each setting that tc holds lives twice: in a field of this activity, which is saved, restored
 * and returned, and in tc, which the preview is drawn from. Every handler below updates both
 * copies, so a new setting needs both writes as well.
 */
public class TextEditorRibbonActivity extends Activity{
	
	/**
	 * Style bitmap that backgroundResume loads for the ribbon and grunge types. It is passed to
	 * every preview draw and recycled in finish.
	 */
	private Bitmap ribbonAsset;
	private TextComp tc;
	private ArrayList<FontOption> listFont;
	/**
	 * Typeface built from "font/" plus the font file name. It is set on every backgroundResume and
	 * again whenever a font is chosen.
	 */
	private Typeface tf;
	private ImageView previewIV;
	private LinearLayout previewLL,
		fontMenuLL, colorMenuLL, sizeMenuLL, dimensionMenuLL, finishMenuLL,
		fontSubLL, colorSubLL, sizeSubLL, dimensionSubLL,
		editMainLL, selectFontLL, styleSelectLL;
	private TextView editMainTV, fontSelectTV, sizeFontTV, scaleFontXTV, scaleFontYTV, widthDimenTV, heightDimenTV, centerYTV;
	private ImageView foregroundIV, backgroundIV, styleIV;
	private Button foregroundBtn, backgroundBtn; 
	private CheckBox foregroundTransCB, backgroundTransCB;
	private SeekBar sizeFontSB, scaleFontXSB, scaleFontYSB, widthDimenSB, heightDimenSB, centerYSB;
	
	/**
	 * These defaults stay in force only when neither the extras nor the saved state supply a
	 * value.
	 */
	private String textInput = "Quote Designer", font = "Coolvetica.ttf";
	/**
	 * foregroundTemp keeps the last opaque foreground, so that unticking the transparency checkbox
	 * can restore it. width and border are never changed in this activity; they are only passed
	 * through to tc and to the result.
	 */
	private int textSize = 90, width = 800, height = 200,
			foreground = Color.BLACK, background = Color.WHITE,
			foregroundTemp = Color.BLACK, backgroundTemp = Color.WHITE,
			centerY = 0,
			border = 10;
	private float scaleX = 1.0f, scaleY = 1.0f;
	/**
	 * Style asset name without ".png". For example, "01" makes styleView load folderStyle +
	 * "/mini/01.png" as the thumbnail.
	 */
	private String styleAsset = "01";
	private String folderStyle = "ribbon";
	/**
	 * Chooses which bitmap backgroundResume loads and how tall the style grid dialog is.
	 */
	private int typeText = HelperUI.TYPE_RIBBON;
	private ArrayList<CustomOption> list_color;
	
	//param for edit
	private int indexEdit = 0;
	/**
	 * selectedColors is filled from the key "selectedColor" and builds list_color. selectedFonts
	 * is handed to FontAdapter. Neither one is put into the result Intent.
	 */
	private int[] selectedColors;
	private String[] selectedFonts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: views are bound first, then state is restored, then tc is filled and
		// the labels and sliders are set, and the listeners are attached last.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_editor2);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		AdView ad2EditorView = (AdView) this.findViewById(R.id.ad2EditorView);
		AdRequest adRequest = new AdRequest.Builder().build();
		ad2EditorView.loadAd(adRequest);
		
		this.previewIV = (ImageView) findViewById(R.id.previewMainImageView);
		this.previewLL = (LinearLayout) findViewById(R.id.previewMainLinearLayout);
		this.fontMenuLL = (LinearLayout) findViewById(R.id.fontMenuLinearLayout);
		this.colorMenuLL = (LinearLayout) findViewById(R.id.colorMenuLinearLayout);
		this.sizeMenuLL = (LinearLayout) findViewById(R.id.sizeMenuLinearLayout);
		this.dimensionMenuLL = (LinearLayout) findViewById(R.id.dimensionMenuLinearLayout);
		this.finishMenuLL = (LinearLayout) findViewById(R.id.finishMenuLinearLayout);
		this.fontSubLL = (LinearLayout) findViewById(R.id.fontSubLinearLayout);
		this.colorSubLL = (LinearLayout) findViewById(R.id.colorSubLinearLayout);
		this.sizeSubLL = (LinearLayout) findViewById(R.id.sizeSubLinearLayout);
		this.dimensionSubLL = (LinearLayout) findViewById(R.id.dimensionSubLinearLayout);
		this.editMainLL = (LinearLayout) findViewById(R.id.editTextMainLinearLayout);
		this.selectFontLL = (LinearLayout) findViewById(R.id.fontSubSelectLinearLayout);
		this.styleSelectLL = (LinearLayout) findViewById(R.id.styleSelectLinearLayout);
		this.styleIV = (ImageView) findViewById(R.id.selectStyleImageView);
		this.editMainTV = (TextView) findViewById(R.id.editTextmainTextView);
		this.fontSelectTV = (TextView) findViewById(R.id.fontSubSelectTextView);
		this.foregroundIV = (ImageView) findViewById(R.id.foregroundSelectImageView);
		this.backgroundIV = (ImageView) findViewById(R.id.backgroundSelectImageView);
		this.foregroundBtn = (Button) findViewById(R.id.selectedForegroundButton);
		this.backgroundBtn = (Button) findViewById(R.id.selectedBackgroundButton);
		this.foregroundTransCB = (CheckBox) findViewById(R.id.transForegroundCheckBox);
		this.backgroundTransCB = (CheckBox) findViewById(R.id.transBackgroundCheckBox);
		this.sizeFontTV = (TextView) findViewById(R.id.fontSizeTextView);
		this.scaleFontXTV = (TextView) findViewById(R.id.scaleXFontTextView);
		this.scaleFontYTV = (TextView) findViewById(R.id.scaleYFontTextView);
		this.sizeFontSB = (SeekBar) findViewById(R.id.sizeFontSeekbar);
		this.scaleFontXSB = (SeekBar) findViewById(R.id.scaleXFontSeekbar);
		this.scaleFontYSB = (SeekBar) findViewById(R.id.scaleYFontSeekbar);
		this.widthDimenTV = (TextView) findViewById(R.id.widthDimensionTextView);
		this.heightDimenTV = (TextView) findViewById(R.id.heightDimensionTextView);
		this.centerYTV = (TextView) findViewById(R.id.centerYDimensionTextView);
		this.widthDimenSB = (SeekBar) findViewById(R.id.widthDimensionSeekbar);
		this.widthDimenSB.setVisibility(View.INVISIBLE); //don't use width dimension
		this.heightDimenSB = (SeekBar) findViewById(R.id.heightDimensionSeekbar);
		this.centerYSB = (SeekBar) findViewById(R.id.centerYDimensionSeekbar);
		
		// Extras are read first and saved state second, so after the activity is recreated the
		// saved values win over the launch values.
		initBundle(this.getIntent().getExtras());
		initBundle(savedInstanceState);
		
		// list_color stays empty when no colors were passed in, and the two custom color buttons
		// below are hidden in that case.
		this.list_color = (this.selectedColors == null? new ArrayList<CustomOption>() : BitmapEncoder.getListSelectedColors(getApplicationContext(), this.selectedColors));
		this.listFont = HelperUI.getListFont(getAssets()); //get list font filename from assets
		
		// tc is filled only after both initBundle calls, so it starts from the restored values
		// rather than the field defaults.
		tc = new TextComp();
		tc.textInput = this.textInput;
		tc.font = this.font;
		tc.textSize = this.textSize;
		tc.foreground = this.foreground;
		tc.background = this.background;
		tc.scaleX = this.scaleX;
		tc.scaleY = this.scaleY;
		tc.centerY = this.centerY;
		tc.styleAsset = this.styleAsset;
		tc.border = this.border;
		tc.width = this.width;
		tc.height = this.height;
		tc.folderStyle = this.folderStyle;
		tc.typeText = this.typeText;
		
		this.editMainTV.setText(this.textInput); //set text input
		this.backgroundTransCB.setVisibility(View.INVISIBLE);
		
		this.foregroundBtn.setVisibility(this.list_color.size() > 0? View.VISIBLE : View.GONE); // set custom color
		this.backgroundBtn.setVisibility(this.list_color.size() > 0? View.VISIBLE : View.GONE);
		
		// A transparent foreground is shown as a white swatch with the transparency box ticked.
		this.foregroundIV.setBackgroundColor((this.foreground == Color.TRANSPARENT? Color.WHITE : this.foreground));
		this.backgroundIV.setBackgroundColor(this.background);
		this.foregroundTransCB.setChecked((this.foreground == Color.TRANSPARENT? true : false));
		
		this.widthDimenTV.setText(Integer.toString(this.width) + " px");
		this.widthDimenSB.setVisibility(View.GONE);
		
		//set label attribute
		this.heightDimenTV.setText(Integer.toString(this.height) + " px");
		this.sizeFontTV.setText(Integer.toString(this.textSize));
		// No slider listener is attached until the end of onCreate, so these setProgress calls
		// move the sliders without running the handlers or drawing a preview.
		this.sizeFontSB.setProgress(this.textSize);
		this.scaleFontXTV.setText(Float.toString(this.scaleX).replace("f", ""));
		// Progress is ten times the scale minus ten, truncated. A scale of 1.5 gives progress 5,
		// which slideScaleX reads back as 1 + 5/10 = 1.5. A scale of 1.25 gives (int)12.5 − 10 =
		// 2, which reads back as 1.2.
		this.scaleFontXSB.setProgress((int) (this.scaleX * 10) - 10);
		this.scaleFontYTV.setText(Float.toString(this.scaleY).replace("f", ""));
		this.scaleFontYSB.setProgress((int) (this.scaleY * 10) - 10);
		this.widthDimenTV.setText(Integer.toString(this.width) + " px");
		this.heightDimenTV.setText(Integer.toString(this.height) + " px");
		// Height is stored in 10 px steps on the slider, so 200 px gives progress 20.
		this.heightDimenSB.setProgress(this.height / 10);
		this.centerYTV.setText(Integer.toString(this.centerY));
		// centerY is offset by 100 so that negative values fit the slider: 0 becomes progress 100
		// and −30 becomes 70. slideCenterY subtracts the 100 again.
		this.centerYSB.setProgress(this.centerY + 100);
		
		/* 
		 * set event when user click group menu
		 * set view to visible and change visible other subview to gone
		 */
		LinearLayout[] menuViewLayouts = { this.fontMenuLL, this.colorMenuLL, this.sizeMenuLL, this.dimensionMenuLL };
		// The two arrays are parallel. The index given to each ClickGroupMenu is the position of
		// both its menu and its panel, so the array order must match the indexes 0 to 3.
		LinearLayout[] subViewLayouts = { this.fontSubLL, this.colorSubLL, this.sizeSubLL, this.dimensionSubLL };
		
		this.fontMenuLL.setOnClickListener(new ClickGroupMenu(menuViewLayouts, subViewLayouts, 0));
		this.colorMenuLL.setOnClickListener(new ClickGroupMenu(menuViewLayouts, subViewLayouts, 1));
		this.sizeMenuLL.setOnClickListener(new ClickGroupMenu(menuViewLayouts, subViewLayouts, 2));
		this.dimensionMenuLL.setOnClickListener(new ClickGroupMenu(menuViewLayouts, subViewLayouts, 3));
		
		//set event when user click sub menu
		this.editMainLL.setOnClickListener(clickInputText);
		// Tapping the preview image opens the same text input dialog as the edit row.
		this.previewIV.setOnClickListener(clickInputText); //set preview to get input text too
		this.selectFontLL.setOnClickListener(clickFont);
		this.styleSelectLL.setOnClickListener(clickRibbon);
		this.foregroundIV.setOnClickListener(clickForegroundIV);
		this.foregroundTransCB.setOnClickListener(clickForegroundCB);
		this.backgroundIV.setOnClickListener(clickBackgroundIV);
		this.foregroundBtn.setOnClickListener(clickForegroundBtn);
		this.backgroundBtn.setOnClickListener(clickbackgrounddBtn);
		this.sizeFontSB.setOnSeekBarChangeListener(slideTextSize);
		this.sizeFontTV.setOnClickListener(clickTextSize);
		this.scaleFontXSB.setOnSeekBarChangeListener(slideScaleX);
		this.scaleFontYSB.setOnSeekBarChangeListener(slideScaleY);
		this.heightDimenSB.setOnSeekBarChangeListener(slideHeight);
		this.centerYSB.setOnSeekBarChangeListener(slideCenterY);
		this.finishMenuLL.setOnClickListener(clickFinish); //create text

	}
	
	/**
	 * The preview is rebuilt on every resume, including the first one right after onCreate. This
	 * is where the style bitmap and typeface are first loaded.
	 */
	@Override
	protected void onResume(){
		super.onResume();
		
		backgroundResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {		
		// The key names here must match the ones initBundle reads. The color array is stored under
		// the singular "selectedColor".
		super.onSaveInstanceState(outState);
		
		outState.putString("textInput", this.textInput);
		outState.putString("font", this.font);
		outState.putInt("textSize", this.textSize);
		outState.putInt("width", this.width);
		outState.putInt("height", this.height);
		outState.putInt("foreground", this.foreground);
		outState.putInt("background", this.background);
		outState.putInt("foregroundTemp", this.foregroundTemp);
		outState.putInt("backgroundTemp", this.backgroundTemp);
		outState.putFloat("scaleX", this.scaleX);
		outState.putFloat("scaleY", this.scaleY);
		outState.putInt("centerY", this.centerY);
		outState.putInt("border", this.border);		
		
		outState.putInt("indexEdit", this.indexEdit);
		outState.putIntArray("selectedColor", this.selectedColors);
		outState.putString("styleAsset", this.styleAsset);
		outState.putString("folderStyle", this.folderStyle);
		outState.putInt("typeText", this.typeText);
		outState.putStringArray("selectedFonts", this.selectedFonts);
	}
	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation first. Yes calls finish without setResult, so the caller gets
		// the default canceled result and none of the edits.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.cancel_text);
		builder.setCancelable(true);
		builder.setPositiveButton(getResources().getString(android.R.string.yes),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					finish();
				}
		});
		builder.setNegativeButton(getResources().getString(android.R.string.cancel),null);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public void finish() {
		
		// Both exits, the back dialog and clickFinish, pass through here. Setting the field to
		// null after recycling makes a repeated finish skip the recycle.
		if(this.ribbonAsset != null && !this.ribbonAsset.isRecycled()){
			this.ribbonAsset.recycle();
			this.ribbonAsset = null;
		}
		
		super.finish();
	}
	
	//init bundle state
	private void initBundle(Bundle bundle){
		// A null bundle, as on a first start with no extras, leaves every field unchanged.
		// Otherwise each key that is present overwrites its field, while font, selectedColor,
		// styleAsset and selectedFonts are taken only when their value is non-null.
		if(bundle != null){
			if (bundle.containsKey("textInput")) {this.textInput = bundle.getString("textInput");}
			if (bundle.getString("font") != null) {this.font = bundle.getString("font");}
			if (bundle.containsKey("textSize")) {this.textSize = bundle.getInt("textSize");}
			if (bundle.containsKey("width")) {this.width = bundle.getInt("width");}
			if (bundle.containsKey("height")) {this.height = bundle.getInt("height");}
			if (bundle.containsKey("foreground")) {this.foreground = bundle.getInt("foreground");}
			if (bundle.containsKey("background")) {this.background = bundle.getInt("background");}
			if (bundle.containsKey("foregroundTemp")) {this.foregroundTemp = bundle.getInt("foregroundTemp");}
			if (bundle.containsKey("backgroundTemp")) {this.backgroundTemp = bundle.getInt("backgroundTemp");}
			if (bundle.containsKey("scaleX")) {this.scaleX = bundle.getFloat("scaleX");}
			if (bundle.containsKey("scaleY")) {this.scaleY = bundle.getFloat("scaleY");}
			if (bundle.containsKey("centerY")) {this.centerY = bundle.getInt("centerY");}
			if (bundle.containsKey("border")) {this.border = bundle.getInt("border");}
			if (bundle.containsKey("indexEdit")) {this.indexEdit = bundle.getInt("indexEdit");}
			if (bundle.getIntArray("selectedColor") != null) {this.selectedColors = bundle.getIntArray("selectedColor");}
			if (bundle.get("styleAsset") != null) {this.styleAsset = bundle.getString("styleAsset");}
			if (bundle.get("selectedFonts") != null) {this.selectedFonts = bundle.getStringArray("selectedFonts");}
			// Unlike the keys above, these two fall back to defaults when absent. So a second call
			// resets them unless the bundle holds them; onSaveInstanceState always writes both.
			this.folderStyle = bundle.getString("folderStyle", "ribbon");
			this.typeText = bundle.getInt("typeText", HelperUI.TYPE_RIBBON);			
		}
	}
	
	//init style from ribbon asset
	private void styleView(String styleAsset){
		// Loads the mini thumbnail for the given style into styleIV. On an IOException the trace
		// is printed and styleIV keeps its previous image.
		try {
	        InputStream inputStream = getAssets().open(this.folderStyle+"/mini/"+styleAsset+".png");
	        
	        Bitmap resImage = BitmapFactory.decodeStream(inputStream);
	        inputStream.close();  
	        this.styleIV.setImageBitmap(resImage);
	        
	       } catch (IOException ex) {
	            ex.printStackTrace();
	       }
	}
	
	//preview text component
	private void applyPreview(){
		
		// Draws from tc, tf and ribbonAsset and shows the new bitmap. It reads only these three,
		// so any change must reach tc, and tf or ribbonAsset must be rebuilt first when the font
		// or style changes.
		this.previewIV.setImageBitmap(BitmapEncoder.preRibbonText(this.tc, this.tf, this.ribbonAsset, false));
	}
	
	/*
	 * set event when user click button
	 * set value to text component
	 * set value to text view label
	 * fire event apply preview text component
	 */	
	
	private OnClickListener clickInputText = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Taps are ignored while previewLL is visible, which is while backgroundResume is
			// rebuilding the preview.
			if(previewLL.getVisibility() != View.GONE) { return; }
			
			new TextInputDialog(TextEditorRibbonActivity.this, InputType.TYPE_CLASS_TEXT){
				
				@Override
				protected void clickOK(String input) {
					editMainTV.setText(input);
					
					textInput = input;
					tc.textInput = textInput;
					
					// Changing the text leaves the style bitmap as it is, so a redraw is enough.
					applyPreview();
				}
				
			}.showDialog(textInput);
		}
	};
	
	private OnClickListener clickFont = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(previewLL.getVisibility() != View.GONE) { return; }
			
			FontAdapter fontAdapter = new FontAdapter(getApplicationContext(), listFont, textInput);
			fontAdapter.selectedfonts = selectedFonts;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(TextEditorRibbonActivity.this);
			builder.setTitle(R.string.font);
			builder.setAdapter(fontAdapter, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	// The item index is a position in listFont, because the adapter was built on
			    	// that list.
			    	font = listFont.get(item).fontAsset;
			    	tc.font = font;
			    	
			    	AssetManager assets = getAssets();
			    	// This uses the same "font/" path as backgroundResume, so a chosen font and a
			    	// restored font load the same way.
			    	tf = Typeface.createFromAsset(assets, "font/"+font);
			    	
			    	// The file extension is dropped for the label, so "Coolvetica.ttf" shows as
			    	// "Coolvetica".
			    	fontSelectTV.setText(font.replace(".ttf", "").replace(".otf", ""));
			    	fontSelectTV.setTypeface(tf);
			    	applyPreview();
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	};
	
	private OnClickListener clickRibbon = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(previewLL.getVisibility() != View.GONE) { return; }
			
			// Style choices are the file names in folderStyle + "/thumb", such as "01.png". The
			// ".png" is stripped when one is chosen.
			final ArrayList<String> list_ribbon = HelperUI.getListAssetFiles(folderStyle+"/thumb", TextEditorRibbonActivity.this);
			
			final Dialog ribbon_dialog = new Dialog(TextEditorRibbonActivity.this);
			ribbon_dialog.setContentView(R.layout.grid_image_dialog);
			
			GridView gridView = (GridView) ribbon_dialog.findViewById(R.id.imageAssetGridView);
			// The grid is 220 dp tall for ribbon styles and 350 dp for any other type.
			// applyDimension turns that into pixels with the display density, so 220 dp at density
			// 2.0 gives 440 px.
			int gridViewHeight = (typeText == HelperUI.TYPE_RIBBON? 220 : 350);
			ViewGroup.LayoutParams layoutParams = gridView.getLayoutParams();
		    layoutParams.height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gridViewHeight, getResources().getDisplayMetrics()));
		    gridView.setLayoutParams(layoutParams);
			
			GridViewAdapter gridAdapter = new GridViewAdapter(TextEditorRibbonActivity.this, R.layout.grid_item_layout, list_ribbon, true );
			gridAdapter.folderAsset = folderStyle+"/thumb/";
			gridView.setAdapter(gridAdapter);
			
			gridView.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ribbon_dialog.dismiss();
					
					// Compared without ".png" and ignoring case. Picking the style already in use
					// only closes the dialog, without a reload.
					if(!styleAsset.equalsIgnoreCase(list_ribbon.get(position).replace(".png", ""))){
						styleAsset = list_ribbon.get(position).replace(".png", ""); //init value
						tc.styleAsset = styleAsset;
						
						backgroundResume(); // set preview
					}
				}
			});
			
			ribbon_dialog.show();
		}
	};
	
	private OnClickListener clickForegroundIV = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(previewLL.getVisibility() != View.GONE) { return; }
			
			new AmbilWarnaDialog(TextEditorRibbonActivity.this, foreground, new OnAmbilWarnaListener() {
				
				@Override
				public void onOk(AmbilWarnaDialog dialog, int color) {
					foreground = color;
					tc.foreground = foreground;
					// foregroundTemp follows the new color, so unticking transparency later brings
					// back this color rather than an older one.
					foregroundTemp = foreground;
					
					foregroundIV.setBackgroundColor(foreground);
					
					// Picking a color clears transparency, so the checkbox must be unticked to
					// match.
					foregroundTransCB.setChecked(false);
					backgroundResume(); // set preview
				}
				
				@Override
				public void onCancel(AmbilWarnaDialog dialog) { }
				
			}).show();
		}
	};
	
	private OnClickListener clickForegroundBtn = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			CustomOptionAdapter colorAdapter = new CustomOptionAdapter(getApplicationContext(), list_color);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(TextEditorRibbonActivity.this);
			builder.setTitle(R.string.selected_color);
			builder.setAdapter(colorAdapter, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	// The chosen item index is assumed to be inside list_color.
			    	foreground = list_color.get(item).colorText;
			    	tc.foreground = foreground;
			    	foregroundTemp = foreground;
			    	
			    	foregroundTransCB.setChecked(false);
					foregroundIV.setBackgroundColor(foreground);
					backgroundResume(); // set preview
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	};
	
	private OnClickListener clickForegroundCB = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(previewLL.getVisibility() != View.GONE) { return; }
			
			// Ticked gives TRANSPARENT and unticked gives foregroundTemp. For example, pick red,
			// tick the box and the text becomes transparent; untick it and the text is red again.
			// The swatch is left as it is.
			foreground = (foregroundTransCB.isChecked()? Color.TRANSPARENT : foregroundTemp);
			tc.foreground = foreground;
			backgroundResume(); // set preview
		}
	};
	
	private OnClickListener clickBackgroundIV = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(previewLL.getVisibility() != View.GONE) { return; }
			
			new AmbilWarnaDialog(TextEditorRibbonActivity.this, background, new OnAmbilWarnaListener() {
				
				@Override
				public void onOk(AmbilWarnaDialog dialog, int color) {
					background = color;
					tc.background = background;
					backgroundIV.setBackgroundColor(background);
					backgroundResume(); // set preview
				}
				
				@Override
				public void onCancel(AmbilWarnaDialog dialog) { }
				
			}).show();
		}
	};
	
	private OnClickListener clickbackgrounddBtn = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CustomOptionAdapter colorAdapter = new CustomOptionAdapter(getApplicationContext(), list_color);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(TextEditorRibbonActivity.this);
			builder.setTitle(R.string.selected_color);
			builder.setAdapter(colorAdapter, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	// A list color also updates backgroundTemp, which the swatch picker above does
			    	// not touch.
			    	background = list_color.get(item).colorText;
			    	tc.background = background;
			    	backgroundTemp = background;
			    	
					backgroundIV.setBackgroundColor(background);
					backgroundResume(); // set preview
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	};
	
	private OnSeekBarChangeListener slideTextSize = new OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {	}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(previewLL.getVisibility() != View.GONE) { return; }
			
			// Slider progress is used as the text size directly, with no offset or scaling.
			textSize = progress;
			tc.textSize = textSize;
			
			sizeFontTV.setText(Integer.toString(textSize));
			applyPreview();
		}
	};
	
	private OnClickListener clickTextSize = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(previewLL.getVisibility() != View.GONE) { return; }
			// The number input type is used for the size; parseInt throws on anything that is not
			// an integer.
			new TextInputDialog(TextEditorRibbonActivity.this, InputType.TYPE_CLASS_NUMBER){
				
				@Override
				protected void clickOK(String input) {
					textSize = Integer.parseInt(input);
					tc.textSize = textSize;
					
					// setProgress calls slideTextSize only when the position changes, so it is
					// run again here; it redraws the preview and overwrites textSize with the
					// clamped slider value, so a size beyond the slider maximum is stored as the
					// maximum.
					sizeFontSB.setProgress(textSize);
					slideTextSize.onProgressChanged(sizeFontSB, sizeFontSB.getProgress(), false);
				}
				
			}.showDialog(Integer.toString(textSize));
		}
	};
	
	private OnSeekBarChangeListener slideScaleX = new OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {	}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(previewLL.getVisibility() != View.GONE) { return; }
			
			// Progress 5 gives 1.5 and progress 0 gives 1.0, so the scale never goes below 1.0.
			scaleX = 1 + (progress /10f);
			tc.scaleX = scaleX;
			
			scaleFontXTV.setText(Float.toString(scaleX).replace("f", ""));
			applyPreview();
		}
	};
	
	private OnSeekBarChangeListener slideScaleY = new OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {	}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(previewLL.getVisibility() != View.GONE) { return; }
			
			scaleY = 1 + (progress /10f);
			tc.scaleY = scaleY;
			
			scaleFontYTV.setText(Float.toString(scaleY).replace("f", ""));
			applyPreview();
		}
	};
	
	private OnSeekBarChangeListener slideHeight = new OnSeekBarChangeListener() {
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
			// Height moves in 10 px steps, e.g. progress 25 gives 250 px. Progress 0 gives
			// 10 px, since a ribbon of no height cannot be drawn.
			height = (progress < 1 ? 1 : progress) * 10;
			tc.height = height;
			
			heightDimenTV.setText(Integer.toString(height) + " px");
			applyPreview();
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};
	
	private OnSeekBarChangeListener slideCenterY = new OnSeekBarChangeListener() {
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
			// Undoes the offset set in onCreate: progress 100 gives 0 and 70 gives −30.
			centerY = progress - 100;
			tc.centerY = centerY;
			
			centerYTV.setText(Integer.toString(centerY));
			applyPreview();
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};
	
	private OnClickListener clickFinish = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if(previewLL.getVisibility() != View.GONE) { return; }
			
			// The extras use the same key names that initBundle reads. The color and font
			// selection arrays are not included.
			Intent intent = new Intent();
			intent.putExtra("textInput", textInput);
			intent.putExtra("font", font);
			intent.putExtra("textSize", textSize);
			intent.putExtra("width", width);
			intent.putExtra("height", height);
			intent.putExtra("foreground", foreground);
			intent.putExtra("background", background);
			intent.putExtra("foregroundTemp", foregroundTemp);
			intent.putExtra("backgroundTemp", backgroundTemp);
			intent.putExtra("scaleX", scaleX);
			intent.putExtra("scaleY", scaleY);
			intent.putExtra("centerY", centerY);		
			intent.putExtra("styleAsset", styleAsset);	
			intent.putExtra("border", border);
			intent.putExtra("indexEdit", indexEdit);
			intent.putExtra("typeText", typeText);
			intent.putExtra("folderStyle", folderStyle);
			
			// The result has to be set before finish for the caller to receive it.
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	/**
	 * Rebuilds everything the preview depends on: style thumbnail, typeface and the ribbon bitmap.
	 * Style and color changes come through here because the bitmap is built from tc, and for
	 * TYPE_GRUNGE it is tinted with tc.background. Font, size and scale changes only call
	 * applyPreview.
	 */
	private void backgroundResume(){
		// previewLL stays visible from here until the Runnable below hides it. Handlers that test
		// its visibility ignore input during that span.
		this.previewLL.setVisibility(View.VISIBLE);
		
		styleView(this.styleAsset);
		
		/*
		 * set value background
		 * this will be set to preview imageview
		 */
		
		this.tf = Typeface.createFromAsset(this.getAssets(), "font/"+this.font);
		
		//set value view
		this.fontSelectTV.setText(this.font.replace(".ttf", "").replace(".otf", "")); //trim extension
		this.fontSelectTV.setTypeface(this.tf);
		
		// Only TYPE_RIBBON and TYPE_GRUNGE load an asset bitmap; for any other typeText,
		// ribbonAsset keeps whatever it held before, which is null until one of these branches runs.
		if(typeText == HelperUI.TYPE_RIBBON){ //for ribbon text
			this.ribbonAsset = BitmapEncoder.openAssetRibbon(this.tc, getAssets());
		}
		else if(typeText == HelperUI.TYPE_GRUNGE){ //for text big
			this.ribbonAsset = BitmapEncoder.openAssetBitmapColored(this.getAssets(), "grunge/big/"+this.tc.styleAsset+".png", this.tc.background);
		}
		
		// Every caller is a lifecycle or UI callback on the main thread, and runOnUiThread runs
		// the Runnable at once there. So the preview is drawn and previewLL is hidden again before
		// this method returns.
		runOnUiThread(new Runnable() { //this for UI thread			
			@Override
			public void run() {
				applyPreview();
				previewLL.setVisibility(View.GONE);
			}
		});
		
	}
}
