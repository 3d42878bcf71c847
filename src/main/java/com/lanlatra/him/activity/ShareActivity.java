/*
 * Builds and sends a share event made of text, an optional photo, the selected marks and an
 * optional activity, tagged with a one-off location fix. The marks and the current activity are
 * not kept here: they come from the static GlobalConstant fields, which the mark picker and other
 * screens also use. On send, a single location request comes first, and its callback fills mEvent
 * and hands it to EventChanger. A send GUID is kept for as long as the event content stays the
 * same, so a retry after a failure reuses it. On success the pager moves to page 1, this screen
 * closes, and a ShareEvent is posted a little later.
 */
package com.lanlatra.him.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;
import com.lanlatra.him.adapter.bean.MarkBean;
import com.lanlatra.him.constant.EventType;
import com.lanlatra.him.constant.GlobalConstant;
import com.lanlatra.him.dao.Event;
import com.lanlatra.him.event.ShareEvent;
import com.lanlatra.him.fragment.MarkPickerFragment;
import com.lanlatra.him.net.changer.EventChanger;
import com.lanlatra.him.utils.KeyboardUtils;
import com.lanlatra.him.widget.base.BaseToast;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.lanlatra.him.wrapper.MLocationClient;
import com.lanlatra.him.wrapper.MMobclickAgent;
import com.tencent.map.geolocation.TencentLocation;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 分享界面
 */
public class ShareActivity extends BaseActivity {

    // 事件类
    private Event mEvent, mOldEvent;

    // 内容输入框
    private EditText mContentView;

    // 最大输入框
    private TextView mEditLimitView;

    // 标签内容
    private TextView mMarkContentView;

    // 图片
    private Drawable mPhoto;

    // 图片的路径
    private String mPhotoPath;

    // 添加活动
    private View mActivityAddView;

    // 进入活动
    private View mEnterActivityView;

    // 活动标题
    private TextView mActivityTitleView;

    // 退出活动
    private View mOutActivityView;

    // 发送事件的网络请求类
    private EventChanger mEventChanger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // 初始化数据
        init();
        // 初始化界面
        initView();
    }

    /**
     * 初始化数据
     */
    private void init() {
        // photo_path is optional; without it mPhotoPath stays null, which makes the event a text
        // event in send and leaves the photo view with no drawable.
        if (getIntent().hasExtra("photo_path")) {
            mPhotoPath = getIntent().getStringExtra("photo_path");
        }
        mPhoto = Drawable.createFromPath(mPhotoPath);
        // 初始化事件网络请求类
        mEventChanger = new EventChanger();
        // 初始化事件类
        mEvent = new Event();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // 初始化输入框
        mContentView = (EditText)findViewById(R.id.share_content);
        // 初始化标签内容
        mMarkContentView = (TextView) findViewById(R.id.share_mark);
        // 初始化输入框限制
        mEditLimitView = (TextView) findViewById(R.id.share_edit_limit);
        // 初始化添加活动按钮
        mActivityAddView = findViewById(R.id.share_activity_add);
        // 初始化进入活动界面
        mEnterActivityView = findViewById(R.id.share_enter_activity);
        // 初始化活动标题
        mActivityTitleView = (TextView) findViewById(R.id.share_activity_add_title);
        // 初始化退出活动界面
        mOutActivityView = findViewById(R.id.share_out_activity);
        // 初始化图片View
        ImageView photoView = (ImageView) findViewById(R.id.share_photo);

        // 设置分享图片
        photoView.setImageDrawable(mPhoto);

        // 初始化活动
        initActivity();
        // 初始化标签
        initMark();

        // 返回按键
        findViewById(R.id.share_x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 标签点击事件
        mMarkContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(getApplicationContext(), "create_tag_choose");
                // 隐藏软键盘
                KeyboardUtils.hideSoftInputForce(mContentView);
                // 显示标签选择器
                MarkPickerFragment markPickerFragment = new MarkPickerFragment();
                // The listener ignores the list it is given and re-reads GlobalConstant.mMarkBeans
                // in setSelectedMark, so the picker is expected to write its choice there.
                addFragment(R.id.fragment_share, markPickerFragment, true, true);
                markPickerFragment.setOnMarkCompleteListener(new MarkPickerFragment.OnMarkCompleteListener() {
                    @Override
                    public void onComplete(List<MarkBean> markBeans) {
                        setSelectedMark();
                    }
                });
            }
        });

        // 发送事件
        findViewById(R.id.share_send).setOnClickListener(new View.OnClickListener() {
            // Sending is refused only when all three are empty: no text, no photo path and no
            // selected marks; any one of them is enough to send.
            @Override
            public void onClick(View v) {
                // 统计操作
                MMobclickAgent.onEvent(getApplicationContext(), "create_btn_send");
                // 判断是否有内容
                if (mContentView.getText().toString().length() == 0
                        && TextUtils.isEmpty(mPhotoPath)
                        && (GlobalConstant.mMarkBeans == null ||
                                GlobalConstant.mMarkBeans.size() == 0 )) {
                    // 3 内容不能为空
                    BaseToast.showShortToast(R.string.empty_content);
                } else {
                    // 发送事件
                    showProgressDialog();
                    // 1 请求定位
                    BaseApplication.mLocationClient.requestLocationOneTime(new MLocationClient.OnLocationListener() {
                        @Override
                        public void onLocationComplete(TencentLocation tencentLocation, int error, String reason) {
                            // Error 0 is a usable fix, and the progress dialog then stays up
                            // through send until its handler answers; any other error shows a
                            // toast and dismisses the dialog here.
                            if (error == 0) {
                                // 2 进行下一步操作
                                send(tencentLocation);
                            } else {
                                BaseToast.showShortToast(getApplicationContext(), R.string.send_error_location);
                                cancelProgressDialog();
                            }
                        }
                    });
                }
            }
        });

        // 添加活动
        mActivityAddView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(getApplicationContext(), "create_activity_choose");
                judgeShowActivity();
            }
        });

        // 设置编辑框不能有长按事件
        mContentView.setLongClickable(false);
        mContentView.setOnTouchListener(new View.OnTouchListener() {
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录点击位置
                        downY = event.getY();
                        break;
                    // A vertical drag over 10 px between down and up toggles the keyboard and
                    // consumes the event; for example, down at y=100 and up at y=115 gives 15,
                    // which toggles, while a plain tap passes through.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // 纵向滑动超过10时切换键盘
                        if (Math.abs(event.getY() - downY) > 10) {
                            KeyboardUtils.toggle(ShareActivity.this);
                            return true;
                        }
                }
                return false;
            }
        });

        // 设置编辑框的事件监听
        mContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 超过110字时显示剩余字数(最多120字)
                if (s.length() > 110) {
                    // Example: at 115 characters the counter appears and shows 120 - 115 = 5; at
                    // 110 or fewer it is hidden.
                    mEditLimitView.setVisibility(View.VISIBLE);
                    int limit = 120 - s.length();
                    mEditLimitView.setText(String.valueOf(limit));
                } else {
                    mEditLimitView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 判断是否显示活动
     */
    private void judgeShowActivity() {
        // Each tap swaps which of the two views is visible, and that visibility is the only record
        // of whether the event joins the activity.
        if (mEnterActivityView.getVisibility() == View.VISIBLE) {
            mEnterActivityView.setVisibility(View.GONE);
            mOutActivityView.setVisibility(View.VISIBLE);
        } else {
            mEnterActivityView.setVisibility(View.VISIBLE);
            mOutActivityView.setVisibility(View.GONE);
        }
    }

    /**
     * 判断是否进入活动
     * @return boolean
     */
    private boolean isEnterActivity() {
        // A visible mOutActivityView means joining, which is the state after an odd number of taps
        // on the add view.
        return mOutActivityView.getVisibility() == View.VISIBLE;
    }

    /**
     * 发送事件
     * @param tencentLocation 定位器
     */
    private void send(TencentLocation tencentLocation) {
        // 初始化Token
        String token = BaseApplication.mUser.getToken();
        // 初始化经度
        double lon = tencentLocation.getLongitude();
        // 初始化纬度
        double lat = tencentLocation.getLatitude();

        // 设置用户信息
        BaseApplication.mUser.setLongitude(lon);
        // The fix is also written onto the global user, so others that read mUser see the latest
        // position.
        BaseApplication.mUser.setLatitude(lat);

        // 初始化事件类信息
        if (mPhotoPath != null) {
            // The type depends on whether the path is null, not on whether it is empty.
            mEvent.setEventType(EventType.PICTURE);
        } else {
            mEvent.setEventType(EventType.TEXT);
        }
        mEvent.setLongitude(lon);
        mEvent.setLatitude(lat);
        mEvent.setProvince(tencentLocation.getProvince());
        mEvent.setCity(tencentLocation.getCity());
        mEvent.setDistrict(tencentLocation.getDistrict());
        mEvent.setContent(mContentView.getText().toString());

        // 拼接标签字符串
        StringBuilder markIds = new StringBuilder();
        // Mark ids are joined with commas and no trailing comma, for example ids 3 and 7 give
        // "3,7"; with no marks the string is empty.
        if (GlobalConstant.mMarkBeans != null) {
            for (int i = 0; i < GlobalConstant.mMarkBeans.size(); i++) {
                markIds.append(GlobalConstant.mMarkBeans.get(i).getId());
                if (i != GlobalConstant.mMarkBeans.size() - 1) {
                    markIds.append(",");
                }
            }
        }
        mEvent.setMarks(markIds.toString());

        // 判断是否加入活动
        // A resend reuses mEvent, so an activity left since the last try must not stay on it.
        mEvent.setActivity_id(null);
        // An activity id is set only when the join state is on and a global activity exists;
        // otherwise it stays null from the reset above.
        if (isEnterActivity()) {
            if (GlobalConstant.mActivity != null) {
                mEvent.setActivity_id(GlobalConstant.mActivity.getId());
            }
        }

        // 构造单次发送ID
        if (mOldEvent == null || !mEvent.equals(mOldEvent)){
            // A new GUID and a deep-cloned snapshot are made only on the first send or when the
            // event no longer equals the snapshot; an unchanged retry keeps the GUID it had.
            mEvent.setSendGuid(UUID.randomUUID().toString());
            mOldEvent = mEvent.deepClone();
        }

        // 3 发送事件
        mEventChanger.sendEvent(token, mEvent, mPhotoPath, new JHResponseHandler(ShareActivity.this) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The dialog is dismissed, the static pager is moved to page 1, a toast is shown,
                // and this activity finishes.
                ShareActivity.this.cancelProgressDialog();

                // 跳转到首页
                PagerActivity.mViewPager.setCurrentItem(1);
                // 提示
                BaseToast.showShortToast(ShareActivity.this.getBaseContext(), R.string.send_event_success);
                // 退出
                ShareActivity.this.finish();

                // 初始化首页
                ShareActivity.this.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The share-complete event is posted through the activity's handler 800 ms
                        // after finish.
                        EventBus.getDefault().post(new ShareEvent(ShareEvent.SHARE_COMPLETE));
                    }
                }, 800);
            }

            @Override
            public void onFailure(JSONObject response) {
                super.onFailure(response);
                ShareActivity.this.cancelProgressDialog();
            }
        });
    }

    /**
     * 初始化活动
     */
    private void initActivity() {
        // Without a current activity the add view is hidden, so the join toggle can't be reached
        // and no activity id is sent.
        if (GlobalConstant.mActivity != null) {
            mActivityTitleView.setText(GlobalConstant.mActivity.getTitle());
        } else {
            mActivityAddView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化标签
     */
    private void initMark() {
        // 设置推荐标签或预选标签
        if (GlobalConstant.mMarkBeans == null
                || GlobalConstant.mMarkBeans.size() == 0) { // 设置推荐标签
            // A picker that has already filled the global mark list takes priority; otherwise a
            // hot mark is suggested.
            setRecommendMark();
        } else { // 设置预选的标签
            setSelectedMark();
        }
    }

    /**
     * 设置推荐的标签
     */
    private void setRecommendMark() {
        // 推荐标签的内容
        String recommendString = "";

        // 判断热门标签缓存中是否有数据可用
        if (GlobalConstant.mHotMarkBeans != null
                && GlobalConstant.mHotMarkBeans.size() > 0) {
            // The index is a uniform random pick; for example, with 4 hot marks and a random value
            // of 0.8, it gives (int)3.2 = 3. With no hot marks cached, the format gets no title
            // inserted.
            MarkBean markBean = GlobalConstant.
                    mHotMarkBeans.get((int)(Math.random() * GlobalConstant.mHotMarkBeans.size()));
            recommendString = markBean.getTitle();
        }

        // 初始化标签字符串
        String markString = String.format(getString(R.string.recommend_mark), recommendString);
        SpannableString spannableString = new SpannableString(markString);

        // 为标签添加图片
        Drawable drawable = getResources().getDrawable(R.drawable.ic_mark_add);
        // The span covers character 0 only, so the first character of the formatted text is drawn
        // as the add icon, sized to its intrinsic bounds and aligned to the baseline.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置标签的样式
        mMarkContentView.setBackgroundResource(R.drawable.bg_mark_add);
        // 设置内边距
        int paddingLR = (int)(8 * getResources().getDisplayMetrics().density);
        // The padding converts 8 and 6 dp to pixels; at a density of 2.0 that gives 16 px left and
        // right and 12 px top and bottom.
        int paddingTB = (int)(6 * getResources().getDisplayMetrics().density);
        mMarkContentView.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);

        // 设置标签内容
        mMarkContentView.setText(spannableString);
    }

    /**
     * 设置预选的标签
     */
    public void setSelectedMark() {
        // 设置标签的样式
        mMarkContentView.setBackgroundResource(0);
        // This needs GlobalConstant.mMarkBeans to be non-empty; only the first mark's color and
        // title are shown. Clearing the background resource first drops the add-mark drawable
        // before the plain color is applied.
        mMarkContentView.setBackgroundColor(Color.parseColor(GlobalConstant.mMarkBeans.get(0).getColor()));
        mMarkContentView.setTextColor(getResources().getColor(R.color.white_text));

        // 设置内边距
        int paddingLR = (int)(8 * getResources().getDisplayMetrics().density);
        int paddingTB = (int)(6 * getResources().getDisplayMetrics().density);
        mMarkContentView.setPadding(paddingLR, paddingTB, paddingLR, paddingTB);

        // 设置标签的内容
        mMarkContentView.setText(GlobalConstant.mMarkBeans.get(0).getTitle());
    }

}
