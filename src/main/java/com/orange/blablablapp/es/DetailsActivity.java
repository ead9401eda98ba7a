/*
 * Shows one contact's details and places calls to its numbers. init reads the contact's name and
 * id from the "myObject" JSON extra and loads the photo. GetContacts collects the contact's phone
 * numbers into mPhoneType, and each number is then matched against the local prefixes table for
 * its country data. A background thread then fetches the user's balance and a rate for each number
 * before the list adapter is attached. Tapping a number calls onItemClick, which starts either a
 * SIP call through CallingActivity or a TDM call through a random access number and RegiusTask, as
 * the stored preferred network decides. The static instance and myContext fields and the static
 * DataStore fields are the state this class shares with other code.
 */
package com.orange.blablablapp.es;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.adapter.ListViewPhoneDetailsAdapter;
import com.orange.blablablapp.es.dao.RegiusDAO;
import com.orange.blablablapp.es.dialogs.QustomDialogBuilder;
import com.orange.blablablapp.es.dialogs.QustomDialogBuilderOKCancel;
import com.orange.blablablapp.es.helper.DataBaseNumAccesoHelper;
import com.orange.blablablapp.es.helper.DataBasePrefixHelper;
import com.orange.blablablapp.es.model.Contact;
import com.orange.blablablapp.es.model.NumType;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.FacebookUtils;
import com.orange.blablablapp.es.utils.NetworkUtil;
import com.orange.blablablapp.es.utils.Utils;

import es.zalridex.modumapi.models.http.Request;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends AppCompatActivity {
 
	/**
	 * Assigned in onCreate after the toolbar and navigation bar are set up; being static, it keeps
	 * pointing at this activity until another onCreate replaces it.
	 */
	public static DetailsActivity instance = null;
	/**
	 * Request code passed with the CALL_PHONE permission request that RegiusTask.onPostExecute
	 * makes when that permission is not yet granted.
	 */
	public static final int MY_PERMISSIONS_CALL_PHONE = 2222;
	/**
	 * Set to this in onCreate. Dialog builders, NetworkUtil and RegiusTask use it as their
	 * context, and RegiusTask casts it to AppCompatActivity to request permissions.
	 */
	static Context myContext;
	TextView toolbar_title;

	private Contact mContact = null;
	private String  mName = "";
	private String  mContactId = "";
	TextView textView_contactName;
	TextView textview_phone_title;
	TextView textView_balanceTitle;
	TextView textView_balance;
	/**
	 * Raw balance string from the balance response; it stays "0.0" until that response arrives,
	 * and the rates loop copies whatever it holds at that moment into each NumType.credit.
	 */
	String mBalance = "0.0";
	/**
	 * Changed three times: the default here, then the stored currency code in onCreate after init
	 * has started its thread, then the symbol from Utils.getCurrencySymbol once the balance
	 * request succeeds.
	 */
	String mCurrency = "EUR";
	Button buttonBuy;
	/**
	 * onDestroy unregisters this only when it is non-null and then clears it.
	 */
	private BroadcastReceiver mBroadCastRecv;
	/**
	 * addFavorites changes this item's star icon only when it is non-null.
	 */
	private MenuItem favoriteItemMenu = null;

	Typeface palanq_regular ;
	Typeface palanq_semibold ;

	//Analytics
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * One NumType per distinct phone number of the contact. GetContacts fills it, init adds
	 * country data, the background thread adds rates, and it is then handed to the adapter;
	 * onItemClick indexes it by list position.
	 */
	ArrayList<NumType> mPhoneType = new ArrayList<NumType>();
	ListView list=null;
	ListViewPhoneDetailsAdapter lviewAdapter = null;

	@Override
	protected void onStart() {
		super.onStart();
		// Cleared on every start, so DataStore.appInBckg reads false while this screen is visible.
		DataStore.appInBckg = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Shows at most one dialog: no connectivity takes priority over missing login. country_code
	 * falls back to "34", so the login warning in practice depends on username or password being
	 * absent.
	 */
	private void Alertas()
	{
		SharedPreferences preferences = getSharedPreferences("com.orange.blablablapp.es",/* MODE_PRIVATE */0);
		String  username = preferences.getString("com.orange.blablablapp.es.username", null);
		String  password = preferences.getString("com.orange.blablablapp.es.password", null);
		String  country_code = preferences.getString("com.orange.blablablapp.es.cc", "34");

		if (!NetworkUtil.isOnline(myContext)){
			new AlertDialog.Builder(this)
					.setTitle(R.string.cancelled)
					.setMessage(R.string.not_connectivity)

					.setPositiveButton(R.string.ok, null)
					.show();
		}else{
			if (username==null || password ==null || country_code==null  ){
				new AlertDialog.Builder(this)
						.setTitle(R.string.warning)
						.setMessage(R.string.no_login)
						.setPositiveButton(R.string.ok, null)
						.show();
				
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On API 30 and later only the navigation bar colour is set; older versions instead lay
		// the content out behind the system bars, and the insets listener below pads it back.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			DetailsActivity.this.getWindow().setNavigationBarColor(getResources().getColor(R.color.contact_background));
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		// The stored "idioma" language, defaulting to "es" and saved as such on first run, is
		// forced onto the resources before setContentView so the layout loads its strings in that
		// language. Any failure is recorded, and the activity continues with the current locale.
		try {
			//Firebase:
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

			SharedPreferences preferences = getSharedPreferences("com.orange.blablablapp.es", /*MODE_PRIVATE*/ 0);
			DataStore.mIdioma = preferences.getString("idioma", "");
			if (DataStore.mIdioma == null || DataStore.mIdioma.equals("")){
				DataStore.mIdioma = "es";
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("idioma", DataStore.mIdioma);
				editor.commit();
			}
			Locale locale;
			locale = new Locale(DataStore.mIdioma);

			// Locale.setDefault also changes how String.format renders numbers later, for example
			// the balance decimals.
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// updateConfiguration changes the base context's resources in place, which is what the
			// following setContentView reads.
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Locale_DA_" + e.getLocalizedMessage()));
		}

		setContentView(R.layout.activity_details);

		Window window = this.getWindow();
		WindowInsetsControllerCompat windowInsetsControllerCompat = new WindowInsetsControllerCompat(window, window.getDecorView());
		// Dark status bar icons, for a light background.
		windowInsetsControllerCompat.setAppearanceLightStatusBars(true);
		// Pads rootView by the system bar insets and returns CONSUMED, so child views do not apply
		// the same insets again.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView), (v, windowInsets) -> {
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
			return WindowInsetsCompat.CONSUMED;
		});

		// The typefaces must be loaded before initToolbar, initNavigationBar and init, because all
		// three apply palanq_regular to their views.
		palanq_regular = ((BlablabAPP)getApplication()).getPalanquinRegular();
		palanq_semibold = ((BlablabAPP)getApplication()).getPalanquinSemibold();

		// Set before init and Alertas because both reach code that reads myContext.
		myContext=this;
		// Keeps the screen on for as long as this window is shown.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		initToolbar();
		initNavigationBar();

		instance = this;

		// check for arguments
		if (getIntent().getExtras()!=null){
			// init runs only when extras exist; without them the balance, name and buy-button
			// views are never bound and no numbers are loaded.
			init();
		}

		SharedPreferences preferences = getSharedPreferences("com.orange.blablablapp.es",/* MODE_PRIVATE */0);
		// Read after init has already started the balance thread, so a successful balance response
		// can still overwrite this with a currency symbol.
		mCurrency = preferences.getString("com.orange.blablablapp.es.currency", "EUR");

		// Called last, so any warning dialog appears over the fully built screen.
		Alertas();	
	}

	/**
	 * Each navigation button, once checked, opens its screen and finishes this one, so only the
	 * destination screen stays in the back stack for that tab.
	 */
	private CompoundButton.OnCheckedChangeListener btnNavBarOnCheckedChangeListener = (buttonView, isChecked) -> {
		if (isChecked){
			if (buttonView.getId()==R.id.btnTeclado){
				startActivity(new Intent(DetailsActivity.this, TecladoActivity.class));
				finish();
			}
			else if (buttonView.getId()==R.id.btnRegistros){
				startActivity(new Intent(DetailsActivity.this, RecientesActivity.class));
				finish();
			}
			else if (buttonView.getId()==R.id.btnFavoritos){
				startActivity(new Intent(DetailsActivity.this, WinActivity.class));
				finish();
			}
			else if (buttonView.getId()==R.id.btnContactos){
				startActivity(new Intent(DetailsActivity.this, ContactosActivity.class));
				finish();
			}
			else if (buttonView.getId()==R.id.btnConfig){
				startActivity(new Intent(DetailsActivity.this, SettingsActivity.class));
				finish();
			}
		}
	};

	private void initNavigationBar() {
		RadioGroup myBar = findViewById(R.id.radiogroup);
		// Contactos is checked before any listener is attached, so this initial selection does not
		// trigger navigation.
		myBar.check(findViewById(R.id.btnContactos).getId());

		RadioButton tecladoButton = findViewById(R.id.btnTeclado);
		tecladoButton.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		tecladoButton.setTypeface(palanq_regular);
		tecladoButton.setIncludeFontPadding(false);

		RadioButton registrosButton = findViewById(R.id.btnRegistros);
		registrosButton.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		registrosButton.setTypeface(palanq_regular);
		registrosButton.setIncludeFontPadding(false);

		RadioButton favoritosButton = findViewById(R.id.btnFavoritos);
		favoritosButton.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		favoritosButton.setTypeface(palanq_regular);
		favoritosButton.setIncludeFontPadding(false);

		RadioButton contactosButton = findViewById(R.id.btnContactos);
		contactosButton.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		contactosButton.setTypeface(palanq_regular);
		contactosButton.setIncludeFontPadding(false);

		RadioButton configButton = findViewById(R.id.btnConfig);
		configButton.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		configButton.setTypeface(palanq_regular);
		configButton.setIncludeFontPadding(false);
	}

	private void initToolbar()
	{
		Toolbar toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		// The default title is hidden and the custom toolbar_title TextView is used instead;
		// onBackPressed resets its text.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		// setDisplayOptions replaces the whole option mask, leaving only the custom view and home
		// shown; the home-as-up arrow stays off.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

		toolbar_title = (TextView)findViewById(R.id.toolbar_title);
		toolbar_title.setTypeface(palanq_regular);
		toolbar_title.setIncludeFontPadding(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// A receiver can only be unregistered once, so the field is cleared after unregistering.
		if (mBroadCastRecv!=null){
			unregisterReceiver(mBroadCastRecv);
			mBroadCastRecv = null;
		}
		try{
			// Closes the shared DataFramework instance that addFavorites reads and writes through.
			if (DataFramework.getInstance()!=null){
				DataFramework.getInstance().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Destroy_DA_" + e.getLocalizedMessage()));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The favoritos item toggles the current contact's favorite state through addFavorites.
		if (item.getItemId() == R.id.favoritos){
			addFavorites();
		}
		
		// The home item opens a fixed web address with an ACTION_VIEW intent.
		if (item.getItemId() == android.R.id.home){
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("https://www.dialer-home.example"));
			startActivity(i);
		}
		
		// Returns true for every item, so no selection falls through to the superclass.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu resource.
		return true;
	}
	
	/**
	 * Binds and styles the views, parses the contact JSON, loads the photo, collects numbers,
	 * resolves each number's country from the prefixes table, and starts the balance and rates
	 * thread. The list only gets its adapter at the end of that thread.
	 */
	private void init() {
		textView_balance = ((TextView)findViewById(R.id.textView_balance));
		textView_balance.setTypeface(palanq_regular);
		textView_balance.setIncludeFontPadding(false);
		textView_contactName = ((TextView)findViewById(R.id.textView_contactName));
		textView_contactName.setTypeface(palanq_regular);
		textView_contactName.setIncludeFontPadding(false);
		textview_phone_title = ((TextView)findViewById(R.id.textview_phone_title));
		textview_phone_title.setTypeface(palanq_regular);
		textview_phone_title.setIncludeFontPadding(false);
		textView_balanceTitle = ((TextView)findViewById(R.id.textView_balanceTitle));
		textView_balanceTitle.setTypeface(palanq_regular);
		textView_balanceTitle.setIncludeFontPadding(false);
		
  	  	Bundle extras = getIntent().getExtras();
	    if(extras !=null)
	    {
	        String resultJSON = extras.getString("myObject");
	        
	        if(resultJSON != null)
	        {
				JSONObject json;
				

				// mContact exists from here on, even if parsing the JSON fails on the next lines.
				mContact = new Contact();
				try {
					json = new JSONObject(resultJSON);
					if (DataStore.DBG) Log.d(DataStore.DBG_TAG, "DetailsActivity.init() " + json);
					mName = json.getString("name");
					textView_contactName.setText(mName);
					// getString throws JSONException when "name" or "contactid" is missing. The
					// Throwable catch at the end then skips the photo, the numbers and the prefix
					// lookup, but the balance thread below still starts.
					mContactId = json.getString("contactid");

					mContact.setCompanyName(mName);
					mContact.setContactID(mContactId);

					Bitmap bitmap = null;
					//add photo
					InputStream inputStream = null;
					try {

						// new Long(mContactId) needs a numeric id; a non-numeric id throws, which
						// is caught here, and the contact is then shown without a photo.
						inputStream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
								ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(mContactId)));
						if (inputStream != null){
							bitmap = BitmapFactory.decodeStream(inputStream);
							inputStream.close();
						}
					} catch (Throwable e1) {
						e1.printStackTrace();
						FirebaseCrashlytics.getInstance().recordException(new Exception("Error_IS_DA_" + e1.getLocalizedMessage()));
					}
					try{
						ImageView image = (ImageView) findViewById(R.id.image);

						if (image!=null && bitmap != null && !bitmap.equals("")) {
							image.setImageBitmap(bitmap);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						FirebaseCrashlytics.getInstance().recordException(new Exception("Error_IS2_DA_" + e.getLocalizedMessage()));
					}
					//Fill list of contacts
					list=(ListView)findViewById(R.id.list);
					// Must run before the prefix loop because it fills mPhoneType.
					GetContacts();

					SharedPreferences preferences = getSharedPreferences("com.orange.blablablapp.es",/* MODE_PRIVATE */0);
					String country = preferences.getString("com.orange.blablablapp.es.country", "Spain");
					String country_code = preferences.getString("com.orange.blablablapp.es.cc", "34");

					DataBasePrefixHelper dbBlBlHelper = new DataBasePrefixHelper(getApplicationContext());
					SQLiteDatabase db = dbBlBlHelper.getReadableDatabase();

					// cc_id starts as the stored country code and c_land as "214". cc_id_es,
					// cc_id_en and cc_id_fr start empty, so a number that matches no row keeps ""
					// for them.
					String cc_id = country_code, c_land = "214" /*valor por defecto*/, cc_id_es="",cc_id_en="",cc_id_fr="";
					try {
						// Only column 1 of the last row for the stored country is kept in cc_id,
						// and the per-number lookups below overwrite it.
						Cursor c=db.rawQuery("select * from prefixes where country = ?", new String[]{country});
						if (c.moveToFirst()){
							do{								
								cc_id = c.getString(1);					
							} while(c.moveToNext());
						}
						c.close();   
					}catch (Exception e) {
						e.printStackTrace();
						FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Cursor_DA_" + e.getLocalizedMessage()));
					}

					if (mPhoneType != null && mPhoneType.size()>0 ){
						try
						{
							Log.v("","Database is there with version: "+dbBlBlHelper.getReadableDatabase().getVersion());
		
							// These lookup variables live outside the loop, so each number starts
							// from whatever the previous number left. Only cc_id, c_land and
							// country are reset, and only in the international branch.
							int i = 0;
	
							while (i < mPhoneType.size()){

								// A try block around each number, so one bad number is logged and
								// the loop moves on to the next.
								try{
									// 1: the number has no international prefix, the local country code is prepended
									int show_dialog;
									String num = mPhoneType.get(i).mNumero;

									// A leading "+" marks the number as international (show_dialog
									// 0); anything else is first treated as local (show_dialog 1).
									if (num.startsWith("+")){
										show_dialog = 0;
										num = num.replace("+", "");
									}else{
										show_dialog = 1;
									}

									Log.v("DetailsActivity", "Número:" + num);
								
									// Strips whitespace, dashes, parentheses, plus signs, commas
									// and dots.
									num = num.replaceAll("\\s+","");
									num = num.replaceAll(" ","");
									num = num.replaceAll("-","");
									num = num.replace("(","");
									num = num.replace(")","");
									num = num.replace("+","");
									num = num.replaceAll(",","");
									num = num.replaceAll("\\.","");

									// Keeps the last run of digits. For example, "600x12" yields
									// the groups "600" and "12", so num becomes "12"; a string of
									// digits only stays unchanged.
									Pattern p = Pattern.compile("\\d+");
									Matcher m = p.matcher(num);
									while (m.find()) {
										num = m.group();
									}

									num = num.replaceAll("\\s+","");
									num = num.replaceAll(" ","");
									num = num.replaceAll("-","");
									num = num.replace("(","");
									num = num.replace(")","");
									num = num.replace("+","");
									num = num.replaceAll(",","");
									num = num.replaceAll("\\.","");

									// A leading "00" is also an international marker. For example,
									// "0033123456789" becomes "33123456789" with show_dialog 0.
									if (num.startsWith("00")) {
										num = num.substring(2);
										show_dialog = 0;
									}

									// A number shorter than four digits makes substring throw
									// here. The per-number catch records it, and that entry keeps
									// its original fields.
									Cursor c = db.rawQuery("select * from prefixes where prefix = ?", new String[]{num.substring(0, 4)});
									// Local numbers take their country data from the stored
									// country code. The four-digit cursor opened just above is
									// closed and replaced here.
									if (show_dialog==1){
										c.close();
										// Rows are read as column 1 cc_id, 2 country, 3 c_land, 4
										// English, 5 Spanish and 6 French names; when several rows
										// match, the last one wins.
										c = db.rawQuery("select * from prefixes where prefix = ?", new String[]{country_code});
										if (c.moveToFirst()){
											do{								
												cc_id = c.getString(1);
												country = c.getString(2);
												c_land = c.getString(3);
												cc_id_en = c.getString(4);
												cc_id_es = c.getString(5);
												cc_id_fr = c.getString(6);
											} while(c.moveToNext());
										}
									}else{
										Log.v("", "phoneType.get(position).mNumero:" + num);
										// Reset to null so each fallback below can tell whether a
										// longer prefix already matched.
										cc_id = null;
										c_land = null;
										country = null;
										// The four-digit prefix match is tried first; the
										// fallbacks below shorten the prefix one digit at a time.
										if (c.moveToFirst()){
											do{								
												cc_id = c.getString(1);
												country = c.getString(2);
												c_land = c.getString(3);
												cc_id_en = c.getString(4);
												cc_id_es = c.getString(5);
												cc_id_fr = c.getString(6);
											} while(c.moveToNext());
										}
										c.close();
		
										//First case
										if (cc_id == null){
											// Three-digit prefix, tried only when four digits
											// found nothing. For "441234567890" the lookups go
											// "4412", "441", "44", then "4", stopping at the first
											// that matches.
											c = db.rawQuery("select * from prefixes where prefix = ?", new String[]{num.substring(0, 3)});
											if (c.moveToFirst()){
												do{								
													cc_id = c.getString(1);
													country = c.getString(2);
													c_land = c.getString(3);
													cc_id_en = c.getString(4);
													cc_id_es = c.getString(5);
													cc_id_fr = c.getString(6);
												} while(c.moveToNext());
											}
										}
										c.close();
									
										//Second case
										if (cc_id == null){
											// Two-digit prefix, tried only when the three-digit
											// lookup also found nothing.
											c = db.rawQuery("select * from prefixes where prefix = ?", new String[]{num.substring(0, 2)});
											if (c.moveToFirst()){
												do{								
													cc_id = c.getString(1);
													country = c.getString(2);
													c_land = c.getString(3);
													cc_id_en = c.getString(4);
													cc_id_es = c.getString(5);
													cc_id_fr = c.getString(6);
												} while(c.moveToNext());
											}
										}
										c.close();
									
										//Three id
										if (cc_id == null){
											// One-digit prefix. Several rows can share a single
											// digit, and the loop normally keeps the last one.
											c = db.rawQuery("select * from prefixes where prefix = ?", new String[]{num.substring(0, 1)});
											if (c.moveToFirst()){
												do{								
													cc_id = c.getString(1);
													country = c.getString(2);
													c_land = c.getString(3);
													cc_id_en = c.getString(4);
													cc_id_es = c.getString(5);
													cc_id_fr = c.getString(6);
													// Stops at the row whose cc_id is "7" and c_land is
													// "250", keeping that row instead of reading on to
													// the last one.
													if ( cc_id.equals("7") && c_land.equals("250") ){
														break;
													}
												} while(c.moveToNext());
											}
										}
										c.close();
									
										//fourth case
										if (cc_id == null){
											// The last fallback: numbers starting with "1" look up
											// prefix "1", and all others take the data of the
											// stored country code.
											if (num.startsWith("1")){
												c = db.rawQuery("select * from prefixes where prefix = ?", new String[]{num.substring(0, 1)});
											}else{
												c = db.rawQuery("select * from prefixes where prefix = ?", new String[]{country_code});
											}
											if (c.moveToFirst()){
												do{								
													cc_id = c.getString(1);
													country = c.getString(2);
													c_land = c.getString(3);
													cc_id_en = c.getString(4);
													cc_id_es = c.getString(5);
													cc_id_fr = c.getString(6);
												} while(c.moveToNext());
											}
										}else{
											if (DataStore.DBG) Log.d(DataStore.DBG_TAG,"Prefijo: "+cc_id);
										}
									}
								
									// Only local numbers are rewritten with the resolved code. For
									// example, "612345678" with cc_id "34" becomes "+34612345678";
									// international numbers keep their original string.
									if (show_dialog==1){
										mPhoneType.get(i).mNumero=("+"+cc_id)+num;
									}
			
									// c_land is null when no international lookup matched, so
									// parseInt throws. The catch then skips the country and name
									// assignments for that number.
									mPhoneType.get(i).mcc  = Integer.parseInt(c_land);
									mPhoneType.get(i).country = country;
									mPhoneType.get(i).es = cc_id_es;
									mPhoneType.get(i).en = cc_id_en;
									mPhoneType.get(i).fr = cc_id_fr;
									c.close();

								} catch (Exception e) {
									e.printStackTrace();
									FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Cursor2_DA_" + e.getLocalizedMessage()));
								}
								i++;
							} 
						} catch (Exception ex) {
							ex.printStackTrace();
							FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Cursor3_DA_" + ex.getLocalizedMessage()));
						}
					}
					// The database and helper are closed only after every number has been
					// resolved.
					db.close();
					dbBlBlHelper.close();
					
				} catch (Throwable t) {
					// Reached by malformed JSON and by any other failure in the block above.
					if (DataStore.DBG) android.util.Log.e("My App", "Could not parse malformed JSON: \"" + resultJSON + "\"");
					t.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Cursor4_DA_" + t.getLocalizedMessage()));
				}
	        }   
	    }

	    SharedPreferences preferences = getSharedPreferences("com.orange.blablablapp.es",/* MODE_PRIVATE */0);
		// Declared final so the anonymous thread below can capture them.
		final String  username = preferences.getString("com.orange.blablablapp.es.username", null);
		final String  password = preferences.getString("com.orange.blablablapp.es.password", null);
		final String  currency = preferences.getString("com.orange.blablablapp.es.currency", null);

		// The network calls run off the main thread, and every view change is posted back through
		// runOnUiThread. The balance is fetched first, so the rates loop copies an up-to-date
		// mBalance into each entry.
		new Thread() {
			  public void run() {
				  //Get user balance
					if (username!=null){
						try{
							JSONObject postparams = new JSONObject();
							postparams.put("phone_num", username);
							postparams.put("lang", DataStore.mIdioma);
							postparams.put("passwd", password);
							postparams.put("currency", currency);
							// The response is cast to JSONObject; a null response silently skips
							// the balance update.
							Object Objresponse = Request.postRequest("/lua/voip_blabla/user/get_user_balances", postparams, "utf-8");
							if (Objresponse != null){
								SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es",/* MODE_PRIVATE */0);							
								// This local currency shadows the captured one and is read again
								// from preferences.
								String currency = prefs.getString("com.orange.blablablapp.es.currency", null);
								JSONObject jsonObject = (JSONObject) Objresponse;
								String Res = jsonObject.optString("res");
								// "OK" is matched without regard to case; only then are the
								// country and the balance stored.
								if (Res.equalsIgnoreCase("OK")) {
									DataStore.ip_country = jsonObject.optString("country");
									mBalance = jsonObject.optString("balance");								
									mCurrency = Utils.getCurrencySymbol(currency);
	
									DetailsActivity.this.runOnUiThread(() -> {
										try{
											// Formats with the default locale set in onCreate. For
											// example, "12.5" shows as "12.50" or, with "es", as
											// "12,50", followed by the symbol. A non-numeric
											// balance throws and is only recorded.
											textView_balance.setText(String.format("%.2f", Double.parseDouble(mBalance)) + " " + mCurrency);							
										} catch (Exception e) {
											e.printStackTrace();
											FirebaseCrashlytics.getInstance().recordException(new Exception("Error_PD_DA_" + e.getLocalizedMessage()));
										}
									});
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Balance_DA_" + e.getLocalizedMessage()));
						}
					}

					//Dst Rate
					try{
						// Each number is requested separately; a failure outside the inner catch
						// ends the whole loop, leaving later numbers without rates.
						for (int i = 0; i< mPhoneType.size();i++){
							String num = mPhoneType.get(i).mNumero;
							
							// Strips the same separators and plus sign as init, then a leading
							// "00", so local numbers rewritten as "+34…" are sent as "34…".
							num = num.replaceAll("\\s+","");
							num = num.replaceAll(" ","");
							num = num.replaceAll("-","");
							num = num.replace("(","");
							num = num.replace(")","");
							num = num.replace("+","");
							num = num.replaceAll(",","");
							num = num.replaceAll("\\.","");

							if (num.startsWith("00")) {
								num = num.substring(2);
							}
							
							SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es",/* MODE_PRIVATE */0);							
							String currency = prefs.getString("com.orange.blablablapp.es.currency", "EUR");
							
							// Drops trailing digits by length: more than 7 drops 3, 6–7 drops 2,
							// 2–5 drops 1, and 0–1 are sent unchanged. For example, "34612345678"
							// (11 digits) is sent as "34612345".
							if (num.length()>7){
							 	num = num.substring(0, num.length()-3);							
							} else if (num.length()>5){
							 	num = num.substring(0, num.length()-2);
							} else if (num.length()>1){
							 	num = num.substring(0, num.length()-1);
							}								
							
							JSONObject postparams = new JSONObject();
							postparams.put("dst_number", num);
							postparams.put("lang", DataStore.mIdioma);
							postparams.put("currency", currency);
							Object Objresponse = Request.postRequest("/lua/voip_blabla/rates/rate_for_dst_num", postparams, "utf-8");
																								
							if (Objresponse != null){
								JSONObject json = (JSONObject) Objresponse;
								String Res = json.optString("res");							
								if (Res.equalsIgnoreCase("OK")) {
									JSONArray json_rates = json.optJSONArray("rates");
									if (json_rates!=null){
										// Each element of "rates" overwrites the same NumType
										// fields, so the last element wins.
										for (int j = 0; j < json_rates.length(); j++){
											String initblock ="0";
											String billingblock = "0";
											try {
												JSONObject c = json_rates.getJSONObject(j);  
												String rate = c.optString("rate");
												String rate_u = c.optString("rate_u");
												String set_up_fee = c.optString("set_up_fee");
												initblock = c.optString("initblock");
												billingblock = c.optString("billingblock");
												mPhoneType.get(i).rate=rate;
												mPhoneType.get(i).rate_u=rate_u;
												mPhoneType.get(i).set_up_fee=set_up_fee;
												mPhoneType.get(i).credit=mBalance;
												mPhoneType.get(i).currency = currency;
												mPhoneType.get(i).initblock = initblock;
												mPhoneType.get(i).billingblock = billingblock;
											} catch (Exception e) {
												e.printStackTrace();
												FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Rates_DA_" + e.getLocalizedMessage()));
											}
										}
									}														
								}else if (Res.equalsIgnoreCase("KO")) {
									Log.v("User register Exception", "register return null");
									String error_msg = json.optString("message");												
									mPhoneType.get(i).rate=error_msg;												
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Rates2_DA_" + e.getLocalizedMessage()));
					}

					// The adapter is created only after every rate request has finished, so the
					// list stays empty until then.
					DetailsActivity.this.runOnUiThread(() -> {
						lviewAdapter=new ListViewPhoneDetailsAdapter(DetailsActivity.this, mPhoneType, palanq_regular, palanq_semibold);
						list.setAdapter(lviewAdapter);
					});
			  }
		  	}.start(); 

		// Wired up whether or not the contact JSON parsed.
		buttonBuy = ((Button)findViewById(R.id.buttonBuy));
		buttonBuy.setTypeface(palanq_regular);
		buttonBuy.setIncludeFontPadding(false);
		buttonBuy.setOnClickListener((View.OnClickListener) v -> onBuyCreditClick());
	}

	/**
	 * Queries contacts whose display name exactly equals mName, so every contact sharing that name
	 * contributes numbers. Each contact's phone rows are then read, and numbers already in
	 * mPhoneType are skipped.
	 */
	private void GetContacts(){
		 ContentResolver cr = getContentResolver(); 
		 String[] names={mName};

		 String sel = ContactsContract.Contacts.DISPLAY_NAME+" = ?";
		 
		 String[] projection = new String[] {
				    ContactsContract.Contacts._ID,
				    ContactsContract.Contacts.DISPLAY_NAME,
				    ContactsContract.Contacts.HAS_PHONE_NUMBER,
				    ContactsContract.Contacts.PHOTO_ID,
				    ContactsContract.Contacts.LOOKUP_KEY
				};
		
		 // Results are sorted by display name with localized collation.
		 Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, projection,sel,names,
				 ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		 
		 String country = "";
		 SharedPreferences preferences = getSharedPreferences("com.orange.blablablapp.es",/* MODE_PRIVATE */0);
		 country = preferences.getString("com.orange.blablablapp.es.country",/*""*/ "Spain");
		 		 
		 try{
			 DataBasePrefixHelper dbBlBlHelper = new DataBasePrefixHelper(getApplicationContext());
			 SQLiteDatabase db = dbBlBlHelper.getReadableDatabase();
			 Cursor c=db.rawQuery("select * from prefixes where country = ?", new String[]{country});
			 if (c.moveToFirst()){
				do{								
					c.getString(1);
				} while(c.moveToNext());
			}	
			c.close();  
			db.close();
			dbBlBlHelper.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
	 
		 // The provider may return a null cursor, and then no numbers are added.
		 if (cur != null) {
			while (cur.moveToNext()) { 
	    		try{
					int id_Idx = cur.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
					// HAS_PHONE_NUMBER arrives as a string; contacts with 0 are skipped without a
					// phone query.
					int hasPhone_Idx = Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
					String contactId = cur.getString(id_Idx);

					// get phone numbers if this contact has one
					if(hasPhone_Idx > 0){
						Cursor phoneCursor = cr.query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?",
								new String[]{contactId}, 
								null);
	
						// now get all the phone numbers for this contact
						try {
						while ( phoneCursor.moveToNext() ) {
							String typeIdx = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
	
							 // getTypeLabel turns the type code into a localized label; the empty
							 // string is used as the label for custom types.
							 String type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), Integer.parseInt(typeIdx), "");
							 String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							
							 // Keeps the plus sign. For example, "+34 (91) 555-12.34" becomes
							 // "+34915551234".
							 number = number.replaceAll("\\s+","");
							 number = number.replace(" ","");
							 number = number.replace("-","");
							 number = number.replace("(","");
							 number = number.replace(")","");
							 number = number.replaceAll(",","");
							 number = number.replaceAll("\\.","");
							 NumType numero = new NumType() ;
							 numero.mNumero=number;
							 numero.type=type;

							 boolean contains = false;
							 // Exact string comparison against numbers already collected, so the
							 // same number stored twice, or under two contacts, appears once.
							 for( int i = 0 ; i < mPhoneType.size() ;  i ++ ) {
								 if (mPhoneType.get(i).mNumero.equals((numero.mNumero))){
									 contains = true;
								 }
							 }
							 
							 //Comprobar que no esta repe en la lista 
							 if (!contains ) {
								 numero.mNumero = numero.mNumero.replaceAll("\\s+","");
								 numero.mNumero = numero.mNumero.replace(" ","");
								 numero.mNumero = numero.mNumero.replace("-","");
								 numero.mNumero = numero.mNumero.replace("(","");
								 numero.mNumero = numero.mNumero.replace(")","");
								 numero.mNumero = numero.mNumero.replaceAll(",","");
								 numero.mNumero = numero.mNumero.replaceAll("\\.","");
								 if (numero.mNumero != null){
									 mPhoneType.add(numero);
									 
									 // The first number added becomes the contact's phone, which
									 // addFavorites saves.
									 if ( (mContact.getPhone()== null) || 
											 (mContact.getPhone().isEmpty()) ) {
										 mContact.setPhone(numero.mNumero);
									 }
								 }
							  }
						}
						} finally {
							// The finally block closes the phone cursor even when a row throws.
							phoneCursor.close();
						}
					}
		    	} catch (Exception e) {
	    			e.printStackTrace();
	    			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Phone_DA_" + e.getLocalizedMessage()));
	    		}
			}
		 }
		//cerramos el cursor.
		if (cur != null && cur.isClosed() == false) {
		    // The contacts cursor is closed only if it exists and is still open.
		    cur.close();
		}
	}

	/**
	 * Click sobre un numero
	 * @param position
	 */
	public  void onItemClick(int position) {

		// position comes from the adapter and indexes mPhoneType directly.
		NumType numero = mPhoneType.get(position);

		try{
			// Also strips the plus sign. For example, a stored "+34612345678" is dialed as
			// "34612345678".
			String num = numero.mNumero;
			num = num.replaceAll("\\s+","");
			num = num.replaceAll(" ","");
			num = num.replaceAll("-","");
			num = num.replace("(","");
			num = num.replace(")","");
			num = num.replace("+","");
			num = num.replaceAll(",","");
			num = num.replaceAll("\\.","");

			MakeCallFromRecientes(num);
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_OIC_DA_" + e.getLocalizedMessage()));
		}
    }

	/**
	 * Toggles the favorite: every favorites row with this contactid whose name equals the
	 * contact's name is deleted, and a new row is saved only when none was deleted.
	 */
	private void addFavorites(){
		if (mContact != null){	
			// sqlEscapeString quotes the id as an SQL string literal before it is added to the
			// where clause.
			Iterator<Entity> iter = DataFramework.getInstance().getEntityList("favorites", "contactid = " + DatabaseUtils.sqlEscapeString(String.valueOf(mContact.getContactID()))).iterator();					
			boolean edited = false;
			
			while (iter.hasNext()) {
				Entity entity = iter.next();
				// The name comparison is case-sensitive, so rows with the same id but a
				// differently written name are left in place and do not count as a match.
				if (entity.getString("name").equals(mContact.getCompanyName())){
					entity.delete();
					edited = true;
				}
			}
			if (edited){		
				if(favoriteItemMenu != null){
					favoriteItemMenu.setIcon(android.R.drawable.btn_star_big_off);
				}
			}else{			
				if(favoriteItemMenu != null){
					favoriteItemMenu.setIcon(android.R.drawable.btn_star_big_on);
				}

				Entity entity = new Entity("favorites");
				entity.setValue("name", mContact.getCompanyName());
				entity.setValue("phone_number", mContact.getPhone());
				entity.setValue("type",mContact.getType());
				entity.setValue("contactid",mContact.getContactID());
				entity.save();
			}			
		}
	}

	/**
	 * The number waiting for the RECORD_AUDIO grant, so onRequestPermissionsResult can retry the
	 * same call.
	 */
	private String remoteUri;
	/**
	 * Request code used with Utils.hasPermissions for RECORD_AUDIO.
	 */
	private static final int permsRequestCode = 1111;

	/**
	 * Logs a "Dial" analytics event, then checks in order for a missing login and for airplane
	 * mode, each of which only shows a dialog. Otherwise a stored redpreferida of 0 picks TDM, and
	 * any other value, 1 by default, picks SIP.
	 */
	private void MakeCallFromRecientes(String number) {
		try{
			Bundle params = new Bundle();
			params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,"Dial");
			params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Details Screen");
			params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Dial");
			mFirebaseAnalytics.logEvent("Dial",params);
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_MCFR_DA_" + e.getLocalizedMessage()));
		}

		SharedPreferences preferences = getSharedPreferences("com.orange.blablablapp.es",/* MODE_PRIVATE */0);
		int red_preferida 	= preferences.getInt("com.orange.blablablapp.es.redpreferida", 1);		

		final String  username = preferences.getString("com.orange.blablablapp.es.username", null);
		final String  password = preferences.getString("com.orange.blablablapp.es.password", null);
		final String  country_code = preferences.getString("com.orange.blablablapp.es.cc", "34");

		if ((username==null || password==null ||country_code==null)) {
			QustomDialogBuilder builder = new QustomDialogBuilder(myContext).
					setTitle(myContext.getString(R.string.warning)).
					setTitleColor("#000000").
					setDividerColor("#643e98").
					setMessage(myContext.getString(R.string.usuarioNoLogado)).
					setCustomView(R.layout.qustom_dialog_layout, myContext).
					setIcon(myContext.getResources().getDrawable(R.drawable.ic_launcher));

			builder.setPositiveButton(this.getString(R.string.aceptar), (dialog, which) -> {
			});
			builder.show();
		}else if (Utils.isAirplaneMode(myContext)) {
			QustomDialogBuilder builder = new QustomDialogBuilder(myContext).
					setTitle(myContext.getString(R.string.warning)).
					setTitleColor("#000000").
					setDividerColor("#643e98").
					setMessage(myContext.getString(R.string.llamadasnopermitidasModoAvion)).
					setCustomView(R.layout.qustom_dialog_layout, myContext).
					setIcon(myContext.getResources().getDrawable(R.drawable.ic_launcher));

			builder.setPositiveButton(this.getString(R.string.aceptar), (dialog, which) -> {
			});
			builder.show();

		}else{

			//Tipo de llamada seleccionada por defecto en Calling Activity
			if (red_preferida == 0){
				MakeTDMCall(number);			
			}else{
				MakeSipCall(number);
			}
		}
	}

	/**
	 * remoteUri is stored before the check so the permission callback can retry. CallingActivity
	 * starts only when Utils.hasPermissions returns true, and false is returned on every path.
	 */
	public boolean makeCall(String MSISDN) {
		this.remoteUri = MSISDN;
		String[] perms = {"android.permission.RECORD_AUDIO"};
		if(Utils.hasPermissions(this, perms, permsRequestCode)) {
			Intent intent = new Intent(myContext , com.orange.blablablapp.es.CallingActivity.class);
			intent.putExtra("MSISDN", MSISDN);
			startActivity(intent);
		}
		return false;
	}

	/**
	 * Strips only the first international marker that matches: "00", "+" or "011". For example,
	 * "0114412345" becomes "4412345". When offline, the user is offered a TDM call instead.
	 */
	private void MakeSipCall(String phone_number) {
		if (NetworkUtil.isOnline(this) ) {
			if (phone_number.startsWith("00")) {
				phone_number = phone_number.substring(2);
			}else if (phone_number.startsWith("+")) {
				phone_number = phone_number.replace("+", "");							
			}else if (phone_number.startsWith("011")) {
				phone_number = phone_number.substring(3);							
			}
			// DataStore.just_call and last_phone_called are set before CallingActivity starts.
			DataStore.just_call = true;
			DataStore.last_phone_called = phone_number;
			makeCall(""+phone_number);
			
		}else{
			showOKCancelCallMiRedPopupMessage(myContext, myContext.getString(R.string.llamadaSipNoDisponible), phone_number);
		}
	}

	@Override
	public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
		// The parameter shadows the field name, so DetailsActivity.permsRequestCode names the
		// static RECORD_AUDIO code.
		switch (permsRequestCode) {

			case DetailsActivity.permsRequestCode: {			   
				// On a grant the stored call is retried directly. On a denial a dialog offers
				// "allow", which calls makeCall again and so repeats the permission check.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					makeCall(this.remoteUri);
				}else{
					QustomDialogBuilder builder = new QustomDialogBuilder(myContext).
							setTitleColor("#000000").
							setDividerColor("#643e98").
							setMessage( getString(R.string.permissions_wifi_title)).
							setCustomView(R.layout.qustom_dialog_layout, myContext).
							setTitle("Blablablapp").
							setIcon(myContext.getResources().getDrawable(R.drawable.ic_launcher));

					builder.setNegativeButton( getString(R.string.permissions_wifi_disallow), null);

					builder.setPositiveButton( getString(R.string.permissions_wifi_allow), (dialog, which) -> {
						makeCall(remoteUri);
					});

					builder.show();
				}
			}
			break;

			default :
				Log.v("TecladoActivity", "RequestCode: "+permsRequestCode);
		}
	}

	/**
	 * Checks in order for a SIM, for roaming and for a login. It then picks an access number,
	 * writes the dial-string contact entries, and hands the creation of the TDM to RegiusTask.
	 */
	private void MakeTDMCall(String number){	
		try{
			if (DataStore.DBG) Log.d(DataStore.DBG_TAG,"DetailsActivity.MakeTDMCall()");
			// Without a SIM, showOKCancelPopupMessage offers a SIP call to the same number
			// instead.
			if (!Utils.HasSimCard(myContext)){
				try {
					showOKCancelPopupMessage(myContext, myContext.getString(R.string.llamadaTdmNoDisponible), number);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				if (Utils.isRoaming(myContext)){
					try {
						showOKCancelPopupMessage(myContext, myContext.getString(R.string.noesposibletregroaming), number);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}else{						
					SharedPreferences preferences = getSharedPreferences("com.orange.blablablapp.es",/* MODE_PRIVATE */0);
					
					final String  username = preferences.getString("com.orange.blablablapp.es.username", null);
					final String  password = preferences.getString("com.orange.blablablapp.es.password", null);
														
					if (username!=null && password !=null ){  
							
						try{
							DataBaseNumAccesoHelper dbBlBlHelper = new DataBaseNumAccesoHelper(myContext.getApplicationContext());
							SQLiteDatabase db = dbBlBlHelper.getReadableDatabase();
							// ORDER BY RANDOM() LIMIT 1 picks a single random row; an empty table
							// leaves the previous DataStore.mNumAcceso unchanged.
							Cursor c=db.rawQuery("SELECT * FROM numbers ORDER BY RANDOM() LIMIT 1", null);
							if (c.moveToFirst()){
								do{								
									DataStore.mNumAcceso = c.getString(1);	
								} while(c.moveToNext());
							}	
							c.close();
							db.close();
							dbBlBlHelper.close();
						}catch (Exception e) {
							// If the access-number database cannot be read, the user gets a dialog
							// and no call is attempted.
							QustomDialogBuilder builder = new QustomDialogBuilder(myContext).
									setTitle(myContext.getString(R.string.warning)).
									setTitleColor("#000000").
									setDividerColor("#643e98").
									setMessage(myContext.getString(R.string.llamadaTdmNoDisponible)).
									setCustomView(R.layout.qustom_dialog_layout, myContext).
									setIcon(myContext.getResources().getDrawable(R.drawable.ic_launcher));

							builder.setPositiveButton(this.getString(R.string.aceptar), (dialog, which) -> {
							});
							builder.show();		
							return;
						}	
						String numAcceso = number;

						// Reduced to digits with the leading "00" removed, the same form that the
						// rates request and onItemClick use.
						numAcceso = numAcceso.replaceAll("\\s+","");
						numAcceso = numAcceso.replaceAll(" ","");
						numAcceso = numAcceso.replaceAll("-","");
						numAcceso = numAcceso.replace("(","");
						numAcceso = numAcceso.replace(")","");
						numAcceso = numAcceso.replace("+","");
						numAcceso = numAcceso.replaceAll(",","");
						numAcceso = numAcceso.replaceAll("\\.","");

						if (numAcceso.startsWith("00")) {
							numAcceso = numAcceso.substring(2);
						}
	
						// The access number, a comma and the destination, ended by "#". For
						// example, access number N with destination 4412345 gives "N,4412345#".
						String body = DataStore.mNumAcceso+","+numAcceso+"#";
	
						String Contact = getString(R.string.localcall);
						// si hemos encontrado nuestro numero de acceso en la lista, lo borramos.
						try {
							// tdmCall is set before the contact entries are written and before the
							// task runs.
							DataStore.tdmCall = true;	
							if (DataStore.DBG) Log.d(DataStore.DBG_TAG,"DetailsActivity.MakeTDMCall(): delete contact");
							// The contact named by R.string.localcall is deleted and then added
							// twice: once with the bare access number and once with the full dial
							// string. A failure here is recorded, but the task below still runs.
							Utils.deleteContact(myContext, Contact);
							
							if (DataStore.DBG) Log.d(DataStore.DBG_TAG,"DetailsActivity.MakeTDMCall(): add new contact");
							// añadimos el acceso.
							Utils.addContact(myContext, Contact, DataStore.mNumAcceso);
							Utils.addContact(myContext, Contact, body);
						} catch (Exception e) {
							e.printStackTrace();
							FirebaseCrashlytics.getInstance().recordException(new Exception("Error_MTC_DA_" + e.getLocalizedMessage()));
						}
					
						new RegiusTask(numAcceso).execute();
					}else{
						QustomDialogBuilder builder = new QustomDialogBuilder(DetailsActivity.myContext).
								setTitle(DetailsActivity.myContext.getString(R.string.warning)).
								setTitleColor("#000000").
								setDividerColor("#643e98").
								setMessage(DetailsActivity.myContext.getString(R.string.usuarioNoLogado)).
								setCustomView(R.layout.qustom_dialog_layout, DetailsActivity.myContext).
								setIcon(DetailsActivity.myContext.getResources().getDrawable(R.drawable.ic_launcher));

						builder.setPositiveButton(this.getString(R.string.aceptar), (dialog, which) -> {
						});
						builder.show();
					}				
				}
			}
		}catch(Exception e){
			// Any other failure in the TDM path ends with a "TDM not available" dialog.
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_MTC2_DA_" + e.getLocalizedMessage()));
			QustomDialogBuilder builder = new QustomDialogBuilder(DetailsActivity.myContext).
					setTitle(DetailsActivity.myContext.getString(R.string.warning)).
					setTitleColor("#000000").
					setDividerColor("#643e98").
					setMessage(DetailsActivity.myContext.getString(R.string.llamadaTdmNoDisponible)).
					setCustomView(R.layout.qustom_dialog_layout, DetailsActivity.myContext).
					setIcon(DetailsActivity.myContext.getResources().getDrawable(R.drawable.ic_launcher));

			builder.setPositiveButton(this.getString(R.string.aceptar), (dialog, which) -> {
			});
			builder.show();
			return;
		}
	}

	/**
	 * Async task 
	 *
	 * To create TDM
	 *
	 */
	class RegiusTask extends AsyncTask<Void, Boolean, Boolean> {
	    String numToCall;
	    
	    /**
	     * Holds the digits-only destination. It is used for the "phone_number" extra and for
	     * DataStore.last_phone_called once the TDM has been created.
	     */
	    public RegiusTask(String numToCall) {
	    	super();
	    	this.numToCall = numToCall;
	    }

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try{
				// RegiusDAO.createTdm runs on the task's worker thread. A JSONException is
				// recorded and reported as false, while other exceptions are not caught here.
				return createTdm(numToCall);
			} catch (JSONException e) {
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_CT_DA_" + e.getLocalizedMessage()));
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);	
			
			// On success it dials the access number through the telecom package and passes the
			// real destination as the "phone_number" extra.
			if (result) {
				String uri = "tel:"+DataStore.mNumAcceso;
				if (DataStore.DBG) Log.d(DataStore.DBG_TAG,"DetailsActivity.MakeTDMCall(): make call");
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
				intent.setPackage("com.android.server.telecom");	
				intent.putExtra("phone_number", numToCall);
				DataStore.last_phone_called=numToCall;	
				DataStore.isMyCall = true;
				// Without CALL_PHONE it only requests the permission under
				// MY_PERMISSIONS_CALL_PHONE, and no call starts from here.
				if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
					ActivityCompat.requestPermissions((AppCompatActivity) myContext, new String[] {Manifest.permission.CALL_PHONE}, DetailsActivity.MY_PERMISSIONS_CALL_PHONE);
				}else{
					DataStore.just_call = true;
					DataStore.last_phone_called = numToCall;
					startActivity(intent);
				} 
			}else{ 
				// A false result, including a JSONException, shows a "try again" error dialog.
				QustomDialogBuilder builder = new QustomDialogBuilder(myContext).
						setTitle(myContext.getString(R.string.error)).
						setTitleColor("#000000").
						setDividerColor("#643e98").
						setMessage(myContext.getString(R.string.try_again)).
						setCustomView(R.layout.qustom_dialog_layout, myContext).
						setIcon(myContext.getResources().getDrawable(R.drawable.ic_launcher));

				builder.setPositiveButton(getString(R.string.aceptar), (dialog, which) -> {
				});
				builder.show();
			}
		}
		
		// Crear el TDM
		public boolean createTdm(String numToCall) throws JSONException {
			// Delegates to RegiusDAO with the static myContext.
			return RegiusDAO.createTdm(myContext, numToCall);
		}
	}

	/**
	 * Posted to the UI thread. OK retries the same number as a TDM call, and Cancel does nothing.
	 */
	private void showOKCancelCallMiRedPopupMessage(final Context ctx, final String mensaje, final String numberToCallFB) {
		runOnUiThread(() -> {
			try{
				String okMsg = ctx.getString(R.string.aceptar);
				String cancelMsg = ctx.getString(R.string.cancelar);
				QustomDialogBuilderOKCancel builder = new QustomDialogBuilderOKCancel(ctx).
						setTitle(ctx.getString(R.string.warning)).
						setTitleColor("#000000").
						setDividerColor("#643e98").
						setMessage(mensaje).
						setCustomView(R.layout.qustom_dialog_layout, ctx).
						setIcon(ctx.getResources().getDrawable(R.drawable.ic_launcher));

				builder.setPositiveButton(okMsg, (dialog, which) -> MakeTDMCall(numberToCallFB));
				builder.setNegativeButton(cancelMsg, (dialog, which) -> {
				});
				builder.show();
			} catch (Exception e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_SOCCMRPM_DA_" + e.getLocalizedMessage()));
			}
		});
	}

	private void showOKCancelPopupMessage(final Context ctx, final String mensaje, final String numberToCallFB) {
		runOnUiThread(() -> {
			// Roaming is checked again when the dialog is built; while roaming only an information
			// dialog appears and no alternative call is offered.
			if (Utils.isRoaming(ctx)){
				try{
					QustomDialogBuilder builder = new QustomDialogBuilder(ctx).
							setTitle(ctx.getString(R.string.warning)).
							setTitleColor("#000000").
							setDividerColor("#643e98").
							setMessage(ctx.getString(R.string.noesposibletregroaming)).
							setCustomView(R.layout.qustom_dialog_layout, ctx).
							setIcon(ctx.getResources().getDrawable(R.drawable.ic_launcher));

					builder.setPositiveButton(this.getString(R.string.aceptar), (dialog, which) -> {
					});
					builder.show();
				} catch (Exception e) {
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(new Exception("Error_SOCCPM_DA_" + e.getLocalizedMessage()));
				}
			}else{
				try{
					String okMsg = ctx.getString(R.string.aceptar);
					String cancelMsg = ctx.getString(R.string.cancelar);
					QustomDialogBuilderOKCancel builder = new QustomDialogBuilderOKCancel(ctx).
							setTitle(ctx.getString(R.string.warning)).
							setTitleColor("#000000").
							setDividerColor("#643e98").
							setMessage(mensaje).
							setCustomView(R.layout.qustom_dialog_layout, ctx).
							setIcon(ctx.getResources().getDrawable(R.drawable.ic_launcher));

					builder.setPositiveButton(okMsg, (dialog, which) -> {
						// The number is stripped of "00", "+" or "011", first match only, before
						// MakeSipCall, which applies the same stripping again.
						String numberToCall = numberToCallFB;
						if (numberToCall.startsWith("00")) {
							numberToCall = numberToCall.substring(2);
						}else if (numberToCall.startsWith("+")) {
							numberToCall = numberToCall.replace("+", "");
						}else if (numberToCall.startsWith("011")) {
							numberToCall = numberToCall.substring(3);
						}
						MakeSipCall(numberToCall);
					});
					builder.setNegativeButton(cancelMsg, (dialog, which) -> {
					});
					builder.show();
				} catch (Exception e) {
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(new Exception("Error_SOCCPM2_DA_" + e.getLocalizedMessage()));
				}
			}
		});
	}

	private void onBuyCreditClick(){
		// Opens the add-credit screen and keeps this activity in the back stack.
		startActivity(new Intent(this, AddCredit.class));
	}

	
    
    @Override
    public void onBackPressed() {
		// Back first hides bodyWebview when it is visible and resets the title; only when it is
		// not visible does back finish the activity. If the view is missing, the exception is
		// recorded and the activity stays open.
		runOnUiThread(() -> {
			try{
				RelativeLayout bodyWebview = ((RelativeLayout)findViewById(R.id.bodyWebview));
				if (bodyWebview.getVisibility() == View.VISIBLE){
					bodyWebview.setVisibility(View.GONE);
					toolbar_title.setText(R.string.tab1);
				}else{
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_OBP_DA_" + e.getLocalizedMessage()));
			}
		});
    }

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("DetailsActivity", "DetailsActivity onResume");
		
		// Runs only after a SIP or TDM hang-up has set either DataStore flag. Both flags are
		// cleared first, so returning here does not redirect again.
		if (DataStore.hangup_sip_call || DataStore.hangup_tdm_call){
			DataStore.hangup_sip_call = false;
			DataStore.hangup_tdm_call = false;

			SharedPreferences preferences = getSharedPreferences("com.orange.blablablapp.es",/* MODE_PRIVATE */0);

			SharedPreferences.Editor editor = preferences.edit();
			boolean first_call_done = preferences.getBoolean("first_call_done", false);
			// The first_call_done event is sent through FacebookUtils only once, because the
			// preference is saved as true right after.
			if (!first_call_done){
				//Send to Facebook
				FacebookUtils.sendEvent("first_call_done", this);
				editor.putBoolean("first_call_done", true);					
				editor.commit();
			}

			// Opens the recents screen with rate_call set and finishes this one.
			Intent intent = new Intent(this, RecientesActivity.class);
			intent.putExtra("rate_call",true);
			startActivity(intent);
			finish();
		}
	}
}
