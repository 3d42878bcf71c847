/*
 * Draws one drawable that the user can drag around inside the view. Its size and start position
 * come from XML attributes given as fractions of the screen width. mBitmapDrawingRect holds where
 * it is drawn; drawingRect rebuilds that rectangle and onDraw applies it as the drawable's bounds.
 * onTouchEvent starts a drag only when the press lands inside the rectangle. It then centres the
 * drawable on the finger and reports the start, each move and the end to the OnMoveListener, which
 * must be set before a drag can start.
 */
package com.lanlatra.him.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanlatra.him.R;

public class MovableImageView extends View {

    private final int MOVABLE = 1;
    private final int DISABLE = 2;
    private float mPositionX;
    private float mPositionY;

    private Drawable mDrawable;
    private float marginLeft;
    private float marginTop;
    private float width;
    private float height;
    private int mTouchMode;
    private Rect mBitmapDrawingRect;
    /**
     * Screen width in pixels; all four attribute fractions are scaled by it, so height is also
     * measured in screen widths.
     */
    private int square;

    private int res;

    private OnMoveListener onMoveListener;

    public MovableImageView(Context context) {
        super(context);
    }

    public MovableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MovableImageView,
                defStyle, 0);
        float left = a.getFloat(R.styleable.MovableImageView_left_percent, 0f);
        float top = a.getFloat(R.styleable.MovableImageView_top_percent, 0f);
        float wdt = a.getFloat(R.styleable.MovableImageView_width_percent, 0f);
        float hgt = a.getFloat(R.styleable.MovableImageView_height_percent, 0f);
        res = a.getResourceId(R.styleable.MovableImageView_src_res, -1);
        a.recycle();

        mDrawable = context.getResources().getDrawable(res);
        square = getResources().getDisplayMetrics().widthPixels;
        // With a 1080 px wide screen, a width_percent of 0.2 gives a 216 px wide drawable.
        width = wdt * square;
        height = hgt * square;
        marginLeft = left * square;
        marginTop = top * square;

        mTouchMode = DISABLE;

        mBitmapDrawingRect = new Rect();
        drawingRect(marginLeft, marginTop);
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }

    public MovableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean success = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPositionX = event.getX();
                mPositionY = event.getY();
                // The comparisons are strict, so a press exactly on an edge does not start a drag.
                if (mPositionX > mBitmapDrawingRect.left && mPositionX < mBitmapDrawingRect.right
                        && mPositionY > mBitmapDrawingRect.top && mPositionY < mBitmapDrawingRect.bottom) {
                    onMoveListener.onStartMove();
                    mTouchMode = MOVABLE;
                    // Drawn translucent while dragged, and restored to 255 on release.
                    mDrawable.setAlpha(100);
                    invalidate();
                    success = true;
                    break;
                } else {
                    // There is no break here: the press falls into the move case, which does
                    // nothing in this mode. False is returned, so this view does not get the rest
                    // of the gesture.
                    mTouchMode = DISABLE;
                }
            case MotionEvent.ACTION_MOVE:
                if (mTouchMode == MOVABLE) {
                    onMoveListener.onMoving();
                    success = true;

                    mPositionX = event.getX();
                    mPositionY = event.getY();

                    // Centres the drawable on the finger: a 216 px wide one touched at x 500 gets
                    // its left edge at 392.
                    marginLeft = mPositionX - width / 2;
                    marginTop = mPositionY - height / 2;

                    drawingRect(marginLeft, marginTop);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchMode == MOVABLE) {
                    onMoveListener.onStopMove();

                    mPositionX = event.getX();
                    mPositionY = event.getY();
                    success = true;
                    mDrawable.setAlpha(255);

                    marginLeft = mPositionX - width / 2;
                    marginTop = mPositionY - height / 2;
                    drawingRect(marginLeft, marginTop);
                    invalidate();
                }
                break;
        }
        // True only while a drag is active.
        return success;
    }

    private void drawingRect(float left, float top) {
        // Edges are truncated to whole pixels.
        mBitmapDrawingRect.left = (int) left;
        mBitmapDrawingRect.top = (int) top;
        mBitmapDrawingRect.right = (int) (width + left);
        mBitmapDrawingRect.bottom = (int) (height + top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mDrawable.setBounds(mBitmapDrawingRect);
        mDrawable.draw(canvas);
    }

    public interface OnMoveListener {
        void onStartMove();

        void onMoving();

        void onStopMove();
    }

}
