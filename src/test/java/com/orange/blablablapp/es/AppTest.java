package com.orange.blablablapp.es;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.orange.blablablapp.es.utils.DataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import server.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend replacement on 127.0.0.1, with the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected BackendServer server;
	protected Application app;

	static {
		// The device runs in a zone whose offset is not a whole number of hours.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
	}

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start();
		server.setAppProperties();
		app = RuntimeEnvironment.getApplication();
		// Robolectric keeps static fields between tests: each one starts with no call going on.
		DataStore.hangup_sip_call = DataStore.hangup_tdm_call = DataStore.just_call = DataStore.isMyCall = DataStore.tdmCall = false;
		DataStore.last_phone_called = DataStore.mNumAcceso = "";
		DataStore.lastPhoneState = TelephonyManager.EXTRA_STATE_IDLE;
		DataStore.mIdioma = "es";
		DataStore.na = "wifi";
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Stores the credentials as registration stores them, for a user the backend holds. */
	protected BackendServer.User logIn(String username, String pin, double balance, String cc, String country) {
		BackendServer.User u = server.addUser(username, pin, balance);
		app.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE).edit()
				.putString("com.orange.blablablapp.es.username", username)
				.putString("com.orange.blablablapp.es.password", pin)
				.putString("com.orange.blablablapp.es.cc", cc)
				.putString("com.orange.blablablapp.es.country", country)
				.commit();
		return u;
	}

	/** Runs the main looper, while the app's threads work, until the condition holds (10 s at most). */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The next activity the app starts, waiting for it as idleUntil does. */
	protected Intent nextStarted() throws InterruptedException {
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}
}
