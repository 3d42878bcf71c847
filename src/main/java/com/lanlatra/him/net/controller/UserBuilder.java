/*
 * Parses user JSON into User objects with fastjson; updateUser also rewrites the stored user with
 * the same id when the name or avatar thumbnail changed.
 */
package com.lanlatra.him.net.controller;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lanlatra.him.dao.User;
import com.lanlatra.him.dao.proxy.UserDBProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBuilder extends Builder{

    UserDBProxy mUserDBProxy;
    public UserBuilder(){
        mUserDBProxy = new UserDBProxy();
    }

    /**
     * 构建用户
     * @return
     * @throws JSONException
     */
    public User buildUser(JSONObject userObj) throws JSONException {
        return JSON.parseObject(userObj.toString(), User.class);
    }

    /**
     * 更新用户
     * @return
     */
    public User updateUser(JSONObject userObj){
        User user = JSON.parseObject(userObj.toString(), User.class);

        User dbUser = mUserDBProxy.getUser(user.getId());

        //更新本地用户
        if(dbUser != null
                && (!TextUtils.equals(user.getUserName(), dbUser.getUserName())
                || !TextUtils.equals(user.getAvatarThumbUrl(), dbUser.getAvatarThumbUrl()))) {
            user.set_id(dbUser.get_id());
            mUserDBProxy.update(user);
        }

        return user;
    }

}
