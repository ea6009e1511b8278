/*
 * Lets the user move a decorative frame closer to or further from the edges of a rendered quote,
 * and returns the chosen pixel offset to the caller. The caller passes every text block as
 * parallel arrays, which onCreate joins into one TextComp per index. On each resume a background
 * task loads the frame asset, makes a mirrored copy for the bottom, sizes the drawing area and
 * renders two same-sized layers: the frame layer behind and the stacked text layer in front.
 * Moving the slider then redraws only the frame layer using the shared positionFrame, frameTop,
 * frameBottom and area size. OK sends the offset back, and cancel finishes without a result.
 */
package com.bradano.quotedesigner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FramePositionActivity extends Activity {

    private ImageView foregroundIV;
    private ImageView backgroundIV;
    private TextView positionTV;
    private SeekBar positionSB;
    private Button okbtn;
    private Button cancelbtn;

    /**
     * Vertical offset in pixels of both frame pieces from the area's edges, limited to 0..120 by
     * the slider.
     */
    private int positionFrame = 0;
    private int colorFrame = Color.BLACK;
    private int backgroundFrame = Color.WHITE;
    /**
     * Drawing area size, computed by the background task before either layer is drawn.
     */
    private int widthArea = 0;
    private int heightArea = 0;

    /**
     * One TextComp per text block, in top-to-bottom drawing order.
     */
    private ArrayList<TextComp> list_tc;

    /**
     * Parallel arrays from the intent, where index i of each describes text block i.
     */
    private String[] textInputArray;
    private String[] fontArray;
    private int[] typeTextArray;
    private int[] textSizeArray;
    private int[] widthArray;
    private int[] heightArray;
    private int[] widthTextArray;
    private int[] foregroundArray;
    private int[] backgroundArray;
    private float[] scaleXArray;
    private float[] scaleYArray;
    private int[] centerYArray;
    private int[] styleArray;
    private String[] styleAssetArray;
    private int[] borderArray;
    private String[] textInputArray2, fontArray2;
    private int[] textSizeArray2, foregroundArray2, backgroundArray2, centerYArray2, styleArray2;
    private float[] scaleXArray2, scaleYArray2;

    private String frame;

    /**
     * frameTop is the loaded frame asset and frameBottom is its vertically mirrored copy. Both are
     * recycled in finish.
     */
    private Bitmap frameTop;
    private Bitmap frameBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_position_layout);

        //display variable
        foregroundIV = (ImageView)findViewById(R.id.foregroundFrameImageView);
        backgroundIV = (ImageView)findViewById(R.id.backgroundFrameImageView);
        positionTV = (TextView)findViewById(R.id.positionFrameTextView);
        positionSB = (SeekBar)findViewById(R.id.positionFrameSeekbar);
        okbtn = (Button)findViewById(R.id.savePositionFrameButton);
        cancelbtn = (Button)findViewById(R.id.cancelPositionFrameButton);

        //create textcomp
        list_tc = new ArrayList<>();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            textInputArray = extras.getStringArray("textInputArray");
            fontArray = extras.getStringArray("fontArray");
            // The key really is "textSizeArrayArray", so the sender must use the same spelling.
            textSizeArray = extras.getIntArray("textSizeArrayArray");
            widthArray = extras.getIntArray("widthArray");
            widthTextArray = extras.getIntArray("widthTextArray");
            heightArray = extras.getIntArray("heightArray");
            foregroundArray = extras.getIntArray("foregroundArray");
            backgroundArray = extras.getIntArray("backgroundArray");
            scaleXArray = extras.getFloatArray("scaleXArray");
            scaleYArray = extras.getFloatArray("scaleYArray");
            centerYArray = extras.getIntArray("centerYArray");
            styleArray = extras.getIntArray("styleArray");
            styleAssetArray = extras.getStringArray("styleAssetArray");
            borderArray = extras.getIntArray("borderArray");

            frame = extras.getString("frame");
            colorFrame = extras.getInt("colorFrame");
            backgroundFrame = extras.getInt("backgroundFrame");
            positionFrame = extras.getInt("positionFrame");

            typeTextArray = extras.getIntArray("typeTextArray");
            textInputArray2 = extras.getStringArray(QuoteIntent.id_textInputArray2);
            fontArray2 = extras.getStringArray(QuoteIntent.id_fontArray2);
            textSizeArray2 = extras.getIntArray(QuoteIntent.id_textSizeArray2);
            foregroundArray2 = extras.getIntArray(QuoteIntent.id_foregroundArray2);
            backgroundArray2 = extras.getIntArray(QuoteIntent.id_backgroundArray2);
            scaleXArray2 = extras.getFloatArray(QuoteIntent.id_scaleXArray2);
            scaleYArray2 = extras.getFloatArray(QuoteIntent.id_scaleYArray2);
            centerYArray2 = extras.getIntArray(QuoteIntent.id_centerYArray2);
            styleArray2 = extras.getIntArray(QuoteIntent.id_styleArray2);
        }

        // Every array must have at least textInputArray.length entries, or indexing throws here.
        for(int i=0; i < textInputArray.length; i++) {
            TextComp tc = new TextComp();
            tc.textInput = textInputArray[i];
            tc.font = fontArray[i];
            tc.textSize = textSizeArray[i];
            tc.width = widthArray[i];
            tc.height = heightArray[i];
            tc.widhText = widthTextArray[i];
            tc.foreground = foregroundArray[i];
            tc.background = backgroundArray[i];
            tc.scaleX = scaleXArray[i];
            tc.scaleY = scaleYArray[i];
            tc.centerY = centerYArray[i];
            tc.border = borderArray[i];
            tc.style = styleArray[i];
            tc.styleAsset = styleAssetArray[i];
            tc.typeText = typeTextArray[i];
            tc.textInput2 = textInputArray2[i];
            tc.font2 = fontArray2[i];
            tc.textSize2 = textSizeArray2[i];
            tc.foreground2 = foregroundArray2[i];
            tc.background2 = backgroundArray2[i];
            tc.scaleX2 = scaleXArray2[i];
            tc.scaleY2 = scaleYArray2[i];
            tc.centerY2 = centerYArray2[i];
            tc.style2 = styleArray2[i];

            list_tc.add(tc);
        }

        // The slider maps progress one-to-one to pixels, so an offset passed in above 120 is
        // clamped by the SeekBar.
        positionSB.setMax(120);
        positionSB.setProgress(positionFrame);

        positionTV.setText(Integer.toString(positionFrame) + " px");
        positionSB.setOnSeekBarChangeListener(slidePos);

        cancelbtn.setOnClickListener(clickCancel);
        okbtn.setOnClickListener(clickOk);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the first set of arrays and the frame settings are stored, under the same keys
        // onCreate reads from extras.
        outState.putStringArray("textInputArray", textInputArray);
        outState.putStringArray("fontArray", fontArray);
        outState.putIntArray("textSizeArrayArray", textSizeArray );
        outState.putIntArray("widthArray", widthArray);
        outState.putIntArray("heightArray", heightArray);
        outState.putIntArray("widthTextArray", widthTextArray);
        outState.putIntArray("foregroundArray", foregroundArray);
        outState.putIntArray("backgroundArray", backgroundArray);
        outState.putFloatArray("scaleXArray", scaleXArray);
        outState.putFloatArray("scaleYArray", scaleYArray);
        outState.putIntArray("centerYArray", centerYArray);
        outState.putIntArray("borderArray", borderArray);
        outState.putIntArray("styleArray", styleArray);
        outState.putStringArray("styleAssetArray", styleAssetArray);

        outState.putString("frame", frame);
        outState.putInt("colorFrame", colorFrame);
        outState.putInt("backgroundFrame", backgroundFrame);
        outState.putInt("positionFrame", positionFrame);

        outState.putIntArray("typeTextArray", typeTextArray);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both preview layers are rebuilt off the UI thread on every resume. The slider waits
        // until the task has loaded the frames and sizes it draws from.
        positionSB.setEnabled(false);
        // true tells the task to do its loading and drawing. Any other value returns two null
        // bitmaps.
        Boolean param = true;
        TaskStart task = new TaskStart(backgroundIV, foregroundIV);
        task.execute(param);
    }

    @Override
    public void finish() {
        if( frameTop != null ){
            // Each bitmap is recycled once, and the field is cleared only after recycling.
            if( !frameTop.isRecycled() ) {
                frameTop.recycle();
                frameTop = null;
            }
        }

        if( frameBottom != null ){
            if( !frameBottom.isRecycled() ) {
                frameBottom.recycle();
                frameBottom = null;
            }
        }

        super.finish();
    }

    /**
     * Loads the frames and renders both layers in the background. The views are held through weak
     * references so a finished activity's views are not kept alive.
     */
    private class TaskStart extends AsyncTask<Boolean, Void, Bitmap[]>{
        private final WeakReference<ImageView> ivRef1;
        private final WeakReference<ImageView> ivRef2;

        public TaskStart(ImageView iv1, ImageView iv2){
            ivRef1 = new WeakReference<>(iv1);
            ivRef2 = new WeakReference<>(iv2);
        }

        @Override
        protected Bitmap[] doInBackground(Boolean... param) {
            Bitmap[] listBitmap = new Bitmap[2];
            boolean task = param[0];
            if( task ) {

                // These fields are written on the background thread and read by the slider
                // listener on the UI thread. The slider stays disabled until onPostExecute, which
                // keeps those accesses from overlapping.
                frameTop = BitmapEncoder.getFrame(FramePositionActivity.this.getAssets(), frame, colorFrame);
                Matrix m = new Matrix();
                // A scale of (1, -1) flips the frame vertically, so the bottom piece mirrors the
                // top one.
                m.preScale(1, -1);
                frameBottom = Bitmap.createBitmap(frameTop, 0, 0, frameTop.getWidth(), frameTop.getHeight(), m, false);

                // The width comes from the first text block, so at least one block is required.
                // The height is both frame pieces plus every block's height. For example, frames
                // 40 px tall and blocks of 100 and 60 give 40+40+100+60 = 240.
                widthArea = list_tc.get(0).width;
                heightArea = frameTop.getHeight() + frameBottom.getHeight();
                for( int i=0; i < list_tc.size(); i++) {
                    heightArea += list_tc.get(i).height;
                }

                // Both layers share widthArea and heightArea, so the two ImageViews line up.
                Bitmap frameBitmap = getFrameDraw();
                Bitmap quoteBitmap = getQuoteDraw();
                listBitmap[0] = frameBitmap;
                listBitmap[1] = quoteBitmap;
            }
            return listBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap[] listBitmap) {
            // Runs on the UI thread. Both views must still exist for the bitmaps to be shown, but
            // the slider is re-enabled either way.
            if( listBitmap != null ) {
                ImageView iv1 = ivRef1.get();
                ImageView iv2 = ivRef2.get();
                if (iv1 != null && iv2 != null) {
                    iv1.setImageBitmap(listBitmap[0]);
                    iv2.setImageBitmap(listBitmap[1]);
                }
            }
            positionSB.setEnabled(true);
        }
    }

    /**
     * Stacks the rendered blocks down the area, starting just below the top frame piece. With a 40
     * px frame and blocks of 100 and 60, they are drawn at y = 40 and y = 140, leaving the last 40
     * px for the bottom piece.
     */
    private Bitmap getQuoteDraw(){
        Bitmap quoteDraw = Bitmap.createBitmap(widthArea, heightArea, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(quoteDraw);
        int nextY = frameTop.getHeight();

        Bitmap textBitmap = null;
        TextComp tc = null;
        for( int j=0; j < list_tc.size(); j++ ){
            tc = list_tc.get(j);
            // typeText picks the renderer: 1 block, 2 or 5 ribbon, 3 between, 4 divider, 6 dual.
            if( tc.typeText == HelperUI.TYPE_BLOCK ){
                textBitmap = BitmapEncoder.blockText(tc, getAssets());
            } else if( tc.typeText == HelperUI.TYPE_RIBBON || tc.typeText == HelperUI.TYPE_GRUNGE ){
                textBitmap = BitmapEncoder.ribbonText(tc, getAssets());
            } else if( tc.typeText == HelperUI.TYPE_BETWEEN ){
                textBitmap = BitmapEncoder.betweenText(tc, getAssets());
            } else if( tc.typeText == HelperUI.TYPE_DIVIDER ){
                textBitmap = BitmapEncoder.dividerText(tc, getAssets());
            } else if( tc.typeText == HelperUI.TYPE_DUAL ){
                textBitmap = BitmapEncoder.blockTextMulti(tc, getAssets());
            }
            canvas.drawBitmap(textBitmap, 0, nextY, null);
            // Each block advances by its declared height, not by the height of the rendered
            // bitmap.
            nextY += tc.height;
        }
        if( textBitmap != null ){
            if( !textBitmap.isRecycled() ) {
                textBitmap.recycle();
            }
        }
        return quoteDraw;
    }

    /**
     * Draws the top piece at y = positionFrame and the bottom piece the same distance above the
     * bottom edge. With heightArea 240, a 40 px bottom piece and an offset of 10, the pieces go at
     * y = 10 and y = 240 - 40 - 10 = 190, so both move inward by the same amount.
     */
    private Bitmap getFrameDraw(){
        Bitmap frameDraw = Bitmap.createBitmap(widthArea, heightArea, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frameDraw);
        canvas.drawBitmap(frameTop, 0, positionFrame, null);
        int sumY = heightArea - frameBottom.getHeight() - (positionFrame);
        canvas.drawBitmap(frameBottom, 0, sumY, null);

        return frameDraw;
    }

    private SeekBar.OnSeekBarChangeListener slidePos = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Only the frame layer is redrawn while sliding. The quote layer does not depend on
            // the offset. A progress restored before the frames are loaded is drawn by the task.
            positionFrame = progress;
            positionTV.setText(Integer.toString(positionFrame)+" px");

            // Until the task has loaded frameTop there is nothing to draw, so only the label
            // changes.
            if( frameTop != null ) {
                Bitmap frameBitmap = getFrameDraw();
                backgroundIV.setImageBitmap(frameBitmap);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private View.OnClickListener clickCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Finishing without setResult leaves the result as RESULT_CANCELED, so the caller
            // keeps its old offset.
            finish();
        }
    };

    private View.OnClickListener clickOk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // The caller reads the new offset from the "positionFrame" extra of this RESULT_OK
            // intent.
            intent.putExtra("positionFrame", positionFrame);
            setResult(RESULT_OK, intent);
            finish();
        }
    };
}
