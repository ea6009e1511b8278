/*
 * An Android screen that edits the settings of one text block, shows a live preview, and returns
 * the settings to the screen that launched it. The settings are text, font, size, colors, scale,
 * vertical offset, height, border and style. Starting values come from the field defaults, then
 * the launching Intent's extras, then any saved instance state, with each later source overwriting
 * the earlier one. Every control handler writes its new value both to its own field and to the
 * shared TextComp tc, then calls applyPreview. applyPreview renders tc with the current Typeface
 * tf into the preview image. Finish packs the fields into a result Intent and closes the screen,
 * while Back asks for confirmation before closing without a result.
 */
package com.bradano.quotedesigner;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.CheckBox;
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
import com.bradano.quotedesigner.ui.TextInputDialog;

import java.util.ArrayList;

public class TextEditorActivity extends Activity {
	
	/**
	 * Assigned in onCreate and passed to HelperUI.getListFont to build listFont.
	 */
	private AssetManager am;
	
	/**
	 * Four group headers (fontGroupLL, colorGroupLL, sizeGroupLL, dimensionGroupLL) each pair with
	 * one panel (fontLL, colorLL, sizeLL, dimensionLL); ClickGroup uses this pairing to show one
	 * panel at a time.
	 */
	private LinearLayout fontGroupLL, colorGroupLL, sizeGroupLL, dimensionGroupLL, finishLL, fontLL, colorLL, borderLL, sizeLL, dimensionLL,
	editMainLL, fontSelectLL;
	
	/**
	 * iv is the preview image. iv1..iv5 are the style choices, and styleIV[i] stands for style
	 * number i + 1.
	 */
	private ImageView iv, iv1, iv2, iv3, iv4, iv5, foregroundiv, backgroundiv;
	private ImageView[] styleIV;
	
	private Button foregroundbtn, backgroundbtn;
	private CheckBox foregroundcb, backgroundcb;
	
	private TextView inputtv, fonttv, sizetv, scalextv, scaleytv, bordertv, heighttv, centerytv;
	private SeekBar sizesb, scalexsb, scaleysb, bordersb, heightsb, centerysb;
	
	/**
	 * The Typeface of the current font, used for the font label and also handed to BitmapEncoder
	 * for every preview; it must be set before the first applyPreview.
	 */
	private Typeface tf;
	/**
	 * foregroundTemp and backgroundTemp keep the last opaque color chosen, so that unticking a
	 * transparency box can bring it back. indexEdit is only read in and passed back out.
	 */
	private int border = 10, indexEdit = 0, foregroundTemp = Color.BLACK, backgroundTemp = Color.WHITE;
	
	/**
	 * The preview reads only tc and tf, so every change to a field below must also be copied into
	 * tc or the preview falls out of step.
	 */
	private TextComp tc;
	private String textInput = "Quote Designer", font = "Coolvetica.ttf";
	/**
	 * No control on this screen changes width; it is carried from the input bundle to the result.
	 */
	private int textSize = 100, width = 800, height = 200, foreground = Color.BLACK, background = Color.WHITE, style = 1;
	private float scaleX = 1, scaleY = 1;
	/**
	 * The slider keeps this in -100..100.
	 */
	private int centerY = 0;
	
	/**
	 * selectedFonts is handed to the font list adapter. selectedColors builds list_color. Both are
	 * saved and restored unchanged.
	 */
	private String[] selectedFonts;
	private int[] selectedColors;
	
	/**
	 * list_color is empty when no colors were passed in, and the palette buttons are then hidden.
	 */
	private ArrayList<CustomOption> list_color;
	private ArrayList<FontOption> listFont;
	
	private OnClickListener clickInputTV = new OnClickListener() {			
		@Override
		public void onClick(View v) {
			// The dialog opens prefilled with the current text; on OK the label, field, tc and
			// preview all take the new text.
			new TextInputDialog(TextEditorActivity.this, InputType.TYPE_CLASS_TEXT){
				
				@Override
				protected void clickOK(String text) {
					inputtv.setText(text);
					textInput = text;
					tc.textInput = text;
					applyPreview();
				}
			}.showDialog(textInput);
		}
	};
	
	private OnClickListener clickTextSize = new OnClickListener() {			
		@Override
		public void onClick(View v) {
			new TextInputDialog(TextEditorActivity.this, InputType.TYPE_CLASS_NUMBER){
				
				@Override
				protected void clickOK(String text) {
					// setProgress clamps to the bar's 0..500 range. slideTextSize, which fires only
					// when the progress changes, is run again so that the label, the preview and
					// textSize always follow the bar (typing 800 ends as 500).
					textSize = Integer.parseInt(text);
					tc.textSize = textSize;
					sizesb.setProgress(textSize);
					slideTextSize.onProgressChanged(sizesb, sizesb.getProgress(), false);
				}
			}.showDialog(Integer.toString(textSize));
		}
	};
	
	private OnClickListener clickHeight = new OnClickListener() {			
		@Override
		public void onClick(View v) {
			new TextInputDialog(TextEditorActivity.this, InputType.TYPE_CLASS_NUMBER){
				
				@Override
				protected void clickOK(String text) {
					height = Integer.parseInt(text);
					tc.height = height;
					// The bar works in steps of 10 px. Typing 1234 moves it to 123, and
					// slideHeight then stores 1230. It is run again for a progress that is
					// already 123, since no change event fires then.
					heightsb.setProgress(height / 10);
					slideHeight.onProgressChanged(heightsb, heightsb.getProgress(), false);
				}
			}.showDialog(Integer.toString(height));
		}
	};
	
	private OnClickListener clickForegroundIV = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The picker starts at the current foreground. On OK the new color also becomes
			// foregroundTemp and unticks the transparency box; Cancel leaves everything as it was.
			AmbilWarnaDialog dialog = new AmbilWarnaDialog(TextEditorActivity.this, foreground, new OnAmbilWarnaListener() {
				@Override
				public void onOk(AmbilWarnaDialog dialog, int color) {
					foreground = color;
					tc.foreground = foreground;
					foregroundTemp = foreground;
					foregroundiv.setBackgroundColor(foreground);
					foregroundcb.setChecked(false);
					applyPreview();
				}
				@Override
				public void onCancel(AmbilWarnaDialog dialog) {
				}
			});
			dialog.show();
		}
	};
	
	/**
	 * Ticking sets the foreground to Color.TRANSPARENT. Unticking restores foregroundTemp, so red,
	 * then ticked, then unticked gives red again.
	 */
	private OnClickListener clickForegroundCB = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Color.TRANSPARENT is 0 as an int, so this is the value clickFinish and onCreate
			// compare against.
			foreground  = foregroundcb.isChecked() ? Color.TRANSPARENT : foregroundTemp;
			tc.foreground = foreground;
			applyPreview();
		}
	};
	
	private OnClickListener clickBackgroundIV = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AmbilWarnaDialog dialog = new AmbilWarnaDialog(TextEditorActivity.this, background, new OnAmbilWarnaListener() {
				@Override
				public void onOk(AmbilWarnaDialog dialog, int color) {
					background = color;
					tc.background = background;
					backgroundTemp = background;
					backgroundiv.setBackgroundColor(background);
					backgroundcb.setChecked(false);
					applyPreview();
				}
				@Override
				public void onCancel(AmbilWarnaDialog dialog) {
				}
			});
			dialog.show();
		}
	};
	
	private OnClickListener clickBackgroundCB = new OnClickListener() {
		@Override
		public void onClick(View v) {
			background = backgroundcb.isChecked() ? Color.TRANSPARENT : backgroundTemp;
			tc.background = background;
			applyPreview();
		}
	};
	
	private OnClickListener clickForegroundbtn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Lists the passed-in palette. `which` is the tapped row and indexes list_color
			// directly.
			CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), list_color);
			AlertDialog.Builder ad = new AlertDialog.Builder(TextEditorActivity.this);
			ad.setTitle(R.string.selected_color);
			ad.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					foreground = list_color.get(which).colorText;
					tc.foreground = foreground;
					foregroundTemp = foreground;
					foregroundcb.setChecked(false);
					foregroundiv.setBackgroundColor(foreground);
					applyPreview();
				}
			});
			AlertDialog alert = ad.create();
			alert.show();
		}
	};
	
	private OnClickListener clickBackgroundbtn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			CustomOptionAdapter adapter = new CustomOptionAdapter(getApplicationContext(), list_color);
			AlertDialog.Builder ad = new AlertDialog.Builder(TextEditorActivity.this);
			ad.setTitle(R.string.selected_color);
			ad.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					background = list_color.get(which).colorText;
					tc.background = background;
					backgroundTemp = background;
					backgroundcb.setChecked(false);
					backgroundiv.setBackgroundColor(background);
					applyPreview();
				}
			});
			AlertDialog alert = ad.create();
			alert.show();
		}
	};
	
	private OnClickListener clickFontSelect = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The adapter gets the current text and the selectedFonts array before the dialog is
			// built.
			FontAdapter adapter = new FontAdapter(getApplicationContext(), listFont, textInput);
			adapter.selectedfonts = selectedFonts;
			AlertDialog.Builder ad = new AlertDialog.Builder(TextEditorActivity.this);
			ad.setTitle(R.string.font);
			ad.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The chosen font is loaded from the assets folder "font/". The label drops a
					// .ttf or .otf suffix, so "Coolvetica.ttf" shows as "Coolvetica".
					font = listFont.get(which).fontAsset;
					tc.font = font;
					AssetManager am = getAssets();
					tf = Typeface.createFromAsset(am, "font/" + font);
					fonttv.setTypeface(tf);
					fonttv.setText(font.replace(".ttf", "").replace(".otf", ""));
					applyPreview();
				}
			});
			AlertDialog alert = ad.create();
			alert.show();
		}
	};
	
	private OnClickListener clickFinish = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Identical colors, including both transparent, are refused with a warning and the
			// screen stays open.
			if(background == foreground){
				HelperUI.setWarningMessage(R.string.warning_same_color, TextEditorActivity.this);
			}else{
				// With a transparent foreground the style is forced back to 1 before it is
				// returned.
				if(foreground == Color.TRANSPARENT){
					style = 1;
				}
				// The result uses the same keys that initBundle reads, so these extras can be fed
				// back in to edit the block again.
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
				intent.putExtra("style", style);
				intent.putExtra("border", border);
				intent.putExtra("indexEdit", indexEdit);
				// The caller reads typeText. This editor always reports TYPE_BLOCK.
				intent.putExtra("typeText", HelperUI.TYPE_BLOCK);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	};
	
	/**
	 * The progress value is the text size itself, 0..500, because onCreate sets the bar's max to
	 * 500.
	 */
	private OnSeekBarChangeListener slideTextSize = new OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			textSize = progress;
			tc.textSize = textSize;
			sizetv.setText(Integer.toString(textSize));
			applyPreview();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
	};
	
	private OnSeekBarChangeListener slideScaleX = new OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress 0..50 maps to 1.0..6.0 in steps of 0.1; for example, progress 5 gives 1.5.
			scaleX = progress / 10f + 1;
			tc.scaleX = scaleX;
			scalextv.setText(Float.toString(scaleX));
			applyPreview();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
	};
	
	private OnSeekBarChangeListener slideScaleY = new OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			scaleY = progress / 10f + 1;
			tc.scaleY = scaleY;
			scaleytv.setText(Float.toString(scaleY));
			applyPreview();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
	};
	
	private OnSeekBarChangeListener slideHeight = new OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress 1..200 maps to 10..2000 px; progress 20 gives 200. Progress 0 gives 10 px
			// too, since a block of no height cannot be drawn.
			height = (progress < 1 ? 1 : progress) * 10;
			tc.height = height;
			heighttv.setText(Integer.toString(height) + " px");
			applyPreview();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
	};
	
	private OnSeekBarChangeListener slideCenterY = new OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress 0..200 maps to -100..100, so the bar's middle, 100, gives 0.
			centerY = progress - 100;
			tc.centerY = centerY;
			centerytv.setText(Integer.toString(centerY));
			applyPreview();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
	};

	private OnSeekBarChangeListener slideBorder = new OnSeekBarChangeListener(){
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress 0..30 is clamped below at 5, so progress 3 gives 5 and progress 12 gives
			// 12.
			border = progress < 5 ? 5 : progress;
			tc.border = border;
			String text = getString(R.string.border);
			bordertv.setText(text + " " +Integer.toString(border) + "px");
			applyPreview();
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order in onCreate matters: views are looked up first, then the bundles fill the
		// fields, then tc is built from the fields, then labels and listeners are set. Every
		// listener writes into tc, so tc must exist before any of them can fire.
		setContentView(R.layout.text_editor);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    
	    /**AdView*/
		AdView adEditorView = (AdView) findViewById(R.id.adEditorView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adEditorView.loadAd(adRequest);
		
		/**Find View*/
		fontGroupLL = (LinearLayout) findViewById(R.id.fontGroupLinearLayout);
		colorGroupLL = (LinearLayout) findViewById(R.id.colorGroupLinearLayout);
		sizeGroupLL = (LinearLayout) findViewById(R.id.sizeGroupLinearLayout);
		dimensionGroupLL = (LinearLayout) findViewById(R.id.dimensionGroupLinearLayout);
		finishLL = (LinearLayout) findViewById(R.id.finishGroupLinearLayout);
		fontLL = (LinearLayout) findViewById(R.id.fontLinearLayout);
		colorLL = (LinearLayout) findViewById(R.id.colorTextLinearLayout);
		borderLL = (LinearLayout) findViewById(R.id.borderLinearLayout);
		sizeLL = (LinearLayout) findViewById(R.id.sizeLinearLayout);
		dimensionLL = (LinearLayout) findViewById(R.id.dimensionLinearLayout);
		
		iv = (ImageView) findViewById(R.id.previewImageView);
		iv1 = (ImageView) findViewById(R.id.style01ImageView);	
		iv2 = (ImageView) findViewById(R.id.style02ImageView);
		iv3 = (ImageView) findViewById(R.id.style03ImageView);
		iv4 = (ImageView) findViewById(R.id.style04ImageView);
		iv5 = (ImageView) findViewById(R.id.style05ImageView);
		styleIV = new ImageView[]{iv1, iv2, iv3, iv4, iv5};
		
		editMainLL = (LinearLayout) findViewById(R.id.editMainTextLinearLayout);
		inputtv = (TextView) findViewById(R.id.inputTextView);
		fonttv = (TextView) findViewById(R.id.fontSelectTextView);
		bordertv = (TextView) findViewById(R.id.borderTextView);
		sizetv = (TextView) findViewById(R.id.sizeFontTextView);
		scalextv = (TextView) findViewById(R.id.scaleXTextView);
		scaleytv = (TextView) findViewById(R.id.scaleYTextView);
		heighttv = (TextView) findViewById(R.id.heightTextView);
		centerytv = (TextView) findViewById(R.id.centerYTextView);
		sizesb = (SeekBar) findViewById(R.id.textSizeSeekbar);
		scalexsb = (SeekBar) findViewById(R.id.scaleXSeekbar);
		scaleysb = (SeekBar) findViewById(R.id.scaleYSeekbar);
		heightsb = (SeekBar) findViewById(R.id.heightSeekbar);
		centerysb = (SeekBar) findViewById(R.id.centerYSeekbar);
		bordersb = (SeekBar) findViewById(R.id.borderSeekbar);
		
		fontSelectLL = (LinearLayout) findViewById(R.id.fontSelectLinearLayout);
		foregroundiv = (ImageView) findViewById(R.id.foregroundTextImageView);
		backgroundiv = (ImageView) findViewById(R.id.backgroundTextImageView);
		foregroundbtn = (Button) findViewById(R.id.foregroundSelectedButton);
		backgroundbtn = (Button) findViewById(R.id.backgroundSelectedButton);
		foregroundcb = (CheckBox) findViewById(R.id.transparentForegroundCheckBox);
		backgroundcb = (CheckBox) findViewById(R.id.transparentBackgroundCheckBox);
		
		// The launching Intent's extras are applied first and the saved state second, so after a
		// recreation the saved edits win.
		Bundle b = getIntent().getExtras();
		am = getAssets();
		initBundle(b);
		initBundle(savedInstanceState);
		// A null selectedColors gives an empty list rather than a null one, which the visibility
		// checks below rely on.
		list_color = selectedColors == null ? new ArrayList<CustomOption>() : BitmapEncoder.getListSelectedColors(getApplicationContext(), selectedColors);
		
		tc = new TextComp();
		tc.textInput = textInput;
		tc.font = font;
		tc.textSize = textSize;
		tc.foreground = foreground;
		tc.background = background;
		tc.scaleX = scaleX;
		tc.scaleY = scaleY;
		tc.centerY = centerY;
		tc.style = style;
		tc.border = border;
		tc.width = width;
		tc.height = height;
		
		inputtv.setText(textInput);
		// tf is built here so that the first applyPreview, in onResume, has a Typeface to draw
		// with.
		tf = Typeface.createFromAsset(getAssets(), "font/" + font);
		fonttv.setTypeface(tf);
		fonttv.setText(font.replace(".ttf", "").replace(".otf", ""));
		sizetv.setText(Integer.toString(textSize));	
		scalextv.setText(Float.toString(scaleX));
		scaleytv.setText(Float.toString(scaleY));
		heighttv.setText(Integer.toString(height) + " px");
		centerytv.setText(Integer.toString(centerY) + " px");
		bordertv.setText(getString(R.string.border) + " " + Integer.toString(border) + "px");
		listFont = HelperUI.getListFont(am);
		// clickStyle wires the five style images, and selectStyle highlights the current one and
		// sets whether the border row is visible.
		clickStyle();
		selectStyle(style);
		
		// The palette buttons appear only when at least one color was passed in.
		foregroundbtn.setVisibility(list_color.size() > 0 ? View.VISIBLE : View.GONE);
		backgroundbtn.setVisibility(list_color.size() > 0 ? View.VISIBLE : View.GONE);
		
		foregroundcb.setChecked(foreground == Color.TRANSPARENT);
		backgroundcb.setChecked(background == Color.TRANSPARENT);
		
		fontGroupLL.setOnClickListener(new ClickGroup(fontGroupLL, fontLL));
		colorGroupLL.setOnClickListener(new ClickGroup(colorGroupLL, colorLL));
		sizeGroupLL.setOnClickListener(new ClickGroup(sizeGroupLL, sizeLL));
		dimensionGroupLL.setOnClickListener(new ClickGroup(dimensionGroupLL, dimensionLL));
		// The font group starts highlighted to match the ClickGroup color scheme.
		fontGroupLL.setBackgroundColor(Color.parseColor("#3b3b3b"));
			
		finishLL.setOnClickListener(clickFinish);
		finishLL.setBackgroundColor(Color.BLACK);
		
		editMainLL.setOnClickListener(clickInputTV);	
		iv.setOnClickListener(clickInputTV);		
		sizetv.setOnClickListener(clickTextSize);
		heighttv.setOnClickListener(clickHeight);
		fontSelectLL.setOnClickListener(clickFontSelect);
		// The swatches are painted only for opaque colors, so a transparent color leaves the
		// swatch as the layout draws it.
		if(foreground != Color.TRANSPARENT){
			foregroundiv.setBackgroundColor(foreground);
		}
		if(background != Color.TRANSPARENT){
			backgroundiv.setBackgroundColor(background);
		}
		
		foregroundiv.setOnClickListener(clickForegroundIV);
		foregroundcb.setOnClickListener(clickForegroundCB);
		backgroundiv.setOnClickListener(clickBackgroundIV);
		backgroundcb.setOnClickListener(clickBackgroundCB);
		foregroundbtn.setOnClickListener(clickForegroundbtn);
		backgroundbtn.setOnClickListener(clickBackgroundbtn);
		
		// setMax comes before setProgress, because a SeekBar's default max is 100 and a size of
		// 300 would otherwise be clamped to 100. Each listener is attached after its initial
		// setProgress, so this setup step does not call the slide handlers or round the loaded
		// values.
		sizesb.setMax(500);
		sizesb.setProgress(textSize);
		sizesb.setOnSeekBarChangeListener(slideTextSize);
		
		scalexsb.setMax(50);
		// This is the inverse of slideScaleX, where 1.5 gives 15 - 10 = 5. The cast truncates, so
		// 1.25 gives 12 - 10 = 2.
		scalexsb.setProgress((int)(scaleX * 10) - 10);
		scalexsb.setOnSeekBarChangeListener(slideScaleX);
		
		scaleysb.setMax(50);
		scaleysb.setProgress((int)(scaleY * 10) - 10);
		scaleysb.setOnSeekBarChangeListener(slideScaleY);
		
		heightsb.setMax(200);
		// This is the inverse of slideHeight, where 200 px gives progress 20.
		heightsb.setProgress(height / 10);
		heightsb.setOnSeekBarChangeListener(slideHeight);
		
		centerysb.setMax(200);
		// This is the inverse of slideCenterY, where 0 gives the midpoint 100.
		centerysb.setProgress(centerY + 100);
		centerysb.setOnSeekBarChangeListener(slideCenterY);
		
		bordersb.setMax(30);
		bordersb.setProgress(border);
		bordersb.setOnSeekBarChangeListener(slideBorder);
	}
	
	/**
	 * Stores every editable field under the keys initBundle reads, including the palette under
	 * "selectedColor", so a recreated screen returns to the same state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("textInput", textInput);
		outState.putString("font", font);
		outState.putInt("textSize", textSize);
		outState.putInt("width", width);
		outState.putInt("height", height);
		outState.putInt("foreground", foreground);
		outState.putInt("background", background);
		outState.putInt("foregroundTemp", foregroundTemp);
		outState.putInt("backgroundTemp", backgroundTemp);
		outState.putFloat("scaleX", scaleX);
		outState.putFloat("scaleY", scaleY);
		outState.putInt("centerY", centerY);
		outState.putInt("border", border);
		outState.putInt("style", style);
		outState.putInt("indexEdit", indexEdit);
		outState.putIntArray("selectedColor", selectedColors);
		outState.putStringArray("selectedFonts", selectedFonts);
	}
	
	/**
	 * Redraws the preview each time the screen resumes, including the first time, right after
	 * onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		applyPreview();
	}
	
	/**
	 * When b is non-null, every field is overwritten, so a key that is absent becomes 0 for an int
	 * or float and null for a String or array. A null b, such as a first launch with no saved
	 * state, leaves the fields untouched.
	 */
	private void initBundle(Bundle b) {
		if (b != null) {
			textInput = b.getString("textInput");
			font = b.getString("font");
			textSize = b.getInt("textSize");
			width = b.getInt("width");
			height = b.getInt("height");
			foreground = b.getInt("foreground");
			background = b.getInt("background");
			foregroundTemp = b.getInt("foregroundTemp");
			backgroundTemp = b.getInt("backgroundTemp");
			scaleX = b.getFloat("scaleX");
			scaleY = b.getFloat("scaleY");
			centerY = b.getInt("centerY");
			border = b.getInt("border");
			style = b.getInt("style");
			indexEdit = b.getInt("indexEdit");
			selectedColors = b.getIntArray("selectedColor");
			selectedFonts = b.getStringArray("selectedFonts");
		}
	}
	
	@Override
	public void onBackPressed() {
		// Asks before leaving. Yes finishes without calling setResult, so the caller receives
		// RESULT_CANCELED and no data; Cancel or a tap outside keeps editing.
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage(R.string.cancel_text);
		ab.setCancelable(true);
	    ab.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
	    ab.setNegativeButton(getResources().getString(android.R.string.cancel), null);
		ab.create().show();
	}
	
	/**
	 * Renders the block from tc and tf into a new Bitmap and shows it in the preview image.
	 */
	private void applyPreview(){
		Bitmap preview = BitmapEncoder.preBlockText(tc, tf, true);
		iv.setImageBitmap(preview);
	}
	
	/**
	 * Styles are numbered from 1, so styleIV[i] gets the darker selected color when index equals i
	 * + 1. The border row is hidden only for style 1, and for that check it reads the field style,
	 * which every caller sets to index before calling.
	 */
	private void selectStyle(int index){
		int color, visibility;
		for(int i = 0; i < styleIV.length; i++){
			color = Color.parseColor(index == i + 1 ? "#202020" : "#454545");
			styleIV[i].setBackgroundColor(color);
		}
		visibility = style == 1 ? View.INVISIBLE : View.VISIBLE;
		borderLL.setVisibility(visibility);
	}
	
	/**
	 * Each image selects its own style number, 1 to 5. Tapping the style already selected does
	 * nothing, so no redundant redraw happens.
	 */
	private void clickStyle(){
		iv1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(style != 1){
					style = 1;
					tc.style = style;
					selectStyle(style);
					applyPreview();
				}
			}		
		});
		iv2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(style != 2){
					style = 2;
					tc.style = style;
					selectStyle(style);
					applyPreview();
				}
			}		
		});
		iv3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(style != 3){
					style = 3;
					tc.style = style;
					selectStyle(style);
					applyPreview();
				}
			}		
		});
		iv4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(style != 4){
					style = 4;
					tc.style = style;
					selectStyle(style);
					applyPreview();
				}
			}		
		});
		iv5.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(style != 5){
					style = 5;
					tc.style = style;
					selectStyle(style);
					applyPreview();
				}
			}		
		});
	}
	
	/**
	 * Makes the four groups behave as an accordion: tapping a header shows only its paired panel
	 * and darkens only that header.
	 */
	private class ClickGroup implements OnClickListener{
		private LinearLayout groupLL, visibleLL;
		public ClickGroup(LinearLayout groupLL, LinearLayout visibleLL){
			this.groupLL = groupLL;
			this.visibleLL = visibleLL;
		}
		@Override
		public void onClick(View arg0) {
			int visible;
			String bgColor;
			// The two arrays are parallel, so gLL[i] is the header for panel vLL[i], and their
			// order must stay matched.
			LinearLayout[] gLL = {fontGroupLL, colorGroupLL, sizeGroupLL, dimensionGroupLL};
			LinearLayout[] vLL = {fontLL, colorLL, sizeLL, dimensionLL};
			for(int i = 0; i < vLL.length; i++){
				// Panels other than the chosen one get GONE, so they take no space in the layout.
				visible = vLL[i] == visibleLL ? View.VISIBLE : View.GONE;
				bgColor = gLL[i] == groupLL ? "#3b3b3b" : "#454545";
				gLL[i].setBackgroundColor(Color.parseColor(bgColor));
				vLL[i].setVisibility(visible);
			}
		}	
	}
	
}
