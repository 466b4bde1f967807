package com.telvelin.mahjong;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;

import com.telvelin.mahjong.activities.StartActivity;
import com.telvelin.mahjong.utils.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1-3 and 6: launch, consent, remote config and the game. */
public class LaunchTest extends Host {

    @Test
    public void launchLoadsTheConfiguredGame() throws Exception {
        serve("config.json");
        StartActivity activity = start().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertNotNull(activity.findViewById(R.id.loading_circle).getAnimation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("Started", true));
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        toGame();
        assertEquals("mahjong", Settings.GAME_ID);
        WebView view = gameView(activity);
        assertEquals(mConfig.get("game_url").getAsString(), shadowOf(view).getLastLoadedUrl());
        assertNotNull(shadowOf(view).getJavascriptInterface("android"));

        pageFinished(view);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
        assertNull(activity.findViewById(R.id.loading_circle).getAnimation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }
}
