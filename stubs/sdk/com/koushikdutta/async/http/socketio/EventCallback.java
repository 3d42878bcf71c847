package com.koushikdutta.async.http.socketio;

import org.json.JSONArray;

/**
 * Stand-in for AndroidAsync's com.koushikdutta.async.http.socketio.EventCallback (no served
 * version has the API the app calls): an incoming event with its arguments.
 */
public interface EventCallback {

    void onEvent(String event, JSONArray arguments, Acknowledge acknowledge);
}
