package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's com.umeng.update.UpdateResponse (not served): the update
 * description handed to UmengUpdateListener; the app reads none of its fields.
 */
public class UpdateResponse {
}
