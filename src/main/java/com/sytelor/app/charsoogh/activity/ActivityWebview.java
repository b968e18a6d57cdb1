package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.sytelor.app.charsoogh.R;
import com.sytelor.app.charsoogh.utils.MyWebClient;

/** An in-app web page: shows its extra url through MyWebClient. */
public class ActivityWebview extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        MyWebClient client = new MyWebClient();
        client.setContext(this);
        webView.setWebViewClient(client);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
