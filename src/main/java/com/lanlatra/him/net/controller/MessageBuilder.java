/*
 * Turns incoming chat messages from JSON into stored messages attached to conversations, then
 * announces them on the EventBus. Each message goes first to checkConversation, which updates an
 * existing conversation; failing that to checkEvent, which builds one from a locally stored event
 * and user; failing that to a server request that fetches and stores the user and event before
 * building the conversation. Offline batches are filtered first, the missing events and users are
 * fetched in one request, and the kept messages then run through the same single-message path. The
 * static conversation id and message manager are shared by every instance and decide unread counts
 * and where messages are added.
 */
package com.lanlatra.him.net.controller;

import com.alibaba.fastjson.JSON;
import com.lanlatra.him.R;
import com.lanlatra.him.adapter.control.MessageManager;
import com.lanlatra.him.constant.MessageType;
import com.lanlatra.him.constant.URLConstant;
import com.lanlatra.him.dao.Conversation;
import com.lanlatra.him.dao.Event;
import com.lanlatra.him.dao.Message;
import com.lanlatra.him.dao.User;
import com.lanlatra.him.dao.proxy.ConversationDBProxy;
import com.lanlatra.him.dao.proxy.EventDBProxy;
import com.lanlatra.him.dao.proxy.MessageDBProxy;
import com.lanlatra.him.dao.proxy.UserDBProxy;
import com.lanlatra.him.event.ConversationEvent;
import com.lanlatra.him.event.MessageEvent;
import com.lanlatra.him.utils.App;
import com.lanlatra.him.utils.TimeUtils;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.loopj.android.http.AsyncHttpClient;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBuilder extends Builder{

    /**
     * Id of the conversation currently on screen; checkConversation compares against it to zero
     * the unread count instead of raising it. It is 0 until setConversationId is called.
     */
    protected static long mConversationId = 0;//当前会话id

    protected static MessageManager mMessageManager = null;//消息管理控制器

    /**
     * The sub-builders are Builder subclasses, so each of them opens its own DaoMaster when this
     * constructor runs.
     */
    protected ConversationBuilder mConversationBuilder;//各个子元素构造器
    protected EventBuilder mEventBuilder;
    protected UserBuilder mUserBuilder;

    protected MessageDBProxy mMessageDBProxy;//数据库工具
    protected ConversationDBProxy mConversationDBProxy;
    protected EventDBProxy mEventDBProxy;
    protected UserDBProxy mUserDBProxy;

    public MessageBuilder() {
        // Overwrites the shared static manager, so a manager set earlier through setMessageManager
        // is replaced whenever a new MessageBuilder is made.
        mMessageManager = new MessageManager();

        mConversationBuilder = new ConversationBuilder();
        mEventBuilder = new EventBuilder();
        mUserBuilder = new UserBuilder();

        mMessageDBProxy = new MessageDBProxy();
        mConversationDBProxy = new ConversationDBProxy();
        mEventDBProxy = new EventDBProxy();
        mUserDBProxy = new UserDBProxy();
    }

    public static void setMessageManager(MessageManager messageManager){
        mMessageManager = messageManager;
    }

    public static MessageManager getMessageManager(){
        return mMessageManager;
    }

    public static void setConversationId(long id){
        mConversationId = id;
    }

    public static long getConversationId(){
        return mConversationId;
    }

    /**
     * 构造消息
     * @param msgObj
     * @throws JSONException
     */
    public void buildMessage(JSONObject msgObj) throws JSONException {
        // Messages of type EVENT return without being stored or announced, and other types return
        // early when their msgGuid is already stored.
        Message message = JSON.parseObject(msgObj.toString(), Message.class);

        //接受会话的消息
        if(!(MessageType.EVENT).equals(message.getMsgType())){

            boolean isRepeat = checkRepeat(message.getMsgGuid());

            if(isRepeat){
                //消息重复
                return;
            }
        }else{
            return;
        }

        //正常消息
        Message result = checkConversation(message);

        /*
            若会话不存在
            根据本地活动和用户新建会话
         */
        if(result==null){
            result = checkEvent(message);
        }

        /*
            若会话和事件都不存在
            重新获取
         */
        if(result==null){
            // Calls the private Message overload, not this method: it posts to the server and
            // finishes later in the HTTP callback, so nothing is stored before this method
            // returns.
            buildMessage(message);
        }
    }


    /**
     * 检查是否重复
     * @param msgGuid
     * @return
     * @throws JSONException
     */
    protected boolean checkRepeat(String msgGuid) throws JSONException {
        //消息去重处理，同guid消息不做第二次接受
        if(mMessageDBProxy.hasMessage(msgGuid)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 检测是否存在会话
     * @param received
     * @return
     * @throws JSONException
     */
    public Message checkConversation(Message received) throws JSONException {
        Message message = null;
        // Keyed on event id and sender chat guid together.
        Conversation conversation = mConversationDBProxy.
                getConversation(received.getEventId(), received.getFromUserGuid());

        //表中存在会话则直接加入消息表(数据——>界面)
        if (conversation != null) {
            //会话正常消息时更新会话内容
            if (MessageType.MESSAGE.equals(received.getMsgType())) {
                // Only MESSAGE types change the preview; a picture shows the localized picture
                // prompt rather than its JSON content, and the update time moves to now.
                conversation.setContent(
                        MessageType.Message.PICTURE.equals(received.getType())
                                ? App.getString(R.string.conversation_prompt_picture)
                                : received.getContent());
                conversation.setUpdateTime(TimeUtils.currentSecond());
            }
            //会话消息处理
            if (conversation.getId() == mConversationId &&
                    MessageType.MESSAGE.equals(received.getMsgType())) {
                // Zero when this is the open conversation and the item is a MESSAGE; otherwise one
                // more, e.g. 2 becomes 3, so non-MESSAGE types raise the count even on the open
                // conversation.
                conversation.setUnreadCount(0);
            } else {
                conversation.setUnreadCount(
                        conversation.getUnreadCount() + 1);
            }
            //查询信息
            User user = mUserDBProxy.getUser(received.getFromUserGuid());
            Event event = mEventDBProxy.getEvent(received.getEventId());
            //更新会话表
            mConversationDBProxy.updateConversation(conversation);
            //补全消息
            message = autoMessage(received, conversation);
            //加入消息表
            mMessageManager.addLeft(message);
            //发送消息
            sendMessageEvent(message, conversation, event, user);
            //更新会话界面
            sendConversationEvent(ConversationEvent.CONVERSATION_UPDATE);
        }

        // Null tells buildMessage to try checkEvent next; non-null means the message was added and
        // announced.
        return message;
    }

    /**
     * 根据本地活动信息新建会话
     * @param received
     * @return
     * @throws JSONException
     */
    private Message checkEvent(Message received) throws JSONException {
        // This path posts CONVERSATION_ADD for a new conversation, where checkConversation
        // posts CONVERSATION_UPDATE for an existing one.
        Message message = null;
        //查询本地活动和用户
        Event event = mEventDBProxy.getEvent(received.getEventId());
        User user = mUserDBProxy.getUser(received.getFromUserGuid());

        // A conversation is built only when both the event and the sender are stored locally; if
        // either is missing null is returned and the caller falls back to the server request.
        if(event!=null && user!=null) {
            // The built conversation stores the PICTURE type constant as a picture's preview,
            // where checkConversation uses the localized prompt text.
            Conversation conversation = mConversationBuilder.buildConversation(received, event, user);

            //表中添加会话
            mConversationDBProxy.insertConversation(conversation);

            //补全消息
            message = autoMessage(received, conversation);

            //加入消息表
            mMessageManager.addLeft(message);

            //发送消息
            sendMessageEvent(message, conversation, event, user);

            //更新会话界面
            sendConversationEvent(ConversationEvent.CONVERSATION_ADD);
        }

        return message;
    }

    /**
     * 从服务器获取会话信息
     * @param message
     * @throws JSONException
     */
    private void buildMessage( final Message message) throws JSONException{
        //请求服务器
        String path = "/events/getconversationinfo?event_id=%1$d&chatguid=%2$s";
        // %1$d needs an integral event id, and %2$s takes the sender chat guid as given.
        String url = URLConstant.server.concat(
                String.format(path, message.getEventId(),message.getFromUserGuid()));

        // A new AsyncHttpClient per call; the response arrives later in its callback.
        AsyncHttpClient client = new AsyncHttpClient();
        // The user and event are inserted before the conversation built from them.
        client.post(url, new JHResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                try {
                    // An earlier message's reply may have built this sender's conversation.
                    if (checkConversation(message) != null) {
                        return;
                    }

                    //从服务器获取用户信息
                    JSONObject userObj = response.getJSONObject("user");

                    //构建用户
                    User user = mUserBuilder.buildUser(userObj);

                    // The user is inserted before the event is read, so if the response lacks
                    // event the user stays stored while the message is dropped.
                    mUserDBProxy.insert(user);

                    //获取活动信息
                    JSONObject eventObj = response.getJSONObject("event");

                    //构建数据库活动
                    Event event = mEventBuilder.buildEvent(eventObj);

                    //插入活动
                    mEventDBProxy.insert(event);

                    //构建会话
                    Conversation conversation = mConversationBuilder.buildConversation(message,event,user);

                    //表中添加会话
                    mConversationDBProxy.insertConversation(conversation);

                    //补全消息
                    Message completed =autoMessage(message,conversation);

                    //加入消息表
                    mMessageManager.addLeft(completed);

                    //发送消息
                    sendMessageEvent(completed,conversation,event, user);

                    //更新会话界面
                    sendConversationEvent(ConversationEvent.CONVERSATION_ADD);
                } catch (JSONException e) {
                    // A malformed response stops at the first missing key; anything already
                    // inserted stays, and the message is not added or announced.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 构建多条消息
     * @param messageArray
     * @throws JSONException
     */
    public void buildOfflineMessage(JSONArray messageArray) throws JSONException {
        // The A side holds kept messages and every received guid, and the B side holds
        // comma-joined ids of events and senders missing locally.
        TwoTuple<JSONArray[], StringBuilder[]> twoTuple = filterOfflineMessage(messageArray);

        JSONArray jsonMessages=twoTuple.getA()[0];
        JSONArray jsonOffline=twoTuple.getA()[1];
        StringBuilder events=twoTuple.getB()[0];
        StringBuilder users=twoTuple.getB()[1];

        // Both lists go into one request; an empty list gives an empty parameter, e.g.
        // event_ids=&chatguids=u1 when every event is already stored.
        String path = "/events/getconversationinfos?event_ids=%1$s&chatguids=%2$s";
        String url = URLConstant.server.concat(
                String.format(path,events,users));

        //请求服务器
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url,new JHResponseHandler(this){
            @Override
            public void onSuccess(JSONObject response) {
                try
                {
                    //从服务器获取用户信息
                    JSONArray userArray = response.getJSONArray("users");
                    JSONArray eventArray = response.getJSONArray("events");

                    // Users and events are inserted before the messages are replayed so that
                    // checkEvent can find them and build conversations locally.
                    for(int i=0;i<userArray.length();i++){
                        JSONObject userObj = userArray.getJSONObject(i);
                        //构建用户
                        User user = mUserBuilder.buildUser(userObj);
                        //插入本地用户
                        mUserDBProxy.insert(user);
                    }

                    for(int i=0;i<eventArray.length();i++){
                        JSONObject eventObj = eventArray.getJSONObject(i);
                        //构建活动
                        Event event = mEventBuilder.buildEvent(eventObj);
                        //插入本地活动
                        mEventDBProxy.insert(event);
                    }

                    // Each kept message goes through the public single-message path again,
                    // repeating the duplicate and EVENT checks; a message whose event or user is
                    // still missing triggers its own server request.
                    for(int i =0;i<jsonMessages.length();i++){
                        JSONObject jsonMessage = jsonMessages.getJSONObject(i);
                        //消息
                        buildMessage(jsonMessage);
                    }

                    // Posted once after the batch, however many messages were stored.
                    MessageEvent messageEvent = new MessageEvent(3);
                    EventBus.getDefault().post(messageEvent);

                    // Confirms every guid received, including duplicates and EVENT messages that
                    // were skipped; a JSONException earlier in the handler skips the confirmation.
                    if(jsonOffline.length()>0)
                        WeChatEngine.getInstance().offlineConfirm(jsonOffline);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 构建多条未重复的离线消息
     * @param jsonArray
     * @return
     * @throws JSONException
     */
    private TwoTuple<JSONArray[],StringBuilder[]> filterOfflineMessage(JSONArray jsonArray)
            throws JSONException {
        //msgGuid数组
        JSONArray messageArray = new JSONArray();
        JSONArray offlineArray = new JSONArray();
        StringBuilder eventIds = new StringBuilder();
        StringBuilder chatGuids = new StringBuilder();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            /*
            消息重复，同guid消息不做第二次接受
             */
            Message message = JSON.parseObject(jsonObject.toString(), Message.class);

            // Each guid is recorded before the checks, so the confirmation list also holds
            // messages this method drops.
            offlineArray.put(message.getMsgGuid());

            //接受会话的消息
            if(!(MessageType.EVENT).equals(message.getMsgType())){
                if(checkRepeat(message.getMsgGuid()))
                    //若msgGuid已存在，则不保存
                    continue;
            }else{
                continue;
            }

            //判断event是否存在
            Event event = mEventDBProxy.getEvent(message.getEventId());

            // An event id is appended once per message whose event is missing, so two messages on
            // the same missing event list it twice, e.g. 7,7.
            if(event ==null){
                //若该event不存在
                eventIds.append(message.getEventId());
                eventIds.append(",");
            }

            //判断user是否存在
            User user = mUserDBProxy.getUser(message.getFromUserGuid());

            if(user == null){
                //若该user不存在
                chatGuids.append(message.getFromUserGuid());
                chatGuids.append(",");
            }

            messageArray.put(jsonObject);
        }

        //剔除末尾的逗号
        if(eventIds.length()>1){
            eventIds.setLength(eventIds.length()-1);
        }
        if(chatGuids.length()>1){
            chatGuids.setLength(chatGuids.length()-1);
        }

        return new TwoTuple<JSONArray[], StringBuilder[]>
                (new JSONArray[]{messageArray,offlineArray},new StringBuilder[]{eventIds,chatGuids});
    }

    /**
     * 补全消息
     * @param received
     * @param conversation
     * @return
     * @throws JSONException
     */
    private Message autoMessage(Message received, Conversation conversation) throws JSONException {
        // Mutates and returns the same object that was passed in, so the caller's message changes
        // too. Send state 0 and receive state 1 are set on every message that passes through here.
        Message message = received;
        //填写conversationId
        message.setConversationId(conversation.getId());
        //自动完成消息已读
        message.setSendState(0);
        message.setReceiveState(1);

        String type = message.getType();
        // Picture messages carry a JSON object in content; its fields are copied onto the message
        // through a second fastjson parse and the content becomes the picture label. Content that
        // is not valid JSON throws JSONException to the caller.
        if(App.getString(R.string.content_type_picture).equals(type)) {
            //将消息转化为Json格式
            JSONObject imageObj = new JSONObject(message.getContent());
            //转换content
            message.setContent(App.getString(R.string.content_type_picture));
            //填写message
            Message picture = JSON.parseObject(imageObj.toString(), Message.class);
            //填写路径
            message.setAttachment_id(picture.getAttachment_id());
            message.setImageThumbUrl(picture.getImageThumbUrl());
            message.setImageMediumUrl(picture.getImageMediumUrl());
            message.setImageOriginUrl(picture.getImageOriginUrl());
            message.setWidth(picture.getWidth());
            message.setHeight(picture.getHeight());

        }

        return message;
    }

    /**
     * 发送消息信号,全局更新
     * @param message
     * @param conversation
     * @param event
     * @param user
     */
    public void sendMessageEvent(Message message,Conversation conversation,
                                 Event event, User user){
        // Type 0 carries the message, conversation, event and user; the offline batch posts a
        // separate type 3 event with none of these attached.
        MessageEvent messageEvent = new MessageEvent(0);

        messageEvent.setMessage(message);
        messageEvent.setConversation(conversation);
        messageEvent.setEvent(event);
        messageEvent.setUser(user);

        EventBus.getDefault().post(messageEvent);
    }

    /**
     * 发送更新会话信号
     * @param eventType
     */
    public void sendConversationEvent(int eventType){
        ConversationEvent conversationEvent = new ConversationEvent(eventType);

        EventBus.getDefault().post(conversationEvent);
    }

    /**
     * Pair used only to return filterOfflineMessage's two arrays; isNull is true when either side
     * is null.
     */
    private class TwoTuple<A,B>{
        A a;
        B b;
        public TwoTuple(A a, B b){
            this.a = a;
            this.b = b;
        }

        public A getA() {
            return a;
        }

        public void setA(A a) {
            this.a = a;
        }

        public B getB() {
            return b;
        }

        public boolean isNull(){
            if(a == null || b == null )
                return true;
            else
                return false;

        }
    }
}
