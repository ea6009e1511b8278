/*
 * Shows the PNG images saved in a folder on external storage as a grid, and opens a full-size
 * preview when one is tapped. From the preview the user can close it, share the file through a
 * FileProvider URI, or delete it after confirming. The folder and extension default to fixed
 * values and are replaced by the launching intent's extras when any extras exist. selectedFile
 * holds the name of the file last opened in the preview. The share and delete handlers read it, so
 * they only have a file once a grid item has been tapped.
 */
package com.bradano.quotedesigner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bradano.quotedesigner.ui.GridViewAdapter;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class CollectionActivity extends Activity {

    private GridView collectionGV;
    private GridViewAdapter gridCollection;
    private ArrayList<String> list_files;
    private String selectedFile;
    private File fSetAs;

    /**
     * Folder name relative to the external storage root, paired with the file extension used to
     * list the collection.
     */
    private String folderCollection = "Quote Designer";
    private String ext = "png";

    private RelativeLayout collection_layout;
    private ImageView coliv;
    private ImageButton close_colbtn;
    private ImageButton share_colbtn;
    private ImageButton del_colbtn;

    /**
     * Extra and saved-state keys under which the caller passes the folder and extension.
     */
    public static final String id_folderCollection = "folderCollection";
    public static final String id_ext = "ext";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = (AdView)findViewById(R.id.collectionAdView);
        adView.loadAd(adRequest);

        //DISPLAY VARIABLE
        collectionGV = (GridView) findViewById(R.id.collectionGridView);
        collection_layout = (RelativeLayout)findViewById(R.id.collectionLayoutView);
        coliv = (ImageView)findViewById(R.id.collectionIV);
        close_colbtn = (ImageButton)findViewById(R.id.closeColBtn);
        share_colbtn = (ImageButton)findViewById(R.id.shareColBtn);
        del_colbtn = (ImageButton)findViewById(R.id.delColBtn);

        collectionGV = (GridView) findViewById(R.id.collectionGridView);

        Bundle extras = getIntent().getExtras();
        // When extras are present, both values come from them and the defaults above are no longer
        // used.
        if(extras != null){
            folderCollection = extras.getString(id_folderCollection);
            ext = extras.getString(id_ext);
        }

        // list_files holds the file names, without a folder, that position indexes in the click
        // handler below.
        list_files = HelperUI.getListFilesExternal(folderCollection, ext);
        gridCollection = new GridViewAdapter(this, R.layout.grid_item_big, list_files, false);
        // The adapter is told the folder so it can find the files that back the grid cells.
        gridCollection.saveFolder = folderCollection;
        collectionGV.setAdapter(gridCollection);
        collectionGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only opens the preview while it is hidden, so taps on the grid under an
                // open preview change nothing.
                if( collection_layout.getVisibility()==View.GONE ){
                    collection_layout.setVisibility(View.VISIBLE);

                    selectedFile = list_files.get(position);
                    // The path is the storage root, then folder, then name. For example, the
                    // default folder and "a.png" give "Quote Designer/a.png".
                    File f = new File(Environment.getExternalStorageDirectory(), folderCollection +"/"+selectedFile);
                    Picasso.with(CollectionActivity.this).load(f).into(coliv);
                }
            }
        });

        close_colbtn.setOnClickListener(clickClose);
        share_colbtn.setOnClickListener(clickShare);
        del_colbtn.setOnClickListener(clickDelete);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys that onCreate reads from the intent extras.
        outState.putString(id_folderCollection, folderCollection);
        outState.putString(id_ext, ext);
    }

    @Override
    public void finish() {
        // fSetAs is deleted from storage, if it exists, before the activity closes.
        if( fSetAs != null ){
            if( fSetAs.exists() ){
                fSetAs.delete();
            }
        }

        super.finish();
    }

    private View.OnClickListener clickClose = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hiding the preview lets the next grid tap open a file again.
            collection_layout.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener clickShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same path as the preview, rebuilt from selectedFile at click time.
            File file = new File(Environment.getExternalStorageDirectory(), folderCollection+"/"+selectedFile);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(CollectionActivity.this, "com.bradano.quotedesigner.fileprovider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            String title = getResources().getString(R.string.share);
            Intent chooser = Intent.createChooser(intent, title);
            startActivity(chooser);
        }
    };

    private View.OnClickListener clickDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deleting needs a confirmation dialog, and only its positive button removes the file.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CollectionActivity.this);
            alertDialogBuilder.setMessage(getResources().getString(R.string.delete_picture) + " ?");
            alertDialogBuilder.setCancelable(true);

            alertDialogBuilder.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The leading slash only adds a separator, since File joins the child path
                    // onto the storage root.
                    File f = new File(Environment.getExternalStorageDirectory(), "/"+folderCollection+"/"+selectedFile);
                    // The grid entry is removed and the preview closed only if the file was
                    // actually deleted. On failure the preview stays open and a message is shown.
                    if( f.delete() ){
                        gridCollection.remove(selectedFile);
                        collection_layout.setVisibility(View.GONE);
                        Toast.makeText(CollectionActivity.this, R.string.file_deleted, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(CollectionActivity.this, R.string.file_not_deleted, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // A null listener just dismisses the dialog.
            alertDialogBuilder.setNegativeButton(getResources().getString(android.R.string.cancel), null);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    };

    @Override
    public void onBackPressed() {
        // Back first closes an open preview. Only when none is open does it ask before leaving,
        // and leaving goes through the finish override above.
        if( collection_layout.getVisibility() == View.VISIBLE ){
            collection_layout.setVisibility(View.GONE);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getResources().getString(R.string.back_home));
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialogBuilder.setNegativeButton( getResources().getString(android.R.string.cancel), null);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
}
