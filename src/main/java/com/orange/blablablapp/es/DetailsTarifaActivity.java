/*
 * Shows the calling rates and voucher offer for the one destination whose country name, display
 * name and dialing prefix arrive as intent extras. onCreate applies the stored language, inflates
 * the layout and calls init, which binds views, wires the three credit choices and buttons, and
 * starts RatesInfoTask. That task fetches the user's balance and the destination's rates off the
 * main thread, then fills the fixed and mobile summaries, the voucher card and a per-operator
 * list. The buy button opens AddCredit with the chosen amount, while the voucher button runs
 * BuyVoucherTask, which checks active subscriptions and then shows a popup or loads a payment page
 * in the embedded WebView.
 */
package com.orange.blablablapp.es;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.dao.RatesDAO;
import com.orange.blablablapp.es.dao.UserDAO;
import com.orange.blablablapp.es.dialogs.LoadingDialogFragment;
import com.orange.blablablapp.es.dialogs.QustomDialogBuilder;
import com.orange.blablablapp.es.model.Rate;
import com.orange.blablablapp.es.model.TimedRate;
import com.orange.blablablapp.es.model.UnlimitedVoucher;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.FacebookUtils;
import com.orange.blablablapp.es.utils.Utils;

import es.zalridex.modumapi.models.crypt.Base64Coder;
import es.zalridex.modumapi.models.helpers.StreamsHelper;
import es.zalridex.modumapi.models.http.Request;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state is kept in fields: init sets prefix, country and username, the credit circles set
 * credit_selected, and RatesInfoTask sets rates, the balance fields and texto_titulo_bono, which
 * the voucher purchase later reads.
 */
public class DetailsTarifaActivity extends AppCompatActivity {

	/**
	 * Views bound once in init; most of the text in them is only filled in
	 * RatesInfoTask.onPostExecute, so until it finishes they show the layout's defaults.
	 */
	TextView  textview_fix_rates, textview_fix_rates_value, textview_fix_rates_cell, textview_mobile_rates, texview_voucher_description,
			textview_mobile_rates_value, textview_mobile_rates_cell, textview_title_rates, texview_voucher_title, texview_voucher_price, textview_unlimited_spain, textview_credit1, textview_credit2,
			textview_credit3;
	RelativeLayout layout_textview_title_rates, layout_credit1, layout_credit2, layout_credit3;
	ImageView imageview_credit1, imageview_credit2, imageview_credit3;
	LinearLayout layout_circle_prices, linearlayout_rates, vouchers_section, textview_unlimited_spain_layout;

	Button buttonBuy, buttonBono;

	private WebView myWebView;

	Typeface palanq_regular, palanq_semibold;

	/**
	 * prefix has its spaces removed in init, and texto_titulo_bono holds the raw first voucher
	 * text, sent URL-encoded as infobono in the purchase URL; it stays empty when the destination
	 * has no voucher.
	 */
	String prefix, country, country_lang, username, texto_titulo_bono = "";
	/**
	 * Stays 0 only until init programmatically clicks the first credit circle; afterwards it is
	 * always 5, 10 or 20 and is sent both to AddCredit and as the amount in the voucher purchase
	 * URL.
	 */
	int  credit_selected = 0;

	Context context;
	DialogFragment loadingFragment;
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Balance is kept as the server's string and parsed with Double.parseDouble, so an empty value
	 * is replaced by "0.0" before any minutes are computed.
	 */
	String  userBalance = "", userCurrency = "";
	/**
	 * Set true in onPostExecute when a balance string was received, and set back to false by
	 * getMinutesByRate whenever the balance does not exceed a set-up fee.
	 */
	boolean userHasBalance = false;

	/**
	 * Written by RatesInfoTask.doInBackground on a worker thread and read in onPostExecute on the
	 * main thread; the DAO may return null, which onPostExecute turns into an empty list.
	 */
	List<Rate> rates;

	/**
	 * The locale must be applied before setContentView so that the inflated layout and later
	 * getString calls resolve in the stored language.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// From API 30 only the navigation bar colour is set; on older versions the layout flags
		// let content draw behind the system bars, and the inset listener below pads the root view
		// back out of them.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			getWindow().setNavigationBarColor(getResources().getColor(R.color.contact_background));
		}else{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		this.context = this;
		try {
			// Obtain the FirebaseAnalytics instance.
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			// Language is read from the same preferences file the rest of the activity uses; when
			// it is missing or empty, "es" is used and written back with commit, which writes
			// synchronously.
			SharedPreferences pref = getSharedPreferences ("com.orange.blablablapp.es", MODE_PRIVATE);
			DataStore.mIdioma = pref.getString("idioma","");
			if(DataStore.mIdioma == null || DataStore.mIdioma.equals("")) {
				DataStore.mIdioma = "es";
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("idioma", "es");
				editor.commit();
			}
			// Changing the default Locale also changes how String.format renders decimals later
			// on, e.g. "0,120" instead of "0.120" under a language that uses a decimal comma; any
			// failure here is logged and the device locale stays in effect.
			Locale locale = new Locale(DataStore.mIdioma);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} catch(Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Locale_DTA_" + e.getLocalizedMessage()));
		}

		setContentView(R.layout.activity_details_tarifa);

		Window window = getWindow();
		WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
		windowInsetsController.setAppearanceLightStatusBars(true);
		// The root view is padded by exactly the system-bar insets and the insets are consumed, so
		// child views don't apply the same padding a second time.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView), (v, insets) -> {
			Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom);
			return WindowInsetsCompat.CONSUMED;
		});

		// Typefaces come from the application object and must be set before init, because init
		// applies them to every text view it binds.
		this.palanq_regular = ((BlablabAPP) this.getApplication()).getPalanquinRegular();
		this.palanq_semibold = ((BlablabAPP) this.getApplication()).getPalanquinSemibold();
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Clears the shared background flag whenever this screen becomes visible.
		DataStore.appInBckg = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		// The loading dialog is removed and the transaction run at once with
		// executePendingTransactions, so the dialog is not left attached while the activity is
		// paused; RatesInfoTask later checks isAdded before dismissing it again.
		if (loadingFragment != null) {
			if(loadingFragment.isAdded()){
				FragmentManager fragManager2 = getSupportFragmentManager();
				FragmentTransaction transaction = fragManager2.beginTransaction();
				transaction.remove(loadingFragment);
				transaction.commit();
				getSupportFragmentManager().executePendingTransactions();
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		// The extras must be present and must contain "prefix"; with either missing, the
		// replaceAll call below throws and the activity fails to start.
		Bundle b = getIntent().getExtras();
		loadingFragment = new LoadingDialogFragment();
		linearlayout_rates = findViewById(R.id.linearlayout_rates);

		country = b.getString("country_name");
		country_lang = b.getString("country_lang");
		// Spaces are stripped so the prefix can be compared with the stored cc and put into URLs,
		// e.g. "1 809" becomes "1809".
		prefix = b.getString("prefix").replaceAll(" ", "");

		FacebookUtils.sendEvent("rates", "country", country, this);

		TextView textview_country = findViewById(R.id.textview_country);
		ImageView flagicon = findViewById(R.id.flagicon);

		textview_country.setText(country_lang);

		textview_country.setTypeface(palanq_semibold);
		textview_country.setIncludeFontPadding(false);
		textview_title_rates = findViewById(R.id.textview_title_rates);
		textview_title_rates.setTypeface(palanq_semibold);
		textview_title_rates.setIncludeFontPadding(false);

		layout_textview_title_rates = findViewById(R.id.layout_textview_title_rates);
		layout_circle_prices = findViewById(R.id.layout_circle_prices);

		TextView textview_title_mobile_rates = findViewById(R.id.textview_title_mobile_rates);
		textview_title_mobile_rates.setTypeface(palanq_regular);
		textview_title_mobile_rates.setIncludeFontPadding(false);

		textview_mobile_rates = findViewById(R.id.textview_mobile_rates);
		textview_mobile_rates.setTypeface(palanq_semibold);
		textview_mobile_rates.setIncludeFontPadding(false);
		textview_mobile_rates_value = findViewById(R.id.textview_mobile_rates_value);
		textview_mobile_rates_value.setTypeface(palanq_regular);
		textview_mobile_rates_value.setIncludeFontPadding(false);
		textview_mobile_rates_cell = findViewById(R.id.textview_mobile_rates_cell);
		textview_mobile_rates_cell.setTypeface(palanq_regular);
		textview_mobile_rates_cell.setIncludeFontPadding(false);

		TextView textview_title_fix_rates = findViewById(R.id.textview_title_fix_rates);
		textview_title_fix_rates.setTypeface(palanq_regular);
		textview_title_fix_rates.setIncludeFontPadding(false);

		textview_fix_rates = findViewById(R.id.textview_fix_rates);
		textview_fix_rates.setTypeface(palanq_semibold);
		textview_fix_rates.setIncludeFontPadding(false);
		textview_fix_rates_value = findViewById(R.id.textview_fix_rates_value);
		textview_fix_rates_value.setTypeface(palanq_regular);
		textview_fix_rates_value.setIncludeFontPadding(false);
		textview_fix_rates_cell = findViewById(R.id.textview_fix_rates_cell);
		textview_fix_rates_cell.setTypeface(palanq_regular);
		textview_fix_rates_cell.setIncludeFontPadding(false);

		try {
			// The flag asset name is the country name with every run of whitespace turned into a
			// hyphen, e.g. "Costa Rica" gives "flags/Costa-Rica.png".
			String rutaFicheroBaseImagenes = "flags/";
			final String pais = this.country;
			String nombreFichero = pais + ".png";
			nombreFichero = nombreFichero.replaceAll("\\s+","-");
			nombreFichero = nombreFichero.replaceAll(" ","-");
			// try-with-resources closes the asset stream right after the drawable has been decoded
			// from it.
			try (InputStream flagStream = context.getAssets().open(rutaFicheroBaseImagenes + nombreFichero)) {
				flagicon.setImageDrawable(Drawable.createFromStream(flagStream, null));
			}
			flagicon.setVisibility(View.VISIBLE);
		} catch (IOException e) {
			// When no asset exists for the country the unknown-flag image is set but the view is
			// made invisible, so no flag is shown at all.
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Flag_DTA_" + e.getLocalizedMessage()));
			flagicon.setImageResource(R.drawable.flag_unknown);
			flagicon.setVisibility(View.INVISIBLE);
		}

		layout_credit1 = findViewById(R.id.layout_credit1);
		layout_credit2 = findViewById(R.id.layout_credit2);
		layout_credit3 = findViewById(R.id.layout_credit3);

		imageview_credit1 = findViewById(R.id.imageview_credit1);
		imageview_credit2 = findViewById(R.id.imageview_credit2);
		imageview_credit3 = findViewById(R.id.imageview_credit3);

		textview_credit1 = findViewById(R.id.textview_credit1);
		textview_credit1.setTypeface(palanq_semibold);
		textview_credit1.setIncludeFontPadding(false);

		textview_credit2 = findViewById(R.id.textview_credit2);
		textview_credit2.setTypeface(palanq_semibold);
		textview_credit2.setIncludeFontPadding(false);

		textview_credit3 = findViewById(R.id.textview_credit3);
		textview_credit3.setTypeface(palanq_semibold);
		textview_credit3.setIncludeFontPadding(false);

		textview_unlimited_spain = findViewById(R.id.spain_unlimited_text);
		textview_unlimited_spain_layout = findViewById(R.id.spain_unlimited_text_layout);

		texview_voucher_price = findViewById(R.id.voucher_price_textview);
		texview_voucher_title = findViewById(R.id.voucher_title_text);
		texview_voucher_description = findViewById(R.id.voucher_description_text);

		vouchers_section = findViewById(R.id.vouchers_section);

		// The three credit circles behave as a radio group: each click highlights its own circle,
		// resets the other two to the unselected style and stores its amount (5, 10 or 20) in
		// credit_selected.
		layout_credit1.setOnClickListener(v -> {
			imageview_credit1.setImageResource(R.drawable.orange_circle);
			textview_credit1.setTextColor(ContextCompat.getColor(context, R.color.white));

			imageview_credit2.setImageResource(R.drawable.white_circle_purple_border);
			textview_credit2.setTextColor(ContextCompat.getColor(context, R.color.contact_background));
			imageview_credit3.setImageResource(R.drawable.white_circle_purple_border);
			textview_credit3.setTextColor(ContextCompat.getColor(context, R.color.contact_background));
			credit_selected = 5;
		});

		layout_credit2.setOnClickListener(v -> {
			imageview_credit2.setImageResource(R.drawable.orange_circle);
			textview_credit2.setTextColor(ContextCompat.getColor(context, R.color.white));

			imageview_credit1.setImageResource(R.drawable.white_circle_purple_border);
			textview_credit1.setTextColor(ContextCompat.getColor(context, R.color.contact_background));
			imageview_credit3.setImageResource(R.drawable.white_circle_purple_border);
			textview_credit3.setTextColor(ContextCompat.getColor(context, R.color.contact_background));
			credit_selected = 10;
		});

		layout_credit3.setOnClickListener(v -> {
			imageview_credit3.setImageResource(R.drawable.orange_circle);
			textview_credit3.setTextColor(ContextCompat.getColor(context, R.color.white));

			imageview_credit1.setImageResource(R.drawable.white_circle_purple_border);
			textview_credit1.setTextColor(ContextCompat.getColor(context, R.color.contact_background));
			imageview_credit2.setImageResource(R.drawable.white_circle_purple_border);
			textview_credit2.setTextColor(ContextCompat.getColor(context, R.color.contact_background));
			credit_selected = 20;
		});

		// Simulates a tap on the first circle so the highlight and credit_selected (5) agree
		// before the user picks anything.
		layout_credit1.callOnClick();
		myWebView = findViewById(R.id.webView);

		buttonBuy = findViewById(R.id.buttonBuy);
		buttonBuy.setTypeface(palanq_semibold);
		buttonBuy.setIncludeFontPadding(false);
		buttonBuy.setOnClickListener(v -> onBuyCreditClick());

		buttonBono = findViewById(R.id.buttonBono);
		buttonBono.setTypeface(palanq_semibold);
		buttonBono.setIncludeFontPadding(false);
		// The lambda reads the prefix, country and username fields at click time, by which point
		// init has finished and username has been loaded from preferences; each tap starts a fresh
		// task.
		buttonBono.setOnClickListener(v -> new BuyVoucherTask(prefix, country, username).execute());

		ImageButton arrowBack = findViewById(R.id.arrowback);
		arrowBack.setOnClickListener(v -> onBackPressed());


		// Credentials come from preferences and may be null when absent; the country code defaults
		// to "34" and is later compared with the destination prefix.
		SharedPreferences pref = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
		username = pref.getString("com.orange.blablablapp.es.username", null);
		String cc = pref.getString("com.orange.blablablapp.es.cc", "34");
		String password = pref.getString("com.orange.blablablapp.es.password", null);
		// Started last so every view that onPostExecute fills is already bound.
		new RatesInfoTask(prefix, country, username, password, cc).execute();
	}

	/**
	 * Hands the currently selected amount (5, 10 or 20) to AddCredit; this screen stays on the
	 * back stack.
	 */
	private void onBuyCreditClick() {
		Intent intent = new Intent(DetailsTarifaActivity.this, AddCredit.class);
		intent.putExtra("credit_selected", credit_selected);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the embedded web panel if it is showing; only when it is hidden does
		// it go to TarifasActivity with CLEAR_TOP and finish, and super is never called so the
		// default back handling never runs.
		runOnUiThread(() -> {
			try {
				RelativeLayout rl = findViewById(R.id.bodyWebview);
				if(rl.getVisibility() == View.VISIBLE) {
					rl.setVisibility(View.GONE);
				} else {
					Intent i = new Intent(DetailsTarifaActivity.this, TarifasActivity.class);
					i.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_OBP_DTA_" + e.getLocalizedMessage()));
			}
		});
	}

	/**
	 * Returns how many whole minutes the balance buys after the set-up fee: balance 5.0, rate
	 * 0.12, fee 0.20 gives floor(4.80 / 0.12) = 40. A balance that does not exceed the fee returns
	 * 0 and clears userHasBalance, even for a zero rate, because that check comes first.
	 */
	public int getMinutesByRate(Double balance, Double rate, Double set_up_fee) {
		if(balance - set_up_fee <= 0) {
			userHasBalance = false;
			return 0;
		} else if(rate == 0.0) {
			return 700;
		} else if(balance > set_up_fee ) {
			return  (int)(Math.floor((balance - set_up_fee) / rate));
		} else {
			return 0;
		}
	}

	/**
	 * URL-encodes a query value as UTF-8, e.g. "Costa Rica" becomes "Costa+Rica"; null stays null,
	 * so string concatenation later inserts the text "null".
	 */
	private static String encodeParam(String value) {
		if (value == null) return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Returns true without inflating anything, so the activity's options menu has no items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Every item selection is reported as handled without any action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return true;
	}

	/**
	 * Loads balance and rates in the background and then builds the whole rates area on the main
	 * thread; it uses the outer loadingFragment and writes the outer rates and balance fields.
	 */
	class RatesInfoTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * Stays null when the balance request throws; onPostExecute then skips all rendering,
		 * including the rates, and only dismisses the loading dialog.
		 */
		JSONObject user_balance_info = null;
		/**
		 * Own copies of the request values, captured when init creates the task.
		 */
		String prefix, country, username, cc, password;

		public RatesInfoTask(String prefix, String country, String username, String password, String cc) {
			this.prefix = prefix;
			this.country = country;
			this.username = username;
			this.cc = cc;
			this.password = password;
		}

		/**
		 * The dialog is only shown when it is not already added, so a second task does not show it
		 * twice; a failure to show is logged and the task carries on.
		 */
		@Override
		protected void onPreExecute() {
			if (!loadingFragment.isAdded()) {
				try{
					loadingFragment.show(getSupportFragmentManager(), "details_loading");
				} catch(Exception e){
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Loading_DTA_" + e.getLocalizedMessage()));
				}
			}
		}

		/**
		 * The balance request and the rate lookup run one after the other on the worker thread; an
		 * exception from the balance call is logged and the rate lookup still runs.
		 */
		@Override
		protected String[] doInBackground(Void... params) {
			Log.v("RatesInfoTask", "Prefix: " + prefix);
			String currency="";
			try {
				// The stored currency may be null, and the same preference is read again in
				// onPostExecute for the currency symbol.
				SharedPreferences pref = getSharedPreferences ("com.orange.blablablapp.es", MODE_PRIVATE);
				currency = pref.getString ("com.orange.blablablapp.es.currency",null);

				JSONObject requestParameters = new JSONObject();
				requestParameters.put("phone_num", username);
				requestParameters.put("lang", DataStore.mIdioma);
				requestParameters.put("passwd", password);
				requestParameters.put("currency", currency);
				// The cast assumes the endpoint answers with a JSON object; any other result
				// throws here and is logged by the catch below.
				user_balance_info = (JSONObject) Request.postRequest("/lua/voip_blabla/user/get_user_balances", requestParameters, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Balance_DTA_" + e.getLocalizedMessage()));
			}
            // The rate lookup is outside the try, so an exception from it ends doInBackground
            // instead of being logged here.
            rates = RatesDAO.get_rate_info_by_prefix(DetailsTarifaActivity.this.context, Utils.getDID(DetailsTarifaActivity.this.context), prefix, country);
			return null;
		}

		/**
		 * The %.3f and %.2f formats use the default Locale, which onCreate set from the stored
		 * language.
		 */
		@SuppressLint("DefaultLocale")
		@Override
		protected void onPostExecute(String[] string) {

			// All rendering, including the rates list, depends on a balance response having been
			// received.
			if (user_balance_info != null) {
				// ----- user balance information
				SharedPreferences pref = getSharedPreferences ("com.orange.blablablapp.es", MODE_PRIVATE);
				String currency = pref.getString ("com.orange.blablablapp.es.currency",null);
				String currency_symbol = Utils.getCurrencySymbol(currency);

				// Only an "OK" result updates the country and balance fields; otherwise
				// userBalance keeps its earlier value, which is "" on first load and becomes "0.0"
				// below.
				if (user_balance_info.optString("res").equalsIgnoreCase("OK")) {
					DataStore.ip_country = user_balance_info.optString("country");
					userBalance = user_balance_info.optString("balance");
					userCurrency = currency;
				}

				// Cheapest fixed-line and mobile rates found in the loop; they stay null when the
				// list has no rate of that form.
				TimedRate f_rate = null;
				TimedRate m_rate = null;

				// A null list is turned into an empty one, so the size checks and loops below
				// never dereference null.
				if(rates == null){
					rates = new ArrayList<>();
				}
				Log.v("Rates", "Rates:"+rates);
				boolean novoucher = true;
				if(rates.size() > 0) {
					for(int i=0; i<rates.size();++i){

						Rate rate = rates.get(i);

						// Entries whose fixmob names a voucher are assumed to be UnlimitedVoucher
						// and fill the voucher card; with several vouchers each one overwrites the
						// card, so the last wins.
						if(rate.getFixmob().equalsIgnoreCase("unlimited_voucher") || rate.getFixmob().equalsIgnoreCase("limited_voucher")) {
							novoucher = false;

							// Any entry that is not a voucher is cast to TimedRate in the else
							// branch, so the DAO has to return those two types only.
							UnlimitedVoucher voucher = (UnlimitedVoucher) rate;
							String[] textos = voucher.getTexts();
							String cantidad_bono = voucher.getPrice_text();

							// The texts array is read by position: [0] is the title (also kept for
							// the purchase URL), [1] the description and [2] the line for
							// unlimited calls in Spain.
							if (textos.length >= 1) {
								String title = textos[0];
								texview_voucher_title.setText(Utils.fromHtml(title));
								texto_titulo_bono = title;
							}

							if (textos.length >= 2) {
								String description = textos[1];
								texview_voucher_description.setText(Utils.fromHtml(description));
							}

							// The voucher_price resource is formatted with the price text first
							// and the currency symbol second.
							String price_text = String.format(DetailsTarifaActivity.this.context.getResources().getString(R.string.voucher_price), cantidad_bono, currency_symbol);
							texview_voucher_price.setText(Utils.fromHtml(price_text));

							// With fewer than three texts, the whole unlimited-Spain line is
							// hidden rather than left empty.
							if (textos.length >= 3) {
								String unlimited_spain = textos[2];
								textview_unlimited_spain.setText(unlimited_spain);
							} else {
								textview_unlimited_spain_layout.setVisibility(View.GONE);
							}

							vouchers_section.setVisibility(View.VISIBLE);
						} else {
							// Only FIXED and MOBILE forms are kept, each time the lower rate:
							// FIXED 0.05 then 0.03 keeps 0.03, and because the comparison is
							// strict, equal rates keep the first one.
							TimedRate rate_aux = (TimedRate) rate;
							if(rate_aux.getForm().equalsIgnoreCase("FIXED")) {
								if (f_rate == null || f_rate.getRate() > rate_aux.getRate()) {
									f_rate = rate_aux;
								}
							} else if(rate_aux.getForm().equalsIgnoreCase("MOBILE")) {
								if (m_rate == null || m_rate.getRate() > rate_aux.getRate()) {
									m_rate = rate_aux;
								}
							}
						}
					}
				}

				// Without a voucher the two rate blocks get 20-pixel top and bottom margins and
				// the separator above the voucher area is hidden; the margins are changed on the
				// existing layout params objects.
				if(novoucher) {
					LinearLayout.LayoutParams lp_circle_pr = (LinearLayout.LayoutParams)layout_textview_title_rates.getLayoutParams();
					lp_circle_pr.bottomMargin=20;
					lp_circle_pr.topMargin=20;
					LinearLayout.LayoutParams lp_all = (LinearLayout.LayoutParams)layout_circle_prices.getLayoutParams();
					lp_all.bottomMargin=20;
					lp_all.topMargin=20;

					View vw  = findViewById(R.id.separator_voucher);
					vw.setVisibility(View.GONE);
				}

				// Fallback balance so that Double.parseDouble below never sees an empty string.
				if(userBalance != null && !userBalance.isEmpty()) {
					userHasBalance = true;
				} else {
					userBalance = "0.0";
					userHasBalance = false;
				}

				String cell = getString(R.string.cell);

				// The fixed summary uses the cheapest fixed rate; if there is none and the list
				// holds a single rate that is mobile, that mobile rate is shown in the fixed slot
				// too.
				if(f_rate != null) {
					double minutes = getMinutesByRate(Double.parseDouble(userBalance), f_rate.getRate(), f_rate.getSet_up_fee());
					String f_min = getString(R.string.FREE_MIN);
					// A rate at or below 0.00001 is shown as the FREE_MIN text instead of a count:
					// balance "5.00", rate 0.12, fee 0.20 gives "40 min", "0.120" plus the symbol
					// plus "/min", and the cell string followed by "0.20" and the symbol.
					String minutes_txt = (f_rate.getRate() > 0.000010 ? String.valueOf((int) minutes) : f_min);

					textview_fix_rates.setText(minutes_txt + " min");
					// Rate has three decimals and set-up fee two, each followed by the currency
					// symbol taken from the stored currency code.
					textview_fix_rates_value.setText(String.format("%.3f", f_rate.getRate()) + currency_symbol + "/min");
					textview_fix_rates_cell.setText(cell + " " + String.format("%.2f", f_rate.getSet_up_fee()) + currency_symbol + "");
				} else if(rates.size() == 1 && m_rate != null) {
					double minutes = getMinutesByRate(Double.parseDouble(userBalance), m_rate.getRate(), m_rate.getSet_up_fee());
					String f_min = getString(R.string.FREE_MIN);
					String minutes_txt = (m_rate.getRate() > 0.000010 ? String.valueOf((int) minutes) : f_min);

					textview_fix_rates.setText(minutes_txt + " min");
					textview_fix_rates_value.setText(String.format("%.3f", m_rate.getRate()) + currency_symbol + "/min");
					textview_fix_rates_cell.setText(cell + " " + String.format("%.2f", m_rate.getSet_up_fee()) + currency_symbol + "");
				}

				// Mirror of the fixed summary: the mobile slot uses the cheapest mobile rate, or
				// falls back to a single fixed rate.
				if(m_rate != null) {

					double minutes = getMinutesByRate(Double.parseDouble(userBalance), m_rate.getRate(), m_rate.getSet_up_fee());
					String f_min = getString(R.string.FREE_MIN);
					String minutes_txt = (m_rate.getRate() > 0.000010 ? String.valueOf((int) minutes) : f_min);

					textview_mobile_rates.setText(minutes_txt + " min");
					textview_mobile_rates_value.setText(String.format("%.3f", m_rate.getRate()) + currency_symbol + "/min");
					textview_mobile_rates_cell.setText(cell + " " + String.format("%.2f", m_rate.getSet_up_fee()) + currency_symbol + "");
				} else if(rates.size() == 1 && f_rate != null) {
					double minutes = getMinutesByRate(Double.parseDouble(userBalance), f_rate.getRate(), f_rate.getSet_up_fee());
					String f_min = getString(R.string.FREE_MIN);
					String minutes_txt = (f_rate.getRate() > 0.000010 ? String.valueOf((int) minutes) : f_min);

					textview_mobile_rates.setText(minutes_txt + " min");
					textview_mobile_rates_value.setText(String.format("%.3f", f_rate.getRate()) + currency_symbol + "/min");
					textview_mobile_rates_cell.setText(cell + " " + String.format("%.2f", f_rate.getSet_up_fee()) + currency_symbol + "");
				}

				// The per-operator list is only built when there was at least one rate or voucher.
				if(rates.size() > 0) {

					// When the destination prefix equals the user's own country code, the shared
					// list is replaced by just the cheapest fixed rate and then the cheapest
					// mobile rate; for other destinations every non-voucher rate is listed.
					if(prefix.equalsIgnoreCase(this.cc)) {
						rates.clear();
						if (f_rate != null) rates.add(f_rate);
						if (m_rate != null) rates.add(m_rate);
					}

					try{
						// Each non-voucher rate adds one row (operator name on the left, rate on
						// the right) and a 1-pixel divider under it; any exception stops the list
						// where it is and is logged.
						for(int i = 0; i<rates.size(); i++){

							// endsWith("voucher") matches both voucher kinds handled earlier, so
							// those entries never reach the TimedRate cast below.
							if(!rates.get(i).getFixmob().endsWith("voucher")) {

								TimedRate detail = (TimedRate) rates.get(i);

								// Rows are full-width RelativeLayouts inside the vertical rates
								// container, so each row stacks under the previous divider.
								RelativeLayout r_row = new RelativeLayout(DetailsTarifaActivity.this.context);
								r_row.setLayoutParams(new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT
								));

								TextView textview_country = new TextView(DetailsTarifaActivity.this.context);
								RelativeLayout.LayoutParams textview_country_params = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.MATCH_PARENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								// The country label is placed left of the rate label, whose view
								// id is the loop index plus one (set just below; id 0 would mean
								// no anchor). Both use the same i, so they pair up row by row.
								textview_country_params.addRule(RelativeLayout.LEFT_OF, i + 1);
								textview_country_params.setMargins(10, 10, 0, 10);
								textview_country.setLayoutParams(textview_country_params);
								textview_country.setTypeface(palanq_regular);
								textview_country.setIncludeFontPadding(false);
								textview_country.setText(detail.getCountry_op());


								TextView textview_rate = new TextView(DetailsTarifaActivity.this.context);
								// The id only needs to be unique and non-zero within this row's
								// RelativeLayout.
								textview_rate.setId(i + 1);
								RelativeLayout.LayoutParams textview_rate_params = new RelativeLayout.LayoutParams(
										RelativeLayout.LayoutParams.WRAP_CONTENT,
										RelativeLayout.LayoutParams.WRAP_CONTENT);
								textview_rate_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								textview_rate_params.setMargins(0, 10, 10, 10);
								textview_rate.setLayoutParams(textview_rate_params);
								textview_rate.setTypeface(palanq_semibold);
								textview_rate.setIncludeFontPadding(false);
								textview_rate.setText(String.format("%.3f", detail.getRate()) + " " + Utils.getCurrencySymbol(currency) + "/min");

								// The rate view is added before the country view; the country view
								// refers to it by id through its LEFT_OF rule.
								r_row.addView(textview_rate);

								r_row.addView(textview_country);
								linearlayout_rates.addView(r_row);

								// Divider: full width, 1 pixel high, 10 pixels of space above and
								// below.
								View divider = new View(DetailsTarifaActivity.this.context);
								LinearLayout.LayoutParams divider_params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT
								);
								divider_params.height = 1;
								divider_params.setMargins(0, 10, 0, 10);
								divider.setLayoutParams(divider_params);
								divider.setBackgroundResource(R.color.separator_soft_grey);

								linearlayout_rates.addView(divider);
							}
						}

					} catch(Exception e) {
						e.printStackTrace();
						FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Rates2_DTA_" + e.getLocalizedMessage()));
					}
				}

			}
			// The dialog is dismissed whether or not a balance was received;
			// dismissAllowingStateLoss also works after the activity's state has been saved.
			if(loadingFragment.isAdded()){
				try{
					loadingFragment.dismissAllowingStateLoss();
				} catch(Exception e){
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Loading2_DTA_" + e.getLocalizedMessage()));
				}
			}
		}
	}

	/**
	 * Checks whether the user already has an active subscription, then on the main thread shows a
	 * popup (one matches this destination, or one is for another country) or opens the voucher
	 * purchase page.
	 */
	class BuyVoucherTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * Values captured when the voucher button was tapped; prefix is compared with each
		 * subscription's cc.
		 */
		String prefix, country, username;

		public BuyVoucherTask(String prefix, String country, String username) {
			this.prefix = prefix;
			this.country = country;
			this.username = username;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String[] doInBackground(Void... voids) {
			// getBonos catches every exception itself, so this catch only covers what it declares,
			// and the task always returns null.
			try {
				getBonos();
			} catch (JSONException e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_GB_DTA_" + e.getLocalizedMessage()));
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] string) {
			super.onPostExecute(string);
		}

		public boolean getBonos() throws JSONException {
			try{
			// GET for the user's active subscriptions; the base URL can be overridden by a system
			// property, and the username is appended to the path without encoding.
			HttpGet request = new HttpGet(System.getProperty("blablablapp.subscriptions.url", "https://subscriptions-api.example") + "/subscriptions/voip_blabla/usr/" + username +"?active=true");

			// HTTP Basic authorization: "Basic " followed by the Base64 of a fixed user:password
			// string.
			String authHeader = "Basic " + Base64Coder.encodeString("API_USER:API_PASSWORD");
			request.setHeader("Authorization", authHeader);
			// Creamos un HttpClient con los parámetros especificados

			HttpParams httpParameters = new BasicHttpParams();
			// Both the connect and the read timeout are 10 seconds; a timeout throws and is logged
			// by the outer catch, and then no UI is shown.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			HttpClient client = new DefaultHttpClient(httpParameters);
			JSONArray json;
			// The body is read inside the try, before the connection manager is shut down in the
			// finally, because shutting down first would close the response stream.
			try {
			// Obtenemos la respuesta
			HttpResponse response = client.execute(request);
			json =  parseResponse(response);
			} finally {
				client.getConnectionManager().shutdown();
			}
			// A null array (no response or no body) does nothing at all; an empty array keeps
			// popupType 0 and so goes straight to the purchase page.
			if (json != null) {
				int popupType = 0;

				// Every pass overwrites popupType, so only the last subscription counts: cc equal
				// to the prefix gives 1, another cc gives 2, an empty cc gives 0; for example "34"
				// then "" ends at 0.
				for (int i = 0; i < json.length(); i++) {
					String cc = null;
					// optString returns "" for a missing key, so cc is never null here; a missing
					// "prd" or "xd" object instead makes the chained call throw, which the outer
					// catch logs.
					cc = json.getJSONObject(i).optJSONObject("prd").optJSONObject("xd").optString("cc");
					if (cc!=null && !cc.equalsIgnoreCase("")) {
						if (cc.equalsIgnoreCase(prefix)) {
							popupType = 1;
						} else {
							popupType = 2;
						}
					} else {
						popupType = 0;
					}
				}
				// Copied into a final local so the lambda can capture it.
				final int finalPopupType = popupType;
				// Dialogs and WebView changes must happen on the main thread, while this method
				// runs in doInBackground.
				DetailsTarifaActivity.this.runOnUiThread(() -> {
					try {
						if (finalPopupType !=0){
							showPopupVoucherMessage(DetailsTarifaActivity.this, finalPopupType);
						} else {
							buyVoucher();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				});
			}
			} catch(Exception e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Response_DTA_" + e.getLocalizedMessage()));
			}
			return true;
		}

		/**
		 * Returns the subscriptions whose "st" is "renewed" or "activated", null only when there
		 * is no response or no body, and an empty array when nothing matches.
		 */
		public JSONArray parseResponse(HttpResponse response) {
			InputStream instream = null;
			JSONArray jsonFilter = null;

			if (response != null ) {

				HttpEntity entity = response.getEntity();

				if (entity != null) {
					try {
						instream = entity.getContent();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The body is read completely into a string before the stream is closed.
					String data = StreamsHelper.streamToString(instream);
					if (instream != null) {
						try {
							instream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					JSONObject jsonObject = null;
					JSONArray jsonArray = null;
					// If the body is not a JSON array, jsonArray stays null and the loop below
					// throws a NullPointerException, which this method does not catch; getBonos's
					// outer catch logs it.
					try {
						jsonArray = new JSONArray(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The filtered array is created even if parsing failed, so the caller gets an
					// empty array rather than null once a body exists.
					jsonFilter = new JSONArray();
					try {
						for(int i =0; i< jsonArray.length(); i++) {
							jsonObject = jsonArray.getJSONObject(i);
							String st = jsonObject.optString("st");
							// Status is compared without case; any other status, or a missing one
							// (""), is dropped.
							if (st.equalsIgnoreCase("renewed") || st.equalsIgnoreCase("activated")) {
								jsonFilter.put(jsonObject);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// The filtered subscriptions, in server order, which decides the "last one wins" rule
			// in getBonos.
			return jsonFilter;
		}

		/**
		 * Reached from the web panel's links: opens the rates screen and finishes this activity.
		 */
		private void onRatesClick() {

			Intent afterClickIntent;

			afterClickIntent = new Intent().setClass(DetailsTarifaActivity.this,  TarifasActivity.class);

			startActivity(afterClickIntent);
			finish();
		}

		/**
		 * Logs a Vouchers analytics event, then shows the web panel with the user's voucher query
		 * page; failures in logging are recorded and do not stop the page from loading.
		 */
		private void checkVouchers() {
			try{
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Vouchers");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Vouchers Screen");
				bundle.putString( FirebaseAnalytics.Param.CONTENT_TYPE, "Vouchers");
				mFirebaseAnalytics.logEvent("Vouchers", bundle);
			}catch(Exception e){
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_GV_DTA_" + e.getLocalizedMessage()));
			}
			// The panel is the same RelativeLayout whose visibility onBackPressed and the key
			// listener check.
			RelativeLayout rl = findViewById(R.id.bodyWebview);

			rl.setVisibility(View.VISIBLE);

			myWebView = findViewById(R.id.webView);
			myWebView.setVisibility(View.VISIBLE);
			myWebView.getSettings().setJavaScriptEnabled(true);

			// Any page URL containing the app-links host is handled in the app by going back to
			// the rates screen; all other URLs load inside the WebView.
			myWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.contains("app-links.example") ){
						onRatesClick();
						return true;
					}
					return false;
				}
				// The newer request-based callback delegates to the URL version, so the same rule
				// holds on every API level.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
					return shouldOverrideUrlLoading(view, request.getUrl().toString());
				}
			});

			// Initial scale 1 with a wide viewport shows the page zoomed out to its full width;
			// zoom controls let the user enlarge it.
			myWebView.setInitialScale(1);
			// The cache is cleared on every open, so the page is always fetched again.
			myWebView.clearCache(true);
			myWebView.getSettings().setBuiltInZoomControls(true);
			myWebView.getSettings().setUseWideViewPort(true);
			myWebView.setBackgroundColor(Color.WHITE);
			myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			// Language is read again with "es" as default and stored in the shared DataStore field
			// before building the URL.
			SharedPreferences pref = getSharedPreferences ("com.orange.blablablapp.es", MODE_PRIVATE);
			String currency = pref.getString ("com.orange.blablablapp.es.currency",null);
			DataStore.mIdioma = pref.getString("idioma","es");
			String username = pref.getString("com.orange.blablablapp.es.username",null);
			// Only the language is lower-cased; username and currency go into the query without
			// encoding, and a missing value appears as "null".
			String urlString = "https://www.voip-portal.example/consulta.php?lang="+DataStore.mIdioma.toLowerCase()+"&ccuser="+Utils.getCCUser(getBaseContext())+"&username="+username+"&currency="+currency;
			myWebView.loadUrl(urlString);
			// Back pressed inside the WebView hides the whole panel and consumes the key; it never
			// steps back through the WebView's page history.
			myWebView.setOnKeyListener((view, keyCode, keyEvent) -> {
				if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)&&(keyCode == KeyEvent.KEYCODE_BACK)) {
					try {
						RelativeLayout rl1 = findViewById(R.id.bodyWebview);
						rl1.setVisibility(View.GONE);

						return true;
					} catch(Exception e) {
						e.printStackTrace();
						return false;
					}
				} return false;
			});
		}

		/**
		 * Logs a Buy analytics event, shows the web panel and builds the purchase URL from the
		 * destination, the chosen credit amount, the voucher title and a user reference.
		 */
		private void buyVoucher() {
			try{
				Bundle bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Buy");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Buy voucher Screen");
				bundle.putString( FirebaseAnalytics.Param.CONTENT_TYPE, "Buy");
				mFirebaseAnalytics.logEvent("Buy", bundle);
			}catch(Exception e){
				e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(new Exception("Error_BV_DTA_" + e.getLocalizedMessage()));
			}
			RelativeLayout rl = findViewById(R.id.bodyWebview);

			rl.setVisibility(View.VISIBLE);

			myWebView = findViewById(R.id.webView);

			myWebView.setVisibility(View.VISIBLE);
			myWebView.getSettings().setJavaScriptEnabled(true);

			// This plain client only covers the gap until the posted runnable below installs the
			// client that cancels on SSL errors.
			myWebView.setWebViewClient(new WebViewClient());

			myWebView.setInitialScale(1);
			myWebView.clearCache(true);
			myWebView.getSettings().setBuiltInZoomControls(true);
			myWebView.getSettings().setUseWideViewPort(true);
			myWebView.setBackgroundColor(Color.WHITE);
			myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			SharedPreferences pref = getSharedPreferences ("com.orange.blablablapp.es", MODE_PRIVATE);
			String currency = pref.getString ("com.orange.blablablapp.es.currency",null);
			DataStore.mIdioma = pref.getString("idioma","es");

			String username = pref.getString ("com.orange.blablablapp.es.username",null);

			// The user reference is fetched on a new thread, and the URL is built and loaded
			// through a Handler on the main looper because WebView calls need the main thread.
			new Thread(){
				public void run(){
					// The reference may be null, in which case the ref parameter reads "null".
					String reference = UserDAO.get_user_reference(DetailsTarifaActivity.this);
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(() -> {
						// Only the country name and the voucher title are URL-encoded; amount is
						// credit_selected (5, 10 or 20) and the other values go in as they are.
						String urlString = "https://www.voip-portal.example/recarga.php?lang="+DataStore.mIdioma.toLowerCase()+"&ccuser="+Utils.getCCUser(context)+"&nombrepais="+encodeParam(DetailsTarifaActivity.this.country)+"&telephone="+username+"&prefix="+prefix+"&amount="+credit_selected+"&currency="+currency+"&infobono="+encodeParam(texto_titulo_bono)+"&ref="+reference;
						Log.v("DetailsTarifa", "DetailsTarifa String buy url: " + urlString);
						myWebView.loadUrl(urlString);
						final Activity MyActivity = DetailsTarifaActivity.this;
						// Shows "Loading..." as the title while the page loads and restores the
						// app name when progress reaches 100.
						myWebView.setWebChromeClient(new WebChromeClient() {
							@Override
							public void onProgressChanged(WebView view, int progress) {
								MyActivity.setTitle("Loading...");
								// WebView progress runs 0–100 while Activity.setProgress expects
								// 0–10000, hence the factor: 100 becomes 10000.
								MyActivity.setProgress(progress * 100);
								if(progress == 100)
									MyActivity.setTitle(R.string.app_name);
							}
						});

						// SSL errors cancel the load instead of continuing; this client replaces
						// the one set earlier.
						myWebView.setWebViewClient(new WebViewClient() {
							@Override
							public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
								handler.cancel();
							}
						});
						// Same back behaviour as the voucher query panel: hide the panel and
						// consume the key.
						myWebView.setOnKeyListener((view, keyCode, keyEvent) -> {
							if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)&&(keyCode == KeyEvent.KEYCODE_BACK)) {
								try {
									RelativeLayout rl1 = findViewById(R.id.bodyWebview);
									rl1.setVisibility(View.GONE);

									return true;
								} catch(Exception e) {
									e.printStackTrace();
									return false;
								}
							} return false;
						});
					});

				}}.start();
		}

		/**
		 * Builds the "active voucher" dialog; runOnUiThread runs it at once when called from the
		 * main thread, as getBonos does.
		 */
		private void showPopupVoucherMessage(final Activity activity, int popupType){
			runOnUiThread(() -> {
				try {
					int id;
					// Type 1 picks the message for a voucher matching this destination; any other
					// value picks the message for a voucher of another country.
					if (popupType == 1) {
						id = R.string.activated_bonus_text_country;
					} else {
						id = R.string.activated_bonus_text_nocountry;
					}
					String message = activity.getString(id);
					final QustomDialogBuilder qustomDialogBuilder = new QustomDialogBuilder(activity).
							setTitle(activity.getString(R.string.activated_bonus_title)).
							setTitleColor("#000000").
							setDividerColor("#643e98").
							setMessage(message).
							setCustomView(R.layout.qustom_dialog_layout, activity).
							setIcon(activity.getResources().getDrawable(R.drawable.ic_launcher));
					// Type 1 offers only a button to check vouchers; type 2 puts that button on
					// the negative side and adds a support button.
					if (popupType == 1) {
						qustomDialogBuilder.setPositiveButton(getString(R.string.check_voucher),
								(dialog, id1) -> checkVouchers());
					} else if (popupType == 2) {
						qustomDialogBuilder.setNegativeButton(getString(R.string.check_voucher),
								(dialog, id12) -> checkVouchers());
						// Support opens SettingsActivity with action "soporte", started from the
						// passed activity.
						qustomDialogBuilder.setPositiveButton(getString(R.string.botonSoporte),
								(dialog, id13) -> {
							Intent in = new Intent().setClass(DetailsTarifaActivity.this, SettingsActivity.class);
							in.putExtra("action", "soporte");

							activity.startActivity(in);
						});
					}
					// Build or show failures are logged and no dialog appears, so the purchase
					// page is not opened either.
					qustomDialogBuilder.show();
				} catch (Exception e) {
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(new Exception("Error_SPVM_DTA_" + e.getLocalizedMessage()));
				}
			});
		}
	}
}
