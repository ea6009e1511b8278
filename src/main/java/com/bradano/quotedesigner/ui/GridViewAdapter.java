/*
 * Fills grid cells with images loaded by Picasso, where each data entry is a file name. The name
 * is resolved either under the app assets plus folderAsset or under saveFolder in external
 * storage, and isAsset, set once in the constructor, decides which. New rows keep their ImageView
 * in the view tag, so recycled rows skip the lookup.
 */
package com.bradano.quotedesigner.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bradano.quotedesigner.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter untuk GridView
 */
public class GridViewAdapter extends ArrayAdapter {

    private Context context;
    private int layoutResourceId;
    private ArrayList data = new ArrayList();

    private boolean isAsset = false;

    //untuk asset
    public String folderAsset = "";

    //untuk saved file
    public String saveFolder = "Quote Designer";

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList data,
	    boolean isAsset) {
	super(context, layoutResourceId, data);
	this.layoutResourceId = layoutResourceId;
	this.context = context;
	this.data = data;
	this.isAsset = isAsset;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	View row = convertView;
	ImageView imageView;

	if (row == null) {
	    // The context must be an Activity, or this cast throws.
	    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
	    row = inflater.inflate(layoutResourceId, parent, false);

	    // grid_item_layout uses gridImageView, and any other layout uses gridBigImageView.
	    if (layoutResourceId == R.layout.grid_item_layout) {
		imageView = (ImageView) row.findViewById(R.id.gridImageView);
	    } else {
		imageView = (ImageView) row.findViewById(R.id.gridBigImageView);
	    }
	    row.setTag(imageView);
	} else {
	    imageView = (ImageView) row.getTag();
	}

	// Entries must be Strings, or this cast throws.
	String gbr = (String) data.get(position);

	if (isAsset) {
	    // folderAsset is joined with no separator, so it needs its own trailing slash, e.g.
	    // "quotes/" + "a.png".
	    Picasso.with(context).load("file:///android_asset/" + folderAsset + gbr).into(imageView);
	} else {
	    File file = new File(Environment.getExternalStorageDirectory(), saveFolder + "/" + gbr);
	    Picasso.with(context).load(file).into(imageView);
	}
	return row;
    }
}
