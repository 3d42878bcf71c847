/*
 * Runs the account flows end to end under Robolectric by clicking and typing in the real
 * activities: password reset from login, registration from the guide screen with avatar capture
 * and crop, a photo result after the screen is recreated, logout from settings, forced logout on a
 * refused token or on a second login elsewhere, field checks before any request, and how error
 * replies become toasts. Results are checked on screen and against Host.server, whose lastCode
 * gives the latest code sent to a number and whose Host.call replies come from direct requests.
 * setUp calls Host.device before every test, and assertLoggedOut collects the checks that every
 * logout path must pass.
 */
package com.lanlatra.him;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanlatra.him.activity.GuideActivity;
import com.lanlatra.him.activity.LoginActivity;
import com.lanlatra.him.activity.PagerActivity;
import com.lanlatra.him.activity.RegActivity;
import com.lanlatra.him.activity.SettingsActivity;
import com.lanlatra.him.constant.URLConstant;
import com.lanlatra.him.event.UserEvent;
import com.lanlatra.him.fragment.RegFragmentThird;
import com.lanlatra.him.net.changer.RegChanger;
import com.lanlatra.him.net.controller.WeChatEngine;
import com.lanlatra.him.service.WeChatService;
import com.lanlatra.him.utils.App;
import com.lanlatra.him.wrapper.JHResponseHandler;
import com.lanlatra.him.wrapper.MAsyncHttpClient;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        Host.device();
    }

    @Test
    public void resetsForgottenPasswordFromLogin() throws Exception {
        // The account already exists with its old password before the login screen opens.
        Host.user("13800000011", "old123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_telPhone, "13800000011");
        login.findViewById(R.id.login_forget).performClick();
        // Time advances so the forgot-password step can show; the number typed on login must carry
        // over to it.
        Host.run(500);
        assertEquals("13800000011", text(login, R.id.login_telPhone));
        login.findViewById(R.id.login_phone_submit).performClick();
        // The code field appearing shows that the code request succeeded.
        assertTrue(Host.await(() -> login.findViewById(R.id.login_reset_authCode) != null));
        String first = Host.server.lastCode("13800000011");
        // resend after the countdown: a new code is sent, and the reset takes it
        Host.run(61000);
        login.findViewById(R.id.resend_auth_code).performClick();
        // Waits until the server holds a code different from the first one, which shows the resend
        // reached it.
        assertTrue(Host.await(() -> !first.equals(Host.server.lastCode("13800000011"))));
        type(login, R.id.login_reset_authCode, Host.server.lastCode("13800000011"));
        type(login, R.id.login_new_pwd, "new456");
        login.findViewById(R.id.login_password_submit).performClick();
        // The login form coming back marks the end of the reset.
        assertTrue(Host.await(() -> login.findViewById(R.id.login_submit) != null));
        assertEquals(login.getString(R.string.change_password_success), Host.toast());
        // Logging in with the new password directly shows that the server accepted the change.
        assertTrue(Host.call("/users/login", "telPhone", "13800000011", "password", "new456", "loginMode", "byPhone",
                "device", "Android", "deviceToken", "").contains("token"));
    }

    @Test
    public void registersNewUserFromGuide() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Host.tap(guide.findViewById(R.id.guide_reg));
        Activity reg = Host.next();
        assertTrue(reg instanceof RegActivity);
        // the user agreement opens in a browser
        reg.findViewById(R.id.reg_phone_protocol).performClick();
        // The agreement link does not open a screen in the app; it starts an ACTION_VIEW intent
        // for the agreement page.
        Intent browser = shadowOf(reg).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.app.example/user_protocol.html", browser.getDataString());

        type(reg, R.id.reg_phone, "13800000012");
        reg.findViewById(R.id.reg_phone_submit).performClick();
        assertTrue(Host.await(() -> reg.findViewById(R.id.reg_authCode) != null));
        String first = Host.server.lastCode("13800000012");
        // resend after the countdown: a new code is sent
        Host.run(61000);
        reg.findViewById(R.id.reg_resend_authCode).performClick();
        assertTrue(Host.await(() -> !first.equals(Host.server.lastCode("13800000012"))));
        // Right after a resend the button stops accepting clicks, because its countdown has
        // started again.
        assertFalse(reg.findViewById(R.id.reg_resend_authCode).isClickable());
        type(reg, R.id.reg_authCode, Host.server.lastCode("13800000012"));
        type(reg, R.id.reg_password, "pass123");
        reg.findViewById(R.id.reg_password_submit).performClick();
        assertTrue(Host.await(() -> reg.findViewById(R.id.reg_avatar) != null));

        // avatar: the camera from the pick dialog writes its photo, then the crop screen's bitmap
        reg.findViewById(R.id.reg_avatar).performClick();
        // Item 1 of the pick dialog is the camera choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity screen = shadowOf(reg);
        ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
        // One byte is written to the camera's output URI, so a file exists there when the result
        // arrives.
        try (OutputStream out = reg.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(1);
        }
        // The camera result carries no data intent, so the screen has to find the photo through
        // the output URI it chose.
        screen.receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop screen answers with a 200 x 200 bitmap in the "data" extra.
        screen.receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        // the screen goes to the background and comes back: the avatar still shows a live picture
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(reg);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(reg);
        Host.run(10);
        // The avatar bitmap must not be recycled after a pause and resume.
        assertFalse(((BitmapDrawable) ((ImageView) reg.findViewById(R.id.reg_avatar)).getDrawable()).getBitmap().isRecycled());

        type(reg, R.id.reg_name, "Lan");
        reg.findViewById(R.id.reg_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gender_picker_female).performClick();
        assertEquals(reg.getString(R.string.female), text(reg, R.id.reg_gender));
        reg.findViewById(R.id.reg_birthday).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(100);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.reg_submit).getVisibility());
        reg.findViewById(R.id.reg_submit).performClick();

        // Submitting closes the registration screen, opens PagerActivity, finishes the guide, and
        // names the database "now" plus the phone number.
        assertTrue(Host.await(reg::isFinishing));
        assertTrue(Host.next() instanceof PagerActivity);
        assertTrue(guide.isFinishing());
        assertEquals("now13800000012", BaseApplication.mDbName);
        // A fresh login returns the stored profile, which shows the name, gender and avatar all
        // reached the server.
        JSONObject user = new JSONObject(Host.call("/users/login", "telPhone", "13800000012", "password", "pass123",
                "loginMode", "byPhone", "device", "Android", "deviceToken", ""));
        assertEquals("Lan", user.getString("userName"));
        assertEquals(reg.getString(R.string.female), user.getString("gender"));
        assertTrue(user.has("avatarThumbUrl"));
    }

    /** J4.3: the system makes the registration screen anew while the camera is open; the photo still goes to cropping. */
    @Test
    public void avatarPhotoReachesRecreatedScreen() throws Exception {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        // Goes straight to the avatar step, skipping phone and password.
        reg.replaceFragment(R.id.fragment_reg, new RegFragmentThird()); // the avatar step
        Host.run(500);
        reg.findViewById(R.id.reg_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent camera = shadowOf(reg).getNextStartedActivityForResult().intent;
        try (OutputStream out = reg.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(1);
        }
        // The camera result goes to the new instance, which still knows where the photo was
        // written, so cropping follows.
        RegActivity again = Host.recreate(reg);
        shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", shadowOf(again).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void logsOutFromSettings() throws Exception {
        String token = Host.login("13800000013").getString("token");
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class).setup().get();
        Host.next();
        // Logout waits until WeChatEngine reports status 2.
        assertTrue(Host.await(() -> WeChatEngine.getInstance().getConnStatus() == 2));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_logout).performClick();
        // The second choice of the confirm dialog goes ahead with the logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.base_alert_dialog_choice_button2).performClick();
        assertTrue(Host.await(settings::isFinishing));
        assertLoggedOut(pager);
        // The server answers the old token with error code 20105, so the logout reached it.
        assertTrue(Host.call("/users/chatserver?token=" + token).contains("20105"));
    }

    @Test
    public void rejectedTokenLogsOut() throws Exception {
        String token = Host.login("13800000014").getString("token");
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class).setup().get();
        Host.next();
        assertTrue(Host.await(() -> WeChatEngine.getInstance().getConnStatus() == 2));
        // the server drops the token; the feed's first refresh (800 ms after opening) is refused
        Host.call("/users/logout?token=" + token);
        Host.fix();
        Host.run(1000);
        assertTrue(Host.await(pager::isFinishing));
        // The forced logout shows the server's message as a toast.
        assertEquals("please log in again", Host.toast());
        assertLoggedOut(pager);
    }

    @Test
    public void secondLoginElsewhereKicksThisClient() throws Exception {
        Host.login("13800000015");
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class).setup().get();
        Host.next();
        assertTrue(Host.await(() -> WeChatEngine.getInstance().getConnStatus() == 2));
        // A direct login to the same account gets a new token and chatGuid, as a second device
        // would.
        JSONObject other = new JSONObject(Host.call("/users/login", "telPhone", "13800000015", "password", "123456",
                "loginMode", "byPhone", "device", "Android", "deviceToken", ""));
        Socket socket = Host.socket().connect();
        try {
            // Registering on the chat socket with the other login's credentials makes the server
            // kick this client.
            socket.emit("him", new JSONObject().put("cmd", "REG").put("data",
                    new JSONObject().put("token", other.getString("token")).put("chatGuid", other.getString("chatGuid"))));
            assertTrue(Host.await(pager::isFinishing));
            assertEquals("this account has logged in on another device", Host.toast());
            assertLoggedOut(pager);
        } finally {
            socket.close();
        }
    }

    @Test
    public void registrationRejectsBadFieldsBeforeAsking() throws Exception {
        RegActivity reg = Robolectric.buildActivity(RegActivity.class).setup().get();
        // A ten-digit number fails the format check, so no code is requested (checked on the next
        // lines).
        type(reg, R.id.reg_phone, "1380000001");
        reg.findViewById(R.id.reg_phone_submit).performClick();
        assertEquals(reg.getString(R.string.error_format_phone_num), Host.toast());
        assertNull(Host.server.lastCode("1380000001"));
        type(reg, R.id.reg_phone, "13800000016");
        reg.findViewById(R.id.reg_phone_submit).performClick();
        assertTrue(Host.await(() -> reg.findViewById(R.id.reg_authCode) != null));
        String code = Host.server.lastCode("13800000016");
        // Four characters of the code fail the code check; later a five-character password fails
        // the password check.
        type(reg, R.id.reg_authCode, code.substring(0, 4));
        type(reg, R.id.reg_password, "pass123");
        reg.findViewById(R.id.reg_password_submit).performClick();
        assertEquals(reg.getString(R.string.error_format_auth_code), Host.toast());
        type(reg, R.id.reg_authCode, code);
        type(reg, R.id.reg_password, "pass1");
        reg.findViewById(R.id.reg_password_submit).performClick();
        assertEquals(reg.getString(R.string.error_format_password), Host.toast());
        Host.run(500);
        // Neither failure moves the screen on to the avatar step.
        assertNull(reg.findViewById(R.id.reg_avatar));
        // The code is unchanged, so no new code was requested during the failed attempts.
        assertEquals(code, Host.server.lastCode("13800000016"));
    }

    @Test
    public void errorRepliesShowTheirMessage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A one-element array so the anonymous subscriber can count events.
        int[] userEvents = {0};
        Object subscriber = new Object() {
            public void onEvent(UserEvent event) {
                userEvents[0]++;
            }
        };
        EventBus.getDefault().register(subscriber);
        // not a 500: the network error, whatever the body
        assertEquals(app.getString(R.string.network_error), fail(URLConstant.server + "/users/nothing"));
        // 500 with errMessage and an errCode other than 20105: the message only
        Host.user("13800000017", "secret1");
        // The already-registered reply shows its message only.
        assertEquals("this phone is already registered",
                fail(h -> new RegChanger().getAuthCode("13800000017", h)));
        // No UserEvent was posted, so this error did not log the user out.
        assertEquals(0, userEvents[0]);
        // 500 with data.errMessage (and without any message: no toast)
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", x -> {
            byte[] body = (x.getRequestURI().getPath().equals("/data") ? "{\"data\":{\"errMessage\":\"busy\"}}"
                    : "{\"data\":{}}").getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(500, body.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        });
        other.start();
        try {
            String base = "http://127.0.0.1:" + other.getAddress().getPort();
            assertEquals("busy", fail(base + "/data"));
            // Clearing the toasts first means a null result can only come from this request.
            ShadowToast.reset();
            assertNull(fail(base + "/empty"));
        } finally {
            other.stop(0);
            EventBus.getDefault().unregister(subscriber);
        }
    }

    private interface Request {
        void send(JHResponseHandler handler);
    }

    /** Sends the request as the app does; once it has failed, the latest toast's text (null if none). */
    private static String fail(Request request) throws Exception {
        boolean[] failed = {false};
        // The sender can be null because the constructor ignores it.
        request.send(new JHResponseHandler(null) {
            @Override
            public void onFailure(JSONObject errorResponse) {
                failed[0] = true;
            }
        });
        // Returns only after the failure callback has run, so ErrorCatcher has already handled the
        // reply.
        assertTrue(Host.await(() -> failed[0]));
        return ShadowToast.getLatestToast() == null ? null : Host.toast();
    }

    private static String fail(String url) throws Exception {
        // Posts through MAsyncHttpClient, the client the app itself uses.
        return fail(h -> new MAsyncHttpClient().post(url, h));
    }

    private static void assertLoggedOut(PagerActivity pager) throws Exception {
        assertTrue(pager.isFinishing());
        Intent guide = shadowOf(pager).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // The guide starts with FLAG_ACTIVITY_NEW_TASK set.
        assertNotEquals(0, guide.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertFalse(BaseApplication.mLogged);
        assertNull(BaseApplication.mUser);
        assertNull(BaseApplication.mDbName);
        // The chat service is stopped at logout.
        assertEquals(WeChatService.class.getName(),
                shadowOf(pager.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The saved user under "now" is cleared to an empty string, not removed.
        assertEquals("", App.getSharedPreferences("now").getString("user", null));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
