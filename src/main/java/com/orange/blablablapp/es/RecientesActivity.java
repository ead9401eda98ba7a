/*
 * Shows the user's recent calls in a list and lets a tapped row be redialled, as one screen of a
 * five-tab bottom bar whose other tabs replace it with their own activities. onCreate applies the
 * stored language, shows a one-time contact-privacy notice and then checks the contacts
 * permission; once it is held, GetCallHistoryTask loads the history off the main thread into
 * call_history and binds it to the list. A tap strips formatting from the number and routes it to
 * MakeSipCall, which opens CallingActivity once the record-audio permission is held, or to
 * MakeTDMCall, which picks an access number from a local database, calls RegiusDAO.createTdm
 * through RegiusTask and on success dials the access number. Static DataStore fields carry call
 * state between these paths and other screens, and a delayed check after each load may ask the
 * user to rate the last call.
 */
package com.orange.blablablapp.es;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.adapter.CallHistoryAdapter;
import com.orange.blablablapp.es.dao.RegisterCallDAO;
import com.orange.blablablapp.es.dao.RegiusDAO;
import com.orange.blablablapp.es.dialogs.CallExperienceDialogFragment;
import com.orange.blablablapp.es.dialogs.LoadingDialogFragment;
import com.orange.blablablapp.es.dialogs.QustomDialogBuilder;
import com.orange.blablablapp.es.dialogs.QustomDialogBuilderOKCancel;
import com.orange.blablablapp.es.fcm.MyNotificationdialog;
import com.orange.blablablapp.es.fcm.MyWebViewClient;
import com.orange.blablablapp.es.helper.DataBaseNumAccesoHelper;
import com.orange.blablablapp.es.model.Contact;
import com.orange.blablablapp.es.model.RegisterCall;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.FacebookUtils;
import com.orange.blablablapp.es.utils.NetworkUtil;
import com.orange.blablablapp.es.utils.Utils;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Most fields are state of this one screen, but palanq_regular, myContext and instance are static,
 * so they hold values from the most recently created instance.
 */
public class RecientesActivity extends AppCompatActivity {

	/**
	 * Set to this in onCreate. GetCallHistoryTask uses it for the DAO, the adapter and
	 * Utils.getDID, and the permission-denied dialog reads strings from it.
	 */
	Context  context;
	/**
	 * Loaded from the application object in onCreate before initToolbar and initNavigationBar run,
	 * because both apply it to their text views.
	 */
	static 	Typeface palanq_regular;
	/**
	 * Assigned in the constructor, so it is set before onCreate. Dialogs, the network, SIM and
	 * roaming checks, and the CALL_PHONE request in RegiusTask use it; that request casts it to
	 * Activity.
	 */
	static  Context myContext;
	/**
	 * Country prefix from preferences, 34 when none is stored. getNameFromNumber also accepts a
	 * contact number once this prefix is put in front of it.
	 */
	String 	cc;
	
	/**
	 * Stored account name, null when not logged in. It is handed to each GetCallHistoryTask as the
	 * user's phone.
	 */
	String 	username;

	private BroadcastReceiver mBroadCastRecv;
	private CallHistoryAdapter mAdapter;
	private ListView mListView;
	/**
	 * Row last tapped in the list. It is kept after the tap so onActivityResult can tell that a
	 * row had been chosen.
	 */
	private RegisterCall mSelectedEvent;

	/**
	 * Request code that onActivityResult matches together with RESULT_OK.
	 */
	private static final int SELECT_CONTENT = 1;

	/**
	 * Request code for READ_CONTACTS. onRequestPermissionsResult starts GetCallHistoryTask when
	 * this request is granted.
	 */
	private static final int permsRequestCode_contacts = 1111;
	/**
	 * Request code that RegiusTask passes when it has to ask for CALL_PHONE before dialling.
	 */
	public static final int MY_PERMISSIONS_CALL_PHONE = 2222;
	/**
	 * Created once in onCreate. GetCallHistoryTask shows it before loading and dismisses it
	 * afterwards, and onPause removes it if it is still attached.
	 */
	DialogFragment loadingFragment;

	/**
	 * Request code for RECORD_AUDIO used by makeCall. A grant, or the allow button in the denial
	 * dialog, calls makeCall again with remoteUri.
	 */
	private static final int permsRequestCode = 1112;
	/**
	 * Number from the last makeCall, kept so the call can be retried when the audio permission
	 * result arrives.
	 */
	private String remoteUri;

	/**
	 * Set in onCreate and passed to MyWebViewClient whenever a notification dialog is built.
	 */
	public static RecientesActivity instance = null;

	/**
	 * Obtained in onCreate inside a try block. MakeCallFromRecientes and showCallExperienceDialog
	 * log events through it.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Written by GetCallHistoryTask.doInBackground on a worker thread and read on the main thread
	 * after the task finishes. It is null until the first load, and the rating check treats
	 * element 0 as the most recent call.
	 */
	List<RegisterCall> call_history = null;
	TextView textView_clean;
	/**
	 * Read from the launching intent's rate_call extra. The delayed check after loading clears it
	 * on its first run, so this path tries the rating prompt at most once per launch.
	 */
	boolean rate_call = false;
	/**
	 * Read from the launching intent's home extra. When it is true and the history comes back
	 * empty, the screen forwards to ContactosActivity; a non-empty load sets it back to false.
	 */
	boolean home = false;

	/**
	 * Shared by all five bottom-bar buttons. It acts only when a button becomes checked, and each
	 * branch starts the target screen and finishes this one so it does not stay in the back stack.
	 * btnRegistros, this screen's own tab, has no branch, so checking it in initNavigationBar and
	 * onResume does not navigate.
	 */
	private CompoundButton.OnCheckedChangeListener btnNavBarOnCheckedChangeListener =
			(buttonView, isChecked) -> {
				if (isChecked) {
					if (buttonView.getId() == R.id.btnTeclado) {

						Intent i;
						i = new Intent(RecientesActivity.this, TecladoActivity.class);
						startActivity(i);
						finish();

					} else 	if (buttonView.getId() == R.id.btnFavoritos) {

						Intent i;
						i = new Intent(RecientesActivity.this, WinActivity.class);
						startActivity(i);
						finish();

					} else 	if (buttonView.getId() == R.id.btnContactos) {

						Intent i;
						i = new Intent(RecientesActivity.this, ContactosActivity.class);
						startActivity(i);
						finish();


					} else 	if (buttonView.getId() == R.id.btnConfig) {

						Intent i;
						i = new Intent(RecientesActivity.this, SettingsActivity.class);
						startActivity(i);
						finish();

					}
				}
			};

	// Listeners sobre los eventos del listView
	private final AdapterView.OnItemClickListener mOnItemListViewClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

			// The adapter item is cast to RegisterCall, so the list must be bound to a
			// CallHistoryAdapter whose items are RegisterCall objects.
			mSelectedEvent = (RegisterCall) parent.getItemAtPosition(position);
			if (mSelectedEvent != null) {
				try {
					// Strips whitespace, hyphens, parentheses, hash, plus, commas and dots before
					// dialling. Example: "+34 (600) 12-34.56" becomes "34600123456". A null
					// destination throws here and is caught below, so nothing is dialled.
					String numToCall = mSelectedEvent.getDestination().replaceAll("\\s+","").replaceAll(" ","").replaceAll("-","").replace("(","").replace(")","").replace("#","").replace("+","").replaceAll(",","").replaceAll("\\.","");
					MakeCallFromRecientes(numToCall);
				} catch (Exception e) {
					e.printStackTrace();
					// The failure is reported to Crashlytics as a non-fatal exception, and the tap
					// otherwise has no effect.
					FirebaseCrashlytics.getInstance().recordException(new Exception("Error_OIC_IA_" + e.getLocalizedMessage()));
				}
			}
		}
	};

	private final AdapterView.OnItemLongClickListener mOnItemListViewLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Returning false leaves long presses unconsumed, so the list's default handling
			// applies.
			return false;
		}
	};

	/**
	 * Runs before onCreate, so myContext can be used as soon as the instance exists. Each new
	 * instance overwrites the static value.
	 */
	public RecientesActivity() {
		myContext = this;
	}

	// Realiza comprobaciones
	private void Alertas() {

		// Shows at most one warning. Lack of connectivity takes precedence over missing
		// credentials, and nothing appears when the device is online and both a username and a
		// password are stored. The local username shadows the field of the same name.
		SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es",
				Context.MODE_PRIVATE);
		String username = prefs.getString("com.orange.blablablapp.es.username", null);
		String password = prefs.getString("com.orange.blablablapp.es.password",
				null);

		if (!NetworkUtil.isOnline(myContext)) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.cancelled)
					.setMessage(R.string.not_connectivity)
					.setPositiveButton(R.string.ok, null).show();
		} else if (username == null || password == null) {
			new AlertDialog.Builder(this).setTitle(R.string.warning)
					.setMessage(R.string.no_login)
					.setPositiveButton(R.string.ok, null).show();
		}


	}
	
	/**
	 * Runs on every return to the foreground. It marks the app as not in the background and, when
	 * the launching intent has a non-empty caption and a body starting with http, builds a
	 * notification dialog from its extras. onNewIntent does not call setIntent, so this always
	 * reads the launching intent; GetCallHistoryTask removes the caption from that intent after
	 * each load, so later starts skip the dialog.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		DataStore.appInBckg = false;

		Bundle extras = getIntent().getExtras();
		String body = getIntent().getStringExtra("body");

		if (extras != null && extras.getString("caption") != null && !extras.getString("caption").isEmpty()) {
			try {
				if (getIntent().getStringExtra("body")!= null && body != null && body.startsWith("http")) {
					// The dialog receives the caption, body and content-type extras plus layout
					// and view ids. MyWebViewClient gets the application context and the current
					// instance.
					MyNotificationdialog myNotificationdialog = new MyNotificationdialog(this,R.style.NotificationDialogStyle,getIntent().getStringExtra("caption"),getIntent().getStringExtra("body"),getIntent().getStringExtra("content-type"),R.layout.notification_dialog,R.id.notification_dialog_rl_url,R.id.notification_dialog_rl_text,R.id.notification_dialog_rl_progress,R.id.notification_url_dialog_webview,R.id.notification_dialog_text_title,R.id.notification_dialog_text_desc,R.id.notification_dialog_text_btn,new MyWebViewClient(getApplicationContext(),instance));
				}
			}catch (Exception e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Notif_IA_" + e.getLocalizedMessage()));
			}

		}
	}

	/**
	 * Handles an intent delivered to this running screen. It applies the same caption and
	 * http-body test as onStart, but to the delivered intent rather than the launching one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Bundle extras = intent.getExtras();
		if (extras != null && extras.getString("caption") != null && !extras.getString("caption").isEmpty()) {
			String body = intent.getStringExtra("body");

			try {
				if (intent.getStringExtra("body")!= null && body!= null && body.startsWith("http")) {
					MyNotificationdialog myNotificationdialog = new MyNotificationdialog(this,R.style.NotificationDialogStyle,intent.getStringExtra("caption"),intent.getStringExtra("body"),intent.getStringExtra("content-type"),R.layout.notification_dialog,R.id.notification_dialog_rl_url,R.id.notification_dialog_rl_text,R.id.notification_dialog_rl_progress,R.id.notification_url_dialog_webview,R.id.notification_dialog_text_title,R.id.notification_dialog_text_desc,R.id.notification_dialog_text_btn,new MyWebViewClient(this,instance));
					// Once the dialog is built, the caption is blanked and then removed, so this
					// intent object no longer passes the caption test.
					intent.putExtra("caption", "");
					intent.removeExtra("caption");
				}
			}catch (Exception e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Notif_IA_" + e.getLocalizedMessage()));
			}

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Order matters here. The language is applied before setContentView, the typeface is loaded
	 * before the toolbar and bottom bar use it, and username and loadingFragment exist before
	 * showInitialAdvice, which may start GetCallHistoryTask at once.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// API 30 and above only tint the navigation bar. Older versions instead lay the content
		// out behind the system bars, and the insets listener below pads for that.
		if (Build.VERSION.SDK_INT >= 30){
			getWindow().setNavigationBarColor(getResources().getColor(R.color.contact_background));
		} else{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		// Fade animations replace the default transition into this screen.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		context = this;
		// instance is passed to MyWebViewClient for notification dialogs, and it is set
		// before onStart reads it.
		instance = this;

		try {
			// Obtain the FirebaseAnalytics instance.
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

			SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es",
					Context.MODE_PRIVATE);
			DataStore.mIdioma = prefs.getString("idioma",
					"");

			// An empty or missing idioma is replaced with es and saved with commit. commit writes
			// synchronously, so the default is stored before the layout is inflated.
			if (DataStore.mIdioma == null || DataStore.mIdioma.isEmpty()){
				DataStore.mIdioma = "es";
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("idioma", "es");
				editor.commit();
			}

			// The locale is set on the base resources before setContentView, so the layout and
			// the resources loaded afterwards use the new language.
			Locale locale = new Locale(DataStore.mIdioma);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;

			getBaseContext().getResources().updateConfiguration(config,
					getBaseContext().getResources().getDisplayMetrics());

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while getting analytics or applying the language is reported. The screen
			// then continues with whatever configuration is already in place.
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Config_IA_" + e.getLocalizedMessage()));
		}

		setContentView(R.layout.activity_recientes);

		Window window = getWindow();
		WindowInsetsControllerCompat windowInsetsControllerCompat = new WindowInsetsControllerCompat(window, window.getDecorView());
		// Requests dark status-bar icons, suited to a light status-bar background.
		windowInsetsControllerCompat.setAppearanceLightStatusBars(true);
		// Pads the root view by the system-bar insets and returns CONSUMED, so child views get no
		// further insets and the content stays clear of the status and navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView), (v, insets) -> {
			Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBarsInsets.left, systemBarsInsets.top, systemBarsInsets.right, systemBarsInsets.bottom);
			return WindowInsetsCompat.CONSUMED;
		});

		// Keeps the screen on while this activity's window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		palanq_regular = ((BlablabAPP) this.getApplication()).getPalanquinRegular();


		// Set Toolbar
		initToolbar();
		initNavigationBar();

		SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es",
				Context.MODE_PRIVATE);
		username = prefs.getString("com.orange.blablablapp.es.username", null);
		// Defaults to 34 when no country prefix is stored; getNameFromNumber uses it for matching.
		cc = prefs.getString("com.orange.blablablapp.es.cc", "34");
		loadingFragment = new LoadingDialogFragment();

		textView_clean = (TextView) findViewById(R.id.textView_clean);
		textView_clean.setTypeface(palanq_regular);
		textView_clean.setIncludeFontPadding(false);

		ImageButton promoButton = findViewById(R.id.promoButton);
		// The promo button opens SettingsActivity with the action recarga and closes this screen.
		promoButton.setOnClickListener(v -> {
			Intent i = new Intent().setClass(RecientesActivity.this, SettingsActivity.class);
			i.putExtra("action", "recarga");
			RecientesActivity.this.startActivity(i);
			RecientesActivity.this.finish();
		});

		// The button is made visible only when Utils.checkPromo allows it. Otherwise it keeps the
		// visibility set in the layout.
		if (Utils.checkPromo(this)) promoButton.setVisibility(View.VISIBLE);

		// getBoolean returns false for a missing key, so both flags stay false when the intent has
		// no extras.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			rate_call = b.getBoolean("rate_call");
			home = b.getBoolean("home");
		}

		// Both calls may open dialogs. showInitialAdvice is the step that eventually triggers the
		// history load.
		Alertas();
		showInitialAdvice();
	}
	/**
	 * Attaches the shared listener to all five tabs before checking btnRegistros. That check goes
	 * through the listener, finds no branch for this tab, and so stays on this screen.
	 */
	private void initNavigationBar(){
		RadioButton btnNavBarTeclado = (RadioButton) findViewById(R.id.btnTeclado);
		btnNavBarTeclado.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		btnNavBarTeclado.setTypeface(palanq_regular);
		btnNavBarTeclado.setIncludeFontPadding(false);

		RadioButton btnNavBarRegistros = (RadioButton)findViewById(R.id.btnRegistros);
		btnNavBarRegistros.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		btnNavBarRegistros.setTypeface(palanq_regular);
		btnNavBarRegistros.setIncludeFontPadding(false);


		RadioButton btnNavBarFavoritos = (RadioButton)findViewById(R.id.btnFavoritos);
		btnNavBarFavoritos.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		btnNavBarFavoritos.setTypeface(palanq_regular);
		btnNavBarFavoritos.setIncludeFontPadding(false);

		RadioButton btnNavBarContactos = (RadioButton)findViewById(R.id.btnContactos);
		btnNavBarContactos.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		btnNavBarContactos.setTypeface(palanq_regular);
		btnNavBarContactos.setIncludeFontPadding(false);


		RadioButton btnNavBarConfig = (RadioButton)findViewById(R.id.btnConfig);
		btnNavBarConfig.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
		btnNavBarConfig.setTypeface(palanq_regular);
		btnNavBarConfig.setIncludeFontPadding(false);

		RadioGroup rg = (RadioGroup)findViewById(R.id.radiogroup);
		rg.check(((RadioButton) findViewById(R.id.btnRegistros)).getId());
	}

	/**
	 * Sets up the custom toolbar with the recommend link and the title font. getSupportActionBar
	 * must be non-null, which needs the toolbar in the layout or an action bar from the theme. The
	 * final setDisplayOptions call replaces all display flags with show-custom plus show-home, so
	 * the title and the up arrow stay off.
	 */
	private void initToolbar(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if(toolbar != null){
			setSupportActionBar(toolbar);
		}
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		RelativeLayout recommend_layout = (RelativeLayout) findViewById(R.id.recommend_layout);
		// Opens RecommendActivity on top of this screen without finishing it.
		recommend_layout.setOnClickListener(v -> {
			Intent r = new Intent(RecientesActivity.this, RecommendActivity.class);
			startActivity(r);
		});
		TextView btnRecommend = (TextView)findViewById(R.id.recommend_text);
		btnRecommend.setTypeface(palanq_regular);
		btnRecommend.setIncludeFontPadding(false);
		TextView recientes_title = (TextView)findViewById(R.id.toolbar_title);
		recientes_title.setTypeface(palanq_regular);
		recientes_title.setIncludeFontPadding(false);
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);

		if (resCode == RESULT_OK && reqCode == SELECT_CONTENT) {
			if (mSelectedEvent != null) {
				Uri result = data.getData();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-selects the Registros tab on every resume, so the bar matches this screen after
		// returning from another activity. The listener ignores this tab.
		RadioGroup rg = (RadioGroup)findViewById(R.id.radiogroup);
		rg.check(((RadioButton) findViewById(R.id.btnRegistros)).getId());
		((RadioButton) findViewById(R.id.btnRegistros)).setTextColor(Utils.getColor(this, R.color.white));

		LayoutInflater inflator = getLayoutInflater();
		View v = inflator.inflate(R.layout.actionbar, null);
		TextView textTitle = (TextView) v.findViewById(R.id.actionbar_textview);
		textTitle.setText(getString(R.string.tab3));
	}

	/**
	 * Starts GetCallHistoryTask only when Utils.hasPermissions reports READ_CONTACTS as held.
	 * Otherwise the load is started by onRequestPermissionsResult for permsRequestCode_contacts
	 * once the permission is granted.
	 */
	public void read_contacts_permission() {
		if (Utils.hasPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, permsRequestCode_contacts)) {
			new GetCallHistoryTask(username).execute();
		}
	}

	@Override
	protected void onPostResume(){
		super.onPostResume();
	}


		/**
		 * Removes the loading dialog, if attached, before super.onPause, and
		 * executePendingTransactions makes the removal take effect at once. GetCallHistoryTask
		 * checks isAdded before dismissing, so it then skips its own dismissal.
		 */
		@Override
	protected void onPause() {
		if (loadingFragment != null && loadingFragment.isAdded()) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.remove(loadingFragment);
			ft.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unregisters mBroadCastRecv when one is set and then clears it. An unregister failure
			// is reported to Crashlytics instead of being thrown during shutdown.
			if(mBroadCastRecv != null) {
				this.unregisterReceiver(mBroadCastRecv);
				mBroadCastRecv = null;
			}
		}catch (Exception e){
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_RecientesActivity_Destroy"+ e.getLocalizedMessage()));
		}
	}


	/**
	 * Loads the history on a worker thread. Its String[] result is always null; the data goes
	 * through the outer call_history field, which onPostExecute reads on the main thread.
	 */
	class GetCallHistoryTask extends AsyncTask<Void, Void, String[]> {

		String user_phone;

		/**
		 * user_phone is the stored username and may be null when not logged in.
		 */
		public GetCallHistoryTask(String user_phone) {
			this.user_phone = user_phone;

		}

		@Override
		protected void onPreExecute() {

			// Checks isAdded first because every run reuses the same fragment instance, and
			// showing it while it is attached would fail. A show that still throws, for example
			// after the state is saved, is reported and loading continues without the dialog.
			if (!loadingFragment.isAdded()) {
				try {
					loadingFragment.show(getSupportFragmentManager(), "recientes_loading");
				} catch (Exception e) {
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(new Exception("Error_GCHT_Load_IA_" + e.getLocalizedMessage()));
				}
			}
		}

		@Override
		protected String[] doInBackground(Void... params) {

			// Fetches the history for this device, identified by Utils.getDID, and the given user.
			call_history = RegisterCallDAO.get_call_history(context, Utils.getDID(context), user_phone);

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Binds the list only for a non-empty history. An empty or null result leaves the list
			// as it was.
			if (call_history!= null && call_history.size() > 0) {
				// An adapter to send the list with the needed parameters
				try {
					mAdapter = new CallHistoryAdapter(context,call_history, RecientesActivity.this,mListView);
					mListView = (ListView) findViewById(R.id.screen_tab_history_listView);

					mListView.setAdapter(mAdapter);
					// Item clicks go to the redial listener, and long clicks go to the listener
					// that does not consume them.
					mListView.setOnItemClickListener(mOnItemListViewClickListener);
					mListView.setOnItemLongClickListener(mOnItemListViewLongClickListener);
				}catch (Exception e){
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(new Exception("Error_GCHT_PE_IA_" + e.getLocalizedMessage()));
				}
				// Clearing home means that a later reload that finds the list empty will not
				// forward to the contacts screen.
				home = false;
			} else {
				Log.v("GetCallHistoryTask","home is "+home);
				// Forwards the launching intent's extras to the contacts screen and closes this
				// one. The extras are non-null here, because home can only be true after being
				// read from them.
				if (home) {
					// go to contact list because there is no call history
					startActivity(new Intent(RecientesActivity.this,ContactosActivity.class).putExtras(getIntent().getExtras()));
					finish();
				}
			}


			// Removes the caption from the launching intent so the next onStart does not build the
			// notification dialog again.
			getIntent().putExtra("caption", "");
			getIntent().removeExtra("caption");

			// dismissAllowingStateLoss avoids an exception when the activity state is already
			// saved. If onPause has already removed the dialog, isAdded is false and this step is
			// skipped.
			if (loadingFragment.isAdded()){
				try {
					loadingFragment.dismissAllowingStateLoss();
				} catch (Exception e) {
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(new Exception("Error_GCHT_Load2_IA_" + e.getLocalizedMessage()));
				}
			}

			// The rating check runs 200 ms later on the main thread, where this Handler is
			// created. It has two triggers: a hang-up flag set in DataStore, or the rate_call
			// extra.
			new Handler().postDelayed(() -> {
				if (DataStore.hangup_sip_call || DataStore.hangup_tdm_call) {
					// Both hang-up flags are reset first, so one hang-up is handled only once.
					DataStore.hangup_sip_call = false;
					DataStore.hangup_tdm_call = false;

					SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					// The first_call_done event is sent only while the stored flag is false.
					// commit writes the flag at once, so later runs skip the event.
					boolean first_call_done = prefs.getBoolean("first_call_done", false);
					if (!first_call_done)
					{
						FacebookUtils.sendEvent("first_call_done", RecientesActivity.this);
						editor.putBoolean("first_call_done", true);
						editor.commit();
					}

					if (call_history!= null && call_history.size() > 0) {
						Log.v("Recientes", "last_phone_called: " + DataStore.last_phone_called);
						// just_call and its counter are reset whenever a history exists after a
						// hang-up, whether or not the dialog then appears.
						DataStore.just_call = false;
						DataStore.counter_just_call = 0;

						RegisterCall call = call_history.get(0);

						// The end of the call, in seconds, is its start time plus its session
						// time. Example: a call that started at 1,000,000 s and lasted 60 s ends
						// at 1,000,060; at 1,000,070 the gap is 10, which is under 15, and 60
						// exceeds 10, so the dialog appears if the destination matches. The
						// destination must equal, ignoring case, DataStore.last_phone_called as
						// stored by MakeSipCall or RegiusTask, which is the normalized number.
						Long tsActual = System.currentTimeMillis()/1000;
						Long tsFinLlamada = call.getStarttime().getTime()/1000 + call.getSessiontime();

						//Comprobamos que es la última llamada hecha, que ha durado más de 10 segundos y que terminó hace menos de 15
						if (call.getDestination().equalsIgnoreCase(DataStore.last_phone_called) && call.getSessiontime() > 10 && tsActual -tsFinLlamada < 15)
						{
							showCallExperienceDialog();
						}
					}
				} else {
					// rate_call is cleared before the checks, so it is used up even when the
					// history is empty or the call does not qualify.
					if (rate_call) {
						rate_call = false;
						if (call_history!= null && call_history.size() > 0) {
							Log.v("Recientes", "last_phone_called: " + DataStore.last_phone_called);

							RegisterCall call = call_history.get(0);

							Long tsActual = System.currentTimeMillis()/1000;
							Long tsFinLlamada = call.getStarttime().getTime()/1000 + call.getSessiontime();

							//Comprobamos que es la última llamada hecha, que ha durado más de 10 segundos y que terminó hace menos de 15
							if (call.getDestination().equalsIgnoreCase(DataStore.last_phone_called) && call.getSessiontime() > 10 && tsActual -tsFinLlamada < 15)
							{
								showCallExperienceDialog();
							}
						}
					}
				}
			}, 200);
		}
	}

	/**
	 * Returning false means this screen shows no options menu.
	 */
	@Override 
    public boolean onCreateOptionsMenu(Menu menu) {
		return false;
    }

	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// The action-bar home icon opens a fixed web address through ACTION_VIEW. The item is
		// still passed to the base implementation afterwards.
		if (id == android.R.id.home) {//Enable to press the actionbar icon
			Intent intent = new Intent(
					android.content.Intent.ACTION_VIEW,
					Uri.parse("https://www.voiceapp.example"));
			startActivity(intent);
		}

		if (id == R.id.recientes_item ) {
			try {
				// Builds a warning dialog with the deseasborrarrecientes message and accept and
				// cancel buttons. A failure while building it is reported to Crashlytics.
				QustomDialogBuilder q = new QustomDialogBuilder(myContext).
						setTitle(myContext.getString(R.string.warning)).
						setTitleColor("#000000").
						setDividerColor("#643e98").
						setMessage(myContext.getString(R.string.deseasborrarrecientes)).
						setCustomView(R.layout.qustom_dialog_layout,myContext).
						setIcon(getResources().getDrawable(R.drawable.ic_launcher));
				q.setPositiveButton(getString(R.string.aceptar), (dialog, which) -> {
                });
				q.setNegativeButton(getString(R.string.cancelar), (dialog, which) -> {
                });
				q.show();
			} catch (Exception e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_OOIS_IA_" + e.getLocalizedMessage()));
			}



		}
		return super.onOptionsItemSelected(item);
	}

    
    /**
     * Returns a Contact whose company name is the contact's display name when a stored number
     * matches incomingNumber. Otherwise it returns incomingNumber with a null contact ID,
     * including when the lookup fails. PhoneLookup narrows the candidates, then each candidate's
     * numbers are normalized and compared; when several match, the last one read wins.
     */
    public Contact getNameFromNumber(String incomingNumber){
    	
		Contact contact = new Contact();
		
		contact.setCompanyName(incomingNumber);
		contact.setContactID(null);
				
		ContentResolver cr = getContentResolver();
		
		// PhoneLookup filters by number, so the raw incomingNumber is encoded into the URI path.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomingNumber));

		String[] projection = new String[] {
				ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup._ID,
				ContactsContract.Contacts.HAS_PHONE_NUMBER,
		};
		
		Cursor cursor = null;

		try {
			// A failed query is reported and leaves cursor null, so the default Contact is
			// returned.
			cursor = cr.query(uri, projection, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Cursor_IA_" + e.getLocalizedMessage()));
		}

		if (cursor!=null){
			while(cursor.moveToNext()){
				String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
				String contactID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));

				int hasPhones = cursor.getInt(cursor
						.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
				// Only contacts that report at least one phone number are expanded into their
				// individual numbers.
				if (hasPhones > 0) {
					// get all of the contact's phone numbers now, with labels
					Cursor phones =
							cr.query(
									ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?",
									new String[] { contactID }, null);

					while (phones.moveToNext()) {
						String id = phones
								.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
						String label = (String) ContactsContract.CommonDataKinds.Phone
								.getTypeLabel(
										getResources(),
										Integer.parseInt(id),
										"");
						String phoneNumber = phones
								.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						// Uses the same formatting strip as a tapped row, then drops a leading 00.
						// Example with cc 34: a stored "600 12 34 56" becomes 600123456 and
						// matches 34600123456 through cc plus the number; a stored "0034 600 123
						// 456" becomes 34600123456 and matches directly.
						phoneNumber = phoneNumber.replaceAll("\\s+","");
						phoneNumber = phoneNumber.replaceAll(" ","");
						phoneNumber = phoneNumber.replaceAll("-","");
						phoneNumber = phoneNumber.replace("#","");
						phoneNumber = phoneNumber.replace("(","");
						phoneNumber = phoneNumber.replace(")","");
						phoneNumber = phoneNumber.replace("+","");
						phoneNumber = phoneNumber.replaceAll(",","");
						phoneNumber = phoneNumber.replaceAll("\\.","");
						try {
							if (phoneNumber.startsWith("00")) phoneNumber = phoneNumber.substring(2);

						}catch (Exception e){
							FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Phone_IA_" + e.getLocalizedMessage()));
						}
						if (incomingNumber.equals(phoneNumber) || incomingNumber.equals(cc+phoneNumber))
						{
							contact.setCompanyName(name);
							contact.setContactID(contactID);
						}
						
					}
					// Each inner cursor is closed once its numbers are read, and the outer cursor
					// is closed after the loop.
					phones.close();
				}
				
			}
					
			cursor.close();
			cursor = null;
		}
		
		return contact;
    }
    

    
	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour. Instead of finishing, it shows the exit
		// confirmation from Utils.showExitPopup.
		runOnUiThread(() -> {
			try {
				Utils.showExitPopup(RecientesActivity.this, RecientesActivity.this.getString(R.string.deseassalir));

			} catch (Exception e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_OBP_IA_" + e.getLocalizedMessage()));
			}
		});
	}

	/**
	 * Logs the dial to analytics, then requires stored credentials and no airplane mode before
	 * choosing a route. redpreferida defaults to 1, so the SIP branch is taken when no preference
	 * is saved. Each refusal is a single-button warning dialog.
	 */
	private void MakeCallFromRecientes(String last_phone_called)
	{
		try {

			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Dial");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Recent Screen");
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Dial");
			// The event is logged twice, as the standard select-content event and as a custom Dial
			// event. This happens before any check, so refused calls are counted too.
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
			mFirebaseAnalytics.logEvent("Dial", bundle);
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_MCFR_IA_" + e.getLocalizedMessage()));
		}

		SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es",
				Context.MODE_PRIVATE);

		int redPreferida = prefs.getInt("com.orange.blablablapp.es.redpreferida",1);
		String username = prefs.getString("com.orange.blablablapp.es.username", null);
		String password = prefs.getString("com.orange.blablablapp.es.password", null);


		// Si el usuario está logado
		if (username != null && password != null) {

			// Comprobamos que no estamos en modo avion
			if (Utils.isAirplaneMode(myContext)) {

				QustomDialogBuilder q = new QustomDialogBuilder(myContext).
						setTitle(myContext.getString(R.string.warning)).
						setTitleColor("#000000").
						setDividerColor("#643e98").
						setMessage(myContext.getString(R.string.llamadasnopermitidasModoAvion)).
						setCustomView(R.layout.qustom_dialog_layout,myContext).
						setIcon(getResources().getDrawable(R.drawable.ic_launcher));
				q.setPositiveButton(getString(R.string.aceptar), (dialog, which) -> {
                });
				q.show();
			} else {
				////////////////////////////////////////////////////////////////////////
				//revisar si tiene la red preferida en tdm o sip para hacer la llamada//
				////////////////////////////////////////////////////////////////////////
				if (redPreferida == 0) {// TDM
					MakeTDMCall(last_phone_called);
				} else {// SIP
					MakeSipCall(last_phone_called);
				}
			}
		} else {

			QustomDialogBuilder q = new QustomDialogBuilder(myContext).
					setTitle(myContext.getString(R.string.warning)).
					setTitleColor("#000000").
					setDividerColor("#643e98").
					setMessage(myContext.getString(R.string.usuarioNoLogado)).
					setCustomView(R.layout.qustom_dialog_layout,myContext).
					setIcon(getResources().getDrawable(R.drawable.ic_launcher));
			q.setPositiveButton(getString(R.string.aceptar), (dialog, which) -> {
            });
			q.show();
		}

	}

	/**
	 * remoteUri is saved before the permission check so onRequestPermissionsResult can retry the
	 * same number. When RECORD_AUDIO is held, CallingActivity starts with the number as the MSISDN
	 * extra; otherwise nothing starts here.
	 */
	public void makeCall(String MSISDN)
	{

		remoteUri = MSISDN;

		String[] permissions = {Manifest.permission.RECORD_AUDIO};

		try {
			if(Utils.hasPermissions(this, permissions, permsRequestCode)) {
				Intent intent = new Intent(myContext, CallingActivity.class);
				intent.putExtra("MSISDN", MSISDN);
				startActivity(intent);
			}
		} catch(Exception e) {
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Make_Call_"+ e.getLocalizedMessage()));
		}
	}

	/**
	 * Only the first grant result is checked, because each request here asks for one permission. A
	 * contacts grant starts the history load. An audio grant retries makeCall, and an audio denial
	 * shows a dialog whose allow button calls makeCall again, which checks the permission once
	 * more.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch(requestCode) {

			case permsRequestCode_contacts:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					new GetCallHistoryTask(username).execute();
				}
				break;
			case permsRequestCode:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					makeCall(this.remoteUri);
				} else {
					QustomDialogBuilder message = new QustomDialogBuilder(myContext)
							.setTitleColor("#000000")
							.setDividerColor("#643e98")
							.setMessage(context.getString(R.string.permissions_wifi_title))
							.setCustomView(com.orange.blablablapp.es.R.layout.qustom_dialog_layout, myContext)
							.setTitle("Blablablapp")
							.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
					message.setNegativeButton(context.getString(R.string.permissions_wifi_disallow), null);
					message.setPositiveButton(context.getString(R.string.permissions_wifi_allow), (dialog, which) -> makeCall(RecientesActivity.this.remoteUri));
					message.show();
				}
				break;
		}
	}


	private void MakeSipCall(String last_phone_called)
	{


		// When offline, the user is offered a TDM call instead. When online, at most one leading
		// prefix is removed: 0034600123456, +34600123456 and 01134600123456 all become
		// 34600123456.
		if(NetworkUtil.isOnline(this)) {

			// Se normaliza el número y se marca DataStore.just_call a true antes de llamar
			if (last_phone_called.startsWith("00")) last_phone_called = last_phone_called.substring(2);
			else if (last_phone_called.startsWith("+")) last_phone_called = last_phone_called.replace("+", "");
			else if (last_phone_called.startsWith("011")) last_phone_called = last_phone_called.substring(3);
			DataStore.just_call = true;
			DataStore.last_phone_called = last_phone_called;

			makeCall(last_phone_called);

		} else {


			showOKCancelCallMiRedPopupMessage(myContext, myContext.getString(R.string.llamadaSipNoDisponible),last_phone_called);

		}

	}
		
	
	



	/**
	 * Checks, in order, that a SIM is present, that the device is not roaming and that credentials
	 * are stored; a failed check shows a dialog and stops. It then picks one random access number,
	 * rewrites the local-call contact and hands the normalized number to RegiusTask, which dials
	 * when RegiusDAO.createTdm succeeds. Any unexpected exception ends in the TDM-unavailable
	 * warning.
	 */
	private void MakeTDMCall(String last_phone_called)
	{
		try {


			if (DataStore.DBG)
				Log.d(DataStore.DBG_TAG, "RecientesActivity.MakeTDMCall()");


			if (!Utils.HasSimCard(myContext)) {
				try {
					// With no SIM, showOKCancelPopupMessage offers a SIP call as the fallback.
					showOKCancelPopupMessage(myContext, myContext.getString(R.string.llamadaTdmNoDisponible), last_phone_called);
				} catch (Exception e) {
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(new Exception("Error_MTC_IA_" + e.getLocalizedMessage()));
				}
				return;
			}

			if (Utils.isRoaming(myContext)) {
				try {
					// showOKCancelPopupMessage checks roaming again. On this path it therefore
					// shows only the plain roaming warning, with no SIP option, and the message
					// passed in is not displayed.
					showOKCancelPopupMessage(myContext, myContext.getString(R.string.noesposibletregroaming), last_phone_called);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es",
					Context.MODE_PRIVATE);
			String username = prefs.getString("com.orange.blablablapp.es.username", null);
			String password = prefs.getString("com.orange.blablablapp.es.password", null);

			if (username != null && password != null) {
				// Procedemos a hacer la llamada via TDM

				try {
					DataBaseNumAccesoHelper accesoHelper = new DataBaseNumAccesoHelper(myContext.getApplicationContext());
					SQLiteDatabase sqLiteDatabase = accesoHelper.getReadableDatabase();

					// RANDOM() with LIMIT 1 yields at most one row, so the loop assigns column 1
					// of one random entry. If the table is empty, mNumAcceso keeps its previous
					// value.
					Cursor c = sqLiteDatabase.rawQuery("SELECT * FROM numbers ORDER BY RANDOM() LIMIT 1", null);

					if (c.moveToFirst()){
						do{
							DataStore.mNumAcceso = c.getString(1);
						}while(c.moveToNext());
					}

					// close the cursor
					c.close();
					sqLiteDatabase.close();
					accesoHelper.close();
				}catch(Exception e){
					// A database failure shows the TDM-unavailable warning and stops before any
					// contact or RegiusTask work.
					QustomDialogBuilder q = new QustomDialogBuilder(myContext).
							setTitle(myContext.getString(R.string.warning)).
							setTitleColor("#000000").
							setDividerColor("#643e98").
							setMessage(myContext.getString(R.string.llamadaTdmNoDisponible)).
							setCustomView(R.layout.qustom_dialog_layout,myContext).
							setIcon(getResources().getDrawable(R.drawable.ic_launcher));
					q.setPositiveButton(getString(R.string.aceptar), (dialog, which) -> {
                    });
					q.show();
					return;
				}

				// Applies the same strip as a tapped row, then drops a leading 00, so
				// 0034600123456 becomes 34600123456.
				last_phone_called = last_phone_called.replaceAll("\\s+","");
				last_phone_called = last_phone_called.replaceAll(" ","");
				last_phone_called = last_phone_called.replaceAll("-","");
				last_phone_called = last_phone_called.replace("(","");
				last_phone_called = last_phone_called.replace(")","");
				last_phone_called = last_phone_called.replace("+","");
				last_phone_called = last_phone_called.replaceAll(",","");
				last_phone_called = last_phone_called.replaceAll("\\.","");

				if (last_phone_called.startsWith("00")) last_phone_called = last_phone_called.substring(2);

				String destination = DataStore.mNumAcceso;
				String password_dial = last_phone_called;

				// Builds the dial string as access number, comma, number and hash. With access
				// number 911000000 and number 34600123456 it is 911000000,34600123456#. In phone
				// dial strings a comma is a pause.
				String extras = destination + "," + password_dial + "#";
				String localcallname = myContext.getString(R.string.localcall);

				try {
					// tdmCall is set before the contact work, and contact failures are only
					// reported, so RegiusTask runs even if the contact was not rewritten.
					DataStore.tdmCall = true;
					if (DataStore.DBG)
						Log.d(DataStore.DBG_TAG, "RecientesActivity.MakeTDMCall(): delete and add contact");
					// The localcall contact is deleted and recreated with two entries: the bare
					// access number and the full dial string.
					Utils.deleteContact(myContext, localcallname);
					Utils.addContact(myContext, localcallname, DataStore.mNumAcceso);
					Utils.addContact(myContext, localcallname, extras);
				} catch (Exception e) {
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(new Exception("Error_AD_IA_" + e.getLocalizedMessage()));
				}

				new RegiusTask(last_phone_called).execute();
			} else {

				QustomDialogBuilder q = new QustomDialogBuilder(myContext).
						setTitle(myContext.getString(R.string.warning)).
						setTitleColor("#000000").
						setDividerColor("#643e98").
						setMessage(myContext.getString(R.string.usuarioNoLogado)).
						setCustomView(R.layout.qustom_dialog_layout,myContext).
						setIcon(getResources().getDrawable(R.drawable.ic_launcher));
				q.setPositiveButton(getString(R.string.aceptar), (dialog, which) -> {
                });
				q.show();
			}
		}catch(Exception e){

			QustomDialogBuilder q = new QustomDialogBuilder(myContext).
					setTitle(myContext.getString(R.string.warning)).
					setTitleColor("#000000").
					setDividerColor("#643e98").
					setMessage(myContext.getString(R.string.llamadaTdmNoDisponible)).
					setCustomView(R.layout.qustom_dialog_layout,myContext).
					setIcon(getResources().getDrawable(R.drawable.ic_launcher));
			q.setPositiveButton(getString(R.string.aceptar), (dialog, which) -> {
            });
			q.show();
		}
	}

	/**
	 * Offers a TDM call when SIP cannot be used. The dialog is built on the UI thread; OK calls
	 * MakeTDMCall, and cancel only closes it. This method and showOKCancelPopupMessage each offer
	 * the other's route, but every hop waits for the user's OK, so there is no automatic loop.
	 */
	private void showOKCancelCallMiRedPopupMessage(final Context context, final String series, String last_phone_called)
	{
		runOnUiThread(() -> {
			try {
				QustomDialogBuilderOKCancel q = new QustomDialogBuilderOKCancel(context).
						setTitle(context.getString(R.string.warning)).
						setTitleColor("#000000").
						setDividerColor("#643e98").
						setMessage(series).
						setCustomView(R.layout.qustom_dialog_layout,context).
						setIcon(context.getResources().getDrawable(R.drawable.ic_launcher));
				q.setPositiveButton(context.getString(R.string.aceptar), (dialog, which) -> {
                    // make call via TDM
                    MakeTDMCall(last_phone_called);
                });
				q.setNegativeButton(context.getString(R.string.cancelar), (dialog, which) -> {
                });
				q.show();
			} catch (Exception e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_SOCCMRP_IA_" + e.getLocalizedMessage()));
			}
		});
	}
	
	/**
	 * Offers a SIP call when TDM cannot be used. If the device is roaming, it shows only the
	 * roaming warning and series is not used.
	 */
	private void showOKCancelPopupMessage(final Context context, final String series, String last_phone_called)
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (Utils.isRoaming(myContext))
				{
					//Mostramos mensaje indicando que no es posible activar la red preferida TDM, si esta en roaming y es TDM
					try {
						QustomDialogBuilder q = new QustomDialogBuilder(myContext).
								setTitle(myContext.getString(R.string.warning)).
								setTitleColor("#000000").
								setDividerColor("#643e98").
								setMessage(myContext.getString(R.string.noesposibletregroaming)).
								setCustomView(R.layout.qustom_dialog_layout,myContext).
								setIcon(getResources().getDrawable(R.drawable.ic_launcher));
						q.setPositiveButton(getString(R.string.aceptar), (dialog, which) -> {
                        });
						q.show();
					} catch (Exception e) {
						e.printStackTrace();
						FirebaseCrashlytics.getInstance().recordException(new Exception("Error_SOCCP_IA_" + e.getLocalizedMessage()));
					}
				} else {
					try {
						QustomDialogBuilderOKCancel q = new QustomDialogBuilderOKCancel(context).
								setTitle(context.getString(R.string.warning)).
								setTitleColor("#000000").
								setDividerColor("#643e98").
								setMessage(series).
								setCustomView(R.layout.qustom_dialog_layout,context).
								setIcon(context.getResources().getDrawable(R.drawable.ic_launcher));
						q.setPositiveButton(context.getString(R.string.aceptar), (dialog, which) -> {
                            // A local copy is needed because the captured parameter is effectively
                            // final and cannot be reassigned inside the lambda. The same prefix
                            // rules as MakeSipCall are applied before it is called.
                            String last_phone_called1 = last_phone_called;
                            // make call via SIP
                            if (last_phone_called1.startsWith("00")) last_phone_called1 = last_phone_called1.substring(2);
                            else if (last_phone_called1.startsWith("+")) last_phone_called1 = last_phone_called1.replace("+", "");
                            else if (last_phone_called1.startsWith("011")) last_phone_called1 = last_phone_called1.substring(3);
                            MakeSipCall(last_phone_called1);
                        });
						q.setNegativeButton(context.getString(R.string.cancelar), (dialog, which) -> {
                        });
						q.show();
					} catch (Exception e) {
						e.printStackTrace();
						FirebaseCrashlytics.getInstance().recordException(new Exception("Error_SOCCP2_IA_" + e.getLocalizedMessage()));
					}
				}
			}
		});
		
	}

	/**
	 * Runs RegiusDAO.createTdm off the main thread. Back on the main thread, it either dials the
	 * access number or shows a try-again error.
	 */
	class RegiusTask extends AsyncTask<Void, Boolean, Boolean> {

		String numToCall;

		public RegiusTask(String numToCall) {
			this.numToCall = numToCall;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				// A JSONException from createTdm counts as failure. The boolean result is boxed,
				// so it is never null when onPostExecute unboxes it.
				return createTdm(numToCall);

			} catch (JSONException e) {
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error_RT_IA_" + e.getLocalizedMessage()));
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Llamada desde telefono
				String num = "tel:" + DataStore.mNumAcceso;
				if (DataStore.DBG)
					Log.d(DataStore.DBG_TAG, "RecientesActivity.MakeTDMCall(): make call");
				// ACTION_CALL dials the access number directly. setPackage limits the intent to
				// the platform telecom package, and the real destination is sent as the
				// phone_number extra.
				Intent in = new Intent(Intent.ACTION_CALL,
						Uri.parse(num));
				in.setPackage("com.android.server.telecom");
				in.putExtra("phone_number", numToCall);
				// last_phone_called and isMyCall are set before the permission check, so they are
				// set even when only the permission request is made.
				DataStore.last_phone_called = numToCall;
				DataStore.isMyCall = true;

				// If CALL_PHONE is not granted, the call is not placed. Only the request is made,
				// with MY_PERMISSIONS_CALL_PHONE. DataStore.just_call is set only when the intent
				// is actually started.
				if (ContextCompat.checkSelfPermission(myContext,
						Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

					// myContext is cast to Activity; it refers to the most recently constructed
					// instance of this screen.
					ActivityCompat.requestPermissions((Activity) myContext,
							new String[] { Manifest.permission.CALL_PHONE },
							MY_PERMISSIONS_CALL_PHONE);
				} else {

					DataStore.just_call = true;
					DataStore.last_phone_called = numToCall;
					startActivity(in);
				}

			} else {
				QustomDialogBuilder q = new QustomDialogBuilder(myContext).
						setTitle(myContext.getString(R.string.error)).
						setTitleColor("#000000").
						setDividerColor("#643e98").
						setMessage(myContext.getString(R.string.try_again)).
						setCustomView(R.layout.qustom_dialog_layout,myContext).
						setIcon(getResources().getDrawable(R.drawable.ic_launcher));
				q.setPositiveButton(getString(R.string.aceptar), (dialog, which) -> {
                });
				q.show();
			}
		}

		/**
		 * Thin wrapper so doInBackground can call the DAO with the static context.
		 */
		public boolean createTdm(String numToCall) throws JSONException {
			return RegiusDAO.createTdm(myContext, numToCall);
		}

	}

	/**
	 * Shows the contact-privacy notice until it is accepted. If it was already accepted, or the
	 * contactlistadvice preference is false, the permission step runs directly. Accept stores the
	 * shown flag with apply and continues to the permission step. Cancel goes to the home screen
	 * without saving, so the notice appears again next time. Back and outside taps cannot dismiss
	 * the dialog.
	 */
	private void showInitialAdvice(){
		SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		boolean contact_advice_shown = prefs.getBoolean("com.orange.blablablapp.es.contact_advice_shown", false);
		boolean aceptacion = prefs.getBoolean("com.orange.blablablapp.es.contactlistadvice", true);

		if (contact_advice_shown || !aceptacion) {
			read_contacts_permission();
		} else {
			try {
				// Read Privacy Policies
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle(getString(R.string.warning));
				adb.setMessage(getString(R.string.contact_privacy_announce));
				adb.setPositiveButton(getString(R.string.aceptar),(dialog, which) -> {


                    editor.putBoolean("com.orange.blablablapp.es.contact_advice_shown", true);
                    editor.apply();

                    read_contacts_permission();

                });
				adb.setNegativeButton(getString(R.string.cancelar),(dialog, which) -> {

                    // The home intent moves the user to the launcher and leaves this activity in
                    // place behind it, without finishing it.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                });
				adb.setCancelable(false);
				adb.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Shows the call-experience dialog and then, independently of it, asks the in-app review API
	 * for a review flow. Analytics records the request and whether the flow finished or failed. A
	 * failure while showing the dialog is reported but does not stop the review request.
	 */
	public void showCallExperienceDialog()
	{
		try {
			new CallExperienceDialogFragment().show(getSupportFragmentManager(), null);
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(new Exception("Error_SCED_IA_" + e.getLocalizedMessage()));
		}

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "peticion_api_valoracion");
		mFirebaseAnalytics.logEvent("peticion_api_valoracion", bundle);

		ReviewManager manager = ReviewManagerFactory.create(this);
		// requestReviewFlow runs asynchronously. launchReviewFlow is called only with the
		// ReviewInfo from a successful request.
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(RecientesActivity.this, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.

                    Bundle bundle1 = new Bundle();
                    bundle1.putString(FirebaseAnalytics.Param.ITEM_NAME, "peticion_api_valoracion_finished");
                    mFirebaseAnalytics.logEvent("peticion_api_valoracion_finished", bundle1);
                });
            } else {
                // There was some problem, log or handle the error code.
                Bundle bundle2 = new Bundle();
                bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, "error_api_valoracion");
                mFirebaseAnalytics.logEvent("error_api_valoracion", bundle2);
            }
        });
	}
}
