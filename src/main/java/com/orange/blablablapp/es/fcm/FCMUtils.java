/*
 * Helpers for push setup. checkPlayServices reports whether Google Play services is usable on the
 * device, and setNotificationChannel registers the "bbb_channel" channel that
 * MyFirebaseMessagingService posts to.
 */
package com.orange.blablablapp.es.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.orange.blablablapp.es.R;

public class FCMUtils {

    public static boolean checkPlayServices(Context context) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    public static void setNotificationChannel(Context context) {
        String noString = context.getString(R.string.app_name);

        // This id must match the channel id given to NotificationCompat.Builder when notifications
        // are built; creating a channel that already exists only updates it.
        NotificationChannel notificationChannel = new NotificationChannel("bbb_channel", noString, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(context.getColor(R.color.orange));

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
