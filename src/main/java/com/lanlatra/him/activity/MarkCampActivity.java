/*
 * Shows, as a paged list, the photo events tagged with one mark, which is passed in as the "mark"
 * intent extra. onCreate reads the mark, builds the action bar and the list, then starts a
 * refresh. refreshEvents loads page 1 and loadMoreEvents the next page, both through MarkChanger
 * and EventManager and sharing mPage. The action bar scrolls to the top, closes the screen or
 * opens a share sheet. The shoot button posts a MarkEvent with the mark's title, moves the main
 * pager to its first page and finishes with result 1.
 */
package com.lanlatra.him.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.him.R;
import com.lanlatra.him.adapter.EventAdapter;
import com.lanlatra.him.adapter.control.EventManager;
import com.lanlatra.him.dao.Mark;
import com.lanlatra.him.event.MarkEvent;
import com.lanlatra.him.fragment.SocializeFragment;
import com.lanlatra.him.net.changer.MarkChanger;
import com.lanlatra.him.widget.refresh.XListView;
import com.lanlatra.him.wrapper.JHResponseHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：画册场景
 */
public class MarkCampActivity extends BaseActivity {

    private ImageView mEmptyView; // 空视图占位符
    private XListView mListView; // 事件列表
    private EventAdapter mAdapter; // 事件列表适配器
    private MarkChanger mMarkChanger;   // 画册数据层
    private EventManager mEventManager;
    /**
     * Read once in init and used by initView and every request, so the "mark" extra must be
     * supplied.
     */
    private Mark mMark; // 画册
    /**
     * Set to 1 by a refresh, raised by each load-more, and lowered again when that load fails.
     */
    private int mPage;  // 页数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark_camp);
        init();
        initView();
        mListView.autoRefresh();
    }

    /**
     * 初始化逻辑层
     */
    private void init() {
        mMarkChanger = new MarkChanger();
        mEventManager = new EventManager(this);
        // getSerializableExtra returns null when the extra is absent, and initView dereferences
        // the result without a check.
        mMark = (Mark) getIntent().getSerializableExtra("mark");
    }

    /**
     * 初始化View
     */
    private void initView() {
        mEmptyView = (ImageView) findViewById(R.id.mark_camp_empty);
        // 初始化导航条
        TextView actionTitle = (TextView) findViewById(R.id.mark_camp_action_title);
        // A mark titled "cats" shows as "#cats".
        actionTitle.setText("#".concat(mMark.getTitle()));
        findViewById(R.id.mark_camp_action_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the action bar jumps the list back to its first row.
                mListView.setSelection(0);
            }
        });
        findViewById(R.id.mark_camp_action_x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.mark_camp_action_share).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SocializeFragment socializeFragment = new SocializeFragment();
                Bundle bundle = new Bundle();
                // The mark title serves as both the share title and the summary; the mark's share
                // URL and use count go along with it.
                bundle.putInt("parent_type", SocializeFragment.CK_MARK_TITLE);
                bundle.putInt("type", SocializeFragment.MARK);
                bundle.putString("title", mMark.getTitle());
                bundle.putString("summary", mMark.getTitle());
                bundle.putString("url", mMark.getShareUrl());
                bundle.putInt("count", mMark.getUseCount());
                socializeFragment.setArguments(bundle);
                socializeFragment.show(getSupportFragmentManager(), null);
            }
        });
        // 初始化拍摄按钮
        findViewById(R.id.mark_camp_photograph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the mark's title on the default bus so that subscribers elsewhere get it
                // before this screen closes.
                MarkEvent markEvent = new MarkEvent(0);
                markEvent.setContent(mMark.getTitle());
                EventBus.getDefault().post(markEvent);
                // PagerActivity.mViewPager is a static field used directly, so PagerActivity must
                // already have set it.
                PagerActivity.mViewPager.setCurrentItem(0);
                // Result 1 lets the calling screen close as well; DiscoverActivity finishes when
                // it gets result 1 for request code 0.
                MarkCampActivity.this.setResult(1);
                MarkCampActivity.this.finish();
            }
        });
        initListView();
    }

    /**
     * 初始化列表
     */
    private void initListView() {
        mListView = (XListView) findViewById(R.id.mark_camp_list_view);
        mAdapter = new EventAdapter(this, new ArrayList<>(), EventAdapter.PARENT_MARK_CAMP);
        mListView.setAdapter(mAdapter);
        mListView.setAutoLoadEnable(false);
        // Load-more stays off until a refresh returns a full page.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshEvents();
            }

            @Override
            public void onLoadMore() {
                loadMoreEvents();
            }
        });
    }

    /**
     * 刷新相片事件
     */
    private void refreshEvents() {
        mPage = 1;
        mMarkChanger.getEventsByMark(mPage, mMark.getId(), new JHResponseHandler(this) {
            @Override
            public void onSuccess(JSONArray response) {
                super.onSuccess(response);
                // Only the refresh result shows or hides the empty placeholder; load-more never
                // changes it.
                if (response.length() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                }
                try {
                    mAdapter.refresh(mEventManager.getEventBeans(response, false));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mListView.stopRefresh();
                // Fewer than 20 events marks the last page: 7 events turn load-more off, 20 turn
                // it on.
                if (response.length() < 20){
                    mListView.setPullLoadEnable(false);
                }else{
                    mListView.setPullLoadEnable(true);
                }
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                super.onFailure(errorResponse);
                mListView.stopRefresh();
            }
        });

    }

    /**
     * 加载更多相片事件
     */
    private void loadMoreEvents() {
        mPage++;
        mMarkChanger.getEventsByMark(mPage, mMark.getId(), new JHResponseHandler(this) {
            @Override
            public void onSuccess(JSONArray response) {
                super.onSuccess(response);
                try {
                    // Appends the new events after the existing ones.
                    mAdapter.loadMore(mEventManager.getEventBeans(response, false));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mListView.stopLoadMore();
                if (response.length() < 20){
                    mListView.setPullLoadEnable(false);
                }else{
                    mListView.setPullLoadEnable(true);
                }
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                super.onFailure(errorResponse);
                // Reverts the increment so a retry asks for the same page: a failure on page 2
                // sets mPage back to 1, and the next load requests 2 again.
                mPage--;
                mListView.stopLoadMore();
            }
        });

    }

}
