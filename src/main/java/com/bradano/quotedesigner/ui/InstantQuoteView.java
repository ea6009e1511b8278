package com.bradano.quotedesigner.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradano.quotedesigner.HelperUI;
import com.bradano.quotedesigner.TextComp;

/**
 * Draws the picture with a quote box, its text, quote marks and an outline. While isEditing is
 * true, the box can be dragged or resized. xStart..yEnd are in picture pixels, not view pixels.
 */
public class InstantQuoteView extends View {

    //menyimpan picture editan
    private Bitmap pic;
    //menyimpan quote mark editan
    public Bitmap quoteMarkTop, quoteMarkBottom;
    public Bitmap resizeIcon;
    //opacity background
    public int opacityBackground = 150;
    // outline width
    public float outLine = 8;
    //align quote mark
    public int alignQuoteMark = HelperUI.ALIGN_LEFT;

    private int widthPic, heightPic;
    private int widthView, heigthView;
    private float scale;

    public TextComp tc;

    private float leftX, topY;
    private float touchX, touchY;
    private float moveStartX, moveStartY;
    private float moveEndX, moveEndY;
    private float distanceX, distanceY;

    public float xStart, yStart;
    public float xEnd, yEnd;

    private RectF rectQuote;

    public Typeface tf;

    private RectF rectResize;
    private RectF rectResizeTouch;

    /**
     * Gesture states: no gesture, moving the whole box, or resizing from the bottom-right corner.
     */
    private static final int outTouch = 0;
    private static final int centerTouch = 1;
    private static final int resizeTouch = 2;

    private int touchState = outTouch;

    public boolean isEditing = true;

    public InstantQuoteView(Context context) {
	super(context);
    }

    public InstantQuoteView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public InstantQuoteView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	// setPic reads these, so it must run after the view has been measured.
	widthView = MeasureSpec.getSize(widthMeasureSpec);
	heigthView = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

	super.onDraw(canvas);

	// rectQuote and rectResize are set here, so the overlay below must come after this call. Touch
	// handling also reads the rectangles built here, so touches work only after a draw.
	drawQuote(canvas, pic, quoteMarkTop, quoteMarkBottom, leftX, topY, scale);

	if (isEditing) {

	    //Paint untuk garis putih pinggir nya quote
	    Paint myPaintLine = new Paint();
	    myPaintLine.setColor(Color.WHITE);
	    myPaintLine.setAlpha(180);
	    myPaintLine.setStrokeWidth(5);
	    myPaintLine.setStyle(Paint.Style.STROKE);

	    //menggambar kotak putih pinggir quote
	    canvas.drawRect(rectQuote, myPaintLine);

	    //icon resize
	    if (resizeIcon != null) {
		canvas.drawBitmap(resizeIcon, null, rectResize, null);
	    }
	    
	}
    }

    /**
     * Rebuilds rectQuote, rectResize and rectResizeTouch on every call. getQuoteBitmap passes
     * offset 0, so after it runs it asks for a redraw, which shifts them back.
     */
    private void drawQuote(Canvas canvas, Bitmap pic, Bitmap quoteMarkTop,
	    Bitmap quoteMarkBottom, float left, float top, float scale) {

	rectQuote = new RectF();
	// left and top shift the box onto the drawn picture. With xStart 100 and left 40,
	// rectQuote.left is 140.
	rectQuote.left = xStart + left;
	rectQuote.right = rectQuote.left + (xEnd - xStart);
	rectQuote.top = yStart + top;
	rectQuote.bottom = rectQuote.top + (yEnd - yStart);

	rectResize = new RectF();
	// The icon is 60 by 60 and centred on the bottom-right corner. The touch area is 100 by 100 on
	// the same centre, so it reaches 20 past the icon on every side.
	rectResize.left = rectQuote.right - 30;
	rectResize.right = rectResize.left + 60;
	rectResize.top = rectQuote.bottom - 30;
	rectResize.bottom = rectResize.top + 60;

	rectResizeTouch = new RectF();
	rectResizeTouch.left = rectQuote.right - 50;
	rectResizeTouch.right = rectResizeTouch.left + 100;
	rectResizeTouch.top = rectQuote.bottom - 50;
	rectResizeTouch.bottom = rectResizeTouch.top + 100;

	//jika picture baru di pilih maka picture akan di gambar
	if (this.pic != null) {
	    //Memberi skala ke canvas agar picture sesuai dengan ukuran layar
	    canvas.scale(scale, scale);

	    //Gambar picture	    
	    canvas.drawBitmap(pic, left, top, null);

	}

	//Paint untuk balck square
	Paint myPaintQuote = new Paint();
	myPaintQuote.setColor(tc.background);
	// setAlpha must come after setColor, or the colour's own alpha would replace opacityBackground
	// (0..255).
	myPaintQuote.setAlpha(opacityBackground);

	//menggambar black square
	canvas.drawRect(rectQuote, myPaintQuote);

	//lebar kotak quote
	int widthTextExt = (int) (rectQuote.right - rectQuote.left);

	//menghitung padding kiri kanan untuk text
	float paddingLR = 20;
	//penyesuaian 20 untuk width text, agar tidak mentok kiri kanan
	// Not below 0, which a box narrower than the padding would give.
	widthTextExt = Math.max(0, widthTextExt - (int) paddingLR);

	//memberi margin padding pada kiri dan kanan
	canvas.save();

	Paint paint = new Paint();
	paint.setColor(tc.foreground);
	paint.setTypeface(tf);

	//inisialisasi textpaint dari paint untuk di gunakan di statiklayout
	TextPaint textPaint = new TextPaint(paint);
	textPaint.setAntiAlias(true);
	textPaint.setTextSize(tc.textSize);

	//mendeklarasi default textalign
	Layout.Alignment textAlign = Layout.Alignment.ALIGN_CENTER;

	//mengatur sesuai textalign nya
	if (tc.alignText == HelperUI.ALIGN_LEFT) {
	    textAlign = Layout.Alignment.ALIGN_NORMAL;
	} else if (tc.alignText == HelperUI.ALIGN_RIGHT) {
	    textAlign = Layout.Alignment.ALIGN_OPPOSITE;
	}

	//inisialisasi staticlayout
	StaticLayout statLayTop = new StaticLayout(tc.textInput, textPaint, widthTextExt, textAlign, 1, 0, false);

	//menghitung posisi top nya
	float yQuote = rectQuote.top + ((rectQuote.bottom - rectQuote.top) / 2) - (statLayTop.getHeight() / 2f);

	//memberi translate (seperti padding) ke canvas
	canvas.translate(rectQuote.left + 10, yQuote);

	//menggambar text di dalem black square
	statLayTop.draw(canvas);

	//mengembalikan posisi canvas
	canvas.restore();

	// The background paint is reused for the handles, made fully opaque and filled.
	myPaintQuote.setAlpha(255);
	myPaintQuote.setStyle(Paint.Style.FILL);

	float widthRect = rectQuote.right - rectQuote.left;
	float heightRect = rectQuote.bottom - rectQuote.top;

	// While moving, four 40-square handles sit centred on the midpoints of the edges.
	if (touchState == centerTouch && isEditing) {

	    RectF rectSquareLeft = new RectF();

	    rectSquareLeft.left = rectQuote.left - 20;
	    rectSquareLeft.right = rectSquareLeft.left + 40;
	    rectSquareLeft.top = rectQuote.top + ((heightRect - 40) / 2);
	    rectSquareLeft.bottom = rectSquareLeft.top + 40;

	    //menggambar rectangle arah kiri
	    canvas.drawRect(rectSquareLeft, myPaintQuote);

	    RectF rectSquareRight = new RectF();

	    rectSquareRight.left = rectQuote.right - 20;
	    rectSquareRight.right = rectSquareRight.left + 40;
	    rectSquareRight.top = rectQuote.top + ((heightRect - 40) / 2);
	    rectSquareRight.bottom = rectSquareRight.top + 40;

	    //menggambar rectangle arah kanan
	    canvas.drawRect(rectSquareRight, myPaintQuote);

	    RectF rectSquareTop = new RectF();

	    rectSquareTop.left = rectQuote.left + ((widthRect - 40) / 2);
	    rectSquareTop.right = rectSquareTop.left + 40;
	    rectSquareTop.top = rectQuote.top - 20;
	    rectSquareTop.bottom = rectSquareTop.top + 40;

	    //menggambar rectangle arah atas
	    canvas.drawRect(rectSquareTop, myPaintQuote);

	    RectF rectSquareBottom = new RectF();

	    rectSquareBottom.left = rectQuote.left + ((widthRect - 40) / 2);
	    rectSquareBottom.right = rectSquareBottom.left + 40;
	    rectSquareBottom.top = rectQuote.bottom - 20;
	    rectSquareBottom.bottom = rectSquareBottom.top + 40;

	    //menggambar rectangle arah bawah
	    canvas.drawRect(rectSquareBottom, myPaintQuote);

	}

	// While resizing, three corners get handles. The bottom-right corner has the resize icon
	// instead.
	if (touchState == resizeTouch && isEditing) {

	    RectF rectSquareTopLeft = new RectF();

	    rectSquareTopLeft.left = rectQuote.left - 20;
	    rectSquareTopLeft.right = rectSquareTopLeft.left + 40;
	    rectSquareTopLeft.top = rectQuote.top - 20;
	    rectSquareTopLeft.bottom = rectSquareTopLeft.top + 40;

	    //menggambar rectangle atas kiri
	    canvas.drawRect(rectSquareTopLeft, myPaintQuote);

	    RectF rectSquareTopRight = new RectF();

	    rectSquareTopRight.left = rectQuote.right - 20;
	    rectSquareTopRight.right = rectSquareTopRight.left + 40;
	    rectSquareTopRight.top = rectQuote.top - 20;
	    rectSquareTopRight.bottom = rectSquareTopRight.top + 40;

	    //menggambar rectangle atas kanan
	    canvas.drawRect(rectSquareTopRight, myPaintQuote);

	    RectF rectSquareBottomLeft = new RectF();

	    rectSquareBottomLeft.left = rectQuote.left - 20;
	    rectSquareBottomLeft.right = rectSquareBottomLeft.left + 40;
	    rectSquareBottomLeft.top = rectQuote.bottom - 20;
	    rectSquareBottomLeft.bottom = rectSquareBottomLeft.top + 40;

	    //menggambar rectangle bawah kiri
	    canvas.drawRect(rectSquareBottomLeft, myPaintQuote);

	}

	//inisialisasi rectangle top i.e. top-left of quote
	RectF rectQuoteTop = new RectF();

	//inisialisasi rectangle bottom i.e. bottom-right of quote
	RectF rectQuoteBottom = new RectF();

	//Menggambar quotemark
	if (quoteMarkTop != null) {

	    //perhitungan posisi quote mark top
	    if (alignQuoteMark == HelperUI.ALIGN_LEFT) {

		rectQuoteTop.left = rectQuote.left - 50;
		rectQuoteTop.right = rectQuoteTop.left + 100;
		rectQuoteTop.top = rectQuote.top - 100 - 15;
		rectQuoteTop.bottom = rectQuoteTop.top + 100;

	    } else if (alignQuoteMark == HelperUI.ALIGN_CENTER) {

		rectQuoteTop.left = rectQuote.left + ((rectQuote.right - rectQuote.left) / 2) - 50;
		rectQuoteTop.right = rectQuoteTop.left + 100;
		rectQuoteTop.top = rectQuote.top - 15 - 100;
		rectQuoteTop.bottom = rectQuoteTop.top + 100;
	    } else {

		rectQuoteTop.left = rectQuote.right - 50;
		rectQuoteTop.right = rectQuoteTop.left + 100;
		rectQuoteTop.top = rectQuote.top - 100 - 15;
		rectQuoteTop.bottom = rectQuoteTop.top + 100;

	    }

	    //menggambar quotemarkTop
	    canvas.drawBitmap(quoteMarkTop, null, rectQuoteTop, null);

	}

	//Menggambar quotemark
	if (quoteMarkBottom != null) {

	    //perhitungan posisi quote mark bottom
	    if (alignQuoteMark == HelperUI.ALIGN_LEFT) {

		rectQuoteBottom.left = rectQuote.right - 50;
		rectQuoteBottom.right = rectQuoteBottom.left + 100;
		rectQuoteBottom.top = rectQuote.bottom + 15;
		rectQuoteBottom.bottom = rectQuoteBottom.top + 100;

	    } else if (alignQuoteMark == HelperUI.ALIGN_CENTER) {

		rectQuoteBottom.left = rectQuote.left + ((rectQuote.right - rectQuote.left) / 2) - 50;
		rectQuoteBottom.right = rectQuoteBottom.left + 100;
		rectQuoteBottom.top = rectQuote.bottom + 15;
		rectQuoteBottom.bottom = rectQuoteBottom.top + 100;
	    } else {

		rectQuoteBottom.left = rectQuote.left - 50;
		rectQuoteBottom.right = rectQuoteBottom.left + 100;
		rectQuoteBottom.top = rectQuote.bottom + 15;
		rectQuoteBottom.bottom = rectQuoteBottom.top + 100;

	    }

	    //menggambar quotemarkBottom
	    canvas.drawBitmap(quoteMarkBottom, null, rectQuoteBottom, null);
	}

	// The outline is drawn only when both quote marks exist, 34 outside the box. In modes 1 and 2
	// the lines stop 84 short of an edge, which clears a mark that reaches 50 past it.
	if (outLine > 0) {
	    //Paint untuk garis outline pinggir nya quote
	    Paint myPaintSquare = new Paint();
	    myPaintSquare.setAntiAlias(true);
	    myPaintSquare.setColor(tc.foreground);
	    myPaintSquare.setStrokeWidth(outLine);

	    if (this.quoteMarkTop != null && this.quoteMarkBottom != null) {

		if (alignQuoteMark == HelperUI.ALIGN_LEFT) {

		    //line dari atas kiri ke kanan
		    float xStart = rectQuote.left + 50 + 34;
		    float yStart = rectQuote.top - 34 + outLine;
		    float xStop = rectQuote.right + 34;
		    canvas.drawLine(xStart, yStart, xStop, yStart, myPaintSquare);

		    //menggambar garis outline dari atas to bawah
		    canvas.drawLine(xStop - outLine / 2, yStart, xStop - outLine / 2, rectQuote.bottom - 34, myPaintSquare);

		    //menggambar line dari bawah kiri ke kanan
		    xStart = rectQuote.left - 34;
		    yStart = rectQuote.bottom + 34;
		    xStop = rectQuote.right - 50 - 34;
		    canvas.drawLine(xStart, yStart, xStop, yStart, myPaintSquare);

		    //menggambar garis outline dari bawah to atas
		    canvas.drawLine(xStart + outLine / 2, yStart, xStart + outLine / 2, rectQuote.top + 34, myPaintSquare);

		} else if (alignQuoteMark == HelperUI.ALIGN_RIGHT) {

		    //line dari atas kiri ke kanan
		    float xStart = rectQuote.left - 34;
		    float yStart = rectQuote.top - 34;
		    float xStop = rectQuote.right - 50 - 34;
		    canvas.drawLine(xStart, yStart, xStop, yStart, myPaintSquare);

		    //menggambar garis outline dari atas to bawah
		    canvas.drawLine(xStart + outLine / 2, yStart, xStart + outLine / 2, rectQuote.bottom - 34, myPaintSquare);

		    //menggambar line dari bawah kiri ke kanan
		    xStart = rectQuote.left + 50 + 34;
		    yStart = rectQuote.bottom + 34;
		    xStop = rectQuote.right + 34;
		    canvas.drawLine(xStart, yStart, xStop, yStart, myPaintSquare);

		    //menggambar garis outline dari bawah to atas
		    canvas.drawLine(xStop - outLine / 2, yStart, xStop - outLine / 2, rectQuote.top + 34, myPaintSquare);

		} else {

		    //garis atas kiri
		    float xStart = rectQuote.left - 34;
		    float yStart = rectQuote.top - 34;
		    float xStop = rectQuoteTop.left - 34;
		    canvas.drawLine(xStart, yStart, xStop, yStart, myPaintSquare);

		    //garis atas kanan
		    xStart = rectQuoteTop.right + 34;
		    xStop = rectQuote.right + 34;
		    canvas.drawLine(xStart, yStart, xStop, yStart, myPaintSquare);

		    //menggambar garis outline kiri dari atas to bawah
		    canvas.drawLine(rectQuote.left - 34 + outLine / 2, yStart, rectQuote.left - 34 + outLine / 2, rectQuote.bottom + 34, myPaintSquare);

		    //menggambar garis outline kanan dari atas to bawah
		    canvas.drawLine(xStop - outLine / 2, yStart, xStop - outLine / 2, rectQuote.bottom + 34, myPaintSquare);

		    //garis bawah kiri
		    xStart = rectQuote.left - 34;
		    xStop = rectQuoteTop.left - 34;
		    yStart = rectQuote.bottom + 34;
		    canvas.drawLine(xStart, yStart, xStop, yStart, myPaintSquare);

		    //garis bawah kanan
		    xStart = rectQuoteTop.right + 34;
		    xStop = rectQuote.right + 34;
		    canvas.drawLine(xStart, yStart, xStop, yStart, myPaintSquare);

		}
	    }
	}

    }

    /**
     * pic must be non-null. The result has pic's pixel size, drawn at scale 1 with no offset.
     * Handles are included if isEditing is true and a gesture is active.
     */
    public Bitmap getQuoteBitmap(Bitmap pic, Bitmap quoteMarkTop, Bitmap quoteMarkBottom) {

	Bitmap bit = Bitmap.createBitmap(pic.getWidth(), pic.getHeight(), Bitmap.Config.ARGB_8888);

	Canvas canvas = new Canvas(bit);
	drawQuote(canvas, pic, quoteMarkTop, quoteMarkBottom, 0, 0, 1);
	postInvalidate();

	return bit;
    }

    /**
     * Pictures taller in shape than the view fit the view height, and all others fit the
     * width. leftX and topY are in picture units. A 1080x1920 view with a 1000x2000 picture gives
     * scale 0.96 and leftX (1125-1000)/2 = 62.5.
     */
    public void setPic(Bitmap image) {
	pic = image;

	widthPic = pic.getWidth();
	heightPic = pic.getHeight();

	scale = (float) widthView / widthPic;
	topY = ((float) heigthView / scale - heightPic) / 2;

	if (heightPic * widthView > widthPic * heigthView) {
	    scale = (float) heigthView / heightPic;
	    leftX = ((float) widthView / scale - widthPic) / 2;
	    topY = 0;
	} else {
	    scale = (float) widthView / widthPic;
	    leftX = 0;
	    topY = ((float) heigthView / scale - heightPic) / 2;
	}
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

	if (isEditing) {

	    int touch = event.getAction();

	    // The touch is turned into picture units. The leftX/topY offset stays in, matching
	    // rectQuote.
	    touchX = event.getX() / scale;
	    touchY = event.getY() / scale;

	    switch (touch) {

		case MotionEvent.ACTION_DOWN:

		    // The grab offsets and the box size are captured at touch-down. Moving keeps the
		    // finger on the same spot of the box, and clamping keeps the size.
		    moveStartX = touchX - xStart;
		    moveStartY = touchY - yStart;

		    moveEndX = touchX - xEnd;
		    moveEndY = touchY - yEnd;

		    distanceX = xEnd - xStart;
		    distanceY = yEnd - yStart;

		    // The resize area is checked first, so where it overlaps the box, a touch resizes.
		    if (rectResizeTouch.contains(touchX, touchY)) {

			touchState = resizeTouch;

		    } else if (rectQuote.contains(touchX, touchY)) {

			touchState = centerTouch;

		    } else {

			touchState = outTouch;

		    }

		    invalidate();
		    break;

		case MotionEvent.ACTION_MOVE:

		    if (touchState != outTouch) {

			if (touchState == centerTouch) {
			    xStart = touchX - moveStartX;
			    yStart = touchY - moveStartY;

			}

			// Both modes move the end corner, and only moving also moves the start.
			xEnd = touchX - moveEndX;
			yEnd = touchY - moveEndY;

			//seting arah kiri
			if (xStart < 0) {
			    xStart = 0;
			    xEnd = xStart + distanceX;
			}

			//membatasi ukuran quote
			if (xEnd > widthPic) {
			    if (touchState == centerTouch) {
				xEnd = widthPic;
				xStart = xEnd - distanceX;
			    } else if (touchState == resizeTouch) {
				xEnd = widthPic;
				touchState = outTouch;
			    }
			}

			//seting arah atas
			if (yStart < 0) {
			    yStart = 0;
			    yEnd = yStart + distanceY;
			}

			//membatasi ukuran quote
			if (yEnd > heightPic) {
			    if (touchState == centerTouch) {
				yEnd = heightPic;
				yStart = yEnd - distanceY;
			    } else if (touchState == resizeTouch) {
				yEnd = heightPic;
				touchState = outTouch;
			    }
			}

			// When the finger leaves the picture, the gesture ends until the next touch-down.
			if (touchX < leftX || touchX > leftX + widthPic || touchY < topY || touchY > topY + heightPic) {
			    touchState = outTouch;
			}

			invalidate();
		    }

		    break;

		case MotionEvent.ACTION_UP:

		    touchState = outTouch;

		    invalidate();

		    break;

	    }
	}

	// Returns true even when not editing, so every touch is consumed.
	return true;
    }

}
