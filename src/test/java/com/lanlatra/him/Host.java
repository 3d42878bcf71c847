package com.lanlatra.him;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.him.constant.CacheConstant;
import com.lanlatra.him.constant.GlobalConstant;
import com.lanlatra.him.constant.URLConstant;
import com.lanlatra.him.dao.proxy.BaseDBProxy;
import com.lanlatra.him.net.changer.LoginChanger;
import com.lanlatra.him.net.controller.WeChatEngine;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;
import stub.backend.Server;

/**
 * The host's part under Robolectric: the backend stand-in, the main looper, and the activities and
 * services the app starts (Robolectric only records startActivity and startService).
 */
public final class Host {

    /**
     * There is one backend for the whole JVM, started lazily by backend() and never stopped here,
     * so users and events persist across tests. socket(), stored() and user() read it directly.
     */
    public static Server server;

    private Host() {
    }

    /**
     * A fresh device for each test: a mounted SD card holding the app's cache folder (the image
     * loader makes it where the storage permission is granted), and the process-wide state that
     * Robolectric keeps between tests (the app's statics and the default event bus) cleared.
     */
    public static void device() throws Exception {
        // The chat engine singleton is read from its static field "instance" by reflection; it is
        // null when no earlier test created one.
        Field engine = WeChatEngine.class.getDeclaredField("instance");
        engine.setAccessible(true);
        WeChatEngine chat = (WeChatEngine) engine.get(null);
        if (chat != null) {
            // the last test's chat connection settles, then goes
            await(() -> chat.getConnStatus() != chat.CONNECTING, 40);
            try {
                chat.disconnect();
            } catch (IllegalArgumentException gone) {
                // its Wi-Fi receiver went with the last test's application
            }
        }
        // With these cleared, a test has no location fix unless it calls fix();
        // emptyPostOrNoFixIsNotSent depends on this.
        System.clearProperty("location.longitude");
        System.clearProperty("location.latitude");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the app keeps the card's paths from the first test, so each test's card is that folder
        ShadowEnvironment.setExternalStorageDirectory(new File(CacheConstant.PICTURE_DIRECTORY).getParentFile().toPath());
        // After the first test the folder already exists, and mkdirs then simply returns false.
        new File(CacheConstant.CACHE_PATH).mkdirs();
        // This returns the app to the logged-out state; LoginTest checks that mUser stays null and
        // that mDbName is set only by a login.
        BaseApplication.mLogged = false;
        BaseApplication.mUser = null;
        BaseApplication.mDbName = null;
        BaseDBProxy.clearDao();
        GlobalConstant.mMarkBeans = null;
        GlobalConstant.mHotMarkBeans = null;
        GlobalConstant.mActivity = null;
        GlobalConstant.mMark = null;
        // Nulling the field makes EventBus.getDefault() build a new bus, so subscribers left
        // registered by the last test's activities get no events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // backend() runs last so that URLConstant.server is reset even when the previous test
        // changed it, as the failed-send test does.
        backend();
    }

    /** The device's location fix, which the location stand-in reads. */
    public static void fix() {
        // latest() in PostTest queries the feed with these same coordinates.
        System.setProperty("location.longitude", "116.4");
        System.setProperty("location.latitude", "39.9");
    }

    /** Starts the backend stand-in once on a free port and points the app's server and feedback settings at it. */
    public static Server backend() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, and server.port() reports the one it bound.
            server = Server.start(0);
        }
        URLConstant.server = "http://127.0.0.1:" + server.port() + "/v1";
        System.setProperty("feedback.server", "http://127.0.0.1:" + server.port());
        return server;
    }

    /** Registers a user at the backend as the registration screens do, and gives its login reply. */
    public static JSONObject user(String phone, String password) throws Exception {
        call("/users/getidentifier", "telPhone", phone);
        call("/users/valididentifier", "telPhone", phone, "identifier", server.lastCode(phone), "password", password);
        // The user name takes the phone's digits from index 7 on, so "13800000001" gives "u0001".
        // The phone therefore needs at least 8 characters.
        call("/users/register", "telPhone", phone, "password", password, "userName", "u" + phone.substring(7),
                "gender", "男", "birthday", "586972800", "device", "Android");
        // The reply body must be JSON, otherwise the JSONObject constructor throws.
        return new JSONObject(call("/users/login", "telPhone", phone, "password", password, "loginMode", "byPhone",
                "device", "Android", "deviceToken", ""));
    }

    /** A user who has logged in before: stored as the login screen stores it. */
    public static JSONObject login(String phone) throws Exception {
        JSONObject user = user(phone, "123456");
        // Storing the reply the way the login screen does lets the next PagerActivity start as a
        // logged-in user.
        LoginChanger.getInstance().autoLoginStore(user);
        return user;
    }

    /** Another client's socket.io connection to the chat server, not yet connected. */
    public static Socket socket() throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives this socket its own connection rather than a shared manager, reconnection
        // off keeps a dropped socket dropped, and WebSocket alone skips the polling transport.
        options.forceNew = true;
        options.reconnection = false;
        options.transports = new String[] {WebSocket.NAME};
        return IO.socket("http://127.0.0.1:" + server.chatPort(), options);
    }

    /** The backend's own records by id ("events", "users"), for states no call can make. */
    @SuppressWarnings("unchecked")
    public static Map<Long, com.alibaba.fastjson.JSONObject> stored(String what) throws Exception {
        // `what` must name a field of Server or this throws NoSuchFieldException. The map returned
        // is the field itself, so changes made through it change the backend's state.
        Field records = Server.class.getDeclaredField(what);
        records.setAccessible(true);
        return (Map<Long, com.alibaba.fastjson.JSONObject>) records.get(server);
    }

    /** The laid-out feed row showing this content, scrolled into view, or null. */
    public static View row(Activity pager, String content) {
        // A ListView has children only for rows on screen, so each position is selected and the
        // looper run to lay it out before the visible children are searched. The first matching
        // child wins.
        ListView list = pager.findViewById(R.id.event_list_view);
        for (int i = 0; i < list.getCount(); i++) {
            list.setSelection(i);
            run(10);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView text = list.getChildAt(c).findViewById(R.id.item_event_text_content);
                if (text != null && content.equals(text.getText().toString())) {
                    return list.getChildAt(c);
                }
            }
        }
        return null;
    }

    /** A form POST to the backend, as another client would send it. */
    public static String call(String path, String... form) throws Exception {
        // Arguments alternate key then value, and an odd count overruns the array. Only values are
        // URL-encoded, so ("content", "a b") gives "content=a+b".
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        // The URL follows URLConstant.server, so it also picks up backend() resets and any test's
        // change.
        HttpURLConnection c = (HttpURLConnection) new URL(URLConstant.server + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // For a non-200 status the error stream is read, so the caller gets the server's error
        // body instead of an IOException.
        try (InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The text of the last toast (the app's toasts carry their own view). */
    public static String toast() {
        // A toast must already have been shown. Its text is read from the app's own toast layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
    }

    /** A finger's tap: down and up on the view, then the main looper runs. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at (1,1), 50 ms apart with no move between them, form a click. run(100) then
        // lets the posted click handlers run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        run(100);
    }

    /** Runs the main looper for the given clock time. */
    public static void run(long millis) {
        // The main looper is paused under Robolectric; idleFor moves its clock on and runs every
        // message that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (network replies arrive on it), within about 30 s. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // 1200 tries of 25 ms looper time plus 25 ms real sleep make the roughly 30 s.
        return await(condition, 1200);
    }

    private static boolean await(BooleanSupplier condition, int tries) throws InterruptedException {
        for (int i = 0; i < tries; i++) {
            run(25); // the clock goes on as real time does
            if (condition.getAsBoolean()) {
                return true;
            }
            // The real sleep gives background threads, such as HTTP replies, time to post their
            // results to the looper.
            Thread.sleep(25);
        }
        // This gives false on timeout, and the callers assert on it.
        return false;
    }

    /** The system closes the activity while another app is in front, and makes it anew from its saved state. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        // The state is saved before the destroy, as the system does, and then a new instance of
        // the same class with the same intent is set up and restored from the bundle.
        Bundle state = new Bundle();
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(activity, state);
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
        return (T) Robolectric.buildActivity(activity.getClass(), activity.getIntent()).setup(state).get();
    }

    /** Creates each recorded service, then opens the next recorded activity, or gives null. */
    @SuppressWarnings("unchecked")
    public static Activity next() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        // Started services are created and given onStartCommand(flags 0, startId 1). The loop
        // drains until empty, so services started meanwhile also run.
        while ((intent = app.getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
        intent = app.getNextStartedActivity();
        // Only one activity intent is taken per call, and later ones stay queued. An intent
        // without a component is consumed and gives null.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
