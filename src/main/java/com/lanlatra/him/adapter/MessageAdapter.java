/*
 * Binds a list of message beans to a ListView that can show six row layouts: text and picture
 * events, and text and picture chat messages that are either received (left) or sent (right).
 * getItemViewType picks a row kind from each bean's type and direction. getView inflates that
 * kind's layout only when no row is passed in for reuse, and keeps the looked-up child views in a
 * holder stored as the row's tag. It then hands the holder to a handle method that fills the row
 * from the bean. Sent rows show a send status, and tapping their resend icon opens a dialog that
 * deletes the stored message and sends its content or cached picture again. The adapter keeps the
 * caller's list object itself, so callers change that list and then call refresh.
 */
package com.lanlatra.him.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.him.R;
import com.lanlatra.him.adapter.bean.MessageBean;
import com.lanlatra.him.adapter.control.MessageManagerWeChat;
import com.lanlatra.him.fragment.ShowPictureFragment;
import com.lanlatra.him.net.changer.MessageChanger;
import com.lanlatra.him.utils.TimeUtils;
import com.lanlatra.him.widget.base.BaseAlertDialogChoice;
import com.lanlatra.him.widget.custom.CircleBitmapView;
import com.lanlatra.him.wrapper.MImageLoader;
import com.lanlatra.him.wrapper.MMobclickAgent;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * Builds every row from mBeans by position and resolves resources through mActivity, which must be
 * a FragmentActivity.
 */
@SuppressWarnings({"NullableProblems", "ResultOfMethodCallIgnored", "deprecation"})
public class MessageAdapter extends BaseAdapter {

    /**
     * List of MessageBean(Entity):
     * 0.Event:Message_Text
     * 1.Event:Message_Picture
     * 2.Message:Chat_Text/LEFT
     * 3.Message:Chat_Text/RIGHT
     * 4.Message:Chat_Picture/LEFT
     * 5.Message:Chat_Picture/RIGHT
     */

    private final int
            MESSAGE_EVENT_TEXT = 0, MESSAGE_EVENT_PICTURE = 1,
            CHAT_TEXT_LEFT = 2, CHAT_TEXT_RIGHT = 3,
            CHAT_PICTURE_LEFT = 4, CHAT_PICTURE_RIGHT = 5;

    // Used to inflate rows, read strings and dimensions, build dialogs, and provide the fragment
    // manager for the full-screen picture dialog.
    private FragmentActivity mActivity;
    // The caller's own list, not a copy, so every position index refers to its current contents.
    // Changes to it reach the screen only after refresh.
    private List<MessageBean> mBeans;

    // Singleton fetched in the constructor and used only to send a message again.
    private MessageChanger mMessageChanger;
    // Supplied by the caller and used only to delete the old record by id before a resend.
    private MessageManagerWeChat mMessageManagerWeChat;

    // The cast throws ClassCastException unless the context is a FragmentActivity.
    public MessageAdapter(Context context, List<MessageBean> beans, MessageManagerWeChat messageManagerWeChat) {
        super();
        mActivity = (FragmentActivity) context;
        mBeans = beans;
        mMessageChanger = MessageChanger.getInstance();
        mMessageManagerWeChat = messageManagerWeChat;
    }

    @Override
    public int getCount() {
        return mBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return mBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }

    // Type 1 maps to the picture event; type 2 or 3 splits on direction, with 0 meaning left and
    // any other value meaning right. For example, type 3 with direction 1 gives CHAT_PICTURE_RIGHT
    // (5). Type 0 or any unknown type falls through to MESSAGE_EVENT_TEXT.
    @Override
    public int getItemViewType(int position) {
        MessageBean bean = mBeans.get(position);

        // any other type is shown as a text event
        int viewType = MESSAGE_EVENT_TEXT;
        switch (bean.getType()) {
            case 1:
                viewType = MESSAGE_EVENT_PICTURE;
                break;
            case 2:
                viewType = bean.getDirection() == 0 ? CHAT_TEXT_LEFT : CHAT_TEXT_RIGHT;
                break;
            case 3:
                viewType = bean.getDirection() == 0 ? CHAT_PICTURE_LEFT : CHAT_PICTURE_RIGHT;
                break;
        }
        return viewType;
    }

    // Must stay at 6 because getItemViewType returns values 0 to 5 and ListView keeps one reuse
    // pool per type index.
    @Override
    public int getViewTypeCount() {
        return 6;
    }


    // Calls getItemViewType three times: to build or fetch the holder, and to dispatch. Only the
    // holder variable for this row's kind is non-null, and the switch passes only that one on.
    // ListView returns a row for reuse only within the same view type, so the tag cast always
    // matches.
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        EventHolder eventHolder = null;
        LeftTextHolder leftTextHolder = null;
        LeftPictureHolder leftPictureHolder = null;
        RightTextHolder rightTextHolder = null;
        RightPictureHolder rightPictureHolder = null;

        // A new row: inflate the layout for this kind, then look up its child views once and store
        // them in the tag.
        if (convertView == null) {
            convertView = createViewByMessage(position);

            switch (getItemViewType(position)) {
                case MESSAGE_EVENT_TEXT:
                    eventHolder = new EventHolder();
                    eventHolder.avatar = (CircleBitmapView) convertView.findViewById(R.id.item_message_event_text_avatar);
                    eventHolder.name = (TextView) convertView.findViewById(R.id.item_message_event_text_name);
                    eventHolder.gender = (ImageView) convertView.findViewById(R.id.item_message_event_text_gender);
                    eventHolder.time = (TextView) convertView.findViewById(R.id.item_message_event_text_time);
                    eventHolder.content = (TextView) convertView.findViewById(R.id.item_message_event_text_content);
                    eventHolder.mark = (TextView) convertView.findViewById(R.id.item_message_event_text_mark);
                    convertView.setTag(eventHolder);
                    break;

                case MESSAGE_EVENT_PICTURE:
                    eventHolder = new EventHolder();
                    eventHolder.avatar = (CircleBitmapView) convertView.findViewById(R.id.item_message_event_picture_avatar);
                    eventHolder.name = (TextView) convertView.findViewById(R.id.item_message_event_picture_name);
                    eventHolder.gender = (ImageView) convertView.findViewById(R.id.item_message_event_picture_gender);
                    eventHolder.time = (TextView) convertView.findViewById(R.id.item_message_event_picture_time);
                    eventHolder.picture = (ImageView) convertView.findViewById(R.id.item_message_event_picture_picture);
                    eventHolder.progress = (ProgressBar) convertView.findViewById(R.id.item_message_event_picture_progress);
                    eventHolder.content = (TextView) convertView.findViewById(R.id.item_message_event_picture_content);
                    eventHolder.mark = (TextView) convertView.findViewById(R.id.item_message_event_picture_mark);
                    convertView.setTag(eventHolder);
                    break;

                case CHAT_TEXT_LEFT:
                    leftTextHolder = new LeftTextHolder();
                    // Received and sent layouts both use item_message_status_time for the
                    // timestamp.
                    leftTextHolder.time = (TextView) convertView.findViewById(R.id.item_message_status_time);
                    leftTextHolder.avatar = (CircleBitmapView) convertView.findViewById(R.id.item_message_received_text_avatar);
                    leftTextHolder.content = (TextView) convertView.findViewById(R.id.item_message_received_text_content);
                    convertView.setTag(leftTextHolder);
                    break;

                case CHAT_TEXT_RIGHT:
                    rightTextHolder = new RightTextHolder();
                    rightTextHolder.time = (TextView) convertView.findViewById(R.id.item_message_status_time);
                    rightTextHolder.avatar = (CircleBitmapView) convertView.findViewById(R.id.item_message_send_text_avatar);
                    rightTextHolder.content = (TextView) convertView.findViewById(R.id.item_message_send_text_content);
                    rightTextHolder.progress = (ProgressBar) convertView.findViewById(R.id.item_message_send_text_progress);
                    rightTextHolder.send = (ImageView) convertView.findViewById(R.id.item_message_send_text_send);
                    convertView.setTag(rightTextHolder);
                    break;

                case CHAT_PICTURE_LEFT:
                    leftPictureHolder = new LeftPictureHolder();
                    leftPictureHolder.time = (TextView) convertView.findViewById(R.id.item_message_status_time);
                    leftPictureHolder.avatar = (CircleBitmapView) convertView.findViewById(R.id.item_message_received_picture_avatar);
                    leftPictureHolder.picture = (ImageView) convertView.findViewById(R.id.item_message_received_picture_picture);
                    convertView.setTag(leftPictureHolder);
                    break;

                case CHAT_PICTURE_RIGHT:
                    rightPictureHolder = new RightPictureHolder();
                    rightPictureHolder.time = (TextView) convertView.findViewById(R.id.item_message_status_time);
                    rightPictureHolder.avatar = (CircleBitmapView) convertView.findViewById(R.id.item_message_send_picture_avatar);
                    rightPictureHolder.picture = (ImageView) convertView.findViewById(R.id.item_message_send_picture_picture);
                    rightPictureHolder.progress = (ProgressBar) convertView.findViewById(R.id.item_message_send_picture_progress);
                    rightPictureHolder.send = (ImageView) convertView.findViewById(R.id.item_message_send_picture_send);
                    convertView.setTag(rightPictureHolder);
                    break;
            }
        } else {
            // A reused row already holds the holder set when it was created for this same view
            // type.
            switch (getItemViewType(position)) {
                case MESSAGE_EVENT_TEXT:
                    eventHolder = (EventHolder) convertView.getTag();
                    break;
                case MESSAGE_EVENT_PICTURE:
                    eventHolder = (EventHolder) convertView.getTag();
                    break;
                case CHAT_TEXT_LEFT:
                    leftTextHolder = (LeftTextHolder) convertView.getTag();
                    break;
                case CHAT_TEXT_RIGHT:
                    rightTextHolder = (RightTextHolder) convertView.getTag();
                    break;
                case CHAT_PICTURE_LEFT:
                    leftPictureHolder = (LeftPictureHolder) convertView.getTag();
                    break;
                case CHAT_PICTURE_RIGHT:
                    rightPictureHolder = (RightPictureHolder) convertView.getTag();
                    break;
            }
        }

        // Binding runs on every call because a reused row still shows the previous bean's data.
        // Each handler must therefore set every visibility it changes in both directions.
        switch (getItemViewType(position)) {
            case MESSAGE_EVENT_TEXT:
                handleEventText(eventHolder, position);
                break;
            case MESSAGE_EVENT_PICTURE:
                handleEventPicture(eventHolder, position);
                break;
            case CHAT_TEXT_LEFT:
                handleMessageTextLeft(leftTextHolder, position);
                break;
            case CHAT_TEXT_RIGHT:
                handleMessageTextRight(rightTextHolder, position);
                break;
            case CHAT_PICTURE_LEFT:
                handleMessagePictureLeft(leftPictureHolder, position);
                break;
            case CHAT_PICTURE_RIGHT:
                handleMessagePictureRight(rightPictureHolder, position);
                break;
        }
        return convertView;
    }

    // Call after changing the list passed to the constructor.
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 根据不同Item返回不同的布局
     *
     * @param position 消息在List的位置
     * @return View 消息Item的对应布局
     */
    @SuppressWarnings("ConstantConditions")
    private View createViewByMessage(int position) {
        // Inflating with a null parent means the root element's layout_ attributes are not
        // applied; ListView supplies default layout params. view stays null only for a type
        // outside 0 to 5, which getItemViewType never returns.
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        switch (getItemViewType(position)) {
            case MESSAGE_EVENT_TEXT:
                view = inflater.inflate(R.layout.item_message_event_text, null);
                break;
            case MESSAGE_EVENT_PICTURE:
                view = inflater.inflate(R.layout.item_message_event_picture, null);
                break;
            case CHAT_TEXT_LEFT:
                view = inflater.inflate(R.layout.item_message_received_text, null);
                break;
            case CHAT_TEXT_RIGHT:
                view = inflater.inflate(R.layout.item_message_send_text, null);
                break;
            case CHAT_PICTURE_LEFT:
                view = inflater.inflate(R.layout.item_message_received_picture, null);
                break;
            case CHAT_PICTURE_RIGHT:
                view = inflater.inflate(R.layout.item_message_send_pictrue, null);
                break;
        }
        return view;
    }

    // Fills an event row. The bean's time is multiplied by 1000 before formatting, so a stored 90
    // becomes 90000.
    private void handleEventText(EventHolder holder, int position) {

        MessageBean bean = mBeans.get(position);

        String avatar = bean.getAvatar();
        String name = bean.getName();
        String gender = bean.getGender();
        String time = TimeUtils.getEventSenderTime(bean.getTime() * 1000L);
        String content = bean.getContent();

        MImageLoader.displayImage(avatar, holder.avatar);
        holder.name.setText(name);
        // Shows the female icon only when gender equals the localized R.string.female text; any
        // other value shows the male icon.
        holder.gender.setImageResource(gender.equals(mActivity.getString(R.string.female))
                ? R.drawable.ic_female
                : R.drawable.ic_male);
        holder.time.setText(time);

        // Both branches set visibility because a reused row may have hidden or shown this view for
        // an earlier bean.
        if (TextUtils.isEmpty(content)) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setText(content);
            holder.content.setVisibility(View.VISIBLE);
        }

        // The mark uses the same show-or-hide pattern, and its background comes from getMarkColor.
        if (TextUtils.isEmpty(bean.getMark())) {
            holder.mark.setVisibility(View.GONE);
        } else {
            holder.mark.setText(bean.getMark());
            holder.mark.setVisibility(View.VISIBLE);
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for strings it cannot parse.
            holder.mark.setBackgroundColor(Color.parseColor(bean.getMarkColor()));
        }
    }

    // Fills the header fields the same way as handleEventText, then loads the event picture with a
    // listener that drives the spinner and scale type.
    private void handleEventPicture(final EventHolder holder, int position) {

        MessageBean bean = mBeans.get(position);

        String avatar = bean.getAvatar();
        String name = bean.getName();
        String gender = bean.getGender();
        String time = TimeUtils.getEventSenderTime(bean.getTime() * 1000L);
        String picture = bean.getPicture();
        String content = bean.getContent();

        MImageLoader.displayImage(avatar, holder.avatar);
        holder.name.setText(name);
        holder.gender.setImageResource(gender.equals(mActivity.getString(R.string.female))
                ? R.drawable.ic_female
                : R.drawable.ic_male);
        holder.time.setText(time);

        if (TextUtils.isEmpty(content)) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setText(content);
            holder.content.setVisibility(View.VISIBLE);
        }


        if (TextUtils.isEmpty(bean.getMark())) {
            holder.mark.setVisibility(View.GONE);
        } else {
            holder.mark.setText(bean.getMark());
            holder.mark.setVisibility(View.VISIBLE);
            holder.mark.setBackgroundColor(Color.parseColor(bean.getMarkColor()));
        }

        // The listener holds the final holder. Start shows the spinner. Failure and cancellation
        // both swap in the fail placeholder at CENTER_INSIDE. Success hides the spinner and sets
        // CENTER_CROP.
        MImageLoader.displayImage(picture, holder.picture, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // CENTER_INSIDE keeps the placeholder icon at or below its own size instead of
                // cropping it.
                holder.progress.setVisibility(View.GONE);
                holder.picture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.picture.setImageResource(R.drawable.ic_picture_load_fail);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.progress.setVisibility(View.GONE);
                // the layout's own scaling, which a recycled row's placeholder may have changed
                holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load is shown the same way as a failed one.
                holder.progress.setVisibility(View.GONE);
                holder.picture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.picture.setImageResource(R.drawable.ic_picture_load_fail);
            }
        });
    }

    // A received text row shows the avatar and time only when the bean's flags ask for them.
    private void handleMessageTextLeft(LeftTextHolder holder, int position) {
        final MessageBean bean = mBeans.get(position);

        holder.content.setText(bean.getContent());
        displayAvatar(bean, holder.avatar);
        displayTime(bean, holder.time);
    }

    // In a sent text row the avatar is always hidden, and judgeStatus drives the spinner and
    // resend icon.
    private void handleMessageTextRight(RightTextHolder holder, int position) {
        final MessageBean bean = mBeans.get(position);

        holder.avatar.setVisibility(View.GONE);
        holder.content.setText(bean.getContent());

        judgeStatus(bean, holder.progress, holder.send, position);
        displayTime(bean, holder.time);
    }

    private void handleMessagePictureLeft(LeftPictureHolder holder, int position) {
        final MessageBean bean = mBeans.get(position);

        displayAvatar(bean, holder.avatar);
        displayTime(bean, holder.time);
        // The box is sized from the bean's width and height before the image loads, so the bubble
        // already has its final size.
        setImageContainerSize(holder.picture, bean.getWidth(), bean.getHeight());
        MImageLoader.displayImage(bean.getPicture(), holder.picture);
        // A new listener is set on each bind and replaces the one from the row's last bean, so a
        // tap opens this bean's picture. The tap logs an analytics event, then shows the picture
        // in a dialog fragment.
        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(mActivity, "con_detail_full_photo");
                ShowPictureFragment dialog = new ShowPictureFragment();
                dialog.set(mActivity, null, null, bean.getPicture());
                dialog.show(mActivity.getSupportFragmentManager(), null);
            }
        });
    }

    // Same as the received picture row, but the avatar is always hidden and judgeStatus shows the
    // send state.
    private void handleMessagePictureRight(RightPictureHolder holder, int position) {
        final MessageBean bean = mBeans.get(position);

        displayTime(bean, holder.time);
        judgeStatus(bean, holder.progress, holder.send, position);
        holder.avatar.setVisibility(View.GONE);
        setImageContainerSize(holder.picture, bean.getWidth(), bean.getHeight());
        MImageLoader.displayImage(bean.getPicture(), holder.picture);
        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(mActivity, "con_detail_full_photo");
                ShowPictureFragment dialog = new ShowPictureFragment();
                dialog.set(mActivity, null, null, bean.getPicture());
                dialog.show(mActivity.getSupportFragmentManager(), null);
            }
        });
    }

    // Both branches set visibility because a reused row may carry the previous bean's state.
    private void displayAvatar(MessageBean bean, CircleBitmapView view) {
        if (bean.isDisplayAvatar()) {
            view.setVisibility(View.VISIBLE);
            String avatar = bean.getAvatar();
            MImageLoader.displayImage(avatar, view);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    // The stored time goes to getMessageTime unscaled, whereas event rows multiply it by 1000
    // first.
    private void displayTime(MessageBean bean, TextView time) {
        if (bean.isDisplayTime()) {
            time.setVisibility(View.VISIBLE);
            time.setText(TimeUtils.getMessageTime(bean.getTime()));
        } else {
            time.setVisibility(View.GONE);
        }
    }

    // Does nothing for event-picture rows and received rows. Sent rows drive their spinner and
    // resend icon from the bean's status. Status values other than 1, 2 and 3 change neither view.
    private void judgeStatus(final MessageBean bean, ProgressBar progress, ImageView sender, int position) {
        switch (getItemViewType(position)) {
            case MESSAGE_EVENT_PICTURE:
            case CHAT_TEXT_LEFT:
            case CHAT_PICTURE_LEFT:
                break;
            default:
                // 1: sending, 2: sent, 3: failed
                switch (bean.getStatus()) {
                    case 1:
                        progress.setVisibility(View.VISIBLE);
                        sender.setVisibility(View.GONE);
                        break;
                    case 2:
                        progress.setVisibility(View.GONE);
                        sender.setVisibility(View.GONE);
                        break;
                    case 3:
                        progress.setVisibility(View.GONE);
                        sender.setVisibility(View.VISIBLE);
                        break;
                }
                // The listener is set on every bind whatever the status. After status 3 the icon
                // is visible and can be tapped.
                sender.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Button 1 cancels with no action; button 2 resends.
                        new BaseAlertDialogChoice(mActivity)
                                .setTitle(true, R.string.resend_message, null)
                                .setButton1(true, R.string.cancel, null)
                                .setButton2(true, R.string.resend, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Type 2 resends the text content. Type 3 resends the
                                        // image loader's local cache file for the picture URL. Any
                                        // other type does nothing.
                                        if (bean.getType() == 2) {
                                            sendText(bean.getContent(), bean.getId());
                                        }
                                        if (bean.getType() == 3) {
                                            sendPicture(MImageLoader.getImageCachePath(bean.getPicture()), bean.getId());
                                        }
                                    }
                                })
                                .show();
                    }
                });
                break;
        }
    }

    /**
     * 发送文字消息建议流程
     */
    public void sendText(String content, Long _id) {
        // Deletes the old record by its id, then sends the content through the changer as a new
        // message.
        mMessageManagerWeChat.delete(_id);
        mMessageChanger.sendText(content);
    }

    /**
     * 发送图片消息建议流程
     */
    public void sendPicture(String path, Long _id) {
        // Deletes the old record by its id, then sends the file at path through the changer as a
        // new picture message.
        mMessageManagerWeChat.delete(_id);
        mMessageChanger.sendPicture(path);
    }

    /**
     * 通过Image宽高值设置ImageView大小与缩放方式
     *
     * @param container ImageView
     * @param oldWidth  Image Width
     * @param oldHeight Image Height
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void setImageContainerSize(ImageView container, int oldWidth, int oldHeight) {
        // Width is fixed to the bubble width and height is scaled to keep the aspect ratio, then
        // capped. Example: a 300px bubble and a 600x800 image give a factor of 0.5 and a height of
        // 400. If the cap is 360, the height becomes 360 and CENTER_CROP trims the overflow. With
        // oldWidth 0 the float factor is infinite: a positive height is capped to the maximum, and
        // a zero height gives NaN, which casts to 0.
        float newWidth = mActivity.getResources().getDimensionPixelSize(R.dimen.message_bubble_width);
        float newHeight = oldHeight * (newWidth / oldWidth);

        float maxHeight = mActivity.getResources().getDimensionPixelSize(
                R.dimen.message_bubble_height);

        if (newHeight > maxHeight) newHeight = maxHeight;

        // Changes the layout params already on the view, which come from the inflated layout.
        // setLayoutParams then requests a new layout.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = (int) newWidth;
        params.height = (int) newHeight;

        // CENTER_CROP fills the fixed box, cropping whatever the height cap cut off.
        container.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.setLayoutParams(params);
    }

    // Base holder for the timestamp view that every row kind has.
    private class ViewHolder {
        TextView time;
    }

    // Shared by both event kinds. picture and progress stay null for text events, and
    // handleEventText never reads them.
    private class EventHolder extends ViewHolder {
        CircleBitmapView avatar;
        TextView content;
        ImageView gender;
        TextView name;
        TextView mark;
        ImageView picture;
        ProgressBar progress;
    }

    private class LeftTextHolder extends ViewHolder {
        CircleBitmapView avatar;
        TextView content;
    }

    // avatar is held only so the bind can hide it.
    private class RightTextHolder extends ViewHolder {
        CircleBitmapView avatar;
        TextView content;
        ProgressBar progress;
        ImageView send;
    }

    private class LeftPictureHolder extends ViewHolder {
        CircleBitmapView avatar;
        ImageView picture;
    }

    private class RightPictureHolder extends ViewHolder {
        CircleBitmapView avatar;
        ImageView picture;
        ProgressBar progress;
        ImageView send;
    }
}
