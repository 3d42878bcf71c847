/*
 * Drives the chat screen end to end under Robolectric against the local backend and chat server
 * that Host provides. Each test builds its scene the same way: listen connects a second socket
 * client as the event's poster, feed posts an event and logs this phone's user into the pager, and
 * open taps the event's feed row to reach MessageActivity. The tests then act through the chat's
 * views and check three things: the stored Message rows, the laid-out list rows, and the MSGRCV
 * packets the other client collects. Send states seen here are 1 while sending, 2 once the server
 * answers and 3 after a failed send.
 */
package com.lanlatra.him;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.him.activity.MessageActivity;
import com.lanlatra.him.activity.PagerActivity;
import com.lanlatra.him.constant.CacheConstant;
import com.lanlatra.him.dao.Message;
import com.lanlatra.him.dao.proxy.MessageDBProxy;
import com.lanlatra.him.net.controller.WeChatEngine;
import com.lanlatra.him.utils.TimeUtils;
import com.lanlatra.him.widget.refresh.MessageListView;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;


@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The poster's socket. It stays null in tests that never call listen, which is why tearDown
     * checks it.
     */
    private Socket other;

    @Before
    public void setUp() throws Exception {
        Host.device();
        Host.fix();
    }

    @After
    public void tearDown() {
        // Disconnecting here keeps the socket from staying attached to the chat server once the
        // test has ended.
        if (other != null) {
            other.disconnect();
        }
    }

    /** The other user's chat client, registered at the chat server; what it hears goes to got. */
    private void listen(JSONObject user, List<JSONObject> got) throws Exception {
        other = Host.socket();
        // The callback runs on the socket's thread while the test thread streams got, so callers
        // pass a CopyOnWriteArrayList that tolerates both.
        other.on("him", args -> got.add((JSONObject) args[0]));
        JSONObject data = new JSONObject().put("userId", user.getLong("id")).put("chatGuid", user.getString("chatGuid"))
                .put("token", user.getString("token")).put("device", "Android");
        JSONObject reg = new JSONObject().put("cmd", "REG").put("data", data);
        // REG goes out from the connect handler, so it is emitted only once the socket is
        // connected, and again on any later reconnect.
        other.on(Socket.EVENT_CONNECT, args -> other.emit("him", reg));
        other.connect();
    }

    /**
     * The other user posts a text event; this phone's user logs in and the main screen opens
     * with the chat engine connected and the feed filled.
     */
    private static PagerActivity feed(String phone, JSONObject poster, String content, long life) throws Exception {
        // The event is posted through the backend as the poster, not as the phone's user, so the
        // chat opened later is with the poster.
        JSONObject event = new JSONObject(Host.call("/events?token=" + poster.getString("token"), "eventType", "TEXT",
                "content", content, "longitude", "116.401", "latitude", "39.9"));
        if (life > 0) { // posted a day ago, less life seconds
            // Example: life 10 moves creationTime back by 86400 - 10 = 86390 s, which leaves the
            // event 10 s of its day.
            Host.stored("events").get(event.getLong("id"))
                    .put("creationTime", event.getLong("creationTime") - 24 * 3600 + life);
        }
        Host.login(phone);
        ActivityController<PagerActivity> screen = Robolectric.buildActivity(PagerActivity.class).create();
        // The login records a start while the pager is created; bringing it up here lets the chat
        // engine connect before the pager is shown.
        Host.next();
        PagerActivity pager = screen.start().postCreate(null).resume().visible().get();
        // The toast marks the feed's load, and both waits must pass so every test starts with a
        // filled feed and a CONNECTED engine.
        Host.run(900);
        assertTrue(Host.await(() -> ShadowToast.getLatestToast() != null));
        assertTrue(Host.await(ChatTest::connected));
        return pager;
    }

    private static boolean connected() {
        WeChatEngine engine = WeChatEngine.getInstance();
        // CONNECTED is read through the instance because that is how the engine exposes it.
        return engine.getConnStatus() == engine.CONNECTED;
    }

    /** A tap on the event's feed row opens its chat. */
    private static MessageActivity open(PagerActivity pager, String content) throws Exception {
        // Host.row finds the feed row by its shown content; a missing row fails the test with that
        // content in the message.
        View row = Host.row(pager, content);
        if (row == null) {
            throw new AssertionError("no row " + content);
        }
        row.performClick();
        // The row's click starts the chat, which Host.next brings up and returns.
        return (MessageActivity) Host.next();
    }

    private static MessageActivity chat(String phone, JSONObject poster) throws Exception {
        // Used by tests that need no custom content or life: 0 leaves the event's creation time
        // untouched.
        return open(feed(phone, poster, "anyone up", 0), "anyone up");
    }

    /** The laid-out chat row of the index-th item (the list's pull header comes first). */
    private static View row(MessageActivity chat, int index) {
        ListView list = chat.findViewById(R.id.message_list_view);
        // The list holds the pull header at position 0, so item index 1 sits at position 2. If the
        // first visible position is 0, that is child 2.
        int position = index + 1;
        list.setSelection(position);
        // Selection only takes effect after layout, so scheduled work runs before the child is
        // read.
        Host.run(10);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void type(MessageActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.message_content)).setText(text);
        // The send button reads the edit text, so setting the text first is required; an empty
        // string exercises the nothing-to-send case.
        chat.findViewById(R.id.message_send_txt).performClick();
    }

    private static List<Message> stored() {
        // loadAll returns every stored message, so with a fresh database stored().get(0) is the
        // first one sent.
        return new MessageDBProxy().openDao().loadAll();
    }

    private static JSONObject received(List<JSONObject> got) throws Exception {
        // The wait comes first so the lookup below never meets an empty stream.
        assertTrue(Host.await(() -> got.stream().anyMatch(p -> "MSGRCV".equals(p.optString("cmd")))));
        return got.stream().filter(p -> "MSGRCV".equals(p.optString("cmd"))).findFirst().get().getJSONObject("data");
    }

    /** Send picture, then "from the gallery" (item 0) or "camera" (1): that app's start. */
    private static Intent pick(MessageActivity chat, int item) {
        chat.findViewById(R.id.message_send_picture).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        Intent pick;
        do { // the starts recorded before it (this chat's own) come first
            pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        } while (!(item == 0 ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE).equals(pick.getAction()));
        return pick;
    }

    /** Send picture, from the gallery: the picked photo (w x h) is a file the media store knows. */
    private static void photo(MessageActivity chat, int w, int h) throws Exception {
        Intent pick = pick(chat, 0);
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.Images.Media.DISPLAY_NAME, "shot.jpg");
        photo.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // The inserted row gives a content Uri whose DATA column names the file path the chat will
        // read.
        Uri picked = chat.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        Bitmap shot = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        String path;
        try (Cursor c = chat.getContentResolver().query(picked, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            path = c.getString(0);
        }
        // The media store only records the path, so its directory may not exist yet; the JPEG is
        // written there before the result is delivered.
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The picked Uri comes back as the result's data, just as a gallery's would.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void sendsTextToTheOtherUser() throws Exception {
        JSONObject poster = Host.user("13300000001", "123456");
        List<JSONObject> got = new CopyOnWriteArrayList<>();
        listen(poster, got);
        MessageActivity chat = chat("13300000002", poster);
        // Sending empty text must store nothing.
        type(chat, "");
        assertTrue(stored().isEmpty()); // nothing typed, nothing sent
        type(chat, "hello there");
        assertEquals("", ((EditText) chat.findViewById(R.id.message_content)).getText().toString());
        assertEquals(1, stored().get(0).getSendState()); // sending until the server answers
        assertTrue(Host.await(() -> stored().get(0).getSendState() == 2));
        // Item 0 is the event itself, so the first sent message is item 1.
        View sent = row(chat, 1);
        assertEquals("hello there", ((TextView) sent.findViewById(R.id.item_message_send_text_content)).getText().toString());
        // Once state 2 is reached, both the progress spinner and the resend button are hidden.
        assertEquals(View.GONE, sent.findViewById(R.id.item_message_send_text_progress).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.item_message_send_text_send).getVisibility());
        JSONObject rcv = received(got);
        assertEquals("hello there", rcv.getString("content"));
        // The packet names this phone's user as sender, and that guid is reused as toUserGuid for
        // the reply.
        assertEquals(BaseApplication.mUser.getChatGuid(), rcv.getString("fromUserGuid"));
        // the answer is of a kind this app has no row for: its content shows as text
        other.emit("him", new JSONObject().put("cmd", "MSGSEND").put("data", new JSONObject().put("eventId", rcv.getLong("eventId"))
                .put("msgType", "MESSAGE").put("type", "VOICE").put("toUserGuid", rcv.getString("fromUserGuid")).put("content", "a voice")));
        // The reply is a second stored row, and the short run lets the list redraw before row 2 is
        // read.
        assertTrue(Host.await(() -> stored().size() == 2));
        Host.run(100);
        assertEquals("a voice", ((TextView) row(chat, 2).findViewById(R.id.item_message_received_text_content)).getText().toString());
    }

    @Test
    public void sendsScaledPictureAfterUpload() throws Exception {
        JSONObject poster = Host.user("13300000003", "123456");
        List<JSONObject> got = new CopyOnWriteArrayList<>();
        listen(poster, got);
        MessageActivity chat = chat("13300000004", poster);
        // A cancelled pick, then a pick whose Uri has only an empty cursor: neither may store a
        // message.
        shadowOf(chat).receiveResult(pick(chat, 0), Activity.RESULT_CANCELED, null); // closed without a pick
        Uri gone = Uri.parse("content://media/external/images/media/404"); // the media store has no row for it
        RoboCursor none = new RoboCursor();
        none.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        shadowOf(chat.getContentResolver()).setCursor(gone, none);
        shadowOf(chat).receiveResult(pick(chat, 0), Activity.RESULT_OK, new Intent().setData(gone));
        assertTrue(stored().isEmpty());
        photo(chat, 3000, 1500);
        assertTrue(Host.await(() -> !stored().isEmpty() && stored().get(0).getSendState() == 2));
        Message msg = stored().get(0);
        assertEquals("PICTURE", msg.getType());
        // Trace: 3000 goes to 1500, which still exceeds 1280, then to 750; the height goes from
        // 1500 to 375 by the same two halvings.
        assertEquals(750, msg.getWidth()); // 3000 halved until its side fits 1280
        // The origin URL points at the local backend, showing the upload happened before the send.
        assertTrue(msg.getImageOriginUrl(), msg.getImageOriginUrl().startsWith("http://127.0.0.1:"));
        JSONObject content = new JSONObject(received(got).getString("content"));
        assertEquals(msg.getImageOriginUrl(), content.getString("imageOriginUrl"));
        // The content sent to the other client is JSON whose URL and attachment id match the
        // stored message.
        assertEquals(msg.getAttachment_id().longValue(), content.getLong("attachment_id"));
    }

    @Test
    public void failedSendIsResent() throws Exception {
        JSONObject poster = Host.user("13300000005", "123456");
        List<JSONObject> got = new CopyOnWriteArrayList<>();
        listen(poster, got);
        MessageActivity chat = chat("13300000006", poster);
        // Wi-Fi drops: the engine hangs up and tries again 20 s later
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        // Only this broadcast drives the disconnect; the waits below confirm the engine has
        // dropped.
        chat.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, down));
        assertTrue(Host.await(() -> !connected()));
        type(chat, "lost words");
        // Advancing 20000 ms passes the retry delay, and the text typed while offline ends in
        // state 3 after the reconnect.
        Host.run(20000);
        assertTrue(Host.await(() -> connected() && stored().get(0).getSendState() == 3));
        // This gives the list time to redraw so the failed row shows its resend button.
        Host.run(600);
        View send = row(chat, 1).findViewById(R.id.item_message_send_text_send);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        // The second choice of the confirm dialog resends.
        ShadowDialog.getLatestDialog().findViewById(R.id.base_alert_dialog_choice_button2).performClick();
        // The count stays 1 because the resend updates the same stored row instead of adding one.
        assertTrue(Host.await(() -> stored().size() == 1 && stored().get(0).getSendState() == 2));
        assertEquals("lost words", received(got).getString("content"));
        assertEquals(View.GONE, row(chat, 1).findViewById(R.id.item_message_send_text_send).getVisibility());
    }

    @Test
    public void pullingDownLoadsOlderMessages() throws Exception {
        JSONObject poster = Host.user("13300000007", "123456");
        PagerActivity pager = feed("13300000008", poster, "long talk", 0);
        MessageActivity chat = open(pager, "long talk");
        // Twenty-five sends, with the event row before them, make more than the 20 rows a page
        // holds.
        for (int i = 0; i < 25; i++) {
            type(chat, "m" + i);
        }
        assertTrue(Host.await(() -> stored().stream().allMatch(m -> m.getSendState() == 2)));
        chat.findViewById(R.id.message_close).performClick();
        assertTrue(chat.isFinishing()); // J16.9
        chat = open(pager, "long talk");
        MessageListView list = chat.findViewById(R.id.message_list_view);
        assertEquals(20, list.getCount() - 2); // the newest page, without the pull header and footer
        type(chat, "m25"); // 21 rows held; the reload as the connection drops keeps them and the older 5 to pull
        assertTrue(Host.await(() -> stored().stream().allMatch(m -> m.getSendState() == 2)));
        // Dropping the connection makes the chat reload its list; the assertion below checks that
        // the reload keeps all 21 held rows.
        chat.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)));
        assertTrue(Host.await(() -> !connected()));
        Host.run(600);
        assertEquals(21, list.getCount() - 2);
        // The list is scrolled to its top so the drag below starts over the pull header.
        list.setSelection(0);
        Host.run(10);
        long t = SystemClock.uptimeMillis();
        // A drag from y 100 to y 900, 800 px in three steps, pulls the header far enough to load
        // the older page.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 900, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 900, 0));
        Host.run(1000);
        assertEquals(27, list.getCount() - 2); // all 26, the event first
        // Item 0 is the event's own text row, shown above the oldest message.
        assertEquals("long talk", ((TextView) row(chat, 0).findViewById(R.id.item_message_event_text_content)).getText().toString());
    }

    @Test
    public void picturesOpenFullScreenAndSave() throws Exception {
        JSONObject poster = Host.user("13300000009", "123456");
        MessageActivity chat = chat("13300000010", poster);
        // send picture, from the camera: it writes its photo through the Uri it is handed
        Intent camera = pick(chat, 1);
        // The camera writes its photo through the EXTRA_OUTPUT Uri the chat supplied, so the
        // output Uri must survive the recreation below.
        try (OutputStream out = chat.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        chat = Host.recreate(chat); // meanwhile the system closes the chat, and makes it anew for the result
        // The result carries no data; the chat has to find the photo through the Uri it handed
        // out.
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(Host.await(() -> !stored().isEmpty() && stored().get(0).getSendState() == 2));
        Host.run(100);
        // Tapping the sent picture opens a viewer dialog, whose image loads asynchronously.
        row(chat, 1).findViewById(R.id.item_message_send_picture_picture).performClick();
        Host.run(100);
        Dialog viewer = ShadowDialog.getLatestDialog();
        ImageView photo = viewer.findViewById(R.id.show_picture_src);
        assertTrue(Host.await(() -> photo.getDrawable() != null));
        File saved = new File(CacheConstant.SAVE_DIRECTORY);
        // Files already in the save directory are counted first, so the check holds when earlier
        // tests have saved there.
        int before = saved.exists() ? saved.list().length : 0;
        viewer.findViewById(R.id.show_picture_download).performClick();
        assertEquals(before + 1, saved.list().length);
        // A successful save must raise this toast.
        assertEquals("图片已保存", Host.toast());
        viewer.findViewById(R.id.show_picture_close).performClick();
        Host.run(100);
        assertTrue(!viewer.isShowing());
    }

    @Test
    public void timeLeftShowsAndExpiredChatCloses() throws Exception {
        JSONObject poster = Host.user("13300000011", "123456");
        long due = TimeUtils.currentSecond() + 10;
        MessageActivity chat = open(feed("13300000012", poster, "short life", 10), "short life");
        // With 10 s left, the remaining time shows as one whole minute.
        assertEquals("剩余1分钟", ((TextView) chat.findViewById(R.id.message_remain_time)).getText().toString());
        // TimeUtils' clock has to pass due for the next tick to see the event as expired.
        while (TimeUtils.currentSecond() <= due) {
            Thread.sleep(200);
        }
        Host.run(60_000); // the next minute's tick
        assertTrue(chat.isFinishing());
        Host.run(1000);
        // The expiry also raises this toast.
        assertEquals("该动态已过期", Host.toast());
    }

    @Test
    public void moreOffersShareAndReport() throws Exception {
        JSONObject poster = Host.user("13300000013", "123456");
        MessageActivity chat = chat("13300000014", poster);
        chat.findViewById(R.id.message_more).performClick();
        // The second dialog button reports the event and raises the confirmation toast.
        ShadowDialog.getLatestDialog().findViewById(R.id.base_alert_dialog_button_2).performClick();
        assertEquals("举报成功,我们会尽快处理", Host.toast());
        chat.findViewById(R.id.message_more).performClick();
        // The first button shares: a share dialog with a weibo entry must appear.
        ShadowDialog.getLatestDialog().findViewById(R.id.base_alert_dialog_button_1).performClick();
        Host.run(100);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.social_share_weibo) != null);
    }
}
