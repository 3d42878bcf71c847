/*
 * Robolectric tests of marks and activities, run on a screen tall enough that every list row is
 * laid out: Discover, a mark's page with its paged events, an activity's page, sharing either to
 * QZone, and the camera page's checked hot marks. pager() logs a user in, builds the main screen
 * and waits until the feed has filled the shared statics GlobalConstant.mActivity and
 * GlobalConstant.mMark and the hot mark row; most tests start from it. post() has another user
 * create events through Host.call, so pages have content to load. The remaining helpers find rows
 * and text views by the text they show, and checked() reads the selection from a text colour.
 */
package com.lanlatra.him;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lanlatra.him.activity.ActivityCampActivity;
import com.lanlatra.him.activity.DiscoverActivity;
import com.lanlatra.him.activity.MarkCampActivity;
import com.lanlatra.him.activity.PagerActivity;
import com.lanlatra.him.activity.ShareActivity;
import com.lanlatra.him.constant.GlobalConstant;
import com.lanlatra.him.constant.URLConstant;
import com.lanlatra.him.dao.Mark;
import com.lanlatra.him.socialize.QQShareActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/** Marks and activities: Discover, a mark's page, an activity's page, and sharing them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to show every mark row
public class CampTest {

    /**
     * Host.device() and then Host.fix() run before every test, in that order.
     */
    @Before
    public void setUp() throws Exception {
        Host.device();
        Host.fix();
    }

    /** J9.6, J11.1, J12.4, J11.3: the feed's discover button opens Discover: hot marks, the label row, then the others. */
    @Test
    public void discoverListsHotMarksLabelThenOthers() throws Exception {
        PagerActivity pager = pager("13600000001");
        // The button is tapped only after pager() has waited for the feed, and Discover is taken
        // from the started list after a further Host.run(2000).
        pager.findViewById(R.id.event_discover).performClick();
        Host.run(2000);
        Activity discover = Host.next();
        assertTrue(discover instanceof DiscoverActivity);
        ListView list = discover.findViewById(R.id.find_list_view);
        // titles() counts only rows holding item_discover_0_content, so the label row is not among
        // the six; the hot marks come back in no fixed order, so both halves are compared as sets.
        assertTrue(Host.await(() -> titles(list).size() == 6));
        List<String> titles = titles(list);
        assertEquals(new HashSet<>(Arrays.asList("Coffee", "Running", "Music")), new HashSet<>(titles.subList(0, 3)));
        assertEquals(new HashSet<>(Arrays.asList("Food", "Movies", "Books")), new HashSet<>(titles.subList(3, 6)));
        // The label is the fourth row after the headers, right after the three hot marks;
        // getChildAt sees only laid-out rows, which is why the tall screen qualifier is needed.
        TextView label = list.getChildAt(list.getHeaderViewsCount() + 3).findViewById(R.id.item_discover_1_content);
        assertEquals(discover.getString(R.string.discover_label), label.getText().toString());
        // a mark page closed without posting leaves Discover open
        row(list, "Movies").performClick();
        // Discover starts a mark's page for a result, so the test builds that page from the
        // recorded intent and later hands its result back with receiveResult.
        Intent open = shadowOf(discover).getNextStartedActivityForResult().intent;
        MarkCampActivity camp = Robolectric.buildActivity(MarkCampActivity.class, open).setup().get();
        camp.findViewById(R.id.mark_camp_action_x).performClick();
        assertTrue(camp.isFinishing());
        // Closing with the x leaves the result Discover keeps itself open for, while result 1 in
        // the next test closes it.
        shadowOf(discover).receiveResult(open, shadowOf(camp).getResultCode(), null);
        assertFalse(discover.isFinishing());
        discover.findViewById(R.id.find_x).performClick();
        assertTrue(discover.isFinishing());
    }

    /** J11.2, J12.3, J6.8: a mark from Discover, then its photograph button: camera page with that mark checked, Discover closed. */
    @Test
    public void postUnderDiscoveredMarkChecksItOnCamera() throws Exception {
        PagerActivity pager = pager("13600000002");
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        ListView list = discover.findViewById(R.id.find_list_view);
        assertTrue(Host.await(() -> titles(list).contains("Coffee")));
        row(list, "Coffee").performClick();
        Intent open = shadowOf(discover).getNextStartedActivityForResult().intent;
        // The mark travels as a serializable extra named "mark"; Coffee is the mark with id 1 in
        // the data the server sends.
        assertEquals(1L, (long) ((Mark) open.getSerializableExtra("mark")).getId());
        MarkCampActivity camp = Robolectric.buildActivity(MarkCampActivity.class, open).setup().get();
        assertEquals("#Coffee", ((TextView) camp.findViewById(R.id.mark_camp_action_title)).getText().toString());
        camp.findViewById(R.id.mark_camp_photograph).performClick();
        Host.run(100);
        assertTrue(camp.isFinishing());
        // Result 1 is what makes Discover finish, and pager page 0 is the camera page, where the
        // mark is then shown checked.
        assertEquals(1, shadowOf(camp).getResultCode());
        assertEquals(0, PagerActivity.mViewPager.getCurrentItem());
        shadowOf(discover).receiveResult(open, 1, null);
        assertTrue(discover.isFinishing());
        assertEquals(Arrays.asList("#Coffee"), checked(pager));
    }

    /** J12.1: a mark's page lists the events posted under it; a mark without events shows the empty image. */
    @Test
    public void markPageListsItsEventsOrShowsEmpty() throws Exception {
        // The poster's token from Host.user is what post() sends with each event.
        JSONObject poster = Host.user("13600000003", "123456");
        post(poster, "first at the cafe", "3", null);
        post(poster, "second at the cafe", "3", null);
        pager("13600000004");
        // The page is opened for mark 3, the same id the two events were posted under.
        MarkCampActivity camp = camp(mark(3));
        ListView list = camp.findViewById(R.id.mark_camp_list_view);
        assertTrue(Host.await(() -> shown(list, "second at the cafe") != null));
        assertNotNull(shown(list, "first at the cafe"));
        assertEquals(View.GONE, camp.findViewById(R.id.mark_camp_empty).getVisibility());
        // A mark built locally with id 77, under which no test posts an event.
        Mark nobody = new Mark();
        nobody.setId(77L);
        nobody.setTitle("Nobody");
        MarkCampActivity empty = camp(nobody);
        // The wait's result is not asserted; a timeout shows up as the visibility assertion that
        // follows.
        Host.await(() -> empty.findViewById(R.id.mark_camp_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.mark_camp_empty).getVisibility());
    }

    /** J12.1: a pull at the end loads the next page; after a failed pull the next one asks for that page again. */
    @Test
    public void markPageLoadsFailedPageOnNextPull() throws Exception {
        JSONObject poster = Host.user("13600000013", "123456");
        // 21 events go under mark 6. The first load shows 22 rows: 20 events plus the header and
        // the footer, so the 21st, the oldest, is left for the second page.
        for (int i = 0; i < 21; i++) post(poster, "book " + i, "6", null);
        pager("13600000014");
        MarkCampActivity camp = camp(mark(6));
        ListView list = camp.findViewById(R.id.mark_camp_list_view);
        assertTrue(Host.await(() -> list.getCount() == 22)); // a full page, the header and the footer
        // Port 1 on the loopback address refuses connections, so the next pull fails;
        // Host.backend() restores the server afterwards.
        URLConstant.server = "http://127.0.0.1:1/v1"; // the network drops
        ShadowToast.reset();
        pullUp(list);
        assertTrue(Host.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals(camp.getString(R.string.network_error), Host.toast());
        Host.backend();
        pullUp(list);
        // More than 22 rows shows the page that failed was requested again, not skipped.
        assertTrue(Host.await(() -> list.getCount() > 22)); // the second page: book 0, and what other tests posted under Books
    }

    /** J12.2, J10.1: sharing a mark to QZone sends its title wrapped in hashes and the use count. */
    @Test
    public void shareMarkToQzoneSendsHashTitle() throws Exception {
        pager("13600000005");
        Mark running = mark(2);
        MarkCampActivity camp = camp(running);
        camp.findViewById(R.id.mark_camp_action_share).performClick();
        Host.run(100);
        Intent send = share(camp);
        // The expected text is the title wrapped in hashes, the topic string formatted with the
        // use count and an empty second argument, then the share URL, each on its own line.
        assertEquals("#Running#\n" + camp.getString(R.string.share_document_qzone_topic, running.getUseCount(), "") + "\n"
                + running.getShareUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** J9.9, J13.1, J13.2: the feed's activity header opens the activity with its events; sharing keeps the plain title. */
    @Test
    public void activityFromFeedHeaderListsEventsAndShares() throws Exception {
        JSONObject poster = Host.user("13600000006", "123456");
        post(poster, "walking by the lake", null, "1");
        PagerActivity pager = pager("13600000007");
        // The activity header is looked up inside the feed list, whose header rows hold it.
        View header = ((ViewGroup) pager.findViewById(R.id.event_list_view)).findViewById(R.id.view_activity_header);
        header.performClick();
        Activity camp = Host.next();
        assertTrue(camp instanceof ActivityCampActivity);
        assertEquals("Spring walk", ((TextView) camp.findViewById(R.id.activity_action_title)).getText().toString());
        ListView list = camp.findViewById(R.id.activity_camp_list_view);
        assertTrue(Host.await(() -> shown(list, "walking by the lake") != null));
        camp.findViewById(R.id.activity_camp_action_share).performClick();
        Host.run(100);
        Intent send = share((FragmentActivity) camp);
        // Unlike a mark, the activity's title is sent as it is, with no hashes.
        assertEquals("Spring walk\n" + camp.getString(R.string.share_document_qzone_activity,
                GlobalConstant.mActivity.getUseCount(), "") + "\n" + GlobalConstant.mActivity.getShareUrl(),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** J13.3, J8.3: taking part closes the page, turns to the camera, and the composer offers the activity (J13.1: reload on resume). */
    @Test
    public void takePartOpensCameraAndComposerOffersActivity() throws Exception {
        JSONObject poster = Host.user("13600000010", "123456");
        post(poster, "walked at dawn", null, "1");
        PagerActivity pager = pager("13600000008");
        ActivityController<ActivityCampActivity> controller = Robolectric.buildActivity(ActivityCampActivity.class,
                new Intent(pager, ActivityCampActivity.class).putExtra("activity", GlobalConstant.mActivity)).setup();
        ActivityCampActivity camp = controller.get();
        ListView list = camp.findViewById(R.id.activity_camp_list_view);
        assertTrue(Host.await(() -> shown(list, "walked at dawn") != null));
        Host.run(1500);
        // the page reloads its events on every return to it
        post(poster, "joined the walk late", null, "1");
        // No new page is built: the event posted above can only appear if resuming reloads the
        // list.
        controller.pause().resume();
        assertTrue(Host.await(() -> shown(list, "joined the walk late") != null));
        camp.findViewById(R.id.activity_camp_photograph).performClick();
        Host.run(100);
        assertTrue(camp.isFinishing());
        assertEquals(0, PagerActivity.mViewPager.getCurrentItem());
        pager.findViewById(R.id.share_text).performClick();
        Activity share = Host.next();
        assertTrue(share instanceof ShareActivity);
        // The composer opened from the camera page shows the activity row with the title of the
        // activity taken part in.
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_activity_add).getVisibility());
        assertEquals("Spring walk", ((TextView) share.findViewById(R.id.share_activity_add_title)).getText().toString());
    }

    /** J9.7, J9.8: the highlighted mark's header opens that mark, and its photograph button checks it on the camera page. */
    @Test
    public void highlightedMarkOpensAndPreselects() throws Exception {
        PagerActivity pager = pager("13600000009");
        ListView feed = pager.findViewById(R.id.event_list_view);
        // The highlighted mark's header is reached from the root view, not the list itself.
        TextView title = feed.getRootView().findViewById(R.id.view_header_event_mark_content);
        assertEquals("Coffee", title.getText().toString());
        ((View) title.getParent()).performClick();
        Activity camp = Host.next();
        assertTrue(camp instanceof MarkCampActivity);
        assertEquals("#Coffee", ((TextView) camp.findViewById(R.id.mark_camp_action_title)).getText().toString());
        // The photograph button lives in the same header, so the main screen turns to the camera
        // page and checks that mark.
        feed.getRootView().findViewById(R.id.view_header_event_mark_photograph).performClick();
        Host.run(100);
        assertEquals(0, PagerActivity.mViewPager.getCurrentItem());
        assertEquals(Arrays.asList("#Coffee"), checked(pager));
    }

    /** J6.8: a tap on a hot mark checks it alone, a tap on another moves the check, and a text post takes that mark. */
    @Test
    public void tappedHotMarkIsTheOneThePostTakes() throws Exception {
        PagerActivity pager = pager("13600000012");
        hot(pager).get(0).performClick();
        hot(pager).get(1).performClick();
        String title = hot(pager).get(1).getText().toString();
        // Only the second tapped mark is still checked, so a tap moves the check instead of adding
        // one.
        assertEquals(Arrays.asList(title), checked(pager));
        pager.findViewById(R.id.share_text).performClick();
        assertEquals(1, GlobalConstant.mMarkBeans.size());
        // The post's marks hold titles without the hash the camera page shows, hence the added
        // "#".
        assertEquals(title, "#" + GlobalConstant.mMarkBeans.get(0).getTitle());
        assertTrue(Host.next() instanceof ShareActivity);
    }

    /** J9.7-J9.9 rule: until a feed refresh succeeds (here: no location fix) the headers open nothing and check no mark. */
    @Test
    public void headersDoNothingBeforeFeedLoads() throws Exception {
        // With the latitude property cleared there is no location fix, so the feed refresh never
        // succeeds.
        System.clearProperty("location.latitude"); // no fix
        Host.login("13600000011");
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class).setup().get();
        assertNull(Host.next());
        Host.run(1000);
        // The hot marks still appear without a fix, so the taps below wait for them, not for the
        // feed.
        assertTrue(Host.await(() -> !hot(pager).isEmpty()));
        View root = pager.findViewById(R.id.event_list_view).getRootView();
        ((View) root.findViewById(R.id.view_header_event_mark_content).getParent()).performClick();
        root.findViewById(R.id.view_activity_header).performClick();
        root.findViewById(R.id.view_header_event_mark_photograph).performClick();
        Host.run(100);
        // No screen opened, the pager stayed on page 0 and no mark was checked, so all three
        // headers ignored their taps.
        assertNull(Host.next());
        assertEquals(0, PagerActivity.mViewPager.getCurrentItem());
        assertTrue(checked(pager).isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /** The main screen of a logged-in user once the feed has loaded (hot marks, highlighted mark, activity). */
    private static PagerActivity pager(String phone) throws Exception {
        Host.login(phone);
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class).setup().get();
        assertNull(Host.next()); // the chat service it starts marks the user logged in
        Host.run(1000);
        // All three must be in place: the activity and highlighted mark come from the feed, the
        // hot marks from the camera page.
        assertTrue(Host.await(() -> GlobalConstant.mActivity != null && GlobalConstant.mMark != null
                && !hot(pager).isEmpty()));
        return pager;
    }

    /** The hot marks shown on the camera page. */
    private static List<TextView> hot(PagerActivity pager) {
        List<TextView> r = new ArrayList<>();
        // The horizontal list's first child holds the mark items, each with its own
        // mark_horizontal_text.
        ViewGroup items = (ViewGroup) ((ViewGroup) pager.findViewById(R.id.share_h_list_view)).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) r.add(items.getChildAt(i).findViewById(R.id.mark_horizontal_text));
        return r;
    }

    /** The hot marks shown checked (selected colour) on the camera page. */
    private static List<String> checked(PagerActivity pager) {
        List<String> r = new ArrayList<>();
        for (TextView t : hot(pager)) {
            // A mark counts as checked only when its text colour equals blue_text2 exactly; any
            // other colour means unchecked.
            if (t.getCurrentTextColor() == pager.getResources().getColor(R.color.blue_text2)) r.add(t.getText().toString());
        }
        return r;
    }

    /** A mark as the server sends it. */
    private static Mark mark(long id) throws Exception {
        // The marks come from the same request with an empty keyword and isHot "2", parsed by
        // fastjson; get() throws if no mark has this id.
        return JSON.parseArray(Host.call("/marks", "keyword", "", "isHot", "2"), Mark.class).stream()
                .filter(m -> m.getId() == id).findFirst().get();
    }

    private static MarkCampActivity camp(Mark mark) {
        // The page gets the same "mark" extra Discover puts on the intent it starts.
        return Robolectric.buildActivity(MarkCampActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MarkCampActivity.class).putExtra("mark", mark)).setup().get();
    }

    /** Another client posts a text event, optionally under a mark and an activity. */
    private static void post(JSONObject user, String content, String markIds, String activityId) throws Exception {
        // The form is a flat list of alternating keys and values; a random sendGuid keeps each
        // post distinct, and the coordinates are fixed.
        List<String> form = new ArrayList<>(Arrays.asList("eventType", "TEXT", "content", content, "longitude", "116.4",
                "latitude", "39.9", "sendGuid", UUID.randomUUID().toString()));
        if (markIds != null) form.addAll(Arrays.asList("mark_ids", markIds));
        if (activityId != null) form.addAll(Arrays.asList("activity_id", activityId));
        // The poster's token goes in the query string, not in the form.
        Host.call("/events?token=" + user.getString("token"), form.toArray(new String[0]));
    }

    /** Taps QZone in the open share dialog and gives the text intent its screen hands on, here to the chooser. */
    private static Intent share(FragmentActivity activity) throws Exception {
        DialogFragment dialog = null;
        // The last DialogFragment found wins; the open share dialog is expected to be the only
        // one.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) dialog = (DialogFragment) f;
        }
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.social_share_qzone).performClick();
        Host.run(100);
        Activity qq = Host.next();
        assertTrue(qq instanceof QQShareActivity);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With no QQ app to take it, the share is handed to the system chooser, and the text
        // intent is inside its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction()); // no QQ app on the device
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /** Scrolls to the end, pulls the footer up and lets go. */
    private static void pullUp(ListView list) {
        // Selecting the last row brings the footer into view before the drag.
        list.setSelection(list.getCount() - 1);
        Host.run(10);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 900 and moves up 200 pixels every 20 ms to y 300, a 600 pixel
        // pull, then lifts there.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 700, 0)); // the list takes the drag from the row
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    /** The mark titles Discover shows, in list order. */
    private static List<String> titles(ListView list) {
        List<String> r = new ArrayList<>();
        // Only laid-out rows are read, and rows without item_discover_0_content, such as the
        // label, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.item_discover_0_content);
            if (t != null) r.add(t.getText().toString());
        }
        return r;
    }

    /**
     * Returns the first laid-out Discover row whose title matches, or null, on which the caller's
     * click would throw.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.item_discover_0_content);
            if (t != null && title.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** A text view showing exactly this text inside the view, or null. */
    private static TextView shown(View view, String text) {
        // Depth-first search: this view first, then its children in order, returning the first
        // match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView t = shown(((ViewGroup) view).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
