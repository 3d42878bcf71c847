/*
 * Binds a list of EventBean posts to ListView rows in two layouts, text-only and with a picture,
 * and wires up each row's actions. getView inflates or recycles a row, caches its child views in a
 * holder, then passes it to handleText or handlePicture. Those fill the fields and call
 * handleMore, handleAttitude and setAvatarClickListener. An attitude tap changes the bean in
 * mBeans first, redraws through notifyDataSetChanged, then sends the choice to the server, and
 * resets the selection if the request fails. The context must be a BaseActivity, because sharing
 * and the attitude request cast it to one.
 */
package com.lanlatra.him.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;
import com.lanlatra.him.activity.BaseActivity;
import com.lanlatra.him.activity.MessageActivity;
import com.lanlatra.him.adapter.bean.EventBean;
import com.lanlatra.him.constant.EventType;
import com.lanlatra.him.dao.Conversation;
import com.lanlatra.him.dao.proxy.ConversationDBProxy;
import com.lanlatra.him.fragment.SocializeFragment;
import com.lanlatra.him.net.changer.EventChanger;
import com.lanlatra.him.utils.App;
import com.lanlatra.him.utils.TimeUtils;
import com.lanlatra.him.widget.base.BaseAlertDialog;
import com.lanlatra.him.widget.base.BaseToast;
import com.lanlatra.him.widget.custom.CircleBitmapView;
import com.lanlatra.him.widget.custom.SquareBitmapView;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.lanlatra.him.wrapper.MImageLoader;
import com.lanlatra.him.wrapper.MMobclickAgent;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class EventAdapter extends BaseAdapter {

    /**
     * Parent screen kinds: mParentType picks which analytics event names mobclick and the attitude
     * taps log, and it is passed to the share dialog as "parent_type".
     */
    public static final int PARENT_EVENT = 0;
    public static final int PARENT_MARK_CAMP = 1;
    public static final int PARENT_ACTIVITY_CAMP = 2;

    /**
     * Also read by AvatarClickListener for its toast; the share action and handleSendAttitude cast
     * it to BaseActivity.
     */
    Context mContext;

    /**
     * The caller's list object itself, kept as given: refresh and loadMore change it in place, and
     * attitude taps change its beans.
     */
    List<EventBean> mBeans;

    private SocializeFragment mSocializeFragment;

    /**
     * Sends attitude choices to the server with the current user's token.
     */
    private EventChanger mEventChanger;

    /**
     * Looks up a locally stored conversation when a chat is opened.
     */
    private ConversationDBProxy mConversationDBProxy;

    /**
     * Expected to be one of the PARENT_ constants; any other value makes mobclick and the attitude
     * taps log nothing.
     */
    private int mParentType;

    /**
     * The list is kept by reference, so later changes the caller makes to it appear here after the
     * next notifyDataSetChanged.
     */
    public EventAdapter(Context context, List<EventBean> beans, int parentType) {
        mContext = context;
        mBeans = beans;
        mParentType = parentType;
        mSocializeFragment = new SocializeFragment();
        mEventChanger = new EventChanger();
        mConversationDBProxy = new ConversationDBProxy();
    }

    /**
     * Replaces the contents in place; because the clear runs first, passing the adapter's own list
     * would leave it empty.
     */
    public void refresh(List<EventBean> listBeans) {
        mBeans.clear();
        mBeans.addAll(listBeans);
        notifyDataSetChanged();
    }

    /**
     * Appends a further page after the current rows and redraws.
     */
    public void loadMore(List<EventBean> listBeans) {
        mBeans.addAll(listBeans);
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
        // The position doubles as the id, so ids follow positions rather than posts.
        return position;
    }

    /**
     * Maps the bean's type to a layout: PICTURE gives 1, and TEXT or any other value, null
     * included, gives 0. These two values must match createView, the switches in getView and
     * getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        EventBean bean = mBeans.get(position);
        String type = bean.getType();
        if (EventType.TEXT.equals(type)) {
            return 0;
        } else if (EventType.PICTURE.equals(type)) {
            return 1;
        }
        return 0;
    }

    /**
     * Inflates without attaching to parent, as ListView rows need; a type other than 0 or 1 would
     * return null.
     */
    private View createView(int type, ViewGroup parent) {
        View view = null;
        switch (type) {
            case 0:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_event_text, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_event_picture, parent, false);
                break;
        }
        return view;
    }

    /**
     * With two types, ListView keeps a separate recycle pool per layout and hands getView only a
     * convertView of the same type as the position.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * On a fresh row the holder is built and stored as the view's tag. On a recycled row the tag
     * is read back, and the cast matches because the view came from the same type's pool. Binding
     * then runs in both cases and rewrites everything a previous post left in the row.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextHolder textHolder = null;
        PictureHolder pictureHolder = null;
        // The type is worked out before inflation so the matching layout and holder are used.
        int type = getItemViewType(position);
        if (convertView == null) {
            convertView = createView(type, parent);
            switch (type) {
                case 0:
                    textHolder = new TextHolder();

                    textHolder.avatar = (CircleBitmapView) convertView.findViewById(R.id.item_event_text_avatar);
                    textHolder.name = (TextView) convertView.findViewById(R.id.item_event_text_name);
                    textHolder.gender = (ImageView) convertView.findViewById(R.id.item_event_text_gender);
                    textHolder.time = (TextView) convertView.findViewById(R.id.item_event_text_time);
                    textHolder.more = (ImageView) convertView.findViewById(R.id.item_event_text_more);
                    textHolder.active = (TextView) convertView.findViewById(R.id.item_event_text_active);
                    // LinkMovementMethod lets link spans in this text respond to taps; it is set
                    // once per inflated view and stays on it across recycling.
                    textHolder.active.setMovementMethod(new LinkMovementMethod());
                    textHolder.content = (TextView) convertView.findViewById(R.id.item_event_text_content);
                    textHolder.mark = (TextView) convertView.findViewById(R.id.item_event_text_mark);
                    textHolder.mark.setMovementMethod(new LinkMovementMethod());
                    textHolder.attitudeContainer = convertView.findViewById(R.id.item_event_text_attitude_panel);
                    textHolder.attitude1 = (TextView) convertView.findViewById(R.id.item_event_text_attitude_1);
                    textHolder.attitude2 = (TextView) convertView.findViewById(R.id.item_event_text_attitude_2);
                    textHolder.attitude3 = (TextView) convertView.findViewById(R.id.item_event_text_attitude_3);
                    textHolder.attitude4 = (TextView) convertView.findViewById(R.id.item_event_text_attitude_4);
                    textHolder.attitude5 = (TextView) convertView.findViewById(R.id.item_event_text_attitude_5);

                    convertView.setTag(textHolder);
                    break;
                case 1:
                    pictureHolder = new PictureHolder();
                    pictureHolder.avatar = (CircleBitmapView) convertView.findViewById(R.id.item_event_picture_avatar);
                    pictureHolder.name = (TextView) convertView.findViewById(R.id.item_event_picture_name);
                    pictureHolder.gender = (ImageView) convertView.findViewById(R.id.item_event_picture_gender);
                    pictureHolder.time = (TextView) convertView.findViewById(R.id.item_event_picture_time);
                    pictureHolder.more = (ImageView) convertView.findViewById(R.id.item_event_picture_more);
                    pictureHolder.active = (TextView) convertView.findViewById(R.id.item_event_picture_active);
                    pictureHolder.active.setMovementMethod(new LinkMovementMethod());
                    pictureHolder.picture = (SquareBitmapView) convertView.findViewById(R.id.item_event_picture_picture);
                    pictureHolder.content = (TextView) convertView.findViewById(R.id.item_event_picture_content);
                    pictureHolder.mark = (TextView) convertView.findViewById(R.id.item_event_picture_mark);
                    pictureHolder.mark.setMovementMethod(new LinkMovementMethod());
                    pictureHolder.attitudeContainer = convertView.findViewById(R.id.item_event_picture_attitude_panel);
                    pictureHolder.attitude1 = (TextView) convertView.findViewById(R.id.item_event_picture_attitude_1);
                    pictureHolder.attitude2 = (TextView) convertView.findViewById(R.id.item_event_picture_attitude_2);
                    pictureHolder.attitude3 = (TextView) convertView.findViewById(R.id.item_event_picture_attitude_3);
                    pictureHolder.attitude4 = (TextView) convertView.findViewById(R.id.item_event_picture_attitude_4);
                    pictureHolder.attitude5 = (TextView) convertView.findViewById(R.id.item_event_picture_attitude_5);

                    convertView.setTag(pictureHolder);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    textHolder = (TextHolder) convertView.getTag();
                    break;
                case 1:
                    pictureHolder = (PictureHolder) convertView.getTag();
                    break;
            }
        }

        // Each bind method gets the holder of its own type; the other holder variable stays null.
        switch (type) {
            case 0:
                handleText(textHolder, position, convertView);
                break;
            case 1:
                handlePicture(pictureHolder, position, convertView);
                break;
        }
        return convertView;
    }

    /**
     * Fills a text row from the bean at position. Every field is written on each bind, because the
     * view may still hold another post's values.
     */
    private void handleText(TextHolder holder, int position, View convertView) {
        EventBean bean = mBeans.get(position);
        MImageLoader.displayImage(bean.getAvatar(), holder.avatar);
        holder.name.setText(bean.getName());
        // Any gender text other than the localized male string, null included, shows the female
        // icon.
        holder.gender.setImageResource(App.getString(R.string.male).equals(bean.getGender()) ? R.drawable.ic_male : R.drawable.ic_female);
        holder.time.setText(bean.getTime());
        // Visibility follows emptiness, but the text is still set, so a hidden view never keeps
        // another post's text.
        holder.active.setVisibility(TextUtils.isEmpty(bean.getActive()) ? View.GONE : View.VISIBLE);
        holder.active.setText(bean.getActive());
        holder.content.setVisibility(TextUtils.isEmpty(bean.getContent()) ? View.GONE : View.VISIBLE);
        holder.content.setText(bean.getContent());
        // With a mark, the bean's color string must be in a format Color.parseColor accepts, or it
        // throws IllegalArgumentException. Without one, the view is only hidden and its old text
        // stays.
        if (TextUtils.isEmpty(bean.getMark())) {
            holder.mark.setVisibility(View.GONE);
        } else {
            holder.mark.setVisibility(View.VISIBLE);
            holder.mark.setText(bean.getMark());
            holder.mark.setBackgroundColor(Color.parseColor(bean.getMarkBackgroundColor()));
        }
        // The whole row is passed so handleMore can set or clear the row's click listener as well
        // as the more icon's.
        handleMore(holder.more, convertView, position);
        handleAttitude(holder, position);
        setAvatarClickListener(holder.avatar, position);
    }

    /**
     * Same binding as handleText, plus the post picture loaded into the square view.
     */
    private void handlePicture(PictureHolder holder, int position, View convertView) {
        EventBean bean = mBeans.get(position);
        MImageLoader.displayImage(bean.getAvatar(), holder.avatar);
        MImageLoader.displayImage(bean.getPicture(), holder.picture);
        holder.name.setText(bean.getName());
        holder.gender.setImageResource(App.getString(R.string.male).equals(bean.getGender()) ? R.drawable.ic_male : R.drawable.ic_female);
        holder.time.setText(bean.getTime());
        holder.active.setVisibility(TextUtils.isEmpty(bean.getActive()) ? View.GONE : View.VISIBLE);
        holder.active.setText(bean.getActive());
        holder.content.setVisibility(TextUtils.isEmpty(bean.getContent()) ? View.GONE : View.VISIBLE);
        holder.content.setText(bean.getContent());
        if (TextUtils.isEmpty(bean.getMark())) {
            holder.mark.setVisibility(View.GONE);
        } else {
            holder.mark.setVisibility(View.VISIBLE);
            holder.mark.setText(bean.getMark());
            holder.mark.setBackgroundColor(Color.parseColor(bean.getMarkBackgroundColor()));
        }
        handleMore(holder.more, convertView, position);
        handleAttitude(holder, position);
        setAvatarClickListener(holder.avatar, position);
    }

    /**
     * A new dialog is built on every bind and captured by the listeners below, so it always acts
     * on this position's bean.
     */
    private void handleMore(final View moreView, View convertView, final int position) {
        final EventBean bean = mBeans.get(position);
        final BaseAlertDialog dialog = new BaseAlertDialog(mContext);

        // For the current user's own post, button 1 gets false with no label or listener. The
        // row's click is cleared so that a recycled view cannot open a chat for a previous post.
        // Other users' posts open a chat from both the row and the dialog's chat button.
        if (bean.getUser().getId().equals(BaseApplication.mUser.getId())) {
            dialog.setButton1(false, 0, null);
            convertView.setOnClickListener(null);
        } else {
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    enterMessage(bean);
                }
            });

            dialog.setButton1(true, R.string.chat, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    enterMessage(bean);
                }
            });
        }

        // Share is offered for every post, own or not.
        dialog.setButton2(true, R.string.share, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The title falls back from content to mark to the default_content string. For
                // example, empty content with a mark gives the mark's text, and empty content with
                // a null mark gives default_content.
                String title;
                if (TextUtils.isEmpty(bean.getContent())) {
                    if (bean.getMark() == null) {
                        title = mContext.getString(R.string.default_content);
                    } else {
                        title = bean.getMark().toString();
                    }
                } else {
                    title = bean.getContent();
                }

                // A new fragment is made per tap and shown through the activity's fragment
                // manager. The same title goes out as both title and summary, together with the
                // bean's share URL and a count of 0.
                SocializeFragment socializeFragment = new SocializeFragment();
                Bundle args = new Bundle();
                args.putInt("parent_type", mParentType);
                args.putInt("type", SocializeFragment.EVENT);
                args.putString("title", title);
                args.putString("summary", title);
                args.putString("url", bean.getShareUrl());
                args.putInt("count", 0);
                socializeFragment.setArguments(args);
                socializeFragment.show((((BaseActivity) mContext).getSupportFragmentManager()), null);
            }
        });

        // Tapping the more icon logs the screen-specific event, then shows the dialog built above.
        moreView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mobclick("home_cell_btn_more", "tag_detail_cell_btn_more", "event_detail_cell_btn_more");
                dialog.show();
            }
        });
    }

    /**
     * Logs one of three names chosen by mParentType: event for PARENT_EVENT, mark for
     * PARENT_MARK_CAMP, activity for PARENT_ACTIVITY_CAMP.
     */
    private void mobclick(String event, String mark, String activity) {
        switch (mParentType) {
            case PARENT_EVENT:
                MMobclickAgent.onEvent(mContext, event);
                break;
            case PARENT_MARK_CAMP:
                MMobclickAgent.onEvent(mContext, mark);
                break;
            case PARENT_ACTIVITY_CAMP:
                MMobclickAgent.onEvent(mContext, activity);
                break;
        }
    }

    /**
     * Opens MessageActivity for a post unless its event is past due; the tap is logged either way.
     */
    private void enterMessage(EventBean bean) {
        mobclick("home_cell_click", "tag_detail_cell_click", "event_detail_cell_click");
        // Due time and TimeUtils.currentSecond are both in seconds. A due time equal to now still
        // opens the chat; only earlier ones show the past-due toast.
        if (bean.getEvent().getDueTime() < TimeUtils.currentSecond()) {
            BaseToast.showShortToast(R.string.past_due);
        } else {
            // A stored conversation matching the bean's event id and user id is preferred, so the
            // chat reopens with locally saved state; otherwise the bean's own conversation is
            // sent.
            Conversation conversation = mConversationDBProxy.getConversation(bean.getConversation().getEventId(), bean.getConversation().getUserId());
            Intent chat = new Intent(mContext, MessageActivity.class);
            if (conversation == null) {
                chat.putExtra("conversation", bean.getConversation());
            } else {
                chat.putExtra("conversation", conversation);
            }
            chat.putExtra("event", bean.getEvent());
            chat.putExtra("user", bean.getUser());
            mContext.startActivity(chat);
        }
    }

    /**
     * Three cases. A post already given an attitude shows counts, highlights its choice and takes
     * no taps. The user's own unrated post shows counts and takes taps. Someone else's unrated
     * post shows labels instead of counts and takes taps.
     */
    private void handleAttitude(final ViewHolder holder, final int position) {
        final EventBean bean = mBeans.get(position);
        // Every icon is reset to its plain form first, because a recycled row may carry another
        // post's highlight; a type outside 1 to 5 leaves none highlighted.
        if (bean.getAttitudeType() != 0) {
            holder.attitude1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_1_nor, 0, 0, 0);
            holder.attitude2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_2_nor, 0, 0, 0);
            holder.attitude3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_3_nor, 0, 0, 0);
            holder.attitude4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_4_nor, 0, 0, 0);
            holder.attitude5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_5_nor, 0, 0, 0);

            switch (bean.getAttitudeType()) {
                case 1:
                    holder.attitude1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_1_sel, 0, 0, 0);
                    break;
                case 2:
                    holder.attitude2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_2_sel, 0, 0, 0);
                    break;
                case 3:
                    holder.attitude3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_3_sel, 0, 0, 0);
                    break;
                case 4:
                    holder.attitude4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_4_sel, 0, 0, 0);
                    break;
                case 5:
                    holder.attitude5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_5_sel, 0, 0, 0);
                    break;
            }
            holder.attitude1.setText(getAttitudeCount(bean.getAttitude1()));
            holder.attitude2.setText(getAttitudeCount(bean.getAttitude2()));
            holder.attitude3.setText(getAttitudeCount(bean.getAttitude3()));
            holder.attitude4.setText(getAttitudeCount(bean.getAttitude4()));
            holder.attitude5.setText(getAttitudeCount(bean.getAttitude5()));

            // Null listeners stop a recycled row from keeping the tap handlers of an unrated post.
            holder.attitude1.setOnClickListener(null);
            holder.attitude2.setOnClickListener(null);
            holder.attitude3.setOnClickListener(null);
            holder.attitude4.setOnClickListener(null);
            holder.attitude5.setOnClickListener(null);
        } else if (bean.getUser().getId().equals(BaseApplication.mUser.getId())) {
            holder.attitude1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_1_nor, 0, 0, 0);
            holder.attitude2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_2_nor, 0, 0, 0);
            holder.attitude3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_3_nor, 0, 0, 0);
            holder.attitude4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_4_nor, 0, 0, 0);
            holder.attitude5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_5_nor, 0, 0, 0);
            holder.attitude1.setText(getAttitudeCount(bean.getAttitude1()));
            holder.attitude2.setText(getAttitudeCount(bean.getAttitude2()));
            holder.attitude3.setText(getAttitudeCount(bean.getAttitude3()));
            holder.attitude4.setText(getAttitudeCount(bean.getAttitude4()));
            holder.attitude5.setText(getAttitudeCount(bean.getAttitude5()));

            // Each tap handler rereads the bean through mBeans.get(position) and acts only while
            // its type is still 0, so only a row's first tap counts. It records the choice and
            // adds one to the matching count. It then redraws, which rebinds this row into the
            // already-rated branch, and only after that sends the choice. The event id comes from
            // the bean captured at bind time.
            holder.attitude1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBeans.get(position).getAttitudeType() == 0) {
                        // PARENT_EVENT logs a shared cell-tag event plus a button event; the other
                        // two parents log one button event each.
                        switch (mParentType) {
                            case PARENT_EVENT:
                                MMobclickAgent.onEvent(mContext, "home_cell_tag");
                                MMobclickAgent.onEvent(mContext, "home_cell_btn_ca");
                                break;
                            case PARENT_MARK_CAMP:
                                MMobclickAgent.onEvent(mContext, "tag_detail_cell_btn_ca");
                                break;
                            case PARENT_ACTIVITY_CAMP:
                                MMobclickAgent.onEvent(mContext, "event_detail_cell_btn_ca");
                                break;
                        }
                        // The whole attitude panel plays the alpha animation, not only the tapped
                        // button.
                        holder.attitudeContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.click_anim_alpha));
                        mBeans.get(position).setAttitudeType(1);
                        mBeans.get(position).setAttitude1(mBeans.get(position).getAttitude1() + 1);
                        notifyDataSetChanged();
                        // The choice number sent, 1 to 5, matches the button and the attitude type
                        // just set.
                        mEventChanger.sendAttitude(BaseApplication.mUser.getToken(), bean.getEvent().getId(), 1, handleSendAttitude(position));
                    }
                }
            });

            holder.attitude2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBeans.get(position).getAttitudeType() == 0) {
                        switch (mParentType) {
                            case PARENT_EVENT:
                                MMobclickAgent.onEvent(mContext, "home_cell_tag");
                                MMobclickAgent.onEvent(mContext, "home_cell_btn_o");
                                break;
                            case PARENT_MARK_CAMP:
                                MMobclickAgent.onEvent(mContext, "tag_detail_cell_btn_o");
                                break;
                            case PARENT_ACTIVITY_CAMP:
                                MMobclickAgent.onEvent(mContext, "event_detail_cell_btn_o");
                                break;
                        }
                        holder.attitudeContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.click_anim_alpha));
                        mBeans.get(position).setAttitudeType(2);
                        mBeans.get(position).setAttitude2(mBeans.get(position).getAttitude2() + 1);
                        notifyDataSetChanged();
                        mEventChanger.sendAttitude(BaseApplication.mUser.getToken(), bean.getEvent().getId(), 2, handleSendAttitude(position));
                    }
                }
            });

            holder.attitude3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBeans.get(position).getAttitudeType() == 0) {
                        switch (mParentType) {
                            case PARENT_EVENT:
                                MMobclickAgent.onEvent(mContext, "home_cell_tag");
                                MMobclickAgent.onEvent(mContext, "home_cell_btn_laugh");
                                break;
                            case PARENT_MARK_CAMP:
                                MMobclickAgent.onEvent(mContext, "tag_detail_cell_btn_laugh");
                                break;
                            case PARENT_ACTIVITY_CAMP:
                                MMobclickAgent.onEvent(mContext, "event_detail_cell_btn_laugh");
                                break;
                        }
                        holder.attitudeContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.click_anim_alpha));
                        mBeans.get(position).setAttitudeType(3);
                        mBeans.get(position).setAttitude3(mBeans.get(position).getAttitude3() + 1);
                        notifyDataSetChanged();
                        mEventChanger.sendAttitude(BaseApplication.mUser.getToken(), bean.getEvent().getId(), 3, handleSendAttitude(position));
                    }
                }
            });

            holder.attitude4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBeans.get(position).getAttitudeType() == 0) {
                        switch (mParentType) {
                            case PARENT_EVENT:
                                MMobclickAgent.onEvent(mContext, "home_cell_tag");
                                MMobclickAgent.onEvent(mContext, "home_cell_btn_same");
                                break;
                            case PARENT_MARK_CAMP:
                                MMobclickAgent.onEvent(mContext, "tag_detail_cell_btn_same");
                                break;
                            case PARENT_ACTIVITY_CAMP:
                                MMobclickAgent.onEvent(mContext, "event_detail_cell_btn_same");
                                break;
                        }
                        holder.attitudeContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.click_anim_alpha));
                        mBeans.get(position).setAttitudeType(4);
                        mBeans.get(position).setAttitude4(mBeans.get(position).getAttitude4() + 1);
                        notifyDataSetChanged();
                        mEventChanger.sendAttitude(BaseApplication.mUser.getToken(), bean.getEvent().getId(), 4, handleSendAttitude(position));
                    }
                }
            });

            holder.attitude5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBeans.get(position).getAttitudeType() == 0) {
                        switch (mParentType) {
                            case PARENT_EVENT:
                                MMobclickAgent.onEvent(mContext, "home_cell_tag");
                                MMobclickAgent.onEvent(mContext, "home_cell_btn_like");
                                break;
                            case PARENT_MARK_CAMP:
                                MMobclickAgent.onEvent(mContext, "tag_detail_cell_btn_like");
                                break;
                            case PARENT_ACTIVITY_CAMP:
                                MMobclickAgent.onEvent(mContext, "event_detail_cell_btn_like");
                                break;
                        }
                        holder.attitudeContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.click_anim_alpha));
                        mBeans.get(position).setAttitudeType(5);
                        mBeans.get(position).setAttitude5(mBeans.get(position).getAttitude5() + 1);
                        notifyDataSetChanged();
                        mEventChanger.sendAttitude(BaseApplication.mUser.getToken(), bean.getEvent().getId(), 5, handleSendAttitude(position));
                    }
                }
            });
        } else {
            // Someone else's unrated post shows the attitude label strings in place of counts; its
            // tap handlers below do the same work as the own-post ones.
            holder.attitude1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_1_nor, 0, 0, 0);
            holder.attitude2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_2_nor, 0, 0, 0);
            holder.attitude3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_3_nor, 0, 0, 0);
            holder.attitude4.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_4_nor, 0, 0, 0);
            holder.attitude5.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attitude_5_nor, 0, 0, 0);

            holder.attitude1.setText(R.string.attitude_1);
            holder.attitude2.setText(R.string.attitude_2);
            holder.attitude3.setText(R.string.attitude_3);
            holder.attitude4.setText(R.string.attitude_4);
            holder.attitude5.setText(R.string.attitude_5);

            holder.attitude1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBeans.get(position).getAttitudeType() == 0) {
                        switch (mParentType) {
                            case PARENT_EVENT:
                                MMobclickAgent.onEvent(mContext, "home_cell_tag");
                                MMobclickAgent.onEvent(mContext, "home_cell_btn_ca");
                                break;
                            case PARENT_MARK_CAMP:
                                MMobclickAgent.onEvent(mContext, "tag_detail_cell_btn_ca");
                                break;
                            case PARENT_ACTIVITY_CAMP:
                                MMobclickAgent.onEvent(mContext, "event_detail_cell_btn_ca");
                                break;
                        }
                        holder.attitudeContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.click_anim_alpha));
                        mBeans.get(position).setAttitudeType(1);
                        mBeans.get(position).setAttitude1(mBeans.get(position).getAttitude1() + 1);
                        notifyDataSetChanged();
                        mEventChanger.sendAttitude(BaseApplication.mUser.getToken(), bean.getEvent().getId(), 1, handleSendAttitude(position));
                    }
                }
            });

            holder.attitude2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBeans.get(position).getAttitudeType() == 0) {
                        switch (mParentType) {
                            case PARENT_EVENT:
                                MMobclickAgent.onEvent(mContext, "home_cell_tag");
                                MMobclickAgent.onEvent(mContext, "home_cell_btn_o");
                                break;
                            case PARENT_MARK_CAMP:
                                MMobclickAgent.onEvent(mContext, "tag_detail_cell_btn_o");
                                break;
                            case PARENT_ACTIVITY_CAMP:
                                MMobclickAgent.onEvent(mContext, "event_detail_cell_btn_o");
                                break;
                        }
                        holder.attitudeContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.click_anim_alpha));
                        mBeans.get(position).setAttitudeType(2);
                        mBeans.get(position).setAttitude2(mBeans.get(position).getAttitude2() + 1);
                        notifyDataSetChanged();
                        mEventChanger.sendAttitude(BaseApplication.mUser.getToken(), bean.getEvent().getId(), 2, handleSendAttitude(position));
                    }
                }
            });

            holder.attitude3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBeans.get(position).getAttitudeType() == 0) {
                        switch (mParentType) {
                            case PARENT_EVENT:
                                MMobclickAgent.onEvent(mContext, "home_cell_tag");
                                MMobclickAgent.onEvent(mContext, "home_cell_btn_laugh");
                                break;
                            case PARENT_MARK_CAMP:
                                MMobclickAgent.onEvent(mContext, "tag_detail_cell_btn_laugh");
                                break;
                            case PARENT_ACTIVITY_CAMP:
                                MMobclickAgent.onEvent(mContext, "event_detail_cell_btn_laugh");
                                break;
                        }
                        holder.attitudeContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.click_anim_alpha));
                        mBeans.get(position).setAttitudeType(3);
                        mBeans.get(position).setAttitude3(mBeans.get(position).getAttitude3() + 1);
                        notifyDataSetChanged();
                        mEventChanger.sendAttitude(BaseApplication.mUser.getToken(), bean.getEvent().getId(), 3, handleSendAttitude(position));
                    }
                }
            });

            holder.attitude4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBeans.get(position).getAttitudeType() == 0) {
                        switch (mParentType) {
                            case PARENT_EVENT:
                                MMobclickAgent.onEvent(mContext, "home_cell_tag");
                                MMobclickAgent.onEvent(mContext, "home_cell_btn_same");
                                break;
                            case PARENT_MARK_CAMP:
                                MMobclickAgent.onEvent(mContext, "tag_detail_cell_btn_same");
                                break;
                            case PARENT_ACTIVITY_CAMP:
                                MMobclickAgent.onEvent(mContext, "event_detail_cell_btn_same");
                                break;
                        }
                        holder.attitudeContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.click_anim_alpha));
                        mBeans.get(position).setAttitudeType(4);
                        mBeans.get(position).setAttitude4(mBeans.get(position).getAttitude4() + 1);
                        notifyDataSetChanged();
                        mEventChanger.sendAttitude(BaseApplication.mUser.getToken(), bean.getEvent().getId(), 4, handleSendAttitude(position));
                    }
                }
            });

            holder.attitude5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mBeans.get(position).getAttitudeType() == 0) {
                        switch (mParentType) {
                            case PARENT_EVENT:
                                MMobclickAgent.onEvent(mContext, "home_cell_tag");
                                MMobclickAgent.onEvent(mContext, "home_cell_btn_like");
                                break;
                            case PARENT_MARK_CAMP:
                                MMobclickAgent.onEvent(mContext, "tag_detail_cell_btn_like");
                                break;
                            case PARENT_ACTIVITY_CAMP:
                                MMobclickAgent.onEvent(mContext, "event_detail_cell_btn_like");
                                break;
                        }
                        holder.attitudeContainer.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.click_anim_alpha));
                        mBeans.get(position).setAttitudeType(5);
                        mBeans.get(position).setAttitude5(mBeans.get(position).getAttitude5() + 1);
                        notifyDataSetChanged();
                        mEventChanger.sendAttitude(BaseApplication.mUser.getToken(), bean.getEvent().getId(), 5, handleSendAttitude(position));
                    }
                }
            });
        }
    }

    /**
     * Counts of 1000 or more go through the attitude_count_thousand format string, with the raw
     * count as its argument. For example, 999 becomes "999", while 1500 is passed as 1500 to
     * String.format, and what appears depends on that resource.
     */
    private String getAttitudeCount(int count) {
        return count >= 1000 ? String.format(mContext.getString(R.string.attitude_count_thousand), count) : String.valueOf(count);
    }

    /**
     * The failure callback runs the base JHResponseHandler handling first, then sets this
     * position's type back to 0 and redraws. That rebinds the row into an unrated branch, so its
     * tap handlers accept a tap again.
     */
    private JsonHttpResponseHandler handleSendAttitude(final int position) {
        return new JHResponseHandler((BaseActivity) mContext) {

            @Override
            public void onFailure(JSONObject response) {
                super.onFailure(response);
                mBeans.get(position).setAttitudeType(0);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * A new listener is created on each bind, so the tap count starts at zero whenever the row is
     * redrawn, including after any notifyDataSetChanged.
     */
    private void setAvatarClickListener(ImageView imageView, int position) {
        imageView.setOnClickListener(new AvatarClickListener(this, position));
    }

    /**
     * Shared base holding the attitude panel and its five buttons, so handleAttitude accepts
     * either row holder.
     */
    private class ViewHolder {
        View attitudeContainer;

        TextView attitude1;
        TextView attitude2;
        TextView attitude3;
        TextView attitude4;
        TextView attitude5;
    }

    /**
     * Child views of the text layout, looked up once and stored as the row's tag.
     */
    private class TextHolder extends ViewHolder {
        ImageView avatar;

        TextView name;

        ImageView gender;

        TextView time;

        ImageView more;

        TextView active;

        TextView content;

        TextView mark;
    }

    /**
     * Same fields as TextHolder, plus the post picture.
     */
    private class PictureHolder extends ViewHolder {
        ImageView avatar;

        TextView name;

        ImageView gender;

        TextView time;

        ImageView more;

        TextView active;

        ImageView picture;

        TextView content;

        TextView mark;
    }
}
