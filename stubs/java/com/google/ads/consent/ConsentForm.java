/*
 * Stand-in for Google's consent SDK, which no registry here serves (see README).
 * The form is a plain dialog listing the options the builder asked for; a choice keeps the
 * status in ConsentInformation and reports it through onConsentFormClosed.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;
    private final List<ConsentStatus> options;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
        options = builder.options;
    }

    /**
     * Here load only posts onConsentFormLoaded to the main looper and never fails. Google's form
     * loads its page in a WebView and can report onConsentFormError.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormLoaded();
            }
        });
    }

    public void show() {
        String[] labels = new String[options.size()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = options.get(i) == ConsentStatus.PERSONALIZED
                    ? "Yes, show me relevant ads" : "No, show me ads that are less relevant";
        new AlertDialog.Builder(context)
                .setTitle("Can we use your data to tailor ads for you?")
                .setCancelable(false)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ConsentStatus status = options.get(which);
                        ConsentInformation.getInstance(context).keepConsentStatus(status);
                        listener.onConsentFormClosed(status, false);
                    }
                })
                .show();
        listener.onConsentFormOpened();
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener = new ConsentFormListener() { };
        private final List<ConsentStatus> options = new ArrayList<>();

        /**
         * The privacy URL is ignored in this stub. Google's form links to it.
         */
        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            options.add(ConsentStatus.PERSONALIZED);
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            options.add(ConsentStatus.NON_PERSONALIZED);
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
