/*
 * Adapts a list of AttitudeBean items for a list view, one row per bean with an attitude icon,
 * prompt and time, plus either a picture or a text. refresh and load change the held list and then
 * notify the view. getView reuses rows through a ViewHolder kept in each row's tag.
 */
package com.lanlatra.him.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.him.R;
import com.lanlatra.him.adapter.bean.AttitudeBean;
import com.lanlatra.him.wrapper.MImageLoader;

import java.util.List;

public class AttitudeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The same list object the caller passed in; refresh and load change it in place, so the
     * caller sees the changes too.
     */
    private List<AttitudeBean> mBeans;

    public AttitudeAdapter(Context context, List<AttitudeBean> beans) {
        mContext = context;
        mBeans = beans;
    }

    public void refresh(List<AttitudeBean> beans) {
        // Clears and refills instead of replacing the reference, keeping the list shared with the
        // caller.
        mBeans.clear();
        mBeans.addAll(beans);
        notifyDataSetChanged();
    }

    public void load(List<AttitudeBean> beans) {
        // Appends after the existing rows; the notify redraws with the longer count.
        mBeans.addAll(beans);
        notifyDataSetChanged();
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
        // Ids are just positions, so an item's id changes when rows are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttitudeBean bean = mBeans.get(position);
        ViewHolder holder = null;
        // Only a fresh row needs its views looked up; recycled rows carry their holder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_attitude, parent, false);
            holder.type = (ImageView) convertView.findViewById(R.id.item_attitude_type);
            holder.content = (TextView) convertView.findViewById(R.id.item_attitude_content);
            holder.time = (TextView) convertView.findViewById(R.id.item_attitude_time);
            holder.picture = (ImageView) convertView.findViewById(R.id.item_attitude_picture);
            holder.text = (TextView) convertView.findViewById(R.id.item_attitude_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.type.setImageResource(bean.getAttitudeRes());
        holder.content.setText(bean.getPrompt());
        holder.time.setText(bean.getTime());
        // Type 1 shows the picture and hides the text, and any other type does the reverse; both
        // visibilities are set every time because a recycled row may last have shown the other
        // kind.
        if (bean.getType() == 1) {
            holder.picture.setVisibility(View.VISIBLE);
            holder.text.setVisibility(View.GONE);
            MImageLoader.displayImage(bean.getPicture(), holder.picture);
        } else {
            holder.picture.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(bean.getText());
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView type, picture;
        TextView content, time, text;
    }

}
