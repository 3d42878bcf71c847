/*
 * Draws a coloured ring over the round picture that CircleBitmapView clips. The ring is a stroke
 * of fixed screen thickness, and setColor changes only its colour and triggers a redraw. The ring
 * is drawn after the parent's clip has been restored, so the clip does not cut it.
 */
package com.lanlatra.him.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A round avatar with a coloured ring, which tells the conversation's state at a glance: the
 * partner's gender colour, or grey once the conversation is due.
 */
public class AvatarView extends CircleBitmapView {

    private final Paint mRing = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRing.setStyle(Paint.Style.STROKE);
        // The width is 3 dp turned into pixels; on a density of 2 the stroke is 6 px wide.
        mRing.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param color a resolved colour (not a resource id) for the ring
     */
    public void setColor(int color) {
        mRing.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The picture goes down first and the ring is painted on top of it.
        super.onDraw(canvas);
        // The stroke is centred on the circle, so the radius is pulled in by half its width to
        // keep the whole ring inside the view.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mRing.getStrokeWidth() / 2;
        // For example, a 100 x 100 view with a 6 px stroke gives a radius of 50 - 3 = 47, so the
        // ring covers radii 44 to 50.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mRing);
    }
}
