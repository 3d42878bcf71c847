/*
 * Runs the home feed page: a pull-to-refresh list of events fetched for the user's current
 * location, with an activity header, a parallax mark header, an unread-message badge and a
 * new-events badge. onViewCreated builds the helpers, then the views, shows the one-time guide and
 * registers for EventBus events. A refresh first gets one location fix and stores it on the shared
 * user. It then requests page 1 and fills both headers and the adapter. Load-more requests later
 * pages with the stored coordinates, sharing mPage with refresh. While logged in and resumed, a
 * handler loop polls the server for the new-event count, using the last refresh time kept in
 * preferences.
 */
package com.lanlatra.him.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;
import com.lanlatra.him.activity.DiscoverActivity;
import com.lanlatra.him.activity.PagerActivity;
import com.lanlatra.him.adapter.EventAdapter;
import com.lanlatra.him.adapter.control.EventManager;
import com.lanlatra.him.dao.MarkContainer;
import com.lanlatra.him.dao.proxy.ConversationDBProxy;
import com.lanlatra.him.event.AttitudeEvent;
import com.lanlatra.him.event.ConversationEvent;
import com.lanlatra.him.event.EventEvent;
import com.lanlatra.him.event.ShareEvent;
import com.lanlatra.him.event.SlidingEvent;
import com.lanlatra.him.net.changer.EventChanger;
import com.lanlatra.him.utils.App;
import com.lanlatra.him.utils.TimeUtils;
import com.lanlatra.him.view.EventActivityHeaderView;
import com.lanlatra.him.view.EventMarkHeaderView;
import com.lanlatra.him.widget.base.BaseToast;
import com.lanlatra.him.widget.refresh.ParallaxListView;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.lanlatra.him.wrapper.MImageLoader;
import com.lanlatra.him.wrapper.MLocationClient;
import com.lanlatra.him.wrapper.MMobclickAgent;
import com.tencent.map.geolocation.TencentLocation;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventFragment extends BasePagerFragment {

    private EventManager mEventManager;
    private EventChanger mEventChanger;
    private ConversationDBProxy mConversationDBProxy;
    private EventAdapter mAdapter;

    private EventMarkHeaderView mMarkHeaderView;
    private EventActivityHeaderView mActivityHeaderView;

    private ImageView mBackgroundView;
    private ImageView mLogoView;
    private TextView mEventCountView;
    private TextView mMessageCountView;
    private ParallaxListView mListView;
    private ImageView mEmptyView;
    private ImageView mDiscoverView;
    private ImageView mGuideView;

    /**
     * Page number of the most recent list request: refresh sets it to 1, load increments it before
     * requesting and undoes the increment if the request fails.
     */
    private int mPage;
    private int mMessageCount;
    /**
     * Last flag received in an AttitudeEvent REFRESH; while true it adds one to the message badge
     * in both refreshViewAction and the AttitudeEvent handler.
     */
    private boolean hasAttitude;
    /**
     * Page-size threshold: a response holding fewer events than this is treated as the last page
     * and turns load-more off.
     */
    private final int EVENT_PAGE_COUNT = 20;
    /**
     * Preferences file "now", holding the one-time guide flag and the last successful refresh
     * time.
     */
    private SharedPreferences mPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_event, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init must run before initView, because initListView adds the header views that init
        // creates.
        init();
        initView(view);
        userGuide();
        // Registered last, once every view the event handlers touch has been found; onDestroyView
        // unregisters.
        EventBus.getDefault().register(this);
    }

    private void init() {
        mEventChanger = new EventChanger();
        mPreferences = App.getSharedPreferences("now");
        mEventManager = new EventManager(getRootActivity());
        mConversationDBProxy = new ConversationDBProxy();
        mActivityHeaderView = new EventActivityHeaderView(getRootActivity());
        mMarkHeaderView = new EventMarkHeaderView(getRootActivity());
    }

    private void initView(View view) {
        mBackgroundView = (ImageView) view.findViewById(R.id.event_action_bar_background);
        mEventCountView = (TextView) view.findViewById(R.id.event_count);
        mMessageCountView = (TextView) view.findViewById(R.id.event_message_count);
        mLogoView = (ImageView) view.findViewById(R.id.event_logo);
        mEmptyView = (ImageView) view.findViewById(R.id.event_empty);
        mGuideView = (ImageView) view.findViewById(R.id.event_guide);

        view.findViewById(R.id.event_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to the top and starts the list's own refresh, which ends in the
                // onRefresh callback below.
                mListView.setSelection(0);
                mListView.autoRefresh();
            }
        });

        view.findViewById(R.id.event_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(getRootActivity(), "home_nav_camera");
                // Switches the static pager in PagerActivity to page 0; the conversation button
                // below selects page 2.
                PagerActivity.mViewPager.setCurrentItem(0);
            }
        });
        view.findViewById(R.id.event_conversation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(getRootActivity(), "home_nav_message");
                PagerActivity.mViewPager.setCurrentItem(2);
            }
        });
        view.findViewById(R.id.event_hot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRootActivity().replaceFragment(R.id.fragment_pager, new WebFragment());
            }
        });

        initListView(view);
        initDiscover(view);
    }

    /**
     * 初始化ListView
     *
     * @param view
     */
    private void initListView(View view) {
        mListView = (ParallaxListView) view.findViewById(R.id.event_list_view);
        // The activity header is a plain list header added before the adapter, while the mark
        // header goes in as the parallax header over the R.drawable.head_picture image.
        mListView.addHeaderView(mActivityHeaderView.getRootView());
        mAdapter = new EventAdapter(getRootActivity(), new ArrayList<>(), EventAdapter.PARENT_EVENT);
        mListView.setAdapter(mAdapter);
        mListView.setParallaxRes(R.drawable.head_picture);
        mListView.addParallaxHeader(mMarkHeaderView.getRootView());
        mListView.setOnParallaxListViewListener(new ParallaxListView.OnParallaxListViewListener() {
            @Override
            public void onRefresh() {
                // Posts EVENT_REFRESH to other subscribers before the location request starts.
                EventBus.getDefault().post(new EventEvent(EventEvent.EVENT_REFRESH));
                refresh();
            }

            @Override
            public void onLoad() {
                load();
            }
        });
        mListView.setOnScrollListener(new ParallaxListView.OnScrollListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fades the bar in as the first row scrolls away: alpha is the hidden fraction of
                // that row, e.g. top -50 with height 200 gives 0.25; top 0 gives 0, and a visible
                // row keeps it below 1.
                if (firstVisibleItem == 0) {
                    float alpha = Math.max(-(float) mListView.getChildAt(0).getTop() / mListView.getChildAt(0).getHeight(), 0);
                    mBackgroundView.setAlpha(alpha);
                    mLogoView.setAlpha(alpha);
                    mEventCountView.setAlpha(alpha);
                } else {
                    mBackgroundView.setAlpha(1);
                    mLogoView.setAlpha(1);
                    mEventCountView.setAlpha(1);
                }
            }
        });
    }

    /**
     * 初始化“发现”按钮
     *
     * @param view
     */
    private void initDiscover(View view) {
        mDiscoverView = (ImageView) view.findViewById(R.id.event_discover);
        // Loaded once and reused on every click of the discover button.
        final Animation animation = AnimationUtils.loadAnimation(getRootActivity(), R.anim.discover_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // DiscoverActivity opens from onAnimationEnd, so it appears only after the click
                // animation has finished.
                Intent intent = new Intent(getRootActivity(), DiscoverActivity.class);
                getRootActivity().startActivity(intent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mDiscoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(getRootActivity(), "home_btn_discover");
                mDiscoverView.startAnimation(animation);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a logged-in user gets the badge recount from the database and the polling loop.
        if (BaseApplication.mLogged) {
            refreshViewAction();
            queryEventsCountTimerTask();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(SlidingEvent event) {
        switch (event.getEventType()) {
            case SlidingEvent.DISMISS:
                // The refresh runs 50 ms later through the fragment's handler rather than inside
                // the event callback.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.autoRefresh();
                    }
                }, 50);
                break;
        }
    }

    public void onEvent(ShareEvent event) {
        if (event.getEventType() == ShareEvent.SHARE_COMPLETE) {
            // After a completed share, jumps to the top and refreshes so the feed is reloaded.
            mListView.setSelection(0);
            mListView.autoRefresh();
        }
    }

    /**
     * 处理事件
     *
     * @param event
     */
    public void onEvent(ConversationEvent event) {
        event.getEventType();
        // Any ConversationEvent recomputes the badge from the database unread count, whatever its
        // type.
        refreshViewAction();
    }

    /**
     * 有赞消息
     *
     * @param event
     */
    public void onEvent(AttitudeEvent event) {
        switch (event.getEventType()) {
            case AttitudeEvent.REFRESH:
                // Stored so later refreshViewAction calls keep adding one; e.g. mMessageCount 2
                // with an attitude shows "3".
                hasAttitude = event.isHasAttitude();
                if (hasAttitude) {
                    mMessageCountView.setText(String.valueOf(mMessageCount + 1));
                    mMessageCountView.setVisibility(View.VISIBLE);
                } else {
                    // Without an attitude the badge uses the cached mMessageCount from the last
                    // refreshViewAction, hiding it at zero, rather than rereading the database.
                    if (mMessageCount == 0) {
                        mMessageCountView.setVisibility(View.GONE);
                    } else {
                        mMessageCountView.setText(String.valueOf(mMessageCount));
                        mMessageCountView.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * 用户引导
     */
    private void userGuide() {
        // The flag defaults to true, so the guide overlay shows on first run.
        if (mPreferences.getBoolean("falls_guide", true)) {
            mGuideView.setVisibility(View.VISIBLE);
            mGuideView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mGuideView.setVisibility(View.GONE);
                    // Consuming the touch hides the overlay and keeps that touch from reaching the
                    // views beneath.
                    return true;
                }
            });
            // The flag is cleared as soon as the guide is shown, not when it is dismissed, so it
            // appears at most once.
            mPreferences.edit().putBoolean("falls_guide", false).apply();
        }
    }

    public void refreshViewAction() {
        // Rereads the unread count and caches it for the AttitudeEvent handler; e.g. 3 unread plus
        // an attitude shows "4", and 0 with no attitude hides the badge.
        mMessageCount = mConversationDBProxy.getUnreadCount();
        int count = mMessageCount;
        if (hasAttitude) {
            count += 1;
        }
        if (count == 0) {
            mMessageCountView.setVisibility(View.GONE);
        } else {
            mMessageCountView.setText(String.valueOf(count));
            mMessageCountView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新
     */
    private void refresh() {
        BaseApplication.mLocationClient.requestLocationOneTime(new MLocationClient.OnLocationListener() {
            @Override
            public void onLocationComplete(TencentLocation tencentLocation, int error, String reason) {
                // A non-zero error shows a toast and ends the pull indicator without sending any
                // list request.
                if (error != 0) {
                    BaseToast.showShortToast(getRootActivity(), R.string.locate_fail);
                    mListView.completeRefresh();
                } else {
                    refresh(tencentLocation);
                }
            }
        });
    }

    private void refresh(final TencentLocation tencentLocation) {
        mPage = 1;
        // Coordinates are kept on the shared user; load and queryEventsCount read them back, so
        // they use the location of the last successful fix.
        BaseApplication.mUser.setLongitude(tencentLocation.getLongitude());
        BaseApplication.mUser.setLatitude(tencentLocation.getLatitude());
        mEventChanger.listByHome(
                mPage,
                BaseApplication.mUser.getLongitude(),
                BaseApplication.mUser.getLatitude(),
                getLastRefreshTime(),
                BaseApplication.mUser.getToken(),
                new JHResponseHandler(this) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        // The time is recorded only on success; the polling query then asks how
                        // many events are newer than it.
                        recordRefreshTime();
                        mDiscoverView.setVisibility(View.VISIBLE);
                        mMarkHeaderView.setPhotographVisibility(View.VISIBLE);
                        try {
                            // The mark header parses the response and returns a container whose
                            // cover image goes into the parallax view; on null the current image
                            // stays.
                            MarkContainer markContainer = mMarkHeaderView.refresh(response);
                            if (markContainer != null) {
                                MImageLoader.displayImage(markContainer.getCoverOriginUrl(), mListView.getParallaxImageView());
                            }
                            mActivityHeaderView.refresh(response);
                            refreshEvents(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mListView.completeRefresh();
                    }

                    @Override
                    public void onFailure(JSONObject errorResponse) {
                        super.onFailure(errorResponse);
                        // On failure the list keeps its old content and only the indicator is
                        // ended.
                        mListView.completeRefresh();
                    }
                });
    }

    /**
     * 刷新动态
     *
     * @param jsonObject
     * @throws JSONException
     */
    private void refreshEvents(JSONObject jsonObject) throws JSONException {
        mPage = 1;
        JSONArray jsonEvents = jsonObject.getJSONArray("events");
        // An empty events array clears the list and shows the empty image, with no toast; there
        // is nothing more to load and no new-count to show.
        if (jsonEvents.length() == 0) {
            // With no events, the adapter is given an empty list and load-more is turned off.
            mAdapter.refresh(new ArrayList<>());
            mEmptyView.setVisibility(View.VISIBLE);
            mEventCountView.setVisibility(View.GONE);
            mListView.setHaveMore(false);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mAdapter.refresh(mEventManager.getEventBeans(jsonEvents, true));
            // The server's "count" picks the toast: e.g. 5 formats R.string.refresh_success with
            // 5, while 0 or below shows R.string.refresh_fail.
            int count = jsonObject.getInt("count");
            if (count > 0) {
                BaseToast.showShortToast(getRootActivity(), String.format(getString(R.string.refresh_success), count));
            } else {
                BaseToast.showShortToast(getRootActivity(), R.string.refresh_fail);
            }
            // The new-events badge is hidden because the list was just reloaded; the next poll
            // shows it again if count is positive.
            mEventCountView.setVisibility(View.GONE);
            // E.g. 20 events keeps load-more on, while 13 marks this as the last page.
            if (jsonEvents.length() < EVENT_PAGE_COUNT) {
                mListView.setHaveMore(false);
            } else {
                mListView.setHaveMore(true);
            }
        }
    }

    /**
     * 加载更多
     */
    private void load() {
        // Pre-incremented, so the request asks for the page after the last one loaded.
        ++mPage;
        mEventChanger.listByHome(
                mPage,
                BaseApplication.mUser.getLongitude(),
                BaseApplication.mUser.getLatitude(),
                getLastRefreshTime(),
                BaseApplication.mUser.getToken(),
                new JHResponseHandler(this) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        try {
                            // A JSONException leaves the adapter unchanged, but completeLoad still
                            // runs.
                            loadEvents(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mListView.completeLoad();
                    }

                    @Override
                    public void onFailure(JSONObject errorResponse) {
                        super.onFailure(errorResponse);
                        // Rolls the page back so the next load asks for the same page again.
                        --mPage;
                        mListView.completeLoad();
                    }
                });
    }

    /**
     * 加载更多动态
     *
     * @param jsonObject
     * @throws JSONException
     */
    private void loadEvents(JSONObject jsonObject) throws JSONException {
        JSONArray jsonEvents = jsonObject.getJSONArray("events");
        // Appended to the existing rows, unlike refreshEvents, which replaces them.
        mAdapter.loadMore(mEventManager.getEventBeans(jsonEvents, true));
        if (jsonEvents.length() < EVENT_PAGE_COUNT) {
            mListView.setHaveMore(false);
        } else {
            mListView.setHaveMore(true);
        }
    }

    //=============================================================

    /**
     * 查询符合条件的活动数量
     */
    private void queryEventsCount() {
        // Sends the last refresh time and the stored coordinates; the response only toggles the
        // new-events badge.
        mEventChanger.queryEventsCount(getLastRefreshTime(), BaseApplication.mUser.getLongitude(), BaseApplication.mUser.getLatitude(), BaseApplication.mUser.getToken(), handleQueryEventsCount());
    }

    private JHResponseHandler handleQueryEventsCount() {
        return new JHResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                try {
                    // Only visibility changes here; the badge text is never set from count.
                    int count = response.getInt("count");
                    if (count > 0) {
                        mEventCountView.setVisibility(View.VISIBLE);
                    } else {
                        mEventCountView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // This override has an empty body and does not call super, so poll errors change
            // nothing on screen.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            }
        };
    }

    /**
     * 定时任务 查询活动数量
     */
    private void queryEventsCountTimerTask() {
        // The first query runs at once, then the runnable reposts itself every 10 seconds (10 *
        // 1000 ms). The chain stops at the first run that finds the fragment not resumed. Each
        // onResume posts a new chain.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isResumed()) {
                    queryEventsCount();
                    getHandler().postDelayed(this, 10 * 1000);
                }
            }
        });
    }

    /**
     * 保存最近更新“活动”的时间
     */
    private long recordRefreshTime() {
        // Stores the value of TimeUtils.currentSecond() under "events_last_refresh_time" and
        // returns that same value.
        long currentSecond = TimeUtils.currentSecond();
        mPreferences.edit().putLong("events_last_refresh_time", currentSecond).apply();
        return currentSecond;
    }

    /**
     * 获取最近更新“活动”的时间戳
     */
    private long getLastRefreshTime() {
        // Returns 0 until a refresh has succeeded.
        return mPreferences.getLong("events_last_refresh_time", 0l);
    }
}
