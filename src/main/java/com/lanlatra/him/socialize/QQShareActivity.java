/*
 * Has no layout: onCreate builds an ACTION_SEND text intent bound to one app's package and fills
 * it from the launching intent's title, summary and url extras. It then starts that intent and
 * finishes at once.
 */
package com.lanlatra.him.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanlatra.him.R;

/**
 * Shares to QZone through QQ: the extras title, summary and url are handed
 * to its app (com.tencent.mobileqq) with a plain-text share intent (the system chooser
 * when that app is missing), and this screen closes.
 */
public class QQShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.tencent.mobileqq");
        // The title goes out as the subject and leads the text, since many apps read the text
        // only.
        intent.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra("title"));
        // The lines are title, summary and url; a missing extra is concatenated as the text null.
        intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("title") + "\n"
                + getIntent().getStringExtra("summary") + "\n" + getIntent().getStringExtra("url"));
        // Without that app, the same text goes to the system chooser, for any app to take.
        if (intent.resolveActivity(getPackageManager()) == null) {
            // setPackage returns the same intent, so clearing the package in place lets the
            // chooser list every app that takes text.
            intent = Intent.createChooser(intent.setPackage(null), getString(R.string.share));
        }
        startActivity(intent);
        finish();
    }
}
