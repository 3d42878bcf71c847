/*
 * Builds the home-list header for the current activity from a JSON response. When there is no
 * activity, it collapses the block. Otherwise it parses the activity with fastjson, publishes it
 * through GlobalConstant.mActivity, shows its cover and title, and fills two preview slots from
 * the first two entries of activityEvents. Each slot shows either an image thumbnail or a text
 * line, depending on the event type. Tapping the block logs an analytics event and opens
 * ActivityCampActivity with the parsed activity, which refresh must have set first.
 */
package com.lanlatra.him.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanlatra.him.R;
import com.lanlatra.him.activity.ActivityCampActivity;
import com.lanlatra.him.constant.EventType;
import com.lanlatra.him.constant.GlobalConstant;
import com.lanlatra.him.dao.Activity;
import com.lanlatra.him.dao.Event;
import com.lanlatra.him.dao.Mark;
import com.lanlatra.him.wrapper.MImageLoader;
import com.lanlatra.him.wrapper.MMobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventActivityHeaderView {
    private View mActivityRootView;
    private ImageView mActivityPicture0;
    private ImageView mActivityPicture1;
    private ImageView mActivityPicture2;
    private View mActivityView;
    private TextView mActivityContent;
    private TextView mActivityText1;
    private TextView mActivityText2;

    private Context mContext;

    /**
     * Set by refresh. It stays null until a response carries an activity, and a later refresh
     * without an activity does not clear it.
     */
    private Activity mActivity;

    public EventActivityHeaderView(Context context) {
        mContext = context;

        initView();
    }

    private void initView() {
        mActivityRootView = LayoutInflater
                .from(mContext).inflate(R.layout.view_event_actvity_header, null);
        mActivityView = mActivityRootView.findViewById(R.id.view_activity_header);
        mActivityContent = (TextView) mActivityRootView.findViewById(R.id.view_activity_header_content);
        mActivityText1 = (TextView) mActivityRootView.findViewById(R.id.view_activity_header_text_1);
        mActivityText2 = (TextView) mActivityRootView.findViewById(R.id.view_activity_header_text_2);
        mActivityPicture0 = (ImageView) mActivityRootView.findViewById(R.id.view_activity_header_picture_0);
        mActivityPicture1 = (ImageView) mActivityRootView.findViewById(R.id.view_activity_header_picture_1);
        mActivityPicture2 = (ImageView) mActivityRootView.findViewById(R.id.view_activity_header_picture_2);

        // The analytics event is logged on every tap, even before any activity is loaded.
        mActivityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MMobclickAgent.onEvent(mContext, "home_activity_detail");
                if (mActivity != null) {
                    Intent intent = new Intent(mContext, ActivityCampActivity.class);
                    // This is the dao Activity model, not android.app.Activity. Putting it in an
                    // extra requires it to be Serializable or Parcelable.
                    intent.putExtra("activity", mActivity);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    public View getRootView() {
        return mActivityRootView;
    }

    public View getView() {
        return mActivityView;
    }

    /**
     * Expects a non-null object. A present but non-object activity, or a non-array activityEvents,
     * makes getJSONObject or getJSONArray throw JSONException.
     */
    public void refresh(JSONObject object) throws JSONException {

        // isNull is true both when the key is missing and when its value is JSON null, so either
        // case collapses the block to zero height.
        if (object.isNull("activity")) {
            // 没有活动的时候高度设置为0
            mActivityView.getLayoutParams().height = 0;
            mActivityView.requestLayout();
        } else {

            // Replacing the params restores wrap-content height after an earlier refresh set the
            // height to 0.
            mActivityView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            mActivityView.requestLayout();
            JSONObject activityObject = object.getJSONObject("activity");
            // 保存返回的活动信息
            mActivity = JSON.parseObject(activityObject.toString(), Activity.class);
            // This is a static field, so the value is shared beyond this view and replaced on each
            // refresh that carries an activity.
            GlobalConstant.mActivity = mActivity;
            // 添加图片 封面
            mActivityPicture0.setVisibility(View.VISIBLE);
            mActivityContent.setText(mActivity.getTitle());
            // 封面图
            MImageLoader.displayImage(mActivity.getForcast_coverMediumUrl(), mActivityPicture0);

            // When activityEvents is missing or null, both slots keep whatever visibility and
            // content the previous refresh left.
            if (!object.isNull("activityEvents")) {
                JSONArray eventsArray = object.getJSONArray("activityEvents");
                // 解析活动下的事件
                List<Event> events = JSON.parseArray(eventsArray.toString(), Event.class);
                // Slot 1 comes from events[0]. An event type other than PICTURE or TEXT leaves the
                // slot as it was.
                if (events.size() > 0) {
                    if (EventType.PICTURE.equals(events.get(0).getEventType())) {
                        // 第一个位置为图片的时候，显示第一个位置
                        mActivityPicture1.setVisibility(View.VISIBLE);
                        mActivityText1.setVisibility(View.INVISIBLE);
                        MImageLoader.displayImage(events.get(0).getImageThumbUrl(), mActivityPicture1);
                    }
                    if (EventType.TEXT.equals(events.get(0).getEventType())) {
                        // 第一个位置为文字的时候，显示第一个位置
                        mActivityText1.setVisibility(View.VISIBLE);
                        mActivityPicture1.setVisibility(View.INVISIBLE);
                        String text = events.get(0).getContent();
                        // Empty content falls back to the first mark's title. This needs getMarks
                        // to parse to at least one mark, or get(0) throws.
                        if (TextUtils.isEmpty(text)) {
                            List<Mark> marks = JSON.parseArray(events.get(0).getMarks(), Mark.class);
                            text = marks.get(0).getTitle();
                        }
                        mActivityText1.setText(text);
                    }
                } else {
                    // With an empty list both slots are hidden here, and the size check below
                    // hides slot 2 again.
                    mActivityPicture1.setVisibility(View.INVISIBLE);
                    mActivityPicture2.setVisibility(View.INVISIBLE);
                    mActivityText1.setVisibility(View.INVISIBLE);
                    mActivityText2.setVisibility(View.INVISIBLE);
                }

                // Example: with exactly one event, slot 1 is filled above and the else branch
                // below hides slot 2.
                if (events.size() > 1) {
                    if (EventType.PICTURE.equals(events.get(1).getEventType())) {
                        // 第二个位置为图片的时候，显示第二个位置
                        mActivityPicture2.setVisibility(View.VISIBLE);
                        mActivityText2.setVisibility(View.INVISIBLE);
                        MImageLoader.displayImage(events.get(1).getImageThumbUrl(), mActivityPicture2);
                    }
                    if (EventType.TEXT.equals(events.get(1).getEventType())) {
                        // 第二个位置为文字的时候，显示第二个位置
                        mActivityText2.setVisibility(View.VISIBLE);
                        mActivityPicture2.setVisibility(View.INVISIBLE);
                        String text = events.get(1).getContent();
                        // Same fallback as slot 1: the first mark's title, which requires a
                        // non-empty marks array.
                        if (TextUtils.isEmpty(text)) {
                            List<Mark> marks = JSON.parseArray(events.get(1).getMarks(), Mark.class);
                            text = marks.get(0).getTitle();
                        }
                        mActivityText2.setText(text);
                    }
                } else {
                    mActivityPicture2.setVisibility(View.INVISIBLE);
                    mActivityText2.setVisibility(View.INVISIBLE);
                }

            }
        }
    }

}
