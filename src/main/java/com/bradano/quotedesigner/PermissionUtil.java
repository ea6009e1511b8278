/*
 * Storage permission helpers for the read and write external-storage permissions, which are always
 * checked and requested together. A caller first uses checkStoragePermission to see whether a
 * request is needed. It then calls requestStoragePermission with its own request code and passes
 * the resulting grant array to verifyPermissions.
 */
package com.bradano.quotedesigner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermissionUtil {

    public static final int REQ_STORAGE=2;

    private static final String[] PERMISSION_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * An empty array gives false, as does any entry that is not PERMISSION_GRANTED. So a partial
     * grant of the two storage permissions counts as denied.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }

        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * If the system says a rationale should be shown for either permission, a dialog that cannot
     * be cancelled explains the need, and its only button, OK, sends the request. Otherwise the
     * request is sent at once. Either way the result reaches the activity's
     * onRequestPermissionsResult with reqType as the request code.
     */
    public static void requestStoragePermission(final Activity act, final int reqType) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(act,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(act,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setTitle(R.string.permission);
            builder.setMessage(R.string.permission_storage_info);
            builder.setCancelable(false);
            builder.setIcon(R.drawable.key);
            builder.setPositiveButton( "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(act, PERMISSION_STORAGE, reqType);
                        }
                    }
            );


            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } else {
            ActivityCompat.requestPermissions(act, PERMISSION_STORAGE, reqType);
        }
    }

    /**
     * Returns true when either permission is not yet granted, so true means a request is still
     * needed. It returns false only when both are held.
     */
    public static boolean checkStoragePermission(Context context){
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
    }
}
