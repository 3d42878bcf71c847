/*
 * Robolectric tests that drive the app's start-up and main screen: the splash routing by stored
 * version code and login flag, the feature and guide pages, the daily picture overlay, push
 * message handling, the rate prompt counter and the back key on the main screen. Every test reads
 * and writes the same private preferences file through prefs(). Activities also see static flags
 * the tests set directly: BaseApplication.mLogged, App.isBackground and PagerActivity.mViewPager.
 * splash() is the shared entry point: it builds the splash, lets its delayed step run and hands
 * back the intent it started, which a test may then build itself.
 */
package com.lanlatra.him;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.lanlatra.him.activity.FeaturesActivity;
import com.lanlatra.him.activity.GuideActivity;
import com.lanlatra.him.activity.PagerActivity;
import com.lanlatra.him.activity.SplashActivity;
import com.lanlatra.him.constant.CacheConstant;
import com.lanlatra.him.event.SlidingEvent;
import com.lanlatra.him.fragment.SlidingFragment;
import com.lanlatra.him.utils.App;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

import stub.backend.Server;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Host.device() runs before every test method, before any activity in it is built.
     */
    @Before
    public void setUp() throws Exception {
        Host.device();
    }

    /**
     * Every key the tests check (version_code, logged, has_market, market) lives in this one file,
     * so a value committed here is what the next activity built in the same test reads.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("now", Context.MODE_PRIVATE);
    }

    /** Opens the splash, lets its second pass and gives the screen it routed to (not yet opened). */
    private static Intent splash() {
        // The splash does not route during setup(); only after Host.run(1000) has it finished and
        // started a screen, which is why the finish check comes after the run.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.run(1000);
        assertTrue(splash.isFinishing());
        // The intent is taken off the application shadow's started list, so it is consumed:
        // Robolectric only records it, and a later splash() call will not return it again.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        // Screens are compared by the component's class name, so the intent must be explicit; one
        // with no component would throw here.
        return intent.getComponent().getClassName();
    }

    /** A user who has used the app before: stored, with the logged flag the last run left. */
    private static void loggedIn(String phone) throws Exception {
        Host.login(phone);
        // commit() writes synchronously, so the flag is stored before the next activity is built
        // and reads it.
        prefs().edit().putBoolean("logged", true).commit();
    }

    /** Robolectric draws no frames: one drawing pass of the overlay's container, as the display would run. */
    private static void frame(Activity activity) {
        View container = activity.findViewById(R.id.fragment_pager);
        // The bitmap takes the container's laid-out size; a container of zero width or height
        // would make createBitmap throw instead of drawing.
        container.draw(new Canvas(Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, so a field
        // declared in a parent class throws NoSuchFieldException; it is used here to reach the
        // push agent's handlers and its enabled flag.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * With no version_code stored the splash sends the user to the feature pages and stores 7 at
     * once, before they are shown. The submit button is visible only on page index 3, and leaving
     * that page hides it again.
     */
    @Test
    public void firstRunShowsFeaturePagesThenGuide() throws Exception {
        Intent features = splash();
        assertEquals(FeaturesActivity.class.getName(), screen(features));
        assertEquals(7, prefs().getInt("version_code", -1));

        Activity activity = Robolectric.buildActivity(FeaturesActivity.class, features).setup().get();
        ViewPager pager = activity.findViewById(R.id.features_pager);
        View submit = activity.findViewById(R.id.features_submit);
        assertEquals(View.INVISIBLE, submit.getVisibility());
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, submit.getVisibility());
        // Moving the pager also checks the matching dot, so page 3 selects features_point_3.
        assertEquals(R.id.features_point_3, ((RadioGroup) activity.findViewById(R.id.features_point_group)).getCheckedRadioButtonId());
        pager.setCurrentItem(2);
        assertEquals(View.INVISIBLE, submit.getVisibility());
        pager.setCurrentItem(3);
        // No user is logged in here, so submit leads to the guide; the upgrade test taps the same
        // button as a logged-in user and reaches the main screen instead.
        Host.tap(submit);
        assertTrue(activity.isFinishing());
        Activity guide = Host.next();
        assertTrue(guide instanceof GuideActivity);
        ViewPager pages = guide.findViewById(R.id.guide_pager);
        pages.setCurrentItem(3); // the guide's fourth and last image
        assertEquals(3, pages.getCurrentItem());
    }

    /**
     * A stored code equal to the current one skips the feature pages; the logged flag alone then
     * picks the guide (absent) or the main screen (set by loggedIn).
     */
    @Test
    public void splashRoutesKnownVersionByLoginState() throws Exception {
        prefs().edit().putInt("version_code", 7).commit();
        assertEquals(GuideActivity.class.getName(), screen(splash()));

        loggedIn("13900000001");
        assertEquals(PagerActivity.class.getName(), screen(splash()));

        // brought back to the front from another screen: it just closes
        Intent front = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, front).setup().get();
        Host.run(1000);
        assertTrue(splash.isFinishing());
        // The activity's own started list is checked, so no screen at all was started by the
        // splash when it came back to the front.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * A stored code below the current one (5) shows the features again, stores 7 and clears
     * has_market; a stored code above it (9) goes straight to the main screen, stores 7 and leaves
     * has_market as it was.
     */
    @Test
    public void checkVersionUpgradeRunsUpdateDowngradeSkipsFeatures() throws Exception {
        loggedIn("13900000002");
        // upgrade 5 -> 7: features again, update resets the rating prompt, then the main screen
        prefs().edit().putInt("version_code", 5).putBoolean("has_market", true).commit();
        Intent features = splash();
        assertEquals(FeaturesActivity.class.getName(), screen(features));
        assertEquals(7, prefs().getInt("version_code", -1));
        assertFalse(prefs().getBoolean("has_market", true));
        Activity activity = Robolectric.buildActivity(FeaturesActivity.class, features).setup().get();
        ((ViewPager) activity.findViewById(R.id.features_pager)).setCurrentItem(3);
        Host.tap(activity.findViewById(R.id.features_submit));
        // For a logged-in user the last feature page leads to the main screen instead of the
        // guide.
        assertEquals(PagerActivity.class.getName(), screen(shadowOf(activity).getNextStartedActivity()));

        // downgrade 9 -> 7: straight to the main screen, the lower code stored, no update
        prefs().edit().putInt("version_code", 9).putBoolean("has_market", true).commit();
        assertEquals(PagerActivity.class.getName(), screen(splash()));
        assertEquals(7, prefs().getInt("version_code", -1));
        assertTrue(prefs().getBoolean("has_market", false));
    }

    /** Counts the overlay's SlidingEvent posts, as the feed takes them. */
    public static class Dismissals {
        /**
         * Number of SlidingEvent posts delivered since this object was registered.
         */
        int count;

        /**
         * EventBus 2 finds subscriber methods by the onEvent name and one parameter, so renaming
         * this would silently stop the counting.
         */
        public void onEvent(SlidingEvent event) {
            count++;
        }
    }

    /**
     * The cached picture is deleted first so the splash has to download it from the server started
     * on port 80; the saved version code equals the current one and the user is logged in, so the
     * splash leads to the main screen, which then shows the overlay.
     */
    @Test
    public void dailyPictureDownloadsShowsAndSaves() throws Exception {
        File cached = new File(CacheConstant.SLIDING_PICTURE);
        File temp = new File(CacheConstant.SLIDING_PICTURE_TEMP);
        cached.delete();
        Server pictures = Server.start(80); // http://app.example resolves to 127.0.0.1 (stubs/hosts)
        try {
            loggedIn("13900000003");
            prefs().edit().putInt("version_code", 7).commit();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertTrue(Host.await(cached::exists));
            // The finished download leaves the temp file in place, and the cached copy must match
            // its length exactly.
            assertEquals(temp.length(), cached.length());
            assertTrue(((BaseApplication) splash.getApplication()).isSlidingDownloaded);
            Host.run(1000);

            PagerActivity pager = (PagerActivity) Host.next();
            assertTrue(pager.getSupportFragmentManager().findFragmentById(R.id.fragment_pager) instanceof SlidingFragment);
            assertNotNull(((ImageView) pager.findViewById(R.id.sliding_picture)).getDrawable());

            File saveDir = new File(CacheConstant.SAVE_DIRECTORY);
            // Counting the files beforehand lets the check hold whether the save directory exists
            // or already holds pictures from earlier runs.
            int before = saveDir.exists() ? saveDir.list().length : 0;
            pager.findViewById(R.id.sliding_save).performClick();
            Host.run(100);
            assertEquals(pager.getString(R.string.save_success), Host.toast());
            assertEquals(before + 1, saveDir.list().length);
            Dismissals dismissed = new Dismissals();
            EventBus.getDefault().register(dismissed);
            // The subscriber is registered before the overlay's timer runs out, so the dismissal
            // it posts is counted.
            Host.run(6100); // the overlay slides out by itself
            frame(pager);
            Host.run(400);
            frame(pager);
            // The count is sampled after two drawing passes, by which time the close has been
            // posted; the third pass must not post it again.
            int dismissals = dismissed.count;
            frame(pager); // its arrow still moves, so the display draws again before it is removed
            Host.run(10);
            assertEquals(dismissals, dismissed.count); // the close is announced once
            assertNull(pager.getSupportFragmentManager().findFragmentById(R.id.fragment_pager));
        } finally {
            // The server is stopped and both files are removed even when an assertion fails.
            pictures.stop();
            // other tests' main screens open without the overlay
            cached.delete();
            temp.delete();
        }
    }

    /**
     * Messages are fed straight into the handler objects the push agent holds, read by reflection,
     * instead of arriving over the network; mLogged is set so the handlers act as for a logged-in
     * user away from the app.
     */
    @Test
    public void pushMessageToastsAndNotificationOpensMain() throws Exception {
        loggedIn("13900000004");
        BaseApplication.mLogged = true; // the app runs in the background
        Application app = RuntimeEnvironment.getApplication();
        PushAgent agent = PushAgent.getInstance(app);
        UMessage msg = new UMessage();
        msg.title = "Now";
        msg.text = "a new message";
        msg.custom = "hello";

        // custom message: a toast with its payload
        ((UmengMessageHandler) field(agent, "mMessageHandler")).dealWithCustomMessage(app, msg);
        Host.run(10);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // notification tapped: the main screen opens and push goes off while it is in front
        Notification notification = ((UmengMessageHandler) field(agent, "mMessageHandler")).getNotification(app, msg);
        assertEquals("Now", shadowOf(notification).getContentTitle());
        // Sending the notification's content intent must open the main screen, and once it is in
        // front the agent's mEnabled flag is false.
        notification.contentIntent.send();
        assertTrue(Host.next() instanceof PagerActivity);
        assertFalse((Boolean) field(agent, "mEnabled"));

        // custom action click: a toast
        msg.custom = "go";
        ((UmengNotificationClickHandler) field(agent, "mNotificationClickHandler")).dealWithCustomAction(app, msg);
        assertEquals("go", ShadowToast.getTextOfLatestToast());
    }

    /** Brings the main screen back to the front of a logged-in user; gives the prompt shown, or null. */
    private static Dialog returnToMain() {
        // Clearing the dialog shadow first keeps a prompt from an earlier call from being reported
        // again.
        ShadowDialog.reset();
        BaseApplication.mLogged = true;
        // Both flags are set on every call so each build of the main screen counts as a logged-in
        // user's return from the background.
        App.isBackground = true;
        Robolectric.buildActivity(PagerActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that exists but has already been dismissed counts as no prompt.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * The stored market value is the number of the coming return: a fresh user's return is count 1
     * and leaves 2. A prompt appears when the count is 7 or 7 plus 80 (87); "later" moves on to 88
     * with has_market still false, so the next return shows nothing. After "rate now" sets
     * has_market, a return at 87 shows nothing and the counter stays at 87.
     */
    @Test
    public void ratePromptAtSeventhAndEveryEightiethReturnUntilYes() throws Exception {
        loggedIn("13900000005");
        assertNull(returnToMain()); // count 1
        assertEquals(2, prefs().getInt("market", 0));

        prefs().edit().putInt("market", 87).commit();
        Dialog dialog = returnToMain();
        assertNotNull(dialog);
        dialog.findViewById(R.id.base_alert_dialog_choice_button1).performClick(); // later
        assertEquals(88, prefs().getInt("market", 0));
        assertFalse(prefs().getBoolean("has_market", false));
        assertNull(returnToMain());

        prefs().edit().putInt("market", 7).commit();
        dialog = returnToMain();
        assertNotNull(dialog);
        dialog.findViewById(R.id.base_alert_dialog_choice_button2).performClick(); // rate now
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other screens may have been started while the main screen was built, so the loop skips
        // them until the VIEW intent; if none was started the loop meets null and throws.
        while (!Intent.ACTION_VIEW.equals(market.getAction())) {
            market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("market://details?id=com.lanlatra.him", market.getDataString());
        assertTrue(prefs().getBoolean("has_market", false));

        prefs().edit().putInt("market", 87).commit();
        assertNull(returnToMain());
        assertEquals(87, prefs().getInt("market", 0));
    }

    /**
     * From page 0 the back key only moves to page 1. On page 1 the first press shows a toast; a
     * second press after Host.run(1900) counts as a new first press, and the next press within the
     * window starts the home screen while the main screen stays unfinished.
     */
    @Test
    public void backOnMainGoesToFeedThenAsksThenLeavesHome() throws Exception {
        loggedIn("13900000006");
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class).setup().get();
        PagerActivity.mViewPager.setCurrentItem(0);
        ShadowToast.reset();
        pager.onBackPressed();
        assertEquals(1, PagerActivity.mViewPager.getCurrentItem());
        assertNull(ShadowToast.getLatestToast());

        pager.onBackPressed();
        assertEquals(pager.getString(R.string.back_toast), Host.toast());
        Host.run(1900); // too slow: the count starts over
        // The started list is cleared so only intents started by the presses that follow are seen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        pager.onBackPressed();
        assertNull(shadowOf(pager).getNextStartedActivity());
        pager.onBackPressed();
        Intent home = shadowOf(pager).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(pager.isFinishing());
    }
}
