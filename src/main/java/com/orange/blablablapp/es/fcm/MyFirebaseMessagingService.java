/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived takes the
 * first data value and hands it, with the app name and icon, to generateNotification. That method
 * parses the value through NotificationDAO and puts the caption, body and content type into an
 * intent for SplashScreen. It then posts a notification on "bbb_channel". When
 * NotificationDAO.getNotifEntity returns null, no notification is shown.
 */
package com.orange.blablablapp.es.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.orange.blablablapp.es.R;
import com.orange.blablablapp.es.SplashScreen;

import es.zalridex.modumapi.models.dao.NotificationDAO;
import es.zalridex.modumapi.models.entity.NotificationEntity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	private static final String TAG = "MyFirebaseMsgService";

	Class<?> notificationActivityClass = SplashScreen.class;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Only the first value of the data payload is used, whatever its key; the order of a map's
		// values is not guaranteed, and a message with an empty payload is ignored.
		String[] messageValue = remoteMessage.getData().values().toArray(new String[0]);
		if (messageValue.length == 0) {
			return;
		}

		generateNotification(
				this,
				messageValue[0],
				getString(R.string.app_name),
				R.drawable.ic_launcher,
				notificationActivityClass);
	}

	@SuppressWarnings("deprecation")
	public static void generateNotification(Context context, String message, String titleMessage, int imageNotifSmall, Class<?> notificationActivityClass) {
		NotificationEntity notifEntity = NotificationDAO.getNotifEntity(message);
		if(notifEntity != null){
			NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notificationIntent = new Intent(context, notificationActivityClass);
			notificationIntent.putExtra("caption", notifEntity.getCaption());
			notificationIntent.putExtra("body", notifEntity.getNotificationBody());
			notificationIntent.putExtra("content-type", notifEntity.getNotifContentType());
			// A unique data URI per notification, the title as scheme plus the elapsed time, keeps
			// intents from comparing equal, so PendingIntent.getActivity with request code 0 does
			// not hand back an older intent with stale extras.
			notificationIntent.setData(Uri.parse(titleMessage + "://" + SystemClock.elapsedRealtime()));
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

			NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
			bigStyle.setBigContentTitle(titleMessage);
			bigStyle.bigText(notifEntity.getCaption());

			Bitmap bm;
			try {
				// bm ends up null if decoding fails or throws; setLargeIcon accepts null and the
				// notification is then shown without a large icon.
				bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			} catch (Exception e) {

				e.printStackTrace();
				bm = null;
			}

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "bbb_channel");
			mBuilder.setSmallIcon(R.drawable.small_notif);
			mBuilder.setAutoCancel(true);
			mBuilder.setLargeIcon(bm);
			mBuilder.setContentIntent(contentIntent);
			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
			mBuilder.setContentTitle(titleMessage);
			mBuilder.setContentText(notifEntity.getCaption());
			mBuilder.setStyle(bigStyle);
			mBuilder.setWhen(System.currentTimeMillis());

			// The fixed id 0 makes each new notification replace the previous one instead of
			// stacking.
			mNotifyManager.notify(0, mBuilder.build());
		}
	}
}
