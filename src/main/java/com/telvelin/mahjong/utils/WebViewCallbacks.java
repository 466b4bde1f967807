/*
 * Callbacks for a page's load progress and for the end of its load.
 */
package com.telvelin.mahjong.utils;

public interface WebViewCallbacks {
    void onPageProgressChanged(int progress);
    void onPageFinished();
}
