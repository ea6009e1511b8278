/*
 * Builds quote images from stacked text blocks and composes quotes onto photos. Each block is
 * drawn into its own bitmap by type (plain block, ribbon or grunge, between, divider, dual), and
 * the bitmaps are stacked top to bottom on one canvas, with optional frame art above and below and
 * an optional outline. createQuote loads fonts and assets for each call and releases them
 * afterwards. The quotePro path works differently: loadFontTCA, loadAssetBitmapTCA and
 * loadFrameAsset cache typefaces and bitmaps on the block and quote objects, so preQuotePro can
 * redraw many times with one block outlined. getListQuoteTouch repeats that layout to give tap
 * rectangles.
 */
package com.bradano.quotedesigner;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.bradano.quotedesigner.crop.Util;
import com.bradano.quotedesigner.ui.CustomOption;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class BitmapEncoder {

    /**
     * Inset in pixels that every block renderer keeps around its background, border, ribbon and
     * ornament art.
     */
    static private int marginBlock = 20;

    /**
     * Scales width and height by separate factors, so the aspect ratio changes unless the new size
     * keeps it; for example, 200x100 to 100x100 uses factors 0.5 and 1.0.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Picks PNG when the file name ends in ".png" and JPEG at quality 100 otherwise, after
     * deleting any existing file. On success the bitmap is recycled, so callers must not draw it
     * again. On an I/O error the method returns false and the bitmap stays usable.
     */
    public static boolean saveImage(Bitmap bitmap, File file) {
        boolean save = false;
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            save = true;
            // Recycling comes only after the stream is flushed and closed, because compress must
            // finish reading the pixels first.
            if (bitmap != null && !bitmap.isRecycled())
                bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return save;
    }

    /**
     * Copies the raw bytes behind a content URI into a file, 1 KB at a time, with no decoding. Any
     * exception, including a null stream from the resolver, ends the copy and returns false
     * without a message.
     */
    public static boolean saveImageUri(Context context, Uri resultUri, File toFile){
        boolean s = false;
        try {
            InputStream iStr = context.getContentResolver().openInputStream(resultUri);
            FileOutputStream outStr = new FileOutputStream(toFile);
            byte[] buffer = new byte[1024];
            int readBytes = 0;
            while ((readBytes = iStr.read(buffer)) != -1)
                outStr.write(buffer, 0, readBytes);
            outStr.close();
            iStr.close();
            s = true;
        }catch (Exception e){
        }
        return s;
    }

    /**
     * Returns null when the asset cannot be opened. If the stream opens but cannot be decoded,
     * BitmapFactory gives null as well. A failure while closing is only printed, and the decoded
     * bitmap is still returned.
     */
    public static Bitmap openAssetBitmap(AssetManager a, String file) {
        InputStream in = null;
        try {
            in = a.open(file);
        } catch (IOException e) {
        }
        if (in != null) {
            Bitmap template = BitmapFactory.decodeStream(in);
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return template;
        } else {
            return null;
        }
    }

    /**
     * SRC_IN keeps each pixel's alpha from the asset but replaces its colour, so the shape becomes
     * a solid silhouette in the given colour. A transparent or black colour skips the tint and
     * returns the decoded asset itself. In the tint branch the asset must load, because its size
     * sets the new bitmap.
     */
    public static Bitmap openAssetBitmapColored(AssetManager a, String file, int color) {
        Bitmap b1 = openAssetBitmap(a, file);
        if (color != Color.TRANSPARENT && color != Color.BLACK) {
            Bitmap b2 = Bitmap.createBitmap(b1.getWidth(), b1.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b2);
            c.drawBitmap(b1, 0, 0, null);
            Paint p = new Paint();
            p.setColor(color);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            c.drawPaint(p);
            return b2;
        } else {
            return b1;
        }
    }

    /**
     * Caches the typeface on the block, so preQuotePro can draw it later without touching the
     * assets again.
     */
    public static void loadFontTCA(AssetManager a, TextCompAdvance tc) {
        tc.tf = Typeface.createFromAsset(a, "font/" + tc.font);
    }

    /**
     * Fills tc.assetBitmap with what the matching pre* renderer expects: one ribbon bitmap,
     * between art plus a flipped copy, divider art plus a flipped copy, or one grunge bitmap
     * tinted with the background colour. Plain and dual blocks leave the array as it is.
     */
    public static void loadAssetBitmapTCA(AssetManager a, TextCompAdvance tc, QuoteComp qc) {
        int h = tc.width;
        if (qc.lineFrame != Color.TRANSPARENT)
            h -= qc.spaceLine + qc.spaceLine;

        if (tc.typeText == HelperUI.TYPE_RIBBON) {
            tc.assetBitmap = new Bitmap[] {openAssetRibbon(tc, a)};
        } else if (tc.typeText == HelperUI.TYPE_BETWEEN) {
            Bitmap b = openAssetBitmapColored(a, "between/big/" + tc.styleAsset + ".png", tc.foreground);
            // preBetweenText draws element 0 on the left of the text and element 1 on the right.
            tc.assetBitmap = new Bitmap[]{b, Util.flipImage(b, -1, 1)};
        } else if (tc.typeText == HelperUI.TYPE_DIVIDER) {
            Bitmap b = openAssetBitmapColored(a, "divider/big/" + tc.styleAsset + ".png", tc.foreground);
            // preDividerText draws element 0 along the top and element 1 along the bottom.
            tc.assetBitmap = new Bitmap[]{b, Util.flipImage(b, 1, -1)};
        } else if (tc.typeText == HelperUI.TYPE_GRUNGE) {
            tc.assetBitmap = new Bitmap[]{openAssetBitmapColored(a, "grunge/big/" + tc.styleAsset + ".png", tc.background)};
        }
    }

    /**
     * Outlines the selected block with an 8 px grey stroke on the block bounds. The stroke is
     * centred on the edge, so only its inner half lands inside the bitmap.
     */
    public static void previewLine(Canvas canvas, TextComp tc) {
        Rect dest = new Rect();
        dest.left = 0;
        dest.right = tc.width;
        dest.top = 0;
        dest.bottom = tc.height;
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#545454"));
        paint.setStrokeWidth(8);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(dest, paint);
    }

    /**
     * Canvas height adds both frames at their scaled height; for example, a 600x150 frame on a
     * 1080-wide quote gives 150 * 1080 / 600 = 270, so 540 px are added. The integer division
     * truncates.
     */
    public static Bitmap createQuote(ArrayList<TextComp> ltc, AssetManager a, QuoteComp qc) {
        int height = 0;
        int width = 0;
        for (int i = 0; i < ltc.size(); i++) {
            TextComp tc = ltc.get(i);
            width = tc.width;
            height += tc.height;
        }
        Bitmap quoteFrame = null;
        int heightFrame = 0;
        if (qc.frame != null) {
            quoteFrame = getFrame(a, qc.frame, qc.colorFrame);
            heightFrame = quoteFrame.getHeight() * width / quoteFrame.getWidth();
            height += heightFrame * 2;
        }
        // The canvas width comes from the last block, so all blocks are expected to share one
        // width. Height is the sum of block heights plus two frame heights, each frame scaled to
        // that width with its aspect ratio kept.
        Bitmap b2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b2);

        // The background colour fills the whole canvas, and only when a frame is set.
        if (qc.backgroundFrame != Color.TRANSPARENT && qc.frame != null) {
            Paint paint = new Paint();
            paint.setColor(qc.backgroundFrame);
            c.drawPaint(paint);
        }
        // The 12 px outline runs from the bottom of the top frame to the top of the bottom frame,
        // or around the whole canvas when there is no frame. Half of the stroke width falls
        // outside the rectangle.
        if (qc.lineFrame != Color.TRANSPARENT) {
            Rect dest = new Rect();
            dest.left = 0;
            dest.right = width;
            dest.top = heightFrame;
            dest.bottom = height - heightFrame;

            Paint paint = new Paint();
            paint.setColor(qc.lineFrame);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(12);
            c.drawRect(dest, paint);
        }

        // Running y where the next block is drawn. It starts below the top frame's full height,
        // whatever posFrame is.
        int posNow = 0;
        if (qc.frame != null) {
            // The frame is reused unscaled when its width already matches, and otherwise stretched
            // to width by heightFrame.
            Bitmap resizedBitmap = width == quoteFrame.getWidth() ? quoteFrame : getResizedBitmap(
                    quoteFrame, width, heightFrame);
            // posFrame moves only the frame art. The top frame shifts down by it, and the bottom
            // one later shifts up by it, so a positive value pulls both frames toward the text
            // without moving the blocks.
            c.drawBitmap(resizedBitmap, 0, qc.posFrame, null);

            posNow += resizedBitmap.getHeight();

            // A y scale of -1 in createBitmap mirrors the top frame vertically for use as the
            // bottom frame.
            Matrix matrix = new Matrix();
            matrix.preScale(1f, -1f);
            int wF = resizedBitmap.getWidth();
            int hF = resizedBitmap.getHeight();
            Bitmap rotatedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, wF, hF, matrix, false);
            // the mirrored frame goes below all text blocks
            int posBottom = hF;
            for (int i = 0; i < ltc.size(); i++)
                posBottom += ltc.get(i).height;
            c.drawBitmap(rotatedBitmap, 0, posBottom - qc.posFrame, null);

            // The mirrored copy is released as soon as it has been drawn.
            if (rotatedBitmap != null && !rotatedBitmap.isRecycled())
                rotatedBitmap.recycle();
        }
        Bitmap b1 = null;
        // Picks the renderer by block type. Ribbon and grunge share ribbonText, and dual blocks
        // use the two-text renderer. Each renderer loads its own font and assets from the
        // AssetManager.
        for (int i = 0; i < ltc.size(); i++) {
            TextComp tc = ltc.get(i);
            if (tc.typeText == HelperUI.TYPE_BLOCK)
                b1 = blockText(tc, a);
            else if (tc.typeText == HelperUI.TYPE_RIBBON || tc.typeText == HelperUI.TYPE_GRUNGE)
                b1 = ribbonText(tc, a);
            else if (tc.typeText == HelperUI.TYPE_BETWEEN)
                b1 = betweenText(tc, a);
            else if (tc.typeText == HelperUI.TYPE_DIVIDER)
                b1 = dividerText(tc, a);
            else if (tc.typeText == HelperUI.TYPE_DUAL)
                b1 = blockTextMulti(tc, a);

            c.drawBitmap(b1, 0, posNow, null);
            // Each renderer creates a bitmap of tc.width by tc.height, so this advances by the
            // block's own height.
            posNow += b1.getHeight();
        }
        if (b1 != null && !b1.isRecycled())
            b1.recycle();
        return b2;
    }

    /**
     * Caches the tinted frame and a flipped copy on the quote: element 0 goes on top and element 1
     * at the bottom. preQuotePro and getListQuoteTouch use the frame only when this has run, so it
     * must come before them.
     */
    public static void loadFrameAsset(AssetManager a, QuoteComp qc) {
        if (qc.frame != null) {
            qc.frameBitmap = new Bitmap[2];
            qc.frameBitmap[0] = getFrame(a, qc.frame, qc.colorFrame);
            qc.frameBitmap[1] = Util.flipImage(qc.frameBitmap[0], 1, -1);
        }
    }

    /**
     * Recycles both cached frames and clears the array. Later layouts then leave out the frame
     * space, and preQuotePro draws no frame. It does nothing when no frames are loaded.
     */
    public static void unLoadFrameAsset(QuoteComp qc) {
        if (qc.frameBitmap != null) {
            for (int i = 0; i < qc.frameBitmap.length; i++) {
                if (qc.frameBitmap[i] != null && !qc.frameBitmap[i].isRecycled()) {
                    qc.frameBitmap[i].recycle();
                }
            }
            qc.frameBitmap = null;
        }
    }

    /**
     * Vertical layout: frame, spaceFrame, spaceLine, the blocks, spaceLine, spaceFrame, frame,
     * where each part appears only when enabled. Width is the first block's width plus spaceLine
     * on both sides when an outline is set. Blocks read their cached tf and assetBitmap, so the
     * load methods must run first. selectTextPos is the index of the block to outline, and -1
     * outlines none.
     */
    public static Bitmap preQuotePro(ArrayList<TextCompAdvance> ltc, QuoteComp qc, int selectTextPos) {
        int width = ltc.get(0).width;
        float yPre = 0;
        float xPre = qc.lineFrame != Color.TRANSPARENT ? qc.spaceLine : 0;
        int heightnow = 0;
        float heightFrame = 0;
        if (qc.lineFrame != Color.TRANSPARENT) {
            heightnow += qc.spaceLine + qc.spaceLine;
            width += qc.spaceLine + qc.spaceLine;
        }
        if (qc.frameBitmap != null) {
            heightnow += qc.spaceFrame + qc.spaceFrame;
            // Frame height is scaled to the canvas width with its aspect ratio kept; for example,
            // a 520x130 frame on a 1040-wide canvas gives 260.0.
            heightFrame = width / (float) qc.frameBitmap[0].getWidth() * qc.frameBitmap[0].getHeight();
            // Adds heightFrame once for each cached frame (two). Each compound += truncates the
            // float sum back to int.
            for (int i = 0; i < qc.frameBitmap.length; i++) {
                heightnow += heightFrame;
            }
        }
        int h2 = 0;
        for (int i = 0; i < ltc.size(); i++) {
            heightnow += ltc.get(i).height;
            h2 += ltc.get(i).height;
        }

        Bitmap b2 = Bitmap.createBitmap(width, heightnow, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b2);
        if (qc.frameBitmap != null) {
            RectF dest = new RectF();
            dest.left = 0;
            dest.right = width;
            dest.top = 0;
            dest.bottom = heightFrame;

            // The top frame is stretched into a rectangle of full width by heightFrame at y 0.
            c.drawBitmap(qc.frameBitmap[0], null, dest, null);
            yPre += 0 + heightFrame + qc.spaceFrame;
            dest = new RectF();
            dest.left = 0;
            dest.right = width;
            // The bottom frame is aligned to the bottom edge of the canvas, so any rounding gap
            // falls between the text and that frame.
            dest.top = heightnow - heightFrame;
            dest.bottom = heightnow;

            c.drawBitmap(qc.frameBitmap[1], null, dest, null);
        }


        if (qc.lineFrame != Color.TRANSPARENT) {
            RectF dest = new RectF();
            // An inset of half the border keeps the centred stroke inside the canvas horizontally;
            // for example, a border of 12 gives edges at 6 and width - 6.
            dest.left = qc.borderLine / 2;
            dest.right = width - (qc.borderLine / 2);
            dest.top = yPre;
            // The outline encloses every block plus spaceLine above and below, starting just under
            // the top frame and its spaceFrame.
            dest.bottom = dest.top + h2 + qc.spaceLine + qc.spaceLine;

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
            paint.setColor(qc.lineFrame);
            paint.setStrokeWidth(qc.borderLine);
            c.drawRect(dest, paint);

            yPre += qc.spaceLine;
        }
        Bitmap b1 = null;
        // Asset bitmaps are borrowed from the block and not recycled here, because the block keeps
        // them for the next redraw.
        for (int i = 0; i < ltc.size(); i++) {
            TextCompAdvance tca = ltc.get(i);
            if (tca.typeText == HelperUI.TYPE_BLOCK)
                b1 = preBlockText(tca, tca.tf, i == selectTextPos);
            else if (tca.typeText == HelperUI.TYPE_RIBBON || tca.typeText == HelperUI.TYPE_GRUNGE)
                b1 = preRibbonText(tca, tca.tf, tca.assetBitmap[0], i == selectTextPos);
            else if (tca.typeText == HelperUI.TYPE_BETWEEN)
                b1 = preBetweenText(tca, tca.tf, tca.assetBitmap[0], tca.assetBitmap[1], i == selectTextPos);
            else if (tca.typeText == HelperUI.TYPE_DIVIDER)
                b1 = preDividerText(tca, tca.tf, tca.assetBitmap[0], tca.assetBitmap[1], i == selectTextPos);

            // xPre places the blocks inside the outline's side margin, matching the widening of
            // the canvas above.
            c.drawBitmap(b1, xPre, yPre, null);
            yPre += tca.height;
        }
        if (b1 != null && !b1.isRecycled())
            b1.recycle();
        return b2;
    }

    public static Bitmap quotePro(ArrayList<TextCompAdvance> ltc, QuoteComp qc, AssetManager a) {
        for (int i = 0; i < ltc.size(); i++) {
            TextCompAdvance tc = ltc.get(i);
            loadFontTCA(a, tc);
            loadAssetBitmapTCA(a, tc, qc);
        }
        // The frame and per-block asset bitmaps stay loaded after rendering, so the preview can
        // still redraw the blocks after a save.
        loadFrameAsset(a, qc);
        return preQuotePro(ltc, qc, -1);
    }

    /**
     * Returns one rectangle per block, in list order and in the pixel coordinates of preQuotePro's
     * bitmap. The offsets repeat that method's layout, so both must be called with the same quote
     * state, including whether frames are loaded.
     */
    public static ArrayList<RectF> getListQuoteTouch(ArrayList<TextCompAdvance> ltc, QuoteComp qc) {
        float xPre = qc.lineFrame != Color.TRANSPARENT ? qc.spaceLine : 0;
        float yPre = 0;
        if (qc.frameBitmap != null) {
            float heightFrame = 0;
            // The 0f in the conditional promotes the width sum to float, so the frame height
            // matches preQuotePro's float heightFrame. Only the top frame matters for these
            // offsets.
            heightFrame += (ltc.get(0).width + (qc.lineFrame != Color.TRANSPARENT ? (qc.spaceLine + qc.spaceLine) : 0f))
                    / qc.frameBitmap[0].getWidth() * qc.frameBitmap[0].getHeight();
            yPre += 0 + heightFrame + qc.spaceFrame;
        }
        if (qc.lineFrame != Color.TRANSPARENT) {
            yPre += qc.spaceLine;
        }
        ArrayList<RectF> ltouch = new ArrayList<>();
        for (int i = 0; i < ltc.size(); i++) {
            TextCompAdvance tca = ltc.get(i);
            RectF r = new RectF();
            r.left = xPre;
            r.right = xPre + tca.width;
            r.top = yPre;
            r.bottom = r.top + tca.height;
            yPre += tca.height;
            ltouch.add(r);
        }
        return ltouch;
    }

    //----------- blockText -------

    public static Bitmap preBlockText(TextComp tc, Typeface w, boolean preview) {
        // Draws the background inside the margin, then the border for the chosen style, then the
        // text wrapped to the full block width and centred on both axes.
        Bitmap b = Bitmap.createBitmap(tc.width, tc.height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The saved state lets the preview restore the canvas before the outline, so the scale and
        // translate used for the text do not apply to it.
        c.save();
        if (tc.background != Color.TRANSPARENT) {
            Paint paint = new Paint();
            paint.setColor(tc.background);
            Rect dest = new Rect();
            dest.left = marginBlock;
            dest.right = tc.width - marginBlock;
            dest.top = marginBlock;
            dest.bottom = tc.height - marginBlock;
            c.drawRect(dest, paint);
        }
        // drawBorderBlockText draws only for styles 2 to 5. Style 1 and a transparent foreground
        // skip the border.
        if (tc.foreground != Color.TRANSPARENT && tc.style != 1) {
            drawBorderBlockText(tc, c);
        }
        // Scaling happens only when a factor exceeds 1, and then both factors apply around the
        // centre. So scaleX 0.8 with scaleY 1 leaves the text unscaled, while scaleX 1.2 with
        // scaleY 0.8 also shrinks it vertically.
        if(tc.scaleX > 1 || tc.scaleY > 1){
            float pivotX = tc.width /2f;
            float pivotY = tc.height/2f;
            c.scale(tc.scaleX, tc.scaleY, pivotX, pivotY);
        }
        Paint paint = new Paint();
        paint.setTypeface(w);
        // A transparent foreground uses CLEAR, so the glyphs punch see-through holes in the
        // background instead of drawing colour.
        if (tc.foreground == Color.TRANSPARENT) {
            paint.setColor(Color.BLACK);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(tc.foreground);
        }
        TextPaint t = new TextPaint(paint);
        t.setAntiAlias(true);
        t.setTextSize(tc.textSize);
        StaticLayout mTextLayout = new StaticLayout(tc.textInput, t, tc.width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        // Vertical centring uses integer division; for example, height 300 with a 120 px layout
        // gives 90 + centerY. A layout taller than the block gets a negative offset and is clipped
        // at both ends.
        c.translate(0.0f, (float) ((tc.height - mTextLayout.getHeight()) / 2) + tc.centerY);
        mTextLayout.draw(c);
        if (preview) {
            c.restore();
            previewLine(c, tc);
        }
        return b;
    }

    public static Bitmap preBlockTextMulti(TextComp tc, Typeface w, Typeface w2, boolean preview) {
        // Splits the block at half its width. The left half uses the first font, colours, style,
        // size, scale and centerY, and the right half uses the second set. Both halves share
        // tc.border, and no preview outline is drawn.
        Bitmap b = Bitmap.createBitmap(tc.width, tc.height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        c.save();
        if (tc.background != Color.TRANSPARENT) {
            Paint paint = new Paint();
            paint.setColor(tc.background);
            Rect dest = new Rect();
            dest.left = marginBlock;
            // The two background rectangles meet at the centre line, and the outer edges keep the
            // margin.
            dest.right = tc.width / 2;
            dest.top = marginBlock;
            dest.bottom = tc.height - marginBlock;
            c.drawRect(dest, paint);
        }
        if (tc.background2 != Color.TRANSPARENT) {
            Paint paint = new Paint();
            paint.setColor(tc.background2);
            Rect dest = new Rect();
            dest.left = tc.width / 2;
            dest.right = tc.width - marginBlock;
            dest.top = marginBlock;
            dest.bottom = tc.height - marginBlock;
            c.drawRect(dest, paint);
        }

        if (tc.foreground != Color.TRANSPARENT && tc.style != 1) {
            drawBorderBlockTexLeft(tc, c);
        }
        if (tc.foreground2 != Color.TRANSPARENT && tc.style2 != 1) {
            drawBorderBlockTexRight(tc, c);
        }
        if(tc.scaleX > 1 || tc.scaleY > 1){
            // The left text scales about the centre of the left half, at a quarter of the width.
            float pivotX = tc.width /4f;
            float pivotY = tc.height/2f;
            c.scale(tc.scaleX, tc.scaleY, pivotX, pivotY);
        }

        Paint paint = new Paint();
        paint.setTypeface(w);

        if (tc.foreground == Color.TRANSPARENT) {
            paint.setColor(Color.BLACK);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(tc.foreground);
        }
        TextPaint t = new TextPaint(paint);
        t.setAntiAlias(true);
        t.setTextSize(tc.textSize);
        // Wrapping at half the width and drawing at x 0 keeps the left text within the left half.
        StaticLayout mTextLayout = new StaticLayout(tc.textInput, t, tc.width / 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        c.translate(0.0f, (float) ((tc.height - mTextLayout.getHeight()) / 2) + tc.centerY);
        mTextLayout.draw(c);

        // Removes the left half's scale and translate. There is no second save, so the right half
        // starts from an untransformed canvas.
        c.restore();
        if(tc.scaleX2 > 1 || tc.scaleY2 > 1){
            // The right text scales about the centre of the right half, at three quarters of the
            // width.
            float pivotX = tc.width *3/4f;
            float pivotY = tc.height/2f;
            c.scale(tc.scaleX2, tc.scaleY2, pivotX, pivotY);
        }
        Paint paint2 = new Paint();
        paint2.setTypeface(w2);
        if (tc.foreground2 == Color.TRANSPARENT) {
            paint2.setColor(Color.BLACK);
            paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint2.setColor(tc.foreground2);
        }
        TextPaint t2 = new TextPaint(paint2);
        t2.setAntiAlias(true);
        t2.setTextSize(tc.textSize2);
        StaticLayout mTextLayout2 = new StaticLayout(tc.textInput2, t2, tc.width / 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        float y2 = (float) ((tc.height - mTextLayout2.getHeight()) / 2) + tc.centerY2;
        // Shifts the right layout by half the width so it centres within the right half.
        c.translate(tc.width / 2f, y2);
        mTextLayout2.draw(c);


        return b;
    }

    /**
     * Loads the typeface from the font asset folder on every call and renders without a preview
     * outline.
     */
    public static Bitmap blockText(TextComp tc, AssetManager a) {
        Typeface w = Typeface.createFromAsset(a, "font/" + tc.font);
        return preBlockText(tc, w, false);
    }

    public static Bitmap blockTextMulti(TextComp tc, AssetManager a) {
        Typeface w = Typeface.createFromAsset(a, "font/" + tc.font);
        Typeface w2 = Typeface.createFromAsset(a, "font/" + tc.font2);
        return preBlockTextMulti(tc, w, w2, false);
    }

    /**
     * Style 2 draws a bottom line, 3 a top line, 4 both, and 5 a rectangle, all on the margin
     * line. The stroke is centred on that line, so half of tc.border extends into the margin.
     */
    private static void drawBorderBlockText(TextComp tc, Canvas c) {
        Paint paint = new Paint();
        paint.setColor(tc.foreground);
        paint.setStrokeWidth(tc.border);
        if (tc.style == 2 || tc.style == 4) {
            c.drawLine(marginBlock, tc.height - marginBlock, tc.width - marginBlock, tc.height - marginBlock, paint);
        }
        if (tc.style == 3 || tc.style == 4) {
            c.drawLine(marginBlock, marginBlock, tc.width - marginBlock, marginBlock, paint);
        }
        if (tc.style == 5) {
            paint.setStyle(Paint.Style.STROKE);
            Rect dest = new Rect();
            dest.left = marginBlock;
            dest.right = tc.width - marginBlock;
            dest.top = marginBlock;
            dest.bottom = tc.height - marginBlock;
            c.drawRect(dest, paint);
        }
    }

    /**
     * Same styles as the full-width border but limited to the left half. Lines and rectangle are
     * inset by half the border, so the stroke's outer edge sits on the margin or centre line.
     */
    private static void drawBorderBlockTexLeft(TextComp tc, Canvas c) {
        Paint paint = new Paint();
        paint.setColor(tc.foreground);
        paint.setStrokeWidth(tc.border);
        if (tc.style == 2 || tc.style == 4) {
            c.drawLine(marginBlock, tc.height - (marginBlock + tc.border / 2), tc.width / 2, tc.height - (marginBlock + tc.border / 2), paint);
        }
        if (tc.style == 3 || tc.style == 4) {
            c.drawLine(marginBlock, marginBlock + tc.border / 2, tc.width / 2, marginBlock + tc.border / 2, paint);
        }
        if (tc.style == 5) {
            paint.setStyle(Paint.Style.STROKE);
            Rect dest = new Rect();
            dest.left = marginBlock + tc.border / 2;
            dest.right = tc.width / 2 - tc.border / 2;
            dest.top = marginBlock + tc.border / 2;
            dest.bottom = tc.height - (marginBlock + tc.border / 2);
            c.drawRect(dest, paint);
        }
    }

    /**
     * The right half's counterpart uses foreground2 and style2 but the shared border width, with
     * the same half-border inset.
     */
    private static void drawBorderBlockTexRight(TextComp tc, Canvas c) {
        Paint paint = new Paint();
        paint.setColor(tc.foreground2);
        paint.setStrokeWidth(tc.border);
        if (tc.style2 == 2 || tc.style2 == 4) {
            c.drawLine(tc.width / 2, tc.height - (marginBlock + tc.border / 2), tc.width - marginBlock, tc.height - (marginBlock + tc.border / 2), paint);
        }
        if (tc.style2 == 3 || tc.style2 == 4) {
            c.drawLine(tc.width / 2, marginBlock + tc.border / 2, tc.width - marginBlock, marginBlock + tc.border / 2, paint);
        }
        if (tc.style2 == 5) {
            paint.setStyle(Paint.Style.STROKE);
            Rect dest = new Rect();
            dest.left = tc.width / 2 + tc.border / 2;
            dest.right = tc.width - (marginBlock + tc.border / 2);
            dest.top = marginBlock + tc.border / 2;
            dest.bottom = tc.height - (marginBlock + tc.border / 2);
            c.drawRect(dest, paint);
        }
    }
    //----------  ribbon ----------------

    public static Bitmap openAssetRibbon(TextComp tc, AssetManager a) {
        // Loads "<folderStyle>/big/<styleAsset>.png" into a new ARGB_8888 bitmap and tints it with
        // the background through SRC_IN unless the colour is black. A transparent background
        // therefore clears the ribbon shape. The caller owns the returned bitmap.
        Bitmap template = openAssetBitmap(a, tc.folderStyle + "/big/" + tc.styleAsset + ".png");
        int w = template.getWidth();
        int h = template.getHeight();

        Bitmap b2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b2);
        canvas.drawBitmap(template, 0, 0, null);

        if (tc.background != Color.BLACK) {
            Paint p = new Paint();
            p.setColor(tc.background);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawPaint(p);
        }
        if (template != null && !template.isRecycled()) {
            template.recycle();
        }

        // Only ribbons have a "_2.png" overlay. When that asset is missing, openAssetBitmap
        // returns null and the ribbon is returned without an overlay.
        Bitmap overlay = tc.typeText == HelperUI.TYPE_RIBBON ? openAssetBitmap(a, "ribbon/big/" + tc.styleAsset + "_2.png") : null;
        if (overlay != null) {
            // A white foreground draws the overlay untinted. A transparent foreground uses
            // DST_OUT, which erases the ribbon wherever the overlay is opaque.
            if (tc.foreground == Color.WHITE) {
                canvas.drawBitmap(overlay, 0, 0, null);
            } else if (tc.foreground == Color.TRANSPARENT) {
                Paint p = new Paint();
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                canvas.drawBitmap(overlay, 0, 0, p);
            } else {
                // The tint is applied on a separate bitmap so that SRC_IN recolours only the
                // overlay and not the ribbon already on the main canvas.
                Bitmap b3 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b3);
                c.drawBitmap(overlay, 0, 0, null);
                if (overlay != null && !overlay.isRecycled()) {
                    overlay.recycle();
                }
                Paint p = new Paint();
                p.setColor(tc.foreground);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                c.drawPaint(p);
                canvas.drawBitmap(b3, 0, 0, null);
            }
        }

        return b2;
    }

    public static Bitmap ribbonText(TextComp tc, AssetManager a) {
        // Ribbons build their art with openAssetRibbon, and grunge blocks use their asset tinted
        // with the background. The art is recycled once preRibbonText has copied it into the
        // block.
        Bitmap ribbon = tc.typeText == HelperUI.TYPE_RIBBON ? openAssetRibbon(tc, a) : tc.typeText == HelperUI.TYPE_GRUNGE ? openAssetBitmapColored(a, "grunge/big/" + tc.styleAsset + ".png", tc.background) : null;
        Typeface w = Typeface.createFromAsset(a, "font/" + tc.font);
        Bitmap b4 = preRibbonText(tc,w,ribbon,false);
        if (ribbon != null && !ribbon.isRecycled()) {
            ribbon.recycle();
        }
        return b4;
    }

    public static Bitmap preRibbonText(TextComp tc, Typeface w, Bitmap ribbon, boolean preview) {
        // The ribbon art is stretched into the margin rectangle, so its aspect ratio follows the
        // block. Text wraps at three quarters of the block width and is centred.
        Bitmap b = Bitmap.createBitmap(tc.width, tc.height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.save();

        RectF dest = new RectF();
        dest.left = marginBlock;
        dest.right = tc.width - marginBlock;
        dest.top = marginBlock;
        dest.bottom = tc.height - marginBlock;
        c.drawBitmap(ribbon, null, dest, null);
        Paint paint = new Paint();
        paint.setTypeface(w);
        TextPaint t = new TextPaint(paint);
        t.setAntiAlias(true);
        t.setTextSize(tc.textSize);

        // A transparent foreground uses DST_OUT, so the text erases the ribbon beneath it and
        // leaves the lettering see-through.
        if (tc.foreground == Color.TRANSPARENT) {
            t.setColor(Color.BLACK);
            t.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            t.setColor(tc.foreground);
        }
        // Scaling is applied after the ribbon is drawn, so only the text grows.
        if(tc.scaleX > 1 || tc.scaleY > 1){
            float pivotX = tc.width /2f;
            float pivotY = tc.height/2f;
            c.scale(tc.scaleX, tc.scaleY, pivotX, pivotY);
        }

        // For example, a 1000-wide block gives 750 for the text width and a 125 px x offset.
        int widthText = (int) ((tc.width * 6f) / 8f);
        StaticLayout mTextLayout = new StaticLayout(tc.textInput, t, widthText, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        float yr = (float) ((tc.height - mTextLayout.getHeight()) / 2) + tc.centerY;
        c.translate(((float) tc.width - widthText) / 2f, yr);
        mTextLayout.draw(c);
        if (preview) {
            c.restore();
            previewLine(c, tc);
        }
        return b;
    }

    //----- between ----

    public static Bitmap betweenText(TextComp tc, AssetManager a) {

        // The ornament is tinted with the foreground colour, and a flipped copy serves the right
        // side. Both are recycled once preBetweenText has drawn them.
        Bitmap layer2 = openAssetBitmapColored(a, "between/big/" + tc.styleAsset + ".png", tc.foreground);
        Bitmap rlayer2 = Util.flipImage(layer2, -1, 1);

        Typeface w = Typeface.createFromAsset(a, "font/" + tc.font);
        Paint paint = new Paint();
        paint.setTypeface(w);
        TextPaint t = new TextPaint(paint);
        t.setAntiAlias(true);
        t.setTextSize(tc.textSize);

        Bitmap b2 = preBetweenText(tc,w,layer2,rlayer2,false);

        if (layer2 != null && !layer2.isRecycled()) {
            layer2.recycle();
        }
        if (rlayer2 != null && !rlayer2.isRecycled()) {
            rlayer2.recycle();
        }
        return b2;
    }

    public static Bitmap preBetweenText(TextComp tc, Typeface w, Bitmap layer2, Bitmap rlayer2, boolean preview) {
        // Fills the margin rectangle with the background. In preview it strokes that same
        // rectangle, not the block edge. Ornaments sit on each side of a centred text column that
        // is widhText wide.
        Bitmap b = Bitmap.createBitmap(tc.width, tc.height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        RectF dest = new RectF();
        dest.left = marginBlock;
        dest.right = tc.width - marginBlock;
        dest.top = marginBlock;
        dest.bottom = tc.height - marginBlock;
        Paint p = new Paint();
        if (tc.background != Color.TRANSPARENT) {
            p.setColor(tc.background);
            c.drawRect(dest, p);

        }
        if (preview) {
            p.setStyle(Paint.Style.STROKE);
            p.setColor(Color.parseColor("#545454"));
            p.setStrokeWidth(8);
            c.drawRect(dest, p);
        }

        // Width of each gap beside the text column; for example, a 1000-wide block with widhText
        // 600 gives 200.
        float heSpaceW = ((float) tc.width - tc.widhText) / 2;
        RectF destleft = new RectF();
        // The left ornament sits against the text column and is clamped between the margin and the
        // gap edge. For example, a 250-wide ornament with a 200 gap gives left -50, raised to 20,
        // and right 270, cut to 200, so it is squeezed to 180.
        destleft.left = heSpaceW - layer2.getWidth();
        destleft.left = (destleft.left < marginBlock ? marginBlock : destleft.left);
        destleft.right = destleft.left + layer2.getWidth();
        destleft.right = destleft.right > heSpaceW ? heSpaceW : destleft.right;
        // Centred vertically and clamped into the margins, so an ornament taller than the inner
        // height is squashed to fit.
        destleft.top = ((float) tc.height - layer2.getHeight()) / 2;
        destleft.top = (destleft.top < marginBlock ? marginBlock : destleft.top);
        destleft.bottom = destleft.top + layer2.getHeight();
        destleft.bottom = destleft.bottom > tc.height - marginBlock ? tc.height - marginBlock : destleft.bottom;

        RectF destright = new RectF();
        // The right ornament starts at the text column's right edge and is cut at width - margin;
        // with the numbers above, right = 800 + 250 = 1050, cut to 980.
        destright.left = tc.width - heSpaceW;
        destright.right = destright.left + rlayer2.getWidth();
        destright.right = destright.right > tc.width - marginBlock ? tc.width - marginBlock : destright.right;
        destright.top = ((float) tc.height - rlayer2.getHeight()) / 2;
        destright.top = (destright.top < marginBlock ? marginBlock : destright.top);
        destright.bottom = destright.top + rlayer2.getHeight();
        destright.bottom = destright.bottom > tc.height - marginBlock ? tc.height - marginBlock : destright.bottom;

        Paint paint = null;
        // A null paint draws the pre-tinted ornaments as they are. A transparent foreground
        // switches both ornaments and text to DST_OUT cut-outs.
        if (tc.foreground == Color.TRANSPARENT) {
            paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        c.drawBitmap(layer2, null, destleft, paint);
        c.drawBitmap(rlayer2, null, destright, paint);

        Paint paint2 = new Paint();
        paint2.setTypeface(w);
        TextPaint t = new TextPaint(paint2);
        t.setAntiAlias(true);
        t.setTextSize(tc.textSize);

        if (tc.foreground == Color.TRANSPARENT) {
            t.setColor(Color.BLACK);
            t.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            t.setColor(tc.foreground);
        }
        // Scaling comes after the ornaments, so only the text grows.
        if(tc.scaleX > 1 || tc.scaleY > 1){
            float pivotX = tc.width /2f;
            float pivotY = tc.height/2f;
            c.scale(tc.scaleX, tc.scaleY, pivotX, pivotY);
        }
        StaticLayout mTextLayout = new StaticLayout(tc.textInput, t, tc.widhText, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        c.translate((((float) tc.width - tc.widhText) / 2f), (((float) tc.height - mTextLayout.getHeight()) / 2f) + tc.centerY);

        mTextLayout.draw(c);
        return b;
    }

    //------------- divider 

    public static Bitmap preDividerText(TextComp tc, Typeface tf, Bitmap layer2, Bitmap layer3, boolean preview) {
        Bitmap b = Bitmap.createBitmap(tc.width, tc.height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        c.save();
        RectF dest = new RectF();
        dest.left = marginBlock;
        dest.right = tc.width - marginBlock;
        dest.top = marginBlock;
        dest.bottom = tc.height - marginBlock;
        Paint p = new Paint();
        if (tc.background != Color.TRANSPARENT) {
            p.setColor(tc.background);
            c.drawRect(dest, p);
        }
        // Divider height follows the art's aspect ratio at the inner width; for example, a
        // 1000-wide block has an inner width of 960, and 480x60 art gives 120.
        float rh = (float) (tc.width - marginBlock * 2) / layer2.getWidth() * layer2.getHeight();
        RectF dest2 = new RectF();
        dest2.left = marginBlock;
        dest2.right = tc.width - marginBlock;
        dest2.top = marginBlock;
        dest2.bottom = dest2.top + rh;
        c.drawBitmap(layer2, null, dest2, null);

        RectF dest3 = new RectF();
        dest3.left = marginBlock;
        dest3.right = tc.width - marginBlock;
        // The second divider sits flush with the bottom margin, mirroring the first, which sits at
        // the top margin.
        dest3.top = tc.height - rh - marginBlock;
        dest3.bottom = dest3.top + rh;
        c.drawBitmap(layer3, null, dest3, null);

        Paint paint2 = new Paint();
        paint2.setTypeface(tf);
        paint2.setColor(tc.foreground);
        TextPaint t = new TextPaint(paint2);
        t.setAntiAlias(true);
        t.setTextSize(tc.textSize);
        StaticLayout mTextLayout = new StaticLayout(tc.textInput, t, tc.width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        c.translate(0.0f, (float) ((tc.height - mTextLayout.getHeight()) / 2) + tc.centerY);

        mTextLayout.draw(c);
        // Restore undoes the text translation so the outline covers the block bounds.
        if (preview) {
            c.restore();
            previewLine(c, tc);
        }
        return b;
    }

    /**
     * Tints the divider with the foreground colour and makes a flipped copy for the bottom. Both
     * are recycled after rendering.
     */
    public static Bitmap dividerText(TextComp tc, AssetManager a) {
        Bitmap layer2 = openAssetBitmapColored(a, "divider/big/" + tc.styleAsset + ".png", tc.foreground);
        Bitmap layer3 = Util.flipImage(layer2, 1, -1);

        Typeface w = Typeface.createFromAsset(a, "font/" + tc.font);
        Bitmap b2 = preDividerText(tc, w, layer2, layer3, false);

        if (layer2 != null && !layer2.isRecycled()) {
            layer2.recycle();
        }
        if (layer3 != null && !layer3.isRecycled()) {
            layer3.recycle();
        }
        return b2;
    }

    // ------------   color picker -------------
    public static Drawable createIconColor(Context context, int color) {
        // Builds a 40x40 swatch with a 4 px grey outline. A transparent colour leaves the swatch
        // empty inside the outline.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        if (color != Color.TRANSPARENT) {
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);
            c.drawRect(0, 0, 40, 40, paint);
        }
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#7a7a7a"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        c.drawRect(0, 0, 40, 40, paint);

        return new BitmapDrawable(context.getResources(), b);
    }

    /**
     * Keeps the first occurrence of each non-transparent colour in input order, numbering them 1,
     * 2 and so on; for example, {red, transparent, red, blue} gives two options, red as 1 and blue
     * as 2. The map serves as the set of colours already seen.
     */
    public static ArrayList<CustomOption> getListSelectedColors(Context context, int colors[]) {
        ArrayList<CustomOption> list = new ArrayList<>();
        HashMap<Integer, Boolean> ha = new HashMap<Integer, Boolean>();
        int nocolor = 0;
        for (int i = 0; i < colors.length; i++) {
            if (ha.get(colors[i]) == null && colors[i] != Color.TRANSPARENT) {
                nocolor++;
                CustomOption co = new CustomOption();
                co.icon = createIconColor(context, colors[i]);
                co.title = context.getString(com.bradano.quotedesigner.R.string.color) + " " + Integer.toString(nocolor);
                co.colorText = colors[i];
                list.add(co);
                ha.put(colors[i], true);
            }
        }
        return list;
    }

    /**
     * Every ".jpg" in the name is swapped for ".png" under "frame/big/". Black returns the decoded
     * art unchanged. Other colours use SRC_ATOP, which keeps the art's alpha: an opaque colour
     * gives a solid silhouette, and a translucent one blends with the art.
     */
    public static Bitmap getFrame(AssetManager a, String name, int color) {
        Bitmap template = null;
        try {
            InputStream is = a.open("frame/big/" + name.replace(".jpg", ".png"));
            template = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (color == Color.BLACK)
            return template;
        Bitmap b2 = Bitmap.createBitmap(template.getWidth(), template.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b2);
        c.drawBitmap(template, 0, 0, null);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        c.drawPaint(paint);
        if (template != null && !template.isRecycled()) {
            template.recycle();
        }
        return b2;
    }

    // ----------- photo quote --------------

    public static Bitmap simpleSquarePhotoQuote(PhotoQuoteComp pqc, Context context) {
        // Copies the photo, from "bg/big/" in assets or from a file path, into a new ARGB_8888
        // bitmap that the canvas can draw on. The saved quote from external storage is then
        // fitted, centred and optionally backed by a translucent rectangle.
        Bitmap bPhoto = null;
        if (pqc.isBackgroundAsset) {
            AssetManager a = context.getAssets();
            try {
                InputStream in = a.open("bg/big/" + pqc.pathPhoto);
                bPhoto = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            bPhoto = BitmapFactory.decodeFile(pqc.pathPhoto);
        }
        int w = bPhoto.getWidth();
        int h = bPhoto.getHeight();
        Bitmap b2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b2);
        c.drawBitmap(bPhoto, 0, 0, null);
        if (bPhoto != null && !bPhoto.isRecycled()) {
            bPhoto.recycle();
        }
        if (pqc.pathQuote != null) {
            File f2 = new File(Environment.getExternalStorageDirectory(), "Quote Designer/" + pqc.pathQuote);
            Bitmap qBitmap = BitmapFactory.decodeFile(f2.getPath());

            // The quote must fit inside the photo less 50 px, scaled down with the aspect ratio
            // kept until its relatively longer side fits the box. For example, a 1000x800 photo
            // and a 1200x600 quote give a 950x750 box and a 950x475 quote.
            int widthBox = w - 50;
            int heightBox = h - 50;
            int widthQuote = qBitmap.getWidth();
            int heightQuote = qBitmap.getHeight();
            if (widthQuote > widthBox || heightQuote > heightBox) {
                // Comparing cross products chooses the side that limits the fit without float
                // division; for example, a 600x1200 quote in a 950x750 box gives 450000 < 1140000,
                // so the result is 375x750.
                if (widthQuote * heightBox > heightQuote * widthBox) {
                    heightQuote = heightQuote * widthBox / widthQuote;
                    widthQuote = widthBox;
                } else {
                    widthQuote = widthQuote * heightBox / heightQuote;
                    heightQuote = heightBox;
                }
                qBitmap = getResizedBitmap(qBitmap, widthQuote, heightQuote);
            }
            // Centring offsets; with the 1000x800 photo and 950x475 quote above they are 25 and
            // 162.
            int widthExtra = (w - widthQuote) / 2;
            int heightExtra = (h - heightQuote) / 2;
            if (pqc.backgroundQuote != Color.TRANSPARENT) {
                Rect dest = new Rect();
                // The backing rectangle extends 20 px beyond the quote on every side.
                dest.left = widthExtra - 20;
                dest.right = widthQuote + widthExtra + 20;
                dest.top = heightExtra - 20;
                dest.bottom = heightQuote + heightExtra + 20;
                Paint paint = new Paint();
                paint.setColor(pqc.backgroundQuote);
                // Setting alpha after the colour replaces the colour's own alpha with 89 out of
                // 255.
                paint.setAlpha(89);
                c.drawRect(dest, paint);
            }
            c.drawBitmap(qBitmap, widthExtra, heightExtra, null);

            if (qBitmap != null && !qBitmap.isRecycled()) {
                qBitmap.recycle();
            }
        }
        return b2;
    }

    /**
     * The backing rectangle and the quote are both centred on (centerX, centerY) in photo pixels,
     * each with its own size. The backing is drawn only when its opacity is above 0, and the quote
     * whenever pathQuote is set. The quote is stretched into widthQuote by heightQuote.
     */
    public static Bitmap createPhotoQuotePro(PhotoQuoteComp qc) {
        Bitmap bPhoto = BitmapFactory.decodeFile(qc.pathPhoto);
        int w = bPhoto.getWidth();
        int h = bPhoto.getHeight();
        Bitmap b2 = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b2);
        c.drawBitmap(bPhoto, 0, 0, null);
        if (qc.opacityBackgroundQuote > 0) {
            RectF dest = new RectF();
            dest.left = qc.centerX - qc.widthBgQuote / 2f;
            dest.right = dest.left + qc.widthBgQuote;
            dest.top = qc.centerY - qc.heightBgQuote / 2f;
            dest.bottom = dest.top + qc.heightBgQuote;
            Paint paint = new Paint();
            paint.setColor(qc.backgroundQuote);
            // Opacity is a percentage mapped to 0–255 with integer division; for example, 50 gives
            // 127 and 100 gives 255.
            paint.setAlpha(qc.opacityBackgroundQuote * 255 / 100);
            c.drawRect(dest, paint);
        }
        if (bPhoto != null && !bPhoto.isRecycled()) {
            bPhoto.recycle();
        }
        if (qc.pathQuote != null) {
            File f2 = new File(Environment.getExternalStorageDirectory(), "Quote Designer/" + qc.pathQuote);
            Bitmap qBitmap = BitmapFactory.decodeFile(f2.getPath());

            RectF dest = new RectF();
            dest.left = qc.centerX - qc.widthQuote / 2f;
            dest.right = dest.left + qc.widthQuote;
            dest.top = qc.centerY - qc.heightQuote / 2f;
            dest.bottom = dest.top + qc.heightQuote;
            Paint p = new Paint();
            // The paint's alpha fades the whole quote bitmap; for example, 40 percent gives 102.
            p.setAlpha(qc.opacityQuote * 255 / 100);
            c.drawBitmap(qBitmap, null, dest, p);

            if (qBitmap != null && !qBitmap.isRecycled()) {
                qBitmap.recycle();
            }
        }
        return b2;
    }
}
