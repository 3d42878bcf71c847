/*
 * Base for list adapters that also take updates as a BaseBean through updateBeans.
 */
package com.lanlatra.him.adapter;

import android.widget.BaseAdapter;

import com.lanlatra.him.adapter.bean.BaseBean;

public abstract class AbstractAdapter extends BaseAdapter {

    public abstract void updateBeans(BaseBean bean);

}
