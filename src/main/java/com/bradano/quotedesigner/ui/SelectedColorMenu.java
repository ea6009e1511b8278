/*
 * Builds and shows a color list dialog inside the list constructor. Tapping row which reads that
 * option's colorText and passes it to selectColor. The one-argument constructor shows nothing.
 */
package com.bradano.quotedesigner.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class SelectedColorMenu extends AlertDialog.Builder {

    private Context context;
    private ArrayList<CustomOption> list_colors;
    private int judul;

    public SelectedColorMenu(Context context) {
	super(context);
    }

    public SelectedColorMenu(Context context, ArrayList<CustomOption> list_colors,
	    int judul) {
	super(context);

	this.list_colors = list_colors;
	this.judul = judul;

	CustomOptionAdapter coa = new CustomOptionAdapter(context, list_colors);

	this.setTitle(judul);

	this.setAdapter(coa, new DialogInterface.OnClickListener() {

	    @Override
	    public void onClick(DialogInterface dialog, int which) {

		int color = SelectedColorMenu.this.list_colors.get(which).colorText;

		selectColor(color);
	    }

	});

	create().show();
    }

    /**
     * Empty here; subclasses override it to receive the tapped color.
     */
    protected void selectColor(int colorText) {
    }

}
