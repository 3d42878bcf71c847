/*
 * Keeps one chat connection open for the logged-in user. connect() first asks the HTTP server for
 * a chat server address using the user's token, then opens a socket.io client to it and registers
 * with a "REG" command on the "him" event. Every server reply arrives on that same event as a JSON
 * object whose "cmd" string picks a handler; those handlers update stored messages, pass received
 * messages to mMessageBuilder, and run the offline-message fetch and confirm loop. mConnStatus
 * moves from CONN_IDLE to CONNECTING to CONNECTED, and each step is posted on the EventBus; any
 * failure puts it back to idle and schedules connect() again unless disconnect() has set mDisConn.
 */
package com.lanlatra.him.net.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.constant.URLConstant;
import com.lanlatra.him.dao.Message;
import com.lanlatra.him.dao.proxy.MessageDBProxy;
import com.lanlatra.him.event.EngineEvent;
import com.lanlatra.him.widget.base.BaseToast;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.lanlatra.him.wrapper.MAsyncHttpClient;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.DisconnectCallback;
import com.koushikdutta.async.http.socketio.ErrorCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeChatEngine extends Builder {

    /**
     * Built on first use by getInstance(); disconnect() clears it so the next getInstance() builds
     * a fresh engine with a new receiver and mDisConn false.
     */
    private static WeChatEngine instance;

    /**
     * Assigned only after a successful socket connection, so it stays null until then and emit()
     * drops anything sent earlier.
     */
    private SocketIOClient mClient;
    private EventCallback mEventCallback;
    private BroadcastReceiver mReceiver;
    private Handler mHandler;
    private MessageBuilder mMessageBuilder;
    private MessageDBProxy mMessageDBProxy;

    public final int CONN_IDLE = 0;
    public final int CONNECTING = 1;
    public final int CONNECTED = 2;

    /**
     * Compared against the three status constants above; connect() acts only when this is
     * CONN_IDLE.
     */
    private int mConnStatus;
    /**
     * Once true it stays true for this instance, so connect() becomes a no-op and disconnect or
     * error callbacks stop scheduling retries.
     */
    private boolean mDisConn;

    /**
     * The "remain" count from the latest OFL_ACK; offlineConfirmACK() uses it to decide whether to
     * fetch another batch.
     */
    private int mRemainOffline;
    /**
     * The last batch sent with OFL_CONFIRM, kept so OFL_CONFIRM_NACK can resend exactly the same
     * array.
     */
    private JSONArray mJsonConfirm;

    private WeChatEngine() {
        // A single Runnable object is kept so reconnect() can cancel a pending retry with
        // removeCallbacks, which matches by identity.
        mConnectRunnable = new Runnable() {
            @Override
            public void run() {
                connect();
            }
        };
        mEventCallback = new EventCallback() {
            @Override
            public void onEvent(String event, JSONArray arguments, Acknowledge acknowledge) {
                // Stays -1 for an unknown command, so both switches fall through to default and
                // the message is ignored.
                int cmd = -1;
                try {
                    JSONObject jsonObject = arguments.getJSONObject(0);
                    String command = jsonObject.getString("cmd");
                    // DIS is checked before "data" is read as an object, because dis() reads
                    // "data" as text and getJSONObject would throw on a string.
                    if ("DIS".equals(command)) {
                        dis(jsonObject);
                    } else {
                        // Every other command must carry a "data" object; if it is missing, the
                        // JSONException skips the whole dispatch and is only printed.
                        JSONObject data = jsonObject.getJSONObject("data");
                        switch (command) {
                            case "REG_ACK":
                                cmd = 0;
                                break;
                            case "REG_NACK":
                                cmd = 1;
                                break;
                            case "MSGSEND_ACK":
                                cmd = 2;
                                break;
                            case "MSGSEND_NACK":
                                cmd = 3;
                                break;
                            case "MSGRCV":
                                cmd = 4;
                                break;
                            case "OFL_ACK":
                                cmd = 5;
                                break;
                            case "OFL_NACK":
                                cmd = 6;
                                break;
                            case "OFL_CONFIRM_ACK":
                                cmd = 7;
                                break;
                            case "OFL_CONFIRM_NACK":
                                cmd = 8;
                                break;
                            default:
                                break;
                        }
                        switch (cmd) {
                            case 0:
                                regACK();
                                break;
                            case 1:
                                regNACK();
                                break;
                            case 2:
                                msgSendACK(jsonObject);
                                break;
                            case 3:
                                msgSendNACK(jsonObject);
                                break;
                            case 4:
                                msgRcv(data);
                                // Only MSGRCV is acknowledged. msgRcv() catches its own JSON
                                // errors, so even a malformed message still gets the {"OK":"OK"}
                                // reply.
                                acknowledge.acknowledge(new JSONArray().put(new JSONObject().put("OK", "OK")));
                                break;
                            case 5:
                                offlineACK(data);
                                break;
                            case 6:
                                offlineNACK();
                                break;
                            case 7:
                                offlineConfirmACK();
                                break;
                            case 8:
                                offlineConfirmNACK();
                                break;
                            default:
                                break;

                        }
                    }
                } catch (JSONException e) {
                    // Parse failures are only logged; the connection state and status are left
                    // unchanged.
                    e.printStackTrace();
                }

            }
        };
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reacts only to Wi-Fi state. Dropping the client on DISCONNECTED fires the
                // disconnect callback, which schedules a retry unless mDisConn is set.
                if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    switch (networkInfo.getState()) {
                        case DISCONNECTED:
                            if (mClient != null) {
                                mClient.disconnect();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        mConnStatus = CONN_IDLE;
        mDisConn = false;
        mHandler = new Handler();
        mMessageBuilder = new MessageBuilder();
        mMessageDBProxy = new MessageDBProxy();

        // Registration happens in the constructor, so every new instance adds its own receiver;
        // disconnect() is the only place it is removed.
        regBroadcast();
    }

    public static WeChatEngine getInstance() {
        syncInit();
        return instance;
    }

    /**
     * Creates the engine when none exists, including after disconnect() has cleared instance.
     */
    private static void syncInit() {
        if (instance == null) {
            instance = new WeChatEngine();
        }
    }

    /**
     * Used by code outside this class; it is silently dropped while no client is connected.
     */
    public void emit(String event, JSONArray jsonArray) {
        if (mClient != null) {
            mClient.emit(event, jsonArray);
        }
    }

    public int getConnStatus() {
        return mConnStatus;
    }

    /**
     * Guard makes repeated calls harmless while connecting or connected, and blocks any reconnect
     * after disconnect().
     */
    public void connect() {
        if (!mDisConn && mConnStatus == CONN_IDLE) {
            mMessageDBProxy.resetMessages();
            mConnStatus = CONNECTING;
            sendEngineEvent(EngineEvent.CONNECTING);
            // The rest of the handshake is asynchronous: server lookup, then socket connect, then
            // REG, with the status set to CONNECTED only on REG_ACK.
            getServerIP();
        }
    }

    private Runnable mConnectRunnable;

    /**
     * Returning to CONN_IDLE is what lets the delayed connect() pass its guard. Removing any
     * queued retry first means several failures in a row leave only one pending attempt, 20000 ms
     * later.
     */
    private void reconnect() {
        mConnStatus = CONN_IDLE;
        sendEngineEvent(EngineEvent.CONN_IDLE);
        mHandler.removeCallbacks(mConnectRunnable);
        mHandler.postDelayed(mConnectRunnable, 20000);
    }

    /**
     * mDisConn is set before the client is closed so the resulting disconnect callback sees it and
     * does not schedule a reconnect.
     */
    public void disconnect() {
        mDisConn = true;
        instance = null;
        if (mClient != null) {
            mClient.disconnect();
        }
        unRegBroadcast();
    }

    private void regBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registered on the application context, so the receiver does not depend on any activity's
        // lifetime.
        BaseApplication.AppContext.registerReceiver(mReceiver, intentFilter);
    }

    private void unRegBroadcast() {
        BaseApplication.AppContext.unregisterReceiver(mReceiver);
    }

    private void getServerIP() {
        // Without a logged-in user, no request is made and nothing schedules a retry.
        if (BaseApplication.mUser != null) {
            String url = URLConstant.server.concat(String
                    .format("/users/chatserver?token=%1$s", BaseApplication.mUser.getToken()));
            MAsyncHttpClient clientWrap = new MAsyncHttpClient();
            clientWrap.post(url, new JHResponseHandler(this) {

                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    try {
                        String url = "http://" + response.getString("ip") + ":" + response.getInt("port");
                        connectChatServer(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply missing ip or port is treated like a failed request.
                        reconnect();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    reconnect();
                }

            });

        }
    }

    private void connectChatServer(String url) {
        // Passing mHandler delivers these callbacks on the handler's thread, which is the thread
        // that built the engine. Engine state is read and written there.
        SocketIOClient.connect(url, new ConnectCallback() {

            @Override
            public void onConnectCompleted(Exception e, SocketIOClient client) {
                if (e != null) {
                    reconnect();
                    return;
                }
                mClient = client;
                // All server commands come in on the single "him" event; mEventCallback sorts them
                // by "cmd".
                mClient.on("him", mEventCallback);
                mClient.setDisconnectCallback(new DisconnectCallback() {

                    @Override
                    public void onDisconnect(Exception e) {
                        if (!mDisConn) {
                            reconnect();
                        }
                    }
                });
                // On an error, unless the disconnect was requested, the client is closed and a
                // retry is queued.
                mClient.setErrorCallback(new ErrorCallback() {

                    @Override
                    public void onError(String error) {
                        if (!mDisConn) {
                            client.disconnect();
                            reconnect();
                        }
                    }
                });
                try {
                    // The outcome arrives later as REG_ACK or REG_NACK; until then the status
                    // stays CONNECTING.
                    regChatServer();
                } catch (JSONException je) {
                    je.printStackTrace();
                }

            }
        }, mHandler);
    }

    private void regChatServer() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", "REG");

        JSONObject data = new JSONObject();
        data.put("userId", BaseApplication.mUser.getId());
        data.put("chatGuid", BaseApplication.mUser.getChatGuid());
        data.put("token", BaseApplication.mUser.getToken());
        data.put("device", BaseApplication.mUser.getDevice());
        data.put("version", "1.0.7");
        jsonObject.put("data", data);
        // org.json removes a key when its value is null, so the sent object carries only "cmd" and
        // "data".
        jsonObject.put("clientInfo", null);
        jsonArray.put(jsonObject);
        mClient.emit("him", jsonArray);
    }

    /**
     * The socket counts as connected only after the server accepts registration. The offline fetch
     * starts right away.
     */
    private void regACK() throws JSONException {
        mMessageDBProxy.resetMessages();
        mConnStatus = CONNECTED;
        sendEngineEvent(EngineEvent.CONNECTED);
        offline();
    }

    private void regNACK() {
        reconnect();
    }

    /**
     * Finds the local message by the client guid echoed back in clientInfo. It then replaces that
     * guid with the server's msgGuid and creationTime and sets send state 2.
     */
    private void msgSendACK(JSONObject jsonObject) throws JSONException {
        JSONObject data = jsonObject.getJSONObject("data");
        JSONObject clientInfo = jsonObject.getJSONObject("clientInfo");
        String clientMsgGuid = clientInfo.getString("msgGuid");
        String msgGuid = data.getString("msgGuid");
        long creationTime = data.getLong("creationTime");
        Message msg = mMessageDBProxy.getMessage(clientMsgGuid);
        msg.setMsgGuid(msgGuid);
        msg.setSendState(2);
        msg.setCreationTime(creationTime);
        MessageBuilder.getMessageManager().update(msg);
    }

    /**
     * Only the send state changes, to 3; the client guid stays as it was.
     */
    private void msgSendNACK(JSONObject jsonObject) throws JSONException {
        JSONObject clientInfo = jsonObject.getJSONObject("clientInfo");
        String clientMsgGuid = clientInfo.getString("msgGuid");
        Message msg = mMessageDBProxy.getMessage(clientMsgGuid);
        msg.setSendState(3);
        MessageBuilder.getMessageManager().update(msg);
    }

    private void msgRcv(JSONObject jsonObject) {
        try {
            mMessageBuilder.buildMessage(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 离线
     */
    private void offline() {
        // Both null puts remove their keys, so the request is just {"cmd":"OFL"}.
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "OFL");
            jsonObject.put("data", null);
            jsonObject.put("clientInfo", null);
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mClient.emit("him", jsonArray);
    }

    private void offlineACK(JSONObject jsonObject) {
        try {
            // "content" is read before "remain"; if it is missing, mRemainOffline keeps its
            // earlier value and nothing is built.
            JSONArray content = jsonObject.getJSONArray("content");
            mRemainOffline = jsonObject.getInt("remain");
            mMessageBuilder.buildOfflineMessage(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void offlineNACK() {
        // Retries at once, with no delay or retry limit.
        offline();
    }

    /**
     * 确认离线消息
     */
    public void offlineConfirm(JSONArray jsonArray) {
        try {
            // Saved before the variable is reused for the outer array, so a NACK can resend the
            // original batch.
            mJsonConfirm = jsonArray;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", "OFL_CONFIRM");
            jsonObject.put("data", jsonArray);
            jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            mClient.emit("him", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the loop OFL → OFL_ACK → offlineConfirm → OFL_CONFIRM_ACK. For example, remain 40
     * requests another batch, while remain 0 ends the loop and clears the saved batch.
     */
    private void offlineConfirmACK() {
        if (mRemainOffline > 0) {
            offline();
        } else {
            mJsonConfirm = null;
        }
    }

    private void offlineConfirmNACK() {
        // Resends the same batch saved by the last offlineConfirm call.
        offlineConfirm(mJsonConfirm);
    }

    private void dis(JSONObject jsonObject) {
        try {
            // The event is posted before the server's text in "data" is shown as a toast;
            // WeChatService handles DIS by logging out.
            sendEngineEvent(EngineEvent.DIS);
            BaseToast.showShortToast(BaseApplication.AppContext, jsonObject.getString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendEngineEvent(final int eventType) {
        // Posted on the default EventBus, where WeChatService and any other subscriber receive it.
        EngineEvent event = new EngineEvent(eventType);
        EventBus.getDefault().post(event);
    }
}
