/*
 * Draws the tap-to-focus marker over the camera preview and drives its animation. A touch-down
 * records the point, starts an AnimThread that shrinks the rings and then flashes them, and asks
 * CameraView to autofocus there. The autofocus callback ends the flash, colours the rings green or
 * red, and schedules mFocusHide through the Handler one second later, which hides the marker and
 * rebuilds the white paints. Drawing state is shared between the UI, the animation thread and the
 * callback, and CameraView must call draw on every redraw for any of this to show.
 */
package com.lanlatra.him.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.view.MotionEvent;

public class FocusDrawer {
    /**
     * Supplies the display density and the autofocus call, and is invalidated whenever the marker
     * changes.
     */
    private CameraView mCameraView;
    /**
     * Posts and cancels the delayed mFocusHide.
     */
    private Handler    mHandler;

    private Paint mPaint;
    private Paint mPaintOut;
    private float mDensity;
    /**
     * Inner ring radius in pixels, shrunk in place by AnimThread and reset to 20 dp on each new
     * tap.
     */
    private float mRadius;
    /**
     * Extra distance from the inner ring to the outer ring, so the outer ring shrinks along with
     * the inner one.
     */
    private float mRadiusOut;
    private int   mFocusX;
    private int   mFocusY;
    /**
     * Keeps flashFocusAnim looping until stopFlash clears it.
     */
    private boolean mFlash;
    /**
     * Gates draw, so the marker is shown only between a tap and mFocusHide.
     */
    private boolean mFocus;
    private Thread  mAnimThread;

    /**
     * Hides the marker and returns paints and radii to their starting values, ready for the next
     * tap.
     */
    private Runnable mFocusHide = new Runnable() {
        @Override
        public void run() {
            stopFocus();
            resetParams();
        }
    };

    public FocusDrawer(CameraView cameraView, Handler handler) {
        mCameraView = cameraView;
        mHandler    = handler;

        resetParams();
    }

    /**
     * Recreates both paints rather than recolouring them, so a green or red result never carries
     * over to the next tap.
     */
    private void resetParams() {
        mPaint = new Paint();
        mPaint.setStrokeWidth(2.0f);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);

        mPaintOut = new Paint();
        mPaintOut.setStrokeWidth(2.0f);
        mPaintOut.setAntiAlias(true);
        mPaintOut.setColor(Color.WHITE);
        mPaintOut.setStyle(Paint.Style.STROKE);

        mDensity    = mCameraView.getResources().getDisplayMetrics().density;
        mRadius     = 20 * mDensity;
        mRadiusOut  = 40 * mDensity;
        mFocus      = false;
        mFlash      = false;
    }

    /**
     * Draws two concentric circles at the tap point, for example at 40 px and 120 px when the
     * density is 2.
     */
    public void draw(Canvas canvas) {
        if (mFocus) {
            canvas.drawCircle(mFocusX, mFocusY, mRadius, mPaint);
            canvas.drawCircle(mFocusX, mFocusY, mRadius + mRadiusOut, mPaintOut);
        }
    }

    public void touch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancels a pending hide from an earlier tap, so it cannot blank this new marker.
                mHandler.removeCallbacks(mFocusHide);

                mFocusX = (int) event.getX();
                mFocusY = (int) event.getY();
                startFocus();

                mCameraView.focusOnTouch(event, new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // Stops the flash before colouring, because a later flash step would
                        // otherwise paint over the result.
                        stopFlash();

                        if (success) {
                            focusSuccess();
                        } else {
                            focusFail();
                        }

                        // Keeps the result colour visible for one second before the marker is
                        // hidden.
                        mHandler.postDelayed(mFocusHide, 1000);
                    }
                });

                break;
        }
    }

    public void startFocus() {
        // A new tap ends the last tap's animation, so one thread at a time shrinks and flashes.
        if (mAnimThread != null) mAnimThread.interrupt();
        mAnimThread = new AnimThread();
        mAnimThread.start();
    }

    /**
     * Shares the drawer's lock with flashFocusAnim, so the flag cannot change halfway through a
     * flash step.
     */
    public synchronized void stopFlash() {
        mFlash = false;
        mCameraView.postInvalidate();
    }

    public void stopFocus() {
        mFocus = false;
        mCameraView.invalidate();
    }

    public void focusSuccess() {
        mPaint.setColor(Color.GREEN);
        mPaintOut.setColor(Color.GREEN);
        mCameraView.postInvalidate();
    }

    public void focusFail() {
        mPaint.setColor(Color.RED);
        mPaintOut.setColor(Color.RED);
        mCameraView.postInvalidate();
    }

    private class AnimThread extends Thread {
        private int mFlashColor1 = Color.WHITE;
        private int mFlashColor2 = 0x44FFFFFF;
        private int mFlashColor  = mFlashColor1;

        /**
         * Runs on the calling thread before start, so the marker is visible and full size before
         * the first frame.
         */
        public AnimThread() {
            mFocus           = true;
            mFlash           = true;
            mFlashColor      = mFlashColor1;
            mRadius          = 20 * mDensity;
        }

        @Override
        public void run() {
            super.run();

            try {
                scaleAnim();
                flashFocusAnim();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        private void scaleAnim() throws InterruptedException {
            // Shrinks by one pixel every 10 ms; at density 2 it goes from 40 px to 10 px in 30
            // steps, about 300 ms.
            while (mRadius > 5 * mDensity) {
                mRadius--;
                Thread.sleep(10);
                mCameraView.postInvalidate();
            }
        }

        private void flashFocusAnim() throws InterruptedException {
            while (mFlash) {
                // Checked again under stopFlash's lock, so no flash colour lands on the result's.
                synchronized (FocusDrawer.this) {
                    if (!mFlash) break;
                    mPaint.setColor(mFlashColor);
                    mPaintOut.setColor(mFlashColor);
                }

                // Alternates solid white with translucent white every 100 ms.
                if (mFlashColor == mFlashColor1) {
                    mFlashColor = mFlashColor2;
                } else {
                    mFlashColor = mFlashColor1;
                }

                mCameraView.postInvalidate();
                Thread.sleep(100);
            }
        }
    }
}
