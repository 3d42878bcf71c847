/*
 * Handles login and the saved session. The session is a Base64 string under "user" in the "now"
 * shared preferences. autoLoginStore writes it, autoLoginClean blanks it, and autoLogin reads it
 * back into BaseApplication.mUser and then starts WeChatService. login(JSONObject) stores first
 * and then runs autoLogin, so a server reply becomes both the saved session and the live one.
 */
package com.lanlatra.him.net.changer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.constant.URLConstant;
import com.lanlatra.him.dao.User;
import com.lanlatra.him.service.WeChatService;
import com.lanlatra.him.utils.App;
import com.lanlatra.him.utils.Base64Coder;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.lanlatra.him.wrapper.MRequestParams;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginChanger extends Changer {
	private static LoginChanger instance;

	public static LoginChanger getInstance() {
		syncInit();
		return instance;
	}

	private static void syncInit() {
		if (instance == null) {
			instance = new LoginChanger();
		}
	}

	/**
	 * 发送登录请求
	 */
	public void requestLogin(User user, JHResponseHandler jsonHttpResponseHandler) {
		try {
			String url = URLConstant.server + "/users/login";

			JSONObject json = new JSONObject();

			json.put("telPhone", user.getTelPhone());
			json.put("password", user.getPassword());
			json.put("loginMode", user.getLoginMode());
			json.put("device", user.getDevice());
			json.put("deviceToken", user.getDeviceToken());

			// The body is JSON with five fields; if building it throws, nothing is posted and the
			// handler is never called.
			post(url, json, jsonHttpResponseHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	/**
	 * 发送验证码请求（忘记密码）
	 */
	public void getAuthCode(String telPhone, JHResponseHandler jhResponseHandler) {
		final String url = URLConstant.server + "/users/forgetpasswd";
		JSONObject json = new JSONObject();
		try {
			json.put("telPhone", telPhone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posted even if put threw, in which case the body is an empty object.
		post(url, json, jhResponseHandler);
	}

	/**
	 * 重置密码
	 */
	public void resetPassword(String telPhone, String authCode,
			String newPwd, JHResponseHandler jhResponseHandler) {
		String url = URLConstant.server + "/users/resetpasswd";

		JSONObject json = new JSONObject();
		try {
			json.put("telPhone", telPhone);
			json.put("identifier", authCode);
			json.put("resetPasswd", newPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		post(url, json, jhResponseHandler);
	}

	/**
	 * 发送 devicetoken 给 服务器，用于推送消息
	 */
	public void updateDeviceToken(final String deviceToken) {
		// Needs BaseApplication.mUser already set, since its token goes into the query string.
		final String url = URLConstant.server
				+ String.format("/users/updatedevicetoken?token=%1$s",
				BaseApplication.mUser.getToken());
		MRequestParams params = new MRequestParams();
		params.put("deviceToken", deviceToken);
		post(url, params, new JHResponseHandler(this) {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// The reply is parsed as a full User, which replaces BaseApplication.mUser and is
				// saved as the session.
				autoLoginStore(response);
			}
		});
	}

	/**
	 * 自动登录：读取本地保存的用户信息，检查后启动 WeChatService
	 */
	public boolean autoLogin() {


		String userBase64 = App.getSharedPreferences("now").getString("user",
				"");


		if (TextUtils.isEmpty(userBase64)) {
			return false;
		} else {
			// mUser is assigned before the checks, so it stays set to the decoded user even when a
			// later check returns false.
			BaseApplication.mUser = (User) Base64Coder.objectBase64(userBase64);

			if (BaseApplication.mUser == null) {
				return false;
			} else {
				// A user without a chat guid counts as not logged in.
				if (TextUtils.isEmpty(BaseApplication.mUser.getChatGuid())) {
					return false;
				} else {

					// Names the per-user database after the phone number: phone 123 gives now123.
					BaseApplication.mDbName = "now"
							+ BaseApplication.mUser.getTelPhone();
					App.getSharedPreferences("now").edit()
							.putBoolean("logged", true).commit();
					BaseApplication.AppContext
							.startService(new Intent(BaseApplication.AppContext,
									WeChatService.class));
					// The push registration id is sent only when the saved user has no device
					// token, and that reply then rewrites the saved user.
					if(TextUtils.isEmpty(BaseApplication.mUser.getDeviceToken())){
						updateDeviceToken(PushAgent.getInstance(BaseApplication.AppContext).getRegistrationId());
					}
					return true;
				}
			}
		}
	}

	/**
	 * 保存登录信息
	 */
	public User autoLoginStore(User user) {

		String userBase64 = Base64Coder.stringBase64(user);
		App.getSharedPreferences("now").edit().putString("user", userBase64)
				.commit();
		return user;
	}

	public User autoLoginStore(JSONObject jsonObject) {
		BaseApplication.mUser = JSON.parseObject(jsonObject.toString(), User.class);
		return autoLoginStore(BaseApplication.mUser);
	}

	/**
	 * 清除注销
	 */
	public void autoLoginClean() {
		SharedPreferences preferences = App.getSharedPreferences("now");
		// Blanking the string makes autoLogin return false at its empty check; the logged flag and
		// mUser are left as they are.
		preferences.edit().putString("user", "").commit();
	}

	public void login(JSONObject jsonObject) {
		autoLoginStore(jsonObject);
		// The boolean from autoLogin is dropped, so the caller can't tell whether the session
		// checks passed.
		autoLogin();
	}

	/**
	 * 自动登录验证
	 */
	public boolean login() {
		return autoLogin();
	}

	public void logout(String token, JHResponseHandler jhResponseHandler) {
		final String url = URLConstant.server
				+ String.format("/users/logout?token=%1$s", token);
		// Only tells the server; the saved session is cleared separately by autoLoginClean.
		post(url, jhResponseHandler);
	}

}
