package com.sellarel.jlimomapprototype.activity.autocompleteweb;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.sellarel.jlimomapprototype.R;

/**
 * The company's address search page. The page hands the picked address (a Ws_Address as JSON, with
 * the figures of the search session) to the app through its "AutocompleteWeb" object; the screen
 * returns it as its result.
 */
public class AutocompleteWebActivity extends AppCompatActivity {
    public static final String RESULT_STRING_IDENTIFIER = "AUTOCOMPLETE_WEB_ACTIVITY_RESULT_STRING_IDENTIFIER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autocomplete_web);
        WebView webView = findViewById(R.id.autocomplete_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new AddressReceiver(), "AutocompleteWeb");
        webView.loadUrl(getString(R.string.config_autocomplete_url));
    }

    /**
     * What the page calls.
     */
    public class AddressReceiver {
        @JavascriptInterface
        public void onAddressSelected(String addressJson) {
            runOnUiThread(() -> {
                setResult(RESULT_OK, new Intent().putExtra(RESULT_STRING_IDENTIFIER, addressJson));
                finish();
            });
        }
    }
}
