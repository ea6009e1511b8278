/*
 * Binds a list of font entries to rows showing each asset name without its file extension and a
 * sample text in that font. Names found in selectedfonts, ignoring case, are shown in red and
 * others in black. A row passed in is reused instead of inflating a new one.
 */
package com.bradano.quotedesigner.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bradano.quotedesigner.R;

import java.util.ArrayList;

public class FontAdapter extends ArrayAdapter<FontOption> {

	private LayoutInflater mInflater;
	private ArrayList<FontOption> mOptions;
	private String mSampleText;
	/**
	 * Set by the caller after construction; null means no font is marked.
	 */
	public String[] selectedfonts;

	/**
	 * Constructor: initialize the values.
	 * 
	 * @param context
	 *            is the context to inflate the view.
	 * @param options
	 *            is the list of options for the select dialog.
	 */
	public FontAdapter(Context context,
			ArrayList<FontOption> options, String sampleText) {
		super(context, R.layout.font_selector, options);

		mOptions = options;
		mInflater = LayoutInflater.from(context);
		mSampleText = sampleText;
	}

	/**
	 * Linear scan; false when the array is null or empty.
	 */
	private boolean isFontSelected(String font) {
		boolean selected = false;

		if (selectedfonts != null) {
			for (int i = 0; i< selectedfonts.length; i++) {
				if (font.equalsIgnoreCase(selectedfonts[i])) {
					selected = true;
					break;
				}
			}
		}

		return selected;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		FontOption currentOption;

		if (view == null) {
			view = mInflater.inflate(R.layout.font_selector, null);
		}

		currentOption = mOptions.get(position);

		if (currentOption != null) {
			// Background and text color are set on every call so a recycled row never keeps
			// another option's look.
			view.setBackgroundColor(currentOption.background);

			TextView fontAssetTextView = (TextView) view
					.findViewById(R.id.fontAssetTextView);
			// Strips only all-lower or all-upper extensions; the selection check below uses the
			// full asset name.
			fontAssetTextView.setText(currentOption.fontAsset.replace(".ttf", "").replace(".TTF", "").replace(".OTF", "").replace(".otf", ""));
			if (this.isFontSelected(currentOption.fontAsset)) {
				fontAssetTextView.setTextColor(Color.RED);
			} else {
				fontAssetTextView.setTextColor(Color.BLACK);
			}

			TextView textView = (TextView) view
					.findViewById(R.id.sampleFontTextView);
			textView.setTypeface(currentOption.font);
			textView.setText(mSampleText);

		} else {
			// A null entry yields a null row.
			view = null;
		}

		return view;
	}

}
