package com.telvelin.mahjong.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class NotificationAlarm {

    public void set(Context context) {
        // Construct an intent that will execute the NotificationReceiver
        Intent intent = new Intent(context, NotificationReceiver.class);
        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        // Wake up every day at 19:30
        int WAKE_UP_HOURS = 19;

        // This is today's date at 19:30, and seconds and milliseconds keep their current values.
        // If 19:30 has already passed today, the first alarm fires at once.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, WAKE_UP_HOURS);
        calendar.set(Calendar.MINUTE,      30);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Drops any alarm for an equal PendingIntent, so calling set() again still leaves one
        // daily alarm.
        alarmManager.cancel(pIntent);
        // setRepeating() lets you specify a precise custom interval 86400000
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY, pIntent);
    }
}
