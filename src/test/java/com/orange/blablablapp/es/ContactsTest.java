/*
 * Robolectric test of the contact list screen, run against a fake address book. Before each test,
 * a setup method installs the address book and clears the activity's static contact service. The
 * test seeds contacts, builds ContactosActivity, accepts the first alert and waits for the
 * adapter. It then renders the list as one string, where headers appear as their letter and rows
 * as "name/country". The helpers build every adapter position afresh, so a header and a contact
 * row are told apart only by which view ids the view contains.
 */
package com.orange.blablablapp.es;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.blablablapp.es.dialogs.AppExperienceDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContactsTest extends AppTest {

	@Before
	public void emptyAddressBook() throws Exception {
		AddressBook.install();
		// ContactosActivity keeps its contact service in a static field, made once per process.
		Field service = ContactosActivity.class.getDeclaredField("mContactService");
		// getDeclaredField plus setAccessible lets the write go through whatever the field's
		// access. Passing null as the target only works because the field is static. Clearing it
		// means an activity built in this test cannot reuse a service created in an earlier one.
		service.setAccessible(true);
		service.set(null, null);
	}

	/**
	 * After the privacy notice, the address book in A-Z sections with each contact's country
	 * and flag, reloaded when it changes, filtered by the search box; the app-experience dialog.
	 */
	@Test
	public void listsTheAddressBookInSectionsAndFiltersIt() throws Exception {
		logIn("34600000001", "1234", 10, "34", "Spain");
		// Written before the activity is built. The later checks on the app-experience dialog and
		// the interstitialShown date follow from this seeded counter.
		app.getSharedPreferences("com.orange.blablablapp.es", 0).edit().putInt("access_counter", 10).commit();
		// Granted before the build, so the screen can read contacts as soon as it starts.
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		// The four numbers cover four cases: a +44 prefix, a local number that falls under the
		// logged-in cc 34, "#12" (too short for any prefix), and +999, which no prefix matches.
		AddressBook.add(1, "Ana", "+44 20 7946 0000");
		AddressBook.add(2, "Alberto", "600 123 456");
		AddressBook.add(3, "Beatriz", "#12");
		AddressBook.add(4, "Bruno", "+999 555 0101");

		ContactosActivity a = Robolectric.buildActivity(ContactosActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListView list = a.findViewById(R.id.list);
		// The adapter is filled asynchronously, so nothing can be read before it exists.
		idleUntil(() -> list.getAdapter() != null);

		// Six positions: header A, Alberto, Ana, header B, Beatriz, Bruno. Names are sorted within
		// a section, so Alberto comes before Ana. Beatriz and Bruno have an empty country, so
		// their entries end in "/".
		assertEquals("A Alberto/España Ana/Reino Unido B Beatriz/ Bruno/", rows(list));
		// a number too short for a prefix gets no country (not the previous contact's); one no
		// prefix matches gets Spain's flag
		assertEquals(View.INVISIBLE, row(list, 4).findViewById(R.id.bandera).getVisibility());
		// Position 5 is Bruno. Even though his country text is empty, the flag stays visible.
		assertEquals(View.VISIBLE, row(list, 5).findViewById(R.id.bandera).getVisibility());
		assertTrue(a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof AppExperienceDialogFragment));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				app.getSharedPreferences("com.orange.blablablapp.es", 0).getString("interstitialShown", ""));

		// Added while the activity is open, so only a reload can show it. The new count is headers
		// A, B and C plus five contacts, which makes 8. Carla lands at position 7.
		AddressBook.add(5, "Carla", "0033 1 23 45 67 89");
		idleUntil(() -> list.getAdapter().getCount() == 8);
		assertEquals("Francia", ((TextView) row(list, 7).findViewById(R.id.screen_tab_contacts_item_textView_country)).getText().toString());

		((EditText) a.findViewById(R.id.searchTxtBox)).setText("BE");
		// "BE" keeps Alberto and Beatriz, apparently without regard to case. Sections left with no
		// contact lose their header, which leaves 2 headers plus 2 rows, or 4.
		idleUntil(() -> list.getAdapter().getCount() == 4);
		assertEquals("A Alberto/España B Beatriz/", rows(list));

		// Position 1 is Alberto. The click goes on the name view, not the row, and the started
		// intent carries his id and name as JSON.
		row(list, 1).findViewById(R.id.screen_tab_contacts_item_textView_displayname).performClick();
		assertEquals("{\"contactid\":\"2\",\"name\":\"Alberto\"}", nextStarted().getStringExtra("myObject"));
	}

	private static View row(ListView list, int position) {
		// Passing no convertView inflates a new view on every call, so earlier calls never recycle
		// a view.
		return list.getAdapter().getView(position, null, list);
	}

	/** Headers as their letter, rows as "name/country". */
	private static String rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = row(list, i);
			TextView header = v.findViewById(R.id.view_list_header_title);
			// A view counts as a header only when it contains the header title id. Any other view
			// is read as a contact row.
			s.append(s.length() == 0 ? "" : " ").append(header != null ? header.getText()
					: ((TextView) v.findViewById(R.id.screen_tab_contacts_item_textView_displayname)).getText() + "/"
					+ ((TextView) v.findViewById(R.id.screen_tab_contacts_item_textView_country)).getText());
		}
		return s.toString();
	}
}
