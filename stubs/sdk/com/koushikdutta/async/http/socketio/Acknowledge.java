package com.koushikdutta.async.http.socketio;

import org.json.JSONArray;

/**
 * Stand-in for AndroidAsync's com.koushikdutta.async.http.socketio.Acknowledge (no served version
 * has the API the app calls): answers the acknowledgement an incoming event asked for, with the
 * array's elements as the answer's arguments.
 */
public interface Acknowledge {

    void acknowledge(JSONArray arguments);
}
