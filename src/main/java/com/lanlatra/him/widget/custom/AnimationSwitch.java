/*
 * Draws a two-state switch from four bitmap resources and slides its thumb between two x positions
 * on a background thread. openSwitch and closeSwitch start a one-pixel-per-step animation, which
 * is ignored while another one runs. forceOpen and forceClose instead set a flag that the running
 * worker reads when it ends, snapping the thumb to the opposite end. The UI thread and the workers
 * share mThumbPosition, mStatus and the force flags, and every change reaches the screen through
 * postInvalidate.
 */
package com.lanlatra.him.widget.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lanlatra.him.R;

public class AnimationSwitch extends View {

    private Paint mPaint;
    private Paint mPaintBg;
    private Bitmap mBgOn;
    private Bitmap mBgOff;
    private Bitmap mIndicatorOn;
    private Bitmap mIndicatorOff;
    /**
     * Volatile because worker threads set it and the UI thread reads it; SWITCHING makes open and
     * close return at once.
     */
    private volatile Status mStatus;
    private int mStartThumbPosition;
    private int mEndThumbPosition;
    private int mBgTop;
    private float mThumbPosition;
    private boolean mOpened;
    /**
     * Set only while an animation runs; the worker clears both flags when it finishes.
     */
    private boolean mForceOpen;
    private boolean mForceClose;

    public AnimationSwitch(Context context) {
        this(context, null);
    }

    public AnimationSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mPaintBg = new Paint();
        mPaintBg.setColor(Color.RED);
        mStatus = Status.IDLE;
        mBgOn = BitmapFactory.decodeResource(getResources(), R.drawable.bg_switch_on);
        mBgOff = BitmapFactory.decodeResource(getResources(), R.drawable.bg_switch_off);
        mIndicatorOn = BitmapFactory.decodeResource(getResources(), R.drawable.ic_switch_on);
        mIndicatorOff = BitmapFactory.decodeResource(getResources(), R.drawable.ic_switch_off);
        mStartThumbPosition = 0;
        // The view is 10 px wider than the background (see onMeasure), so this end position puts
        // the thumb's right edge on the view's right edge: with a 100 px background and a 40 px
        // thumb it is 70, and 70 + 40 = 110.
        mEndThumbPosition = mBgOn.getWidth() - mIndicatorOn.getWidth() + 10;
        // Centres the background vertically against the thumb, whose height sets the view's
        // height.
        mBgTop = (mIndicatorOn.getHeight() - mBgOn.getHeight()) / 2;
        mThumbPosition = mStartThumbPosition;
        mOpened = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mBgOn.getWidth() + 10, mIndicatorOn.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The picture follows the thumb's position rather than mOpened, and only the last 10 px of
        // travel show the on bitmaps: with an end position of 70, the look changes once the thumb
        // passes 60.
        if (mThumbPosition > mEndThumbPosition - 10) {
            canvas.drawBitmap(mBgOn, 0, mBgTop, mPaintBg);
            canvas.drawBitmap(mIndicatorOn, mThumbPosition, 0, mPaint);
        } else {
            canvas.drawBitmap(mBgOff, 0, mBgTop, mPaintBg);
            canvas.drawBitmap(mIndicatorOff, mThumbPosition, 0, mPaint);
        }
    }

    public void openSwitch() {
        mOpened = true;
        open();
    }

    public void closeSwitch() {
        mOpened = false;
        close();
    }

    public void forceOpen() {
        // mOpened changes at once, even while an animation is still running.
        mOpened = true;
        if (mStatus == Status.SWITCHING) {
            mForceOpen = true;
        } else {
            open();
        }
    }

    public void forceClose() {
        mOpened = false;
        if (mStatus == Status.SWITCHING) {
            mForceClose = true;
        } else {
            close();
        }
    }

    public boolean isOpened() {
        return mOpened;
    }

    private void open() {
        if (mStatus == Status.SWITCHING) {
            return;
        }
        mStatus = Status.SWITCHING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Moves one pixel every 5 ms, so a 70 px travel takes about 350 ms; postInvalidate
                // is used because this is not the UI thread.
                while (mThumbPosition < mEndThumbPosition) {
                    mThumbPosition += 1;
                    postInvalidate();
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A forceClose received during the run takes effect here by jumping straight back
                // to the start.
                if (mForceClose) {
                    mThumbPosition = mStartThumbPosition;
                    postInvalidate();
                }
                mStatus = Status.IDLE;
                mForceClose = false;
                mForceOpen = false;
            }
        }).start();
    }

    private void close() {
        if (mStatus == Status.SWITCHING) {
            return;
        }
        mStatus = Status.SWITCHING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mThumbPosition > mStartThumbPosition) {
                    mThumbPosition -= 1;
                    postInvalidate();
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (mForceOpen) {
                    mThumbPosition = mEndThumbPosition;
                    postInvalidate();
                }
                mStatus = Status.IDLE;
                mForceOpen = false;
                mForceClose = false;
            }
        }).start();
    }

    enum Status {
        IDLE,
        SWITCHING
    }
}
