/*
 * A RelativeLayout kept square by measuring it, and so its children, against the width spec in
 * both directions.
 */
package com.lanlatra.him.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height always equals its width, such as the square camera window.
 */
public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Because the children are measured against the same spec, a child matching its parent's
        // height gets the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
