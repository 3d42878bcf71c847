/*
 * Holds one user as a Serializable bean with a getter and setter per field. UserDao copies each
 * field to and from the USER table, and deepClone copies the whole object through Java
 * serialization. Every field is a String or a boxed number, so any of them may be null.
 */
package com.lanlatra.him.dao;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A user: the logged-in one (BaseApplication.mUser, kept Base64 in the preference "user") or a chat
 * partner kept by UserDBProxy. fastjson fills it from the server's JSON by the setter names. _id is
 * the local row key, id the server's. gender holds the shown text, birthday is in seconds.
 */
public class User implements Serializable {

    /**
     * Local row key, set by UserDao after an insert. It is kept apart from id, which holds the
     * server's key.
     */
    private Long _id;
    private Long id;
    private String token;
    private String chatGuid;
    private String telPhone;
    private String password;
    private String loginMode;
    private String device;
    private String deviceToken;
    private String userName;
    private String gender;
    private Long birthday;
    /**
     * Boxed, so an unknown setting stays null rather than reading as 0.
     */
    private Integer isPushOn;
    private Long avatar_id;
    private String avatarThumbUrl;
    private String avatarMediumUrl;
    private String avatarOriginUrl;
    /**
     * Both coordinates are boxed, so a user with no known position keeps them null and stores
     * NULL.
     */
    private Double longitude;
    private Double latitude;

    /**
     * UserDao.readEntity creates each loaded user through this constructor before filling it from
     * a cursor row.
     */
    public User() {
    }

    public Long get_id() {
        return _id;
    }

    /**
     * Not taken from JSON: fastjson would otherwise also map set_id to "id" and may fill _id with
     * the server's id.
     */
    @JSONField(deserialize = false)
    public void set_id(Long _id) {
        this._id = _id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getChatGuid() {
        return chatGuid;
    }

    public void setChatGuid(String chatGuid) {
        this.chatGuid = chatGuid;
    }

    public String getTelPhone() {
        return telPhone;
    }

    public void setTelPhone(String telPhone) {
        this.telPhone = telPhone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLoginMode() {
        return loginMode;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public Integer getIsPushOn() {
        return isPushOn;
    }

    public void setIsPushOn(Integer isPushOn) {
        this.isPushOn = isPushOn;
    }

    public Long getAvatar_id() {
        return avatar_id;
    }

    public void setAvatar_id(Long avatar_id) {
        this.avatar_id = avatar_id;
    }

    public String getAvatarThumbUrl() {
        return avatarThumbUrl;
    }

    public void setAvatarThumbUrl(String avatarThumbUrl) {
        this.avatarThumbUrl = avatarThumbUrl;
    }

    public String getAvatarMediumUrl() {
        return avatarMediumUrl;
    }

    public void setAvatarMediumUrl(String avatarMediumUrl) {
        this.avatarMediumUrl = avatarMediumUrl;
    }

    public String getAvatarOriginUrl() {
        return avatarOriginUrl;
    }

    public void setAvatarOriginUrl(String avatarOriginUrl) {
        this.avatarOriginUrl = avatarOriginUrl;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * A copy made by serializing and reading back, so changing it leaves this user untouched.
     * Returns null if either step fails.
     */
    public User deepClone() {
        // Stays null if writing or reading throws, and that is how the null result arises.
        Object copy = null;
        try {
            // writeObject serializes every non-transient field. All of them are String, Long,
            // Integer or Double, so none blocks serialization.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            // Reading the bytes back builds a new User with its own field objects, so the copy
            // shares no object with this one.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            copy = ois.readObject();
        } catch (IOException e) {
            // The exception is only printed. The caller sees the failure as a null return and must
            // check for it.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Casting null is allowed, so a failed copy returns null here rather than throwing.
        return (User) copy;
    }

}
