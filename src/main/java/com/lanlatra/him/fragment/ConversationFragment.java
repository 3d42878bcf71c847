/*
 * Lists the stored conversations under a header row for received attitudes, and keeps both
 * current. The list reloads from ConversationManager on every resume and on every
 * ConversationEvent except the one that ConversationManager's own refresh posts, and both reloads
 * are skipped while no user is logged in. On resume, a logged-in user also gets a server count of
 * unread attitudes. That count sets the header's icon and text and is posted on as an
 * AttitudeEvent. The settings button opens SettingsActivity.
 */
package com.lanlatra.him.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanlatra.him.BaseApplication;
import com.lanlatra.him.R;
import com.lanlatra.him.activity.SettingsActivity;
import com.lanlatra.him.adapter.ConversationAdapter;
import com.lanlatra.him.adapter.control.ConversationManager;
import com.lanlatra.him.event.AttitudeEvent;
import com.lanlatra.him.event.ConversationEvent;
import com.lanlatra.him.net.changer.AttitudeChanger;
import com.lanlatra.him.view.AttitudeHeaderView;
import com.lanlatra.him.wrapper.JHResponseHandler;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Page 2 of the pager: the stored conversations, under a header that opens the attitudes
 * received, with the entry to the settings screen.
 */
public class ConversationFragment extends BasePagerFragment {

    /**
     * Starts empty; refresh fills it with whatever ConversationManager returns.
     */
    private ConversationAdapter mAdapter;
    /**
     * Its icon and text change only in countUnreadAttitude.
     */
    private AttitudeHeaderView mAttitudeHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_conversation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = (ListView) view.findViewById(R.id.conversation_list_view);
        // The header goes in before the adapter, so it sits above the first conversation.
        mAttitudeHeader = new AttitudeHeaderView(getRootActivity());
        listView.addHeaderView(mAttitudeHeader.getRootView());
        mAdapter = new ConversationAdapter(new ArrayList<>(), getRootActivity());
        listView.setAdapter(mAdapter);

        view.findViewById(R.id.conversation_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getRootActivity(), SettingsActivity.class));
            }
        });
        // Unregistered in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        // Also runs when returning from SettingsActivity or any other screen, so the count is
        // fetched again each time the page comes back.
        if (BaseApplication.mLogged) {
            countUnreadAttitude();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onViewCreated, so events stop once the view and mAdapter are
        // gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this handler by its onEvent name and ConversationEvent parameter; renaming
     * either stops delivery.
     */
    public void onEvent(ConversationEvent event) {
        // ConversationManager.refresh posts CONVERSATION_REFRESH itself, so reloading on it would
        // loop.
        if (event.getEventType() != ConversationEvent.CONVERSATION_REFRESH) {
            refresh();
        }
    }

    private void refresh() {
        // The database is open only for a logged-in user.
        if (BaseApplication.mLogged) {
            mAdapter.refresh(ConversationManager.getInstance().refresh());
        }
    }

    /**
     * The header and the feed's badge show whether attitudes came since the user last listed them.
     */
    private void countUnreadAttitude() {
        new AttitudeChanger().countUnreadAttitude(new JHResponseHandler(this) {
            @Override
            public void onSuccess(JSONObject response) {
                // optInt gives 0 when the response has no count, which shows the plain header.
                int count = response.optInt("count");
                if (count > 0) {
                    mAttitudeHeader.setIcon(R.drawable.ic_attitude_5_sel);
                    mAttitudeHeader.setText(getString(R.string.attitude_header_new, count));
                } else {
                    mAttitudeHeader.setIcon(R.drawable.ic_attitude_5_nor);
                    mAttitudeHeader.setText(R.string.attitude_header);
                }
                // Posted even when the count is 0, so listeners can clear a badge as well as set
                // one.
                AttitudeEvent event = new AttitudeEvent(AttitudeEvent.REFRESH);
                event.setHasAttitude(count > 0);
                EventBus.getDefault().post(event);
            }
        });
    }
}
