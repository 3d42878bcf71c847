/*
 * Process-wide mutable state shared between screens; each field stays null until some code assigns
 * it.
 */
package com.lanlatra.him.constant;

import com.lanlatra.him.adapter.bean.MarkBean;
import com.lanlatra.him.dao.Activity;
import com.lanlatra.him.dao.Mark;

import java.util.List;

public class GlobalConstant {
    public static List<MarkBean>          mMarkBeans;
    public static List<MarkBean>          mHotMarkBeans;
    public static Activity                mActivity;
    public static Mark                    mMark;
}
