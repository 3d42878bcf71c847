/*
 * Entry screen with login and register buttons over a four-page swipeable image pager. onCreate
 * wires the two buttons to open LoginActivity or RegActivity, builds the pages, and registers with
 * the default EventBus so that a LOGIN_FINISH UiEvent closes this screen; onDestroy unregisters
 * it. initPages chooses the images from the screen's height-to-width ratio, using a guide-specific
 * first page followed by three pages shared with the features intro. It serves the views list
 * through a PagerAdapter.
 */
package com.lanlatra.him.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.lanlatra.him.R;
import com.lanlatra.him.event.UiEvent;
import com.lanlatra.him.wrapper.MMobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：引导登录和注册页面
 */
public class GuideActivity extends BaseActivity {

    // ViewPager页面集合
    private List<View> views;

    /**
     * 初始化Activity
     *
     * @param savedInstanceState 数据包
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // 登录
        final Button login = (Button) findViewById(R.id.guide_login);
        login.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    login.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    MMobclickAgent.onEvent(GuideActivity.this, "btn_login");
                    login.setPressed(false);
                    Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                    // The guide stays open beneath the login screen and is closed only through the
                    // LOGIN_FINISH event.
                    startActivity(intent);
                }
                return true;
            }
        });
        // 注册
        final Button reg = (Button) findViewById(R.id.guide_reg);
        reg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    reg.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    MMobclickAgent.onEvent(GuideActivity.this, "btn_register");
                    reg.setPressed(false);
                    // Registration also opens on top, leaving the guide in the back stack.
                    Intent intent = new Intent(GuideActivity.this, RegActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        });
        initPages();
        // Registers after the views exist; it is paired with the unregister in onDestroy so the
        // bus stops delivering events to this activity once it is destroyed.
        EventBus.getDefault().register(this);
    }

    /**
     * 统计页面资源配置
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MMobclickAgent.onPause in onPause, so each visible period is reported as one
        // resume/pause span.
        MMobclickAgent.onResume(this);
    }

    /**
     * 统计页面资源配置
     */
    @Override
    protected void onPause() {
        super.onPause();
        MMobclickAgent.onPause(this);
    }

    /**
     * 销毁Activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate; without it the bus would keep a reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * UI消息事件监听方法
     *
     * @param uiEvent UI消息
     */
    public void onEvent(UiEvent uiEvent) {
        // Event types other than LOGIN_FINISH are ignored.
        switch (uiEvent.getEventType()) {
            case UiEvent.LOGIN_FINISH:
                finish();
                break;
        }
    }

    /**
     * 初始化
     */
    private void initPages() {
        //获取设备宽高
        float width = getResources().getDisplayMetrics().widthPixels;
        float height = getResources().getDisplayMetrics().heightPixels;
        // Height over width: 1280x800 gives 1.6 and picks the s2 set, while 1920x1080 gives about
        // 1.78 and picks the s3 set.
        float ratio = height / width;
        RadioGroup group = (RadioGroup) this.findViewById(R.id.guide_point_group);
        ViewPager guidePager = (ViewPager) this.findViewById(R.id.guide_pager);
        views = new ArrayList<>();
        // The dot indicator is hidden, yet onPageSelected below still keeps its checked dot in
        // step.
        group.setVisibility(View.GONE);

        Drawable drawable0 = null;
        Drawable drawable1 = null;
        Drawable drawable2 = null;
        Drawable drawable3 = null;
        //判断使用哪一组页面引导图
        try {
            if (ratio < 1.72f) {
                // Only the first page is specific to the guide; the other three reuse the features
                // images of the same set.
                drawable0 = Drawable.createFromStream(getAssets().open("guide_s2_0.png"), "guide_s2_0.png");
                drawable1 = Drawable.createFromStream(getAssets().open("features_s2_1.jpg"), "features_s2_1.jpg");
                drawable2 = Drawable.createFromStream(getAssets().open("features_s2_2.jpg"), "features_s2_2.jpg");
                drawable3 = Drawable.createFromStream(getAssets().open("features_s2_3.jpg"), "features_s2_3.jpg");
            } else {
                drawable0 = Drawable.createFromStream(getAssets().open("guide_s3_0.png"), "guide_s3_0.png");
                drawable1 = Drawable.createFromStream(getAssets().open("features_s3_1.jpg"), "features_s3_1.jpg");
                drawable2 = Drawable.createFromStream(getAssets().open("features_s3_2.jpg"), "features_s3_2.jpg");
                drawable3 = Drawable.createFromStream(getAssets().open("features_s3_3.jpg"), "features_s3_3.jpg");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        ImageView iv0 = new ImageView(this);
        iv0.setLayoutParams(params);
        iv0.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv0.setImageDrawable(drawable0);
        views.add(iv0);

        ImageView iv1 = new ImageView(this);
        iv1.setLayoutParams(params);
        iv1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv1.setImageDrawable(drawable1);
        views.add(iv1);

        ImageView iv2 = new ImageView(this);
        iv2.setLayoutParams(params);
        iv2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv2.setImageDrawable(drawable2);
        views.add(iv2);

        ImageView iv3 = new ImageView(this);
        iv3.setLayoutParams(params);
        iv3.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv3.setImageDrawable(drawable3);
        views.add(iv3);

        PagerAdapter pagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The view is added when the pager asks for the page and removed in destroyItem,
                // so it is never attached twice.
                container.addView(views.get(position));
                return views.get(position);

            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views.get(position));
            }

        };
        guidePager.setAdapter(pagerAdapter);
        guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps positions 0 to 3 to the four hidden indicator dots.
                if (position == 0) {
                    group.check(R.id.guide_point_0);
                } else if (position == 1) {
                    group.check(R.id.guide_point_1);
                } else if (position == 2) {
                    group.check(R.id.guide_point_2);
                } else if (position == 3) {
                    group.check(R.id.guide_point_3);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
