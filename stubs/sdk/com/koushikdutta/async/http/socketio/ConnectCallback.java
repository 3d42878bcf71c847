package com.koushikdutta.async.http.socketio;

/**
 * Stand-in for AndroidAsync's com.koushikdutta.async.http.socketio.ConnectCallback (no served
 * version has the API the app calls). See SocketIOClient.connect.
 */
public interface ConnectCallback {

    void onConnectCompleted(Exception ex, SocketIOClient client);
}
