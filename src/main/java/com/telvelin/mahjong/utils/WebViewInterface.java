/*
 * Bridges the page's showInterstitialAd call to the GameWebview this bridge was built with.
 */
package com.telvelin.mahjong.utils;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * Handed to the game page of a WebView as "android".
 */
public class WebViewInterface {

    GameWebview mGameWebview;

    public WebViewInterface(Activity activity, String fileName, GameWebview gameWebview) {
        mGameWebview = gameWebview;
    }

    @JavascriptInterface
    public void showInterstitialAd() {
        // A WebView calls this from the page, on a thread of its own rather than the main thread.
        mGameWebview.showInterstitialAd();
    }
}
