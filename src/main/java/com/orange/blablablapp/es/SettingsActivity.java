/*
 * Runs the settings screen. It applies the saved language, builds a list of setting rows, shows
 * the account number and credit balance, and sends each row either to another activity or to a
 * WebView panel inside this screen. The balance comes from a background thread in prepareListData
 * that posts the stored credentials to the server; the result goes into the static mBalance and
 * mCurrency, which onResume and later instances read back. The terms, autorefill and vouchers
 * pages share one WebView: opening one hides the list container, and its key listener or
 * onBackPressed brings the list back. Login state is read from shared preferences each time, and
 * logout and account cancellation clear it through confirmation dialogs. The static label views
 * let the static showCloseSessionPopup update the screen, so it needs a SettingsActivity whose
 * onCreate has already run.
 */
package com.orange.blablablapp.es;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.dao.CancelUserDAO;
import com.orange.blablablapp.es.dialogs.QustomDialogBuilderOKCancel;
import com.orange.blablablapp.es.dialogs.QustomHelpDialogBuilder;
import com.orange.blablablapp.es.fcm.MyNotificationdialog;
import com.orange.blablablapp.es.fcm.MyWebViewClient;
import com.orange.blablablapp.es.helper.DataBasePrefixHelper;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.FirebaseUtils;
import com.orange.blablablapp.es.utils.NetworkUtil;
import com.orange.blablablapp.es.utils.Utils;

import es.zalridex.modumapi.models.http.Request;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Settings screen
 */
public class SettingsActivity extends AppCompatActivity {
	
	// public
	public static String mBalance = "";
	/**
	 * mBalance and mCurrency are shared by every instance and live as long as the process. A
	 * successful balance request fills both, onResume reformats mBalance for display, and the
	 * logout dialog resets both to empty.
	 */
	public static String mCurrency = "";

	// members
	private WebView myWebView;

	private FirebaseAnalytics mFirebaseAnalytics;
	TextView language;
	TextView red;
	TextView rates;
	TextView vouchers;
	TextView soporte;
	TextView tyc;
	TextView version;
	TextView lblcredit;
	TextView buycredit;
	TextView autorefill;
	TextView textView_phone_label;
	/**
	 * These three views are static so the static showCloseSessionPopup can relabel them. Each
	 * onCreate rebinds them to the views of the newest instance.
	 */
	static TextView numAcceso;
	static TextView numaccesovalue;
	TextView toolbar_title;
	static TextView sessionTV;
	Typeface palanq_regular;
	TextView versionTV;
	TextView textViewRedLocal;
	TextView textViewRedWifi;
	private ProgressDialog progressCancelAccount;
	private TextView buttonCancelAccount;
	Typeface palanq_semibold;

	/**
	 * Set in onCreate to the current instance. Alertas and the colour lookups in updateNetwork
	 * read it, so it must be set before either runs.
	 */
	static Context myContext;

	// navigationbar
	private CompoundButton.OnCheckedChangeListener btnNavBarOnCheckedChangeListener = (buttonView, isChecked) -> {
		if (isChecked) {
			if ((buttonView.getId() == R.id.btnTeclado)) {
				startActivity(new Intent(SettingsActivity.this, TecladoActivity.class));
				finish();
			} else if ((buttonView.getId() == R.id.btnRegistros)) {
				startActivity(new Intent(SettingsActivity.this, RecientesActivity.class));
				finish();
			} else if ((buttonView.getId() == R.id.btnFavoritos)) {
				startActivity(new Intent(SettingsActivity.this, WinActivity.class));
				finish();
			} else if ((buttonView.getId() == R.id.btnContactos)) {
				startActivity(new Intent(SettingsActivity.this, ContactosActivity.class));
				finish();
			}
		}
	};

	/**
	 * Shows at most one warning at start-up. When offline it shows the no-connectivity dialog and
	 * stops. When online but the username or password is missing, it shows the no-login warning.
	 * When online and logged in, it shows nothing.
	 */
	private void Alertas() {
		SharedPreferences pref = getSharedPreferences("com.orange.blablablapp.es", 0);
		String num = pref.getString("com.orange.blablablapp.es.username", null);
		String pass = pref.getString("com.orange.blablablapp.es.password", null);

		if (!NetworkUtil.isOnline(myContext)) {
			new AlertDialog.Builder(SettingsActivity.this)
		    .setTitle(R.string.cancelled)
		    .setMessage(R.string.not_connectivity)
		    .setPositiveButton(R.string.ok, null)
		    .show();
		} else {
			 if (num == null || pass == null) {
					new AlertDialog.Builder(SettingsActivity.this)
				    .setTitle(R.string.warning)
				    .setMessage(R.string.no_login)
				    .setPositiveButton(R.string.ok, null)
				    .show();
			 }
         }
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.getString("caption") != null && !bundle.getString("caption").isEmpty()) {
				String body = intent.getStringExtra("body");
				try {
					if (intent.getStringExtra("body") != null) {
						if (body != null) {
							if (body.startsWith("http")) {
								new MyNotificationdialog(this,
										R.style.NotificationDialogStyle,
										intent.getStringExtra("caption"),
										intent.getStringExtra("body"),
										intent.getStringExtra("content-type"),
										R.layout.notification_dialog,
										R.id.notification_dialog_rl_url,
										R.id.notification_dialog_rl_text,
										R.id.notification_dialog_rl_progress,
										R.id.notification_url_dialog_webview,
										R.id.notification_dialog_text_title,
										R.id.notification_dialog_text_desc,
										R.id.notification_dialog_text_btn,
										new MyWebViewClient(SettingsActivity.this, SettingsActivity.this));

								// Once the dialog is built, the caption is blanked and then
								// removed from this intent object.
								intent.putExtra("caption", "");
								intent.removeExtra("caption");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Notif_IA_" + e.getLocalizedMessage()));
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (DataStore.DBG)
			Log.d(DataStore.DBG_TAG, "SettingsActivity.onCreate()");
		// Clears the shared background flag in DataStore each time the screen becomes visible.
		DataStore.appInBckg = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// From Android 11 on, only the navigation bar colour is set. Older versions get the stable
		// fullscreen layout flags, so content is drawn under the system bars and the insets
		// listener below pads it back.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			getWindow().setNavigationBarColor(getResources().getColor(R.color.contact_background));
		} else {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		// This must be assigned before Alertas and updateNetwork run, because both read the static
		// context.
		myContext = this;

		try {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			SharedPreferences pref = getSharedPreferences("com.orange.blablablapp.es", 0);
			DataStore.mIdioma = pref.getString("idioma", "");

			// An unset or empty language is stored as es. commit writes synchronously, so any read
			// of idioma afterwards already sees the value.
			if (DataStore.mIdioma == null || DataStore.mIdioma.equals("")) {
				DataStore.mIdioma = "es";
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("idioma", DataStore.mIdioma);
				edit.commit();
			}

			// The locale is applied to the base resources before setContentView, so the inflated
			// layout and getString calls resolve in the chosen language. Locale.setDefault also
			// makes String.format use that locale, e.g. a decimal comma under es.
			Locale locale = new Locale(DataStore.mIdioma);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Locale_SA_" + e.getLocalizedMessage()));
		}

		setContentView(R.layout.activity_settings);

		Window window = getWindow();
		WindowInsetsControllerCompat windowInsetsController =
				new WindowInsetsControllerCompat(window, window.getDecorView());
		windowInsetsController.setAppearanceLightStatusBars(true); // true for dark status bar icons, false for light icons

		// Pads the root by the system bar insets and returns CONSUMED, so child views do not apply
		// the same insets a second time.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return WindowInsetsCompat.CONSUMED;
		});

		if (DataStore.DBG) {
			Log.d(DataStore.DBG_TAG, "SettingsActivity.onCreate()");
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The typefaces must be loaded before initToolbar and initNavigationBar run, because both
		// apply them.
		palanq_regular = ((BlablabAPP) getApplication()).getPalanquinRegular();
		palanq_semibold = ((BlablabAPP) getApplication()).getPalanquinSemibold();
		initToolbar();
		initNavigationBar();

		myWebView = findViewById(R.id.webView);

		textViewRedLocal = findViewById(R.id.textViewRedLocal);
		textViewRedLocal.setTypeface(palanq_regular);
		textViewRedLocal.setIncludeFontPadding(false);

		textViewRedWifi = findViewById(R.id.textViewRedWifi);
		textViewRedWifi.setTypeface(palanq_regular);
		textViewRedWifi.setIncludeFontPadding(false);

		buttonCancelAccount = findViewById(R.id.buttonCancelAccount);
		// The underline flag is OR-ed into the current paint flags, so flags already set from the
		// layout are kept.
		buttonCancelAccount.setPaintFlags(buttonCancelAccount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		buttonCancelAccount.setTextColor(Color.BLUE);
		buttonCancelAccount.setOnClickListener(v -> onCancelAccount());

		rates = findViewById(R.id.rates);
		rates.setTypeface(palanq_semibold);
		rates.setIncludeFontPadding(false);
		red = findViewById(R.id.red);
		red.setTypeface(palanq_semibold);
		red.setIncludeFontPadding(false);
		language = findViewById(R.id.language);
		language.setTypeface(palanq_semibold);
		language.setIncludeFontPadding(false);
		vouchers = findViewById(R.id.vouchers);
		vouchers.setTypeface(palanq_semibold);
		vouchers.setIncludeFontPadding(false);
		soporte = findViewById(R.id.soporte);
		soporte.setTypeface(palanq_semibold);
		soporte.setIncludeFontPadding(false);

		version = findViewById(R.id.version);
		version.setTypeface(palanq_regular);
		version.setIncludeFontPadding(false);
				
		lblcredit = findViewById(R.id.lblcredit);
		lblcredit.setTypeface(palanq_semibold);
		lblcredit.setIncludeFontPadding(false);
		lblcredit.setTextColor(getResources().getColor(R.color.disabled_text_grey));

		buycredit = findViewById(R.id.buycredit);
		buycredit.setTypeface(palanq_semibold);
		buycredit.setIncludeFontPadding(false);

		autorefill = findViewById(R.id.autorefill);
		autorefill.setTypeface(palanq_semibold);
		autorefill.setIncludeFontPadding(false);
		textView_phone_label = findViewById(R.id.textView_phone_label);
		textView_phone_label.setTypeface(palanq_regular);
		textView_phone_label.setIncludeFontPadding(false);
		numAcceso = findViewById(R.id.numacceso);
		numAcceso.setTypeface(palanq_regular);
		numAcceso.setIncludeFontPadding(false);
		numaccesovalue = findViewById(R.id.numaccesovalue);
		numaccesovalue.setTypeface(palanq_regular);
		numaccesovalue.setIncludeFontPadding(false);

		sessionTV = findViewById(R.id.sessionTV);
		sessionTV.setTypeface(palanq_regular);
		sessionTV.setIncludeFontPadding(false);
		// This row acts as login or logout. If either credential is missing, it clears both keys
		// and finishes this screen. If both are present, it asks for confirmation through
		// showCloseSessionPopup.
		sessionTV.setOnClickListener(v -> {
			SharedPreferences pref = getSharedPreferences("com.orange.blablablapp.es", 0);
			String num = pref.getString("com.orange.blablablapp.es.username", null);
			String pass = pref.getString("com.orange.blablablapp.es.password", null);
			if (num == null || pass == null) {
				pref.edit().putString("com.orange.blablablapp.es.username", null).apply();
				pref.edit().remove("com.orange.blablablapp.es.username").apply();

				pref.edit().putString("com.orange.blablablapp.es.password", null).apply();
				pref.edit().remove("com.orange.blablablapp.es.password").apply();
				finish();
			} else {
				showCloseSessionPopup(SettingsActivity.this, getString(R.string.deseascerrar));
			}
		});

		numAcceso.setOnClickListener(v -> {
			SharedPreferences pref = getSharedPreferences("com.orange.blablablapp.es", 0);
			String num = pref.getString("com.orange.blablablapp.es.username", null);
			String pass = pref.getString("com.orange.blablablapp.es.password", null);
			// When logged in, a tap on this row does nothing. Otherwise it opens the first
			// registration step and closes settings.
			if (num != null && pass != null) {

			} else {
				Intent intent = new Intent().setClass(SettingsActivity.this, RegisterScreenPaso1.class);
				startActivity(intent);
				finish();
			}
		});

		ImageButton promoButton = findViewById(R.id.promoButton);
		promoButton.setOnClickListener(v -> onBuyCreditClick());

		// The promo button starts hidden in the layout's default state and is shown only when
		// Utils.checkPromo returns true; it opens the same credit screen as the buy row.
		if (Utils.checkPromo(this)) {
			promoButton.setVisibility(View.VISIBLE);
		}

		SharedPreferences pref = getSharedPreferences("com.orange.blablablapp.es", 0);
		String username = pref.getString("com.orange.blablablapp.es.username", null);
		String passwd = pref.getString("com.orange.blablablapp.es.password", null);
		// The labels follow login state. With both credentials they show the access number and a
		// logout label. Otherwise they show a register prompt, an empty number and a login label.
		if (username != null && passwd != null) {
			numAcceso.setText(getString(R.string.telAcceso));
			numaccesovalue.setText(username);
			sessionTV.setText(getString(R.string.botonLogout));
		} else {
			numAcceso.setText(getString(R.string.registro));
			numaccesovalue.setText("");
			sessionTV.setText(getString(R.string.vistaLogin));
		}

		tyc = findViewById(R.id.tyc);
		tyc.setTypeface(palanq_semibold);
		tyc.setIncludeFontPadding(false);
		tyc.setOnClickListener(v -> onTYCClick());

		// prepareListData must run after lblcredit and the typefaces are set, because it writes
		// the label and styles versionTV. Any exception it throws only leaves the rows without
		// listeners.
		try {
			prepareListData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after the list is built, so any warning dialog appears over the finished screen.
		Alertas();

		// Open the section requested by the launching intent, if any.
		String action = "";
		// getStringExtra returns null when the extra is absent, so action can be null. The null
		// check below keeps the switch from throwing.
		if (getIntent() != null) {
			action = getIntent().getStringExtra("action");
		}

		if (action != null) {
			// Each known action opens its section straight away, e.g. recarga opens the credit
			// screen. Any other value is ignored.
			switch(action) {
				case "recarga":
					onBuyCreditClick();
					break;
				case "autorefill":
					onAutoRefillClicked();
					break;
				case "bono":
					onVouchersClick();
					break;
				case "soporte":
					onSupportClick();
					break;
			}
		}
	}

	/**
	 * Gives the same listener and typeface to all five tab buttons, then checks the settings tab.
	 * That fires the listener for btnConfig with isChecked true, which launches nothing.
	 */
	private void initNavigationBar() {
		RadioButton radioButton;

		radioButton = findViewById(R.id.btnTeclado);
		radioButton.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		radioButton.setTypeface(palanq_regular);
		radioButton.setIncludeFontPadding(false);

		radioButton = findViewById(R.id.btnRegistros);
		radioButton.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		radioButton.setTypeface(palanq_regular);
		radioButton.setIncludeFontPadding(false);

		radioButton = findViewById(R.id.btnFavoritos);
		radioButton.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		radioButton.setTypeface(palanq_regular);
		radioButton.setIncludeFontPadding(false);

		radioButton = findViewById(R.id.btnContactos);
		radioButton.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		radioButton.setTypeface(palanq_regular);
		radioButton.setIncludeFontPadding(false);

		radioButton = findViewById(R.id.btnConfig);
		radioButton.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		radioButton.setTypeface(palanq_regular);
		radioButton.setIncludeFontPadding(false);
		
		RadioGroup radioGroup = findViewById(R.id.radiogroup);
		radioGroup.check(((RadioButton) findViewById(R.id.btnConfig)).getId());
	}

	/**
	 * setDisplayOptions replaces every display flag at once, so only DISPLAY_SHOW_CUSTOM and
	 * DISPLAY_SHOW_HOME stay in effect after the individual setter calls before it.
	 */
	private void initToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

		RelativeLayout recommend_layout = findViewById(R.id.recommend_layout);
		// The recommend row opens its activity without finishing this one, so back returns here.
		recommend_layout.setOnClickListener(view -> startActivity(new Intent(SettingsActivity.this, RecommendActivity.class)));

		TextView tv = findViewById(R.id.recommend_text);
		tv.setTypeface(palanq_regular);
		tv.setIncludeFontPadding(false);

		toolbar_title = findViewById(R.id.toolbar_title);
		toolbar_title.setTypeface(palanq_regular);
		toolbar_title.setIncludeFontPadding(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The home item opens the external web page in a browser. The method still returns
		// whatever the superclass returns for the item.
		case android.R.id.home:
			Intent localIntent = new Intent(android.content.Intent.ACTION_VIEW);
			localIntent.setData(Uri.parse("https://www.callapp.example"));
			startActivity(localIntent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// set navigation bars button as checked
		RadioGroup radioGroup = findViewById(R.id.radiogroup);
		// The settings tab is re-checked on every resume; the listener ignores btnConfig, so this
		// only updates the tab state and colour.
		radioGroup.check(((RadioButton) findViewById(R.id.btnConfig)).getId());
		((RadioButton) findViewById(R.id.btnConfig)).setTextColor(Utils.getColor(this, R.color.white));

		// The cached balance is redisplayed only when one is cached. For example, 12,50 becomes
		// 12.50, parses to 12.5 and is formatted back to two decimals under the default locale.
		// The currency shown is the code from preferences, defaulting to EUR.
		if (!mBalance.isEmpty()) {
			try {
				// The cached value was formatted with "%.2f" under the app's locale, so an es/fr
				// decimal comma is turned back into a dot before it is parsed again.
				String balance = String.format("%.2f", Double.parseDouble(mBalance.replace(',', '.')));
				SharedPreferences pref = getSharedPreferences("com.orange.blablablapp.es", 0);
				mCurrency = pref.getString("com.orange.blablablapp.es.currency", "EUR");
				lblcredit.setText(getResources().getString(R.string.have) + " " + balance + " " + mCurrency);
			} catch (Exception e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Resume_SA_" + e.getLocalizedMessage()));
			}
		}

		LayoutInflater mInflater = getLayoutInflater();
		View actionbar = mInflater.inflate(R.layout.actionbar, null);
		TextView titleTxtV = (TextView) actionbar
				.findViewById(R.id.actionbar_textview);
		titleTxtV.setText(getString(R.string.tab4));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Starts the balance request, shows the cached balance and app version, sizes the rows for
	 * small screens and wires every row listener. It runs again after logout and when leaving the
	 * autorefill or vouchers page, which refetches the balance and re-registers the listeners.
	 */
	private void prepareListData() {
		SharedPreferences pref = getSharedPreferences("com.orange.blablablapp.es", 0);
		final String username = pref.getString("com.orange.blablablapp.es.username", null);
		final String passwd = pref.getString("com.orange.blablablapp.es.password", null);
		final String currency = pref.getString("com.orange.blablablapp.es.currency", "EUR");

		// thread para pedir el saldo al servidor
		new Thread() {
			// The request runs off the UI thread, and every label change is posted back with
			// runOnUiThread. Without a stored username no request is made, so the label keeps
			// whatever the caller set.
			public void run() {
				if (username != null) {
					try {
						runOnUiThread(() -> lblcredit.setText(getResources().getString(R.string.have) + " " + mBalance + " " + mCurrency));

						// The JSON body carries the stored number, the app language, the password
						// and the currency code from preferences.
						JSONObject json_req = new JSONObject();
						json_req.put("phone_num", username);
						json_req.put("lang", DataStore.mIdioma);
						json_req.put("passwd", passwd);
						json_req.put("currency", currency);

						// process data with server
						Object response = Request.postRequest(
								"/lua/voip_blabla/user/get_user_balances", json_req,
								"utf-8");
						// A null response, or a res field other than OK in any letter case, leaves
						// the label and the cache unchanged.
						if (response != null) {
							JSONObject resp = (JSONObject) response;
							if (resp.optString("res").equalsIgnoreCase("OK")) {
								DataStore.ip_country = resp.optString("country");
								// For example, a balance of 7.5 becomes 7.50, or 7,50 under a
								// decimal-comma default locale. A missing or non-numeric balance
								// throws here, and the error is reported to Crashlytics with the
								// Error_Balance2 prefix.
								mBalance = String.format("%.2f", Double.parseDouble(resp.optString("balance")));
								mCurrency = currency;
								// After this line mCurrency holds the symbol from
								// Utils.getCurrencySymbol, not the currency code. onResume later
								// overwrites it with the code again.
								mCurrency = Utils.getCurrencySymbol(currency);
								final String currencySymbol = mCurrency;
								runOnUiThread(() -> {
									try {
										String text = getResources().getString(R.string.have) + " "
												+ String.format("%.2f", Double.parseDouble(resp.optString("balance"))) + " " + currencySymbol;
										lblcredit.setText(text);
									} catch (Exception e) {
										e.printStackTrace();
										FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Balance_SA_" + e.getLocalizedMessage()));
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Balance2_SA_" + e.getLocalizedMessage()));
					}
				}
			}

		}.start();

		try {
			// Runs at once on the UI thread with the cached values, before the thread's result can
			// arrive.
			lblcredit.setText(getResources().getString(R.string.have) + " " + mBalance + " " + mCurrency);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			versionTV = findViewById(R.id.versionTV);
			versionTV.setTypeface(palanq_regular);
			versionTV.setIncludeFontPadding(false);
			// The version name comes from the installed package info. Any failure just leaves
			// versionTV as defined in the layout.
			String versionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			versionTV.setText(versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}

		RelativeLayout accesolyt = findViewById(R.id.accesolyt);
		RelativeLayout sessionly = findViewById(R.id.sessionly);
		RelativeLayout buylyt = findViewById(R.id.buylyt);
		RelativeLayout rateslyt = findViewById(R.id.rateslyt);
		RelativeLayout autorefilllyt = findViewById(R.id.autorefilllyt);
		RelativeLayout voucherslyt = findViewById(R.id.voucherslyt);
		final RelativeLayout redlyt = findViewById(R.id.redlyt);
		RelativeLayout languagelyt = findViewById(R.id.languagelyt);
		RelativeLayout soportelyt = findViewById(R.id.soportelyt);

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		int height = displaymetrics.heightPixels;
		if (DataStore.DBG)
			Log.d(DataStore.DBG_TAG, "Screen resolution: " + width + "x" + height);

		// Compact rows apply only when the screen is at most 320 px wide and 480 px high. Each row
		// loses its padding and gets a fixed 50 dp height, e.g. 50 px at density 1.0 or 75 px at
		// 1.5. Both limits must hold, so a 320x540 screen keeps the layout defaults.
		if ((width <= 320 && height <= 480)) {
			if (DataStore.DBG)
				Log.d(DataStore.DBG_TAG, "Screen resolution: 320x480 or less");
			accesolyt.setPadding(0, 0, 0, 0);
			accesolyt.getLayoutParams().height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			sessionly.setPadding(0, 0, 0, 0);
			sessionly.getLayoutParams().height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			buylyt.setPadding(0, 0, 0, 0);
			buylyt.getLayoutParams().height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			rateslyt.setPadding(0, 0, 0, 0);
			rateslyt.getLayoutParams().height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			autorefilllyt.setPadding(0, 0, 0, 0);
			autorefilllyt.getLayoutParams().height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			redlyt.setPadding(0, 0, 0, 0);
			redlyt.getLayoutParams().height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			languagelyt.setPadding(0, 0, 0, 0);
			languagelyt.getLayoutParams().height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			voucherslyt.setPadding(0, 0, 0, 0);
			voucherslyt.getLayoutParams().height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			soportelyt.setPadding(0, 0, 0, 0);
			soportelyt.getLayoutParams().height = (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		}

		buylyt.setBackgroundResource(R.color.color_white);
		rateslyt.setBackgroundResource(R.color.color_white);
		autorefilllyt.setBackgroundResource(R.color.color_white);
		voucherslyt.setBackgroundResource(R.color.color_white);
		redlyt.setBackgroundResource(R.color.color_white);
		languagelyt.setBackgroundResource(R.color.color_white);
		soportelyt.setBackgroundResource(R.color.color_white);

		buylyt.setOnClickListener(v -> onBuyCreditClick());
		voucherslyt.setOnClickListener(v -> onVouchersClick());

		// relativeLayout, redlytLocal and redlytWifi are aliases of buylyt, languagelyt and
		// soportelyt. The click handlers below reset those rows' backgrounds through the aliases.
		final RelativeLayout relativeLayout = buylyt;

		final RelativeLayout redlytLocal = languagelyt;

		final RelativeLayout redlytWifi = soportelyt;
		// Resets the other rows to white and then opens the rates screen, which finishes this
		// activity.
		rateslyt.setOnClickListener(v -> {
			relativeLayout.setBackgroundResource(R.color.color_white);
			redlyt.setBackgroundResource(R.color.color_white);
			redlytLocal.setBackgroundResource(R.color.color_white);
			redlytWifi.setBackgroundResource(R.color.color_white);
			onRatesClick();
		});
		autorefilllyt.setOnClickListener(v -> onAutoRefillClicked());
		// Resets the other rows and then toggles the network selector through updateNetwork, so a
		// second tap hides it again.
		redlyt.setOnClickListener(v -> {
			relativeLayout.setBackgroundResource(R.color.color_white);
			rateslyt.setBackgroundResource(R.color.color_white);
			redlytLocal.setBackgroundResource(R.color.color_white);
			redlytWifi.setBackgroundResource(R.color.color_white);
			LinearLayout selectNetworkLYT = findViewById(R.id.selectNetworkLYT);
			if (selectNetworkLYT.getVisibility() == View.VISIBLE) {
				redlyt.setBackgroundResource(R.color.color_white);
			}
			updateNetwork();
		});
		languagelyt.setOnClickListener(v -> onLanguageClick());
		soportelyt.setOnClickListener(v -> onSupportClick());
	}

	/**
	 * super is not called, so back never closes the screen directly. While a WebView page is open,
	 * back restores the list, the toolbar and the title. Otherwise it shows the exit confirmation
	 * from Utils.
	 */
	@Override
	public void onBackPressed() {
		runOnUiThread(() -> {
			try {
				RelativeLayout bodyWebview = (RelativeLayout) findViewById(R.id.bodyWebview);
				if (bodyWebview.getVisibility() == View.VISIBLE) {
					RelativeLayout body = (RelativeLayout) findViewById(R.id.body);
					bodyWebview.setVisibility(View.GONE);
					body.setVisibility(View.VISIBLE);
					findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
					toolbar_title.setText(R.string.tab4);
					return;
				} else {
					Utils.showExitPopup(SettingsActivity.this, getString(R.string.deseassalir));
				}
			} catch (Exception e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_OBP_SA_" + e.getLocalizedMessage()));
			}
		});
	}

	/**
	 * Finishing here means the rates screen does not return to settings on back.
	 */
	private void onRatesClick() {
		Intent intent = new Intent().setClass(SettingsActivity.this, TarifasActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * The loading dialog is shown before the confirmation dialog. Back on the confirmation
	 * dismisses both. Continue starts the deletion on a worker thread, because
	 * CancelUserDAO.DeleteAccount is called outside the UI thread. Its boolean result then picks
	 * the success or error popup, which is posted back to the UI thread.
	 */
	private void onCancelAccount() {
		progressCancelAccount = ProgressDialog.show(SettingsActivity.this, "", getResources().getString(R.string.loading), true);

		QustomDialogBuilderOKCancel builder = new QustomDialogBuilderOKCancel(SettingsActivity.this)
				.setTitle(getString(R.string.cancelarbuton))
				.setMessage(getString(R.string.messageborrado))
				.setCustomView(R.layout.qustom_dialog_layout, SettingsActivity.this);

		builder.setPositiveButton(getString(R.string.continuar),
				(dialog, which) -> {
					new Thread() {
						@Override
						public void run() {
							// let's send the request to the server
							if (CancelUserDAO.DeleteAccount(SettingsActivity.this)) {
								//Account removed
								SettingsActivity.this.runOnUiThread(() -> showPopupAccountCanceled());

							} else {
								SettingsActivity.this.runOnUiThread(() -> showPopupAccountError());
							}
						}
					}.start();
				});
		builder.setNegativeButton(getString(R.string.back), (dialog, which) -> {
			progressCancelAccount.dismiss();
			dialog.dismiss();
		});

		builder.show();
	}

	/**
	 * Logs the CancelAccountKO event. Accepting dismisses the loading dialog left open by
	 * onCancelAccount and keeps the user on this screen.
	 */
	private void showPopupAccountError() {
		FirebaseUtils.send_event(this, "CancelAccountKO");
		QustomDialogBuilderOKCancel builder = new QustomDialogBuilderOKCancel(SettingsActivity.this)
				.setTitle(getString(R.string.aviso))
				.setMessage(getString(R.string.errorborrado))
				.setCustomView(R.layout.qustom_dialog_layout, SettingsActivity.this);

		builder.setPositiveButton(getString(R.string.aceptar),
				(dialog, which) -> {
					progressCancelAccount.dismiss();
					dialog.dismiss();
				});

		builder.show();
	}

	/**
	 * Logs the CancelAccountOK event. Accepting closes every activity in this task with
	 * finishAffinity and then ends the process with System.exit(0).
	 */
	private void showPopupAccountCanceled() {
		FirebaseUtils.send_event(this, "CancelAccountOK");
		QustomDialogBuilderOKCancel builder = new QustomDialogBuilderOKCancel(SettingsActivity.this)
				.setTitle(getString(R.string.aviso))
				.setMessage(getString(R.string.borradosucess))
				.setCustomView(R.layout.qustom_dialog_layout, SettingsActivity.this);

		builder.setPositiveButton(getString(R.string.aceptar),
				(dialog, which) -> {
					dialog.dismiss();
					finishAffinity();
					System.exit(0);
				});

		builder.show();
	}

	/**
	 * Each call flips the network selector panel between visible and gone. It then redraws both
	 * options from the stored choice, where 0 is the local network and 1 is wifi.
	 */
	private void updateNetwork() {
		LinearLayout selectNetworkLYT = findViewById(R.id.selectNetworkLYT);
		if (selectNetworkLYT.getVisibility() == View.VISIBLE) {
			selectNetworkLYT.setVisibility(View.GONE);
		} else {
			selectNetworkLYT.setVisibility(View.VISIBLE);
		}

		// preferred network: 0 = red local, 1 = wifi
		SharedPreferences pref = getSharedPreferences("com.orange.blablablapp.es", 0);
		// Defaults to 1, so wifi shows as selected when nothing has been stored.
		Integer sel = pref.getInt("com.orange.blablablapp.es.redpreferida", 1);

		RelativeLayout redlytLocal = findViewById(R.id.layoutredlocal);
		RelativeLayout redlytWifi = findViewById(R.id.layoutwifi);

		// The DataStore value can override the stored choice for display. wifi hides the local
		// option and shows wifi selected; tdm hides wifi and shows local selected. Any other value
		// keeps the preference.
		if (DataStore.na.equalsIgnoreCase("wifi")) {
			redlytLocal.setVisibility(View.GONE);
			sel = 1;
		} else if (DataStore.na.equalsIgnoreCase("tdm")) {
			redlytWifi.setVisibility(View.GONE);
			sel = 0;
		}

		// The selected option gets the pressed icon and orange text; the other gets the normal
		// icon and black text.
		if (sel == 0) {
			((ImageView) findViewById(R.id.btnredlocal)).setImageResource(R.drawable.ic_red_local_pressed);
			textViewRedLocal.setTextColor(ContextCompat.getColor(myContext, R.color.orange));
			((ImageView) findViewById(R.id.btnredwifi)).setImageResource(R.drawable.ic_wifi_normal);
			textViewRedWifi.setTextColor(ContextCompat.getColor(myContext, R.color.color_black));
		} else {
			((ImageView) findViewById(R.id.btnredlocal)).setImageResource(R.drawable.ic_red_local);
			textViewRedLocal.setTextColor(ContextCompat.getColor(myContext, R.color.color_black));
			((ImageView) findViewById(R.id.btnredwifi)).setImageResource(R.drawable.ic_wifi_pressed);
			textViewRedWifi.setTextColor(ContextCompat.getColor(myContext, R.color.orange));
		}

		ImageButton infoBtn = (ImageButton) findViewById(R.id.imageButtonHelp);
		// The help dialog explains both network types with their icons. Its OK button only closes
		// it.
		infoBtn.setOnClickListener(view -> {

			QustomHelpDialogBuilder builder = new QustomHelpDialogBuilder(view.getContext())
					.setTitle(getString(R.string.ayuda))
					.setTitleColor("#000000")
					.setDividerColor("#643e98")
					.setMessage("")
					.setCustomView(R.layout.qustom_dialog_layout, view.getContext())
					.setLocalIcon(R.drawable.ic_red_local)
					.setMessageLocal(getString(R.string.infoSobreRedes2))
					.setMessageWifi(getString(R.string.infoSobreRedes))
					.setWifiIcon(R.drawable.ic_wifi_normal);

			builder.setPositiveButton(getString(R.string.aceptar), (dialog, which) -> {
				// nothing to do. just close the dialog
			});

			builder.show();
		});

		// Stores 0 with apply and repaints both options. The preference is written before any
		// other screen reads it, but asynchronously.
		View.OnClickListener btnOnClickListenerRedLocalb = view -> {
			SharedPreferences pref1 = getSharedPreferences("com.orange.blablablapp.es", 0);
			Integer preferenciaredcargada = pref1.getInt("com.orange.blablablapp.es.redpreferida", 1);
			ImageView redlocal = (ImageView) findViewById(R.id.btnredlocal);
			pref1.edit().putInt("com.orange.blablablapp.es.redpreferida", 0).apply();
			redlocal.setImageResource(R.drawable.ic_red_local_pressed);
			textViewRedLocal.setTextColor(ContextCompat.getColor(myContext, R.color.orange));
			((ImageView) findViewById(R.id.btnredwifi)).setImageResource(R.drawable.ic_wifi_normal);
			textViewRedWifi.setTextColor(ContextCompat.getColor(myContext, R.color.color_black));
		};

		// Stores 1 with apply and repaints both options. The local listener is attached when the
		// DataStore value starts with both or equals tdm, and the wifi listener when it starts
		// with both or equals wifi; a hidden option therefore never gets a listener.
		View.OnClickListener btnOnClickListenerWifib = view -> {
			SharedPreferences pref1 = getSharedPreferences("com.orange.blablablapp.es", 0);
			Integer preferenciaredcargada = pref1.getInt("com.orange.blablablapp.es.redpreferida", 1);
			ImageView btnredwifi = (ImageView) findViewById(R.id.btnredwifi);
			pref1.edit().putInt("com.orange.blablablapp.es.redpreferida", 1).apply();
			btnredwifi.setImageResource(R.drawable.ic_wifi_pressed);
			textViewRedWifi.setTextColor(ContextCompat.getColor(myContext, R.color.orange));
			((ImageView) findViewById(R.id.btnredlocal)).setImageResource(R.drawable.ic_red_local);
			textViewRedLocal.setTextColor(ContextCompat.getColor(myContext, R.color.color_black));
		};

		// icono de tdm
		if (DataStore.na.startsWith("both") || DataStore.na.equalsIgnoreCase("tdm")) {
			(findViewById(R.id.btnredlocal))
					.setOnClickListener(btnOnClickListenerRedLocalb);
			(textViewRedLocal)
					.setOnClickListener(btnOnClickListenerRedLocalb);
		}
		// icono de wifi
		if (DataStore.na.startsWith("both") || DataStore.na.equalsIgnoreCase("wifi")) {
			(findViewById(R.id.btnredwifi))
					.setOnClickListener(btnOnClickListenerWifib);
			(textViewRedWifi)
					.setOnClickListener(btnOnClickListenerWifib);
		}
	}

	/**
	 * @ON LANGUAGE - Change Language
	 * */
	private void onLanguageClick() {
		// The language screen replaces this one, so settings is rebuilt with the new locale when
		// it is opened again.
		Intent intent = new Intent().setClass(SettingsActivity.this, IdiomaActivity.class);
		startActivity(intent);
		finish();
	}

	/***
	 * @ON SOPORTE - Compose a Mail to support and send email
	 * */
	private void onSupportClick() {
		// The country falls back to Spain when none is stored. A missing username appears as the
		// text null in the subject.
		SharedPreferences pref = getSharedPreferences("com.orange.blablablapp.es", 0);
		String user = pref.getString("com.orange.blablablapp.es.username", null);
		String country = pref.getString("com.orange.blablablapp.es.country", "Spain");

		// Uri.encode escapes the subject and body, so spaces, braces and colons survive inside the
		// mailto query. The subject carries the DID from Utils, the stored number and the country.
		Uri uri = Uri.parse("mailto:info@callapp.example?subject=" + Uri.encode("{ DID: " + Utils.getDID(getBaseContext()) + " - Num: " + user + "} Blablablapp " + country + ": " + getResources().getString(R.string.helpAndSuggestions)) + "&body=" + Uri.encode(getResources().getString(R.string.writeComments)));
		Intent it = new Intent(Intent.ACTION_SENDTO);
		it.setData(uri);
		// ACTION_SENDTO with a mailto URI limits the chooser to email apps.
		startActivity(Intent.createChooser(it, getResources().getString(R.string.sendMail)));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void onTYCClick() {
		// Swaps the list container for the WebView container. onBackPressed and the key listener
		// below reverse this swap.
		RelativeLayout bodyWebview = (RelativeLayout) findViewById(R.id.bodyWebview);
		RelativeLayout body = (RelativeLayout) findViewById(R.id.body);
		bodyWebview.setVisibility(View.VISIBLE);
		body.setVisibility(View.GONE);

		myWebView = findViewById(R.id.webView);
		myWebView.setVisibility(View.VISIBLE);

		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(new WebViewClient());
		// An initial scale of 1 together with the wide viewport shows the page zoomed out to fit
		// the screen width. Built-in zoom controls let the user zoom in.
		myWebView.setInitialScale(1);
		myWebView.clearCache(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.setBackgroundColor(0xFFFFFFFF);
		myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		toolbar_title.setText(R.string.botonTYC);

		// The page language follows the app language, lower-cased, e.g. ES becomes es.
		final String myUrl = "https://www.callapp.example/condiciones.php?lang=" + DataStore.mIdioma.toLowerCase();
		myWebView.loadUrl(myUrl);
		final Activity MyActivity = this;
		myWebView.setWebChromeClient(new WebChromeClient() {
			// setProgress uses a 0 to 10000 range, so WebView progress 37 becomes 3700. The title
			// returns to the app name only at 100.
			public void onProgressChanged(WebView view, int progress) {
				MyActivity.setTitle("Loading...");
				MyActivity.setProgress(progress * 100);
				if (progress == 100)
					MyActivity.setTitle(R.string.app_name);
			}
		});
		// Handles back while the WebView has focus. It restores the list and title and returns
		// true to consume the key; any other key or action returns false and passes on.
		myWebView.setOnKeyListener((v, keyCode, event) -> {
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
				try {
					RelativeLayout bodyWebview1 = findViewById(R.id.bodyWebview);
					RelativeLayout body1 = findViewById(R.id.body);
					bodyWebview1.setVisibility(View.GONE);
					body1.setVisibility(View.VISIBLE);
					if (myWebView.canGoBack()) {
						myWebView.goBack();
					}
					toolbar_title.setText(R.string.tab4);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		});
	}

	/**
	 * @ON AUTOREFILL - Open Autorefill screen into Settings activity
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void onAutoRefillClicked() {
		// An analytics failure is printed and ignored, so the page still opens.
		try {
			Bundle b = new Bundle();
			b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Autorefill");
			b.putString(FirebaseAnalytics.Param.ITEM_NAME, "Settings Screen");
			b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Autorefill");
			mFirebaseAnalytics.logEvent("Autorefill", b);
		} catch (Exception e) {
			e.printStackTrace();
		}

		toolbar_title.setText(R.string.botonAutorefill);

		RelativeLayout bodyWebview = findViewById(R.id.bodyWebview);
		RelativeLayout body = findViewById(R.id.body);
		bodyWebview.setVisibility(View.VISIBLE);
		body.setVisibility(View.GONE);

		myWebView = findViewById(R.id.webView);
		myWebView.setVisibility(View.VISIBLE);

		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(new WebViewClient());
		myWebView.setInitialScale(1);
		myWebView.clearCache(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.setBackgroundColor(0xFFFFFFFF);
		myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		SharedPreferences pref = getSharedPreferences("com.orange.blablablapp.es", 0);
		// The language is re-read here with es as default, because the URL and the prefix lookup
		// both depend on it.
		DataStore.mIdioma = pref.getString("idioma", "es");
		String numero = pref.getString("com.orange.blablablapp.es.username", null);
		String country = pref.getString("com.orange.blablablapp.es.country", "Spain");
		String prefijoAlfa2 = null;
		try {
			DataBasePrefixHelper prefixDBH = new DataBasePrefixHelper(getApplicationContext());
			SQLiteDatabase db = prefixDBH.getReadableDatabase();
			try {
				String query, lang;
				// Only es and en are used as column names; any other language falls back to en.
				// This keeps the ORDER BY clause limited to those two fixed values, while the
				// country is passed as a bound parameter.
				if (DataStore.mIdioma.toLowerCase().equals("es"))
					lang = "es";
				else if (DataStore.mIdioma.toLowerCase().equals("en"))
					lang = "en";
				else
					lang = "en";
				query = "select * from prefixes WHERE country=? ORDER BY " + lang + " ASC";
				Cursor c = db.rawQuery(query, new String[] { country });
				// Columns are read by position: 1 is the numeric prefix, 2 the country, and 4, 5
				// and 6 the names for en, es and other languages.
				if (c.moveToFirst()) {
					do {
						String prefijoNum = c.getString(1);
						String prefijoCountry = c.getString(2);
						String prefijoLang_EN = c.getString(4);
						String prefijoLang_ES = c.getString(5);
						String prefijoLang_NA = c.getString(6);
						String prefijoLang = prefijoLang_EN;
						// The WHERE clause already filters on country, so the first row matches.
						// From then on, country holds the localized name taken from that row.
						if (country.equals(prefijoCountry)) {
							if (DataStore.mIdioma.toLowerCase().equals("es"))
								prefijoLang = prefijoLang_ES;
							else if (!DataStore.mIdioma.toLowerCase().equals("en"))
								prefijoLang = prefijoLang_NA;
							// the localized country name is kept even if the number can't be read
							country = prefijoLang;
							// Strips the dialling prefix from the stored number, e.g. prefix 44
							// and number 4412345 give 12345. A number without that prefix is sent
							// unchanged.
							if (numero != null && numero.startsWith(prefijoNum))
								numero = numero.substring(prefijoNum.length());
							// When no row matches, prefijoAlfa2 stays null and is appended to the
							// URL as the text null.
							prefijoAlfa2 = prefijoNum;
						}
						if (!c.moveToNext())
							break;
					} while (true);
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			db.close();
			prefixDBH.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The query values are concatenated without URL encoding.
		String myUrl = "https://www.callapp.example/autorefill/auto.php?lang=" + DataStore.mIdioma.toLowerCase() + "&ccuser=" + Utils.getCCUser(getBaseContext()) + "&country=" + country + "&number=" + numero + "&prefix=" + prefijoAlfa2;
		myWebView.loadUrl(myUrl);
		final Activity MyActivity = this;
		myWebView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int progress) {
				MyActivity.setTitle("Loading...");
				MyActivity.setProgress(progress * 100);
				if (progress == 100)
					MyActivity.setTitle(R.string.app_name);
			}
		});

		// This client replaces the plain one set above. Any page with an SSL certificate error is
		// cancelled instead of loaded.
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Refuse pages with SSL certificate errors
				handler.cancel();
			}
		});

		// Besides restoring the list, back from this page calls prepareListData, which fetches the
		// balance again after a possible change.
		myWebView.setOnKeyListener((v, keyCode, event) -> {
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
				try {
					RelativeLayout bodyWebview1 = findViewById(R.id.bodyWebview);
					RelativeLayout body1 = findViewById(R.id.body);
					bodyWebview1.setVisibility(View.GONE);
					body1.setVisibility(View.VISIBLE);
					toolbar_title.setText(R.string.tab4);
					prepareListData();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		});
	}


	/**
	 * @ON COMPRAR CREDITO - Buy Credit
	 */
	private void onBuyCreditClick() {
		startActivity(new Intent(SettingsActivity.this, AddCredit.class));
	}



	/**
	 * @ON Comprobar Bono - Check Vouchers
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void onVouchersClick() {
		// An analytics failure is printed and ignored, so the vouchers page still opens.
		try {
			Bundle b = new Bundle();
			b.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Vouchers");
			b.putString(FirebaseAnalytics.Param.ITEM_NAME, "Vouchers Screen");
			b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Vouchers");
			mFirebaseAnalytics.logEvent("Vouchers", b);
		} catch (Exception e) {
			e.printStackTrace();
		}

		toolbar_title.setText(R.string.check_voucher);

		// The toolbar is captured here so the key listener below can show it again.
		Toolbar toolbar = findViewById(R.id.toolbar);
		// The toolbar is hidden while the vouchers page is open; going back to the list shows it
		// again.
		toolbar.setVisibility(View.GONE);

		RelativeLayout bodyWebview = findViewById(R.id.bodyWebview);
		RelativeLayout body = findViewById(R.id.body);
		bodyWebview.setVisibility(View.VISIBLE);
		body.setVisibility(View.GONE);

		myWebView = findViewById(R.id.webView);
		myWebView.setVisibility(View.VISIBLE);

		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any link whose URL contains that host is not loaded in the WebView. The rates
				// screen opens instead and this activity finishes.
				if (url.contains("links.callapp.example")) {
					onRatesClick();
					return true;
				}
                return false;
            }

			@Override
			@TargetApi(Build.VERSION_CODES.N)
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// From Android 7 the request-based overload is called, and it delegates to the
				// string version so both paths behave the same.
				return shouldOverrideUrlLoading(view, request.getUrl().toString());
			}
		});
		myWebView.setInitialScale(1);
		myWebView.clearCache(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setUseWideViewPort(true);
		myWebView.setBackgroundColor(0xFFFFFFFF);
		myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		SharedPreferences pref = getSharedPreferences("com.orange.blablablapp.es", 0);
		// No default is given, so a missing currency is sent as the text null.
		String currency = pref.getString("com.orange.blablablapp.es.currency", null);
		DataStore.mIdioma = pref.getString("idioma", "es");

		String username = pref.getString("com.orange.blablablapp.es.username", null);
		String myUrl = "https://www.callapp.example/consulta.php?lang=" + DataStore.mIdioma.toLowerCase() + "&ccuser=" + Utils.getCCUser(getBaseContext()) + "&username=" + username + "&currency=" + currency;
		myWebView.loadUrl(myUrl);
		// Back restores the list, the toolbar and the title, then refreshes the balance through
		// prepareListData.
		myWebView.setOnKeyListener((v, keyCode, event) -> {
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
				try {
					RelativeLayout bodyWebview12 = findViewById(R.id.bodyWebview);
					RelativeLayout body12 = findViewById(R.id.body);
					bodyWebview12.setVisibility(View.GONE);
					body12.setVisibility(View.VISIBLE);
					toolbar.setVisibility(View.VISIBLE);
					toolbar_title.setText(R.string.tab4);
					prepareListData();
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		});
	}


	/**
	 * Shows a close session dialog to the user.
	 * 
	 * @param context
	 * @param message
	 */
	public static void showCloseSessionPopup(final Activity context, String message) {
		// context must be a SettingsActivity whose onCreate has run. The accept handler casts it
		// and relabels the static views bound there. Any failure while building the dialog is
		// printed and no dialog appears.
		try {
			QustomDialogBuilderOKCancel builder = new QustomDialogBuilderOKCancel(context)
					.setTitle(context.getString(R.string.warning))
					.setTitleColor("#000000")
					.setDividerColor("#643e98")
					.setMessage(message)
					.setCustomView(R.layout.qustom_dialog_layout, context)
					.setIcon(context.getResources().getDrawable(R.drawable.ic_launcher));

			builder.setPositiveButton(context.getString(R.string.aceptar), (dialog, which) -> {
				try {
					// Clears the shared user data and removes both stored credentials before the
					// screen is relabelled.
					DataStore.myUserData = null;
					SharedPreferences pref = context.getSharedPreferences("com.orange.blablablapp.es", 0);
					pref.edit().putString("com.orange.blablablapp.es.username", null).apply();
					pref.edit().remove("com.orange.blablablapp.es.username").apply();
					pref.edit().putString("com.orange.blablablapp.es.password", null).apply();
					pref.edit().remove("com.orange.blablablapp.es.password").apply();

					numAcceso.setText(context.getString(R.string.registro));
					numaccesovalue.setText("");
					sessionTV.setText(context.getString(R.string.vistaLogin));
					// With the cache cleared and the username removed, prepareListData redraws the
					// label with empty balance and currency, and no server request is made.
					mBalance = "";
					mCurrency = "";
					((SettingsActivity) context).prepareListData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			// Cancel only closes the dialog; the login state is left unchanged.
			builder.setNegativeButton(context.getString(R.string.cancelar), (dialog, which) -> {
				// nothing to do. just close the dialog
			});

			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
