/*
 * Runs the main screen after a login check: if LoginChanger.login() fails the user is sent to
 * GuideActivity, otherwise three fragments are built and shown in a pager and the activity
 * registers on EventBus. The pager opens on the middle page; back presses pop the fragment back
 * stack first, then return to that page, and only two presses within 1.8 s send the user to the
 * home screen. A disconnect or UserEvent type 0 leads to the same logout path. Gallery pick and
 * crop results from the Crop library end in a ShareFragmentPicture showing the cropped image.
 */
package com.lanlatra.him.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;

import com.lanlatra.him.R;
import com.lanlatra.him.constant.CacheConstant;
import com.lanlatra.him.event.EngineEvent;
import com.lanlatra.him.event.SlidingEvent;
import com.lanlatra.him.event.UserEvent;
import com.lanlatra.him.fragment.ConversationFragment;
import com.lanlatra.him.fragment.EventFragment;
import com.lanlatra.him.fragment.ShareFragment;
import com.lanlatra.him.fragment.ShareFragmentPicture;
import com.lanlatra.him.fragment.SlidingFragment;
import com.lanlatra.him.net.changer.LoginChanger;
import com.lanlatra.him.utils.App;
import com.lanlatra.him.version.Update;
import com.lanlatra.him.widget.base.BaseToast;
import com.lanlatra.him.widget.custom.CustomViewPager;
import com.lanlatra.him.wrapper.MMobclickAgent;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PagerActivity extends BaseActivity
{
    public ShareFragment mShareFragment;
    public EventFragment mEventFragment;
    public ConversationFragment mConversationFragment;

    public List<Fragment> mPages;
    /**
     * Static, so other classes can reach the pager; it is reassigned on each initView.
     */
    public static CustomViewPager mViewPager;
    /**
     * Back presses counted by backExit; each press schedules a reset to 0 after 1800 ms.
     */
    private int mBackPressCount = 0;
    /**
     * Crop output file, set in beginCrop and decoded in handleCrop.
     */
    private String mPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        App.isBackground = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        LoginChanger changer = LoginChanger.getInstance();
        // Without a login the rest of setup and the EventBus registration are skipped and the
        // activity finishes.
        if (!changer.login())
        {
            appLogout();
        }
        else
        {
            init();
            initView();
            EventBus.getDefault().register(this);
        }
    }

    private void init()
    {
        Update update = new Update(this);
        update.UMENGUpdateCheck();
        mShareFragment = new ShareFragment();
        mEventFragment = new EventFragment();
        mConversationFragment = new ConversationFragment();
    }

    private void initView()
    {
        mPages = new ArrayList<>();
        mPages.add(mShareFragment);
        mPages.add(mEventFragment);
        mPages.add(mConversationFragment);
        MPagerAdapter adapter = new MPagerAdapter(getSupportFragmentManager(), mPages);
        mViewPager = (CustomViewPager) findViewById(R.id.main_pager);
        // A limit of 3 is at least pages minus one, so all three fragments stay alive while
        // swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(adapter);
        // Index 1 is the event page, the page onBackPressed treats as home.
        mViewPager.setCurrentItem(1);
        showSlidingPicture();
    }

    public void showSlidingPicture()
    {
        // If the sliding picture is cached, its overlay fragment is shown. Otherwise
        // SlidingEvent.DISMISS is posted after 800 ms.
        if (new File(CacheConstant.SLIDING_PICTURE).exists())
        {
            addFragment(R.id.fragment_pager, new SlidingFragment(), false, false);
        }
        else
        {
            getHandler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    EventBus.getDefault().post(new SlidingEvent(SlidingEvent.DISMISS));
                }
            }, 800);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MMobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MMobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed()
    {
        // Order: back-stack fragments are popped first, then a side page returns to page 1, and
        // only on page 1 does backExit run.
        if(!getSupportFragmentManager().popBackStackImmediate())
        {
            if (mViewPager.getCurrentItem() != 1)
            {
                mViewPager.setCurrentItem(1);
            }
            else
            {
                backExit();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful pick starts cropping; a crop result with any result code goes to
        // handleCrop.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK)
        {
            beginCrop(data.getData());
        }
        else if (requestCode == Crop.REQUEST_CROP)
        {
            handleCrop(resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Log.i(getClass().getName(), newConfig.toString());
    }

    public void onEvent(EngineEvent event)
    {
        switch (event.getEventType())
        {
            case EngineEvent.DIS:
                appLogout();
                break;
        }
    }

    public void onEvent(UserEvent event)
    {
        switch (event.getEventType())
        {
            case 0:
                appLogout();
                break;
        }
    }

    /**
     * Hands out the same fragment instances held in the list instead of creating new ones, so
     * getItem(1) is always the event fragment.
     */
    private class MPagerAdapter extends FragmentStatePagerAdapter
    {
        private List<Fragment> mPages;

        public MPagerAdapter(FragmentManager fragmentManager, List<Fragment> pages)
        {
            super(fragmentManager);
            mPages = pages;
        }

        @Override
        public Fragment getItem(int i)
        {
            return mPages.get(i);
        }

        @Override
        public int getCount()
        {
            return mPages.size();
        }
    }

    private void beginCrop(Uri source)
    {
        // A new output path is made per crop; if its parent folder is missing and can't be
        // created, the crop isn't started.
        mPhotoPath = CacheConstant.genEventPicturePath();
        File file = new File(mPhotoPath);
        if (file.getParentFile().exists() || file.getParentFile().mkdirs())
        {
            Uri outputUri = Uri.fromFile(file);
            new Crop(source).output(outputUri).asSquare().start(this);
        }
    }

    private void handleCrop(int resultCode, Intent result)
    {
        // Only RESULT_OK shows the picture; RESULT_ERROR shows the error message, and any other
        // code does nothing.
        if (resultCode == RESULT_OK)
        {
            ShareFragmentPicture shareFragmentPicture = new ShareFragmentPicture();
            Drawable photo = Drawable.createFromPath(mPhotoPath);
            shareFragmentPicture.setPhoto(photo);
            replaceFragment(R.id.fragment_pager, shareFragmentPicture);
        }
        else if (resultCode == Crop.RESULT_ERROR)
        {
            BaseToast.showShortToast(Crop.getError(result).getMessage());
        }
    }

    private void backExit()
    {
        // E.g. presses at 0 ms and 1000 ms give count 1 (toast) then 2 (home); a press after the
        // 1800 ms reset counts as 1 again.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBackPressCount = 0;
            }
        }, 1800);
        mBackPressCount ++;
        if (mBackPressCount == 1)
        {
            BaseToast.showShortToast(this, R.string.back_toast);
        }
        if(mBackPressCount == 2)
        {
            // Leaving is done by opening the home screen, so this activity is sent to the
            // background rather than finished.
            Intent i= new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }
    }

    private void appLogout() {
        // Opens GuideActivity in a new task and finishes this screen; used for failed login,
        // disconnect and UserEvent type 0.
        Intent intent = new Intent(PagerActivity.this, GuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
