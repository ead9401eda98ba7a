/*
 * Tests the favourites screen over rows saved through the DataFramework singleton. The test opens
 * the database under the package name, saves two favourites as DetailsActivity's toggle does, and
 * closes it again. Then it builds FavoritosActivity and checks the rows, the hidden empty-list
 * text and a country per number. Clicking a row must start DetailsActivity with that contact's
 * JSON.
 */
package com.orange.blablablapp.es;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class FavoritesTest extends AppTest {

	/** The favourites that DataFramework holds, each with its country's flag, opening their details. */
	@Test
	public void listsTheFavouritesAndOpensOne() throws Exception {
		AddressBook.install();
		logIn("34600000001", "1234", 10, "34", "Spain");
		// Closed, then opened against this app, then closed again after the saves. The activity
		// therefore starts with the singleton closed.
		DataFramework.getInstance().close();
		DataFramework.getInstance().open(app, "com.orange.blablablapp.es");
		favourite("Ana", "+44 20 7946 0000", "1");
		favourite("Carla", "0033 1 23 45 67 89", "5");
		DataFramework.getInstance().close();

		FavoritosActivity a = Robolectric.buildActivity(FavoritosActivity.class, new Intent(app, FavoritosActivity.class)).setup().get();
		ListView list = a.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(R.id.nofavoritosTV).getVisibility());
		// Position 1 is Carla, the second favourite saved.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Carla", ((TextView) row.findViewById(R.id.text)).getText().toString());
		// getFlag gives the English country name for each stored number: the +44 number gives
		// United Kingdom and the 0033 one gives France.
		assertEquals("United Kingdom", a.favorites.get(0).getFlag());
		assertEquals("France", a.favorites.get(1).getFlag());

		// Here the whole row takes the click, not a child view as in the contact list.
		row.performClick();
		Intent details = nextStarted();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		JSONObject contact = new JSONObject(details.getStringExtra("myObject"));
		assertEquals("Carla", contact.getString("name"));
		assertEquals("5", contact.getString("contactid"));
	}

	/** A row as DetailsActivity's favourite toggle saves it. */
	private static void favourite(String name, String number, String contactId) {
		// The favorites entity, with a name, a number, a type and a contactid.
		Entity entity = new Entity("favorites");
		entity.setValue("name", name);
		entity.setValue("phone_number", number);
		entity.setValue("type", "Móvil");
		entity.setValue("contactid", contactId);
		entity.save();
	}
}
