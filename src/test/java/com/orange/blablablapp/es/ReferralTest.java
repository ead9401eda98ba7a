/*
 * Tests the referral screens under Robolectric. The @Before step fixes the Spanish language and
 * euro currency, logs a user in and fills that user's win statistics on the backend. Each test
 * then opens WinActivity or RecommendActivity and waits for the backend reply to reach the views.
 * The formatting checks rely on the Spanish comma decimal and the € sign.
 */
package com.orange.blablablapp.es;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.orange.blablablapp.es.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Win and Recommend: the referral screens. */
public class ReferralTest extends AppTest {

	private BackendServer.User user;

	@Before
	public void referrer() throws Exception {
		app.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE).edit()
				.putString("idioma", "es").putString("com.orange.blablablapp.es.currency", "EUR").commit();
		user = logIn("34600111222", "1234", 3.5, "34", "Spain");
		// These values feed the assertions below: num_rec 3 and win_rec 1.5 the recommend row,
		// num_purc 2 and win_purc 4 the buyers row, minutes 42 the digit counter, install_prize
		// and refill_prize the slogan.
		user.win.put("num_rec", 3).put("win_rec", 1.5).put("num_purc", 2).put("win_purc", 4)
				.put("minutes", 42).put("install_prize", 0.5).put("refill_prize", 2);
		// Clears dialogs recorded by earlier tests, so failedMembershipShowsTheAlert sees only its
		// own.
		ShadowAlertDialog.reset();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** win_info's statistics, prizes with their decimals, the minute digits; the way to Recommend. */
	@Test
	public void winShowsTheReferralStatistics() throws Exception {
		WinActivity w = Robolectric.buildActivity(WinActivity.class).setup().get();
		// The 42 minutes are spread over five digit views, zero-padded to 00042.
		idleUntil(() -> (text(w, R.id.textview_counter_0_digit) + text(w, R.id.textview_counter_1_digit)
				+ text(w, R.id.textview_counter_2_digit) + text(w, R.id.textview_counter_3_digit)
				+ text(w, R.id.textview_counter_4_digit)).equals("00042"));
		assertEquals("Invita a tus amigos: ellos ganan 0,5 € y tú ganas 2 €", text(w, R.id.textview_slogan));
		assertEquals("3", text(w, R.id.textview_friends_recommend_content));
		// 1.5 shows as 1,5€ while 4 shows as 4€, so whole amounts are printed without decimals.
		assertEquals("1,5€", text(w, R.id.textview_you_win_recommend_content));
		assertEquals("2", text(w, R.id.textview_friends_buyers_content));
		assertEquals("4€", text(w, R.id.textview_you_win_buyers_content));
		w.findViewById(R.id.foot_info).performClick();
		assertEquals(RecommendActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** The link from getMembershipInfo, shared through a chooser whose result is no contact; prizes. */
	@Test
	public void recommendSharesTheLink() throws Exception {
		// Binding the user to this device's id lets the membership request find it;
		// failedMembershipShowsTheAlert leaves it unset.
		user.did = Utils.getDID(app);
		RecommendActivity r = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		idleUntil(() -> text(r, R.id.textViewIdentifier).equals(user.url));
		idleUntil(() -> text(r, R.id.textview_mgm_method).contains("ganan 0,5 €"));
		r.findViewById(R.id.buttonRecommend).performClick();
		ShadowActivity.IntentForResult share = shadowOf(r).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
		Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(user.url));
		// A RESULT_OK from the chooser makes the screen store the user's srl under identifier.
		shadowOf(r).receiveResult(share.intent, Activity.RESULT_OK, new Intent());
		assertEquals(user.srl, r.getSharedPreferences("com.orange.blablablapp.es", 0).getString("identifier", null));
	}

	/** A failed membership reply (no user for this device) shows the failure alert. */
	@Test
	public void failedMembershipShowsTheAlert() throws Exception {
		// user.did is not set here, so the membership request finds no user for this device.
		Robolectric.buildActivity(RecommendActivity.class).setup();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("No se pudo obtener tu código", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
