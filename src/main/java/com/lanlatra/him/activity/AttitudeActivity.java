/*
 * Lists attitude entries in pages fetched through AttitudeChanger, with an image shown in place of
 * the list when the first page is empty. Each onResume triggers autoRefresh, which reaches
 * listAttitude through the list listener. Load-more stays disabled until a page comes back with 20
 * items. The two handler factories split the work: the list handler replaces the contents and sets
 * the empty view, and the load handler appends.
 */
package com.lanlatra.him.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanlatra.him.R;
import com.lanlatra.him.adapter.AttitudeAdapter;
import com.lanlatra.him.adapter.control.AttitudeManager;
import com.lanlatra.him.net.changer.AttitudeChanger;
import com.lanlatra.him.widget.refresh.XListView;
import com.lanlatra.him.wrapper.JHResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttitudeActivity extends BaseActivity {

	/**
	 * Views
	 */
	private ImageView mEmptyView;

	private XListView mListView;

	/**
	 * Changer 网络交互
	 */
	private AttitudeChanger mAttitudeChanger;

	/**
	 * 数据管理
	 */
	private AttitudeManager mAttitudeManager;

	private AttitudeAdapter mAdapter;

	
	/**
	 * Page number of the latest request, reset to 1 on refresh.
	 */
	private int mPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_attitude);

		init();

		initView();
	}
	
	
	@Override
	protected void onResume() {

		super.onResume();

		mListView.autoRefresh();
		
	}

	private void init() {
		mAdapter = new AttitudeAdapter(this, new ArrayList<>());
		
		mAttitudeChanger = new AttitudeChanger();
		mAttitudeManager = new AttitudeManager();
	}

	private void initView()  {

		mEmptyView = (ImageView) findViewById(R.id.attitude_empty);

		mListView = (XListView) findViewById(R.id.attitude_list_view);
		mListView.setAdapter(mAdapter);
		
		// Off until the first response shows a full page, so the footer cannot trigger a load
		// before any data exists.
		mListView.setPullLoadEnable(false);
		
		mListView.setXListViewListener(new XListView.IXListViewListener() {
					//刷新
					@Override
					public void onRefresh() {
						listAttitude();
					}

					@Override
					public void onLoadMore() {

						loadAttitude();
					}
				});

		findViewById(R.id.attitude_x).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	// 获取第一页态度列表
	private void listAttitude() {
		mPage = 1;
		mAttitudeChanger.listAttitude(mPage, getListAttitudeHandler());
	}

	// 加载更多消息
	private void loadAttitude() {

		// A failed request gives the page back. The next refresh sets it back to 1.
		mPage++;
		mAttitudeChanger.listAttitude(mPage, getLoadAttitudeHandler());
	}
	
	private JHResponseHandler getListAttitudeHandler() {
		
		return new JHResponseHandler(this) {
			
			@Override
			public void onSuccess(JSONArray response) {
				
				super.onSuccess(response);
				
				try {
					
					// Only the first-page response decides whether the empty image is visible;
					// loading more pages never changes it.
					if(response.length() == 0) {
						
						//显示空的View
						mEmptyView.setVisibility(View.VISIBLE);
					}else {
						
						mEmptyView.setVisibility(View.GONE);
					}
					
					mAdapter.refresh(mAttitudeManager.getAttitudes(response));
					
					// Fewer than 20 items marks the last page and hides load-more; exactly 20
					// keeps it available.
					if(response.length() < 20) {
						mListView.setPullLoadEnable(false);
					}else {
						mListView.setPullLoadEnable(true);
					}
					
				} catch (JSONException e) {
					
					e.printStackTrace();
				}

				// Outside the try, so the refresh indicator stops even when parsing throws.
				mListView.stopRefresh();
			};
			
			@Override
			public void onFailure(org.json.JSONObject errorResponse) {
			
				super.onFailure(errorResponse);
				mListView.stopRefresh();
			}
		};
	}
	
	private JHResponseHandler getLoadAttitudeHandler() {
		
		return new JHResponseHandler(this) {
			
			public void onSuccess(JSONArray response) {
				
				super.onSuccess(response);
				
				try {
					
					// Appends to the existing rows, unlike the refresh handler, which replaces
					// them.
					mAdapter.load(mAttitudeManager.getAttitudes(response));
					
					if(response.length() < 20) {
						mListView.setPullLoadEnable(false);
					}else {
						mListView.setPullLoadEnable(true);
					}
					
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				
				mListView.stopLoadMore();
			};
			
			public void onFailure(org.json.JSONObject errorResponse) {
				
				super.onFailure(errorResponse);
				mPage--;
				mListView.stopLoadMore();
			};
		};
	}
}
