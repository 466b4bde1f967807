/*
 * Stand-in for Crosswalk, which no registry here serves (see README): the platform WebView does
 * the work, and load, onShow, onHide and onDestroy map onto its own calls.
 */
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class XWalkView extends WebView {

    public XWalkView(Context context, Activity activity) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Each call replaces the view's WebViewClient and WebChromeClient, so only the last client set
     * hears page-finished and progress callbacks.
     */
    public void setResourceClient(final XWalkResourceClient client) {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                client.onLoadFinished(XWalkView.this, url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                client.onProgressChanged(XWalkView.this, newProgress);
            }
        });
    }

    public void load(String url, String content) {
        if (content == null)
            loadUrl(url);
        else
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
    }

    public void onShow() {
        onResume();
    }

    public void onHide() {
        onPause();
    }

    public void onDestroy() {
        destroy();
    }
}
