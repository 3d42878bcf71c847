/*
 * A Button whose three constructors each set its typeface to what BaseApplication.createFont
 * returns for the context's assets.
 */
package com.lanlatra.him.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lanlatra.him.BaseApplication;

public class BaseButton extends Button {

    public BaseButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setFont(context);
    }

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFont(context);
    }

    public BaseButton(Context context) {
        super(context);
        this.setFont(context);
    }
    
    private void setFont(Context context) {
        // Runs after the superclass constructor, so it replaces any typeface set from XML
        // attributes.
        this.setTypeface(BaseApplication.createFont(context.getAssets()));
    }

}
