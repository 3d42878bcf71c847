package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Umeng feedback SDK's com.umeng.fb.FeedbackAgent (not served). The feedback form
 * is a dialog over the context the agent was made with: a text field (id android.R.id.edit) and a
 * send button. Send posts the text (content) with the app's package and version name as a form to
 * /feedback at the address in the Java system property feedback.server, on a thread of its own.
 * Syncing has nothing to fetch.
 */
public class FeedbackAgent {

    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
        final EditText text = new EditText(mContext);
        text.setId(android.R.id.edit);
        new AlertDialog.Builder(mContext)
                .setView(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send(text.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void send(final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String app = mContext.getPackageName();
                    String version = mContext.getPackageManager().getPackageInfo(app, 0).versionName;
                    String form = "content=" + URLEncoder.encode(content, "UTF-8") + "&package=" + app
                            + "&version=" + URLEncoder.encode(version, "UTF-8");
                    HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("feedback.server") + "/feedback").openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.getBytes(StandardCharsets.UTF_8));
                    }
                    connection.getResponseCode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
