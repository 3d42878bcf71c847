/*
 * Drives the main feed screen under Robolectric against the server reached through Host. Each test
 * posts events as other users with post(), opens the feed as a new logged-in user with feed(), and
 * then checks list rows, headers, toasts and started intents. feed() keeps its ActivityController
 * in screen so that tests can later pause, restart or destroy the same screen. share() walks a
 * row's menu to the share dialog. The last two tests check the distance and time formatters
 * directly, with no screen.
 */
package com.lanlatra.him;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.him.activity.MessageActivity;
import com.lanlatra.him.activity.PagerActivity;
import com.lanlatra.him.adapter.bean.EventBean;
import com.lanlatra.him.constant.URLConstant;
import com.lanlatra.him.dao.Conversation;
import com.lanlatra.him.dao.Event;
import com.lanlatra.him.dao.User;
import com.lanlatra.him.dao.proxy.ConversationDBProxy;
import com.lanlatra.him.dao.proxy.EventDBProxy;
import com.lanlatra.him.dao.proxy.UserDBProxy;
import com.lanlatra.him.fragment.SocializeFragment;
import com.lanlatra.him.socialize.WBShareActivity;
import com.lanlatra.him.utils.TimeUtils;
import com.lanlatra.him.wrapper.MLocationClient;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Runs before every test, so each one starts from this device and location state; the no-fix
     * test removes the fix only for itself.
     */
    @Before
    public void setUp() throws Exception {
        Host.device();
        Host.fix();
    }

    /** Another user posts a text event near the fix; gives its id. */
    private static long post(JSONObject user, String content) throws Exception {
        // Creates the event through the server API rather than the UI and returns the id from the
        // JSON reply. The coordinates are sent as strings close to the fix, so the feed's nearby
        // query includes the post.
        return new JSONObject(Host.call("/events?token=" + user.getString("token"), "eventType", "TEXT",
                "content", content, "longitude", "116.401", "latitude", "39.9")).getLong("id");
    }


    /**
     * Set only by feed(); tests that build their own screen with setup() leave it untouched.
     */
    private ActivityController<PagerActivity> screen;

    /** The main screen as a logged-in user, after its first refresh (800 ms after it opens) has shown its toast. */
    private PagerActivity feed(String phone) throws Exception {
        // create() and start() are split so that Host.next() can handle the chat service started
        // in create() before the screen resumes and refreshes as a logged-in user.
        Host.login(phone);
        screen = Robolectric.buildActivity(PagerActivity.class).create();
        Host.next(); // the chat service it starts marks the user logged in
        PagerActivity pager = screen.start().postCreate(null).resume().visible().get();
        // 900 ms covers the 800 ms refresh delay with a margin; the toast is still awaited because
        // the reply's arrival is not tied to this clock.
        Host.run(900);
        assertTrue(Host.await(() -> ShadowToast.getLatestToast() != null));
        return pager;
    }

    private static ListView list(PagerActivity pager) {
        // The list's adapter counts header and footer views too, so callers subtract them to get
        // event rows.
        return pager.findViewById(R.id.event_list_view);
    }


    private static String text(View row, int id) {
        // The view must be a TextView, or this throws ClassCastException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String attitudes(View row) {
        // An untouched row shows the five attitude names. After a tap the labels become counts,
        // e.g. "0,1,0,0,0" after tapping the second.
        return text(row, R.id.item_event_text_attitude_1) + "," + text(row, R.id.item_event_text_attitude_2) + ","
                + text(row, R.id.item_event_text_attitude_3) + "," + text(row, R.id.item_event_text_attitude_4) + ","
                + text(row, R.id.item_event_text_attitude_5);
    }

    @Test
    public void refreshShowsOthersEventsAndHeaders() throws Exception {
        post(Host.user("13700000001", "123456"), "hello feed");
        Locale locale = Locale.getDefault();
        // A German default locale formats 116.4 as 116,4. The check below proves that the location
        // sent to the server still parses as a number.
        Locale.setDefault(Locale.GERMANY); // a device language that writes 116,4
        PagerActivity pager;
        try {
            pager = feed("13700000002");
        } finally {
            Locale.setDefault(locale);
        }
        // The stored user's longitude is compared within 1e-9 because it comes back as a double.
        assertEquals(116.4, Host.stored("users").get(BaseApplication.mUser.getId()).getDoubleValue("longitude"), 1e-9);
        assertTrue(Host.toast(), Host.toast().matches("发现\\d+条新动态"));
        View row = Host.row(pager, "hello feed");
        assertEquals("u0001", text(row, R.id.item_event_text_name));
        // A just-posted event shows its whole remaining lifetime, formatted in days and hours.
        assertEquals("剩余1天0小时", text(row, R.id.item_event_text_time));
        assertEquals("擦,哦,哈哈,同感,赞", attitudes(row));
        // the running mark container and activity fill the two headers
        assertEquals("Coffee", ((TextView) pager.findViewById(R.id.view_header_event_mark_content)).getText().toString());
        assertEquals("Spring walk", ((TextView) pager.findViewById(R.id.view_activity_header_content)).getText().toString());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.event_discover).getVisibility());
        // the user leaves while another refresh is on its way: its reply reaches the closed screen
        Host.run(1300); // the first refresh has ended
        ShadowToast.reset();
        pager.findViewById(R.id.event_action).performClick();
        Host.run(250);
        // The screen is destroyed 250 ms into the refresh. The test passes only if the late reply
        // still shows its toast on the closed screen without failing.
        screen.pause().stop().destroy();
        assertTrue(Host.await(() -> ShadowToast.getLatestToast() != null));
    }

    @Test
    public void refreshWithoutLocationFixShowsLocateFail() throws Exception {
        // With no latitude the refresh cannot locate, so it shows the locate-failure toast and
        // loads nothing.
        System.clearProperty("location.latitude"); // no fix
        PagerActivity pager = feed("13700000003");
        assertEquals("定位失败,请稍后重试", Host.toast());
        // Rows minus headers and footers must be zero: no event was added.
        assertEquals(0, list(pager).getAdapter().getCount() - list(pager).getHeaderViewsCount() - list(pager).getFooterViewsCount());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        JSONObject other = Host.user("13700000004", "123456");
        // 21 posts overflow the first page, so the oldest one, "more 0", appears only after
        // paging.
        for (int i = 0; i < 21; i++) {
            post(other, "more " + i);
        }
        PagerActivity pager = feed("13700000005");
        assertNull(Host.row(pager, "more 0")); // the oldest is on page 2
        ListView list = list(pager);
        // Selecting the last position reaches the list's end, which starts the next-page load.
        list.setSelection(list.getCount() - 1);
        Host.run(900);
        assertTrue(Host.await(() -> Host.row(pager, "more 0") != null));
    }

    @Test
    public void pollShowsNewPostsAndRefreshLoadsThem() throws Exception {
        JSONObject other = Host.user("13700000006", "123456");
        PagerActivity pager = feed("13700000007");
        View count = pager.findViewById(R.id.event_count);
        assertEquals(View.GONE, count.getVisibility());
        // Times are whole seconds. A post in the same second as the recorded refresh time would
        // not count as newer, so the test sleeps past it.
        Thread.sleep(1100); // a later second than the recorded refresh time
        post(other, "fresh news");
        // Advances the clock far enough for the periodic poll to run and reveal the new-post
        // count.
        Host.run(10_000);
        assertTrue(Host.await(() -> count.getVisibility() == View.VISIBLE));
        // the title bar scrolls up and refreshes; only the one new post counts
        pager.findViewById(R.id.event_action).performClick();
        assertTrue(Host.await(() -> count.getVisibility() == View.GONE));
        assertEquals("发现1条新动态", Host.toast());
        assertFalse(Host.row(pager, "fresh news") == null);
    }

    @Test
    public void badgeShowsUnreadMessagesOnReturn() throws Exception {
        JSONObject other = Host.user("13700000008", "123456");
        post(other, "badge a");
        post(other, "badge b");
        PagerActivity pager = feed("13700000018");
        TextView badge = pager.findViewById(R.id.event_message_count);
        assertEquals(View.GONE, badge.getVisibility());
        // while the user is away, messages for both posts are stored as the chat stores them
        int unread = 2;
        for (String content : new String[] {"badge a", "badge b"}) {
            ListView list = list(pager);
            // Maps the row view back to its adapter position to obtain the EventBean behind it,
            // whose event, user and conversation are then stored locally.
            EventBean bean = (EventBean) list.getItemAtPosition(list.getPositionForView(Host.row(pager, content)));
            new EventDBProxy().insert(bean.getEvent());
            new UserDBProxy().insert(bean.getUser());
            bean.getConversation().setUnreadCount(unread++);
            new ConversationDBProxy().insertConversation(bean.getConversation());
        }
        // The return path (restart, start, resume) must re-read the stored conversations; the
        // badge is checked without any further refresh.
        screen.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("5", badge.getText().toString());
    }

    @Test
    public void attitudeIsSentAndResetWhenTheServerRejectsIt() throws Exception {
        JSONObject other = Host.user("13700000009", "123456");
        long kept = post(other, "react here");
        long gone = post(other, "react gone");
        PagerActivity pager = feed("13700000010");
        String token = BaseApplication.mUser.getToken();
        Host.row(pager, "react here").findViewById(R.id.item_event_text_attitude_2).performClick();
        // The row switches to counts locally within 10 ms, before the server's answer is known.
        Host.run(10);
        assertEquals("0,1,0,0,0", attitudes(Host.row(pager, "react here")));
        // Polls the server's home list until the kept event records attitude 2 from this user with
        // a count of 1. Exceptions become AssertionError so that a failed request fails the test
        // instead of only returning false.
        assertTrue(Host.await(() -> {
            try {
                JSONArray events = new JSONObject(Host.call("/events/listbyhome?token=" + token,
                        "longitude", "116.4", "latitude", "39.9")).getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    JSONObject e = events.getJSONObject(i);
                    if (e.getLong("id") == kept) {
                        return e.getInt("hasSendAttitude") == 2 && e.getInt("attitude2Count") == 1;
                    }
                }
                return false;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        // the poster deleted the other event on the server: the tap is undone
        Host.stored("events").remove(gone);
        Host.row(pager, "react gone").findViewById(R.id.item_event_text_attitude_5).performClick();
        assertTrue(Host.await(() -> "no such event".equals(Host.toast())));
        assertEquals("擦,哦,哈哈,同感,赞", attitudes(Host.row(pager, "react gone")));
    }

    @Test
    public void doubleTapOnAvatarTellsWhetherThePosterIsReal() throws Exception {
        post(Host.user("13700000011", "123456"), "real poster");
        JSONObject fake = Host.user("13700000012", "123456");
        post(fake, "fake poster");
        // Marks the second poster as not real directly in the server's stored user record.
        Host.stored("users").get(fake.getLong("id")).put("isNotRealUser", 1); // flagged by the operators
        PagerActivity pager = feed("13700000013");
        View avatar = Host.row(pager, "real poster").findViewById(R.id.item_event_text_avatar);
        // Two taps in quick succession make a double tap, which shows the verified-poster toast.
        avatar.performClick();
        avatar.performClick();
        assertEquals("TA是认证用户", Host.toast());
        View other = Host.row(pager, "fake poster").findViewById(R.id.item_event_text_avatar);
        int shown = ShadowToast.shownToastCount();
        other.performClick();
        // 1100 ms between taps is too long, so no toast appears. The third tap then pairs with the
        // second and shows the not-verified toast.
        Host.run(1100); // too slow: the count starts again
        other.performClick();
        assertEquals(shown, ShadowToast.shownToastCount());
        other.performClick();
        assertEquals("TA还不是认证用户", Host.toast());
    }

    @Test
    public void tapOnRowStartsChatUnlessEventIsPastDue() throws Exception {
        JSONObject other = Host.user("13700000014", "123456");
        long id = post(other, "chat me");
        long old = post(other, "old news");
        // Backdates the event by 25 hours so that it is already due when the feed loads it.
        Host.stored("events").get(old).put("creationTime", TimeUtils.currentSecond() - 25 * 3600); // posted yesterday
        PagerActivity pager = feed("13700000015");
        Host.row(pager, "chat me").performClick();
        // A tap on a live row opens MessageActivity and passes the event, its poster and a
        // conversation keyed to the same event id.
        Intent chat = shadowOf(pager).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(id, (long) ((Event) chat.getSerializableExtra("event")).getId());
        assertEquals(other.getLong("id"), (long) ((User) chat.getSerializableExtra("user")).getId());
        assertEquals(id, (long) ((Conversation) chat.getSerializableExtra("conversation")).getEventId());
        // The due time is compared in whole seconds, so the sleep guarantees that the current
        // second has moved past it.
        Thread.sleep(1100); // its due time (now at loading) has passed
        Host.row(pager, "old news").performClick();
        assertEquals("该动态已过期", Host.toast());
        // A past-due row shows only the expiry toast and starts nothing.
        assertNull(shadowOf(pager).getNextStartedActivity());
    }

    private static SocializeFragment share(PagerActivity pager, String content) {
        // Opens the row's more menu; the dialog's second button opens the share fragment.
        Host.row(pager, content).findViewById(R.id.item_event_text_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.base_alert_dialog_button_2).performClick();
        Host.run(10);
        for (Object f : pager.getSupportFragmentManager().getFragments()) {
            if (f instanceof SocializeFragment) {
                return (SocializeFragment) f;
            }
        }
        // Reached when no SocializeFragment was added after the button press.
        throw new AssertionError("no share dialog");
    }

    @Test
    public void shareEventToWeiboOrCancel() throws Exception {
        long id = post(Host.user("13700000016", "123456"), "share me");
        PagerActivity pager = feed("13700000017");
        SocializeFragment dialog = share(pager, "share me");
        // Cancel removes the dialog and starts no activity.
        dialog.getView().findViewById(R.id.social_share_cancel).performClick();
        Host.run(10);
        assertFalse(dialog.isAdded());
        assertNull(shadowOf(pager).getNextStartedActivity());

        dialog = share(pager, "share me");
        dialog.getView().findViewById(R.id.social_share_weibo).performClick();
        Host.run(10);
        assertFalse(dialog.isAdded());
        // peek leaves the intent queued, so Host.next() below can still build that activity.
        Intent weibo = shadowOf(pager).peekNextStartedActivity();
        assertEquals(WBShareActivity.class.getName(), weibo.getComponent().getClassName());
        assertEquals("我在附近看到一条动态:share me", weibo.getStringExtra("title"));
        assertTrue(weibo.getStringExtra("url").endsWith("/share/events/" + id));
        WBShareActivity wb = (WBShareActivity) Host.next();
        // no Weibo app on the device: the same text goes to the system chooser
        Intent chooser = shadowOf(wb).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertNull(send.getPackage());
        assertEquals("我在附近看到一条动态:share me\n" + weibo.getStringExtra("url"), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(wb.isFinishing());
        // with the Weibo app: straight to it
        ComponentName app = new ComponentName("com.sina.weibo", "com.sina.weibo.Share");
        // The filter matches the SEND text/plain intent, and CATEGORY_DEFAULT lets implicit
        // resolution pick it up.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pager.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(pager.getPackageManager()).addIntentFilterForActivity(app, filter);
        // A fresh share activity from the same intent now finds the registered app and targets its
        // package directly.
        wb = Robolectric.buildActivity(WBShareActivity.class, weibo).create().get();
        assertEquals("com.sina.weibo", shadowOf(wb).getNextStartedActivity().getPackage());
    }

    /** J9.5: the title bar's camera and conversation buttons turn the pager to page 0 and 2. */
    @Test
    public void titleButtonsTurnToCameraAndConversations() throws Exception {
        Host.login("13100010001");
        // setup() runs the whole lifecycle at once; this test bypasses feed(), so screen is not
        // set.
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class).setup().get();
        pager.findViewById(R.id.event_camera).performClick();
        // mViewPager is static, so the current page is read from the class rather than the
        // instance.
        assertEquals(0, PagerActivity.mViewPager.getCurrentItem());
        pager.findViewById(R.id.event_conversation).performClick();
        assertEquals(2, PagerActivity.mViewPager.getCurrentItem());
    }

    /** The title bar's 热门 lays the hot-events page over the pager; its close control and back each take it away. */
    @Test
    public void hotControlShowsTheHotEventsPageUntilClosed() throws Exception {
        JSONObject one = Host.user("13700000031", "123456");
        JSONObject two = Host.user("13700000032", "123456");
        long calm = post(one, "calm news");
        long hot = post(two, "hot news");
        for (JSONObject u : new JSONObject[] {one, two}) {
            // Both users send attitude 5 to the hot event and one user sends attitude 1 to the
            // calm event, giving totals of 2 and 1.
            Host.call("/events/sendattitude?token=" + u.getString("token"), "event_id", "" + hot, "attitude_id", "5");
        }
        Host.call("/events/sendattitude?token=" + two.getString("token"), "event_id", "" + calm, "attitude_id", "1");
        String page = new String(new URL(URLConstant.server.replace("/v1", "/hot_events.html")).openStream().readAllBytes(),
                StandardCharsets.UTF_8);
        // (?s) lets "." cross line breaks. The pattern checks the title and that the hot event
        // with 2 is listed before the calm one with 1.
        assertTrue(page, page.matches("(?s).*<title>热门</title>.*hot news <b>2</b>.*calm news <b>1</b>.*"));
        PagerActivity pager = feed("13700000033");
        // Round 0 closes the page with its close control and round 1 with back. Both must remove
        // the web page and leave the feed intact.
        for (int close = 0; close < 2; close++) {
            pager.findViewById(R.id.event_hot).performClick();
            Host.run(500);
            WebView web = pager.findViewById(R.id.web_page);
            assertEquals("http://www.app-host.example/hot_events.html", shadowOf(web).getLastLoadedUrl());
            // Robolectric's WebView loads no page, so the title and full progress callbacks are
            // invoked by hand; progress 100 must hide the bar.
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, "热门");
            shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
            assertEquals("热门", ((TextView) pager.findViewById(R.id.web_title)).getText().toString());
            assertEquals(View.GONE, pager.findViewById(R.id.web_progress).getVisibility());
            if (close == 0) {
                pager.findViewById(R.id.web_x).performClick();
            } else {
                pager.onBackPressed();
            }
            Host.run(500);
            assertNull(pager.findViewById(R.id.web_page));
            // Closing returns the pager to page 1, the feed page.
            assertEquals(1, PagerActivity.mViewPager.getCurrentItem());
            assertTrue(Host.row(pager, "hot news") != null);
        }
    }

    /** J9.10: the feed guide shows on the first visit only (cleared at once), a touch hides it. */
    @Test
    public void guideShowsOnFirstVisitOnly() throws Exception {
        Host.login("13100010002");
        // The first screen for a new user shows the guide.
        View guide = Robolectric.buildActivity(PagerActivity.class).setup().get().findViewById(R.id.event_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The guide's first-visit mark is cleared when the guide shows, so a second screen for the
        // same user hides it at once.
        View again = Robolectric.buildActivity(PagerActivity.class).setup().get().findViewById(R.id.event_guide);
        assertEquals(View.GONE, again.getVisibility());
        // Touching the first screen's guide hides it.
        Host.tap(guide);
        assertEquals(View.GONE, guide.getVisibility());
    }

    @Test
    public void distanceBands() {
        // Whole metres up to and including 1000. Above that, kilometres with two decimals up to
        // and including 5000, so 2345.6 gives 2.35 and 1000.4 gives 1.00. Anything beyond 5000
        // gets the fixed beyond-5 km text.
        assertEquals("0米", MLocationClient.formatDistance(0));
        assertEquals("1000米", MLocationClient.formatDistance(1000));
        assertEquals("1.00千米", MLocationClient.formatDistance(1000.4));
        assertEquals("2.35千米", MLocationClient.formatDistance(2345.6));
        assertEquals("5.00千米", MLocationClient.formatDistance(5000));
        assertEquals("5千米以外", MLocationClient.formatDistance(5000.5));
    }

    @Test
    public void timeFormatsOfFeedAndChat() {
        // Remaining time rounds up to whole minutes: 30 s gives 1 minute, 3601 s gives 61 minutes,
        // shown as 1 h 1 min, and negative values give 0. From one day up, only days and hours are
        // shown.
        assertEquals("剩余1分钟", TimeUtils.getRemainCHZ(30));
        assertEquals("剩余0分钟", TimeUtils.getRemainCHZ(-5));
        assertEquals("剩余59分钟", TimeUtils.getRemainCHZ(3540));
        assertEquals("剩余1小时1分钟", TimeUtils.getRemainCHZ(3601));
        assertEquals("剩余23小时59分钟", TimeUtils.getRemainCHZ(86340));
        assertEquals("剩余2天1小时", TimeUtils.getRemainCHZ(2 * 86400 + 3600));
        long now = TimeUtils.currentSecond();
        // Past time uses a fixed text under 60 s and otherwise rounds down: 150 s gives 2 minutes
        // and 86399 s gives 23 hours.
        assertEquals("刚刚", TimeUtils.getPastTime(now - 59));
        assertEquals("2分钟前", TimeUtils.getPastTime(now - 150));
        assertEquals("23小时前", TimeUtils.getPastTime(now - 86399));
        assertEquals("3天前", TimeUtils.getPastTime(now - 3 * 86400));
        // Today's conversation and message times show HH:mm. Older conversation times show MM-dd,
        // and older message times show MM-dd HH:mm.
        assertTrue(TimeUtils.getConversationTime(now).matches("\\d\\d:\\d\\d"));
        assertTrue(TimeUtils.getConversationTime(now - 2 * 86400).matches("\\d\\d-\\d\\d"));
        assertTrue(TimeUtils.getMessageTime(now).matches("\\d\\d:\\d\\d"));
        assertTrue(TimeUtils.getMessageTime(now - 2 * 86400).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }
}
