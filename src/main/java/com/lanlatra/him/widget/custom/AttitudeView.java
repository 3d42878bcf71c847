/*
 * A LinearLayout that builds its own children in code: an ImageView for the icon followed by a
 * TextView for the text, placed along the layout's orientation.
 */
package com.lanlatra.him.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AttitudeView extends LinearLayout {
    private ImageView icon;//图标
    private TextView content;//文字

    public AttitudeView(Context context) {
        super(context);
        initView();
    }

    public AttitudeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    /**
     * Called by both constructors; both children size to their content.
     */
    private void initView() {
        icon = new ImageView(getContext());
        content = new TextView(getContext());

        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    }
}
