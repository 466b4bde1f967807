/*
 * Runs the app's launch flow: it spins a loading indicator, schedules notifications, then checks
 * ad consent, showing the consent form first when consent is unknown and the request location is
 * in the EEA or unknown. initGame then fetches a remote JSON config into static Settings fields.
 * After a delay, showSplashAd may show an interstitial before startGame loads the game page into
 * the web view. Both the ad-close callback and a timeout can call startGame, so the started flag
 * lets only the first one through. With no connection, or a config that cannot be read, a blocking
 * dialog offers a retry that relaunches this activity.
 */
package com.telvelin.mahjong.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvelin.mahjong.R;
import com.telvelin.mahjong.app.GameApp;
import com.telvelin.mahjong.notifications.NotificationAlarm;
import com.telvelin.mahjong.utils.AdManager;
import com.telvelin.mahjong.utils.CustomAdManager;
import com.telvelin.mahjong.utils.GameWebview;
import com.telvelin.mahjong.utils.Settings;
import com.telvelin.mahjong.utils.Strings;
import com.telvelin.mahjong.utils.WebViewCallbacks;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.net.MalformedURLException;
import java.net.URL;

public class StartActivity extends Activity {

    private GameWebview webview;
    private RelativeLayout loading, menu;
    private ImageView rotateIV;
    private int loadingDelay = 5000; //show splash ad after 5 seconds
    private int loadingAdDelay = 10000; //start the game after 10 seconds if the ad was not closed
    /**
     * Milliseconds initGame waits before showing the no-connection dialog when no active network
     * is found.
     */
    private int noConnectionDelay = 3000;
    /**
     * Editor on the package-named preferences, shared by onCreate and the config callback; it
     * writes "Started" and "autoNotifications".
     */
    private SharedPreferences.Editor editor;
    /**
     * Reset to false by showSplashAd and set to true by the first startGame call, so the game page
     * is loaded once even when both the ad close and the loadingAdDelay timer fire.
     */
    private Boolean started = false;
    /**
     * Kept in a field so onConsentFormLoaded can call show on the same form whose load just
     * finished.
     */
    private ConsentForm form;


    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        editor = sp.edit();
        // "Started" is reset to false on every launch; nothing in this class reads it back.
        editor.putBoolean("Started", false).apply();
        //rotate loading circle
        rotateIV = findViewById(R.id.loading_circle);
        // Pivots of 0.5 relative to the view make the circle spin about its centre, one full turn
        // per 3000 ms, repeating until onPageFinished clears the animation.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotateIV.setAnimation(rotate);
        // The notification alarm is set again on every launch of this activity.
        new NotificationAlarm().set(this);

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};
        // Each outcome leads on to initGame: unknown status for an EEA-or-unknown location goes
        // through showForm(1), whose closed and error callbacks call initGame, and every other
        // status, or a failed update, calls it directly.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (consentStatus == ConsentStatus.UNKNOWN) {
                    // Users with unknown status outside the EEA skip the form entirely.
                    if (ConsentInformation.getInstance(StartActivity.this).isRequestLocationInEeaOrUnknown()) {
                        showForm(1);
                    } else {
                        initGame();
                    }
                } else {
                    initGame();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                initGame();
            }
        });

    }

    /**
     * position says who asked: 1 comes from the consent check in onCreate and continues to
     * initGame when the form closes or fails; 2 comes from the privacy button in startGame, where
     * the game is already loading, so the callbacks do nothing more.
     */
    private void showForm(int position){

        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy.example/privacy");

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The form offers both personalized and non-personalized ads; it is not shown here but
        // only after loading finishes, in onConsentFormLoaded.
        form = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        form.show();

                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form opened.
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Consent form was closed.
                        if(position == 1)
                        initGame();
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        if(position == 1)
                        initGame();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // Loading is asynchronous; the listener above drives what happens next.
        form.load();

    } //end show Form

    private void initGame(){
        RelativeLayout webviewContainer = findViewById(R.id.webview);
        // webview exists only from here on, which is why onPause, onResume and onDestroy check it
        // for null while the consent step is still running.
        webview = new GameWebview(this,webviewContainer);

        // Online, the config is fetched with the cache bypassed and a 10000 ms timeout; offline,
        // no fetch is made and the retry dialog appears after noConnectionDelay.
        if(isInternetOn()) {
            Ion.with(StartActivity.this)
                    .load(Settings.GAMES_LIST_URL)
                    .noCache()
                    .setTimeout(10000)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {
                            // Each key is applied only when present, so a missing key keeps the
                            // current Settings value; a value that cannot be converted throws into
                            // the catch, leaving the keys before it already applied.
                            try {
                                if(result.has("game_url"))
                                    Settings.GAME_URL = result.get("game_url").getAsString();

                                if(result.has("name"))
                                    Settings.GAME_NAME = result.get("name").getAsString();

                                if(result.has("id"))
                                    Settings.GAME_ID = result.get("id").getAsString();

                                if(result.has("thumb"))
                                    Settings.GAME_THUMB = result.get("thumb").getAsString();

                                if(result.has("show_grid_ads"))
                                    Settings.SHOW_GRID_ADS = result.get("show_grid_ads").getAsBoolean();

                                if(result.has("show_game_ads"))
                                    Settings.SHOW_GAME_ADS = result.get("show_game_ads").getAsBoolean();

                                if(result.has("show_ingame_ads"))
                                    Settings.SHOW_INGAME_ADS = result.get("show_ingame_ads").getAsBoolean();

                                if(result.has("fb_invite_url"))
                                    Settings.FACEBOOK_INVITE_APP_URL = result.get("fb_invite_url").getAsString();

                                if(result.has("fb_invite_img"))
                                    Settings.FACEBOOK_INVITE_IMAGE_URL = result.get("fb_invite_img").getAsString();

                                if(result.has("intersitital_ads_interval"))
                                    Settings.INTERSTITIAL_ADS_INTERVAL = result.get("intersitital_ads_interval").getAsInt();

                                if(result.has("custom_ads_interval"))
                                    Settings.CUSTOM_ADS_INTERVAL = result.get("custom_ads_interval").getAsInt();

                                // Unlike the other keys, this one is stored in preferences rather
                                // than in Settings.
                                if(result.has("auto_notifications"))
                                    editor.putBoolean("autoNotifications", result.get("auto_notifications").getAsBoolean()).apply();

                                if(result.has("new_app_grid_on"))
                                    Settings.NEW_APP_GRID_ON = result.get("new_app_grid_on").getAsBoolean();

                                if(result.has("new_app_game_on"))
                                    Settings.NEW_APP_GAMES_ON = result.get("new_app_game_on").getAsBoolean();

                                if(result.has("new_app_can_close"))
                                    Settings.NEW_APP_CAN_CLOSE = result.get("new_app_can_close").getAsBoolean();

                                if(result.has("new_app_img"))
                                    Settings.NEW_APP_IMAGE_URL = result.get("new_app_img").getAsString();

                                if(result.has("new_app_url"))
                                    Settings.NEW_APP_URL = result.get("new_app_url").getAsString();

                                // Read later in onPageFinished: 0 selects sensor orientation, 1
                                // sensor portrait and 2 sensor landscape; any other value keeps
                                // the portrait lock set in onCreate.
                                if(result.has("game_orientation"))
                                    Settings.GAME_ORIENTATION = result.get("game_orientation").getAsInt();

                                // The ad timer is reset only when at least one of the three ad
                                // flags is on.
                                if(Settings.SHOW_GRID_ADS || Settings.SHOW_GAME_ADS || Settings.SHOW_INGAME_ADS) {
                                    AdManager adManager = ((GameApp)getApplication()).getAdManager();
                                    adManager.resetTimer();
                                }

                                final Handler handler = new Handler();
                                // The splash ad step runs loadingDelay after the config arrives,
                                // e.g. 5000 ms later.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSplashAd();

                                    } //end run
                                }, loadingDelay);

                            } catch (Exception ex) {
                                // The config could not be fetched or read (result is null on a
                                // failed request): offer to try again.
                                noConnectionDialog();
                            }
                        }
                    });

        } else {
            //no connection dialog
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    noConnectionDialog();

                }
            }, noConnectionDelay);
        }
    }

    private void showSplashAd(){
        // Cleared here so that exactly one of the two startGame calls below goes through.
        started = false;
        // With game ads off, the game starts at once; with them on, it starts on ad close or after
        // loadingAdDelay, whichever comes first. Example: closing the ad at 4 s starts the game at
        // 4 s, and the 10 s timer's startGame call then returns early.
        if(Settings.SHOW_GAME_ADS){
            final AdManager adManager = ((GameApp)getApplication()).getAdManager();
            final InterstitialAd ad = adManager.getAd();
            ad.show();
            ad.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    startGame();
                    // After closing, a fresh interstitial is requested from the AdManager.
                    adManager.requestNewInterstitial();
                }
            });

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startGame();

                }
            }, loadingAdDelay);

        } else {
           startGame();
        }
    }

    private void startGame(){
        // A second call, from the ad close or the timer, returns here without touching the views.
        if(started)
            return;

        started = true;
        loading = findViewById(R.id.loading);
        menu = findViewById(R.id.menu);
        Button btn_privacy = findViewById(R.id.btn_privacy);
        btn_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reopens the consent form with position 2, so closing it does not run initGame
                // again.
                showForm(2);
            }
        }); //end onClickListener

        final CustomAdManager customAdManager = ((GameApp)getApplication()).getCustomAdManager();
        // The new-app dialog appears only when the config turned it on and the custom ad manager
        // reports an ad available.
        if(Settings.NEW_APP_GAMES_ON && customAdManager.adAvailable()){
            showNewAppAd();
        }

        WebViewCallbacks webviewCbs = new WebViewCallbacks(){
            @Override
            public void onPageProgressChanged(int progress) {

            }
            @Override
            public void onPageFinished() {
                //Hide Loading
                loading.setVisibility(View.GONE);
                // The menu is made visible only for EEA-or-unknown requests; elsewhere it keeps
                // whatever visibility the layout gives it.
                if(ConsentInformation.getInstance(StartActivity.this).isRequestLocationInEeaOrUnknown()){
                    menu.setVisibility(View.VISIBLE);
                }
                rotateIV.clearAnimation();
                if(Settings.GAME_ORIENTATION == 0)
                    StartActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                if(Settings.GAME_ORIENTATION == 1)
                    StartActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                if(Settings.GAME_ORIENTATION == 2)
                    StartActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                

            } //end onPageFinished


        }; //end WebviewCallbacks

        // The game id, the URL from the config and the callbacks above go to the web view, whose
        // onPageFinished ends the loading screen.
        webview.loadUrl(Settings.GAME_ID,Settings.GAME_URL,webviewCbs);

    } //end startGame

    /**
     * Whether the dialog can be cancelled depends on NEW_APP_CAN_CLOSE. When it is false, the
     * close and accept buttons are never shown, so tapping the image, which opens NEW_APP_URL, is
     * the only way to leave the dialog.
     */
    private void showNewAppAd(){

        final Activity activity = this;
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(Settings.NEW_APP_CAN_CLOSE)
            dialog.setCancelable(true);
        else
            dialog.setCancelable(false);

        dialog.setContentView(R.layout.dialog_new_app);
        final ImageView adIV = dialog.findViewById(R.id.ad);
        adIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.NEW_APP_URL));
                // NEW_TASK starts the viewer for the link as its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });

        // The image URL is URL-decoded before loading; the callback runs after the load completes
        // even if it failed, since it ignores e, so the buttons are revealed either way.
        Ion.with(adIV).load(Strings.urlDecode(Settings.NEW_APP_IMAGE_URL)).setCallback(new FutureCallback<ImageView>() {
            @Override
            public void onCompleted(Exception e, ImageView result) {
                if(Settings.NEW_APP_CAN_CLOSE){
                    Button exitBtn = dialog.findViewById(R.id.btn_close);
                    exitBtn.setVisibility(View.VISIBLE);
                    exitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    Button okBtn = dialog.findViewById(R.id.btn_accept);
                    okBtn.setVisibility(View.VISIBLE);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Settings.NEW_APP_URL));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                }

            }
        });

        dialog.show();
    }

    @Override
    public void onPause() {
        // webview is null until initGame runs, so a pause during the consent step skips it.
        if (webview != null)
            webview.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // On resume the activity resumes first and the web view after it, the reverse of the order
        // used in onPause.
        super.onResume();
        if (webview != null)
            webview.onResume();
    }

    @Override
    public void onDestroy() {
        // The web view is torn down before the activity's own destroy.
        if (webview != null)
            webview.onDestroy();
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Back is replaced by a confirmation dialog; "yes" finishes the activity and "no" only
        // dismisses the dialog, which the back key itself cannot cancel.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_exit);

        Button exitBtn = dialog.findViewById(R.id.btn_close);
        exitBtn.setText(Strings.getString(this, "no"));
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView dialogText = dialog.findViewById(R.id.text_dialog);
        dialogText.setText(Strings.getString(this, "exit_message"));

        Button okBtn = dialog.findViewById(R.id.btn_exit);
        okBtn.setText(Strings.getString(this, "yes"));
        final Activity activity = this;
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.show();

    }

    private boolean isInternetOn() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this returns null, which counts as offline.
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        // Connected only when an active network exists and reports itself connected.
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    private void noConnectionDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the only way on is the retry button.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_connection);

        TextView dialogText = dialog.findViewById(R.id.message);
        dialogText.setText("This app needs internet to run properly.");
        Button okBtn = dialog.findViewById(R.id.btn_ok);
        okBtn.setText("Try Again");
        final Activity activity = this;
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While still offline, a tap does nothing and the dialog stays; once online, a
                // fresh StartActivity is started and this one finished, so the whole consent and
                // config flow runs again.
                if(isInternetOn()){
                    dialog.dismiss();
                    Intent intent = new Intent(activity, StartActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        dialog.show();
    }

}
