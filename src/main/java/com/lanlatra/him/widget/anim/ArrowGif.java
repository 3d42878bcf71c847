/*
 * Draws a background bitmap and, on a worker thread, loops through groups. Each group slides an
 * arrow bitmap across the background one pixel at a time, then pulses the background alpha up to
 * 255 and down to 200. Each attach builds an ArrowThread whose constructor copies the bitmap sizes
 * and the view's position into fields that onMeasure, onDraw and the loops share. The worker
 * changes mArrowX, mArrowing and the paint alpha and asks for redraws with postInvalidate, and
 * onDraw reads those fields on the UI thread. Detaching, or a newer attach, stops the loop between
 * groups.
 */
package com.lanlatra.him.widget.anim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanlatra.him.R;

public class ArrowGif extends ImageView{

    private int mArrowWidth;
    private int mBGHeight;
    private int mBGWidth;
    private int mBGAlpha;
    private int mArrowX;
    private int mTop;

    private boolean mArrowing;

    private final int ALPHA_BOTTOM = 200;
    private final int ALPHA_TOP = 255;

    Bitmap mBackground;
    Bitmap mArrow;
    Paint mPaint, mArrowPaint;

    volatile boolean mAnimating;
    private volatile ArrowThread mThread;

    public ArrowGif(Context context) {
	super(context);
	init();
    }

    public ArrowGif(Context context, AttributeSet attrs) {
	super(context, attrs);
	init();
    }

    public ArrowGif(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	init();
    }

    private void init() {
	mBackground = BitmapFactory.decodeResource(getResources(),
		R.drawable.ic_anim_arrow_bg);
	mArrow = BitmapFactory.decodeResource(getResources(),
		R.drawable.ic_anim_arrow);
	mPaint = new Paint();
	mArrowPaint = new Paint();
	mAnimating = true;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	// The size comes only from the background bitmap, 10 pixels wider, and the parent's specs are
	// ignored. mBGWidth and mBGHeight are filled by ArrowThread's constructor on attach and hold 0
	// until then.
	setMeasuredDimension(MeasureSpec.makeMeasureSpec(mBGWidth + 10, MeasureSpec.EXACTLY), 
		MeasureSpec.makeMeasureSpec(mBGHeight, MeasureSpec.EXACTLY));
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
	super.onDraw(canvas);

	canvas.drawBitmap(mBackground, 0, mTop, mPaint);
	// mArrowing is true only during the sweep, so the arrow is not drawn while the background
	// pulses.
	if (mArrowing) {
	    canvas.drawBitmap(mArrow, mArrowX, mTop, mArrowPaint);
	}

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
	    int bottom) {
	super.onLayout(changed, 10, top, right, bottom);
    }

    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();
	mAnimating = true;
	// Each attach starts a new thread. Its constructor runs here, on the calling thread. An earlier
	// thread still running sees that it is no longer mThread and ends after its current group.
	mThread = new ArrowThread();
	mThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();
	// run() checks mAnimating only between animation groups, so the thread ends after its current group
	// finishes.
	mAnimating = false;

    }

    private class ArrowThread extends Thread {

	public ArrowThread() {
	    // The sizes read here set onMeasure and the sweep's end point. Starting mBGAlpha at 155
	    // makes the first upward pulse climb 100 steps; later pulses start from 200 and climb 55.
	    mBGHeight = mBackground.getHeight();
	    mBGWidth = mBackground.getWidth();
	    mArrowWidth = mArrow.getWidth();
	    mArrowX = getLeft() - 7;
	    mTop = getTop();
	    mBGAlpha = 155;
	    mPaint.setAlpha(155);
	}

	@Override
	public void run() {
	    while (mAnimating && mThread == this) {
		startAnimGroup();
	    }
	}

	/**
	 * Example with a 100-pixel background and a 20-pixel arrow: the sweep takes 88 steps of 20 ms,
	 * about 1.8 s, then the background takes 55 steps of 8 ms up and 55 steps of 10 ms down.
	 */
	private void startAnimGroup() {
	    arrowAnim();
	    bgAnimUp();
	    bgAnimDown();
	}

	private void bgAnimUp() {
	    // Stops at ALPHA_TOP, also when a thread from an earlier attach moved mBGAlpha past it.
	    while (mBGAlpha < ALPHA_TOP) {
		mBGAlpha++;
		mPaint.setAlpha(mBGAlpha);
		postInvalidate();
		try {
		    Thread.sleep(8);
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
	    }
	}

	private void bgAnimDown() {
	    // Stops at ALPHA_BOTTOM. bgAnimUp leaves mBGAlpha at 255.
	    while (mBGAlpha > ALPHA_BOTTOM) {
		mBGAlpha--;
		mPaint.setAlpha(mBGAlpha);
		postInvalidate();
		try {
		    Thread.sleep(10);
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
	    }
	}

	private void arrowAnim() {
	    mArrowing = true;
	    // Every sweep starts 7 pixels left of the background's left edge. It ends with mArrowX at
	    // mBGWidth - mArrowWidth + 1, one pixel past flush right.
	    mArrowX = -7; //restart offset

	    while (mArrowX <= (mBGWidth - mArrowWidth)) {
		mArrowX++;
		postInvalidate();
		try {
		    Thread.sleep(20);
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
	    }
	    mArrowing = false;
	}

    }
}
