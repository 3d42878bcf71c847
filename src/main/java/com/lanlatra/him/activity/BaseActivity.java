/*
 * Base screen for the app: onCreate creates a handler, a progress dialog, a feedback agent and the
 * notification manager for subclasses to use. When a logged-in user returns from the background,
 * onStart clears notifications, syncs feedback, disables push and may prompt for a market rating.
 * onStop re-enables push and cancels vibration once the app is in the background. The fragment
 * helpers wrap replace/add transactions with default animations and back-stack handling.
 */
package com.lanlatra.him.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;
import com.lanlatra.him.utils.App;
import com.lanlatra.him.utils.SoundUtils;
import com.lanlatra.him.widget.base.BaseAlertDialogChoice;
import com.lanlatra.him.widget.base.BaseProgressDialog;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

public class BaseActivity extends FragmentActivity {

	/**
	 * 通知管理
	 */
	private NotificationManager mNotificationManager;

	/**
	 * 进度对话框
	 */
	private BaseProgressDialog mProgressDialog;

	/**
	 * Handler 对象
	 */
	private Handler mHandler;
	
	/**
	 * 友盟用户反馈的agent
	 */
	private FeedbackAgent mFeedbackAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mHandler = new Handler();

		mProgressDialog = BaseProgressDialog.create(this);

		mFeedbackAgent = new FeedbackAgent(this);

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onStart() {

		super.onStart();

		// Both conditions must hold. onPause and onStop call App.isOnForeground() before
		// App.isBackground is read, so this runs on returning from the background, not on every
		// start.
		if (BaseApplication.mLogged && App.isBackground) {

			// 清空所有的消息推送
			mNotificationManager.cancelAll();

			// 同步友盟用户反馈
			mFeedbackAgent.sync();

			// 回到前台后关闭消息推送
			PushAgent.getInstance(this).disable();

			 promptMarket();

		}
	}

	// 市场点赞
	// 第7次用户可以点赞   以后每80次可以点赞
	private void promptMarket() {

		// Once the user accepts, has_market is true, and both prompting and counting stop for
		// good.
		boolean market = getSharedPreferences("now", MODE_PRIVATE)
				.getBoolean("has_market", false);

		if (!market) {
			// The counter starts at 1. The prompt appears at 7, 87 and 167, since (87 - 7) % 80 ==
			// 0. Declining changes nothing, so counting goes on.
			int usages = getSharedPreferences("now", MODE_PRIVATE).getInt(
					"market", 1);

			if (usages == 7 || (usages - 7) % 80 == 0) {
				new BaseAlertDialogChoice(this).setTitle(true,
						R.string.market_title, null)
						.setButton1(true, R.string.market_no, null)
						.setButton2(true, R.string.market_yes, new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								App.goToMarket(BaseActivity.this);

								getSharedPreferences("now", MODE_PRIVATE).edit()
										.putBoolean("has_market", true).apply();
							}
						}).show();

			}

			// Incremented after the check whether or not the dialog showed, so each call tests the
			// next count.
			usages++;
			getSharedPreferences("now", MODE_PRIVATE).edit()
					.putInt("market", usages).apply();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		App.isOnForeground();

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Refreshes the foreground state before App.isBackground is read below.
		App.isOnForeground();

		if (App.isBackground) {

			SoundUtils.cancelVibrate();

			// Re-enables the push that onStart disabled, so notifications arrive only while the
			// app is in the background.
			PushAgent.getInstance(this).enable();
		}
	}

	public Handler getHandler() {
		return mHandler;
	}

	public BaseProgressDialog getProgressDialog() {
		return mProgressDialog;
	}

	public void showProgressDialog() {

		mProgressDialog.show();
	}

	public void cancelProgressDialog() {

		mProgressDialog.cancel();
	}

	public void replaceFragment(int containerViewId, Fragment fragment) {
		// Defaults: an enter animation, no exit or pop-enter animation, a pop-exit animation, and
		// the change added to the back stack.
		this.replaceFragment(containerViewId, fragment, R.anim.fragment_enter,
				0, 0, R.anim.fragment_pop_exit, true, true);
	}

	public void replaceFragment(int containerViewId, Fragment fragment,
			boolean useAnimation, boolean addToBackStack) {
		this.replaceFragment(containerViewId, fragment,
				R.anim.fragment_enter, 0, 0, R.anim.fragment_pop_exit,
				useAnimation, addToBackStack);
	}

	/**
	 * 替换Fragment，可选加到Back栈中
	 * 
	 * @param containerViewId
	 * @param fragment
	 */
	public void replaceFragment(int containerViewId, Fragment fragment,
			int enter, int exit, int popEnter, int popExit,
			boolean useAnimation, boolean addToBackStack) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// 使用动画
		if (useAnimation) {
			fragmentTransaction.setCustomAnimations(enter, exit, popEnter,
					popExit);
		}

		// replace removes the fragments already in the container before adding this one.
		fragmentTransaction.replace(containerViewId, fragment);

		if (addToBackStack) {
			// An unnamed back stack entry, so Back undoes this transaction.
			fragmentTransaction.addToBackStack(null);
		}
		// commit() schedules the transaction; calling it after the activity state is saved throws
		// IllegalStateException.
		fragmentTransaction.commit();
	}

	public void addFragment(int containerViewId, Fragment fragment) {

		this.addFragment(containerViewId, fragment, R.anim.fragment_enter, 0,
				0, R.anim.fragment_pop_exit, true, true);
	}

	/**
	 * 添加Framgent到Activity
	 * 
	 * @param containerViewId
	 * @param fragment
	 * @param useAnimation
	 * @param addToBackStack
	 */
	public void addFragment(int containerViewId, Fragment fragment,
			boolean useAnimation, boolean addToBackStack) {

		this.addFragment(containerViewId, fragment, R.anim.fragment_enter, 0,
				0, R.anim.fragment_pop_exit, useAnimation, addToBackStack);
	}

	public void addFragment(int containerViewId, Fragment fragment, int enter,
			int exit, int popEnter, int popExit, boolean useAnimation,
			boolean addToBackStack) {

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// 使用动画
		if (useAnimation) {
			fragmentTransaction.setCustomAnimations(enter, exit, popEnter,
					popExit);
		}

		// Unlike replace, add leaves any fragments already in the container and stacks this one on
		// top.
		fragmentTransaction.add(containerViewId, fragment);

		if (addToBackStack) {
			fragmentTransaction.addToBackStack(null);
		}
		fragmentTransaction.commit();
	}
}
