/*
 * Builds the registration requests: asking for a verification code for a phone number, checking
 * that code together with a password, and registering a user with profile fields and an avatar
 * image. Each method joins a path onto URLConstant.server, fills a request body and returns the
 * RequestHandle from the inherited post, so the caller can keep or cancel the request.
 */
package com.lanlatra.him.net.changer;

import com.lanlatra.him.constant.URLConstant;
import com.lanlatra.him.dao.User;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.lanlatra.him.wrapper.MRequestParams;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegChanger extends Changer {

    /**
     * 获取验证码
     * @param telPhone
     * @param jhResponseHandler
     */
    public RequestHandle getAuthCode(String telPhone, JHResponseHandler jhResponseHandler) {
        String api = "/users/getidentifier";

        String url = URLConstant.server.concat(api);

        JSONObject params = new JSONObject();

        try {
            // A JSONException from put is only printed, so the request is still posted with
            // whatever fields were added.
            params.put("telPhone", telPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return post(url, params, jhResponseHandler);
    }

    /**
     * 验证验证码
     *
     * @param phoneNum
     * @param code
     * @param password
     * @param jhResponseHandler
     */
    public RequestHandle checkAuthCode(String phoneNum, String code, String password,
            JHResponseHandler jhResponseHandler) {
        String api = "/users/valididentifier";

        String url = URLConstant.server.concat(api);

        JSONObject params = new JSONObject();

        try {
            // The code, phone number and password go together in one body, so the server checks
            // the code and receives the password in the same call.
            params.put("telPhone", phoneNum);
            params.put("identifier", code);
            params.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return post(url, params, jhResponseHandler);
    }

    /**
     * 注册
     *
     * @param user
     * @param jhResponseHandler
     */
    public RequestHandle sign(final User user, final JHResponseHandler jhResponseHandler) {
        String api = "/users/register";

        String url = URLConstant.server.concat(api);

        // MRequestParams is used here rather than JSONObject because an image file is sent along
        // with the text fields.
        MRequestParams params = new MRequestParams();

        try {
            params.put("telPhone", user.getTelPhone());
            params.put("password", user.getPassword());
            params.put("userName", user.getUserName());
            params.put("gender", user.getGender());
            params.put("birthday", String.valueOf(user.getBirthday()));
            params.put("deviceToken", user.getDeviceToken());
            params.put("device", user.getDevice());
            // getAvatarThumbUrl is treated as a local file path; if that file cannot be opened the
            // exception is printed and the request is posted with the fields above but no image.
            params.put("image", new File(user.getAvatarThumbUrl()), "image/jpeg");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return post(url, params, jhResponseHandler);
    }
}
