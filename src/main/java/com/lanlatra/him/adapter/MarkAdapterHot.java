/*
 * Shows marks as horizontal tag labels prefixed with #, coloring checked ones with a highlight
 * color resolved once at construction. A Boolean list, kept index for index with the mark list,
 * holds the check state, and each method that replaces or extends the marks rebuilds or pads it. A
 * tap on a label toggles it and clears all others. addCheckMark toggles one mark without touching
 * the rest, and checkMark selects marks by title substring. getCheckedMarks reads the result.
 */
package com.lanlatra.him.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlatra.him.R;
import com.lanlatra.him.adapter.bean.MarkBean;
import com.lanlatra.him.wrapper.MMobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MarkAdapterHot extends BaseAdapter {

    private Context mContext;
    private List<MarkBean> mMarks;
    /**
     * Must stay the same length as mMarks, since handle and getCheckedMarks index both lists
     * together.
     */
    private List<Boolean> mChecks; // 每个mark是否选中

    private int mSelectedColor;
    private int mNormalColor;

    public MarkAdapterHot(Context context, List<MarkBean> marks) {
        mContext = context;
        this.mMarks = marks;

        resetChecks();

        // Both colors are resolved once here and reused for every row in handle.
        mSelectedColor = mContext.getResources().getColor(R.color.blue_text2);
        mNormalColor = mContext.getResources().getColor(R.color.white);
    }

    /**
     * 重置mChecks
     */
    private void resetChecks() {
        mChecks = new ArrayList<>();
        for (int i = 0; i < mMarks.size(); i++) {
            mChecks.add(false);
        }
    }

    // 选中（反选）
    public void addCheckMark(int position) {
        // Unlike a tap in handle, this leaves the other marks as they are, so several marks can
        // end up checked.
        mChecks.set(position, !mChecks.get(position));
        notifyDataSetChanged();
    }

    // 选中标题包含tag的mark
    public void checkMark(String tag) {
        for (int i = 0; i < mMarks.size(); i++) {
            MarkBean bean = mMarks.get(i);
            // Substring match: tag ca checks cat and scar and unchecks dog.
            if (bean.getTitle().contains(tag)) {
                mChecks.set(i, true);
            } else {
                mChecks.set(i, false);
            }
        }
        notifyDataSetChanged();
    }

    public void updateTags(List<MarkBean> tags) {
        // The given list is held directly rather than copied, and every check is cleared.
        this.mMarks = tags;
        resetChecks();
        // The Handler binds to the calling thread's Looper, so this must run on a looper thread.
        // The redraw happens on that loop's next pass rather than immediately.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public void addTags(List<MarkBean> tags) {
        // Appends to whatever list is currently held, which may be one the caller passed in.
        this.mMarks.addAll(tags);
        // 新增的mark默认不选中
        while (mChecks.size() < mMarks.size()) {
            mChecks.add(false);
        }
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public List<MarkBean> getTags() {
        // Returns the live list, not a copy.
        return mMarks;
    }

    @Override
    public int getCount() {
        return mMarks.size();
    }

    @Override
    public Object getItem(int position) {
        return mMarks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mark_horizontal, null);
            viewHolder = new ViewHolder();
            viewHolder.mark = ((TextView) convertView.findViewById(R.id.mark_horizontal_text));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        handle(viewHolder, position);
        return convertView;
    }

    public List<MarkBean> getCheckedMarks() {
        List<MarkBean> markBeans = new ArrayList<>();
        for (int i = 0; i < mChecks.size(); i++) {
            if (mChecks.get(i)) {
                markBeans.add(mMarks.get(i));
            }
        }
        return markBeans;
    }

    private class ViewHolder {
        TextView mark;
    }

    private void handle(final ViewHolder holder, final int position) {
        final MarkBean bean = mMarks.get(position);
        holder.mark.setText("#".concat(bean.getTitle()));
        holder.mark.setTextColor(mChecks.get(position) ? mSelectedColor : mNormalColor);
        holder.mark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(mContext, "camera_tag_choose");
                holder.mark.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake_anim));
                // Tapping a checked tag unchecks it and leaves none checked. Tapping an unchecked
                // tag checks it and unchecks all others.
                for (int i = 0; i < mChecks.size(); i++) {
                    if (i == position) {
                        mChecks.set(i, !mChecks.get(i));
                    } else {
                        mChecks.set(i, false);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }
}
