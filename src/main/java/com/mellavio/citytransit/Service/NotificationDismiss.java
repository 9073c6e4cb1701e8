package com.mellavio.citytransit.Service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives BusArrivalService's Cancel action: stops the service and clears its notification.
 */
public class NotificationDismiss extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.stopService(new Intent(context, BusArrivalService.class));
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(intent.getIntExtra("NOTIFICATION_ID", 501));
        } catch (Exception e) {
        }
    }
}
