/*
 * Stand-in for Google's consent SDK, which no registry here serves (see README).
 * There is no consent server: the status is kept in the app's preferences (UNKNOWN until a
 * choice is made in ConsentForm) and the user's location counts as unknown.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final String PREFS = "consent_stand_in";
    private static final String KEY_STATUS = "status";

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** Answers on the main thread with the kept status. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        // The publisherIds are ignored and no failure is ever reported, whereas the real SDK asks
        // a server and may call onFailedToUpdateConsentInfo.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    void keepConsentStatus(ConsentStatus status) {
        prefs.edit().putString(KEY_STATUS, status.name()).apply();
    }
}
