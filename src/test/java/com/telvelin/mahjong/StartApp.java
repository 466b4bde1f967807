/*
 * Walks the app through the steps a person would take, using Host, and prints what each step
 * leaves on screen. It prints the visible views with their ids and texts, any shown dialogs, the
 * game view's URL and the requested orientation. Native graphics mode makes drawing produce real
 * pixels, so the launch and game screens are also saved as PNG files under target. The run asserts
 * nothing and fails only if a step throws.
 */
package com.telvelin.mahjong;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telvelin.mahjong.activities.StartActivity;
import com.telvelin.mahjong.utils.Settings;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Starts the app in its host and prints what the screen shows at each step; no test:
 * mvn -q test -Dtest=StartApp [-Dconfig=file in stubs/]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends Host {

    @Test
    public void startApp() throws Exception {
        // The config file in stubs comes from the config system property, and is config.json by
        // default.
        serve(System.getProperty("config", "config.json"));
        System.out.println("config served at " + Settings.GAMES_LIST_URL);
        StartActivity activity = start().get();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) activity
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        System.out.println("daily alarm: first at " + new Date(alarm.getTriggerAtMs())
                + ", every " + alarm.getIntervalMs() / 3600000 + " h, for " + shadowOf(alarm.operation).getSavedIntent());
        show("launch", activity);
        picture(activity, "target/launch.png");

        choose(0);
        System.out.println("person: took the first choice of the consent form");
        until(() -> !Settings.GAME_URL.isEmpty());
        show("config fetched", activity);
        run(5000);
        WebView game = gameView(activity);
        Dialog ad = ShadowDialog.getLatestDialog();
        // The splash ad is handled only when SHOW_GAME_ADS is on and the dialog is up. It is then
        // closed as a person would close it.
        if (Settings.SHOW_GAME_ADS && ad.isShowing()) {
            show("splash ad", activity);
            ad.dismiss();
            System.out.println("person: closed the splash ad");
        }
        // The game loads only after the ad is closed, so the walk waits for a URL.
        until(() -> shadowOf(game).getLastLoadedUrl() != null);
        show("game loading", activity);
        pageFinished(game);
        show("game page finished", activity);
        picture(activity, "target/game.png");
    }

    private static void show(String step, StartActivity activity) {
        System.out.println("== " + step);
        print(activity.getWindow().getDecorView(), "  ");
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing()) {
                System.out.println("  dialog:");
                print(dialog.getWindow().getDecorView(), "    ");
            }
        WebView game = gameView(activity);
        if (game != null)
            System.out.println("  game view " + game.getClass().getSimpleName() + " loaded " + shadowOf(game).getLastLoadedUrl());
        System.out.println("  requested orientation " + activity.getRequestedOrientation());
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Only ids from the app's own package are named. Framework ids and views without an id
        // print no name.
        String name = view.getId() > 0 && view.getResources().getResourcePackageName(view.getId())
                .equals(view.getContext().getPackageName()) ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView || name.length() > 0)
            System.out.println(indent + view.getClass().getSimpleName() + " " + name
                    + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        // Children print at the same indent, so the output is flat.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }

    private static void picture(StartActivity activity, String file) throws IOException {
        // 100 ms of app time lets posted work, such as layout, run before drawing.
        run(100);
        View window = activity.getWindow().getDecorView();
        // The window must have a non-zero size, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  window drawn to " + file);
    }
}
