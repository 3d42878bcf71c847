/*
 * Sends account settings requests to the server: avatar upload, password change and profile
 * updates, each carrying the session token in the query string. getInstance lazily creates one
 * shared instance and hands it out on later calls. changeName and changePushOn both go through
 * modifyUser, which sends the whole profile, so the caller must set the new value on the User
 * before calling. None of these methods return the request handle.
 */
package com.lanlatra.him.net.changer;

import com.lanlatra.him.constant.URLConstant;
import com.lanlatra.him.dao.User;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.lanlatra.him.wrapper.MRequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsChanger extends Changer {

    private static SettingsChanger instance;

    /**
     * Returns the same object on every call after the first.
     */
    public static SettingsChanger getInstance() {
        syncInit();
        return instance;
    }

    private static void syncInit() {
        if (instance == null) {
            instance = new SettingsChanger();
        }
    }

    /**
     * 上传头像
     *
     * @param token
     * @param file
     * @param jhResponseHandler
     */
    public void uploadAvatar(String token, File file, JHResponseHandler jhResponseHandler) {
        // post sits inside the try, so when the file cannot be opened nothing is sent and the
        // handler hears of the failure.
        try {
            String path = "/users/updateavatar?token=%1$s";

            // The token is formatted into the query, e.g. token abc gives the server URL followed
            // by /users/updateavatar?token=abc.
            String url = URLConstant.server.concat(String.format(path, token));

            MRequestParams params = new MRequestParams();
            params.put("image", file, "image/jpeg");


            post(url, params, jhResponseHandler);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Reported with status 0 and no response body, since no request was made.
            jhResponseHandler.onFailure(0, null, e, (JSONObject) null);
        }
    }

    /**
     * 修改密码
     *
     * @param oldPassword
     * @param newPassword
     * @param token
     * @param jhResponseHandler
     */
    public void changePassword(String oldPassword, String newPassword, String token,
            JHResponseHandler jhResponseHandler) {
        String path = "/users/changepasswd?token=%1$s";

        String url = URLConstant.server.concat(String.format(path, token));

        JSONObject params = new JSONObject();

        try {
            params.put("oldpasswd", oldPassword);
            // A JSONException from put is only printed, so the request still goes out with the
            // fields already added.
            params.put("newpasswd", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        post(url, params, jhResponseHandler);
    }

    /**
     * 修改名字
     *
     * @param user
     * @param jhResponseHandler
     */
    public void changeName(User user, JHResponseHandler jhResponseHandler) {
        // Sends the full profile from user; changeName and changePushOn differ only in which field
        // the caller has changed on the User beforehand.
        modifyUser(user, jhResponseHandler);
    }

    /**
     * 修改是否推送消息
     *
     * @param user
     * @param jhResponseHandler
     */
    public void changePushOn(User user, JHResponseHandler jhResponseHandler) {
        modifyUser(user, jhResponseHandler);
    }

    private void modifyUser(User user, JHResponseHandler jhResponseHandler) {
        String path = "/users/setcurrentuser?token=%1$s";
        // Here the token comes from the User itself, while uploadAvatar and changePassword take it
        // as a parameter.
        String url = URLConstant.server.concat(String.format(path, user.getToken()));
        JSONObject params = new JSONObject();

        try {
            params.put("telPhone", user.getTelPhone());
            params.put("password", user.getPassword());
            params.put("userName", user.getUserName());
            params.put("gender", user.getGender());
            params.put("birthday", String.valueOf(user.getBirthday()));
            params.put("deviceToken", user.getDeviceToken());
            params.put("device", user.getDevice());
            // isPushOn is part of this update, though RegChanger's registration request does not
            // send it.
            params.put("isPushOn", user.getIsPushOn());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        post(url, params, jhResponseHandler);
    }
}
