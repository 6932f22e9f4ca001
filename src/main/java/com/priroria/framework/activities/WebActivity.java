package com.priroria.framework.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.priroria.framework.GenericActivity;
import com.priroria.framework.R;

/**
 * Shows the page whose address comes in the intent's "url" extra.
 */
public class WebActivity extends GenericActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        ((WebView) findViewById(R.id.webView)).loadUrl(getIntent().getStringExtra("url"));
    }
}
