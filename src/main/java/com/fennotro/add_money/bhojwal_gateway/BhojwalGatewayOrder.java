/*
 * Opens the payment page whose address arrives in the url extra, inside an embedded WebView with
 * JavaScript enabled.
 */
package com.fennotro.add_money.bhojwal_gateway;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;

public class BhojwalGatewayOrder extends AppCompatActivity {

    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bhojwal_gateway_order);

        mWebView = findViewById(R.id.webView);

        initWebView();

        Intent i = getIntent();
        // initWebView has already run, so the page loads with its settings and client in place.
        // Without a url extra the WebView stays blank.
        if (i.hasExtra("url")) {
            String url = i.getStringExtra("url");

            mWebView.loadUrl(url);
        }

    }

    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The gateway's redirects stay in this screen instead of opening a browser.
        mWebView.setWebViewClient(new WebViewClient());
    }

}
