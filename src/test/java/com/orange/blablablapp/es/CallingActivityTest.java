/*
 * Drives CallingActivity against a local CallServer, with both call-server endpoint properties
 * pointing at it. Setup logs in a user, stores that user's SIP credentials and registers them on
 * the server, then resets the static call flags. Each test starts the screen with an MSISDN extra
 * and runs the main looper through idleUntil or idleFor. It then checks the messages the server
 * received, the server's call status, DataStore.hangup_sip_call, the static CallingActivity.call
 * and the audio mode.
 */
package com.orange.blablablapp.es;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.orange.blablablapp.es.utils.DataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.CallServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CallingActivityTest extends AppTest {

	private static final String NUMBER = "34600112233";
	private CallServer calls;
	private AudioManager audio;

	@Before
	public void startCallServer() throws Exception {
		calls = new CallServer().start();
		// The same URL for both endpoints, so that a retry on the second endpoint still reaches
		// this server.
		System.setProperty("blablablapp.callserver.url1", calls.url());
		System.setProperty("blablablapp.callserver.url2", calls.url());
		// "346" becomes "347", so the caller is 34700112233 and differs from the callee NUMBER.
		BackendServer.User u = logIn(NUMBER.replace("346", "347"), "1234", 10, "34", "Spain");
		sipCredentials(u.sipUser, u.sipPass);
		calls.addUser(u.sipUser, u.sipPass);
		// Static fields survive between tests, so both flags start false here.
		DataStore.hangup_sip_call = false;
		DataStore.near = false;
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	}

	@After
	public void stopCallServer() throws Exception {
		calls.stop();
	}

	/** As login2 stores them. */
	private void sipCredentials(String user, String pass) {
		app.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE).edit()
				.putString("com.orange.blablablapp.es.sip_user", user)
				.putString("com.orange.blablablapp.es.sip_pass", pass).commit();
	}

	/** As the keypad, the recents and the details start it. */
	private static CallingActivity call(String msisdn) {
		// setup() takes the activity through create, start and resume, so the call starts before
		// this returns.
		return Robolectric.buildActivity(CallingActivity.class,
				new Intent(Intent.ACTION_VIEW).putExtra("MSISDN", msisdn)).setup().get();
	}

	private static void click(CallingActivity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Refused first connect and its retry, register, call, the screen, the duration, DTMF, mute, speaker, hang-up. */
	@Test
	public void placesTheCallAndHangsUp() throws Exception {
		// Without this provider, the callee would not be shown under the name Ana.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		calls.addNumber(NUMBER);
		// The first connect is refused, so two connects are counted below: the refused one and its
		// retry.
		calls.failNextConnects(1);
		CallingActivity a = call(NUMBER);
		assertEquals(a.getString(R.string.llamando), a.mTvInfo.getText().toString());
		assertEquals("Ana", a.tvRemote.getText().toString());
		assertEquals(NUMBER, a.tvRemoteNumber.getText().toString());
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

		// The texts are compared as strings, so "00:03" passes and "00:00" does not; at least one
		// second of call has run.
		idleUntil(() -> a.mTvDuration.getText().toString().compareTo("00:01") >= 0);
		assertTrue(a.mTvDuration.getText().toString().startsWith("00:0"));
		assertEquals(2, calls.received("connect").size());
		Map<String, Object> placed = calls.received("call").get(0);
		assertEquals(NUMBER, placed.get("callee"));
		assertEquals("ESTABLISHED", calls.callStatus());

		// The dialer opens first; the three key presses that follow must arrive as DTMF in the
		// same order, 5, # and *.
		click(a, R.id.dialerButton);
		click(a, R.id.view_dialer_buttons_5);
		click(a, R.id.view_dialer_buttons_sharp);
		click(a, R.id.view_dialer_buttons_star);
		// Muting should reach the server as an audioMuted stream event, checked after the speaker
		// assertions.
		click(a, R.id.microButton);
		assertTrue(CallingActivity.call.isAudioMuted());
		assertFalse(audio.isSpeakerphoneOn());
		click(a, R.id.speakerButton);
		assertTrue(audio.isSpeakerphoneOn());
		// awaitReceived waits up to 5000 ms for the given count of messages of that kind.
		assertTrue(calls.awaitReceived("streamEvent", 1, 5000));
		assertTrue(calls.awaitReceived("dtmf", 3, 5000));
		List<Object> digits = new ArrayList<>();
		for (Map<String, Object> dtmf : calls.received("dtmf")) digits.add(dtmf.get("value"));
		assertEquals(List.of("5", "#", "*"), digits);
		assertEquals("audioMuted", calls.received("streamEvent").get(0).get("event"));

		// The hang-up must end the call on the server, finish the screen, clear the static call,
		// restore MODE_NORMAL and turn the speaker off.
		click(a, R.id.view_call_incall_audio_imageButton_hang);
		assertTrue(calls.awaitReceived("hangup", 1, 5000));
		assertEquals("FINISHED", calls.callStatus());
		assertTrue(a.isFinishing());
		assertTrue(DataStore.hangup_sip_call);
		assertNull(CallingActivity.call);
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertFalse(audio.isSpeakerphoneOn());
	}

	/** Refused credentials: the one retry is refused too and the screen ends with no call. */
	@Test
	public void badCredentialsEndTheScreenAfterOneRetry() throws Exception {
		// These credentials were never added to the call server, so every connect is refused.
		sipCredentials("34700112233", "wrong");
		CallingActivity a = call(NUMBER);
		idleUntil(a::isFinishing);
		assertTrue(DataStore.hangup_sip_call);
		// False means no third connect came within 500 ms: the first try and one retry only.
		assertFalse(calls.awaitReceived("connect", 3, 500));
		assertTrue(calls.received("call").isEmpty());
	}

	/** The server ends the call: FAILED for an unknown number, FINISHED from its side; each ends the screen and the call. */
	@Test
	public void serverEndsTheCall() throws Exception {
		// 34999 was never added with addNumber, so the server fails the call.
		CallingActivity failed = call("34999");
		idleUntil(failed::isFinishing);
		assertEquals("FAILED", calls.callStatus());
		assertTrue(DataStore.hangup_sip_call);
		assertNull(CallingActivity.call);
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

		// The failed call set this flag; it is cleared so the second call's check means something.
		DataStore.hangup_sip_call = false;
		calls.addNumber(NUMBER);
		CallingActivity finished = call(NUMBER);
		idleUntil(() -> CallingActivity.call != null && "ESTABLISHED".equals(calls.callStatus()));
		// finishCall ends the call from the server's side, while the screen is still open.
		assertTrue(calls.finishCall());
		idleUntil(finished::isFinishing);
		assertTrue(DataStore.hangup_sip_call);
		assertNull(CallingActivity.call);
		assertTrue(calls.awaitReceived("close", 2, 5000));
	}

	/** Hang-up while the registration hangs: the 4 s registration timeout reconnects no more, so no call follows. */
	@Test
	public void hangUpBeforeRegistrationPlacesNoCall() throws Exception {
		calls.addNumber(NUMBER);
		// The first registration gets no answer, so the 4 s registration timeout will fire.
		calls.holdNextRegistrations(1);
		CallingActivity a = call(NUMBER);
		// onConnected logs the connection's status once the token is in
		idleUntil(() -> ShadowLog.getLogsForTag(CallingActivity.TAG).stream().anyMatch(l -> "ESTABLISHED".equals(l.msg)));
		click(a, R.id.view_call_incall_audio_imageButton_hang);
		// Moves the main looper's clock 5 s ahead, past the 4 s registration timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// No second connect within 1 s: after the hang-up, the timeout does not reconnect.
		assertFalse(calls.awaitReceived("connect", 2, 1000));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertTrue(calls.received("call").isEmpty());
	}

	/** Registration hangs on both endpoints: the second 4 s timeout ends the screen instead of trying the first again. */
	@Test
	public void registrationTimeoutOnBothEndpointsEndsTheScreen() throws Exception {
		// Three are held, more than the two endpoints will try.
		calls.holdNextRegistrations(3);
		CallingActivity a = call(NUMBER);
		// Each pass waits until the count of ESTABLISHED log lines reaches the try number, 1 then
		// 2, and then moves 5 s past that endpoint's timeout.
		for (int tries = 1; tries <= 2; tries++) {
			int tokens = tries;
			idleUntil(() -> ShadowLog.getLogsForTag(CallingActivity.TAG).stream().filter(l -> "ESTABLISHED".equals(l.msg)).count() == tokens);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		}
		idleUntil(a::isFinishing);
		// No third connect: after the second endpoint times out, the screen ends without going
		// back to the first.
		assertFalse(calls.awaitReceived("connect", 3, 1000));
		assertTrue(calls.received("call").isEmpty());
	}

	/** The device's contacts: one, Ana, stored without the country code. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c;
			// A phone lookup answers Ana with contact id "7"; the row's values follow the order of
			// the requested projection.
			if (uri.getPath().startsWith("/phone_lookup/")) {
				c = new MatrixCursor(projection);
				c.addRow(new Object[]{"Ana", "7", 1});
			} else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) && "7".equals(args[0])) {
				c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
				c.addRow(new Object[]{"600 11 22 33"});
			} else {
				// Any other URI gets a null cursor.
				return null;
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
