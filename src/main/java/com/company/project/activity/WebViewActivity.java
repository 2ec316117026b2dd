package com.company.project.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.company.project.CommConstants;
import com.company.project.R;
import com.company.project.base.BaseActivity;

/**
 * Shows the "title" extra as its title and loads the page at the WEB_URL extra.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl(getIntent().getStringExtra(CommConstants.WEB_URL));
    }
}
