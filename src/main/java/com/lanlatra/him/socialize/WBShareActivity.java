/*
 * Has no layout: onCreate builds an ACTION_SEND text intent bound to one app's package and fills
 * it from the launching intent's title and url extras. It then starts that intent and finishes at
 * once.
 */
package com.lanlatra.him.socialize;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanlatra.him.R;

/**
 * Shares to Weibo: the extras title and url are handed
 * to its app (com.sina.weibo) with a plain-text share intent (the system chooser
 * when that app is missing), and this screen closes.
 */
public class WBShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.sina.weibo");
        // Only the text is set, with no subject and no summary: the title on the first line, the
        // url on the second.
        intent.putExtra(Intent.EXTRA_TEXT,
                getIntent().getStringExtra("title") + "\n" + getIntent().getStringExtra("url"));
        // Without that app, the same text goes to the system chooser, for any app to take.
        if (intent.resolveActivity(getPackageManager()) == null) {
            // Clearing the package in place turns the bound intent into a plain one for the
            // chooser.
            intent = Intent.createChooser(intent.setPackage(null), getString(R.string.share));
        }
        startActivity(intent);
        finish();
    }
}
