/*
 * Shows one campaign, read from the "activity" intent extra, with a parallax header, a description
 * header and a paged list of related events fetched through ActiveChanger. onCreate reads the
 * extra first and builds both headers before the list, because initListView attaches their root
 * views. Each onResume triggers autoRefresh, which reaches refreshEvents through the parallax
 * listener; scrolling to the bottom calls loadEvents for the next page. A scroll listener fades
 * the action bar in as the header scrolls away.
 */
package com.lanlatra.him.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.lanlatra.him.R;
import com.lanlatra.him.adapter.EventAdapter;
import com.lanlatra.him.adapter.control.EventManager;
import com.lanlatra.him.dao.Activity;
import com.lanlatra.him.event.ActivityCampEvent;
import com.lanlatra.him.fragment.SocializeFragment;
import com.lanlatra.him.net.changer.ActiveChanger;
import com.lanlatra.him.utils.TimeUtils;
import com.lanlatra.him.view.ActivityDescriptionHeaderView;
import com.lanlatra.him.view.ActivityHeaderView;
import com.lanlatra.him.widget.refresh.ParallaxListView;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.lanlatra.him.wrapper.MImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCampActivity extends BaseActivity {

	/**
	 * Read from the "activity" intent extra. initView dereferences it right away, so starting this
	 * screen without that extra fails.
	 */
	public Activity mActivity;

	private ParallaxListView mListView;

	private EventAdapter mAdapter;

	private ActiveChanger mActiveChanger;

	/**
	 * action bar views
	 */
	private View mActionBackgroundView;

	private TextView mActionTitleView;

	/**
	 * Number of the last requested page: refreshEvents sets it to 1 and loadEvents increments it
	 * before each request.
	 */
	public  int mPage;

	private ActivityHeaderView mActivityHeaderView;

	private ActivityDescriptionHeaderView mHeaderDescriptionView;

	private EventManager mEventManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_camp);

		// init must come first, since initView reads mActivity and uses mActiveChanger through the
		// list listeners.
		init();

		initView();

	}

	private void init() {

		mActivity = (Activity) getIntent().getSerializableExtra("activity");

		mActiveChanger = new ActiveChanger();

		mEventManager = new EventManager(this);
	}

	private void initView() {

		// init headers
		mActivityHeaderView = new ActivityHeaderView(this);

		// Remaining time is end time minus the current second. For example, an end of 1000 with
		// now at 400 passes 600 to getRemainCHZ.
		mActivityHeaderView.setTime(
				TimeUtils.getRemainCHZ(mActivity.getEndTime() - TimeUtils.currentSecond()));

		mActivityHeaderView.setTitle(mActivity.getTitle());
		mActivityHeaderView.setUseCount(String.format(getString(R.string.take_part_in),
				mActivity.getUseCount()));

		mHeaderDescriptionView = new ActivityDescriptionHeaderView(this);
		mHeaderDescriptionView.setContent(mActivity.getContent());

		mActionBackgroundView = findViewById(R.id.activity_camp_action_background);
		mActionTitleView = (TextView) findViewById(R.id.activity_action_title);
		mActionTitleView.setText(mActivity.getTitle());

		// Called only after both header views exist, because initListView adds their root views to
		// the list.
		initListView();


		findViewById(R.id.activity_camp_action_bar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap anywhere on the action bar jumps the list back to the top.
				mListView.setSelection(0);
			}
		});


		findViewById(R.id.activity_camp_action_x).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//share
		findViewById(R.id.activity_camp_action_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				//show share Dialog Fragment
				SocializeFragment socializeFragment = new SocializeFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("parent_type", SocializeFragment.CK_ACTIVITY_TITLE);
				bundle.putInt("type", SocializeFragment.ACTIVITY);

				bundle.putString("title", mActivity.getTitle());
				bundle.putString("summary", mActivity.getTitle());
				bundle.putString("url", mActivity.getShareUrl());
				bundle.putInt("count", mActivity.getUseCount());

				socializeFragment.setArguments(bundle);
				socializeFragment.show(getSupportFragmentManager(), null);
			}
		});

		//Attend photograph Activity
		findViewById(R.id.activity_camp_photograph).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Closes this screen and posts ActivityCampEvent on the default EventBus, for
				// whichever subscriber handles the photograph step.
				finish();

				EventBus.getDefault().post(new ActivityCampEvent());
			}
		});
	}

	private void initListView() {

		mListView = (ParallaxListView) findViewById(R.id.activity_camp_list_view);

		mListView.setParallaxRes(R.drawable.head_picture);

		//headers
		mListView.addParallaxHeader(mActivityHeaderView.getRootView());

		mListView.addHeaderView(mHeaderDescriptionView.getRootView());

		// init adapter
		mAdapter = new EventAdapter(this, new ArrayList<>(), EventAdapter.PARENT_ACTIVITY_CAMP);

		mListView.setAdapter(mAdapter);


		// paralax listview
		MImageLoader.displayImage(mActivity.getCoverMediumUrl(), mListView.getParallaxImageView());

		// Pull-to-refresh reloads page 1, and reaching the end loads the next page.
		mListView.setOnParallaxListViewListener(new ParallaxListView.OnParallaxListViewListener() {
			@Override
			public void onRefresh() {

				refreshEvents();
			}

			@Override
			public void onLoad() {

				loadEvents();
			}
		});

		mListView.setOnScrollListener(new ParallaxListView.OnScrollListener() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// While the parallax header is the first visible row, the background alpha is the
				// fraction of it scrolled off. For example, top -150 and height 300 give 0.5, and
				// a positive top is clamped to 0. The title stays hidden until the header is gone,
				// then both become opaque.
				if (firstVisibleItem < 1) {
					float alpha = -mListView.getChildAt(0).getTop() / (float) mListView.getChildAt(0).getHeight();
					alpha = Math.max(alpha , 0);
					mActionBackgroundView.setAlpha(alpha);
					mActionTitleView.setAlpha(0);
				} else {
					mActionBackgroundView.setAlpha(1);
					mActionTitleView.setAlpha(1);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 every time the screen comes back into view.
		mListView.autoRefresh();
	}

	/**
	 * 刷新活动相关的Event
	 */
	private void refreshEvents() {

		// Resets to page 1, and the result replaces the adapter's contents instead of adding to
		// them.
		mPage = 1;
		mActiveChanger.getEventsByActivity(mPage, mActivity.getId(), new JHResponseHandler(ActivityCampActivity.this) {
			@Override
			public void onSuccess(JSONArray response) {
				super.onSuccess(response);

				try {
					mAdapter.refresh(mEventManager.getEventBeans(response, false));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A response shorter than 20 items is treated as the last page, which disables
				// further loading.
				if (response.length() < 20) {
					mListView.setHaveMore(false);
				} else {
					mListView.setHaveMore(true);
				}

				// Runs outside the try, so the refresh indicator stops even if parsing throws.
				mListView.completeRefresh();
			}

			@Override
			public void onFailure(JSONObject errorResponse) {
				super.onFailure(errorResponse);
				// On failure only the indicator stops, and the list keeps its previous items.
				mListView.completeRefresh();
			}
		});
	}

	/**
	 * 加载更多
	 */
	private void loadEvents() {

		// Incremented before the request, so the handler's response belongs to the new page
		// number.
		mPage++;
		mActiveChanger.getEventsByActivity(mPage, mActivity.getId(), new JHResponseHandler(ActivityCampActivity.this) {
			@Override
			public void onSuccess(JSONArray response) {
				super.onSuccess(response);

				try {
					mAdapter.loadMore(mEventManager.getEventBeans(response, false));
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (response.length() < 20) {
					mListView.setHaveMore(false);
				} else {
					mListView.setHaveMore(true);
				}

				mListView.completeLoad();
			}

			@Override
			public void onFailure(JSONObject errorResponse) {
				super.onFailure(errorResponse);
				mListView.completeLoad();
				// Turns off load-more until a later successful response sets it back on.
				mListView.setHaveMore(false);

			}
		});
	}
}
