/*
 * Edits the settings of two text blocks for one dual-text image and hands them back to the calling
 * screen as result extras. Most settings exist twice, a plain field for the first block and a
 * field ending in 2 for the second, while border, width and height are shared; leftState picks
 * which block every control reads and writes. Each handler writes the new value both to its field
 * and to the TextComp tc and then calls applyPreview, which redraws the preview from tc and the
 * two typefaces. Switching tab or menu group goes through updateMenuGroup, which refreshes only
 * the visible panel while activeEvent is cleared. State survives recreation through
 * onSaveInstanceState and initBundle, which share key names.
 */
package com.bradano.quotedesigner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import android.widget.TextView;

import yuku.ambilwarna.AmbilWarnaDialog;
import com.bradano.quotedesigner.ui.CustomOption;
import com.bradano.quotedesigner.ui.CustomOptionAdapter;
import com.bradano.quotedesigner.ui.FontAdapter;
import com.bradano.quotedesigner.ui.FontOption;
import com.bradano.quotedesigner.ui.TextInputDialog;

import java.util.ArrayList;

/**
 * Reads its starting values from the launching Intent's extras and ends, when finishing succeeds,
 * with RESULT_OK and an Intent carrying every setting.
 */
public class TextEditorMultiActivity extends Activity {
	private LinearLayout fontGroupLL, colorGroupLL, sizeGroupLL,
			dimensionGroupLL, finishLL;
	private LinearLayout fontLL, colorLL, borderLL, sizeLL, dimensionLL;
	private LinearLayout leftStateLL, rightStateLL;
	private LinearLayout editMainLL, fontSelectLL;
	private ImageView iv, iv1, iv2, iv3, iv4, iv5,
			styleIV[], foregroundiv, backgroundiv;
	private TextView inputtv, fonttv, bordertv, sizetv, scalextv, scaleytv,
			heighttv, centerytv;
	private AssetManager am;
	/**
	 * Defaults used when no bundle supplies a value; fields without the 2 suffix belong to the
	 * first block, those with it to the second.
	 */
	private String textInput = "Text 1", textInput2 = "Text 2";
	private String font = "Coolvetica.ttf", font2 = "Coolvetica.ttf";
	private int textSize = 100, width = 800, height = 200, textSize2 = 100;
	/**
	 * The Temp colors remember the last color picked for each slot so that clearing a transparent
	 * check box can restore it; e.g. picking red for the first foreground sets foregroundTemp to
	 * red, checking the box sets foreground to TRANSPARENT, and unchecking it sets foreground back
	 * to red.
	 */
	private int foreground = Color.BLACK, background = Color.WHITE,
			foreground2 = Color.WHITE, background2 = Color.BLACK, foregroundTemp = Color.BLACK,
			backgroundTemp = Color.WHITE, foregroundTemp2 = Color.WHITE, backgroundTemp2 = Color.BLACK;
	/**
	 * Scales are multipliers derived from seek bar progress as 1 + progress / 10, so 1 is the
	 * smallest value the bars can produce.
	 */
	private float scaleX = 1, scaleY = 1, scaleX2 = 1, scaleY2 = 1;
	/**
	 * centerY is an offset from -100 to 100 set by its seek bar; style is a 1-based index into the
	 * five style images; indexEdit is only carried through saved state and the result.
	 */
	private int centerY = 0, centerY2 = 0, border = 10, style = 1, style2 = 1, indexEdit = 0;
	private Typeface tf, tf2;
	private ArrayList<FontOption> listFont;
	private ArrayList<CustomOption> list_color;
	/**
	 * activeEvent is cleared while code sets views itself, so the seek bar callbacks that check it
	 * do not write values back or redraw.
	 */
	private boolean leftState = true, activeEvent = true;
	private static String id_leftState = "leftState";
	/**
	 * Both arrays come only from a bundle and stay null otherwise; a null selectedColors makes the
	 * color buttons build their list from the four current colors.
	 */
	private int selectedColors[];
	private String selectedFonts[];
	private CheckBox foregroundcb, backgroundcb;
	private Button foregroundbtn, backgroundbtn;
	private SeekBar bordersb, sizesb, scalexsb, scaleysb, heightsb, centerysb;
	/**
	 * Mirror of the editable values handed to the preview renderer; each handler updates it next
	 * to the matching field, otherwise the preview would not show the change.
	 */
	private TextComp tc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_editor_multi);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		am = getAssets();
		// Extras are applied first and saved state second, so after recreation the saved values
		// replace those from the Intent.
		initBundle(getIntent().getExtras());
		initBundle(savedInstanceState);
		// With no preset colors the list starts empty; the color buttons fill it from the current
		// colors when they are opened.
		list_color = (selectedColors == null) ? new ArrayList<CustomOption>()
				: BitmapEncoder.getListSelectedColors(
						getApplicationContext(), selectedColors);
		// load font
		listFont = HelperUI.getListFont(getAssets());
		// lock event
		activeEvent = false;
		// menu group
		fontGroupLL = (LinearLayout) findViewById(R.id.fontMenuBottomLinearLayout);
		colorGroupLL = (LinearLayout) findViewById(R.id.colorMenuBottomLinearLayout);
		sizeGroupLL = (LinearLayout) findViewById(R.id.sizeMenuBottomLinearLayout);
		dimensionGroupLL = (LinearLayout) findViewById(R.id.dimensionMenuBottomLinearLayout);
		finishLL = (LinearLayout) findViewById(R.id.finishMenuBottomLinearLayout);
		// menu group id
		fontLL = (LinearLayout) findViewById(R.id.fontSubMultiLinearLayout);
		colorLL = (LinearLayout) findViewById(R.id.colorSubMultiLinearLayout);
		borderLL = (LinearLayout) findViewById(R.id.borderMultiLinearLayout);
		sizeLL = (LinearLayout) findViewById(R.id.sizeSubMultiLinearLayout);
		dimensionLL = (LinearLayout) findViewById(R.id.dimensionSubMultiLinearLayout);
		// state
		leftStateLL = (LinearLayout) findViewById(R.id.leftStateLinearLayout);
		rightStateLL = (LinearLayout) findViewById(R.id.rightStateLinearLayout);
		// menu sub tab
		editMainLL = (LinearLayout) findViewById(R.id.editTextMainMultiLinearLayout);
		inputtv = (TextView) findViewById(R.id.editTextMainMultiTextView);
		// menu sub style
		fonttv = (TextView) findViewById(R.id.fontSubSelectMultiTextView);
		// preview
		iv = (ImageView) findViewById(R.id.previewImageViewMulti);
		iv1 = (ImageView) findViewById(R.id.style01ImageViewMulti);
		iv2 = (ImageView) findViewById(R.id.style02ImageViewMulti);
		iv3 = (ImageView) findViewById(R.id.style03ImageViewMulti);
		iv4 = (ImageView) findViewById(R.id.style04ImageViewMulti);
		iv5 = (ImageView) findViewById(R.id.style05ImageViewMulti);
		// style and border
		styleIV = new ImageView[] { iv1, iv2, iv3, iv4, iv5 };
		bordertv = (TextView)findViewById(R.id.borderMultiTextView);
		bordersb = (SeekBar) findViewById(R.id.borderMultiSeekbar);
		// menu sub color
		foregroundiv = (ImageView) findViewById(R.id.foregroundSelectMultiImageView);
		foregroundbtn = (Button) findViewById(R.id.foregroundSelectMultiButton);
		foregroundcb = (CheckBox) findViewById(R.id.transForegroundMultiCheckBox);
		backgroundiv = (ImageView) findViewById(R.id.backgroundSelectMultiImageView);
		backgroundbtn = (Button) findViewById(R.id.backgroundSelectMultiButton);
		backgroundcb = (CheckBox) findViewById(R.id.transBackgroundMultiCheckBox);
		// size
		sizetv = (TextView) findViewById(R.id.fontSizeMultiTextView);
		sizesb = (SeekBar) findViewById(R.id.sizeFontMultiSeekbar);
		scalextv = (TextView) findViewById(R.id.scaleXFontMultiTextView);
		scalexsb = (SeekBar) findViewById(R.id.scaleXFontMultiSeekbar);
		scaleytv = (TextView) findViewById(R.id.scaleYFontMultiTextView);
		scaleysb = (SeekBar) findViewById(R.id.scaleYFontMultiSeekbar);
		// dimension
		heighttv = (TextView) findViewById(R.id.heightDimensionMultiTextView);
		centerytv = (TextView) findViewById(R.id.centerYDimensionMultiTextView);
		heightsb = (SeekBar) findViewById(R.id.heightDimensionMultiSeekbar);
		centerysb = (SeekBar) findViewById(R.id.centerYDimensionMultiSeekbar);
		// create font
		tf = Typeface.createFromAsset(getAssets(), "font/" + font);
		tf2 = Typeface.createFromAsset(getAssets(), "font/" + font2);
		// init base
		leftStateLL.setBackgroundColor(Color.parseColor("#3c3b3b"));
		rightStateLL.setBackgroundColor(Color.parseColor("#454545"));
		inputtv.setText(textInput);
		fonttv.setTypeface(tf);
		// The label shows the file name without its .ttf or .otf extension, e.g. Coolvetica.ttf
		// becomes Coolvetica.
		fonttv.setText(font.replace(".ttf", "").replace(".otf", ""));
		// init font option
		fontSelectLL = (LinearLayout) findViewById(R.id.fontSubSelectMultiLinearLayout);
		// init border
		selectStyle(style);
		// The border listener is attached further down, so this setProgress does not call
		// slideBorder; the bar runs 0 to 30 and slideBorder raises anything under 5 to 5.
		bordersb.setMax(30);
		bordersb.setProgress(border);
		// init size
		sizesb.setMax(500);
		scalexsb.setMax(50);
		scaleysb.setMax(50);
		// dimension
		heightsb.setMax(200);
		centerysb.setMax(200);
		// group
		fontGroupLL.setOnClickListener(new ClickGroup(fontGroupLL, fontLL));
		colorGroupLL.setOnClickListener(new ClickGroup(colorGroupLL, colorLL));
		sizeGroupLL.setOnClickListener(new ClickGroup(sizeGroupLL, sizeLL));
		dimensionGroupLL.setOnClickListener(new ClickGroup(dimensionGroupLL,
				dimensionLL));
		finishLL.setOnClickListener(clickFinish);
		// init
		fontGroupLL.setBackgroundColor(Color.parseColor("#3b3b3b"));
		finishLL.setBackgroundColor(Color.BLACK);
		// click
		editMainLL.setOnClickListener(clickInputTV);
		fontSelectLL.setOnClickListener(clickFontSelect);
		leftStateLL.setOnClickListener(clickLeftState);
		rightStateLL.setOnClickListener(clickRightState);
		bordersb.setOnSeekBarChangeListener(slideBorder);
		// Attaches one listener to each of the five style images.
		clickStyle();
		foregroundiv.setOnClickListener(clickForegroundIV);
		foregroundcb.setOnClickListener(clickForegroundCB);
		foregroundbtn.setOnClickListener(clickForegroundbtn);
		backgroundiv.setOnClickListener(clickBackgroundIV);
		backgroundcb.setOnClickListener(clickBackgroundCB);
		backgroundbtn.setOnClickListener(clickBackgroundbtn);
		sizesb.setOnSeekBarChangeListener(slideTextSize);
		scalexsb.setOnSeekBarChangeListener(slideScaleX);
		scaleysb.setOnSeekBarChangeListener(slideScaleY);
		heightsb.setOnSeekBarChangeListener(slideHeight);
		centerysb.setOnSeekBarChangeListener(slideCenterY);
		//apply
		tc = new TextComp();
		tc.textInput = textInput;
		tc.textInput2 = textInput2;
		tc.font = font;
		tc.font2 = font2;
		tc.textSize = textSize;
		tc.textSize2 = textSize2;
		tc.foreground = foreground;
		tc.foreground2 = foreground2;
		tc.background = background;
		tc.background2 = background2;
		tc.scaleX = scaleX;
		tc.scaleX2 = scaleX2;
		tc.scaleY = scaleY;
		tc.scaleY2 = scaleY2;
		tc.centerY = centerY;
		tc.centerY2 = centerY2;
		tc.style = style;
		tc.style2 = style2;
		tc.border = border;
		tc.width = width;
		tc.height = height;
		// unlock event
		activeEvent = true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Key names must match those read in initBundle; the color array uses the key
		// selectedColor in both places.
		outState.putString("textInput", textInput);
		outState.putString("textInput2", textInput2);
		outState.putString("font", font);
		outState.putString("font2", font2);
		outState.putInt("textSize", textSize);
		outState.putInt("textSize2", textSize2);
		outState.putInt("width", width);
		outState.putInt("height", height);
		outState.putInt("foreground", foreground);
		outState.putInt("foreground2", foreground2);
		outState.putInt("background", background);
		outState.putInt("background2", background2);
		outState.putInt("foregroundTemp", foregroundTemp);
		outState.putInt("foregroundTemp2", foregroundTemp2);
		outState.putInt("backgroundTemp", backgroundTemp);
		outState.putInt("backgroundTemp2", backgroundTemp2);
		outState.putFloat("scaleX", scaleX);
		outState.putFloat("scaleX2", scaleX2);
		outState.putFloat("scaleY", scaleY);
		outState.putFloat("scaleY2", scaleY2);
		outState.putInt("centerY", centerY);
		outState.putInt("centerY2", centerY2);
		outState.putInt("border", border);
		outState.putInt("style", style);
		outState.putInt("style2", style2);
		outState.putInt("indexEdit", indexEdit);
		outState.putIntArray("selectedColor", selectedColors);
		outState.putStringArray("selectedFonts", selectedFonts);
		outState.putBoolean(id_leftState, leftState);
	}

	/**
	 * A null bundle leaves the field defaults alone; a non-null one replaces every field, and keys
	 * it lacks fall back to the Bundle defaults of 0, 0f or null unless a default is given in the
	 * call.
	 */
	private void initBundle(Bundle bundle) {
		if (bundle != null) {
			textInput = bundle.getString("textInput");
			textInput2 = bundle.getString("textInput2");
			font = bundle.getString("font", "Coolvetica.ttf");
			font2 = bundle.getString("font2", "Coolvetica.ttf");
			textSize = bundle.getInt("textSize");
			textSize2 = bundle.getInt("textSize2");
			width = bundle.getInt("width");
			height = bundle.getInt("height");
			foreground = bundle.getInt("foreground");
			foreground2 = bundle.getInt("foreground2");
			background = bundle.getInt("background");
			background2 = bundle.getInt("background2");
			foregroundTemp = bundle.getInt("foregroundTemp");
			// When these keys are absent the second Temp colors take the just restored second
			// colors, so clearing a transparent box still returns a real color.
			foregroundTemp2 = bundle.getInt("foregroundTemp2", foreground2);
			backgroundTemp = bundle.getInt("backgroundTemp");
			backgroundTemp2 = bundle.getInt("backgroundTemp2", background2);
			scaleX = bundle.getFloat("scaleX");
			scaleX2 = bundle.getFloat("scaleX2");
			scaleY = bundle.getFloat("scaleY");
			scaleY2 = bundle.getFloat("scaleY2");
			centerY = bundle.getInt("centerY");
			centerY2 = bundle.getInt("centerY2");
			border = bundle.getInt("border");
			style = bundle.getInt("style");
			style2 = bundle.getInt("style2");
			indexEdit = bundle.getInt("indexEdit");
			selectedColors = bundle.getIntArray("selectedColor");
			selectedFonts = bundle.getStringArray("selectedFonts");
			// Without the key the first block is the one being edited.
			leftState = bundle.getBoolean(id_leftState, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws whenever the screen comes back to the front, which also gives the first drawing
		// after onCreate.
		applyPreview();
	}

	/**
	 * menu group font
	 * 
	 */

	private OnClickListener clickInputTV = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog opens with the edited block's text; on OK the text goes to that block
			// only, in both the field and tc, and the shared label shows it.
			new TextInputDialog(TextEditorMultiActivity.this, InputType.TYPE_CLASS_TEXT) {
				@Override
				protected void clickOK(String strInput) {
					inputtv.setText(strInput);
					if (leftState) {
						textInput = strInput;
						tc.textInput = strInput;
					} else {
						textInput2 = strInput;
						tc.textInput2 = strInput;
					}
					applyPreview();
				}
			}.showDialog(leftState ? textInput : textInput2);
		}
	};

	private OnClickListener clickFontSelect = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The font list is built with the edited block's text and the preset font names from
			// the bundle, which may be null.
			FontAdapter adapter = new FontAdapter(getApplicationContext(),
					listFont, (leftState ? textInput : textInput2));
			adapter.selectedfonts = selectedFonts;
			AlertDialog.Builder d = new AlertDialog.Builder(
					TextEditorMultiActivity.this);
			d.setTitle(R.string.font);
			d.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the tapped row and indexes listFont; the typeface is rebuilt here
					// because applyPreview draws with tf and tf2, not with the font name kept in
					// tc.
					if (leftState) {
						font = listFont.get(which).fontAsset;
						tc.font = font;
						tf = Typeface.createFromAsset(am, "font/" + font);
						fonttv.setTypeface(tf);
						fonttv.setText(font.replace(".ttf", "")
								.replace(".otf", ""));
					} else {
						font2 = listFont.get(which).fontAsset;
						tc.font2 = font2;
						tf2 = Typeface.createFromAsset(am, "font/" + font2);
						fonttv.setTypeface(tf2);
						fonttv.setText(font2.replace(".ttf", "")
								.replace(".otf", ""));
					}
					applyPreview();
				}
			});
			d.create().show();
		}
	};
	
	private OnClickListener clickLeftState = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only an actual switch calls clickState, so tapping the tab already selected does
			// nothing.
			if (!leftState) clickState(true);
		}
	};
	
	private OnClickListener clickRightState = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (leftState) clickState(false);
		}
	};

	/**
	 * menu group style
	 */

	private SeekBar.OnSeekBarChangeListener slideBorder = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress below 5 becomes 5, giving 5 to 30 px; e.g. progress 2 yields 5px and
			// progress 12 yields 12px. Border is a single shared value, so it applies whichever
			// tab is selected.
			border = progress < 5 ? 5 : progress;
			tc.border = border;
			String text = getString(R.string.border);
			bordertv.setText(text + " " + Integer.toString(border) + "px");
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
	 * menu group color
	 */

	private OnClickListener clickForegroundIV = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens a color picker preset to the edited block's current foreground; cancel leaves
			// everything as it was.
			final AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
				// Executes, when user click Cancel button
				@Override
				public void onCancel(AmbilWarnaDialog dialog) {
				}

				// Executes, when user click OK button
				@Override
				public void onOk(AmbilWarnaDialog dialog, int color) {
					// The picked color also becomes the Temp color, so a later uncheck of the
					// transparent box returns to it; the box is cleared because the slot now holds
					// the picked color.
					if (leftState) {
						foreground = color;
						tc.foreground = foreground;
						foregroundTemp = foreground;
					} else {
						foreground2 = color;
						tc.foreground2 = foreground2;
						foregroundTemp2 = foreground2;
					}
					foregroundiv.setBackgroundColor(color);
					foregroundcb.setChecked(false);
					applyPreview();
				}
			};
			// create dialog
			(new AmbilWarnaDialog(TextEditorMultiActivity.this,
					leftState ? foreground : foreground2, listener)).show();
		}
	};
	
	private OnClickListener clickForegroundbtn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// initial
			if (selectedColors == null) {
				// Without preset colors the list is rebuilt on each open from the four current
				// colors, in the order first foreground, second foreground, first background,
				// second background.
				int[] selectedColorTemp = new int[] { 
						foreground, foreground2, background, background2 };
				list_color = BitmapEncoder.getListSelectedColors(
						getApplicationContext(), selectedColorTemp);
			}
			CustomOptionAdapter adapter = new CustomOptionAdapter(
					getApplicationContext(), list_color);
			AlertDialog.Builder d = new AlertDialog.Builder(TextEditorMultiActivity.this);
			d.setTitle(R.string.selected_color);
			d.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (leftState) {
						// which indexes list_color, the same list the adapter shows.
						foreground = list_color.get(which).colorText;
						tc.foreground = foreground;
						foregroundTemp = foreground;
						foregroundcb.setChecked(false);
						foregroundiv.setBackgroundColor(foreground);
					} else {
						foreground2 = list_color.get(which).colorText;
						tc.foreground2 = foreground2;
						foregroundTemp2 = foreground2;
						foregroundcb.setChecked(false);
						foregroundiv.setBackgroundColor(foreground2);
					}
					applyPreview();
				}
			});
			d.create().show();
		}
	};
	
	private OnClickListener clickForegroundCB = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (leftState) {
				// Checked sets the slot to TRANSPARENT; unchecked restores the Temp color, so the
				// last picked color comes back.
				foreground = foregroundcb.isChecked() ? Color.TRANSPARENT : foregroundTemp;
				tc.foreground = foreground;
			} else {
				foreground2 = foregroundcb.isChecked() ? Color.TRANSPARENT : foregroundTemp2;
				tc.foreground2 = foreground2;
			}
			applyPreview();
		}
	};
	
	private OnClickListener clickBackgroundIV = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final AmbilWarnaDialog.OnAmbilWarnaListener listener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
				// Executes, when user click Cancel button
				@Override
				public void onCancel(AmbilWarnaDialog dialog) {
				}

				// Executes, when user click OK button
				@Override
				public void onOk(AmbilWarnaDialog dialog, int color) {
					if (leftState) {
						background = color;
						tc.background = background;
						backgroundTemp = background;
					} else {
						background2 = color;
						tc.background2 = background2;
						backgroundTemp2 = background2;
					}
					backgroundiv.setBackgroundColor(color);
					backgroundcb.setChecked(false);
					applyPreview();
				}
			};
			// create dialog
			(new AmbilWarnaDialog(TextEditorMultiActivity.this,
					leftState ? background : background2, listener)).show();
		}
	};

	private OnClickListener clickBackgroundCB = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (leftState) {
				background = backgroundcb.isChecked() ? Color.TRANSPARENT : backgroundTemp;
				tc.background = background;
			} else {
				background2 = backgroundcb.isChecked() ? Color.TRANSPARENT : backgroundTemp2;
				tc.background2 = background2;
			}
			applyPreview();
		}
	};
	
	private OnClickListener clickBackgroundbtn = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// initial
			if (selectedColors == null) {
				// Builds the same list as the foreground button, so both buttons offer the same
				// colors.
				int[] selectedColorTemp = new int[] { 
						foreground, foreground2, background, background2 };
				list_color = BitmapEncoder.getListSelectedColors(
						getApplicationContext(), selectedColorTemp);
			}
			CustomOptionAdapter adapter = new CustomOptionAdapter(
					getApplicationContext(), list_color);
			AlertDialog.Builder d = new AlertDialog.Builder(TextEditorMultiActivity.this);
			d.setTitle(R.string.selected_color);
			d.setAdapter(adapter, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (leftState) {
						background = list_color.get(which).colorText;
						tc.background = background;
						backgroundTemp = background;
						backgroundiv.setBackgroundColor(background);
					} else {
						background2 = list_color.get(which).colorText;
						tc.background2 = background2;
						backgroundTemp2 = background2;
						backgroundiv.setBackgroundColor(background2);
					}
					backgroundcb.setChecked(false);
					applyPreview();
				}
			});
			d.create().show();
		}
	};

	/**
	 * menu group size
	 */

	private SeekBar.OnSeekBarChangeListener slideTextSize = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Skipped while activeEvent is false, so updateMenuGroup can move the bar to the
			// block's stored size without writing it back or redrawing.
			if (activeEvent) {
				if (leftState) {
					textSize = progress;
					tc.textSize = progress;
				} else {
					textSize2 = progress;
					tc.textSize2 = progress;
				}
				sizetv.setText(Integer.toString(progress));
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
	
	private SeekBar.OnSeekBarChangeListener slideScaleX = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (activeEvent) {
				if (leftState) {
					// Progress 0 to 50 gives 1.0 to 6.0; e.g. progress 15 gives 1 + 1.5 = 2.5. The
					// float cast keeps the division from dropping the fraction.
					scaleX = 1 + (float) progress / 10;
					tc.scaleX = scaleX;
					scalextv.setText(Float.toString(scaleX));
				} else {
					scaleX2 = 1 + (float) progress / 10;
					tc.scaleX2 = scaleX2;
					scalextv.setText(Float.toString(scaleX2));
				}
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
	
	private SeekBar.OnSeekBarChangeListener slideScaleY = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Same mapping as the X scale, e.g. progress 5 gives a vertical scale of 1.5 for the
			// edited block.
			if (leftState) {
				scaleY = 1 + (float) progress / 10;
				tc.scaleY = scaleY;
				scaleytv.setText(Float.toString(scaleY));
			} else {
				scaleY2 = 1 + (float) progress / 10;
				tc.scaleY2 = scaleY2;
				scaleytv.setText(Float.toString(scaleY2));
			}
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
	 * menu group dimension
	 */

	private SeekBar.OnSeekBarChangeListener slideHeight = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (activeEvent) {
				// Height is shared by both texts and moves in steps of 10 px. Progress 1 to 200
				// gives 10 to 2000 px, and the default of 200 px sits at progress 20. Progress 0
				// gives 10 px too, since a block of no height cannot be drawn.
				height = (progress < 1 ? 1 : progress) * 10;
				tc.height = height;
				heighttv.setText(Integer.toString(height) + " px");
			}
			applyPreview();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};
	
	private SeekBar.OnSeekBarChangeListener slideCenterY = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (activeEvent) {
				if (leftState) {
					// Progress 0 to 200 becomes an offset of -100 to 100; e.g. progress 130 gives
					// 30, and the midpoint 100 gives 0.
					centerY = progress - 100;
					tc.centerY = centerY;
					centerytv.setText(Integer.toString(centerY));
				} else {
					centerY2 = progress - 100;
					tc.centerY2 = centerY2;
					centerytv.setText(Integer.toString(centerY2));
				}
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

	private OnClickListener clickFinish = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each block must have a foreground that differs from its background, otherwise a
			// warning is shown and the screen stays open. Two transparent slots are equal, so
			// checking both boxes for one block stops finishing.
			if (background != foreground && background2 != foreground2) {
				// Extras without a suffix describe the first block and those ending in 2 the
				// second; border, width, height and indexEdit are sent once.
				Intent i = new Intent();
				i.putExtra("font", font);
				i.putExtra("textInput", textInput);
				i.putExtra("textSize", textSize);
				i.putExtra("width", width);
				i.putExtra("height", height);
				i.putExtra("foreground", foreground);
				i.putExtra("background", background);
				i.putExtra("foregroundTemp", foregroundTemp);
				i.putExtra("backgroundTemp", backgroundTemp);
				i.putExtra("scaleX", scaleX);
				i.putExtra("scaleY", scaleY);
				i.putExtra("centerY", centerY);
				i.putExtra("style", style);
				i.putExtra("border", border);
				i.putExtra("indexEdit", indexEdit);
				// TYPE_DUAL tags the result type for the receiver. The keys below must match what
				// the receiver reads.
				i.putExtra("typeText", HelperUI.TYPE_DUAL);
				i.putExtra("font2", font2);
				i.putExtra("textInput2", textInput2);
				i.putExtra("textSize2", textSize2);
				i.putExtra("foreground2", foreground2);
				i.putExtra("background2", background2);
				i.putExtra("foregroundTemp2", foregroundTemp2);
				i.putExtra("backgroundTemp2", backgroundTemp2);
				i.putExtra("scaleX2", scaleX2);
				i.putExtra("scaleY2", scaleY2);
				i.putExtra("centerY2", centerY2);
				i.putExtra("style2", style2);
				// Hands the extras back to the caller and closes the screen.
				setResult(RESULT_OK, i);
				finish();
			} else {
				HelperUI.setWarningMessage(R.string.warning_same_color, TextEditorMultiActivity.this);
			}
		}
	};

	/**
	 * apply preview
	 */

	private void applyPreview() {
		// Renders both blocks into one bitmap from tc and the current typefaces and shows it;
		// every edit calls this, so each change costs a full redraw.
		iv.setImageBitmap(BitmapEncoder.preBlockTextMulti(tc, tf, tf2, true));
	}

	private void selectStyle(int index) {
		// index is 1-based: image i is darkened when index equals i + 1, e.g. index 3 darkens the
		// third image, array slot 2, and lightens the rest.
		for (int i = 0; i < styleIV.length; i++) {
			String color = (index == i + 1) ? "#202020"
					: "#3c3b3b";
			styleIV[i].setBackgroundColor(Color.parseColor(color));
		}
		// Border panel visibility follows the edited block's style field rather than index, so
		// callers set that field first; style 1 hides the panel and any other style shows it,
		// while INVISIBLE keeps its layout space.
		if (leftState)
			borderLL.setVisibility((style == 1) ? View.INVISIBLE : View.VISIBLE);
		else borderLL.setVisibility((style2 == 1) ? View.INVISIBLE : View.VISIBLE);
	}

	private void clickStyle() {
		// Each image sets its style number on the edited block; tapping the style already chosen
		// is ignored, so no redraw happens.
		iv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftState) {
					if (style != 1) {
						style = 1;
						tc.style = style;
						selectStyle(style);
						applyPreview();
					}
				} else {
					if (style2 != 1) {
						style2 = 1;
						tc.style2 = style2;
						selectStyle(style2);
						applyPreview();
					}
				}
			}
		});

		iv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftState) {
					if (style != 2) {
						style = 2;
						tc.style = style;
						selectStyle(style);
						applyPreview();
					}
				} else {
					if (style2 != 2) {
						style2 = 2;
						tc.style2 = style2;
						selectStyle(style2);
						applyPreview();
					}
				}
			}
		});

		iv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftState) {
					if (style != 3) {
						style = 3;
						tc.style = style;
						selectStyle(style);
						applyPreview();
					}
				} else {
					if (style2 != 3) {
						style2 = 3;
						tc.style2 = style2;
						selectStyle(style2);
						applyPreview();
					}
				}
			}
		});

		iv4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftState) {
					if (style != 4) {
						style = 4;
						tc.style = style;
						selectStyle(style);
						applyPreview();
					}
				} else {
					if (style2 != 4) {
						style2 = 4;
						tc.style2 = style2;
						selectStyle(style2);
						applyPreview();
					}
				}
			}
		});

		iv5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (leftState) {
					if (style != 5) {
						style = 5;
						tc.style = style;
						selectStyle(style);
						applyPreview();
					}
				} else {
					if (style2 != 5) {
						style2 = 5;
						tc.style2 = style2;
						selectStyle(style2);
						applyPreview();
					}
				}
			}
		});
	}
	
	private void updateMenuGroup() {
		// Events are locked while views are filled, so seek bar callbacks that check activeEvent
		// do not treat these setProgress calls as user edits; they are unlocked at the end.
		activeEvent = false;
		// Only the visible panel is refreshed; a hidden one is refreshed when ClickGroup later
		// shows it.
		if (fontLL.getVisibility() == View.VISIBLE) {
			if (leftState) {
				inputtv.setText(textInput);
				fonttv.setTypeface(tf);
				fonttv.setText(font.replace(".ttf", "")
						.replace(".otf", ""));
				selectStyle(style);
			} else {
				inputtv.setText(textInput2);
				fonttv.setTypeface(tf2);
				fonttv.setText(font2.replace(".ttf", "")
						.replace(".otf", ""));
				selectStyle(style2);
			}
		} else if (colorLL.getVisibility() == View.VISIBLE) {
			foregroundiv.setBackgroundColor(leftState ? foreground : foreground2);
			// A box is checked exactly when its slot holds TRANSPARENT, matching how the check box
			// handlers set the slots.
			foregroundcb.setChecked(leftState ? foreground == Color.TRANSPARENT : foreground2 == Color.TRANSPARENT);
			backgroundiv.setBackgroundColor(leftState ? background : background2);
			backgroundcb.setChecked(leftState ? background == Color.TRANSPARENT : background2 == Color.TRANSPARENT);
		} else if (sizeLL.getVisibility() == View.VISIBLE) {
			if (leftState) {
				sizetv.setText(Integer.toString(textSize));
				scalextv.setText(Float.toString(scaleX));
				scaleytv.setText(Float.toString(scaleY));
				sizesb.setProgress(textSize);
				// Inverse of the scale mapping, e.g. scale 2.5 gives (int) 25.0 - 10 = 15.
				scalexsb.setProgress((int)(scaleX * 10) - 10);
				scaleysb.setProgress((int)(scaleY * 10) - 10);
			} else {
				sizetv.setText(Integer.toString(textSize2));
				scalextv.setText(Float.toString(scaleX2));
				scaleytv.setText(Float.toString(scaleY2));
				sizesb.setProgress(textSize2);
				scalexsb.setProgress((int)(scaleX2 * 10) - 10);
				scaleysb.setProgress((int)(scaleY2 * 10) - 10);
			}
		} else if (dimensionLL.getVisibility() == View.VISIBLE) {
			// add px to number
			heighttv.setText(Integer.toString(height) + " px");
			// Inverse of the height mapping, e.g. 200 px gives progress 20.
			heightsb.setProgress(height / 10);
			centerytv.setText(Integer.toString(leftState ? centerY : centerY2) + " px");
			// Inverse of the center mapping, e.g. offset -40 gives progress 60.
			centerysb.setProgress((leftState ? centerY : centerY2) + 100);
		}
		activeEvent = true;
	}
	
	/**
	 * Switches which block all controls edit, marks the selected tab with the darker color, then
	 * reloads the visible panel with that block's values.
	 */
	private void clickState(boolean left) {
		leftState = left;
		leftStateLL.setBackgroundColor(Color.parseColor(left ? "#3c3b3b" : "#454545"));
		rightStateLL.setBackgroundColor(Color.parseColor(left ? "#454545" : "#3c3b3b"));
		updateMenuGroup();
	}

	/**
	 * click group
	 */

	private class ClickGroup implements OnClickListener {
		/**
		 * groupLL is the tab to highlight and visibleLL the panel to show when this tab is tapped.
		 */
		private LinearLayout groupLL;
		private LinearLayout visibleLL;

		public ClickGroup(LinearLayout groupLL, LinearLayout visibleLL) {
			this.groupLL = groupLL;
			this.visibleLL = visibleLL;
		}

		@Override
		public void onClick(View v) {
			// Tabs and panels are paired by array position, so the two arrays must list them in
			// the same order.
			LinearLayout groupLLs[] = new LinearLayout[] { fontGroupLL,
					colorGroupLL, sizeGroupLL, dimensionGroupLL };
			LinearLayout mainLLs[] = new LinearLayout[] { fontLL, colorLL,
					sizeLL, dimensionLL };
			for (int i = 0; i < 4; i++) {
				// Other panels become INVISIBLE rather than GONE, so they keep their space in the
				// layout.
				int visible = mainLLs[i] == visibleLL ? View.VISIBLE
						: View.INVISIBLE;
				String color = groupLLs[i] == groupLL ? "#3b3b3b"
						: "#454545";
				groupLLs[i].setBackgroundColor(Color.parseColor(color));
				mainLLs[i].setVisibility(visible);
			}
			// Runs after the visibility changes because updateMenuGroup chooses the panel to
			// refresh by its visibility.
			updateMenuGroup();
		}
	}

}
