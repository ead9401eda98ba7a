/*
 * Drives TarifasActivity under Robolectric with a logged-in Spanish user and Spanish as the app
 * language. It then checks the rates list, its search filter, and what tapping a result starts.
 */
package com.orange.blablablapp.es;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;

import com.orange.blablablapp.es.model.CCPrefixes;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TarifasActivityTest extends AppTest {

	/** The countries under letter headers in the language's column, a search blind to accents and case, a row opening its rates. */
	@Test
	public void listsSearchesAndOpensACountry() throws Exception {
		logIn("34600111222", "1234", 10, "34", "Spain");
		// Set before buildActivity so the activity starts with Spanish names, which is why "Perú"
		// and "República Dominicana" are expected below.
		app.getSharedPreferences("com.orange.blablablapp.es", 0).edit().putString("idioma", "es").commit();
		TarifasActivity a = Robolectric.buildActivity(TarifasActivity.class).setup().get();
		ListView list = a.findViewById(R.id.list);
		Adapter rows = list.getAdapter();
		assertEquals("A", rows.getItem(0));
		assertTrue(rows.getCount() > 200);

		EditText search = a.findViewById(R.id.searchTxtBox);
		search.setText("PERU");
		// Filtering is asynchronous, so the test waits for two rows: the letter header P and the
		// one match, found although the query is upper case and has no accent.
		idleUntil(() -> rows.getCount() == 2 && "P".equals(rows.getItem(0)));
		assertEquals("Perú", ((CCPrefixes) rows.getItem(1)).getCountryByLang());

		// The three +1 rows of the Dominican Republic are listed once, under prefix 1.
		search.setText("dominicana");
		idleUntil(() -> rows.getCount() == 2 && "R".equals(rows.getItem(0)));
		rows.getView(1, null, list).performClick();
		Intent next = nextStarted();
		assertEquals(DetailsTarifaActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Dominican Republic", next.getStringExtra("country_name"));
		assertEquals("República Dominicana", next.getStringExtra("country_lang"));
		assertEquals("1", next.getStringExtra("prefix"));
		// Opening the details also finishes the list activity.
		assertTrue(a.isFinishing());
	}
}
