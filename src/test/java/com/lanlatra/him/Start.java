/*
 * Brings the backend up and points the app's server URL and feedback address at it before
 * launching anything. It then launches the app and follows each screen it opens in turn until none
 * is left. Finally it dumps the visible texts of the last screen and always stops the backend,
 * whether the run succeeds or fails.
 */
package com.lanlatra.him;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlatra.him.constant.URLConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.backend.Server;

/**
 * The start: hosts the app under Robolectric. It starts the backend stand-in on port 80 (the app's
 * own host names reach it through the hosts file stubs/hosts), launches the manifest's launcher
 * activity with the real BaseApplication, runs the main looper, opens what the app starts, and
 * prints the screen it reached with the texts it shows. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Integer.getInteger reads the system property stub.port and falls back to 80. The
        // one-argument start lets the chat server take any free port.
        Server server = Server.start(Integer.getInteger("stub.port", 80));
        try {
            Host.server = server;
            Host.device();
            URLConstant.server = URLConstant.officialServer.replace("https:", "http:"); // the stand-in speaks plain http
            // port() reads the port the HTTP server actually bound, so feedback reaches it even
            // when stub.port is 0 and a free port was chosen.
            System.setProperty("feedback.server", "http://127.0.0.1:" + server.port());
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            app.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            Activity screen = null;
            // The loop keeps taking the next started activity, giving the looper 1500 ms after
            // each one to start further screens, and ends when none is left. screen then holds the
            // last activity opened.
            for (Activity next = Host.next(); next != null; Host.run(1500), next = Host.next()) {
                screen = next;
                System.out.println("opened " + screen.getClass().getSimpleName());
            }
            System.out.println("screen: " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
        } finally {
            // This stops both the HTTP and the chat server even when the app throws, so the ports
            // are released for the next run.
            server.stop();
        }
    }

    private static void print(View view) {
        // A view that is gone or invisible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their non-empty texts are printed as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
