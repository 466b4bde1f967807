/*
 * Launches StartActivity against the served config and checks each step of the start screen. It
 * covers what shows before consent, and what the chosen consent and the fetched config change. It
 * also covers how the app reacts to a failed fetch or to no network. Settings values and shared
 * preferences are read back to see what the app stored.
 */
package com.telvelin.mahjong;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvelin.mahjong.activities.StartActivity;
import com.telvelin.mahjong.utils.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The start screen: launch, consent, remote config, no network and the game. */
public class LaunchTest extends Host {

    @Test
    public void launchLoadsTheConfiguredGame() throws Exception {
        serve("config.json");
        StartActivity activity = start().get();

        // Before consent, the spinner runs and the screen is held in portrait. Started is stored
        // and the daily alarm is already set.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertNotNull(activity.findViewById(R.id.loading_circle).getAnimation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        // The default of true makes false a value the app wrote.
        assertFalse(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("Started", true));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        toGame();
        assertEquals("mahjong", Settings.GAME_ID);
        WebView view = gameView(activity);
        // The game view loads the config's game_url and gets the "android" bridge.
        assertEquals(mConfig.get("game_url").getAsString(), shadowOf(view).getLastLoadedUrl());
        assertNotNull(shadowOf(view).getJavascriptInterface("android"));

        // Once the page has finished, the spinner is gone and stopped, the menu is shown and the
        // screen turns to landscape.
        pageFinished(view);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
        assertNull(activity.findViewById(R.id.loading_circle).getAnimation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void chosenConsentGoesStraightToTheGameSetUp() throws Exception {
        serve("config.json");
        start();
        choose(1);
        // Clearing the record makes the null below mean that the second launch showed no form.
        ShadowAlertDialog.reset();
        StartActivity second = start().get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Once consent has been given, the game view is set up straight away at launch.
        assertNotNull(gameView(second));
    }

    @Test
    public void configWithoutAKeyKeepsThatSetting() throws Exception {
        // name is dropped from the config, so GAME_NAME keeps the value set here.
        serve("config.json", "name", null, "auto_notifications", false);
        Settings.GAME_NAME = "kept";
        StartActivity activity = start().get();
        toGame();
        assertEquals("kept", Settings.GAME_NAME);
        // The default of true makes false the value written from auto_notifications.
        assertFalse(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("autoNotifications", true));
    }

    @Test
    public void failedConfigFetchShowsTheConnectionDialog() throws Exception {
        serve("config.json");
        // Stopping the server at once makes the config fetch fail.
        mServer.stop(0);
        start();
        choose(0);
        // Waits for the connection dialog, the one that has a message view.
        assertTrue(until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null));
    }

    @Test
    public void withoutNetworkTheConnectionDialogWaitsForOne() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        StartActivity activity = start().get();
        choose(0);
        // Runs 3 s of app time to reach the connection dialog.
        run(3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("This app needs internet to run properly.",
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        TextView tryAgain = dialog.findViewById(R.id.btn_ok);
        assertEquals("Try Again", tryAgain.getText().toString());
        // Try Again with still no network keeps the dialog up.
        tryAgain.performClick();
        assertTrue(dialog.isShowing());

        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With a network, Try Again closes the dialog, finishes this activity and starts
        // StartActivity again.
        tryAgain.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(StartActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
