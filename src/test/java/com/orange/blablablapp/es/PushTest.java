/*
 * Tests the push path from message to screen. pushAndOpen logs in and hands the messaging service
 * a RemoteMessage whose "m" entry is JSON, with "c" as the caption and "p" as the content. It
 * checks the notification, builds SplashScreen from the notification's saved intent and returns
 * the intent started toward RecientesActivity. Each test then checks the content-type: "url/ext"
 * when p is an http or https address, "text/plain" otherwise. It may also build the next screen to
 * see the matching dialog.
 */
package com.orange.blablablapp.es;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.orange.blablablapp.es.fcm.MyFirebaseMessagingService;
import com.orange.blablablapp.es.fcm.MyNotificationdialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message becomes a notification; the screen it opens shows the message's dialog. */
public class PushTest extends AppTest {

	/** Delivers the push, checks its notification and opens it (SplashScreen logs in and passes the extras on). */
	private Intent pushAndOpen(String payload) throws Exception {
		// Logged in before anything else, so the splash screen goes on to RecientesActivity.
		logIn("34600111222", "1234", 5, "34", "Spain");
		Bundle data = new Bundle();
		data.putString("m", payload);
		// setupService creates the service, and onMessageReceived is called on it directly, as the
		// messaging library would call it.
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

		// Each test delivers one push, so the first notification is the one just posted.
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("bbb_channel", n.getChannelId());
		assertEquals("Oferta", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The intent saved inside the notification's PendingIntent, which is what tapping it would
		// launch.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SplashScreen.class.getName(), open.getComponent().getClassName());

		Robolectric.buildActivity(SplashScreen.class, open).setup();
		Intent next = nextStarted();
		assertEquals(RecientesActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Oferta", next.getStringExtra("caption"));
		return next;
	}

	@Test
	public void webPushShowsTheRichNotificationDialog() throws Exception {
		// A page on the local test server, so the WebView's URL can be compared exactly.
		String page = server.url() + "/promo";
		Intent recents = pushAndOpen("{\"c\":\"Oferta\",\"p\":\"" + page + "\"}");
		assertEquals("url/ext", recents.getStringExtra("content-type"));

		Robolectric.buildActivity(RecientesActivity.class, recents).setup();
		// Building RecientesActivity with url/ext extras shows the rich dialog, which loads p.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MyNotificationdialog);
		assertTrue(dialog.isShowing());
		assertEquals(page, shadowOf((WebView) dialog.findViewById(R.id.notification_url_dialog_webview)).getLastLoadedUrl());
	}

	@Test
	public void httpsPushIsALinkToo() throws Exception {
		// Only the content-type is checked, so no screen is built for the external address.
		assertEquals("url/ext", pushAndOpen("{\"c\":\"Oferta\",\"p\":\"https://promo.example/\"}").getStringExtra("content-type"));
	}

	/** A message with no data payload is ignored: no notification, and the service goes on. */
	@Test
	public void messageWithoutDataIsIgnored() {
		// The bundle has no "m" entry, so the message has no payload.
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(new Bundle()));
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}

	@Test
	public void textPushShowsTheTextDialog() throws Exception {
		Intent recents = pushAndOpen("{\"c\":\"Oferta\",\"p\":\"Llama gratis hoy\"}");
		assertEquals("text/plain", recents.getStringExtra("content-type"));

		// Recents with an empty history passes the extras on to Contacts (both privacy notices
		// accepted before), which shows the text.
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		app.getSharedPreferences("com.orange.blablablapp.es", 0).edit()
				.putBoolean("com.orange.blablablapp.es.contact_advice_shown", true)
				.putBoolean("com.orange.blablablapp.es.contact_advice_shown_contacts", true).commit();
		Robolectric.buildActivity(RecientesActivity.class, recents).setup();
		Intent contacts = nextStarted();
		assertEquals(ContactosActivity.class.getName(), contacts.getComponent().getClassName());
		Robolectric.buildActivity(ContactosActivity.class, contacts).setup();
		// The latest alert is the push dialog, with "c" as its title and "p" as its message.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Oferta", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
		assertEquals("Llama gratis hoy", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
	}
}
