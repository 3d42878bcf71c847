package com.koushikdutta.async.http.socketio;

/**
 * Stand-in for AndroidAsync's com.koushikdutta.async.http.socketio.ErrorCallback (no served
 * version has the API the app calls): the connection could not be made.
 */
public interface ErrorCallback {

    void onError(String error);
}
