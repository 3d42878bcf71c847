/*
 * A TextView whose marquee keeps running even while another view holds the real focus, because the
 * focus check that the marquee depends on always passes.
 */
package com.lanlatra.him.widget.anim;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A single-line text that scrolls without focus. Its layout sets singleLine and ellipsize
 * marquee; a TextView runs the marquee only while focused, so this one always reports focus.
 */
public class MarqueeText extends TextView {

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
