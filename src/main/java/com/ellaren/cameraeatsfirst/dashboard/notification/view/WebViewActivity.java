/*
 * Inflates activity_web_view and loads the launching intent's "url" extra into the WebView during
 * onCreate. A recreated activity reads the same intent and loads the page again.
 */
package com.ellaren.cameraeatsfirst.dashboard.notification.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellaren.cameraeatsfirst.R;

/**
 * Shows the page given in the "url" extra.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebView webView = findViewById(R.id.web_view_activity_webview);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // getStringExtra yields null when the extra is absent, and that null is exactly what
        // loadUrl receives.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
