/*
 * Shows a paged list of discover entries fetched through DiscoverChanger. onCreate builds the data
 * helpers and the list, then starts a pull-to-refresh whose listener calls refreshDiscover to
 * request page 1; reaching the end of the list calls loadDiscover for the next page. Both share
 * mPage. Their response handlers turn the JSON into items through DiscoverManager, then replace or
 * append them in the adapter. Further loading stays enabled only while each response carries a
 * full page of 20 "notHotMarks".
 */
package com.lanlatra.him.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanlatra.him.R;
import com.lanlatra.him.adapter.DiscoverAdapter;
import com.lanlatra.him.adapter.control.DiscoverManager;
import com.lanlatra.him.net.changer.DiscoverChanger;
import com.lanlatra.him.widget.refresh.XListView;
import com.lanlatra.him.wrapper.JHResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：发现
 */
public class DiscoverActivity extends BaseActivity {

    private XListView mListView; // 相册列表
    private DiscoverAdapter mAdapter; // 相册适配类
    private DiscoverChanger mDiscoverChanger; // 更新类
    private DiscoverManager mDiscoverManager; // 发现数据管理类
    /**
     * Last page requested; a refresh sets it to 1, each load-more raises it, and it is lowered
     * again if that load fails.
     */
    private int mPage;  // 页数

    /**
     * 初始化Activity
     *
     * @param savedInstanceState 数据包
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        init();
        initView();
        // Must come after initView, because mListView is only assigned in initList; the refresh it
        // starts reaches refreshDiscover through the list listener.
        mListView.autoRefresh();
    }

    /**
     * 初始化数据层
     */
    private void init() {
        mDiscoverChanger = new DiscoverChanger();
        mDiscoverManager = new DiscoverManager();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        initActionBar();
        initList();
    }

    /**
     * 初始化导航条
     */
    private void initActionBar() {
        // 关闭
        findViewById(R.id.find_x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscoverActivity.this.finish();
            }
        });
    }

    /**
     * 初始化列表
     */
    private void initList() {
        mListView = (XListView) findViewById(R.id.find_list_view);
        mAdapter = new DiscoverAdapter(this, new ArrayList<>());
        mListView.setAdapter(mAdapter);
        // Load-more stays off until a refresh response shows a full page.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshDiscover();
            }

            @Override
            public void onLoadMore() {
                loadDiscover();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen together with a child that returns result code 1 for request code 0;
        // MarkCampActivity's shoot button sets result 1 before finishing.
        if (requestCode == 0 && resultCode == 1) {
            DiscoverActivity.this.finish();
        }
    }

    /**
     * 刷新discover列表
     */
    private void refreshDiscover() {
        // A refresh always restarts from page 1, so the next load-more asks for page 2.
        mPage = 1;
        mDiscoverChanger.listAllMark(mPage, getRefreshDiscoverHandler());
    }

    /**
     * 加载更多discover
     */
    private void loadDiscover() {
        mPage++;
        mDiscoverChanger.listAllMark(mPage, getLoadDiscoverHandler());
    }

    /**
     * 获得刷新画册HandlerListener
     *
     * @return 刷新画册HandlerListener
     */
    private JHResponseHandler getRefreshDiscoverHandler() {
        return new JHResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // The adapter content is replaced before the size check; if parsing throws,
                    // the list and the load-more setting stay as they were, but the refresh
                    // indicator is still stopped below.
                    mAdapter.refresh(mDiscoverManager.getRefreshDiscovers(response));
                    // A page shorter than 20 entries is taken as the last one: 12 entries turn
                    // load-more off, 20 turn it on.
                    if (response.getJSONArray("notHotMarks").length() < 20) {
                        mListView.setPullLoadEnable(false);
                    } else {
                        mListView.setPullLoadEnable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mListView.stopRefresh();

            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                super.onFailure(errorResponse);
                mListView.stopRefresh();
            }
        };
    }

    /**
     * 获得加载更多画册HandlerListener
     *
     * @return 加载更多画册HandlerListener
     */
    private JHResponseHandler getLoadDiscoverHandler() {
        return new JHResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // Appends to the existing items rather than replacing them.
                    mAdapter.load(mDiscoverManager.getLoadDiscovers(response));
                    if (response.getJSONArray("notHotMarks").length() < 20) {
                        mListView.setPullLoadEnable(false);
                    } else {
                        mListView.setPullLoadEnable(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mListView.stopLoadMore();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Undoes the increment from loadDiscover so the next attempt asks for the same
                // page: a failure on page 3 sets mPage back to 2, and the retry requests 3 again.
                mPage--;
                mListView.stopLoadMore();
            }
        };
    }

}
