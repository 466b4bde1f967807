package com.telvelin.mahjong.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.telvelin.mahjong.R;
import com.telvelin.mahjong.activities.StartActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

/**
 * Each start takes a partial wake lock and builds one notification off the main thread. It then
 * stops itself, and onDestroy releases the lock.
 */
public class NotificationService extends Service {
    private Context     context;
    private PowerManager.WakeLock mWakeLock;
    private String TAG = "NotificationService";

    private void handleIntent( Intent intent) {
        // obtain the wake lock
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial lock keeps the CPU running, not the screen, while the picture downloads.
        // A start before the last task ends replaces its lock, so that one is released first.
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mWakeLock.acquire();

        context = this;

        // do the actual work, in a separate thread
        new PollTask().execute();
    }

    /**
     * Downloads the teaser picture in the background and shows the
     * notification, unless notifications are turned off in the settings.
     */
    private class PollTask extends AsyncTask<Void, Void, Void> {
        protected Void doInBackground(Void... params) {
            SharedPreferences  mSettings = context.getSharedPreferences(context.getPackageName(), MODE_PRIVATE);
            // Defaults to true, so notifications show until the user turns them off.
            boolean notificationFlag = mSettings.getBoolean("autoNotifications", true);
            if (notificationFlag) {
                int notification_index = NotificationService.randInt(0, NotificationData.GAMES_NAMES.length - 1);
                String title = "Butterfly Kyodai";
                String msg = "Tap to play.";
                NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
                try {
                    URL url = new URL("https://cdn.example/assets/games/butterfly-kyodai-hd/teaser.jpg");
                    // A network fetch, so it must stay in doInBackground rather than on the main
                    // thread. On IOException the notification is still shown, without the picture.
                    InputStream in = (InputStream)url.getContent();
                    bigPicStyle.bigPicture(BitmapFactory.decodeStream(in));
                    in.close();
                } catch (IOException e) {
                    // show the notification without a picture
                }
                bigPicStyle.setBigContentTitle(title);
                bigPicStyle.setSummaryText(msg);
                showBigPictureStyleNotification(title, msg, bigPicStyle);

            }
            return null;
        }

        /**
         * Runs on the main thread whether or not the setting allowed a notification, so the
         * service stops and onDestroy releases the wake lock.
         */
        protected void onPostExecute(Void result) {
            stopSelf();
        }
    }

    /**
     * Both bounds are inclusive: randInt(0, 65) is nextInt(66) + 0, giving 0 to 65. max must be at
     * least min; otherwise nextInt gets a bound of zero or less and throws.
     */
    public static int randInt(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }

    private void showBigPictureStyleNotification(String title, String message, NotificationCompat.BigPictureStyle style){
        Intent intent = new Intent(this, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT makes the tap intent usable once.
        PendingIntent pintent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pintent)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(style);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // no need to bind, so we return null
        return null;
    }

    /**
     * onStartCommand is overridden without calling super, so this runs only where the platform
     * calls onStart directly.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        handleIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // we don't want the service restarted if it gets killed
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the lock taken in handleIntent. A start must have happened first, or mWakeLock
        // is null.
        mWakeLock.release();
    }
}
