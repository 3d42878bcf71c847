/*
 * Shows a splash image chosen by screen aspect ratio, then after one second routes the user
 * onward. onCreate starts a download of a sliding picture, sets up push and analytics, reads the
 * stored login flag and schedules enter. enter asks checkVersion, which compares the installed
 * version code with the one kept in the "now" preferences, to choose between the features screen
 * and enterMain. enterMain goes to the pager when logged in and to the guide otherwise. Whichever
 * screen is started, the splash finishes itself right after.
 */
package com.lanlatra.him.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;
import com.lanlatra.him.constant.CacheConstant;
import com.lanlatra.him.event.SplashEvent;
import com.lanlatra.him.utils.FileUtils;
import com.lanlatra.him.version.Update;
import com.lanlatra.him.widget.base.BaseAlertDialogChoice;
import com.lanlatra.him.wrapper.MAsyncHttpClient;
import com.lanlatra.him.wrapper.MMobclickAgent;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.umeng.message.PushAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

public class SplashActivity extends FragmentActivity {

    /**
     * Filled by checkVersion with the recorded and the installed version codes; updateDialog
     * passes both to Update, so it relies on checkVersion having run first.
     */
    private int recordVersion, version;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables run there;
     * onDestroy clears every pending one.
     */
    private final Handler mHandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 如果是从别的页面回来，则直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // A splash brought to the front finishes at once, without setting a layout, starting
            // the download or scheduling routing.
            finish();
        } else {
            setContentView(R.layout.activity_splash);
            // The download starts before the view is built and runs independently of the
            // one-second routing delay.
            getSlidingPicture();
            init();
            initView();
        }
    }

    private void init() {
        // Push is enabled and started before the registration id is read into the shared device
        // token.
        PushAgent.getInstance(this).enable();
        PushAgent.getInstance(this).onAppStart();
        MMobclickAgent.updateOnlineConfig(this);

        BaseApplication.mDeviceToken = PushAgent.getInstance(this).getRegistrationId();

        // The "now" preferences file holds both the login flag read here and the version code kept
        // by checkVersion; a missing flag counts as logged out.
        SharedPreferences preferences = getSharedPreferences("now", MODE_PRIVATE);
        BaseApplication.mLogged = preferences.getBoolean("logged", false);
    }

    private void initView() {
        float width = getResources().getDisplayMetrics().widthPixels;
        float height = getResources().getDisplayMetrics().heightPixels;
        // Height over width picks the asset: 1280x800 gives 1.6, below 1.65, so splash_s1;
        // 1920x1080 gives about 1.78, so splash_s3; ratios from 1.65 up to just below 1.72 get
        // splash_s2.
        float ratio = height / width;

        ImageView splash = (ImageView) findViewById(R.id.splash_img);
        Drawable drawable = null;
        try {
            if (ratio < 1.65f)
                drawable = Drawable.createFromStream(getAssets().open("splash_s1.jpg"), "splash_s1.jpg");
            else if (ratio < 1.72f)
                drawable = Drawable.createFromStream(getAssets().open("splash_s2.jpg"), "splash_s2.jpg");
            else
                drawable = Drawable.createFromStream(getAssets().open("splash_s3.jpg"), "splash_s3.jpg");
        } catch (IOException e) {
            // If the asset can't be opened, drawable stays null and the image view is given no
            // image.
            e.printStackTrace();
        }
        splash.setImageDrawable(drawable);

        // Routing is delayed 1000 ms on the main thread. onDestroy removes it, so a recreated
        // splash routes once.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                enter();
            }

        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MMobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MMobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    private void enter() {
        // True from checkVersion means the features screen is shown instead of the normal entry.
        if (checkVersion())
            enterFeatures();
        else
            enterMain();
    }

    private void enterMain() {
        if (BaseApplication.mLogged) {
            // Re-reads the registration id that init already stored a second earlier, so the
            // shared token holds the latest value before the pager opens.
            BaseApplication.mDeviceToken = PushAgent.getInstance(this).getRegistrationId();

            Intent intent = new Intent(this, PagerActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            finish();
        }
        // Applied right after startActivity and finish so this custom animation replaces the
        // default transition for the switch.
        overridePendingTransition(R.anim.picker_enter,
                R.anim.picker_exit);
    }

    private void enterFeatures() {
        Intent intent = new Intent(this, FeaturesActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.picker_enter,
                R.anim.picker_exit);
    }

    /**
     * Compares the installed version code with the stored one and keeps the stored value in sync.
     * No stored value (-1) means first run: store the code and show features. Installed lower than
     * stored: store the lower code, no features. Higher: store it, run Update with both codes and
     * no callback, show features; e.g. stored 5, installed 6 stores 6 and returns true. Equal:
     * nothing written, no features.
     */
    private boolean checkVersion() {
        boolean showFeatures = true;

        PackageInfo packageInfo = null;
        PackageManager packageManager = getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(
                    getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        assert packageInfo != null;

        version = packageInfo.versionCode;

        SharedPreferences sharedPreferences = getSharedPreferences(
                "now", MODE_PRIVATE);
        recordVersion = sharedPreferences.getInt("version_code", -1);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (recordVersion == -1) {
            editor.putInt("version_code", packageInfo.versionCode);
            editor.apply();
        } else {
            if (version < recordVersion) {
                editor.putInt("version_code", version);
                editor.apply();
                showFeatures = false;
            } else if (version > recordVersion) {
                editor.putInt("version_code", version);
                editor.apply();
                new Update(this).update(recordVersion, version, null);
            } else {
                showFeatures = false;
            }
        }
        return showFeatures;
    }

    /**
     * Asks the user about the version change: cancel enters main directly, while confirm runs
     * Update with the codes checkVersion stored and enters main from its onComplete callback.
     */
    private void updateDialog() {
        new BaseAlertDialogChoice(SplashActivity.this)
                .setTitle(true, R.string.version_change, null)
                .setButton1(true, R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enterMain();
                    }
                }).setButton2(true, R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Update update = new Update(SplashActivity.this);
                update.update(recordVersion, version, new Update.UpdateCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onComplete() {
                        enterMain();
                    }
                });
            }
        }).show();
    }

    /**
     * 下载 SlidingPicture
     */
    private void getSlidingPicture() {
        // The response is written to a temporary file first and copied to the cached picture only
        // on success.
        File temp = new File(CacheConstant.SLIDING_PICTURE_TEMP);
        MAsyncHttpClient client = new MAsyncHttpClient();
        client.post(getSlidingUri(), new FileAsyncHttpResponseHandler(temp) {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                File file = new File(CacheConstant.SLIDING_PICTURE);
                // Copies only when no cached picture exists or its size differs from the download;
                // an equal-size file counts as unchanged, so no flag is set and no event is
                // posted.
                if (!(file.exists() && file.length() == response.length())) {
                    FileUtils.copyFile(response, file);
                    ((BaseApplication) getApplication()).isSlidingDownloaded = true;
                    // SLIDING_PICTURE_DOWNLOADED tells event listeners the new picture is in
                    // place, and isSlidingDownloaded keeps the same fact on the application for
                    // code that checks it later.
                    EventBus.getDefault().post(new SplashEvent(SplashEvent.SLIDING_PICTURE_DOWNLOADED));
                }
            }
        });
    }

    private String getSlidingUri() {
        float width = getResources().getDisplayMetrics().widthPixels;
        float height = getResources().getDisplayMetrics().heightPixels;
        float ratio = height / width;

        // Uses the same height-over-width measure as initView but only the 1.72 threshold:
        // 1920x1080 (about 1.78) gets the second image, 1280x800 (1.6) the first.
        if (ratio < 1.72f)
            return "http://app.example/img/dailyPhoto/android_1800_1080.png";
        else
            return "http://app.example/img/dailyPhoto/android_1920_1080.png";
    }

}
