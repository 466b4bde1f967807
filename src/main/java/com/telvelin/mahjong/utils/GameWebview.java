/*
 * Hosts the game page in a full-screen web view, preferring a Crosswalk XWalkView and falling back
 * to the platform WebView when one cannot be created. The constructor picks and attaches the view,
 * and loadUrl must follow it. loadUrl sets up whichever view exists, exposes a JavaScript object
 * named "android", and keeps the view hidden until loading finishes; then it notifies the
 * callbacks and shows the view. The activity must forward its pause, resume and destroy events to
 * the matching methods. showInterstitialAd shows the shared AdManager interstitial, subject to its
 * throttle.
 */
package com.telvelin.mahjong.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.telvelin.mahjong.app.GameApp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

public class GameWebview {

    Activity mActivity;
    WebView mWebView;
    XWalkView mXWalkView;

    public GameWebview(Activity act, RelativeLayout layout) {
        mActivity = act;
        // tries counts failures, so at most three XWalkView constructions are attempted; the third
        // failure creates the WebView instead.
        int tries = 0;
        // try to create a Crosswalk view, falling back to a plain WebView
        for (int i = 0; i < 3; i++) {
            try {
                mXWalkView = new XWalkView(mActivity, mActivity);
                break;
            } catch (Throwable e) {
                tries++;
                if (tries == 3) {
                    mWebView = new WebView(act);
                }
            }
        }
        View wv = mXWalkView;
        if (mXWalkView == null) {
            if (mWebView == null) {
                mWebView = new WebView(act);
            }
            wv = mWebView;
        }
        // Exactly one of the two views is attached, filling the whole layout.
        layout.addView(wv, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void loadUrl(String fileName, final String url, final WebViewCallbacks webViewCallbacks) {
        if (mXWalkView != null) {
            initializeXWalkView(fileName, url, webViewCallbacks);
        } else {
            initializeWebView(fileName, url, webViewCallbacks);
        }
    }

    private void initializeXWalkView(String fileName, final String url, final WebViewCallbacks webViewCallbacks) {
        // Hidden until GameXWalkResourceClient.onLoadFinished makes it visible, so a half-loaded
        // page is never shown.
        mXWalkView.setVisibility(View.GONE);
        mXWalkView.setVerticalScrollBarEnabled(false);
        mXWalkView.setHorizontalScrollBarEnabled(false);
        mXWalkView.setResourceClient(new GameXWalkResourceClient(mXWalkView, webViewCallbacks));
        XwalkViewInterface viewinterface = new XwalkViewInterface(mActivity, fileName, this);
        mXWalkView.addJavascriptInterface(viewinterface, "android");
        mXWalkView.load(url, null);
        // Timers are resumed and onShow called right after load, the same steps onResume performs.
        mXWalkView.resumeTimers();
        mXWalkView.onShow();
    }

    /**
     * Requires mWebView, which the constructor creates only when no XWalkView was built; loadUrl
     * picks this path in exactly that case.
     */
    public void initializeWebView(String fileName, final String url, final WebViewCallbacks webViewCallbacks) {
        mWebView.setVisibility(View.GONE);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Callbacks run before the view is shown; unlike the Crosswalk path, no progress
                // updates are forwarded from this view.
                webViewCallbacks.onPageFinished();
                view.setVisibility(View.VISIBLE);
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient() { });
        mWebView.setFocusable(true);
        mWebView.setFocusableInTouchMode(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        // Web database files go in the app-private "databases" directory.
        mWebView.getSettings().setDatabasePath(mWebView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebViewInterface webinterface = new WebViewInterface(mActivity, fileName, this);
        mWebView.addJavascriptInterface(webinterface, "android");
        mWebView.loadUrl(url);
        // CookieManager is a process-wide singleton, so this setting applies to every WebView in
        // the app.
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * Acts only on whichever view exists; for Crosswalk, pauseTimers also pauses JavaScript
     * timers.
     */
    public void onPause() {
        if (mXWalkView != null) {
            mXWalkView.pauseTimers();
            mXWalkView.onHide();
        } else if (mWebView != null) {
            mWebView.onPause();
        }
    }

    public void onResume() {
        if (mXWalkView != null) {
            mXWalkView.resumeTimers();
            mXWalkView.onShow();
        } else if (mWebView != null) {
            mWebView.onResume();
        }
    }

    public void onDestroy() {
        if (mXWalkView != null) {
            // The page is replaced with about:blank before the view is destroyed, so the game
            // stops running first.
            mXWalkView.load("about:blank", null);
            mXWalkView.onDestroy();
        } else if (mWebView != null) {
            mWebView.loadUrl("about:blank");
            mWebView.destroy();
        }
    }

    /**
     * Crosswalk counterpart of the WebViewClient above: it reports progress and load completion to
     * the callbacks and reveals the view when loading ends.
     */
    class GameXWalkResourceClient extends XWalkResourceClient {
        final WebViewCallbacks webViewCallbacks;

        public GameXWalkResourceClient(XWalkView view, WebViewCallbacks webViewCallbacks) {
            super(view);
            this.webViewCallbacks = webViewCallbacks;
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            webViewCallbacks.onPageFinished();
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressChanged(XWalkView view, int progressInPercent) {
            webViewCallbacks.onPageProgressChanged(progressInPercent);
        }
    }

    /*
     * show interstitialad
     */
    public void showInterstitialAd() {
        if (Settings.SHOW_INGAME_ADS) {
            // The ad work is posted to the UI thread, so this method can be called from any
            // thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cast requires the Application to be a GameApp; a null AdManager simply
                    // means no ad.
                    final AdManager adManager = ((GameApp) mActivity.getApplication()).getAdManager();
                    // adAvailable already starts the next interval here; if the ad turns out not
                    // to be loaded, resetTimer below clears it so the next call can try again.
                    if (adManager != null && adManager.adAvailable()) {
                        final InterstitialAd intAd = adManager.getAd();
                        if (intAd.isLoaded()) {
                            // Whether the shown ad is closed or fails, a new interstitial is
                            // requested so one can be loaded for the next call.
                            intAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() { }
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    adManager.requestNewInterstitial();
                                }
                                @Override
                                public void onAdClosed() {
                                    adManager.requestNewInterstitial();
                                }
                            });
                            intAd.show();
                        } else {
                            adManager.resetTimer();
                        }
                    }
                }
            });
        }
    }


}
