/*
 * Portrait-locked home screen that loads a banner ad and connects each button to a destination.
 * The editor buttons need storage permission first. If the permission is missing, a button
 * requests it with its own request code, and onRequestPermissionsResult uses that code to open the
 * matching screen once access is granted. Otherwise the screen opens at once. The collection
 * buttons open the gallery only if their folder exists. The rate, store and social buttons launch
 * view intents. At startup a generic storage request is also made, whose result only shows a
 * warning on denial.
 */
package com.bradano.quotedesigner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class HomeActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private ImageButton quotebtn,photoQuotebtn,quoteCollectionbtn,photoQuoteCollectionbtn,instantQuotebtn,quoteprobtn,photoquoteprobtn;
    private ImageButton ratebtn,storebtn,facebookbtn,instagrambtn;

    /**
     * Each request code ties a permission result back to the button that asked for it. These
     * values must stay distinct from each other and from PermissionUtil.REQ_STORAGE (2). Otherwise
     * onRequestPermissionsResult would take the wrong branch and open the wrong screen, or none.
     */
    private static final int REQ_STORAGE_QUOTE=3;
    private static final int REQ_STORAGE_PHOTO_QUOTE=4;
    private static final int REQ_STORAGE_PHOTO_QUOTE_PRO=5;
    private static final int REQ_STORAGE_INSTANT_QUOTE=6;
    private static final int REQ_STOAREG_QUOTE_PRO=7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AdView mAdView=(AdView)findViewById(R.id.homeAdView);
        AdRequest adRequest=new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        quotebtn=(ImageButton)findViewById(R.id.mainAppBtn);
        quoteprobtn=(ImageButton)findViewById(R.id.QuoteProBtn);
        photoQuotebtn=(ImageButton)findViewById(R.id.photoQuoteBtn);
        photoquoteprobtn=(ImageButton)findViewById(R.id.photoQuoteProBtn);
        quoteCollectionbtn=(ImageButton)findViewById(R.id.quoteCollectionBtn);
        photoQuoteCollectionbtn=(ImageButton)findViewById(R.id.PhotoQuoteCollectionBtn);
        instantQuotebtn=(ImageButton)findViewById(R.id.instantQuoteBtn);
        ratebtn=(ImageButton)findViewById(R.id.rateBtn);
        storebtn=(ImageButton)findViewById(R.id.storeBtn);
        facebookbtn=(ImageButton)findViewById(R.id.facebookBtn);
        instagrambtn=(ImageButton)findViewById(R.id.instagramBtn);

        quotebtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                // checkStoragePermission returns true when permission is still missing, so this
                // branch asks for it. The editor then opens later from onRequestPermissionsResult,
                // not here.
                if(PermissionUtil.checkStoragePermission(HomeActivity.this)){
                    PermissionUtil.requestStoragePermission(HomeActivity.this,REQ_STORAGE_QUOTE);
                }else{
                    openQuoteActivity();
                }
            }
        });

        quoteprobtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                if(PermissionUtil.checkStoragePermission(HomeActivity.this)){
                    PermissionUtil.requestStoragePermission(HomeActivity.this,REQ_STOAREG_QUOTE_PRO);
                }else{
                    openQuoteProActivity();
                }
            }
        });

        photoQuotebtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                if(PermissionUtil.checkStoragePermission(HomeActivity.this)){
                    PermissionUtil.requestStoragePermission(HomeActivity.this,REQ_STORAGE_PHOTO_QUOTE);
                }else{
                    openPhotoQuoteActivity();
                }
            }
        });

        photoquoteprobtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                if(PermissionUtil.checkStoragePermission(HomeActivity.this)){
                    PermissionUtil.requestStoragePermission(HomeActivity.this,REQ_STORAGE_PHOTO_QUOTE_PRO);
                }else{
                    openPhotoQuoteProActivity();
                }
            }
        });

        instantQuotebtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                if(PermissionUtil.checkStoragePermission(HomeActivity.this)){
                    PermissionUtil.requestStoragePermission(HomeActivity.this,REQ_STORAGE_INSTANT_QUOTE);
                }else{
                    openInstantQuoteActivity();
                }

            }
        });

        // The folder check runs before the gallery opens. A missing folder, or a file with that
        // name, shows a warning instead.
        quoteCollectionbtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                File folder = new File(Environment.getExternalStorageDirectory(),HelperUI.folderSave);
                boolean folderMissing=!folder.exists() || !folder.isDirectory();
                if(folderMissing){
                    HelperUI.setWarningMessage(R.string.warning_no_collection,HomeActivity.this);
                }else{
                    // No extras are sent here, unlike the photo collection button, which passes
                    // the folder and the "jpg" extension.
                    Intent i=new Intent(HomeActivity.this,CollectionActivity.class);
                    startActivity(i);
                }
            }
        });

        photoQuoteCollectionbtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                File folder = new File(Environment.getExternalStorageDirectory(),HelperUI.folderPhotoQuote);
                boolean folderMissing=!folder.exists() || !folder.isDirectory();
                if(folderMissing){
                    HelperUI.setWarningMessage(R.string.warning_no_collection,HomeActivity.this);
                }else{
                    Intent i=new Intent(HomeActivity.this,CollectionActivity.class);
                    i.putExtra("folderCollection", HelperUI.folderPhotoQuote);
                    i.putExtra("ext","jpg");
                    startActivity(i);
                }
            }
        });

        ratebtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                // Uses the market: scheme with this app's own package name. If no installed app
                // handles the scheme, startActivity throws ActivityNotFoundException and a warning
                // is shown.
                Uri rateapp = Uri.parse("market://details?id="+getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, rateapp);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    HelperUI.setWarningMessage(R.string.warning_rate,HomeActivity.this);
                }
            }
        });

        storebtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                // Same pattern as the rate button, but opens a publisher search in the store.
                // Failure shows its own warning message.
                Uri storeUri = Uri.parse("market://search?q=pub:quotepublisher");
                Intent i = new Intent(Intent.ACTION_VIEW, storeUri);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    HelperUI.setWarningMessage(R.string.warning_store,HomeActivity.this);
                }
            }
        });

        facebookbtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                Uri pageUri = Uri.parse(HelperUI.getFacebookPageURL(HomeActivity.this));
                Intent i = new Intent(Intent.ACTION_VIEW, pageUri);
                // If no app can open the page link, the exception is caught and ignored, so the
                // tap does nothing instead of crashing.
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {

                }
            }
        });

        instagrambtn.setOnClickListener(new OnClickListener(){
            public void onClick(View v) {
                Uri pageUri = Uri.parse(HelperUI.getInstagramPageURL(HomeActivity.this));
                Intent i = new Intent(Intent.ACTION_VIEW, pageUri);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {

                }
            }
        });

        // Asks for storage access as soon as the screen is created, using the generic code. A
        // grant does nothing further, and a denial only shows a warning.
        if(PermissionUtil.checkStoragePermission(HomeActivity.this)){
            PermissionUtil.requestStoragePermission(HomeActivity.this,PermissionUtil.REQ_STORAGE);
        }

    }

    /**
     * Replaces the default back behaviour with a confirmation dialog. Only the positive button
     * finishes the activity, while the cancel button, which has no listener, just dismisses the
     * dialog.
     */
    public void onBackPressed(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.close_app));
        builder.setCancelable(true);
        builder.setPositiveButton( getResources().getString(android.R.string.yes),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HomeActivity.this.finish();
            }
        }
        );
        builder.setNegativeButton(getResources().getString(android.R.string.cancel),null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each branch treats the request as granted only when verifyPermissions finds a non-empty
        // result array with every permission granted. A partial grant counts as a denial and shows
        // the storage warning.
        if (requestCode ==PermissionUtil.REQ_STORAGE) {
            // Received permission result for storage permission.
            // Check if the required permissions have been granted
            if (PermissionUtil.verifyPermissions(grantResults)) {

            } else {
                HelperUI.setWarningMessage(R.string.warning_storage_permission,HomeActivity.this);
            }
        }else if(requestCode==REQ_STORAGE_QUOTE){
            if (PermissionUtil.verifyPermissions(grantResults)) {
                openQuoteActivity();
            } else {
                HelperUI.setWarningMessage(R.string.warning_storage_permission,HomeActivity.this);
            }
        }else if(requestCode==REQ_STOAREG_QUOTE_PRO){
            if (PermissionUtil.verifyPermissions(grantResults)) {
                openQuoteProActivity();
            } else {
                HelperUI.setWarningMessage(R.string.warning_storage_permission,HomeActivity.this);
            }
        }else if(requestCode==REQ_STORAGE_PHOTO_QUOTE){
            if (PermissionUtil.verifyPermissions(grantResults)) {
                openPhotoQuoteActivity();
            } else {
                HelperUI.setWarningMessage(R.string.warning_storage_permission,HomeActivity.this);
            }
        }else if(requestCode==REQ_STORAGE_PHOTO_QUOTE_PRO){
            if (PermissionUtil.verifyPermissions(grantResults)) {
                openPhotoQuoteProActivity();
            } else {
                HelperUI.setWarningMessage(R.string.warning_storage_permission,HomeActivity.this);
            }
        }else if(requestCode==REQ_STORAGE_INSTANT_QUOTE){
            if (PermissionUtil.verifyPermissions(grantResults)) {
                openInstantQuoteActivity();
            } else {
                HelperUI.setWarningMessage(R.string.warning_storage_permission,HomeActivity.this);
            }
        }else {
            // Request codes that this screen did not issue are passed on to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void openQuoteActivity(){
        Intent i=new Intent(HomeActivity.this,MainActivity.class);
        startActivity(i);
    }

    private void openQuoteProActivity(){
        Intent i=new Intent(HomeActivity.this,QuoteProActivity.class);
        startActivity(i);
    }

    private void openPhotoQuoteActivity(){
        Intent i=new Intent(HomeActivity.this,PhotoQuoteActivity.class);
        startActivity(i);
    }

    /**
     * Both this screen and the instant quote screen open PhotoSizeActivity. Only the TYPE_ACTIVITY
     * extra tells them apart, so it must be set on every launch.
     */
    private void openPhotoQuoteProActivity(){
        Intent i=new Intent(HomeActivity.this,PhotoSizeActivity.class);
        i.putExtra("TYPE_ACTIVITY",PhotoSizeActivity.ACTIVITY_PHOTO_QUOTE_PRO);
        startActivity(i);
    }

    private void openInstantQuoteActivity(){
        Intent i=new Intent(HomeActivity.this,PhotoSizeActivity.class);
        i.putExtra("TYPE_ACTIVITY",PhotoSizeActivity.ACTIVITY_INSTANT_QUOTE);
        startActivity(i);
    }
}
