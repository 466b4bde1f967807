/*
 * Starts NotificationService each time the broadcast arrives. Nothing in the received intent is
 * read.
 */
package com.telvelin.mahjong.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the daily alarm set by NotificationAlarm: starts NotificationService.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, NotificationService.class));
    }
}
