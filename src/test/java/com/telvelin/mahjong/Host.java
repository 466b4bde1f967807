/*
 * Shared harness for the Robolectric tests. Before each test it snapshots every public field of
 * Settings, which both the app and the tests overwrite. After each test it restores them and stops
 * the server. A test calls serve first, which points Settings.GAMES_LIST_URL at a local server,
 * and then start. Helpers such as choose, toGame, run and until move the app along from there.
 * local needs serve to have run, or mServer is null.
 */
package com.telvelin.mahjong;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.telvelin.mahjong.activities.StartActivity;
import com.telvelin.mahjong.utils.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the tests and StartApp: serves a config from stubs/ on 127.0.0.1 in place
 * of the publisher's server, starts StartActivity through Robolectric and runs its main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {
    /**
     * Maps each Settings field to its value before the test. The fields are read with a null
     * target, so they must be static.
     */
    private final Map<Field, Object> mSettings = new HashMap<>();
    protected HttpServer mServer;
    protected JsonObject mConfig;

    @Before
    public void keepSettings() throws IllegalAccessException {
        for (Field field : Settings.class.getFields())
            mSettings.put(field, field.get(null));
    }

    @After
    public void restoreSettings() throws IllegalAccessException {
        if (mServer != null)
            mServer.stop(0);
        // Restoring undoes changes such as a GAME_URL set by a config fetch or by a test, so no
        // test leaks into the next.
        for (Map.Entry<Field, Object> setting : mSettings.entrySet())
            setting.getKey().set(null, setting.getValue());
    }

    /**
     * Serves stubs/file, with each key given in changes set to the value after it (null drops
     * the key), and any path ending in .png as the app's icon.
     */
    protected void serve(String file, Object... changes) throws IOException {
        mConfig = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs", file)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // changes come in key, value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException. For example, ("name", null, "auto_notifications", false)
        // drops name and sets auto_notifications to false.
        for (int i = 0; i < changes.length; i += 2) {
            if (changes[i + 1] == null)
                mConfig.remove((String) changes[i]);
            else
                mConfig.add((String) changes[i], new Gson().toJsonTree(changes[i + 1]));
        }
        // Port 0 takes any free port, and local reads back the one given.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            // Any path not ending in .png gets the whole config, whatever the path is.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png")
                    ? Files.readAllBytes(Paths.get("src/main/res/drawable/ic_launcher.png"))
                    : mConfig.toString().getBytes(StandardCharsets.UTF_8);
            // The length is known up front, so the response goes out with a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        Settings.GAMES_LIST_URL = local("/config.json");
    }

    protected String local(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    protected static ActivityController<StartActivity> start() {
        // setup takes the activity through create, start and resume. The idle then runs what those
        // steps posted, such as the consent form's load.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /** Runs the main looper over ms of the app's time. */
    protected static void run(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper in step with real time, for the network, until done holds (10 s at most). */
    protected static boolean until(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms make the 10 s. The sleep lets background threads progress, and run
        // then moves the app's clock so their posted results are handled.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            run(50);
        }
        // Callers that ignore this result carry on even if done never held.
        return done.getAsBoolean();
    }

    /** Takes an option of the consent form on the screen. */
    protected static void choose(int option) {
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(form).clickOnItem(option);
        // Runs on the main looper whatever the choice set in motion.
        shadowOf(getMainLooper()).idle();
    }

    /** Past the consent form and the config fetch to the end of the 5 s loading delay. */
    protected static void toGame() throws InterruptedException {
        choose(0);
        // A non-empty GAME_URL is the sign that the served config has been read.
        until(() -> !Settings.GAME_URL.isEmpty());
        run(5000);
    }

    protected static WebView gameView(StartActivity activity) {
        // Returns null when the container holds no view yet.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.webview)).getChildAt(0);
    }

    /** The renderer's part: draws the dialog's window once, which starts Ion's image loads in it. */
    protected static void draw(Dialog dialog) {
        dialog.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    /** The renderer's part: the page has finished loading. */
    protected static void pageFinished(WebView view) {
        // Robolectric loads no pages, so the test calls the client's onPageFinished itself with
        // the last loaded URL.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }
}
