/*
 * Shows a list of marks as colored labels in which a tap selects exactly one, tracked in a
 * position-to-flag map kept beside the list. The constructors and refresh either rebuild that map
 * with every flag false or adopt one from the caller. disCheck clears one flag by title, and
 * getCheckedMarks gathers the flagged marks. A tap flags its position, clears the rest, reports
 * the tapped mark to the registered listener and redraws.
 */
package com.lanlatra.him.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlatra.him.R;
import com.lanlatra.him.adapter.bean.MarkBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarkAdapter extends BaseAdapter {

    private OnItemCheckListener onItemCheckListener;
    private Context mContext;
    private List<MarkBean> mMarks;
    /**
     * Keys are list positions from 0 to size minus one. getView unboxes each value, so every shown
     * position needs an entry.
     */
    private HashMap<Integer, Boolean> mChecks;

    public void setOnItemCheckListener(OnItemCheckListener onItemCheckListener) {
        this.onItemCheckListener = onItemCheckListener;
    }

    public MarkAdapter(Context context, List<MarkBean> marks) {
        mContext = context;
        mMarks = marks;
        resetChecks(marks.size());
    }

    /**
     * The map is adopted as given, so it must already hold an entry for each mark.
     */
    public MarkAdapter(Context context, List<MarkBean> marks, HashMap<Integer, Boolean> checks) {
        mContext = context;
        mMarks = marks;
        mChecks = checks;
    }

    /**
     * For length 3 this yields keys 0, 1 and 2, each mapped to false.
     */
    public void resetChecks(int length) {
        mChecks = new HashMap<>();
        for (int i = 0; i < length; i++) {
            mChecks.put(i, false);
        }
    }

    public void refresh(List<MarkBean> marks) {
        mMarks.clear();
        mMarks.addAll(marks);
        resetChecks(mMarks.size());
        notifyDataSetChanged();
    }

    public void refresh(List<MarkBean> marks, HashMap<Integer, Boolean> checks) {
        mMarks.clear();
        mMarks.addAll(marks);
        mChecks = checks;
        notifyDataSetChanged();
    }

    /**
     * Compares with equals and stops at the first hit: for titles a, b, a and content a, only
     * position 0 is cleared.
     */
    public void disCheck(String content) {
        for (int i = 0; i < mMarks.size(); i++) {
            MarkBean bean = mMarks.get(i);
            if (bean.getTitle().equals(content)) {
                mChecks.put(i, false);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public List<MarkBean> getCheckedMarks() {
        List<MarkBean> marks = new ArrayList<>();
        // HashMap key iteration is not guaranteed to follow index order, so the returned marks may
        // not be in list order.
        for (Integer i : mChecks.keySet()) {
            if (mChecks.get(i)) {
                marks.add(mMarks.get(i));
            }
        }
        return marks;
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mark, parent, false);
            holder.contentView = ((TextView) convertView.findViewById(R.id.item_mark_content));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        int color = 0xFFDBDBDB;
        try {
            color = Color.parseColor(mMarks.get(position).getColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unchecked rows show the mark's own color with white text. Checked rows switch to a grey
        // background and grey text.
        holder.contentView.setBackgroundColor(!mChecks.get(position) ? color : 0xFFD9D9D9);
        holder.contentView.setTextColor(!mChecks.get(position) ? Color.WHITE : 0xFFBEBEBE);
        holder.contentView.setText(mMarks.get(position).getTitle());
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single selection: for four marks and a tap on position 2, the flags become
                // false, false, true, false.
                for (int i = 0; i < mChecks.size(); i++) {
                    if (i == position) {
                        mChecks.put(i, true);
                    } else {
                        mChecks.put(i, false);
                    }
                }
                // The listener is called without a null check, so setOnItemCheckListener must be
                // called before the first tap. The flag passed is the one just set above.
                onItemCheckListener.onCheckChanged(mChecks.get(position), mMarks.get(position));
                notifyDataSetChanged();
            }
        });
        // An empty listener makes the whole row clickable, so taps outside the text are consumed
        // with no effect.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView contentView;
    }

    public interface OnItemCheckListener {
        void onCheckChanged(boolean check, MarkBean mark);
    }

}
