/*
 * A TextView whose three constructors each set its typeface to what BaseApplication.createBoldFont
 * returns for the context's assets.
 */
package com.lanlatra.him.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanlatra.him.BaseApplication;

public class MarkTextView extends TextView {

    public MarkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setFont(context);
    }

    public MarkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFont(context);
    }

    public MarkTextView(Context context) {
        super(context);
        this.setFont(context);
    }
    
    private void setFont(Context context) {
        // Runs after the superclass constructor, so it replaces any typeface or text style set
        // from XML attributes.
        this.setTypeface(BaseApplication.createBoldFont(context.getAssets()));
    }

}
