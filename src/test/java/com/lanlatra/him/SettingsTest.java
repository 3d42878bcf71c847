/*
 * Runs the settings screen end to end under Robolectric, one test per feature: avatar from the
 * album or the camera, nickname, password, push, feedback and market rating. Each test logs in a
 * user of its own, builds SettingsActivity and drives it through clicks, dialogs and results
 * handed back through shadowOf. It then checks the screen, the app's own stored user or the
 * backend's record. Every test reads or changes server state that persists, so each one uses its
 * own phone number; a changed password, name, avatar or push flag then never meets another test's
 * expectations.
 */
package com.lanlatra.him;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlatra.him.activity.PagerActivity;
import com.lanlatra.him.activity.SettingsActivity;
import com.lanlatra.him.constant.CacheConstant;
import com.lanlatra.him.dao.User;
import com.lanlatra.him.net.changer.LoginChanger;
import com.lanlatra.him.utils.App;
import com.lanlatra.him.utils.Base64Coder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test begins from what Host.device() prepares rather than
        // from the previous test's device.
        Host.device();
    }

    /** The logged-in user as the login screen stored it, with the settings screen open on it. */
    private static SettingsActivity settings(String phone) throws Exception {
        // Both logins happen before the activity is built, so the screen is created with a
        // logged-in user already in place.
        Host.login(phone);
        LoginChanger.getInstance().login();
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views can be clicked at once.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        // The view under id must be a TextView, otherwise the cast throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The user's record at the backend, as a fresh login returns it. */
    private static JSONObject server(String phone, String password) throws Exception {
        // The backend's /users/login gives the user a new token on every call, and any later
        // request with the old token fails with errCode 20105. Call this only after the last app
        // request a test waits for, or give the app the new login as turnsPushOffAndOn does.
        return new JSONObject(Host.call("/users/login", "telPhone", phone, "password", password,
                "loginMode", "byPhone", "device", "Android", "deviceToken", ""));
    }

    @Test
    public void opensFromConversationPageAndShowsUser() throws Exception {
        Host.login("13200000001");
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class).setup().get();
        // The click below goes through mConversationFragment's own view, and getView() gives null
        // until the fragment's view is created.
        Host.run(1000);
        pager.mConversationFragment.getView().findViewById(R.id.conversation_settings).performClick();
        // opened without the recorded chat service (nothing here needs it)
        Intent open = shadowOf(pager).getNextStartedActivity();
        // Only the target class is checked. Robolectric records a started activity rather than
        // launching it, so the next line builds it from the recorded intent.
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        assertEquals("13200000001", text(settings, R.id.settings_phone_txt));
        assertEquals("u0001", text(settings, R.id.settings_name_txt));
        assertEquals(settings.getString(R.string.opened), text(settings, R.id.settings_push_txt));
        // close
        settings.findViewById(R.id.settings_back).performClick();
        // Back finishes the screen rather than starting another one.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void changesAvatarFromAlbumThroughCrop() throws Exception {
        SettingsActivity s = settings("13200000002");
        s.findViewById(R.id.settings_avatar).performClick();
        // Position 0 of the avatar dialog's list is the album choice, as the PICK action asserted
        // next shows. Position 1 is the camera, used in the camera test.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // receiveResult finds the request code by the intent it is given, so this same intent
        // object is passed back at the next step.
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals("content://media/1", crop.getData().toString());
        // A 200×200 red bitmap goes back in the "data" extra, the form in which the crop result
        // reaches the screen.
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        shadowOf(s).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The success toast follows the upload round trip, so the test polls for it instead of
        // checking at once.
        assertTrue(Host.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals(s.getString(R.string.change_avatar_success), Host.toast());
        // This is the user object kept under "user" in the "now" preferences, turned back into a
        // User by Base64Coder.objectBase64.
        User stored = (User) Base64Coder.objectBase64(App.getSharedPreferences("now").getString("user", ""));
        JSONObject remote = server("13200000002", "123456");
        assertNotNull(remote.getString("avatarThumbUrl"));
        // The URLs and the id the app stored must be exactly those the backend now holds for the
        // user, which shows the app kept what the upload returned.
        assertEquals(remote.getString("avatarThumbUrl"), stored.getAvatarThumbUrl());
        assertEquals(remote.getString("avatarOriginUrl"), stored.getAvatarOriginUrl());
        // getAvatar_id returns a boxed value, so it is compared as a long.
        assertEquals(remote.getLong("avatar_id"), stored.getAvatar_id().longValue());
    }

    @Test
    public void cropsCameraPictureOnlyWhenTakenAndSaved() throws Exception {
        SettingsActivity s = settings("13200000007");
        File picture = new File(CacheConstant.AVATAR_PICTURE);
        // AVATAR_PICTURE is a fixed path, so a photo left over from an earlier run would make the
        // "taken but not saved" case start a crop. Deleting it first avoids that, and a file that
        // is already absent is fine.
        picture.delete();
        s.findViewById(R.id.settings_avatar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent camera = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // cancelled, then taken but not saved: no crop
        shadowOf(s).receiveResult(camera, Activity.RESULT_CANCELED, null);
        shadowOf(s).receiveResult(camera, Activity.RESULT_OK, null);
        // With no photo at the path, neither a cancel nor an OK result may start a crop.
        assertEquals(null, shadowOf(s).getNextStartedActivityForResult());
        // the camera writes through the Uri it was handed, and the photo is at the path
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = s.getContentResolver().openOutputStream(output)) {
            out.write(1);
        }
        // This shows that the Uri the camera was handed writes to the AVATAR_PICTURE path.
        assertTrue(picture.exists());
        s = Host.recreate(s); // meanwhile the system closes the screen, and makes it anew for the result
        shadowOf(s).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(s).getNextStartedActivityForResult().intent;
        // The recreated screen still crops the file at the fixed path, so finding the photo does
        // not depend on state held by the old instance.
        assertEquals(Uri.fromFile(picture), crop.getData());
    }

    @Test
    public void changesNickname() throws Exception {
        SettingsActivity s = settings("13200000003");
        s.findViewById(R.id.settings_name).performClick();
        Host.run(100);
        // The input is looked up on the activity, not a dialog, so it is part of the activity's
        // own view tree. Its starting text is the current name.
        EditText input = s.findViewById(R.id.data_input_edit);
        assertEquals("u0003", input.getText().toString());
        input.setText("小蓝");
        s.findViewById(R.id.data_input_save).performClick();
        assertTrue(Host.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals("小蓝", text(s, R.id.settings_name_txt));
        // The toast names the new nickname rather than giving a fixed text.
        assertTrue(Host.toast().contains("小蓝"));
        // The backend's setcurrentuser stores userName as sent, so the new name comes back from a
        // new login.
        assertEquals("小蓝", server("13200000003", "123456").getString("userName"));
    }

    @Test
    public void changesPasswordOnlyWithRightOldOne() throws Exception {
        SettingsActivity s = settings("13200000004");
        s.findViewById(R.id.settings_change_password).performClick();
        Host.run(100);
        EditText old = s.findViewById(R.id.settings_old_password);
        EditText neu = s.findViewById(R.id.settings_new_password);
        // too short: refused here, nothing sent
        old.setText("123456");
        neu.setText("abcde");
        s.findViewById(R.id.settings_password_submit).performClick();
        // Five characters are refused here, while the six-character "abcdef" below is accepted, so
        // the length limit lies between the two. The toast is read at once because nothing goes
        // over the network.
        assertEquals(s.getString(R.string.error_format_password), Host.toast());
        // wrong old password: the server's error, the form stays
        old.setText("654321");
        neu.setText("abcdef");
        s.findViewById(R.id.settings_password_submit).performClick();
        // "wrong password" is the errMessage the backend's /users/changepasswd sends with errCode
        // 20104 when oldpasswd does not match. The screen shows the server's text as it is.
        assertTrue(Host.await(() -> "wrong password".equals(Host.toast())));
        assertNotNull(s.findViewById(R.id.settings_old_password));
        // right one
        old.setText("123456");
        // Only the old password changes here; the new field still holds "abcdef" from the previous
        // attempt.
        s.findViewById(R.id.settings_password_submit).performClick();
        assertTrue(Host.await(() -> s.getString(R.string.change_password_success).equals(Host.toast())));
        // After success the password fields leave the activity's view tree, unlike after the
        // refused attempts.
        assertEquals(null, s.findViewById(R.id.settings_old_password));
        // A login with the new password must succeed, which proves the backend changed it;
        // "123456" would now be refused.
        assertEquals("13200000004", server("13200000004", "abcdef").getString("telPhone"));
    }

    @Test
    public void turnsPushOffAndOn() throws Exception {
        SettingsActivity s = settings("13200000005");
        s.findViewById(R.id.settings_push).performClick();
        Host.run(100);
        s.findViewById(R.id.change_push_switch).performClick();
        // The label changes only after the backend accepts the change, so the test polls for it.
        assertTrue(Host.await(() -> s.getString(R.string.closed).equals(text(s, R.id.settings_push_txt))));
        assertEquals(0, server("13200000005", "123456").getInt("isPushOn"));
        // the fresh login above replaced the token: log in again as the app would
        LoginChanger.getInstance().autoLoginStore(server("13200000005", "123456"));
        // This second tap reaches the backend only because the app now holds the token from the
        // login stored just before.
        s.findViewById(R.id.change_push_switch).performClick();
        assertTrue(Host.await(() -> s.getString(R.string.opened).equals(text(s, R.id.settings_push_txt))));
        assertEquals(1, server("13200000005", "123456").getInt("isPushOn"));
    }

    @Test
    public void sendsFeedbackFromForm() throws Exception {
        SettingsActivity s = settings("13200000008");
        Host.tap(s.findViewById(R.id.settings_feedback));
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        ((EditText) form.findViewById(android.R.id.edit)).setText("地图太慢");
        Host.tap(form.getButton(AlertDialog.BUTTON_POSITIVE));
        // lastFeedback() is null until the first feedback arrives, so that is checked before
        // reading content.
        assertTrue(Host.await(() -> Host.server.lastFeedback() != null
                && "地图太慢".equals(Host.server.lastFeedback().getString("content"))));
        assertEquals("com.lanlatra.him", Host.server.lastFeedback().getString("package"));
        // The package and version come from the app, not from the form, so this value has to
        // follow the version the app reports.
        assertEquals("1.0.7", Host.server.lastFeedback().getString("version"));
    }

    @Test
    public void ratesAppInMarket() throws Exception {
        SettingsActivity s = settings("13200000006");
        s.findViewById(R.id.settings_comment).performClick();
        Intent market = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market URI names the app's own package id.
        assertEquals("market://details?id=com.lanlatra.him", market.getDataString());
        // The screen stays open behind the market page.
        assertFalse(s.isFinishing());
    }
}
