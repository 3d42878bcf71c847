/*
 * Checks conversations and attitudes under Robolectric, with Host providing the backend and chat
 * server. Incoming chat is driven by a second socket client: chat registers it and waits for
 * REG_ACK, and send emits MSGSEND packets to the logged-in user. rows() reads
 * ConversationManager.refresh, which also prunes stale conversations, so calling it has side
 * effects the tests rely on. list lays out the pager's conversation list at a fixed size so its
 * children can be tapped; child 0 is the attitudes header and conversation rows follow. inbox
 * reads the chat server's undelivered messages, which shows whether received messages were
 * confirmed.
 */
package com.lanlatra.him;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.him.activity.AttitudeActivity;
import com.lanlatra.him.activity.MessageActivity;
import com.lanlatra.him.activity.PagerActivity;
import com.lanlatra.him.adapter.bean.ConversationBean;
import com.lanlatra.him.adapter.control.ConversationManager;
import com.lanlatra.him.constant.URLConstant;
import com.lanlatra.him.dao.Conversation;
import com.lanlatra.him.dao.proxy.ConversationDBProxy;
import com.lanlatra.him.dao.proxy.MessageDBProxy;
import com.lanlatra.him.fragment.ShowPictureFragment;
import com.lanlatra.him.net.controller.MessageBuilder;
import com.lanlatra.him.net.controller.WeChatEngine;
import com.lanlatra.him.utils.TimeUtils;
import com.lanlatra.him.widget.refresh.XListView;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

    @Before
    public void setUp() throws Exception {
        Host.device();
    }

    /** J0.5: online MSGRCV about my event → stored conversation shown at once, vibration in front, notification behind. */
    @Test
    public void receivesOnlineMessageWithVibrationThenNotification() throws Exception {
        // The event must belong to me so the other user's messages about it form a conversation on
        // my side.
        JSONObject me = Host.login("13400000001");
        JSONObject other = Host.user("13400000002", "123456");
        long event = event(me);
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class).setup().get();
        connect();
        Socket socket = chat(other);
        try {
            send(socket, other, me, event, "hello");
            // a new contact's first message: on the conversations page and in the feed's badge without a resume
            assertTrue(Host.await(() -> list(pager).getAdapter().getCount() == 2));
            assertEquals("1", ((TextView) pager.findViewById(R.id.event_message_count)).getText().toString());
            ConversationBean row = rows().get(0);
            assertEquals("hello", row.getChatContent());
            assertEquals("u0002", row.getChatUserName());
            assertEquals("1", row.getChatUnreadCount());
            Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
            // While the app is in front, a new message vibrates instead of notifying.
            assertTrue(shadowOf(vibrator).isVibrating());

            ActivityManager.RunningAppProcessInfo behind = new ActivityManager.RunningAppProcessInfo();
            behind.processName = RuntimeEnvironment.getApplication().getPackageName();
            behind.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            // Reporting the app's process as background importance makes the next message go to a
            // notification.
            shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                    .setProcesses(Collections.singletonList(behind));
            send(socket, other, me, event, "again");
            assertTrue(Host.await(() -> "2".equals(rows().get(0).getChatUnreadCount())));
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification id 0 is the one read back here.
            Notification n = shadowOf(nm).getNotification(0);
            assertEquals("u0002", shadowOf(n).getContentTitle().toString());
            assertEquals("again", shadowOf(n).getContentText().toString());
            // An empty inbox means the app confirmed what it received.
            assertTrue(Host.await(() -> inbox(me).isEmpty()));
        } finally {
            // The socket is closed in finally so a failed assertion does not leave it connected.
            socket.close();
        }
    }

    /** J0.5: two quick first messages from a new sender land in one conversation, and a third joins it. */
    @Test
    public void quickFirstMessagesShareOneConversation() throws Exception {
        JSONObject me = Host.login("13400000015");
        JSONObject other = Host.user("13400000016", "123456");
        long event = event(me);
        Robolectric.buildActivity(PagerActivity.class).setup();
        connect();
        Socket socket = chat(other);
        try {
            // Two sends back to back reach the app before the first conversation is stored; both
            // must end in the same conversation.
            send(socket, other, me, event, "one");
            send(socket, other, me, event, "two");
            assertTrue(Host.await(() -> !rows().isEmpty() && "2".equals(rows().get(0).getChatUnreadCount())));
            send(socket, other, me, event, "three");
            assertTrue(Host.await(() -> "3".equals(rows().get(0).getChatUnreadCount())));
            assertEquals(1, rows().size());
            // Page 0 of up to 20 messages holds all three, so none was dropped or split off.
            assertEquals(3, new MessageDBProxy().getMessages(0, 20, rows().get(0).getConversation().getId()).size());
        } finally {
            socket.close();
        }
    }

    /** J0.5: messages sent while I was away come as OFL_ACK after REG_ACK, are stored, and are confirmed. */
    @Test
    public void receivesOfflineBatchAndConfirmsIt() throws Exception {
        JSONObject me = Host.login("13400000003");
        JSONObject other = Host.user("13400000004", "123456");
        long event = event(me);
        Socket socket = chat(other);
        try {
            // The app has no connection yet, so the server keeps both messages in my inbox.
            send(socket, other, me, event, "first");
            send(socket, other, me, event, "second");
        } finally {
            socket.close();
        }
        assertTrue(Host.await(() -> inbox(me).size() == 2));
        Robolectric.buildActivity(PagerActivity.class).setup();
        connect();
        // The batch forms one conversation whose unread count is the batch size and whose content
        // is the last message.
        assertTrue(Host.await(() -> rows().size() == 1 && "2".equals(rows().get(0).getChatUnreadCount())));
        assertEquals("second", rows().get(0).getChatContent());
        assertEquals(2, new MessageDBProxy().getMessages(0, 20, rows().get(0).getConversation().getId()).size());
        // The batch is confirmed, so the server's inbox empties.
        assertTrue(Host.await(() -> inbox(me).isEmpty()));
    }

    /** J14.1: a tap on a conversation row opens the chat with its conversation, event and user; a gone one shows past_due. */
    @Test
    public void opensConversationFromList() throws Exception {
        ActivityController<PagerActivity> pager = pagerWithConversation("13400000005", "13400000006");
        ListView list = list(pager.get());
        // Child 1 is the first conversation row, below the header.
        assertEquals("hi there", ((TextView) list.getChildAt(1).findViewById(R.id.item_conversation_text_content)).getText().toString());
        list.getChildAt(1).performClick();
        // The chat opens for a result, with conversation, event and user as serializable extras.
        Intent intent = shadowOf(pager.get()).getNextStartedActivityForResult().intent;
        assertEquals(MessageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("hi there", ((Conversation) intent.getSerializableExtra("conversation")).getContent());
        assertNotNull(intent.getSerializableExtra("event"));
        assertNotNull(intent.getSerializableExtra("user"));

        // gone meanwhile (pruned elsewhere): past_due and the list reloads
        new ConversationDBProxy().deleteConversation(rows().get(0).getConversation().getId());
        list.getChildAt(1).performClick();
        assertEquals("该动态已过期", Host.toast());
        // After the reload only the header is left.
        assertEquals(1, list.getAdapter().getCount());
    }

    /** J14.2: long press → delete removes the row and the stored conversation. */
    @Test
    public void deletesConversationByLongPress() throws Exception {
        ActivityController<PagerActivity> pager = pagerWithConversation("13400000007", "13400000008");
        ListView list = list(pager.get());
        long id = rows().get(0).getConversation().getId();
        list.getChildAt(1).performLongClick();
        // The first button of the long-press dialog deletes.
        ShadowDialog.getLatestDialog().findViewById(R.id.base_alert_dialog_button_1).performClick();
        Host.run(100);
        assertEquals(1, list.getAdapter().getCount());
        assertNull(new ConversationDBProxy().getConversation(id));
        // The conversation's messages are removed along with it.
        assertTrue(new MessageDBProxy().getMessages(0, 20, id).isEmpty());
    }

    /** J14.3: an expired conversation shows as a DUE row; a tap on its picture deletes it. */
    @Test
    public void removesExpiredConversationByTap() throws Exception {
        ActivityController<PagerActivity> pager = pagerWithConversation("13400000009", "13400000010");
        Conversation c = rows().get(0).getConversation();
        // A due time 60 s ago makes the conversation expire.
        c.setDueTime(TimeUtils.currentSecond() - 60);
        new ConversationDBProxy().updateConversation(c);
        // The pause and resume reload the list, which now shows the DUE row.
        pager.pause().resume();
        ListView list = list(pager.get());
        View row = list.getChildAt(1);
        // A DUE row is disabled, so only its picture takes a tap.
        assertTrue(!row.isEnabled());
        row.findViewById(R.id.conversation_due_picture).performClick();
        Host.run(100);
        assertEquals(1, list.getAdapter().getCount());
        assertNull(new ConversationDBProxy().getConversation(c.getId()));
    }

    /** J14.4: a tap on a picture conversation's picture shows the event's picture full screen, then its original. */
    @Test
    public void showsConversationPictureFullScreen() throws Exception {
        JSONObject me = Host.login("13100010003");
        long event = new JSONObject(Host.call("/events?token=" + me.getString("token"), "eventType", "PICTURE",
                "longitude", "116.4", "latitude", "39.9")).getLong("id");
        // The uploaded thumb and origin URLs are set on the stored event so the conversation row
        // has pictures to show.
        Host.stored("events").get(event).putAll(Map.of( // its upload, as stored
                "imageThumbUrl", "/img/thumb_8_8.png", "imageOriginUrl", "/img/origin_30_20.png"));
        ActivityController<PagerActivity> pager = pagerWithConversation(me, Host.user("13100010004", "123456"), event);
        list(pager.get()).getChildAt(1).findViewById(R.id.item_conversation_picture_picture).performClick();
        Host.run(10);
        ImageView picture = ((ShowPictureFragment) pager.get().getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof ShowPictureFragment).findFirst().get()).getView().findViewById(R.id.show_picture_src);
        // Width 30 is the origin picture's, not the 8-wide thumb's, so the wait passes only once
        // the original has loaded.
        assertTrue(Host.await(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 30));
    }

    /**
     * J14.5 + J15.1 + J15.2: the header opens the attitudes I received: empty at first, then another user's attitude; x closes.
     * The header and the feed's badge show new attitudes until they are listed.
     */
    @Test
    public void listsAttitudesReceived() throws Exception {
        JSONObject me = Host.login("13400000011");
        JSONObject other = Host.user("13400000012", "123456");
        long event = event(me);
        ActivityController<PagerActivity> pager = Robolectric.buildActivity(PagerActivity.class).setup();
        connect();
        // This resume runs after the service logged in, so the header can load its attitude count.
        pager.pause().resume(); // the service has logged in
        View header = list(pager.get()).getChildAt(0);
        assertTrue(Host.await(() -> header(header, "我收到的态度", R.drawable.ic_attitude_5_nor)));
        header.performClick();
        Activity attitude = Host.next();
        assertTrue(attitude instanceof AttitudeActivity);
        View empty = attitude.findViewById(R.id.attitude_empty);
        assertTrue(Host.await(() -> empty.getVisibility() == View.VISIBLE));

        // An attitude from the other user, with attitude_id 5, on my event.
        Host.call("/events/sendattitude?token=" + other.getString("token"), "event_id", String.valueOf(event), "attitude_id", "5");
        pager.pause().resume();
        // The header switches to the new-attitude text and the selected icon, and the badge below
        // shows the same count.
        assertTrue(Host.await(() -> header(header, "收到1个新态度", R.drawable.ic_attitude_5_sel)));
        TextView badge = pager.get().findViewById(R.id.event_message_count);
        assertEquals("1", badge.getText().toString());
        XListView list = (XListView) attitude.findViewById(R.id.attitude_list_view);
        // A refresh of the open attitude list fetches the new attitude; the header view wrapper is
        // peeled off to count only attitudes.
        list.autoRefresh();
        ListAdapter attitudes = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(Host.await(() -> attitudes.getCount() == 1));
        // The row is built straight from the adapter into a throwaway parent to read its texts.
        View row = attitudes.getView(0, null, new FrameLayout(attitude));
        assertEquals("u0012 赞了你的动态", ((TextView) row.findViewById(R.id.item_attitude_content)).getText().toString());
        assertEquals("my event", ((TextView) row.findViewById(R.id.item_attitude_text)).getText().toString());
        assertEquals(View.GONE, empty.getVisibility());
        // Listing the attitude marks it seen, so the next resume resets the header and hides the
        // badge.
        pager.pause().resume(); // listed: the header and the badge go back
        assertTrue(Host.await(() -> header(header, "我收到的态度", R.drawable.ic_attitude_5_nor)));
        assertEquals(View.GONE, badge.getVisibility());
        attitude.findViewById(R.id.attitude_x).performClick(); // J15.2
        assertTrue(attitude.isFinishing());
    }

    /** J15.1: the end of the list loads the next page of attitudes; a page whose load failed comes with the next one. */
    @Test
    public void attitudesLoadFailedPageAgain() throws Exception {
        JSONObject me = Host.login("13400000017");
        JSONObject other = Host.user("13400000018", "123456");
        // Each attitude goes on its own new event: 21 attitudes, one more than the first page
        // holds.
        for (int i = 0; i < 21; i++) {
            Host.call("/events/sendattitude?token=" + other.getString("token"), "event_id", String.valueOf(event(me)), "attitude_id", "5");
        }
        Activity attitude = Robolectric.buildActivity(AttitudeActivity.class).setup().get();
        ListView list = attitude.findViewById(R.id.attitude_list_view);
        // 22 counts 20 attitudes plus the header and the footer.
        assertTrue(Host.await(() -> list.getCount() == 22)); // a full page, the header and the footer
        // An unreachable server URL makes the next page's load fail, which shows a toast.
        URLConstant.server = "http://127.0.0.1:1/v1"; // the network drops
        ShadowToast.reset();
        list.setSelection(21); // the end: the next page loads by itself
        assertTrue(Host.await(() -> ShadowToast.getLatestToast() != null));
        // Host.backend restores the reachable server before the retry.
        Host.backend();
        list.setSelection(0);
        Host.run(10);
        // Scrolling away and back to the end loads again, and 23 is all 21 attitudes plus the two
        // fixed rows.
        list.setSelection(21);
        assertTrue(Host.await(() -> list.getCount() == 23));
    }

    /** ConversationManager.refresh: expired but updated or due within 10 min → DUE with unread 0; both older, or without its event → deleted; EVENT type kept but hidden. */
    @Test
    public void refreshPrunesExpiredConversations() throws Exception {
        pagerWithConversation("13400000013", "13400000014");
        ConversationDBProxy db = new ConversationDBProxy();
        Conversation base = rows().get(0).getConversation();
        long now = TimeUtils.currentSecond();
        // With ten minutes as 600 s: due was updated 100 s ago and due2 is due in 100 s, so both
        // become DUE. old has both times 700 s back and is deleted. lost names an event that does
        // not exist and is deleted too.
        Conversation due = copy(base, 11L, "MESSAGE", base.getEventId(), 3, now - 100, now - 700);
        Conversation due2 = copy(base, 15L, "MESSAGE", base.getEventId(), 0, now - 700, now - 100);
        Conversation old = copy(base, 12L, "MESSAGE", base.getEventId(), 0, now - 700, now - 700);
        Conversation lost = copy(base, 13L, "MESSAGE", 999999L, 0, now, now + 100);
        Conversation system = copy(base, 14L, "EVENT", base.getEventId(), 0, now, now + 100);
        for (Conversation c : new Conversation[]{due, due2, old, lost, system}) {
            db.insertConversation(c);
        }
        List<ConversationBean> rows = rows();
        // The three rows are the base conversation and the two DUE ones; the EVENT conversation is
        // stored but not listed.
        assertEquals(3, rows.size());
        assertEquals(ConversationBean.DUE, rows.get(1).getConversationType());
        assertEquals(ConversationBean.DUE, rows.get(2).getConversationType());
        // Turning DUE resets due's unread count from 3 to 0.
        assertEquals(0, db.getConversation(11L).getUnreadCount());
        assertNull(db.getConversation(12L));
        assertNull(db.getConversation(13L));
        assertNotNull(db.getConversation(14L));
    }

    // ------------------------------------------------------------------ helpers

    /** The attitudes header shows this text and icon. */
    private static boolean header(View header, String text, int icon) {
        ImageView image = header.findViewById(R.id.view_notification_header_icon);
        // The icon is matched by the resource id its drawable was created from, which tells the
        // selected and normal icons apart.
        return text.equals(((TextView) header.findViewById(R.id.view_notification_header_text)).getText().toString())
                && image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == icon;
    }

    private static List<ConversationBean> rows() {
        // refresh both builds the rows and prunes stored conversations, so each call can change
        // the database.
        return ConversationManager.getInstance().refresh();
    }

    /** The chat service starts (recorded by the login) and its engine connects to the chat server. */
    private static void connect() throws Exception {
        // Host.next brings up the service start that the login recorded; the engine connects from
        // that start.
        Host.next();
        WeChatEngine engine = WeChatEngine.getInstance();
        assertTrue(Host.await(() -> engine.getConnStatus() == engine.CONNECTED));
    }

    /** An event of mine, posted as the app would. */
    private static long event(JSONObject owner) throws Exception {
        return new JSONObject(Host.call("/events?token=" + owner.getString("token"), "eventType", "TEXT",
                "content", "my event", "longitude", "116.4", "latitude", "39.9")).getLong("id");
    }

    /** Another user's chat client, registered. */
    private static Socket chat(JSONObject user) throws Exception {
        Socket socket = Host.socket();
        // The latch lets chat return only after the server answers REG with REG_ACK; 10 s is the
        // limit.
        CountDownLatch registered = new CountDownLatch(1);
        JSONObject reg = new JSONObject().put("cmd", "REG").put("data", new JSONObject()
                .put("chatGuid", user.getString("chatGuid")).put("token", user.getString("token")));
        socket.on("him", args -> {
            if ("REG_ACK".equals(((JSONObject) args[0]).optString("cmd"))) {
                registered.countDown();
            }
        });
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("him", reg));
        socket.connect();
        assertTrue(registered.await(10, TimeUnit.SECONDS));
        return socket;
    }

    private static void send(Socket socket, JSONObject from, JSONObject to, long event, String text) throws Exception {
        socket.emit("him", new JSONObject().put("cmd", "MSGSEND")
                .put("data", new JSONObject().put("eventId", event).put("msgType", "MESSAGE").put("type", "TEXT")
                        .put("fromUserGuid", from.getString("chatGuid")).put("toUserGuid", to.getString("chatGuid"))
                        .put("content", text))
                .put("clientInfo", new JSONObject().put("msgGuid", text)));
    }

    /** The backend's undelivered messages for this user. */
    @SuppressWarnings("unchecked")
    private static List<Object> inbox(JSONObject user) {
        try {
            // The server keeps the inbox in a private field, so it is read by reflection.
            Field f = Host.server.getClass().getDeclaredField("inbox");
            f.setAccessible(true);
            // The read holds the server's monitor and returns a copy, so the caller never iterates
            // the live list; a user with no entry gets an empty list.
            synchronized (Host.server) {
                List<Object> box = ((Map<String, List<Object>>) f.get(Host.server)).get(user.getString("chatGuid"));
                return box == null ? Collections.emptyList() : new java.util.ArrayList<>(box);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The pager of a logged-in user holding one conversation (another user's message about my event). */
    private static ActivityController<PagerActivity> pagerWithConversation(String mine, String theirs) throws Exception {
        JSONObject me = Host.login(mine);
        return pagerWithConversation(me, Host.user(theirs, "123456"), event(me));
    }

    private static ActivityController<PagerActivity> pagerWithConversation(JSONObject me, JSONObject other, long event) throws Exception {
        ActivityController<PagerActivity> pager = Robolectric.buildActivity(PagerActivity.class).setup();
        connect();
        // buildMessage is fed the packet as if it had come from the chat server, with a fixed
        // msgGuid and creationTime 1, so no socket is needed.
        new MessageBuilder().buildMessage(new JSONObject().put("msgGuid", "g" + me.getString("chatGuid")).put("eventId", event)
                .put("msgType", "MESSAGE").put("type", "TEXT").put("fromUserGuid", other.getString("chatGuid"))
                .put("toUserGuid", me.getString("chatGuid")).put("content", "hi there").put("creationTime", 1));
        assertTrue(Host.await(() -> rows().size() == 1));
        // The pause and resume make the conversation fragment reload its list with the new row.
        pager.pause().resume();
        return pager;
    }

    private static ListView list(PagerActivity pager) {
        ListView list = (ListView) pager.mConversationFragment.getView().findViewById(R.id.conversation_list_view);
        // Laying the list out at 480 x 800 creates its child views, so getChildAt returns real
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static Conversation copy(Conversation c, long id, String type, long event, int unread, long update, long due) {
        // update fills two constructor slots; the other user and guid come from c, and content is
        // fixed as x.
        return new Conversation(null, id, type, event, c.getUserId(), c.getUserGuid(), "x", unread, update, update, due);
    }
}
