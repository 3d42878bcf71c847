package com.koushikdutta.async.http.socketio;

/**
 * Stand-in for AndroidAsync's com.koushikdutta.async.http.socketio.DisconnectCallback (no served
 * version has the API the app calls): the connection has closed.
 */
public interface DisconnectCallback {

    void onDisconnect(Exception e);
}
