/*
 * Lets the user choose the pixel size of a quote picture, then pick a photo, have it cropped to
 * that size and open an editor with the result. The two seek bars hold the chosen width and
 * height. The size dialog, the number-entry dialogs and the bars themselves all change them
 * through setProgress, and each change redraws a gray placeholder of that size in the image view.
 * Next opens a gallery chooser, and onActivityResult hands the picked image to BitmapEncoder and
 * CropImage with the bar values. The crop result then opens PhotoQuoteProActivity or
 * InstantQuoteActivity, chosen by typeActivity from the launching intent, and this screen
 * finishes.
 */
package com.bradano.quotedesigner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.bradano.quotedesigner.crop.CropImage;
import com.bradano.quotedesigner.ui.CustomOption;
import com.bradano.quotedesigner.ui.CustomOptionAdapter;
import com.bradano.quotedesigner.ui.TextInputDialog;

import java.io.File;
import java.util.ArrayList;

public class PhotoSizeActivity extends Activity {

    //param instent extra
    public static final String id_typeActivity = "TYPE_ACTIVITY";

    /**
     * Values for the id_typeActivity extra. clickNext only tests for ACTIVITY_PHOTO_QUOTE_PRO, so
     * any other value takes the instant-quote path.
     */
    public static final int ACTIVITY_PHOTO_QUOTE_PRO = 1;
    public static final int ACTIVITY_INSTANT_QUOTE = 2;

    /**
     * Request codes for the crop step. All four request codes reach the same switch in
     * onActivityResult, so 3 and 4 must stay distinct from the picker codes 1 and 2.
     */
    private static final int REQ_PHOTO_QUOTE_PRO = 3;
    private static final int REQ_INSTANT_QUOTE = 4;

    /**
     * Bundle keys under which onSaveInstanceState stores the bar values.
     */
    private static final String id_widthPhoto = "widthPhoto";
    private static final String id_heightPhoto = "heightPhoto";

    /**
     * These start at 1000 and are refreshed from the seek bars only in onSaveInstanceState; the
     * instant-quote branch of onActivityResult sizes its text box from them.
     */
    private int widthPhoto = 1000;
    private int heightPhoto = 1000;
    private int typeActivity = ACTIVITY_PHOTO_QUOTE_PRO;

    /**
     * Request codes for the gallery chooser; they share values with the ACTIVITY_ constants but
     * are compared only against requestCode.
     */
    private static final int REQ_PICK_PHOTO_QUOTE_PRO = 1;
    private static final int REQ_PICK_INSTANT_QUOTE = 2;

    /**
     * Scratch file the picked image is saved to and whose path is sent to CropImage; every pick
     * reuses this same path.
     */
    private File fileBackground;

    private ImageView iv;

    private TextView widthtv;
    private TextView heighttv;

    private SeekBar widthsb;
    private SeekBar heightsb;
    private Button nextbtn;

    private LinearLayout sizeLL;
    private TextView sizetv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.size_photo_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        iv = (ImageView) findViewById(R.id.photoSizeImageView);
        widthtv = (TextView) findViewById(R.id.widthPhotoTextView);
        sizeLL = (LinearLayout) findViewById(R.id.selectSizeLinearLayout);
        sizetv = (TextView) findViewById(R.id.sizeTextView);
        heighttv = (TextView) findViewById(R.id.heightPhotoTextView);
        widthsb = (SeekBar) findViewById(R.id.widthPhotoSeekbar);
        heightsb = (SeekBar) findViewById(R.id.heightPhotoSeekbar);
        nextbtn = (Button) findViewById(R.id.nextButton);

        // The launching intent chooses the flow; without extras the field keeps
        // ACTIVITY_PHOTO_QUOTE_PRO.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            typeActivity = getIntent().getExtras().getInt(id_typeActivity, ACTIVITY_PHOTO_QUOTE_PRO);
        }

        // A recreated activity takes the saved sizes and type, which override the intent extra.
        // The bars are set here before their listeners are attached below, so these calls do not
        // run onProgressChanged; onResume draws the preview instead.
        if (savedInstanceState != null) {
            widthPhoto = savedInstanceState.getInt(id_widthPhoto);
            heightPhoto = savedInstanceState.getInt(id_heightPhoto);
            widthsb.setProgress(widthPhoto);
            heightsb.setProgress(heightPhoto);
            typeActivity = savedInstanceState.getInt(id_typeActivity, ACTIVITY_PHOTO_QUOTE_PRO);
        }

        widthsb.setOnSeekBarChangeListener(slideWidth);
        heightsb.setOnSeekBarChangeListener(slideHeight);
        widthtv.setOnClickListener(clickWidth);
        heighttv.setOnClickListener(clickHeight);
        nextbtn.setOnClickListener(clickNext);
        sizeLL.setOnClickListener(clickSize);

        // Uses the external storage root when it is mounted and falls back to the app's private
        // files directory otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            fileBackground = new File(Environment.getExternalStorageDirectory(), "tmp_bradano_bg.jpg");
        } else {
            fileBackground = new File(getFilesDir(), "tmp_bradano_bg.jpg");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the bars first so the saved values, and the fields later used for the
        // instant-quote box, match the bars on screen.
        widthPhoto = widthsb.getProgress();
        heightPhoto = heightsb.getProgress();
        outState.putInt(id_widthPhoto, widthPhoto);
        outState.putInt(id_heightPhoto, heightPhoto);
        outState.putInt(id_typeActivity, typeActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on each return from the picker or crop screen, so the
        // preview is rebuilt from the current bar values each time.
        iv.setImageBitmap(sampleSizePhoto());
    }

    private OnClickListener clickSize = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The options go in this order, so dialog index 0 is the square size and 1 is full
            // screen, which the switch below relies on.
            ArrayList<CustomOption> liste = new ArrayList<>();
            CustomOption opt1 = new CustomOption();
            opt1.icon = ContextCompat.getDrawable(PhotoSizeActivity.this, R.drawable.item);
            opt1.title = getResources().getString(R.string.square_size);
            liste.add(opt1);
            CustomOption opt2 = new CustomOption();
            opt2.icon = ContextCompat.getDrawable(PhotoSizeActivity.this, R.drawable.item);
            opt2.title = getResources().getString(R.string.full_screen);
            liste.add(opt2);

            CustomOptionAdapter adapter = new CustomOptionAdapter(PhotoSizeActivity.this.getApplicationContext(),
                    liste);

            AlertDialog.Builder builder = new AlertDialog.Builder(PhotoSizeActivity.this);

            builder.setTitle(R.string.size_type);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // default sits with case 0, so any index other than 1 applies the square size.
                    switch(item) {
                        case 1:
                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                            int width = displaymetrics.widthPixels;
                            int height = displaymetrics.heightPixels;
                            // keep the screen ratio but cap the height at 2000 px
                            if(height > 2000) {
                                // For a 1440 x 2560 screen: 1440 / 2560 * 2000 = 1125, giving 1125
                                // x 2000. Screens no taller than 2000 px keep their exact pixel
                                // size.
                                width = (int)((float)width / height * 2000.0f);
                                height = 2000;
                            }
                            // setProgress fires the bar listeners, which set the label to custom
                            // size; the label is set after both calls so the option's own name is
                            // what stays. SeekBar clamps a value above its maximum.
                            widthsb.setProgress(width);
                            heightsb.setProgress(height);
                            sizetv.setText(R.string.full_screen);
                            break;
                        default:
                        case 0:
                            // 1000 x 1000 also matches the starting values of widthPhoto and
                            // heightPhoto.
                            int size = 1000;
                            widthsb.setProgress(size);
                            heightsb.setProgress(size);
                            sizetv.setText(R.string.square_size);
                            break;
                    }

                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

    };

    private OnSeekBarChangeListener slideWidth = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // This runs for user drags and for programmatic setProgress alike. The bar stops at 1
            // px, as the size dialog does, because no picture is 0 px wide.
            if (progress < 1) {
                seekBar.setProgress(1);
                return;
            }
            widthtv.setText(Integer.toString(progress) + " px");
            // Marks the size as custom even when the change came from the size dialog; that dialog
            // sets its own label right after.
            sizetv.setText(R.string.custom_size);

            // A new bitmap is built at the current size on every change, so dragging allocates one
            // frame per step; at 1000 x 1000 in ARGB_8888 that is 4,000,000 bytes each.
            Bitmap bm = sampleSizePhoto();
            iv.setImageBitmap(bm);
        }
    };

    private OnSeekBarChangeListener slideHeight = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Same 1 px floor as the width bar, for the same reason: Bitmap.createBitmap in
            // sampleSizePhoto throws for a zero size.
            if (progress < 1) {
                seekBar.setProgress(1);
                return;
            }
            heighttv.setText(Integer.toString(progress) + " px");
            sizetv.setText(R.string.custom_size);

            Bitmap bm = sampleSizePhoto();
            iv.setImageBitmap(bm);
        }
    };

    private OnClickListener clickWidth = new OnClickListener() {

        @Override
        public void onClick(View v) {
            new TextInputDialog(PhotoSizeActivity.this, InputType.TYPE_CLASS_NUMBER) {
                @Override
                protected void clickOK(String input) {
                    // Accepted widths are 1 to 2000, the same cap the full-screen option puts on
                    // height. Entering 2500 shows the max-width warning, and 0 shows the number
                    // warning; both leave the bar unchanged.
                    int inputNum = Integer.parseInt(input);
                    if (inputNum > 2000) {
                        HelperUI.setWarningMessage(R.string.warning_max_width, PhotoSizeActivity.this);
                    } else if (inputNum == 0) {
                        HelperUI.setWarningMessage(R.string.warning_number, PhotoSizeActivity.this);
                    } else {
                        // Goes through the bar so its listener updates the label and the preview.
                        widthsb.setProgress(inputNum);
                    }
                }
            }.showDialog(Integer.toString(widthsb.getProgress()));
        }
    };

    private OnClickListener clickHeight = new OnClickListener() {

        @Override
        public void onClick(View v) {
            new TextInputDialog(PhotoSizeActivity.this, InputType.TYPE_CLASS_NUMBER) {
                @Override
                protected void clickOK(String input) {
                    // Same 1 to 2000 range as the width, with the height warning above 2000.
                    int inputNum = Integer.parseInt(input);
                    if (inputNum > 2000) {
                        HelperUI.setWarningMessage(R.string.warning_max_height, PhotoSizeActivity.this);
                    } else if (inputNum == 0) {
                        HelperUI.setWarningMessage(R.string.warning_number, PhotoSizeActivity.this);
                    } else {
                        heightsb.setProgress(inputNum);
                    }
                }
            }.showDialog(Integer.toString(heightsb.getProgress()));
        }
    };

    private OnClickListener clickNext = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both branches build the same ACTION_GET_CONTENT chooser for any image type; only the
            // request code differs, and that code later decides which editor opens.
            if(typeActivity == ACTIVITY_PHOTO_QUOTE_PRO) {
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setType("image/*");
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(photoPickerIntent, getResources().getString(R.string.select_photo)), REQ_PICK_PHOTO_QUOTE_PRO);
            } else {
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setType("image/*");
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(photoPickerIntent, getResources().getString(R.string.select_photo)), REQ_PICK_INSTANT_QUOTE);

            }
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // A cancelled picker or crop starts nothing and leaves the screen as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_PICK_PHOTO_QUOTE_PRO:
                    // The picked Uri and the scratch file go to BitmapEncoder.saveImageUri; the
                    // crop screen starts only when it returns true.
                    boolean isSaved = BitmapEncoder.saveImageUri(getApplicationContext(), imageReturnedIntent.getData(), fileBackground);
                    if (isSaved) {
                        Intent cropPhotoQuoteProIntent = new Intent(this, CropImage.class);
                        cropPhotoQuoteProIntent.putExtra("image-path", fileBackground.getPath());
                        cropPhotoQuoteProIntent.putExtra("scale", true);
                        cropPhotoQuoteProIntent.putExtra("aspectX", widthsb.getProgress());
                        cropPhotoQuoteProIntent.putExtra("aspectY", heightsb.getProgress());
                        cropPhotoQuoteProIntent.putExtra("scaleUpIfNeeded", true);
                        cropPhotoQuoteProIntent.putExtra("outputX", widthsb.getProgress());
                        cropPhotoQuoteProIntent.putExtra("outputY", heightsb.getProgress());
                        startActivityForResult(cropPhotoQuoteProIntent, REQ_PHOTO_QUOTE_PRO);

                    }
                    break;

                case REQ_PICK_INSTANT_QUOTE :
                    // Same save-and-crop steps as the photo-quote-pro branch; only the crop
                    // request code differs.
                    boolean isSavedInstant = BitmapEncoder.saveImageUri(getApplicationContext(), imageReturnedIntent.getData(), fileBackground);
                    if (isSavedInstant) {
                        Intent cropInstantQuoteIntent = new Intent(this, CropImage.class);
                        cropInstantQuoteIntent.putExtra("image-path", fileBackground.getPath());
                        cropInstantQuoteIntent.putExtra("scale", true);
                        cropInstantQuoteIntent.putExtra("aspectX", widthsb.getProgress());
                        cropInstantQuoteIntent.putExtra("aspectY", heightsb.getProgress());
                        cropInstantQuoteIntent.putExtra("scaleUpIfNeeded", true);
                        cropInstantQuoteIntent.putExtra("outputX", widthsb.getProgress());
                        cropInstantQuoteIntent.putExtra("outputY", heightsb.getProgress());
                        startActivityForResult(cropInstantQuoteIntent, REQ_INSTANT_QUOTE);
                    }
                    break;

                case REQ_INSTANT_QUOTE :
                    // The crop result carries the image path under image-path, the same key used
                    // to send it.
                    String imagePath3 = imageReturnedIntent.getStringExtra("image-path");
                    Intent instantIntent = new Intent(this, InstantQuoteActivity.class);
                    // The text box is 70% by 40% of the shorter side and starts 140 px from the
                    // top-left. With 1000 x 1000: min 1000, box 700 x 400, so it runs from
                    // (140,140) to (840,540).
                    float min =  Math.min(widthPhoto, heightPhoto);
                    float widthBox = 7.0f*min/10.0f;
                    float heightBox = 4.0f*min/10.0f;
                    instantIntent.putExtra("pathPhoto", imagePath3);
                    instantIntent.putExtra("startX", 140.0f);
                    instantIntent.putExtra("startY", 140.0f);
                    instantIntent.putExtra("endX", 140.0f + widthBox);
                    instantIntent.putExtra("endY", 140.0f + heightBox);
                    instantIntent.putExtra("textInput", "Life is A beautiful strugle");
                    instantIntent.putExtra("font", "Coolvetica.ttf");
                    instantIntent.putExtra("textSize", 80);
                    instantIntent.putExtra("foreground", Color.BLACK);
                    instantIntent.putExtra("background", Color.WHITE);
                    instantIntent.putExtra("opacityBackground", 85);
                    instantIntent.putExtra("styleAsset", "01.png");
                    instantIntent.putExtra("alignText", HelperUI.ALIGN_CENTER);
                    instantIntent.putExtra("alignQuoteMark", HelperUI.ALIGN_LEFT);
                    startActivity(instantIntent);
                    // finish removes this screen from the back stack, so Back from the editor does
                    // not return to size selection.
                    finish();
                    break;

                // Handles REQ_PHOTO_QUOTE_PRO and any other request code by opening
                // PhotoQuoteProActivity with the cropped path.
                default :
                    String imagePath2 = imageReturnedIntent.getStringExtra("image-path");
                    Intent intent = new Intent(this, PhotoQuoteProActivity.class);
                    intent.putExtra("pathPhoto", imagePath2);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    }

    /**
     * Builds the preview frame: a fresh bitmap exactly the bar size, filled light gray, with a
     * darker outline. Both bars must be at least 1; the bar listeners push 0 back to 1.
     */
    private Bitmap sampleSizePhoto() {
        int newWidth = widthsb.getProgress();
        int newHeight = heightsb.getProgress();

        Bitmap backgroundFrame = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(backgroundFrame);
        Paint paint2 = new Paint();
        paint2.setColor(Color.parseColor("#e4e4e4"));   //Gray
        cv.drawPaint(paint2);

        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#9d9d9d"));    //Gray
        paint.setStyle(Paint.Style.STROKE);
        // A stroke is centred on the rectangle's edge, and that edge lies on the bitmap border, so
        // only about half of the 20 px width, 10 px, shows inside the frame.
        paint.setStrokeWidth(20);

        Rect border = new Rect();
        border.left = 0;
        border.top = 0;
        border.right = newWidth;
        border.bottom = newHeight;
        cv.drawRect(border, paint);

        return backgroundFrame;
    }

}
