/*
 * Shows a four-page swipeable introduction and then moves on to the main screen or the login
 * guide. initPages picks one of two image sets from the screen's height-to-width ratio, wraps each
 * image in a full-screen ImageView, and serves the views list through a PagerAdapter. Its page
 * listener keeps the dot indicator in step and reveals the submit button, with a fade, only on the
 * last page. Releasing that button calls enterMain, which chooses the next activity from the login
 * flag and finishes this one.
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
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;
import com.lanlatra.him.wrapper.MMobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：第一次使用欢迎页面
 */
public class FeaturesActivity extends BaseActivity {

    // ViewPager页面集合
    private List<View> views;
    // 下一步提示按钮
    private Button mSubmit;

    /**
     * 初始化Activity
     *
     * @param savedInstanceState 数据包
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_features);
        initView();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        // initPages runs before mSubmit is looked up; the page listener reads mSubmit only when a
        // page is selected, and by then it has been set.
        initPages();
        // 下一步提示按钮
        mSubmit = (Button) findViewById(R.id.features_submit);
        // Hidden at start, so it can only appear once the last page has been selected.
        mSubmit.setVisibility(View.INVISIBLE);
        mSubmit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true below consumes every touch event, so the button's normal click
                // handling never runs; the pressed look and the text colour are set by hand here.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mSubmit.setTextColor(getResources().getColor(R.color.blue_text));
                    mSubmit.setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The analytics event is recorded on every release, just before leaving.
                    MMobclickAgent.onEvent(FeaturesActivity.this, "btn_register");
                    mSubmit.setPressed(false);
                    mSubmit.setTextColor(getResources().getColor(R.color.white_text));
                    //进入主页面
                    enterMain();
                }
                return true;
            }
        });
    }

    /**
     * 初始化
     */
    private void initPages() {
        //获取设备宽高
        float width = getResources().getDisplayMetrics().widthPixels;
        float height = getResources().getDisplayMetrics().heightPixels;
        // Height over width: a 1280x800 screen gives 1.6 and uses the s2 images, while a 1920x1080
        // screen gives about 1.78 and uses the s3 images.
        float ratio = height / width;

        RadioGroup group = (RadioGroup) this.findViewById(R.id.features_point_group);
        ViewPager featuresGuide = (ViewPager) this.findViewById(R.id.features_pager);

        views = new ArrayList<View>();

        Drawable drawable0 = null;
        Drawable drawable1 = null;
        Drawable drawable2 = null;
        Drawable drawable3 = null;
        //判断使用哪一组页面引导图
        try {
            if (ratio < 1.72f) {
                drawable0 = Drawable.createFromStream(getAssets().open("features_s2_0.jpg"), "features_s2_0.jpg");
                drawable1 = Drawable.createFromStream(getAssets().open("features_s2_1.jpg"), "features_s2_1.jpg");
                drawable2 = Drawable.createFromStream(getAssets().open("features_s2_2.jpg"), "features_s2_2.jpg");
                drawable3 = Drawable.createFromStream(getAssets().open("features_s2_3.jpg"), "features_s2_3.jpg");
            } else {
                drawable0 = Drawable.createFromStream(getAssets().open("features_s3_0.jpg"), "features_s3_0.jpg");
                drawable1 = Drawable.createFromStream(getAssets().open("features_s3_1.jpg"), "features_s3_1.jpg");
                drawable2 = Drawable.createFromStream(getAssets().open("features_s3_2.jpg"), "features_s3_2.jpg");
                drawable3 = Drawable.createFromStream(getAssets().open("features_s3_3.jpg"), "features_s3_3.jpg");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // One params object is shared by all four image views.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);

        ImageView iv0 = new ImageView(this);
        iv0.setLayoutParams(params);
        // CENTER_CROP fills the whole page and trims the overflow instead of leaving empty bars.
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
                // The page key objects are the views themselves, because instantiateItem returns
                // the view.
                return view == object;
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each view is attached when the pager needs it and detached again in destroyItem,
                // so it is never added to the container twice.
                container.addView(views.get(position));
                return views.get(position);

            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views.get(position));
            }

        };

        featuresGuide.setAdapter(pagerAdapter);

        featuresGuide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moving to any page hides a visible button, so it only shows while the last page
                // is selected.
                if (mSubmit.getVisibility() == View.VISIBLE) {
                    mSubmit.setVisibility(View.INVISIBLE);
                }
                // Positions 0 to 3 map to the four indicator dots; only the last one also fades in
                // the submit button.
                if (position == 0) {
                    group.check(R.id.features_point_0);
                } else if (position == 1) {
                    group.check(R.id.features_point_1);
                } else if (position == 2) {
                    group.check(R.id.features_point_2);
                } else if (position == 3) {
                    group.check(R.id.features_point_3);
                    mSubmit.setAnimation(AnimationUtils.loadAnimation(FeaturesActivity.this, R.anim.alpha_display));
                    mSubmit.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 进入主页面
     */
    private void enterMain() {
        if (BaseApplication.mLogged) {
            // On the logged-in path, the push registration id is stored in BaseApplication before
            // the main pager opens.
            BaseApplication.mDeviceToken = PushAgent.getInstance(this).getRegistrationId();
            Intent intent = new Intent(this, PagerActivity.class);
            startActivity(intent);
            FeaturesActivity.this.finish();
        } else {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            FeaturesActivity.this.finish();
        }
        // Runs after whichever startActivity was called, so both paths use the same transition.
        overridePendingTransition(R.anim.picker_enter, R.anim.picker_exit);
    }
}
