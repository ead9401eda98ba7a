/*
 * Drives the recent-calls screen under Robolectric against the in-process backend. Each test logs
 * a user in, seeds calls on the server, opens the activity, accepts the privacy notice, and then
 * waits for the list or the rating dialog. The @Before step clears the static DataStore call
 * fields and grants the contact, audio and call permissions, so each test starts from the same
 * state. The list and the rating check arrive asynchronously, so the helpers idle the main looper
 * in 250 ms steps. The nested provider answers the contact queries the screen makes.
 */
package com.orange.blablablapp.es;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.orange.blablablapp.es.broadcast.PhoneStateReceiver;
import com.orange.blablablapp.es.dialogs.CallExperienceDialogFragment;
import com.orange.blablablapp.es.helper.DataBaseNumAccesoHelper;
import com.orange.blablablapp.es.utils.DataStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import server.BackendServer;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_CONTACTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecientesActivityTest extends AppTest {

	/**
	 * Number used both to log in and as the owner of every seeded call; the rating assertions
	 * compare it with the msisdn the backend records.
	 */
	static final String USER = "34600111222";

	@Before
	public void resetCallState() {
		// DataStore fields are static, so a value such as the last_phone_called set in
		// ratingOnlyInsideItsWindow would otherwise carry into the next test's rating checks.
		DataStore.hangup_sip_call = DataStore.hangup_tdm_call = false;
		DataStore.last_phone_called = "";
		shadowOf(app).grantPermissions(READ_CONTACTS, WRITE_CONTACTS, RECORD_AUDIO, CALL_PHONE);
	}

	/** The backend's history (a bad row skipped) with name, cost, duration, country and flag; a tap calls back over VoIP. */
	@Test
	public void showsTheHistoryAndCallsBack() throws Exception {
		// The account's country is France, so the España shown later on the 34 row is not taken
		// from the account.
		BackendServer.User u = logIn(USER, "1234", 10, "33", "France");
		prefs().edit().putString("com.orange.blablablapp.es.currency", "EUR").commit();
		long now = System.currentTimeMillis();
		// Start times are relative to now: the Spanish call two hours back, the British one an
		// hour back. The newer call is listed first, which is why index 0 is the UK row.
		server.addCall(USER, "34912345678", 3600, now - 7200000);
		server.addCall(USER, "447700900123", 60, now - 3600000);
		// This row, put at the front, has a starttime that is not a timestamp; the count of 2
		// below shows it is left out of the list.
		u.history.add(0, new JSONObject().put("destination", "33100000000").put("starttime", "ayer"));
		// Ana's number is stored in national form, so only the national-number retry finds her.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

		// The screen opens with home=true as at start-up; with calls present it stays, unlike
		// emptyHistoryAtStartGoesToContacts.
		RecientesActivity a = Robolectric.buildActivity(RecientesActivity.class,
				new Intent(app, RecientesActivity.class).putExtra("home", true)).setup().get();
		acceptNotice();
		ListView list = loaded(a);

		assertEquals(2, list.getAdapter().getCount());
		View uk = list.getAdapter().getView(0, null, list), es = list.getAdapter().getView(1, null, list);
		assertEquals("+447700900123", text(uk, R.id.screen_tab_history_item_av_textView_remote));
		// 60 s formats as 0h 1m. 0s. and 3600 s as 1h 0m. 0s., so minutes and seconds are always
		// printed, even when zero.
		assertEquals("0h 1m. 0s.", text(uk, R.id.textView_length));
		assertEquals("Ana", text(es, R.id.screen_tab_history_item_av_textView_remote));
		assertEquals("1h 0m. 0s.", text(es, R.id.textView_length));
		// The cost uses the stored EUR currency with a comma decimal and three decimals.
		assertEquals("0,770€", text(es, R.id.textView_cost));
		assertEquals("España", text(es, R.id.screen_tab_history_item_av_textView_country));
		assertEquals(View.VISIBLE, es.findViewById(R.id.flagicon).getVisibility());

		// The tap dials the raw destination, not the contact name. redpreferida is not set to 0
		// here, unlike the access-number test, and the call opens CallingActivity.
		list.performItemClick(es, 1, 1);
		Intent call = nextStarted();
		assertEquals(CallingActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("34912345678", call.getStringExtra("MSISDN"));
	}

	/** An empty history at start (home=true) goes on to Contacts with the start's extras. */
	@Test
	public void emptyHistoryAtStartGoesToContacts() throws Exception {
		// No calls are seeded, so the history is empty.
		logIn(USER, "1234", 10, "34", "Spain");
		open(new Intent(app, RecientesActivity.class).putExtra("home", true));
		acceptNotice();

		Intent next = nextStarted();
		assertEquals(ContactosActivity.class.getName(), next.getComponent().getClassName());
		// The home extra is passed on to Contacts.
		assertTrue(next.getBooleanExtra("home", false));
	}

	/** From a row, an access-number call; once it has ended, Recents asks for the rating, whose stars reach rate_call. */
	@Test
	public void ratesTheCallJustMadeThroughAnAccessNumber() throws Exception {
		logIn(USER, "1234", 10, "34", "Spain");
		// 0 is the value the mobile-network choice in Settings stores; it selects the
		// access-number path.
		prefs().edit().putInt("com.orange.blablablapp.es.redpreferida", 0).commit();
		// One row in the access-number table; its number is what the dialler intent must carry.
		new DataBaseNumAccesoHelper(app).getWritableDatabase()
				.execSQL("INSERT INTO numbers VALUES (?, ?)", new Object[]{"1", "34910000101"});
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		// A call from a day ago gives the list one row to tap.
		server.addCall(USER, "34912345678", 30, System.currentTimeMillis() - 86400000);

		RecientesActivity a = open(new Intent(app, RecientesActivity.class));
		acceptNotice();
		ListView list = loaded(a);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent dial = nextStarted();
		assertEquals("tel:34910000101", dial.getDataString());
		// Before dialling, the backend has been told which destination to bridge this user to.
		assertEquals("34912345678", server.bridgeFor(USER));

		// The call: off-hook then idle, as the phone reports it; the backend records it.
		PhoneStateReceiver receiver = new PhoneStateReceiver();
		receiver.onReceive(app, new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
		receiver.onReceive(app, new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		// The backend records a 25 s call that started 27 s ago, so it ended 2 s ago: over 10 s
		// long and under 15 s since its end, inside the rating window.
		server.addCall(USER, "34912345678", 25, System.currentTimeMillis() - 27000);

		// A new Recents without the rate_call extra; the rating dialog still appears after the
		// ended call.
		RecientesActivity b = open(new Intent(app, RecientesActivity.class));
		// A one-element array lets the lambda hand the found fragment out.
		CallExperienceDialogFragment[] rating = new CallExperienceDialogFragment[1];
		idleUntil(() -> (rating[0] = ratingOf(b)) != null);
		// Four stars, then confirm; the backend gets rate 4 with this user's msisdn.
		rating[0].getDialog().findViewById(R.id.star4).performClick();
		rating[0].getDialog().findViewById(R.id.buttonConfirm).performClick();
		// The rating is sent asynchronously, so poll the server until it arrives.
		idleUntil(() -> !server.ratings().isEmpty());
		assertEquals(4, server.ratings().get(0).optInt("rate"));
		assertEquals(USER, server.ratings().get(0).optString("msisdn"));
		assertTrue(prefs().getBoolean("first_call_done", false));
	}

	/** The rating window (rate_call extra): asked for a call over 10 s to the last number that ended under 15 s ago, else not. */
	@Test
	public void ratingOnlyInsideItsWindow() throws Exception {
		BackendServer.User u = logIn(USER, "1234", 10, "34", "Spain");
		// The window also requires the call's destination to equal this last-called number.
		DataStore.last_phone_called = "34912345678";
		// Worked cases: 30 s ending 3 s ago passes; 10 s is not over 10 s; ending 20 s ago is past
		// 15 s; 34912345679 differs in its last digit and fails the number match.
		assertTrue(ratingAsked(u, "34912345678", 30, 3));
		assertFalse("too short", ratingAsked(u, "34912345678", 10, 3));
		assertFalse("too old", ratingAsked(u, "34912345678", 30, 20));
		assertFalse("another number", ratingAsked(u, "34912345679", 30, 3));
	}

	/** Recents opened after a call (rate_call), the call having ended endedAgo s before the history is read. */
	private boolean ratingAsked(BackendServer.User u, String destination, int seconds, int endedAgo) throws Exception {
		// Clearing the history leaves only the one call added below, so each case is judged on its
		// own.
		u.history.clear();
		prefs().edit().remove("com.orange.blablablapp.es.contact_advice_shown").commit();
		RecientesActivity a = Robolectric.buildActivity(RecientesActivity.class,
				new Intent(app, RecientesActivity.class).putExtra("rate_call", true)).setup().get();
		// The history is read once the privacy notice is accepted.
		server.addCall(USER, destination, seconds, System.currentTimeMillis() - (seconds + endedAgo) * 1000L);
		acceptNotice();
		// Idle in 250 ms steps until the activity clears rate_call; only then is the presence of
		// the dialog meaningful.
		idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return !a.rate_call;
		});
		return ratingOf(a) != null;
	}

	private RecientesActivity open(Intent intent) {
		return Robolectric.buildActivity(RecientesActivity.class, intent).setup().get();
	}

	/**
	 * Clicks the positive button of the latest alert only while it is showing, so it does nothing
	 * when no notice appeared or it was already accepted.
	 */
	private static void acceptNotice() {
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		if (notice != null && notice.isShowing()) notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The history list once loaded, after the rating check that follows it. */
	private static ListView loaded(RecientesActivity a) throws InterruptedException {
		// Waits for an adapter, then idles a further 250 ms so the rating check that follows
		// loading has run before the caller asserts.
		ListView list = a.findViewById(R.id.screen_tab_history_listView);
		idleUntil(() -> list.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		return list;
	}

	/**
	 * Idles 250 ms, then returns the first CallExperienceDialogFragment among the activity's
	 * fragments, or null if there is none.
	 */
	private static CallExperienceDialogFragment ratingOf(RecientesActivity a) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof CallExperienceDialogFragment) return (CallExperienceDialogFragment) f;
		return null;
	}

	private android.content.SharedPreferences prefs() {
		return app.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The address book: one contact, Ana, whose number is kept in Spanish national form. */
	public static class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c;
			if (uri.getPath().startsWith("/phone_lookup/")) {
				c = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
				c.addRow(new Object[]{"Ana", "7", 1});
			} else {
				c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER});
				// With null args no row is returned, the same as for any other id.
				if ("7".equals(args == null ? null : args[0])) c.addRow(new Object[]{2, "912 34 56 78"});
			}
			return c;
		}

		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
