/*
 * Shows one web page inside the app under a toolbar whose title comes from the ARGS bundle; the
 * toolbar's up arrow closes the screen.
 */
package com.sellarel.jlimomapprototype.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.utils.Common;
import com.sellarel.jlimomapprototype.view.ToolbarLayout;

/**
 * A web page with its title: the ARGS bundle holds TITLE and URL.
 */
public class WebViewActivity extends AppCompatActivity {
    public static final String TITLE = WebViewActivity.class.getCanonicalName() + ".Title";
    public static final String URL = WebViewActivity.class.getCanonicalName() + ".Url";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // ARGS must be present, because both the title and the URL are read from it with no null
        // check.
        Bundle args = getIntent().getBundleExtra("ARGS");

        ToolbarLayout toolbarLayout = findViewById(R.id.primary_toolbar_layout);
        Toolbar toolbar = toolbarLayout.findViewById(R.id.general_toolbar);
        toolbarLayout.setActionBarTitle(args.getString(TITLE));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        Common.INSTANCE.fixTopBar(getWindow(), findViewById(R.id.web_view_activity_root_rl));

        webView = findViewById(R.id.web_view_activity_web_view);
        // With a WebViewClient set, links the page follows load in this view and are not handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(args.getString(URL));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen and does not step back through the page's history.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
