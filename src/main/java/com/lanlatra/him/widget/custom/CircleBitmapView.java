/*
 * Clips its image drawing to a circular path that is rebuilt on each size change. Each draw saves
 * the canvas, clips it, lets ImageView draw, and restores the canvas, so subclasses that draw
 * after super.onDraw are not clipped.
 */
package com.lanlatra.him.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture inside the largest circle that fits the view.
 */
public class CircleBitmapView extends ImageView {

    private final Path mCircle = new Path();

    public CircleBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCircle.reset();
        // The circle is centred and uses the shorter side, so a 200 x 100 view gets a circle
        // centred at (100, 50) with radius 50, and the extra width stays empty.
        mCircle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to the saved count removes the clip before anything else draws on this canvas.
        int count = canvas.save();
        canvas.clipPath(mCircle);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
