/*
 * Shows a web page saying the service is unavailable; the team task list opens this screen when
 * its request fails with the marked error.
 */
package com.elvono.iceflo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

public class outOfService extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.out_of_service);

        final WebView wv = (WebView)findViewById(R.id.webView);

        wv.loadUrl("https://app.service.example/outofservice/index.html");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here: this screen finishes and the login screen opens, instead of
        // returning to the previous screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);

            finish();
            startActivity(intent);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
