package com.bradano.quotedesigner.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradano.quotedesigner.R;

import java.util.ArrayList;

public class CustomOptionAdapter extends ArrayAdapter<CustomOption> {

	private LayoutInflater mInflater;
	private ArrayList<CustomOption> mOptions;

	/**
	 * Constructor: initialize the values.
	 * 
	 * @param context
	 *            is the context to inflate the view.
	 * @param options
	 *            is the list of options for the select dialog.
	 */
	public CustomOptionAdapter(Context context,
			ArrayList<CustomOption> options) {
		super(context, R.layout.custom_selector, options);

		mOptions = options;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		CustomOption currentOption;

		if (view == null) {
			// Inflates a row only when no recycled view is supplied.
			view = mInflater.inflate(R.layout.custom_selector, null);
		}

		currentOption = mOptions.get(position);

		if (currentOption != null) {
			ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
			icon.setImageDrawable(currentOption.icon);

			TextView name = (TextView) view.findViewById(R.id.tv_name);
			// Drops font file extensions for display. Only the lowercase ".ttf" and ".otf" are
			// removed, and a null title throws.
			name.setText(currentOption.title.toString().replace(".ttf", "").replace(".otf", ""));
			name.setTextColor(currentOption.colorText);
			// A recycled row may still carry another option's font.
			if (currentOption.font != null) {
				name.setTypeface(currentOption.font);
			} else {
				name.setTypeface(Typeface.DEFAULT);
			}

		} else {
			// A null entry yields a null view rather than an empty row.
			view = null;
		}

		return view;
	}

}
