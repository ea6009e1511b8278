/*
 * Displays a picture scaled to fit the view, with a quote bitmap over it on a translucent colored
 * backing rectangle that the user drags to move or pulls at an edge to resize. setPic computes the
 * scale and the picture's offset, and addQuote then places the quote in picture units, so setPic
 * must come first. Touch handling divides screen points by the scale, updates rectQuote, the
 * center and both sizes, and keeps the quote inside the picture through checkMargin and
 * createBgQuote. draw renders everything in the same scaled units, and getPhotoQuoteComp exports
 * the layout relative to the picture's corner.
 */
package com.bradano.quotedesigner.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bradano.quotedesigner.PhotoQuoteComp;

public class BackgroundView extends View {
	/**
	 * Which part of the quote a touch began on; outTouch means no gesture is active, so no border
	 * or handles are drawn and moves are ignored.
	 */
	private final static int outTouch = 0;
	private final static int centerTouch = 1;
	private final static int leftTouch = 2;
	private final static int topTouch = 3;
	private final static int rightTouch = 4;
	private final static int bottomTouch = 5;
	private Bitmap pic;
	private Bitmap quote;
	/**
	 * Quote size and center are in picture units, the same space as rectQuote once the canvas is
	 * scaled; they are public so callers can read them or restore them before an addQuote without
	 * reset.
	 */
	public float widthQuote;
	public float heightQuote;
	/**
	 * Size of the backing rectangle, kept centered on the quote and scaled in proportion with it.
	 */
	public float widthBgQuote;
	public float heightBgQuote;
	public float centerX;
	public float centerY;
	private RectF rectQuote;
	// Made here too, since a quote reloaded without a reset, as after recreation, only moves it.
	private RectF rectBgQuote = new RectF();
	/**
	 * Opacities are percentages from 0 to 100, turned into alpha as value times 255 over 100 in
	 * draw; 35 gives alpha 89.
	 */
	public int backgroundQuote = Color.WHITE;
	public int opacityBackgroundQuote = 35;
	public int opacityQuote = 100;
	/**
	 * Offset from the touched point to the edge being dragged, fixed at ACTION_DOWN so the edge
	 * does not jump to the finger.
	 */
	private float moveX;
	private float moveY;
	private float touchX;
	private float touchY;
	private int touchState = outTouch;
	/**
	 * When true, addQuote fits and centers the next quote; when false it keeps the current center
	 * and size.
	 */
	public boolean needReset = true;
	private int widthView;
	private int heigthView;
	private int widthPic;
	private int heightPic;
	/**
	 * Ratio of view pixels to picture pixels; leftX and topY are the picture's offset inside the
	 * view, measured in picture units.
	 */
	private float scale;
	private float leftX;
	private float topY;
	public BackgroundView(Context context) {
		super(context);
	}
	public BackgroundView(Context context, AttributeSet attrs,
			int defyleAttr) {
		super(context, attrs, defyleAttr);
	}
	public BackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	    // setPic reads these sizes to fit the picture to the view.
	    widthView = MeasureSpec.getSize(widthMeasureSpec);
	    heigthView = MeasureSpec.getSize(heightMeasureSpec);
	   }
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint toolPaint = new Paint();
		toolPaint.setColor(Color.parseColor("#454545"));
		// Fills the whole view dark grey before any scaling, so areas the picture does not cover
		// show that color.
		canvas.drawPaint(toolPaint);
		if (pic != null) {
			// The scale stays on the canvas, so the quote, backing and handles below are drawn in
			// picture units too.
			canvas.scale(scale, scale);
			canvas.drawBitmap(pic, leftX, topY, null);
		}
		if (quote != null) {
			// At opacity 0 the backing is not drawn at all.
			if (opacityBackgroundQuote > 0) {
				Paint bgQuotePaint = new Paint();
				bgQuotePaint.setColor(backgroundQuote);
				int alphaBgQuote = opacityBackgroundQuote * 255 / 100;
				bgQuotePaint.setAlpha(alphaBgQuote);
				canvas.drawRect(rectBgQuote, bgQuotePaint);
			}
			Paint quotePaint = new Paint();
			int alphaQuote = opacityQuote * 255 / 100;
			quotePaint.setAlpha(alphaQuote);
			canvas.drawBitmap(quote, null, rectQuote, quotePaint);
			// The border shows only while a gesture is active; the edge handles are left out
			// during a move.
			if (touchState != outTouch) {
				Paint borderPaint=new Paint();
				borderPaint.setColor(Color.parseColor("#f4dd1f"));
				borderPaint.setStyle(Paint.Style.STROKE);
				borderPaint.setStrokeWidth(8);
				canvas.drawRect(rectQuote,borderPaint);
				if (touchState!=centerTouch) {
					Paint symbolPaint=new Paint();
					symbolPaint.setColor(Color.parseColor("#f9e961"));
					// Handle side is a 25th of the shorter picture side by integer division, so a
					// 1000x800 picture gives 32; each handle is centered on the middle of one
					// edge.
					float size=Math.min(widthPic,heightPic)/25;
					RectF LT=new RectF();
					LT.left=rectQuote.left-size/2;
					LT.right=LT.left+size;
					LT.top=rectQuote.top+heightQuote/2-size/2;
					LT.bottom=LT.top+size;
					canvas.drawRect(LT, symbolPaint);
					RectF RT=new RectF();
					RT.left=rectQuote.right-size/2;
					RT.right=RT.left+size;
					RT.top=LT.top;
					RT.bottom=RT.top+size;
					canvas.drawRect(RT, symbolPaint);
					RectF TC=new RectF();
					TC.left=rectQuote.left+widthQuote/2-size/2;
					TC.right=TC.left+size;
					TC.top=rectQuote.top-size/2;
					TC.bottom=TC.top+size;
					canvas.drawRect(TC, symbolPaint);
					RectF BC=new RectF();
					BC.left=TC.left;
					BC.right=BC.left+size;
					BC.top=rectQuote.bottom-size/2;
					BC.bottom=BC.top+size;			
					canvas.drawRect(BC, symbolPaint);
				}				
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a quote, touches are consumed but do nothing.
		if (quote == null) return true;
		int action = event.getAction();
		// Converts to picture units so the point can be compared with rectQuote.
		touchX = event.getX()/scale;
		touchY = event.getY()/scale;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			moveX = touchX - rectQuote.left;
			moveY = touchY - rectQuote.top;
			// Zones are tested in order with an 80-unit band: the interior at least 80 inside
			// every edge, then the left and right bands, then top and bottom, so a corner touch
			// goes to left or right.
			if (touchX > rectQuote.left + 80
					&& touchX < rectQuote.right - 80
					&& touchY > rectQuote.top + 80
					&& touchY < rectQuote.bottom - 80) {
				touchState = centerTouch;
			} else if (touchX >= rectQuote.left - 80
					&& touchX <= rectQuote.left + 80) {
				touchState = leftTouch;
			} else if (touchX <= rectQuote.right + 80
					&& touchX >= rectQuote.right - 80) {
				touchState = rightTouch;
				// For the right and bottom edges the offset is taken from that edge instead of the
				// left or top.
				moveX = touchX - rectQuote.right;
			} else if (touchY <= rectQuote.top + 80 && touchY >= rectQuote.top - 80) {
				touchState = topTouch;
			} else if (touchY <= rectQuote.bottom + 80
					&& touchY >= rectQuote.bottom - 80) {
				touchState = bottomTouch;
				moveY = touchY - rectQuote.bottom;
			} else {
				touchState = outTouch;
			}
			if (touchState != outTouch) {
				// Redraws so the border and handles appear.
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchState != outTouch) {
				if (touchState == centerTouch) {
					// Moves the quote, clamped to the picture on each axis, then rebuilds right,
					// bottom, center and backing from the unchanged sizes.
					rectQuote.left = touchX - moveX;
					if (rectQuote.left<leftX){
						rectQuote.left=leftX;
					} else if (rectQuote.left+widthQuote > leftX+widthPic){
						rectQuote.left=leftX+widthPic-widthQuote;
					}
					rectQuote.top = touchY - moveY;
					if (rectQuote.top<topY){
						rectQuote.top=topY;
					} else if (rectQuote.top+heightQuote > topY+heightPic){
						rectQuote.top=topY+heightPic-heightQuote;
					}
					rectQuote.right = rectQuote.left + widthQuote;
					rectQuote.bottom = rectQuote.top + heightQuote;
					centerX = rectQuote.left + widthQuote / 2;
					centerY = rectQuote.top + heightQuote / 2;
					rectBgQuote.left = centerX - widthBgQuote / 2;
					rectBgQuote.right = rectBgQuote.left + widthBgQuote;
					rectBgQuote.top = centerY - heightBgQuote / 2;
					rectBgQuote.bottom = rectBgQuote.top + heightBgQuote;
				} else if (touchState == leftTouch) {
					// Resizes symmetrically about centerX with the aspect kept: the new width is
					// twice the distance from the left edge to the center, and never below 160
					// because the edge stays at least 80 from the center.
					rectQuote.left = touchX - moveX;
					if (rectQuote.left < leftX) {
						rectQuote.left = leftX;
						touchState=outTouch;
					} else if (rectQuote.left + 80 > centerX) {
						rectQuote.left = centerX - 80;
					}
					// Example: centerX 500, width 200 and the left edge dragged to 350 give
					// AddWidthQuote 100, a new width of 300, and heights scaled by 1.5.
					float AddWidthQuote = (centerX - rectQuote.left) * 2
							- widthQuote;
					// A quote larger than the picture ends the gesture and leaves the quote as it was.
					if (AddWidthQuote+widthQuote>widthPic
							|| heightQuote*(AddWidthQuote+widthQuote)/widthQuote>heightPic){
						rectQuote.left = rectQuote.right - widthQuote;
						touchState=outTouch;
					} else {
						// Height and backing sizes are scaled by new width over old before
						// widthQuote changes, since each divides by the old width.
						heightQuote =heightQuote*(AddWidthQuote+widthQuote)/widthQuote;
						widthBgQuote =widthBgQuote*(AddWidthQuote+widthQuote)/widthQuote;
						heightBgQuote = heightBgQuote*(AddWidthQuote+widthQuote)/widthQuote;
						widthQuote = AddWidthQuote + widthQuote;
						rectQuote.right = rectQuote.left + widthQuote;
						rectQuote.top = centerY - heightQuote / 2;
						rectQuote.bottom = rectQuote.top + heightQuote;
						// The grown height may cross the picture's top or bottom; checkMargin
						// shifts the quote back inside and moves the center, then createBgQuote
						// recenters the backing.
						checkMargin();
						createBgQuote();
					}
				} else if (touchState == rightTouch) {
					// Same as the left case, measured from the right edge.
					rectQuote.right = touchX - moveX;
					if (rectQuote.right > widthPic+leftX) {
						rectQuote.right = leftX+widthPic;
						touchState=outTouch;
					} else if (rectQuote.right - 80 < centerX) {
						rectQuote.right=centerX+80;
					}
					float AddWidthQuote = (rectQuote.right - centerX) * 2
							- widthQuote;
					if (AddWidthQuote+widthQuote>widthPic
							|| heightQuote*(AddWidthQuote+widthQuote)/widthQuote>heightPic){
						rectQuote.right = rectQuote.left + widthQuote;
						touchState=outTouch;
					} else {
						heightQuote =heightQuote*(AddWidthQuote+widthQuote)/widthQuote;
						widthBgQuote =widthBgQuote*(AddWidthQuote+widthQuote)/widthQuote;
						heightBgQuote = heightBgQuote*(AddWidthQuote+widthQuote)/widthQuote;
						widthQuote = AddWidthQuote + widthQuote;
						rectQuote.left = rectQuote.right - widthQuote;
						rectQuote.top = centerY - heightQuote / 2;
						rectQuote.bottom = rectQuote.top + heightQuote;
						checkMargin();
						createBgQuote();
					}
				} else if (touchState == topTouch) {
					// Top and bottom drags scale by height in the same way, keeping the aspect and
					// a minimum height of 160.
					rectQuote.top = touchY - moveY;
					if (rectQuote.top < topY) {
						rectQuote.top = topY;
					} else if (rectQuote.top + 80 > centerY){
						rectQuote.top=centerY-80;
					}
					float AddHeightQuote = (centerY - rectQuote.top) * 2
							- heightQuote;
					if (AddHeightQuote+heightQuote>heightPic
							|| widthQuote*(AddHeightQuote+heightQuote)/heightQuote>widthPic){
						rectQuote.top = rectQuote.bottom - heightQuote;
						touchState=outTouch;
					} else {
						widthQuote =widthQuote*(AddHeightQuote+heightQuote)/heightQuote;
						widthBgQuote =widthBgQuote*(AddHeightQuote+heightQuote)/heightQuote;
						heightBgQuote = heightBgQuote*(AddHeightQuote+heightQuote)/heightQuote;
						heightQuote = AddHeightQuote + heightQuote;
						rectQuote.bottom = rectQuote.top + heightQuote;
						rectQuote.left = centerX - widthQuote / 2;
						rectQuote.right = rectQuote.left + widthQuote;
						checkMargin();
						createBgQuote();
					}
				} else if (touchState == bottomTouch) {
					rectQuote.bottom = touchY - moveY;
					if (rectQuote.bottom > topY+heightPic) {
						rectQuote.bottom = topY+heightPic;
					} else if (rectQuote.bottom - 80 < centerY){
						rectQuote.bottom=centerY+80;
					}
					float AddHeightQuote = (rectQuote.bottom - centerY) * 2
							- heightQuote;
					if (AddHeightQuote+heightQuote>heightPic
							|| widthQuote*(AddHeightQuote+heightQuote)/heightQuote>widthPic){
						rectQuote.bottom = rectQuote.top + heightQuote;
						touchState=outTouch;
					} else {
						widthQuote =widthQuote*(AddHeightQuote+heightQuote)/heightQuote;
						widthBgQuote =widthBgQuote*(AddHeightQuote+heightQuote)/heightQuote;
						heightBgQuote = heightBgQuote*(AddHeightQuote+heightQuote)/heightQuote;
						heightQuote = AddHeightQuote + heightQuote;
						rectQuote.top = rectQuote.bottom - heightQuote;
						rectQuote.left = centerX - widthQuote / 2;
						rectQuote.right = rectQuote.left + widthQuote;
						checkMargin();
						createBgQuote();
					}
				}
				// When a limit has ended the gesture no redraw is asked here; ACTION_UP later
				// redraws without the border.
				if (touchState != outTouch) {
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Lifting the finger ends any gesture and hides the border.
			touchState = outTouch;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Requires onMeasure to have run, since the scale divides the view size. Pictures taller in
	 * shape than the view fit the view height and are centered horizontally. Others fit the width
	 * and are centered vertically. leftX and topY are in picture units. Example: a 1080x1920 view
	 * and a 2000x1000 picture give scale 0.54 and topY of about 1278.
	 */
	public void setPic(Bitmap image) {
		pic = image;
		widthPic = pic.getWidth();
		heightPic = pic.getHeight();
		scale =(float)widthView/(float)widthPic;
		// This topY is kept only in the width-fit branch; the height-fit branch sets it to 0.
		topY=(heigthView/scale-heightPic)/2;
		// Compares the aspect ratios by cross-multiplying instead of dividing.
		if (heightPic * widthView > widthPic * heigthView) {
			scale = (float)heigthView/(float)(heightPic);
			leftX=(widthView/scale-widthPic)/2;
			topY=0;
		} else {
			scale =(float)widthView/(float)(widthPic);
			leftX=0;
		}		
		invalidate();
	}

	/**
	 * Requires setPic first. With needReset, the quote is fitted within the picture less 100
	 * units, keeping its aspect by the side that limits it, and centered. Its background is 40
	 * larger, 20 on each side. Otherwise the new bitmap takes the previous center and size. Example: a
	 * 1200x300 quote on a 1000x800 picture becomes 900x225.
	 */
	public void addQuote(Bitmap image) {
		quote = image;
		// A fresh rectangle on each call, so both branches set all four edges.
		rectQuote = new RectF();;
		if (needReset) {
			widthQuote = image.getWidth();
			heightQuote = image.getHeight();
			if (widthQuote > widthPic - 100 || heightQuote > heightPic - 100) {
				// Cross-multiplying compares the quote's aspect with that of the shrunk picture
				// area; a relatively wider quote is fitted to the width.
				if (widthQuote * (heightPic - 100) > heightQuote * (widthPic - 100)) {
					heightQuote = (heightQuote * (widthPic - 100)) / widthQuote;
					widthQuote = widthPic - 100;
				} else {
					widthQuote = (widthQuote * (heightPic - 100)) / heightQuote;
					heightQuote = heightPic - 100;
				}
			}
			rectQuote.left = leftX+(widthPic - widthQuote) / 2;
			rectQuote.right = rectQuote.left + widthQuote;
			rectQuote.top =topY+ (heightPic - heightQuote) / 2;
			rectQuote.bottom = rectQuote.top + heightQuote;
			widthBgQuote = widthQuote + 40;
			heightBgQuote = heightQuote + 40;
			rectBgQuote = new RectF();
			touchState = outTouch;
			centerX = rectQuote.left + widthQuote / 2;
			centerY = rectQuote.top + heightQuote / 2;
			createBgQuote();
		} else {
			// The new bitmap is drawn stretched into the previous size, not at its own dimensions.
			rectQuote.left = centerX-widthQuote/2;
			rectQuote.right = rectQuote.left + widthQuote;
			rectQuote.top = centerY-heightQuote/2;
			rectQuote.bottom = rectQuote.top + heightQuote;
			createBgQuote();
		}
		invalidate();
	}

	/**
	 * Takes a percentage as used in draw; 0 hides the backing.
	 */
	public void setOpacityBackground(int opacity) {
		opacityBackgroundQuote = opacity;
		invalidate();
	}

	public void setOpacityQuote(int opacity) {
		opacityQuote = opacity;
		invalidate();
	}

	/**
	 * Each check shifts the quote by its fixed size back inside one picture edge, without
	 * resizing, and moves the center and backing on that axis.
	 */
	private void checkMargin() {
		if (rectQuote.top < topY) {
			rectQuote.top = topY;
			rectQuote.bottom = rectQuote.top + heightQuote;
			centerY = rectQuote.top + heightQuote / 2;
			rectBgQuote.top = centerY - heightBgQuote / 2;
			rectBgQuote.bottom = rectBgQuote.top + heightBgQuote;
		}
		if (rectQuote.right > leftX+widthPic) {
			rectQuote.right = leftX+widthPic;
			rectQuote.left = rectQuote.right - widthQuote;
			centerX = rectQuote.left + widthQuote / 2;
			rectBgQuote.left = centerX - widthBgQuote / 2;
			rectBgQuote.right = rectBgQuote.left + widthBgQuote;
		}
		if (rectQuote.left < leftX) {
			rectQuote.left = leftX;
			rectQuote.right = rectQuote.left + widthQuote;
			centerX = rectQuote.left + widthQuote / 2;
			rectBgQuote.left = centerX - widthBgQuote / 2;
			rectBgQuote.right = rectBgQuote.left + widthBgQuote;
		}
		if (rectQuote.bottom > topY+heightPic) {
			rectQuote.bottom = topY+heightPic;
			rectQuote.top = rectQuote.bottom - heightQuote;
			centerY = rectQuote.top + heightQuote / 2;
			rectBgQuote.top = centerY - heightBgQuote / 2;
			rectBgQuote.bottom = rectBgQuote.top + heightBgQuote;
		}
	}

	/**
	 * Recenters the backing on centerX and centerY; needed after any change to the center or the
	 * backing size.
	 */
	private void createBgQuote() {
		rectBgQuote.left = centerX - widthBgQuote / 2;
		rectBgQuote.right = rectBgQuote.left + widthBgQuote;
		rectBgQuote.top = centerY - heightBgQuote / 2;
		rectBgQuote.bottom = rectBgQuote.top + heightBgQuote;
	}
	
	/**
	 * Both need a quote and report the bitmap's own pixel size, not its size on screen.
	 */
	public int getWidthQuoteBitmap() {
		return quote.getWidth();
	}
	public int getHeightQuoteBitmap() {
		return quote.getHeight();
	}
	/**
	 * Needs a picture; sizes are in picture pixels and the center is shifted by leftX and topY so
	 * it is relative to the picture's top-left corner.
	 */
	public PhotoQuoteComp getPhotoQuoteComp() {
		PhotoQuoteComp p = new PhotoQuoteComp();
		p.widthArt = pic.getWidth();
		p.heightArt = pic.getHeight();
		p.backgroundQuote=backgroundQuote;
		p.opacityBackgroundQuote = opacityBackgroundQuote;
		p.opacityQuote=opacityQuote;
		p.centerX = centerX-leftX;
		p.centerY = centerY-topY;
		p.widthQuote=widthQuote;
		p.heightQuote=heightQuote;
		p.widthBgQuote=widthBgQuote;
		p.heightBgQuote=heightBgQuote;
		return p;
	}
}
