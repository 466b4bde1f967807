/*
 * Reuses WebViewInterface's bridge unchanged. Only the annotation on the re-declared method
 * differs.
 */
package com.telvelin.mahjong.utils;

import android.app.Activity;

import org.xwalk.core.JavascriptInterface;

/**
 * Handed to the game page of a Crosswalk view as "android", with Crosswalk's annotation.
 */
public class XwalkViewInterface extends WebViewInterface {

    public XwalkViewInterface(Activity activity, String fileName, GameWebview gameWebview) {
        super(activity, fileName, gameWebview);
    }

    /**
     * Crosswalk exposes only methods with its own annotation, so without this override the page
     * could not reach showInterstitialAd.
     */
    @JavascriptInterface
    @Override
    public void showInterstitialAd() {
        super.showInterstitialAd();
    }
}
