package com.orange.blablablapp.es;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.dao.UserDAO;
import com.orange.blablablapp.es.helper.DataBasePrefixHelper;
import com.orange.blablablapp.es.utils.DataStore;

import java.util.Locale;

/**
 * Registration step 2: asks the server for a PIN for the number from step 1, checks the PIN the
 * user types with login2, stores the credentials and opens CongratulationsActivity.
 */
public class RegisterScreenPaso2 extends AppCompatActivity {

	Context myContext = null;
	String numtel;
	String countryCode;
	String countryName;
	String recommender;

	EditText codigoET;
	TextView pinencaminoTV;
	TextView sms_info;
	TextView textview_newpin;
	View loginLYT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myContext = this;

		if (DataStore.DBG) Log.d(DataStore.DBG_TAG, "RegisterScreenPaso2.onCreate()");

		// Applies the stored "idioma" language before the layout is inflated, "es" by default.
		try {
			SharedPreferences preferencias = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
			DataStore.mIdioma = preferencias.getString("idioma", "");
			if (DataStore.mIdioma == null || DataStore.mIdioma.equals(""))
				DataStore.mIdioma = "es";
			Locale locale = new Locale(DataStore.mIdioma);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Locale_RS2_" + e.getLocalizedMessage()));
		}

		setContentView(R.layout.registerscreenpaso2);

		// numtel is the country code plus the national digits, e.g. "34600111222"; countryName is
		// the picker's ISO code, e.g. "ES".
		Bundle extras = getIntent().getExtras();
		numtel = extras.getString("numtel");
		countryCode = extras.getString("countryCode");
		countryName = extras.getString("countryName");
		recommender = extras.getString("recommender");

		codigoET = findViewById(R.id.codigoET);
		pinencaminoTV = findViewById(R.id.pinencaminoTV);
		sms_info = findViewById(R.id.sms_info);
		sms_info.setText("+" + numtel);
		textview_newpin = findViewById(R.id.textview_newpin);
		textview_newpin.setOnClickListener(v -> requestPin());
		loginLYT = findViewById(R.id.loginLYT);
		loginLYT.setOnClickListener(v -> checkPin());

		requestPin();
	}

	/**
	 * Asks the server for a PIN on a worker thread; pinencaminoTV shows the progress and then
	 * either the prompt or the error.
	 */
	private void requestPin() {
		pinencaminoTV.setText(getString(R.string.solicitandoPin));
		new Thread() {
			public void run() {
				final boolean ok = UserDAO.request_pin(numtel);
				runOnUiThread(() -> pinencaminoTV.setText(getString(ok ? R.string.enterPin : R.string.errorSolicitandoPin)));
			}
		}.start();
	}

	/**
	 * Checks the typed PIN with login2 on a worker thread. On success the number and PIN are
	 * stored and CongratulationsActivity opens; on failure nothing is stored.
	 */
	private void checkPin() {
		final String pin = codigoET.getText().toString().trim();
		if (pin.isEmpty()) {
			Toast.makeText(myContext, getString(R.string.enterPin), Toast.LENGTH_LONG).show();
			return;
		}
		loginLYT.setEnabled(false);
		new Thread() {
			public void run() {
				if (UserDAO.login2(myContext, numtel, pin, recommender)) {
					String country = getCountryName(countryCode, countryName);
					runOnUiThread(() -> {
						SharedPreferences.Editor editor = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE).edit();
						editor.putString("com.orange.blablablapp.es.username", numtel);
						editor.putString("com.orange.blablablapp.es.password", pin);
						editor.putString("com.orange.blablablapp.es.cc", countryCode);
						editor.putString("com.orange.blablablapp.es.country", country);
						editor.commit();

						startActivity(new Intent().setClass(RegisterScreenPaso2.this, CongratulationsActivity.class));
						finish();
					});
				} else {
					runOnUiThread(() -> {
						loginLYT.setEnabled(true);
						Toast.makeText(myContext, getString(R.string.erroruserypass), Toast.LENGTH_LONG).show();
					});
				}
			}
		}.start();
	}

	/**
	 * English country name as the prefixes table writes it (e.g. "Spain"). When several countries
	 * share the prefix, the one whose English name matches the ISO code wins; with no row the
	 * ISO code's English name is used.
	 */
	private String getCountryName(String prefix, String iso) {
		String isoName = new Locale("", iso).getDisplayCountry(Locale.ENGLISH);
		String country = isoName;
		try {
			DataBasePrefixHelper mDbHelper = new DataBasePrefixHelper(getApplicationContext());
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			Cursor u = db.rawQuery("select country from prefixes where prefix = ?", new String[]{prefix});
			if (u.moveToFirst()) {
				country = u.getString(0);
				do {
					if (u.getString(0).equalsIgnoreCase(isoName)) {
						country = u.getString(0);
						break;
					}
				} while (u.moveToNext());
			}
			u.close();
			db.close();
			mDbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_RS2_Country_" + e.getLocalizedMessage()));
		}
		return country;
	}
}
