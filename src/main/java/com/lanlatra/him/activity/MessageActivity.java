/*
 * Shows one chat conversation for an event and another user, all three read as serializable extras
 * from the starting Intent. init wraps them in a MessageManagerWeChat, which is shared with the
 * MessageChanger singleton and, in onCreate, with MessageBuilder along with the conversation id;
 * onDestroy puts a plain MessageManager and id 0 back. refresh loads the message list into a
 * MessageAdapter, and a null list from the manager is treated as an expired conversation that
 * closes the screen through dueConversation. EventBus events trigger debounced reloads,
 * unread-count updates or closing. While resumed, a self-reposting task shows the remaining time
 * once a minute.
 */
package com.lanlatra.him.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanlatra.him.R;
import com.lanlatra.him.adapter.MessageAdapter;
import com.lanlatra.him.adapter.bean.MessageBean;
import com.lanlatra.him.adapter.control.ConversationManager;
import com.lanlatra.him.adapter.control.MessageManager;
import com.lanlatra.him.adapter.control.MessageManagerWeChat;
import com.lanlatra.him.constant.CacheConstant;
import com.lanlatra.him.dao.Conversation;
import com.lanlatra.him.dao.Event;
import com.lanlatra.him.dao.Mark;
import com.lanlatra.him.dao.User;
import com.lanlatra.him.event.ConversationEvent;
import com.lanlatra.him.event.EngineEvent;
import com.lanlatra.him.event.UserEvent;
import com.lanlatra.him.fragment.SocializeFragment;
import com.lanlatra.him.net.changer.MessageChanger;
import com.lanlatra.him.net.controller.MessageBuilder;
import com.lanlatra.him.utils.BitmapUtils;
import com.lanlatra.him.utils.KeyboardUtils;
import com.lanlatra.him.utils.SoundUtils;
import com.lanlatra.him.utils.TimeUtils;
import com.lanlatra.him.widget.base.BaseAlertDialog;
import com.lanlatra.him.widget.base.BaseToast;
import com.lanlatra.him.widget.refresh.MessageListView;
import com.lanlatra.him.wrapper.MMobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class MessageActivity extends BaseActivity
{
    private ConversationManager mConversationManager;
    private MessageManagerWeChat mMessageManagerWeChat;
    private MessageChanger mMessageChanger;
    private TextView mName;
    /**
     * List returned by the manager's refresh or loadMore, replaced on each call; its size is
     * compared before and after loadMore to find how many older messages arrived.
     */
    private List<MessageBean> mBeans;
    private MessageAdapter mAdapter;
    private BitmapUtils mBitmapUtils;
    private EditText mContent;
    /**
     * Target file for a camera photo, regenerated on every picture-button click and kept in the
     * saved state so a code 7 result can still find the file.
     */
    private String mPicturePath;
    private MessageListView mListView;
    private User mUser;
    private TextView mIndicator;
    private Event mEvent;
    private Conversation mConversation;
    private TextView mTime;
    /**
     * True only between onResume and onPause; the remaining-time task stops reposting itself once
     * this is false.
     */
    private boolean isResuming;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the camera target path, since onActivityResult reads mPicturePath for code 7.
        if (savedInstanceState != null)
        {
            mPicturePath = savedInstanceState.getString("picture_path");
        }
        setContentView(R.layout.activity_message);
        // init must run first: initView reads mUser and ends with refresh(), which needs
        // mMessageManagerWeChat, and the MessageBuilder calls below need mConversation.
        init();
        initView();
        MessageBuilder.setMessageManager(mMessageManagerWeChat);
        MessageBuilder.setConversationId(mConversation.getId());
        EventBus.getDefault().register(this);
    }

    private void init()
    {
        mConversation = (Conversation) getIntent().getSerializableExtra("conversation");
        mEvent = (Event) getIntent().getSerializableExtra("event");
        mUser = (User) getIntent().getSerializableExtra("user");
        mConversationManager = ConversationManager.getInstance();
        mMessageManagerWeChat = new MessageManagerWeChat(mConversation, mEvent, mUser);
        mMessageChanger = MessageChanger.getInstance();
        mMessageChanger.setMessageManager(mMessageManagerWeChat);
        mBitmapUtils = new BitmapUtils();
        // onRefresh goes through the activity handler, so refreshListView runs on the handler's
        // thread whichever thread the manager calls from; onComplete switches pull-to-refresh off
        // so loadMore isn't requested again.
        mMessageManagerWeChat.setOnMessageChangeListener(new MessageManagerWeChat.OnMessageChangeListener()
        {
            @Override
            public void onRefresh()
            {
                getHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshListView();
                    }
                });
            }

            @Override
            public void onComplete()
            {
                mListView.setPullRefreshEnable(false);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initView()
    {
        mName = (TextView) findViewById(R.id.message_name);
        mTime = (TextView) findViewById(R.id.message_remain_time);
        mIndicator  = (TextView) findViewById(R.id.message_unread_count);
        ImageView genderView = (ImageView) findViewById(R.id.message_gender);
        // Any gender value other than the localized "female" string gets the male icon.
        genderView.setImageResource(mUser.getGender().equals(getString(R.string.female)) ? R.drawable.ic_female : R.drawable.ic_male);
        View more = findViewById(R.id.message_more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(MessageActivity.this, "con_detail_nav_more");
                new BaseAlertDialog(MessageActivity.this).setButton1(true, R.string.share, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Share title: the event content when non-empty, otherwise the first
                        // mark's title, otherwise default_content; e.g. empty content with marks
                        // [A, B] gives A's title.
                        List<Mark> marks = JSON.parseArray(mEvent.getMarks(),Mark.class);
                        String title;
                        if (TextUtils.isEmpty(mEvent.getContent())) {
                            if (marks.size() == 0) {
                                title = getString(R.string.default_content);
                            } else {
                                title = marks.get(0).getTitle();
                            }
                        } else {
                            title = mEvent.getContent();
                        }
                        SocializeFragment socializeFragment = new SocializeFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("parent_type", SocializeFragment.CK_EVENT);
                        bundle.putInt("type", SocializeFragment.EVENT);
                        bundle.putString("title", title);
                        bundle.putString("summary", title);
                        bundle.putString("url", mEvent.getShareUrl());
                        bundle.putInt("count", 0);
                        socializeFragment.setArguments(bundle);
                        socializeFragment.show(getSupportFragmentManager(), null);
                    }
                }).setButton2(true, R.string.report, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseToast.showShortToast(MessageActivity.this, R.string.reported);
                    }
                }).show();
            }
        });
        mListView = (MessageListView) findViewById(R.id.message_list_view);
        mListView.setOnScrollListener(new MessageListView.OnMessageScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Only a finger-driven scroll drops focus and hides the keyboard; fling and idle
                // states leave it alone.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                {
                    mContent.clearFocus();
                    KeyboardUtils.hideSoftInputForce(mContent);
                }
            }

            @Override
            public void onScrolling(View view)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });
        mListView.setOnRefreshListener(new MessageListView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // loadMore returns the whole list, so the size difference is the number of older
                // messages prepended; e.g. 20 before and 35 after selects position 16.
                int preCount = mBeans.size();
                mBeans = mMessageManagerWeChat.loadMore();
                int currentCount = mBeans.size();
                if (currentCount > preCount)
                {
                    mListView.setSelection(currentCount - preCount + 1);
                    mAdapter.notifyDataSetInvalidated();
                }
                // After stopping the refresh header, the list is scrolled up by one header height
                // over 200 ms, 280 ms later.
                mListView.stopRefresh();
                getHandler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mListView.smoothScrollBy(-getResources().getDimensionPixelSize(
                                        R.dimen.header_height),
                                200
                        );
                    }
                }, 280);
            }

            @Override
            public void showKeyboard()
            {
                // Called by the list view to bring up the keyboard: focus comes first, then the
                // soft input is shown for mContent.
                mContent.requestFocus();
                KeyboardUtils.showSoftInput(MessageActivity.this, mContent);
            }
        });
        mContent = (EditText) findViewById(R.id.message_content);
        mContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(MessageActivity.this, "con_detail_input_text");
            }
        });
        ImageView sendPicture = (ImageView) findViewById(R.id.message_send_picture);
        sendPicture.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MMobclickAgent.onEvent(MessageActivity.this, "con_detail_photo");
                // A fresh path is made before the dialog opens; the same path is passed as the
                // camera output and read back for code 7.
                mPicturePath = CacheConstant.genMessagePicturePath();
                // request codes: 6 for picking from the gallery, 7 for taking a photo
                mBitmapUtils.showPickDialog(
                        MessageActivity.this,
                        R.string.send_picture,
                        6,
                        7,
                        mPicturePath
                );
            }
        });
        TextView sendText = (TextView) findViewById(R.id.message_send_txt);
        sendText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String content = mContent.getText().toString();
                // Empty input is ignored; after sendText the box is cleared so the same text isn't
                // sent twice.
                if (!TextUtils.isEmpty(content))
                {
                    mMessageChanger.sendText(content);
                    mContent.setText("");
                }
            }
        });
        ViewGroup close = (ViewGroup) findViewById(R.id.message_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MMobclickAgent.onEvent(MessageActivity.this, "con_detail_nav_back");
                finish();
            }
        });
        // Runs last because refresh sets mName and the adapter of mListView, both found above.
        refresh();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Set before actionTimerTask so its first run passes the isResuming check.
        isResuming = true;
        refreshActionView();
        actionTimerTask();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isResuming = false;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Any running vibration is cancelled once the screen is no longer visible.
        SoundUtils.cancelVibrate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The camera result (code 7) may reach a new instance of this screen.
        outState.putString("picture_path", mPicturePath);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Resets the global MessageBuilder state so it no longer points at this screen's manager
        // and conversation.
        MessageBuilder.setMessageManager(new MessageManager());
        MessageBuilder.setConversationId(0L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The id is set again before any picture is sent, so sendPicture works with this
        // conversation's id in MessageBuilder whatever other screens set meanwhile.
        MessageBuilder.setConversationId(mConversation.getId());
        // Gallery result. data is null when the picker is cancelled. The content Uri is resolved
        // to a file path through the DATA column; a null cursor, no row or no path aborts.
        if (requestCode == 6 && data != null)
        {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor == null)
            {
                return;
            }
            boolean found = cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String path = found && columnIndex != -1 ? cursor.getString(columnIndex) : null;
            cursor.close();
            if (path == null)
            {
                return;
            }
            // A nonzero degree from getPhotoDegree makes rotateBitmap run on the same path before
            // scaleBitmap reads it; the scaled result is what sendPicture sends.
            int degree = mBitmapUtils.getPhotoDegree(path);
            if (degree != 0)
            {
                mBitmapUtils.rotateBitmap(path, degree);
            }
            mMessageChanger.sendPicture(mBitmapUtils.scaleBitmap(path));
        }
        // Any result except RESULT_CANCELED is accepted, so the file check decides whether a photo
        // was written.
        if (requestCode == 7 && resultCode != RESULT_CANCELED)
        {
            File file = new File(mPicturePath);
            if (file.exists())
            {
                String path = file.getAbsolutePath();
                int degree = mBitmapUtils.getPhotoDegree(path);
                if (degree != 0)
                {
                    mBitmapUtils.rotateBitmap(path, degree);
                }
                mMessageChanger.sendPicture(mBitmapUtils.scaleBitmap(path));
            }
        }
    }

    private void refreshActionView()
    {
        if (mIndicator != null)
        {
            // Zero unread clears the label; otherwise e.g. 3 is formatted into unread_count_other.
            int count = mConversationManager.getUnreadCountWeChat(mConversation.getId());
            if (count != 0)
            {
                mIndicator.setText(String.format(getString(R.string.unread_count_other), count));
            }
            else
            {
                mIndicator.setText("");
            }
        }
    }

    private void refreshListView()
    {
        // mAdapter stays null until refresh() gets a non-null list, so events arriving before that
        // do nothing.
        if (mAdapter != null)
        {
            mAdapter.refresh();
        }
    }

    public void onEvent(UserEvent event)
    {
        switch (event.getEventType())
        {
            // UserEvent type 0 closes this screen; other types are ignored.
            case 0:
                finish();
                break;
        }
    }

    public void onEvent(EngineEvent event)
    {
        switch (event.getEventType())
        {
            case EngineEvent.CONN_IDLE:
            case EngineEvent.CONNECTING:
            case EngineEvent.CONNECTED:
                // A change of connection state triggers a debounced reload; DIS closes the screen.
                refreshInner();
                break;
            case EngineEvent.DIS:
                finish();
                break;
        }
    }

    public void onEvent(ConversationEvent event)
    {
        switch (event.getEventType())
        {
            case ConversationEvent.CONVERSATION_ADD:
            case ConversationEvent.CONVERSATION_UPDATE:
                refreshActionView();
                break;
        }
    }

    private void refreshInner()
    {
        // Debounce: a pending reload is dropped and a new one scheduled 500 ms out, so three
        // connection events within 500 ms give one reload.
        getHandler().removeCallbacks(mRefreshInner);
        getHandler().postDelayed(mRefreshInner, 500);
    }

    private Runnable mRefreshInner = new Runnable()
    {
        @Override
        public void run()
        {
            // A null list means the conversation is treated as due; otherwise the existing adapter
            // is refreshed instead of being rebuilt.
            mBeans = mMessageManagerWeChat.refresh(true);
            if (mBeans == null)
            {
                dueConversation();
            }
            else
            {
                mAdapter.refresh();
            }
        }
    };

    private void refresh()
    {
        // Initial load; on success the conversation, event and user are taken back from the
        // manager so later reads use its copies.
        mBeans = mMessageManagerWeChat.refresh(false);
        if (mBeans == null)
        {
            dueConversation();
        }
        else
        {
            MessageBuilder.setConversationId(mConversation.getId());
            mConversation = mMessageManagerWeChat.getConversation();
            mEvent = mMessageManagerWeChat.getEvent();
            mUser = mMessageManagerWeChat.getUser();
            // Opening the conversation marks it read, and the zero is stored through
            // ConversationManager.
            mConversation.setUnreadCount(0);
            mConversationManager.update(mConversation);
            mAdapter = new MessageAdapter(this, mBeans, mMessageManagerWeChat);
            mName.setText(mUser.getUserName());
            mListView.setAdapter(mAdapter);
            // Selects the last row so the newest message is visible.
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    /**
     * finish() is requested first. The toast and CONVERSATION_DUE are posted 800 ms later.
     */
    private void dueConversation()
    {
        finish();
        getHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                BaseToast.showLongToast(MessageActivity.this, R.string.past_due);
                EventBus.getDefault().post(new ConversationEvent(ConversationEvent.CONVERSATION_DUE));
            }
        }, 800);
    }

    private void actionTimerTask()
    {
        // The first run is posted at once; each later run reposts itself 60 s out.
        getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (isResuming)
                {
                    // Remaining seconds are due time minus now; e.g. due at 1000 and now 940 gives
                    // 60, while 0 or less, or a null event, closes the screen.
                    long time = mConversation.getDueTime() - TimeUtils.currentSecond();
                    mTime.setText(TimeUtils.getRemainCHZ(time));
                    if (mEvent == null || time <= 0)
                    {
                        dueConversation();
                    }
                    else
                    {
                        // update the remaining time once a minute
                        getHandler().postDelayed(this, 60000L);
                    }
                }
            }
        });
    }
}
