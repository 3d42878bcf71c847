/*
 * Shows the signed-in user's avatar, phone, nickname, app version and push state, and sends
 * profile changes, avatar uploads and logout to the server. Every label is read from the shared
 * BaseApplication.mUser and refreshed on each resume. Nickname, password and push edits open
 * fragments in the fragment_settings container. An avatar change runs as a chain of activity
 * results: pick from the album or take a photo, crop, cache, then upload. Logout and engine events
 * reach the activity through EventBus, which it joins in onCreate and leaves in onDestroy, and
 * either one finishes the screen.
 */
package com.lanlatra.him.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;
import com.lanlatra.him.constant.CacheConstant;
import com.lanlatra.him.dao.User;
import com.lanlatra.him.event.EngineEvent;
import com.lanlatra.him.event.UserEvent;
import com.lanlatra.him.fragment.ChangeNameFragment;
import com.lanlatra.him.fragment.ChangePasswordFragment;
import com.lanlatra.him.fragment.ChangePushFragment;
import com.lanlatra.him.net.changer.LoginChanger;
import com.lanlatra.him.net.changer.SettingsChanger;
import com.lanlatra.him.utils.App;
import com.lanlatra.him.utils.BitmapUtils;
import com.lanlatra.him.widget.base.BaseAlertDialogChoice;
import com.lanlatra.him.widget.base.BaseToast;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.lanlatra.him.wrapper.MImageLoader;
import com.lanlatra.him.wrapper.MMobclickAgent;
import com.umeng.fb.FeedbackAgent;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * showProgressDialog, cancelProgressDialog, getProgressDialog and replaceFragment are not defined
 * here, so they come from BaseActivity or its parents.
 */
public class SettingsActivity extends BaseActivity{

    // 设置的网络请求
    private SettingsChanger mSettingsChanger;

    // 退出登录的网络请求
    private LoginChanger mLoginChanger;

    // 联系我们类
    private FeedbackAgent mAgent;

    // 头像
    private ImageView mAvatar;

    // 手机号
    private TextView mPhoneTxt;

    // 昵称
    private TextView mNameTxt;

    // 版本号
    private TextView mVersionTxt;

    // 推送状态
    private TextView mPushTxt;

    // 图片工具类
    private BitmapUtils mBitmapUtils;

    // 缓存的头像路径
    private String mAvatarPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The avatar path has to outlive a recreation of the activity while the camera or crop
        // screen is in front, because the later results read it again; onSaveInstanceState writes
        // it under the same key.
        if (savedInstanceState != null) {
            mAvatarPath = savedInstanceState.getString("avatar_path");
        }

        setContentView(R.layout.activity_settings);

        // setContentView must run before this, because initView looks up its widgets in that
        // layout; the helpers made in init are only used later, from listeners and results.
        init();                                                                                         // 初始化数据
        initView();                                                                                     // 初始化界面

        // 订阅事件
        EventBus.getDefault().register(SettingsActivity.this);
    }

    /**
     * 初始化数据
     */
    private void init() {
        // 初始化联系我们类
        mAgent = new FeedbackAgent(SettingsActivity.this);

        // 初始化切换类
        mLoginChanger = LoginChanger.getInstance();
        mSettingsChanger = SettingsChanger.getInstance();

        // 初始化图片截取类
        mBitmapUtils = new BitmapUtils();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // 初始化控件
        mAvatar = (ImageView) findViewById(R.id.settings_avatar_bitmap);
        mPhoneTxt = (TextView)findViewById(R.id.settings_phone_txt);
        mNameTxt = (TextView)findViewById(R.id.settings_name_txt);
        mVersionTxt = (TextView) findViewById(R.id.settings_version_txt);
        mPushTxt = (TextView) findViewById(R.id.settings_push_txt);

        // 左上角关闭按钮
        findViewById(R.id.settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 更换头像
        findViewById(R.id.settings_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(SettingsActivity.this, "setting_avatar");
                // This single path is reused by onActivityResult as the camera file to check, the
                // place the cropped bitmap is cached, and the file that gets uploaded.
                mAvatarPath = CacheConstant.AVATAR_PICTURE;
                // 3 相册请求码, 4 拍照请求码
                mBitmapUtils.showPickDialog(SettingsActivity.this, R.string.change_avatar,
                        3,
                        4,
                        mAvatarPath);
            }
        });

        // 修改昵称
        findViewById(R.id.settings_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(SettingsActivity.this, "setting_nickname");
                ChangeNameFragment fragment = new ChangeNameFragment();
                fragment.setCallBack(new ChangeNameFragment.CallBack() {
                    @Override
                    public void valueAlready(String value) {
                        showProgressDialog();
                        // The edit goes onto a deep clone, so the global user keeps its old name
                        // unless the server accepts the change; the success handler then replaces
                        // the global user.
                        User user = BaseApplication.mUser.deepClone();
                        user.setUserName(value);
                        mSettingsChanger.changeName(user, getChangeNameHandler());
                    }
                });
                // Each tap builds a new fragment, and its callback sends the entered name as soon
                // as the fragment reports it.
                replaceFragment(R.id.fragment_settings, fragment);
            }
        });

        // 修改密码
        findViewById(R.id.settings_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(SettingsActivity.this, "setting_password");
                ChangePasswordFragment fragment = new ChangePasswordFragment();
                replaceFragment(R.id.fragment_settings, fragment);
            }
        });

        // 消息推送
        findViewById(R.id.settings_push).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePushFragment fragment = new ChangePushFragment();
                replaceFragment(R.id.fragment_settings, fragment);
            }
        });

        // 意见反馈
        findViewById(R.id.settings_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(SettingsActivity.this, "setting_feedback");
                // 进入意见反馈界面
                mAgent.startFeedbackActivity();
            }
        });

        // 给个评论
        findViewById(R.id.settings_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入应用市场
                App.goToMarket(SettingsActivity.this);
            }
        });

        // 退出登录
        findViewById(R.id.settings_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出退出提示框
                new BaseAlertDialogChoice(SettingsActivity.this).
                        setTitle(true, R.string.exit_confirm, null).
                        setButton1(true, R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 点击取消
                            }
                        }).
                        setButton2(true, R.string.confirm, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 点击确定
                                MMobclickAgent.onEvent(SettingsActivity.this, "setting_logout");
                                showProgressDialog();
                                // The progress dialog stays up until the handler answers; on
                                // success the handler posts UserEvent 0, which onEvent(UserEvent)
                                // turns into finishing this screen.
                                mLoginChanger.logout(BaseApplication.mUser.getToken(),
                                        getLogoutHandler());
                            }
                        }).
                        show();
            }
        });
    }

    @Override
    public void onResume() {
        // Every label is rebuilt from BaseApplication.mUser on each resume, so values changed
        // while this screen was hidden show up on return.
        super.onResume();
        MMobclickAgent.onResume(this);
        // 初始化用户信息
        initUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        MMobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This pairs with the restore in onCreate; if no avatar change has started, the saved
        // value is null.
        outState.putString("avatar_path", mAvatarPath);
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the register call in onCreate, so a finished activity no longer
        // receives logout or engine events.
        super.onDestroy();

        // 取消事件订阅
        EventBus.getDefault().unregister(SettingsActivity.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Album result, code 3: the chosen image's Uri goes to cropping, and a null intent, as
        // from a cancelled pick, is ignored.
        if (requestCode == 3
                && data != null) {
            MMobclickAgent.onEvent(this, "setting_avatar_album");
            // 从相册中选择头像
            mBitmapUtils.startPhotoZoom(SettingsActivity.this, data.getData());
        }

        // Camera result, code 4: this branch reads the photo from mAvatarPath and not from the
        // intent, which is why the path has to survive recreation.
        if (requestCode == 4) {
            MMobclickAgent.onEvent(this, "setting_avatar_camera");
            if (resultCode == RESULT_CANCELED) {
                return;
            }
            File f = new File(mAvatarPath);
            // If the camera wrote no file, for example because the user backed out without a
            // cancel result, nothing is cropped.
            if (!f.exists()) {
                return;
            }
            // 裁剪头像
            mBitmapUtils.startPhotoZoom(SettingsActivity.this, Uri.fromFile(f));
        }

        // 5 裁剪结果
        if (requestCode == 5
                && data != null) {
            // The crop result arrives with code 5 and carries the bitmap as the "data" parcelable;
            // a missing intent, missing extras or missing bitmap ends the flow without an upload.
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap avatar = extras.getParcelable("data");
                if (avatar != null) {
                    // The bitmap is written to mAvatarPath first, and that same file is then
                    // uploaded with the user's token.
                    getProgressDialog().show();
                    // 缓存头像
                    mBitmapUtils.cacheBitmap(avatar, mAvatarPath);
                    // 调用接口
                    mSettingsChanger.uploadAvatar(BaseApplication.mUser.getToken(), new File(mAvatarPath), getUpdateAvatarHandler());
                }
            }
        }
    }

    /**
     * 引擎事件
     * @param event 事件源
     */
    public void onEvent(EngineEvent event) {
        // The engine's DIS event closes this screen the same way a logout does.
        if (EngineEvent.DIS == event.getEventType()) {
            appLogout();
        }
    }

    /**
     * 注销事件
     * @param event 事件源
     */
    public void onEvent(UserEvent event) {
        // Type 0 is the value that getLogoutHandler posts after a successful logout, so any
        // subscriber that posts it also closes this screen.
        if (event.getEventType() == 0) {
            appLogout();
        }
    }

    /**
     * 获取更换昵称的的Handler
     * @return JHResponseHandler 网络请求Handler
     */
    public JHResponseHandler getChangeNameHandler() {
        return new JHResponseHandler(SettingsActivity.this) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                SettingsActivity.this.cancelProgressDialog();
                // The response is stored as the new login and its result becomes the global user,
                // and the label is then refreshed from that user, not from the typed value.
                BaseApplication.mUser = SettingsActivity.this.mLoginChanger.autoLoginStore(response);
                BaseToast.showShortToast(SettingsActivity.this,
                        String.format(SettingsActivity.this.getString(R.string.change_name_success),
                                BaseApplication.mUser.getUserName()));
                SettingsActivity.this.updateName();
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                super.onFailure(errorResponse);
                SettingsActivity.this.cancelProgressDialog();
            }
        };
    }

    private JHResponseHandler getUpdateAvatarHandler() {
        return new JHResponseHandler(SettingsActivity.this) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                SettingsActivity.this.cancelProgressDialog();
                try {
                    // The response must contain id, thumbFileUrl, mediumFileUrl and originFileUrl;
                    // if a key is missing, the setters that already ran keep their new values,
                    // while the view refresh, the toast and the store are skipped.
                    BaseApplication.mUser.setAvatar_id(response.getLong("id"));
                    BaseApplication.mUser.setAvatarThumbUrl(response.getString("thumbFileUrl"));
                    BaseApplication.mUser.setAvatarMediumUrl(response.getString("mediumFileUrl"));
                    BaseApplication.mUser.setAvatarOriginUrl(response.getString("originFileUrl"));
                    SettingsActivity.this.updateAvatar();
                    BaseToast.showShortToast(SettingsActivity.this, R.string.change_avatar_success);
                    // The updated global user is persisted so the new avatar URLs remain after a
                    // later automatic login.
                    SettingsActivity.this.mLoginChanger.autoLoginStore(BaseApplication.mUser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                super.onFailure(errorResponse);
                SettingsActivity.this.cancelProgressDialog();
            }
        };
    }

    /**
     * 退出登录的Handler
     * @return JHResponseHandler 网络请求Handler
     */
    private JHResponseHandler getLogoutHandler() {
        return new JHResponseHandler(SettingsActivity.this) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // The logout event goes to every EventBus subscriber, not only this activity.
                SettingsActivity.this.cancelProgressDialog();
                // 发送注销事件
                EventBus.getDefault().post(new UserEvent(0));
            }

            @Override
            public void onFailure(JSONObject errorResponse) {
                super.onFailure(errorResponse);
                SettingsActivity.this.cancelProgressDialog();
            }
        };
    }

    /**
     * 初始化用户信息
     */
    private void initUserInfo() {
        // 初始化用户头像
        updateAvatar();
        // 初始化手机号
        updatePhone();
        // 初始化昵称
        updateName();
        // 初始化版本号
        updateVersion();
        // 初始化推送信息
        updatePush();
    }

    /**
     * 更新用户头像
     */
    private void updateAvatar() {
        // Only the thumbnail URL is shown here.
        MImageLoader.displayImage(BaseApplication.mUser.getAvatarThumbUrl(), mAvatar);
    }

    /**
     * 刷新手机号显示
     */
    private void updatePhone() {
        mPhoneTxt.setText(BaseApplication.mUser.getTelPhone());
    }

    /**
     * 初始化用户昵称
     */
    private void updateName() {
        mNameTxt.setText(BaseApplication.mUser.getUserName());
    }

    /**
     * 更新版本号
     */
    private void updateVersion() {
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            // The installed package's versionName is put into the app_version format; if the
            // package lookup fails, the label keeps its layout text.
            mVersionTxt.setText(String.format(getString(R.string.app_version), info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新推送
     */
    public void updatePush() {
        // Only the value 1 counts as on; any other number shows the closed text.
        if (BaseApplication.mUser.getIsPushOn().intValue() == 1) {
            mPushTxt.setText(getString(R.string.opened));
        } else {
            mPushTxt.setText(getString(R.string.closed));
        }
    }

    /**
     * 使用户登出
     */
    private void appLogout() {
        // Logout here only finishes this screen.
        finish();
    }

}
