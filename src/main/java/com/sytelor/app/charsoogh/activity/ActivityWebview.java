package com.sytelor.app.charsoogh.activity;

import android.os.Bundle;

import com.sytelor.app.charsoogh.R;

/** An in-app web page: shows its extra url through MyWebClient. */
public class ActivityWebview extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // MainRecyclerAdapter.openLink sets the "url" extra. The value is loaded exactly as given.
        loadPage(getIntent().getStringExtra("url"));
    }
}
