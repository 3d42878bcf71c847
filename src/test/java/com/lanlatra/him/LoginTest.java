package com.lanlatra.him;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.lanlatra.him.activity.GuideActivity;
import com.lanlatra.him.activity.LoginActivity;
import com.lanlatra.him.activity.PagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        Host.device();
    }

    @Test
    public void logsInFromGuideAndOpensPager() throws Exception {
        // The user must exist at the backend before the screen logs in with the same phone and
        // password.
        Host.user("13800000001", "secret1");
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Host.tap sends real touch events, and Host.next() then opens the LoginActivity the guide
        // asked to start.
        Host.tap(guide.findViewById(R.id.guide_login));
        Activity login = Host.next();
        assertTrue(login instanceof LoginActivity);
        ((EditText) login.findViewById(R.id.login_telPhone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_submit).performClick();
        // The login reply comes from the network, so the looper is driven until the screen
        // finishes.
        assertTrue(Host.await(login::isFinishing));
        assertTrue(Host.next() instanceof PagerActivity);
        assertTrue(guide.isFinishing());
        // The database name is "now" followed by the phone, as set by a successful login.
        assertEquals("now13800000001", BaseApplication.mDbName);
    }

    @Test
    public void wrongPasswordShowsServerError() throws Exception {
        Host.user("13800000002", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_telPhone)).setText("13800000002");
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong12");
        login.findViewById(R.id.login_submit).performClick();
        // The error comes back in the server's reply, so the toast appears only after the looper
        // has run.
        assertTrue(Host.await(() -> ShadowToast.getLatestToast() != null));
        // The toast shows the server's own message text.
        assertEquals("wrong phone or password", Host.toast());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void rejectsShortPhoneOrPasswordBeforeAsking() throws Exception {
        Host.user("13800000003", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_telPhone)).setText("1380000000");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_submit).performClick();
        // "1380000000" has only 10 digits. The toast is checked without running the looper, so the
        // rejection happens before any request.
        assertEquals(login.getString(R.string.error_format_phone_num), Host.toast());
        ((EditText) login.findViewById(R.id.login_telPhone)).setText("13800000003");
        ((EditText) login.findViewById(R.id.login_password)).setText("secre");
        // "secre" has 5 characters and is rejected by the password format check.
        login.findViewById(R.id.login_submit).performClick();
        assertEquals(login.getString(R.string.error_format_password), Host.toast());
        // Running the looper for 500 ms gives any reply time to arrive; none did, so the screen
        // stays open and no user is set.
        Host.run(500);
        assertTrue(!login.isFinishing());
        assertEquals(null, BaseApplication.mUser);
    }
}
