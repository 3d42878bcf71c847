/*
 * Sends chat messages for the conversation held by the MessageManagerWeChat given through
 * setMessageManager, which must be set before the cache and send methods run. A text is cached
 * locally, added to the chat through addRight, then emitted at once as a MSGSEND packet over
 * WeChatEngine. A picture is cached with its local path as every image address, then uploaded with
 * the message guid as client info. Only when the upload reply has an id is the stored message
 * rewritten with the server addresses and emitted the same way. The conversation preview and
 * update time are saved through ConversationManager along the way.
 */
package com.lanlatra.him.net.changer;

import android.graphics.BitmapFactory;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.adapter.control.ConversationManager;
import com.lanlatra.him.adapter.control.MessageManagerWeChat;
import com.lanlatra.him.constant.MessageType;
import com.lanlatra.him.constant.URLConstant;
import com.lanlatra.him.dao.Message;
import com.lanlatra.him.dao.proxy.MessageDBProxy;
import com.lanlatra.him.net.controller.MessageBuilder;
import com.lanlatra.him.net.controller.WeChatEngine;
import com.lanlatra.him.utils.App;
import com.lanlatra.him.utils.MediaFile;
import com.lanlatra.him.utils.TimeUtils;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.lanlatra.him.wrapper.MRequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageChanger extends Changer {
    /**
     * Created lazily on first getInstance; holds the conversation manager, a message store and the
     * current chat's manager.
     */
    private static MessageChanger instance = null;
    private ConversationManager mConversationManager;
    private MessageDBProxy mMessageDBProxy;
    /**
     * Set by setMessageManager; stays null until then, and the send methods dereference it.
     */
    private MessageManagerWeChat mMessageManagerWeChat;

    private MessageChanger() {
        mConversationManager = ConversationManager.getInstance();
        mMessageDBProxy = new MessageDBProxy();
    }

    public static MessageChanger getInstance() {
        if (instance == null) {
            MessageChanger.syncInit();
        }
        return instance;
    }

    private static void syncInit() {
        instance = new MessageChanger();
    }

    public void setMessageManager(MessageManagerWeChat messageManager) {
        mMessageManagerWeChat = messageManager;
    }

    /**
     * 上传图片
     */
    public void uploadPicture(final String token, final String clientInfo,
                              File file,final int width,final int height) {
        String url = URLConstant.server
                + String.format("/chats/uploadpic?token=%1$s&clientinfo=%2$s",
                token, clientInfo);
        MRequestParams params = new MRequestParams();
        try {
            // The MIME type is looked up from the file path; when the type is unknown, image/jpeg
            // is used.
            MediaFile.MediaFileType attachType = MediaFile.getFileType(file.getAbsolutePath());
            String contentType = "image/jpeg";
            if (attachType != null) {
                contentType = attachType.mimeType;
            }
            params.put("image", file, contentType);
            post(url, params, new JHResponseHandler(this) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Without an id in the reply, the message is not rewritten or sent and stays
                    // as cached.
                    if(response.has("id")){
                        sendPicture(response,width,height);
                    }
                }
            });
        } catch (FileNotFoundException e) {
            // If the file can't be opened, nothing is uploaded and no callback runs.
            e.printStackTrace();
        }

    }

    public Message cacheSendText(String content) {
        Message msg = new Message();
        // A fresh guid identifies the message; sendText later puts it in the packet's clientInfo.
        String msgGuid = App.generatorIdentityString();
        msg.setMsgGuid(msgGuid);
        msg.setConversationId(mMessageManagerWeChat.getConversation().getId());
        msg.setToUserGuid(mMessageManagerWeChat.getConversation()
                .getUserGuid());
        msg.setSendState(1);
        msg.setReceiveState(0);
        msg.setMsgType(MessageType.MESSAGE);
        msg.setType(MessageType.Message.TEXT);
        msg.setContent(content);
        msg.setCreationTime(TimeUtils.currentSecond());

        // Unlike cacheSendPicture, this also sets the conversation type; the preview becomes the
        // text itself.
        mMessageManagerWeChat.setConversationType(MessageType.MESSAGE);
        mMessageManagerWeChat.setConversationContent(content);
        mMessageManagerWeChat.setConversationUpdateTime(TimeUtils
                .currentSecond());
        mConversationManager.update(mMessageManagerWeChat.getConversation());
        mMessageManagerWeChat.addRight(msg);
        return msg;
    }

    public Message cacheSendPicture(String photoPath) {
        Message msg = new Message();
        String msgGuid = App.generatorIdentityString();

        BitmapFactory.Options optionsOrigin = new BitmapFactory.Options();
        // Reads only the image's size, without decoding pixels, to fill width and height and pass
        // them on to the upload.
        optionsOrigin.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, optionsOrigin);

        File file = new File(photoPath);
        msg.setMsgGuid(msgGuid);
        msg.setConversationId(mMessageManagerWeChat.getConversation().getId());
        msg.setToUserGuid(mMessageManagerWeChat.getConversation()
                .getUserGuid());
        msg.setSendState(1);
        msg.setReceiveState(0);
        msg.setMsgType(MessageType.MESSAGE);
        msg.setType(MessageType.Message.PICTURE);
        // All three addresses point at the local file until sendPicture replaces them with server
        // URLs.
        msg.setImageThumbUrl(photoPath);
        msg.setImageMediumUrl(photoPath);
        msg.setImageOriginUrl(photoPath);
        msg.setWidth(optionsOrigin.outWidth);
        msg.setHeight(optionsOrigin.outHeight);
        // Dividing milliseconds by 1000 gives whole seconds: 12345 ms is stored as 12.
        msg.setCreationTime(System.currentTimeMillis() / 1000);

        mMessageManagerWeChat.setConversationUpdateTime(TimeUtils
                .currentSecond());
        mMessageManagerWeChat.setConversationContent("["
                + MessageType.Message.PICTURE + "]");
        mConversationManager.update(mMessageManagerWeChat.getConversation());
        mMessageManagerWeChat.addRight(msg);
        // The guid travels as clientinfo so the upload reply can find this message again.
        uploadPicture(BaseApplication.mUser.getToken(), msgGuid,
                file,optionsOrigin.outWidth,optionsOrigin.outHeight);
        return msg;
    }

    /**
     * Synchronized so packets from concurrent sends are built and emitted one at a time.
     */
    public synchronized boolean sendText(final Message msg) {
        JSONArray packets = new JSONArray();

        JSONObject packet = new JSONObject();
        try {
            packet.put("cmd", "MSGSEND");

            JSONObject childJsonData = new JSONObject();
            // The event id comes from the chat manager, not from the message.
            childJsonData.put("eventId", mMessageManagerWeChat.getEvent()
                    .getId());
            childJsonData.put("msgType", msg.getMsgType());
            childJsonData.put("fromUserGuid", BaseApplication.mUser.getChatGuid());
            childJsonData.put("toUserGuid", msg.getToUserGuid());
            childJsonData.put("type", msg.getType());
            childJsonData.put("content", msg.getContent());
            packet.put("data", childJsonData);

            JSONObject childJsonClientInfo = new JSONObject();
            childJsonClientInfo.put("msgGuid", msg.getMsgGuid());
            packet.put("clientInfo", childJsonClientInfo);
        } catch (JSONException e) {
            // If a put throws, the packet is still emitted with the fields added so far.
            e.printStackTrace();
        }

        packets.put(packet);
        // The array holds one packet, emitted under the name him; the method returns true whatever
        // happens to it.
        WeChatEngine.getInstance().emit("him", packets);
        mMessageManagerWeChat.storeConversation();
        return true;
    }

    /**
     * 图片上传成功后，更新本地消息并发送
     */
    public Message sendPicture(JSONObject response,int width,int height) {
        Message msg = null;
        try {
            // The server echoes the guid sent as clientinfo; any missing key throws, and the
            // method returns null.
            String msgGuid = response.getString("clientinfo");
            long attachment_id = response.getLong("id");
            String imageThumbUrl = response.getString("thumbFileUrl");
            String imageMediumUrl = response.getString("mediumFileUrl");
            String imageOriginUrl = response.getString("originFileUrl");
            // The picture message's content becomes this JSON text, e.g.
            // {"attachment_id":7,...,"width":640,"height":480}.
            JSONObject json = new JSONObject();
            json.put("attachment_id", attachment_id);
            json.put("imageThumbUrl", imageThumbUrl);
            json.put("imageMediumUrl", imageMediumUrl);
            json.put("imageOriginUrl", imageOriginUrl);
            json.put("width", width);
            json.put("height", height);

            // The message must already be in MessageDBProxy under that guid; if none is found,
            // nothing is updated or sent.
            msg = mMessageDBProxy.getMessage(msgGuid);
            if (msg != null) {
                msg.setContent(json.toString());
                msg.setAttachment_id(attachment_id);
                msg.setImageThumbUrl(imageThumbUrl);
                msg.setImageMediumUrl(imageMediumUrl);
                msg.setImageOriginUrl(imageOriginUrl);
                msg.setWidth(width);
                msg.setHeight(height);
                // The creation time is reset to the moment of sending.
                msg.setCreationTime(System.currentTimeMillis() / 1000);
                mMessageManagerWeChat.update(msg);
                sendText(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 发送文本消息
     */
    public void sendText(String text) {
        // A conversation id of 0 counts as unset, so the current conversation's id is recorded
        // once.
        if (MessageBuilder.getConversationId() == 0) {
            MessageBuilder.setConversationId(mMessageManagerWeChat
                    .getConversation().getId());
        }
        // 创建本地消息
        Message msg = cacheSendText(text);
        // cacheSendText already stamped and saved the conversation; this stamps and saves it again
        // just before emitting.
        mMessageManagerWeChat.setConversationUpdateTime(TimeUtils
                .currentSecond());
        mConversationManager.update(mMessageManagerWeChat.getConversation());

        sendText(msg);
    }

    public void sendPicture(String fileName) {
        if (MessageBuilder.getConversationId() == 0) {
            MessageBuilder.setConversationId(mMessageManagerWeChat
                    .getConversation().getId());
        }
        // The time is stamped here and again inside cacheSendPicture, which also starts the
        // upload.
        mMessageManagerWeChat.setConversationUpdateTime(TimeUtils
                .currentSecond());
        mConversationManager.update(mMessageManagerWeChat.getConversation());

        cacheSendPicture(fileName);
    }

}
