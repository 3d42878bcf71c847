/*
 * An ImageView kept square by measuring it as if the height spec were the width spec.
 */
package com.lanlatra.him.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose height always equals its width.
 */
public class SquareBitmapView extends ImageView {

    public SquareBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a width of exactly 300 px gives a 300 x 300 view, whatever the layout asked
        // for the height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
