package com.koushikdutta.async.http.socketio;

import android.os.Handler;

import org.json.JSONArray;

import java.net.URISyntaxException;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;

/**
 * Stand-in for AndroidAsync's com.koushikdutta.async.http.socketio.SocketIOClient (no served
 * version has the API the app calls). The work is handed to io.socket:socket.io-client, and every
 * callback is posted to the Handler given to connect. The client does not reconnect by itself: a
 * lost connection is reported to the DisconnectCallback, a failed one to the ErrorCallback.
 * An emit's JSONArray elements are sent as the event's arguments; an incoming event's arguments
 * arrive as the JSONArray, with an Acknowledge that answers the sender's acknowledgement request
 * (or does nothing when none was asked).
 */
public class SocketIOClient {

    private final Socket mSocket;
    private final Handler mHandler;
    private DisconnectCallback mDisconnectCallback;
    private ErrorCallback mErrorCallback;

    private SocketIOClient(Socket socket, Handler handler) {
        mSocket = socket;
        mHandler = handler;
    }

    /**
     * Connects to uri. On success the callback gets the client. On failure it still gets the
     * client, with the exception, so the caller can set its callbacks; the ErrorCallback then hears
     * of the failure.
     */
    public static void connect(String uri, final ConnectCallback callback, final Handler handler) {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.reconnection = false;
        // straight to a websocket, as AndroidAsync's client talks: the chat server can drop what
        // is sent while a polling connection is being upgraded
        options.transports = new String[] {WebSocket.NAME};
        final SocketIOClient client;
        try {
            client = new SocketIOClient(IO.socket(uri, options), handler);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
        client.mSocket.on(Socket.EVENT_CONNECT, args -> handler.post(() -> callback.onConnectCompleted(null, client)));
        client.mSocket.on(Socket.EVENT_CONNECT_ERROR, args -> handler.post(() -> {
            Exception e = args[0] instanceof Exception ? (Exception) args[0] : new Exception(String.valueOf(args[0]));
            callback.onConnectCompleted(e, client);
            if (client.mErrorCallback != null) {
                client.mErrorCallback.onError(e.getMessage());
            }
        }));
        client.mSocket.on(Socket.EVENT_DISCONNECT, args -> handler.post(() -> {
            if (client.mDisconnectCallback != null) {
                client.mDisconnectCallback.onDisconnect(new Exception(String.valueOf(args[0])));
            }
        }));
        client.mSocket.connect();
    }

    public void on(final String event, final EventCallback callback) {
        mSocket.on(event, args -> {
            JSONArray arguments = new JSONArray();
            Acknowledge acknowledge = answer -> {
            };
            for (Object arg : args) {
                if (arg instanceof Ack) {
                    Ack ack = (Ack) arg;
                    acknowledge = answer -> ack.call(toArgs(answer));
                } else {
                    arguments.put(arg);
                }
            }
            Acknowledge eventAcknowledge = acknowledge;
            mHandler.post(() -> callback.onEvent(event, arguments, eventAcknowledge));
        });
    }

    public void emit(String event, JSONArray args) {
        mSocket.emit(event, toArgs(args));
    }

    public void setDisconnectCallback(DisconnectCallback callback) {
        mDisconnectCallback = callback;
    }

    public void setErrorCallback(ErrorCallback callback) {
        mErrorCallback = callback;
    }

    public void disconnect() {
        mSocket.disconnect();
    }

    private static Object[] toArgs(JSONArray array) {
        Object[] args = new Object[array.length()];
        for (int i = 0; i < args.length; i++) {
            args[i] = array.opt(i);
        }
        return args;
    }
}
