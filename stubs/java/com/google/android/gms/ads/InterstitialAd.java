/*
 * Stand-in for AdMob, which no registry here serves (see README).
 * loadAd fills the ad with a blank one on the main thread; show() of a loaded ad shows a plain
 * full-screen placeholder, and closing it reports onAdClosed to the listener set at that time.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

public class InterstitialAd {
    private final Context context;
    private AdListener listener = new AdListener() { };
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * The unit ID is ignored here, while AdMob uses it to choose the ad to load.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // The request is ignored and loading never fails, so onAdFailedToLoad is never called,
        // unlike AdMob.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded)
            return;
        loaded = false;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Button close = new Button(context);
        close.setText("Test ad: tap to close");
        close.setTextColor(Color.BLACK);
        close.setBackgroundColor(Color.LTGRAY);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(close);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onAdClosed();
            }
        });
        dialog.show();
    }
}
