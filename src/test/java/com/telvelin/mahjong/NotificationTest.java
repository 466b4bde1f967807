/*
 * Follows the daily notification from end to end. NotificationAlarm sets a repeating alarm whose
 * broadcast reaches NotificationReceiver, which starts NotificationService. The service holds a
 * wake lock and posts the notification unless the autoNotifications preference is false. It then
 * stops itself and releases the lock when destroyed.
 */
package com.telvelin.mahjong;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.telvelin.mahjong.activities.StartActivity;
import com.telvelin.mahjong.notifications.NotificationAlarm;
import com.telvelin.mahjong.notifications.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

/** The daily notification. */
public class NotificationTest extends Host {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void dailyAlarmAtHalfPastSevenStartsTheService() {
        new NotificationAlarm().set(mApp);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) mApp
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Wakes the device and repeats every day.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarm.getTriggerAtMs());
        // The first trigger is at 19:30 in the default time zone, as Calendar reads it.
        assertEquals(19, first.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, first.get(Calendar.MINUTE));

        // Sending the alarm's saved intent does what the alarm would do when it fires. The idle
        // delivers it to the receiver.
        mApp.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals(NotificationService.class.getName(),
                shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void servicePostsTheNotificationAndStops() throws Exception {
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        runService();
        // The notification is posted under id 0 and opens StartActivity when tapped.
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Tap to play.", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(StartActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noNotificationWhenTurnedOff() throws Exception {
        // apply updates the preferences in memory at once, so the service started next already
        // reads false.
        mApp.getSharedPreferences(mApp.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("autoNotifications", false).apply();
        runService();
        assertEquals(0, shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void aSecondStartReleasesTheFirstWakeLock() throws Exception {
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class)
                .create().startCommand(0, 1);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        // A second start, with start id 2, follows at once.
        service.startCommand(0, 2);
        CountDownLatch tasks = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this one counts down only after every task
        // queued ahead of it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(tasks::countDown);
        assertTrue(until(() -> tasks.getCount() == 0));
        service.destroy();
        // After destroy, the lock taken by the first start is no longer held.
        assertFalse(first.isHeld());
    }

    /** Starts the service as the receiver does, until it stops itself and is destroyed. */
    private static void runService() throws InterruptedException {
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class)
                .create().startCommand(0, 1);
        // The wake lock is taken as soon as the start command runs.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Polled in real time, for up to 10 s, until the service calls stopSelf.
        assertTrue(until(() -> shadowOf(service.get()).isStoppedBySelf()));
        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
