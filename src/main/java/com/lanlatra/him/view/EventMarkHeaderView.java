/*
 * Shows the current mark from a JSON response as a header with two tap targets. Tapping the header
 * opens MarkCampActivity with the mark. Tapping the photograph button switches the pager to its
 * first page and posts the mark title over EventBus. refresh parses markcontainer with fastjson,
 * stores its mark in GlobalConstant.mMark and sets the title text. Both click handlers read that
 * global and act only after a refresh has stored a container.
 */
package com.lanlatra.him.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanlatra.him.R;
import com.lanlatra.him.activity.MarkCampActivity;
import com.lanlatra.him.activity.PagerActivity;
import com.lanlatra.him.constant.GlobalConstant;
import com.lanlatra.him.dao.Mark;
import com.lanlatra.him.dao.MarkContainer;
import com.lanlatra.him.event.MarkEvent;
import com.lanlatra.him.wrapper.MMobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMarkHeaderView {
    private TextView mContentView;
    private ImageView mPhotographView;
    private Context mContext;
    /**
     * This is non-null once refresh has seen a markcontainer key, and it gates the mark-related
     * work in both click handlers.
     */
    private MarkContainer mMarkContainer;
    private View mRootView;

    public EventMarkHeaderView(Context context) {
        mContext = context;

        initView();
    }

    private void initView() {
        mRootView = LayoutInflater
                .from(mContext).inflate(R.layout.view_event_mark_header, null);
        mContentView = (TextView) mRootView.findViewById(R.id.view_header_event_mark_content);
        mPhotographView = (ImageView) mRootView.findViewById(R.id.view_header_event_mark_photograph);

        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMarkContainer != null) {
                    Intent intent = new Intent(mContext, MarkCampActivity.class);
                    // This sends the global mark, not anything read from mMarkContainer.
                    intent.putExtra("mark", GlobalConstant.mMark);
                    mContext.startActivity(intent);
                }
            }
        });

        mPhotographView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(mContext, "home_banner_create");
                // 切换到第一个页面
                PagerActivity.mViewPager.setCurrentItem(0);

                if (mMarkContainer != null) {
                    // 通过EventBus发送当前mark的标题
                    MarkEvent markEvent = new MarkEvent(0);
                    // Reads the global mark, so a container parsed without a mark key relies on
                    // one stored by an earlier refresh.
                    markEvent.setContent(GlobalConstant.mMark.getTitle());
                    EventBus.getDefault().post(markEvent);
                }
            }
        });
    }

    public View getRootView() {
        return mRootView;
    }

    public void setPhotographVisibility(int visibility) {
        mPhotographView.setVisibility(visibility);
    }

    /**
     * Returns the parsed container, or null when the response has no markcontainer key. Unlike
     * isNull, has is true for a JSON null value, and getJSONObject then throws JSONException.
     */
    public MarkContainer refresh(JSONObject object) throws JSONException {
        if (object.has("markcontainer")) {
            JSONObject markContainerObject = object.getJSONObject("markcontainer");
            mMarkContainer = JSON.parseObject(markContainerObject.toString(), MarkContainer.class);

            // The nested mark object is stored back on the container as a JSON string and then
            // parsed into GlobalConstant.mMark. Without a mark key, the global keeps its earlier
            // value.
            if (markContainerObject.has("mark")) {
                mMarkContainer.setMark(markContainerObject.getJSONObject("mark").toString());
                GlobalConstant.mMark = JSON.parseObject(mMarkContainer.getMark(), Mark.class);
            }
            // This needs GlobalConstant.mMark set by this refresh or an earlier one. A null title
            // is shown as an empty string.
            mContentView.setText(GlobalConstant.mMark.getTitle() == null ? "" : GlobalConstant.mMark.getTitle());

            return mMarkContainer;
        }
        return null;
    }
}
