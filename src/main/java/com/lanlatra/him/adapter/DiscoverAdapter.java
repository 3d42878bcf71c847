/*
 * Backs a list of discover entries with two row kinds: mark rows showing an icon, text and a
 * colored user count, and label rows. Each bean's getType picks the row kind, and getView inflates
 * or reuses a row for that kind. handleMark fills mark rows, and tapping one opens
 * MarkCampActivity for that row's mark. refresh and load change the held list in place and then
 * notify the attached list view.
 */
package com.lanlatra.him.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.him.R;
import com.lanlatra.him.activity.DiscoverActivity;
import com.lanlatra.him.activity.MarkCampActivity;
import com.lanlatra.him.adapter.bean.DiscoverBean;
import com.lanlatra.him.wrapper.MImageLoader;
import com.lanlatra.him.wrapper.MMobclickAgent;

import java.util.List;

public class DiscoverAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so refresh and load also change the list the caller passed to the
     * constructor.
     */
    private List<DiscoverBean> mBeans;

    public DiscoverAdapter(Context context, List<DiscoverBean> beans) {
        mContext = context;
        mBeans = beans;
    }

    /**
     * The held list is cleared before adding, so beans must be a different list from the held one,
     * or the result is empty.
     */
    public void refresh(List<DiscoverBean> beans) {
        mBeans.clear();
        mBeans.addAll(beans);
        notifyDataSetChanged();
    }

    public void load(List<DiscoverBean> beans) {
        mBeans.addAll(beans);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The type also serves as the recycler bin index, so every bean's getType must return 0 or
        // 1 to match getViewTypeCount.
        return mBeans.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return mBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return mBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with a bean across refresh or load.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DiscoverBean bean = mBeans.get(position);
        ViewHolder holder = null;
        ViewHolderLabel holderLabel = null;
        // A recycled view only comes back for the same view type, so the tag cast below gets the
        // holder created here for that type.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 0:
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discover, null);
                    holder.icon = ((ImageView) convertView.findViewById(R.id.item_discover_0_icon));
                    holder.content = ((TextView) convertView.findViewById(R.id.item_discover_0_content));
                    holder.userCount = ((TextView) convertView.findViewById(R.id.item_discover_0_user_count));
                    convertView.setTag(holder);
                    break;
                case 1:
                    holderLabel = new ViewHolderLabel();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discover_label, null);
                    holderLabel.content = ((TextView) convertView.findViewById(R.id.item_discover_1_content));
                    convertView.setTag(holderLabel);
                    break;
            }
        } else {
            // Only mark rows need their holder back, since label rows have nothing bound
            // afterwards.
            switch (getItemViewType(position)) {
                case 0:
                    holder = (ViewHolder) convertView.getTag();
                    break;
            }
        }
        switch (getItemViewType(position)) {
            case 0:
                handleMark(holder, bean);
                assert convertView != null;
                // The listener is replaced on every bind, so a recycled row opens the mark of its
                // current bean rather than the one it first showed.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MMobclickAgent.onEvent(mContext, "discover_cell_click");
                        // The mark extra goes to MarkCampActivity with request code 0. The context
                        // is cast to DiscoverActivity, so the adapter must be built with one, or
                        // the tap throws ClassCastException.
                        Intent intent = new Intent(mContext, MarkCampActivity.class);
                        intent.putExtra("mark", bean.getMark());
                        ((DiscoverActivity) mContext).startActivityForResult(intent, 0);
                    }
                });
                break;
            case 1:
                break;
        }
        return convertView;
    }

    private void handleMark(ViewHolder holder, final DiscoverBean bean) {
        MImageLoader.displayImage(bean.getIcon(), holder.icon);
        holder.content.setText(bean.getContent());
        holder.userCount.setText(bean.getUserCount());
        // Light grey fallback: if parseColor throws for an unknown or absent color string, this
        // value stays and the exception is only logged.
        int color = 0xFFDBDBDB;
        try {
            color = Color.parseColor(bean.getColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.userCount.setTextColor(color);
    }

    private class ViewHolderLabel {
        TextView content;
    }

    private class ViewHolder {
        ImageView icon;
        TextView content;
        TextView userCount;
    }
}
