/*
 * Sets up process-wide services once at startup: push messaging, a location client and the image
 * loader, in that order in onCreate. It also holds global session state in static fields that
 * other screens read and write, such as the login flag, current user, database name, fonts and
 * location client. onCreate assigns AppContext before anything else, and logout depends on it, so
 * logout must not run before the application is created. logout resets the in-memory session, the
 * persisted login flag, saved credentials and the database name, then stops WeChatService.
 */
package com.lanlatra.him;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.lanlatra.him.activity.PagerActivity;
import com.lanlatra.him.dao.User;
import com.lanlatra.him.dao.proxy.BaseDBProxy;
import com.lanlatra.him.net.changer.LoginChanger;
import com.lanlatra.him.service.WeChatService;
import com.lanlatra.him.wrapper.MLocationClient;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;

public class BaseApplication extends Application {

	public static final boolean DEBUG = false;
	public static final boolean INNER = false;

	/**
	 * Assigned at the start of onCreate; static helpers such as logout use it and would fail with
	 * a null pointer if called earlier.
	 */
	public static Context AppContext;

	public static String mDeviceToken;

	/**
	 * Set to null by logout, right before BaseDBProxy.clearDao is called.
	 */
	public static String mDbName;

	/**
	 * 判断是否已经登录
	 */
	public static boolean mLogged;

	/**
	 * 当前登录的用户
	 */
	public static User mUser;

	/**
	 * 全局字体
	 */
	public static Typeface mFont;

	public static Typeface mBoldFont;

	// 腾讯的定位服务实例
	public static MLocationClient mLocationClient;

	public boolean isSlidingDownloaded;

	@Override
	public void onCreate() {

		// Assigned before the init calls so that any code they trigger can already read
		// AppContext.
		AppContext = getApplicationContext();

		initUmengPush();

		initLocation();

		initImageLoader();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * 创建全局字体
	 */
	public static Typeface createFont(AssetManager assets) {
		// The typeface is built from the asset only on the first call and cached in the static
		// field. Later calls return the cached instance and ignore the assets argument.
		if (mFont == null) {
			mFont = Typeface.createFromAsset(assets, "founder_smooth_round.otf");
		}
		return mFont;
	}

	/**
	 * Uses the same lazy pattern as createFont, but caches in its own field.
	 */
	public static Typeface createBoldFont(AssetManager assets) {
		if (mBoldFont == null) {
			mBoldFont = Typeface.createFromAsset(assets, "founder_smooth_round.otf");
		}
		return mBoldFont;
	}

	/**
	 * 注销的时候清空数据
	 */
	public static void logout() {
		// The in-memory flag is cleared first. commit() then writes logged=false to the "now"
		// preferences synchronously, so the flag is on disk before the method goes on.
		mLogged = false;
		// 保存状态，已经注销
		AppContext.getSharedPreferences("now", Context.MODE_PRIVATE).edit()
				.putBoolean("logged", false).commit();

		mUser = null;

		//清空登录的账号密码
		LoginChanger.getInstance().autoLoginClean();

		//注销的时候数据库设置为空的
		mDbName = null;
		BaseDBProxy.clearDao();

		// Stopping the service comes last, after the user, credentials and database name have been
		// cleared.
		AppContext.stopService(new Intent(AppContext, WeChatService.class));
	}

	private void initLocation() {
		// Built with the application context and stored statically, so one client outlives every
		// activity.
		mLocationClient = new MLocationClient(getApplicationContext());
		mLocationClient.initTencentLocationManager();
	}

	/**
	 * 初始化友盟消息推送
	 */
	private void initUmengPush() {
		// Custom messages go to dealWithCustomMessage, and notifications are built by
		// getNotification. Taps on a notification carrying a custom action go to the click
		// handler.
		PushAgent pushAgent = PushAgent.getInstance(this);

		// 在测试阶段设置debug模式为true
		pushAgent.setDebugMode(DEBUG);

		UmengMessageHandler messageHandler = new UmengMessageHandler() {

			@Override
			public void dealWithCustomMessage(final Context context,
					final UMessage msg) {
				// Posting to the main looper runs the click tracking and the Toast on the UI
				// thread, whatever thread delivers the callback.
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The message is recorded as clicked before its custom payload text is
						// shown as a long Toast.
						UTrack.getInstance(getApplicationContext())
								.trackMsgClick(msg);
						Toast.makeText(context, msg.custom, Toast.LENGTH_LONG)
								.show();
					}
				});
			}

			@Override
			public Notification getNotification(Context context, UMessage msg) {
				// 创建自定义样式的通知
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						getApplicationContext());
				builder.setSmallIcon(R.drawable.ic_notification); // 通知显示的小图标
				builder.setContentTitle(msg.title);
				builder.setContentText(msg.text);
				// A MAIN/LAUNCHER intent aimed at PagerActivity with RESET_TASK_IF_NEEDED opens
				// the app the way the launcher icon would.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setClass(getApplicationContext(), PagerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// Request code 0 with FLAG_UPDATE_CURRENT means notifications with equal intents
				// share one PendingIntent, whose extras are updated each time.
				builder.setContentIntent(PendingIntent.getActivity(
						getApplicationContext(), 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT)); // 点击后的动作，一般为打开一个activity

				builder.setAutoCancel(true); // 点击后自动取消

				// 设置默认效果：声音 震动
				builder.setDefaults(Notification.DEFAULT_ALL);

				return builder.build();
			}
		};
		pushAgent.setMessageHandler(messageHandler);

		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
			}
		};
		pushAgent.setNotificationClickHandler(notificationClickHandler);
	}

	public void initImageLoader( ) {
		//The SD card requires  uses-permission android: name = "android. Permission. WRITE_EXTERNAL_STORAGE"
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "now/cache");

		// Worker threads run at NORM_PRIORITY - 2 (5 - 2 = 3). Only one decoded size per image is
		// kept in memory. LIFO serves the newest requests first, e.g. rows just scrolled into
		// view.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.defaultDisplayImageOptions(getDefaultDisplayImageOptions())
				.diskCache(new UnlimitedDiscCache(cacheDir))//自定义缓存路径
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的URI名称用MD5  加密
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// ImageLoader must be initialised before any display call, which is why this runs in
		// onCreate.
		ImageLoader.getInstance().init(config);
	}

    public DisplayImageOptions getDefaultDisplayImageOptions() {
        // A single placeholder drawable covers loading, empty URI and failure. Images are cached
        // in memory and on disk, rotated per EXIF data, and faded in over 200 ms.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_empty)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty)
                .cacheInMemory(true)  // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)  // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(200))   // 图片加载好后渐入的动画时间
                .build();
    }
}
