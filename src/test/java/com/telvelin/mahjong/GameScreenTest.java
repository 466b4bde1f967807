/*
 * Drives StartActivity through Host past consent and the config fetch, then acts as the person on
 * the game screen: dismissing dialogs, clicking buttons and calling the page's bridge. Each test
 * serves the stubs config with a few keys changed to switch one feature on. The assertions then
 * show how those keys steer what the screen does.
 */
package com.telvelin.mahjong;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelin.mahjong.activities.StartActivity;
import com.telvelin.mahjong.app.GameApp;
import com.telvelin.mahjong.utils.AdManager;
import com.telvelin.mahjong.utils.Settings;
import com.telvelin.mahjong.utils.XwalkViewInterface;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

/** The game screen: splash ad, privacy button, new-app promo, exit, lifecycle and in-game ads. */
public class GameScreenTest extends Host {

    @Test
    public void closingTheSplashAdStartsTheGameOnce() throws Exception {
        serve("config.json", "show_game_ads", true);
        StartActivity activity = start().get();
        toGame();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        WebView view = gameView(activity);
        // While the splash ad is up nothing has been loaded, so the game waits on the ad.
        assertNull(shadowOf(view).getLastLoadedUrl());

        ad.dismiss();
        // The dismiss callbacks are posted, so the looper must run before the load shows.
        shadowOf(getMainLooper()).idle();
        String gameUrl = Settings.GAME_URL;
        assertEquals(gameUrl, shadowOf(view).getLastLoadedUrl());
        // Repointing GAME_URL and then running 10 s of app time would expose any second load. The
        // view keeps the first URL.
        Settings.GAME_URL = local("/another-game");
        run(10000);
        assertEquals(gameUrl, shadowOf(view).getLastLoadedUrl());
        // Closing the ad also leaves a loaded ad ready for the next showing.
        assertTrue(((GameApp) activity.getApplication()).getAdManager().getAd().isLoaded());
    }

    @Test
    public void privacyButtonShowsTheFormWithoutSettingUpAgain() throws Exception {
        serve("config.json");
        StartActivity activity = start().get();
        toGame();
        // Finishing the page puts the screen in the state where the menu, with its privacy button,
        // is shown.
        pageFinished(gameView(activity));
        activity.findViewById(R.id.btn_privacy).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        choose(1);
        assertFalse(form.isShowing());
        // The container still holds one child, so picking a choice here does not build a second
        // game view.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.webview)).getChildCount());
    }

    @Test
    public void newAppPromoOpensTheAppUrl() throws Exception {
        serve("config.json", "new_app_game_on", true, "custom_ads_interval", 0);
        // The image URL goes in URL-encoded. Host answers any .png path with the launcher icon.
        mConfig.addProperty("new_app_img", URLEncoder.encode(local("/new_app.png"), "UTF-8"));
        StartActivity activity = start().get();
        toGame();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(promo).isCancelable());
        draw(promo);
        // Polled with until, since the promo fills in after a network fetch, which runs in real
        // time and not in looper time.
        assertTrue(until(() -> promo.findViewById(R.id.btn_accept).getVisibility() == View.VISIBLE));

        // Tapping the image opens NEW_APP_URL with ACTION_VIEW and closes the promo.
        promo.findViewById(R.id.ad).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Settings.NEW_APP_URL, opened.getDataString());
        assertFalse(promo.isShowing());
    }

    @Test
    public void newAppPromoThatCannotCloseKeepsItsButtonsHidden() throws Exception {
        // With new_app_can_close false the promo is not cancelable. Its close button stays gone
        // even after the image has loaded and a further 100 ms have run.
        serve("config.json", "new_app_game_on", true, "custom_ads_interval", 0, "new_app_can_close", false);
        mConfig.addProperty("new_app_img", URLEncoder.encode(local("/new_app.png"), "UTF-8"));
        start();
        toGame();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(promo).isCancelable());
        draw(promo);
        ImageView image = promo.findViewById(R.id.ad);
        assertTrue(until(() -> image.getDrawable().getIntrinsicWidth() > 0));
        run(100);
        assertEquals(View.GONE, promo.findViewById(R.id.btn_close).getVisibility());
    }

    @Test
    public void backAsksBeforeExiting() {
        StartActivity activity = start().get();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // It is not cancelable, so only its two buttons end it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(R.string.exit_message), text(dialog, R.id.text_dialog));
        assertEquals(activity.getString(R.string.no), text(dialog, R.id.btn_close));
        assertEquals(activity.getString(R.string.yes), text(dialog, R.id.btn_exit));
        // The "no" button only closes the dialog. The "yes" button, on a second try, finishes the
        // activity.
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheGameView() throws Exception {
        // A first launch, torn down before consent with nothing served, must get through the whole
        // lifecycle without throwing.
        start().pause().stop().destroy();
        serve("config.json");
        ActivityController<StartActivity> controller = start();
        toGame();
        WebView view = gameView(controller.get());
        // Pausing the activity pauses the game view too.
        controller.pause();
        assertTrue(shadowOf(view).wasOnPauseCalled());
        controller.resume().pause().stop().destroy();
        // Destroying the activity leaves the view on about:blank.
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void pageShowsAnInGameAdOncePerInterval() throws Exception {
        serve("config.json", "show_ingame_ads", true);
        StartActivity activity = start().get();
        toGame();
        // The bridge is the Crosswalk subclass even though a plain WebView shows the page.
        XwalkViewInterface page = (XwalkViewInterface) shadowOf(gameView(activity)).getJavascriptInterface("android");
        AdManager ads = ((GameApp) activity.getApplication()).getAdManager();
        page.showInterstitialAd();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());

        // The timer is reset so the interval allows an ad, then the page asks again while the
        // first ad is still on screen.
        ads.resetTimer();
        page.showInterstitialAd();
        // The request made while an ad was up left the interval unspent. This check then spends
        // it, since each true answer does (see RulesTest).
        assertTrue(ads.adAvailable());

        ad.dismiss();
        shadowOf(getMainLooper()).idle();
        // After the dismiss a new ad is loaded, so only the spent interval can block the next
        // request.
        assertTrue(ads.getAd().isLoaded());
        page.showInterstitialAd();
        // The latest dialog is still the first one, so no new ad was shown.
        assertSame(ad, ShadowDialog.getLatestDialog());
    }

    /**
     * Returns the text of the dialog's view with this id, which must be a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
