package com.umeng.message.entity;

/**
 * Stand-in for the Umeng push SDK's com.umeng.message.entity.UMessage (not served): a push message
 * with the fields the app's handlers read.
 */
public class UMessage {

    public String title;
    public String text;
    public String custom;
}
