/*
 * Adapts conversation beans for a list with three row layouts: text, picture and past-due.
 * getItemViewType maps each bean's conversation type to one of the three, and getView inflates or
 * reuses a row of that layout with its holder. handleText, handlePicture or handleDue then bind
 * data and listeners. Row clicks and deletes go through the shared ConversationManager, which is
 * checked before a conversation is opened; deletes from text and picture rows also post a
 * CONVERSATION_DELETE event on the EventBus.
 */
package com.lanlatra.him.adapter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.him.R;
import com.lanlatra.him.activity.MessageActivity;
import com.lanlatra.him.adapter.bean.ConversationBean;
import com.lanlatra.him.adapter.control.ConversationManager;
import com.lanlatra.him.event.ConversationEvent;
import com.lanlatra.him.fragment.ShowPictureFragment;
import com.lanlatra.him.widget.anim.MarqueeText;
import com.lanlatra.him.widget.base.BaseAlertDialog;
import com.lanlatra.him.widget.base.BaseToast;
import com.lanlatra.him.widget.custom.AvatarView;
import com.lanlatra.him.wrapper.MImageLoader;
import com.lanlatra.him.wrapper.MMobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ConversationAdapter extends BaseAdapter {

    /**
     * Local view type ids; they must stay within 0 to getViewTypeCount() minus 1, which here is 0
     * to 2.
     */
    private final int TEXT = 0, PICTURE = 1, DUE = 2;

    private List<ConversationBean> mBeans;
    private FragmentActivity mParent;
    private ConversationManager mConversationsManager;

    public ConversationAdapter(List<ConversationBean> beans, FragmentActivity activity) {
        mBeans = beans;
        mParent = activity;
        // The manager from getInstance is the one consulted on row clicks and updated on deletes.
        mConversationsManager = ConversationManager.getInstance();
    }

    public void refresh(List<ConversationBean> beans) {
        // Replaces the reference rather than copying, so later removals by row listeners act on
        // this new list.
        mBeans = beans;
        notifyDataSetChanged();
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
        // Ids are positions, so they shift when a row before them is removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A conversation type outside the three cases falls back to the text layout.
        int type = TEXT;
        switch (mBeans.get(position).getConversationType()) {
            case ConversationBean.TEXT:
                type = TEXT;
                break;
            case ConversationBean.PICTURE:
                type = PICTURE;
                break;
            case ConversationBean.DUE:
                type = DUE;
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return, or the list view
        // could hand back a row of the wrong layout.
        return 3;
    }

    private View createView(int type) {
        View view = null;
        switch (type) {
            case TEXT:
                // Inflated without a parent, so layout parameters on the layout file's root
                // element are not applied.
                view = LayoutInflater.from(mParent)
                        .inflate(R.layout.item_conversation_text, null);
                break;
            case PICTURE:
                view = LayoutInflater.from(mParent)
                        .inflate(R.layout.item_conversation_picture, null);
                break;
            case DUE:
                view = LayoutInflater.from(mParent)
                        .inflate(R.layout.item_conversation_due, null);
                break;
        }
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextHolder textHolder = null;
        PictureHolder pictureHolder = null;
        DueHolder dueHolder = null;

        // The list view only passes a convertView built for the same view type, so the tag cast in
        // the else branch matches the holder made for that type.
        int type = getItemViewType(position);

        if (convertView == null) {
            convertView = createView(type);

            switch (type) {
                case TEXT:
                    textHolder = new TextHolder();
                    textHolder.avatar = (AvatarView) convertView.findViewById(R.id.item_conversation_text_avatar);
                    textHolder.text = (TextView) convertView.findViewById(R.id.item_conversation_text_text);
                    textHolder.name = (TextView) convertView.findViewById(R.id.item_conversation_text_name);
                    textHolder.time = (TextView) convertView.findViewById(R.id.item_conversation_text_time);
                    textHolder.content = (MarqueeText) convertView.findViewById(R.id.item_conversation_text_content);
                    textHolder.count = (TextView) convertView.findViewById(R.id.item_conversation_text_count);

                    convertView.setTag(textHolder);
                    break;
                case PICTURE:
                    pictureHolder = new PictureHolder();
                    pictureHolder.avatar = (AvatarView) convertView.findViewById(R.id.item_conversation_picture_avatar);
                    pictureHolder.picture = (ImageView) convertView.findViewById(R.id.item_conversation_picture_picture);
                    pictureHolder.name = (TextView) convertView.findViewById(R.id.item_conversation_picture_name);
                    pictureHolder.time = (TextView) convertView.findViewById(R.id.item_conversation_picture_time);
                    pictureHolder.content = (MarqueeText) convertView.findViewById(R.id.item_conversation_picture_content);
                    pictureHolder.count = (TextView) convertView.findViewById(R.id.item_conversation_picture_count);

                    convertView.setTag(pictureHolder);
                    break;
                case DUE:
                    dueHolder = new DueHolder();
                    dueHolder.avatar = (AvatarView) convertView.findViewById(R.id.conversation_due_avatar);
                    dueHolder.picture = (ImageView) convertView.findViewById(R.id.conversation_due_picture);
                    dueHolder.name = (TextView) convertView.findViewById(R.id.conversation_due_name);

                    convertView.setTag(dueHolder);
                    break;
            }
        } else {
            switch (type) {
                case TEXT:
                    textHolder = (TextHolder) convertView.getTag();
                    break;
                case PICTURE:
                    pictureHolder = (PictureHolder) convertView.getTag();
                    break;
                case DUE:
                    dueHolder = (DueHolder) convertView.getTag();
                    break;
            }
        }

        // Only the holder for this type is non-null, and only that one is passed on.
        switch (type) {
            case TEXT:
                handleText(convertView, textHolder, position);
                break;
            case PICTURE:
                handlePicture(convertView, pictureHolder, position);
                break;
            case DUE:
                handleDue(convertView, dueHolder, position);
                break;
        }

        return convertView;
    }

    private void handleText(View view, TextHolder holder, final int position) {
        // Listeners below are set on every bind so a recycled row acts on the bean it now shows,
        // not the one it last displayed.
        final ConversationBean bean = mBeans.get(position);

        holder.name.setText(bean.getChatUserName());
        holder.time.setText(bean.getChatTime());
        holder.content.setText(bean.getChatContent());
        // TextUtils.isEmpty treats null and an empty string alike, so a missing unread count hides
        // the count view.
        holder.count.setVisibility(TextUtils.isEmpty(bean.getChatUnreadCount()) ? View.GONE : View.VISIBLE);
        holder.count.setText(bean.getChatUnreadCount());

        // The avatar color follows the gender icon: blue when it is the male icon, red for
        // anything else.
        holder.avatar.setColor(getColor(bean.getChatUserGenderRes() == R.drawable.ic_male ? android.R.color.holo_blue_light : android.R.color.holo_red_light));
        MImageLoader.displayImage(bean.getThumbAvatarUrl(), holder.avatar);
        holder.text.setText(bean.getEventText());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(mParent, "con_cell_click");

                // The bean can outlive its conversation in the manager; if the manager no longer
                // has this id, the user is told it is past due and the list is rebuilt from the
                // manager instead of opening it.
                if (mConversationsManager.getConversation(bean.getConversation().getId()) == null) {
                    BaseToast.showLongToast(mParent, R.string.past_due);
                    // The manager's fresh list replaces the held one, so positions captured by
                    // other rows' listeners now index this new list.
                    mBeans = mConversationsManager.refresh();
                    refresh(mBeans);
                } else {
                    // MessageActivity receives the conversation, event and user as extras and is
                    // started for a result with request code 0.
                    Intent intent = new Intent(mParent, MessageActivity.class);
                    intent.putExtra("conversation", bean.getConversation());
                    intent.putExtra("event", bean.getEvent());
                    intent.putExtra("user", bean.getUser());
                    mParent.startActivityForResult(intent, 0);
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final BaseAlertDialog dialog = new BaseAlertDialog(mParent);
                dialog.setButton1(true, R.string.delete, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The manager is updated first. Then the row at the position captured at
                        // bind time is dropped, the list is redrawn, and CONVERSATION_DELETE
                        // tells other listeners.
                        mConversationsManager.delete(bean.getConversation().getId());
                        mBeans.remove(position);
                        refresh(mBeans);
                        EventBus.getDefault().post(new ConversationEvent(ConversationEvent.CONVERSATION_DELETE));
                    }
                }).show();
                return true;
            }
        });

        // Tapping the event text only records the con_cell_photo analytics event.
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(mParent, "con_cell_photo");
            }
        });
    }

    private void handlePicture(View view, PictureHolder holder, final int position) {
        // Same binding as text rows, except that the event is shown as a thumbnail instead of
        // text.
        final ConversationBean bean = mBeans.get(position);

        holder.name.setText(bean.getChatUserName());
        holder.time.setText(bean.getChatTime());
        holder.content.setText(bean.getChatContent());
        holder.count.setVisibility(TextUtils.isEmpty(bean.getChatUnreadCount()) ? View.GONE : View.VISIBLE);
        holder.count.setText(bean.getChatUnreadCount());

        holder.avatar.setColor(getColor(bean.getChatUserGenderRes() == R.drawable.ic_male ? android.R.color.holo_blue_light : android.R.color.holo_red_light));
        MImageLoader.displayImage(bean.getThumbAvatarUrl(), holder.avatar);
        MImageLoader.displayImage(bean.getEventThumbPictureUrl(), holder.picture);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(mParent, "con_cell_click");

                if (mConversationsManager.getConversation(bean.getConversation().getId()) == null) {
                    BaseToast.showLongToast(mParent, R.string.past_due);
                    mBeans = mConversationsManager.refresh();
                    refresh(mBeans);
                } else {
                    Intent intent = new Intent(mParent, MessageActivity.class);
                    intent.putExtra("conversation", bean.getConversation());
                    intent.putExtra("event", bean.getEvent());
                    intent.putExtra("user", bean.getUser());
                    mParent.startActivityForResult(intent, 0);
                }
            }
        });

        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final BaseAlertDialog dialog = new BaseAlertDialog(mParent);
                dialog.setButton1(true, R.string.delete, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Same order as deletion from a text row: manager first, then the captured
                        // position, redraw and event.
                        mConversationsManager.delete(bean.getConversation().getId());
                        mBeans.remove(position);
                        refresh(mBeans);
                        EventBus.getDefault().post(new ConversationEvent(ConversationEvent.CONVERSATION_DELETE));
                    }
                }).show();
                return true;
            }
        });

        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(mParent, "con_cell_photo");

                // Opens the picture in a ShowPictureFragment dialog with the thumbnail URL and the
                // origin URL, on the parent's support fragment manager.
                ShowPictureFragment fragment = new ShowPictureFragment();
                fragment.set(mParent, bean.getEventThumbPictureUrl(),
                        bean.getEventOriginPictureUrl(), bean.getEventOriginPictureUrl());
                fragment.show(mParent.getSupportFragmentManager(), null);
            }
        });
    }

    private void handleDue(View view, DueHolder holder, final int position) {
        // Past-due rows show only the name and a gray avatar; tapping the picture removes the
        // conversation from the manager and from the list, and unlike deletion in text and picture
        // rows it posts no CONVERSATION_DELETE event.
        final ConversationBean bean = mBeans.get(position);

        holder.name.setText(bean.getChatUserName());
        holder.avatar.setColor(getColor(R.color.light_gray));
        MImageLoader.displayImage(bean.getThumbAvatarUrl(), holder.avatar);

        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConversationsManager.delete(bean.getConversation().getId());
                mBeans.remove(position);
                refresh(mBeans);
            }
        });

        // The row view is marked disabled; recycled due views are only reused for due rows, so
        // this state never reaches text or picture rows, which don't reset it.
        view.setEnabled(false);
    }

    public int getColor(int res) {
        // Resources.getColor(int) resolves a color resource id to its ARGB value, so callers pass
        // resource ids, not colors.
        return mParent.getResources().getColor(res);
    }

    /**
     * Views of a picture row, found once and kept in the row's tag.
     */
    private class PictureHolder {
        AvatarView avatar;
        ImageView picture;
        TextView name, time, count;
        MarqueeText content;
    }

    /**
     * Views of a past-due row; the picture is the tap target for removal.
     */
    private class DueHolder {
        AvatarView avatar;
        TextView name;
        ImageView picture;
    }

    /**
     * Views of a text row; text shows the event text and content the chat content.
     */
    private class TextHolder {
        AvatarView avatar;
        TextView text, name, time, count;
        MarqueeText content;
    }

}
