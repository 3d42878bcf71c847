/*
 * A ViewPager that, on its first page only, lets one chosen child keep touches that start over it
 * instead of intercepting them for paging. The child is chosen by id through
 * setDisallowInterceptChild, and each intercept check looks it up and compares the touch with its
 * visible bounds.
 */
package com.lanlatra.him.widget.custom;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CustomViewPager extends ViewPager {

    /**
     * Pixels per dp, used to widen the hit area by 20 dp above the child.
     */
    private final float density = getResources().getDisplayMetrics().density;//系数

    private int resId;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (getCurrentItem() != 0) {
            return super.onInterceptTouchEvent(ev);
        }
        View v = findViewById(resId);
        if (v != null) {
            Rect rect = new Rect();
            v.getGlobalVisibleRect(rect);
            // window coordinates -> this pager's, which the event's x and y are in
            int[] location = new int[2];
            getLocationInWindow(location);
            rect.offset(-location[0], -location[1]);
            float eventX = ev.getX();
            float eventY = ev.getY();
            Log.i("temp", "top:" + rect.top+" bottom:"+rect.bottom+" left:"+rect.left+" right:"+rect.right+" eventX:"+eventX+" eventY:"+eventY);
            // The bounds are strict, with the top edge moved 20 dp up: at density 2, a touch 39 px
            // above the child still counts.
            if (eventX> rect.left && eventX < rect.right
                    && eventY > rect.top-20 * density && eventY < rect.bottom + 0 * density) {
                this.requestDisallowInterceptTouchEvent(true);
                Log.i("temp", "touch listView.");
                return false;
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        } else {
            return super.onInterceptTouchEvent(ev);
        }

    }


    public void setDisallowInterceptChild(int resId) {
        this.resId = resId;
    }
}
