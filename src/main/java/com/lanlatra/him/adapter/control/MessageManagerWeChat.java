/*
 * Holds the display list for one chat conversation. Each stored Message becomes a MessageBean on
 * the friend's side (direction 0) or the user's side (direction 1). Once the database has no older
 * messages to return, an extra bean built from the conversation's Event goes at index 0. refresh
 * rebuilds the list from offset 0, loadMore prepends the next 20 rows from offset mCount, and the
 * add, update and delete overrides follow single-message changes after the superclass handles
 * them. format recomputes which beans show avatar and time; the listener hears onRefresh from
 * refresh and the single-message overrides, and onComplete when history runs out.
 */
package com.lanlatra.him.adapter.control;

import com.alibaba.fastjson.JSON;
import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.adapter.bean.MarkBean;
import com.lanlatra.him.adapter.bean.MessageBean;
import com.lanlatra.him.constant.EventType;
import com.lanlatra.him.constant.MessageType;
import com.lanlatra.him.dao.Conversation;
import com.lanlatra.him.dao.Event;
import com.lanlatra.him.dao.Message;
import com.lanlatra.him.dao.User;
import com.lanlatra.him.net.controller.MessageBuilder;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"ForLoopReplaceableByForEach", "SameParameterValue"})
public class MessageManagerWeChat extends MessageManager {

    // mFriend is the other party passed to the constructor and mUser is BaseApplication.mUser;
    // left beans show mFriend, right beans show mUser.
    private Conversation mConversation;
    private User mFriend, mUser;
    private Event mEvent;
    // refresh and loadMore return this list object itself, so callers see later changes made by
    // the add, update and delete overrides.
    private List<MessageBean> mBeans = new ArrayList<>();
    private OnMessageChangeListener mOnMessageChangeListener;

    // True once the conversation row exists: read from the database in the constructor and set by
    // storeConversation, which does nothing while it is true.
    private boolean hasConversation;

    //一次获取的对话数量
    private int mCount;

    // The database check for the conversation runs once here, and mCount starts at 20, the same
    // first page size refresh(false) uses.
    public MessageManagerWeChat(Conversation conversation, Event event, User user) {
        super();
        mConversation = conversation;
        mEvent = event;
        mFriend = user;
        mUser = BaseApplication.mUser;
        hasConversation = mConversationDBProxy.hasConversation(mConversation.getId());
        mCount = 20;
    }

    public void setOnMessageChangeListener(OnMessageChangeListener onMessageChangeListener) {
        mOnMessageChangeListener = onMessageChangeListener;
    }

    // Returns the friend given to the constructor, not mUser.
    public User getUser() {
        return mFriend;
    }

    public Event getEvent() {
        return mEvent;
    }

    public Conversation getConversation() {
        return mConversation;
    }

    // These setters change only the in-memory conversation; storeConversation writes it only when
    // no row exists yet, and nothing here updates an existing row.
    public void setConversationType(String type) {
        mConversation.setType(type);
    }

    public void setConversationUpdateTime(long time) {
        mConversation.setUpdateTime(time);
    }

    public void setConversationContent(String content) {
        mConversation.setContent(content);
    }

    //储存对话（如果不存在）
    public void storeConversation() {
        if (!hasConversation) {
            // The insert returns the new row id, which is stored back on the conversation.
            mConversation.set_id(mConversationDBProxy.insertConversation(mConversation));
            mEventDBProxy.insert(mEvent);
            // The friend is inserted if no stored user has its id; otherwise the stored row is
            // overwritten only when the avatar id or user name differs.
            User user = mUserDBProxy.getUser(mFriend.getId());
            if (user == null) {
                mUserDBProxy.insert(mFriend);
            } else if (!user.getAvatar_id().equals(mFriend.getAvatar_id()) || !user.getUserName().equals(mFriend.getUserName())) {
                // Copying the stored row id onto mFriend makes update write to that existing row.
                mFriend.set_id(user.get_id());
                mUserDBProxy.update(mFriend);
            }
            hasConversation = true;
        }
    }

    @Override
    public void addLeft(Message msg) {
        super.addLeft(msg);

        // Only messages whose conversation id matches the one MessageBuilder reports enter this
        // list; the super call above runs for every message.
        if (msg.getConversationId() == MessageBuilder.getConversationId()) {
            MessageBean bean = buildMessageBean(msg);
            mBeans.add(bean);
            // format runs after the append because the new bean's flags depend on the bean before
            // it.
            format();
            // mCount tracks how many messages are held, since loadMore uses it as the database
            // offset and refresh(true) as the row count.
            mCount += 1;
            if (mOnMessageChangeListener != null) mOnMessageChangeListener.onRefresh();
        }
    }

    @Override
    public void addRight(Message msg) {
        super.addRight(msg);

        // Same as addLeft, for messages on the user's side.
        if (msg.getConversationId() == MessageBuilder.getConversationId()) {
            MessageBean bean = buildMessageBean(msg);
            mBeans.add(bean);
            format();

            mCount += 1;
            if (mOnMessageChangeListener != null) mOnMessageChangeListener.onRefresh();
        }
    }

    @Override
    public void delete(Long id) {
        super.delete(id);

        MessageBean bean = null;
        // The loop does not stop at a match, so with duplicate ids the last matching bean is
        // removed; an id not in the list changes nothing and notifies no one.
        for (MessageBean msg : mBeans) if (msg.getId().equals(id)) bean = msg;

        if (bean != null) {
            mBeans.remove(bean);

            mCount -= 1;
            if (mOnMessageChangeListener != null) mOnMessageChangeListener.onRefresh();
        }
    }

    @Override
    public void update(Message msg) {
        super.update(msg);

        MessageBean messageBean = null;
        int position = -1;
        // The replacement is rebuilt from the new message, so a changed send or receive state can
        // move it to the other side; it keeps its position, and with no match the list and
        // listener are untouched.
        for (int i = 0; i < mBeans.size(); i++) {
            MessageBean bean = mBeans.get(i);
            if (bean.getId().equals(msg.get_id())) {
                messageBean = buildMessageBean(msg);
                position = i;
            }
        }

        if (position != -1) {
            mBeans.set(position, messageBean);
            format();
            if (mOnMessageChangeListener != null) mOnMessageChangeListener.onRefresh();
        }
    }

    public List<MessageBean> loadMore() {
        if (mConversation == null) return null;

        List<MessageBean> beans = new ArrayList<>();
        // Reads 20 rows starting at offset mCount, then advances mCount by 20 whatever came back.
        // Example: mCount 20 and only 7 older messages gives 7 prepended beans, mCount 40, and the
        // event bean in front.
        List<Message> msgs = mMessageDBProxy.getMessages(mCount, 20, mConversation.getId());
        mCount += 20;

        for (int i = 0; i < msgs.size(); i++) {
            Message msg = msgs.get(i);
            MessageBean bean = buildMessageBean(msg);
            beans.add(bean);
        }

        // Older messages go in front of the ones already shown.
        mBeans.addAll(0, beans);
        format();
        // Fewer than 20 rows, including none, means history is exhausted: the event bean goes to
        // index 0 and onComplete fires, with no onRefresh from this method.
        if (msgs.size() != 20) {
            MessageBean bean = mEvent.getEventType().equals(EventType.TEXT)
                    ? buildMessageEventText() : buildMessageEventPicture();
            mBeans.add(0, bean);

            if (mOnMessageChangeListener != null) mOnMessageChangeListener.onComplete();
        }

        return mBeans;
    }

    public List<MessageBean> refresh(boolean useOld) {
        if (mConversation == null) return null;

        // useOld keeps the current mCount so the reload covers everything already loaded;
        // otherwise it falls back to one page of 20.
        if (!useOld) mCount = 20;

        mBeans.clear();
        List<Message> msgs = mMessageDBProxy.getMessages(0, mCount, mConversation.getId());
        for (int i = 0 ; i < msgs.size(); i ++) {
            Message msg = msgs.get(i);
            MessageBean bean = buildMessageBean(msg);
            mBeans.add(bean);
        }

        // Fewer rows than requested means nothing older exists. Example: mCount 45 with 30 stored
        // messages gives the event bean at index 0 and 30 message beans, with onComplete before
        // onRefresh.
        if (msgs.size() < mCount) {
            MessageBean bean = mEvent.getEventType().equals(EventType.TEXT)
                    ? buildMessageEventText() : buildMessageEventPicture();
            mBeans.add(0, bean);
            if (mOnMessageChangeListener != null) mOnMessageChangeListener.onComplete();
        }

        format();

        if (mOnMessageChangeListener != null) mOnMessageChangeListener.onRefresh();

        return mBeans;
    }

    // A non-zero receive state puts the message on the friend's side, otherwise a non-zero send
    // state puts it on the user's side; the text and picture types pick their builders.
    private MessageBean buildMessageBean(Message msg) {
        if (msg.getReceiveState() != 0) {
            if (MessageType.Message.TEXT.equals(msg.getType())) {
                return buildMessageLeftText(msg);
            } else if (MessageType.Message.PICTURE.equals(msg.getType())) {
                return buildMessageLeftPicture(msg);
            }
        }

        if (msg.getSendState() != 0) {
            if (MessageType.Message.TEXT.equals(msg.getType())) {
                return buildMessageRightText(msg);
            } else if (MessageType.Message.PICTURE.equals(msg.getType())) {
                return buildMessageRightPicture(msg);
            }
        }

        // A type that is neither text nor picture, or both states 0: its content shows as text.
        return msg.getReceiveState() != 0 ? buildMessageLeftText(msg) : buildMessageRightText(msg);
    }

    // Event bean for a picture event: id 0, type 1, direction 0, with the medium image URL. Name,
    // gender and avatar come from mUser when the event's creator id equals mUser's id, else from
    // mFriend.
    private MessageBean buildMessageEventPicture() {
        MessageBean bean = new MessageBean();
        bean.setId(0l);
        bean.setStatus(0);
        bean.setType(1);
        bean.setTime(mEvent.getCreationTime());
        bean.setName(mEvent.getCreationUserId().equals(mUser.getId()) ? mUser.getUserName() : mFriend.getUserName());
        bean.setGender(mEvent.getCreationUserId().equals(mUser.getId()) ? mUser.getGender() : mFriend.getGender());
        bean.setAvatar(mEvent.getCreationUserId().equals(mUser.getId()) ? mUser.getAvatarThumbUrl() : mFriend.getAvatarThumbUrl());
        bean.setPicture(mEvent.getImageMediumUrl());
        bean.setContent(mEvent.getContent());
        bean.setDirection(0);

        // Only the first parsed mark supplies the label and its color; when parsing yields null or
        // an empty list the bean has no mark.
        List<MarkBean> marks = JSON.parseArray(mEvent.getMarks(), MarkBean.class);
        if (marks != null && marks.size() > 0) {
            bean.setMark(marks.get(0).getTitle());
            bean.setMarkColor(marks.get(0).getColor());
        }

        return bean;
    }

    // Same as the picture event bean but with type 0 and no picture.
    private MessageBean buildMessageEventText() {
        MessageBean bean = new MessageBean();
        bean.setId(0l);
        bean.setStatus(0);
        bean.setDirection(0);
        bean.setType(0);
        bean.setTime(mEvent.getCreationTime());
        bean.setName(mEvent.getCreationUserId().equals(mUser.getId()) ? mUser.getUserName() : mFriend.getUserName());
        bean.setGender(mEvent.getCreationUserId().equals(mUser.getId()) ? mUser.getGender() : mFriend.getGender());
        bean.setAvatar(mEvent.getCreationUserId().equals(mUser.getId()) ? mUser.getAvatarThumbUrl() : mFriend.getAvatarThumbUrl());
        bean.setContent(mEvent.getContent());

        List<MarkBean> marks = JSON.parseArray(mEvent.getMarks(), MarkBean.class);
        if (marks != null && marks.size() > 0) {
            bean.setMark(marks.get(0).getTitle());
            bean.setMarkColor(marks.get(0).getColor());
        }

        return bean;
    }

    // Type codes used by these builders: 0 event text, 1 event picture, 2 text message, 3 picture
    // message. Left beans carry the receive state as status and the friend's name and avatar.
    private MessageBean buildMessageLeftText(Message msg) {
        MessageBean bean = new MessageBean();
        bean.setId(msg.get_id());
        bean.setType(2);
        bean.setStatus(msg.getReceiveState());
        bean.setDirection(0);
        bean.setName(mFriend.getUserName());
        bean.setAvatar(mFriend.getAvatarThumbUrl());
        bean.setTime(msg.getCreationTime());
        bean.setContent(msg.getContent());

        return bean;
    }

    // Picture beans use the original image URL plus the stored width and height.
    private MessageBean buildMessageLeftPicture(Message msg) {
        MessageBean bean = new MessageBean();
        bean.setId(msg.get_id());
        bean.setType(3);
        bean.setStatus(msg.getReceiveState());
        bean.setDirection(0);
        bean.setName(mFriend.getUserName());
        bean.setAvatar(mFriend.getAvatarThumbUrl());
        bean.setTime(msg.getCreationTime());
        bean.setPicture(msg.getImageOriginUrl());
        bean.setWidth(msg.getWidth());
        bean.setHeight(msg.getHeight());
        return bean;
    }

    // Right beans carry the send state as status and mUser's name and avatar.
    private MessageBean buildMessageRightText(Message msg) {
        MessageBean bean = new MessageBean();
        bean.setId(msg.get_id());
        bean.setStatus(msg.getSendState());
        bean.setType(2);
        bean.setDirection(1);
        bean.setName(mUser.getUserName());
        bean.setAvatar(mUser.getAvatarThumbUrl());
        bean.setTime(msg.getCreationTime());
        bean.setContent(msg.getContent());
        return bean;
    }

    private MessageBean buildMessageRightPicture(Message msg) {
        MessageBean bean = new MessageBean();
        bean.setId(msg.get_id());
        bean.setStatus(msg.getSendState());
        bean.setType(3);
        bean.setName(mUser.getUserName());
        bean.setDirection(1);
        bean.setAvatar(mUser.getAvatarThumbUrl());
        bean.setTime(msg.getCreationTime());
        bean.setPicture(msg.getImageOriginUrl());
        bean.setWidth(msg.getWidth());
        bean.setHeight(msg.getHeight());
        return bean;
    }

    // A bean hides avatar and time only when it has the same direction as the bean just before it
    // and its time is at most 5 * 60 after that bean's. Neighbours are compared, not the last
    // shown bean, so times 0, 200, 400 on one side show only the first, while 1000 then 1301 shows
    // both.
    private void format() {
        for (int i = 0 ; i < mBeans.size(); i ++) {
            MessageBean bean = mBeans.get(i);
            MessageBean previous = null;
            if (i > 0) {
                previous = mBeans.get(i - 1);
            }

            // Indices 0 and 1 always show both, so the bean at index 1 is never compared with
            // index 0, where refresh and loadMore put the event bean.
            if (previous != null && i != 1) {
                if (bean.getDirection() == previous.getDirection()) {
                    if ((bean.getTime() - previous.getTime()) <= 5 * 60) {
                        bean.setDisplayAvatar(false);
                        bean.setDisplayTime(false);
                    } else {
                        bean.setDisplayAvatar(true);
                        bean.setDisplayTime(true);
                    }
                } else {
                    bean.setDisplayAvatar(true);
                    bean.setDisplayTime(true);
                }
            } else {
                bean.setDisplayAvatar(true);
                bean.setDisplayTime(true);
            }
        }
    }

    // onComplete fires when a load returns fewer messages than requested; onRefresh fires after
    // refresh and after each single-message change that altered the list.
    public interface OnMessageChangeListener {

        void onComplete();
        void onRefresh();
    }
}
