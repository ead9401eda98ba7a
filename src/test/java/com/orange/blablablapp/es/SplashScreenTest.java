package com.orange.blablablapp.es;

import android.content.Intent;

import com.orange.blablablapp.es.utils.DataStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SplashScreenTest extends AppTest {

	/** J1: the start-up data comes from the assets, and with no backend the app takes its offline path. */
	@Test
	public void startsOfflineFromTheShippedData() throws Exception {
		server.stop();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

		Intent next = nextStarted();
		assertEquals(RegisterScreenPaso1.class.getName(), next.getComponent().getClassName());
		assertTrue(app instanceof BlablabAPP);
		assertNotNull(DataStore.timezones);
		assertEquals("ES", DataStore.countries_codes.getString("Spain"));
		assertFalse(DataStore.CCPaisList.isEmpty());
		assertEquals(DataStore.mIdioma, app.getSharedPreferences("com.orange.blablablapp.es", 0).getString("idioma", ""));
		idleUntil(splash::isFinishing);
	}
}
