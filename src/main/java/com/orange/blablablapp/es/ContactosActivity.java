/*
 * Shows the device's contacts as a searchable list grouped under one header per initial letter,
 * inside a five-button bottom navigation bar, and shows push-notification popups carried in the
 * launch intent. onCreate sets the locale, window insets, toolbar and navigation, and shows
 * connectivity or login alerts. It then either shows a one-time privacy prompt or goes straight to
 * the READ_CONTACTS check, which starts LoadContactsTask. That task takes an observable list from
 * a static contact service and wraps it in MySeparatedListAdapter, which builds one
 * ScreenTabContactsAdapter per letter and rebuilds those sections whenever the list changes or the
 * search text filters it. Static fields (instance, myContext, the typeface and the service) let
 * the static nested adapters and click listeners reach the running activity and its shared
 * resources.
 */
package com.orange.blablablapp.es;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.adapter.SeparatedListAdapter;
import com.orange.blablablapp.es.contact.ILoadContactService;
import com.orange.blablablapp.es.contact.LoadContactService;
import com.orange.blablablapp.es.contact.bContact;
import com.orange.blablablapp.es.dao.AnnounceDAO;
import com.orange.blablablapp.es.dialogs.AppExperienceDialogFragment;
import com.orange.blablablapp.es.dialogs.LoadingDialogFragment;
import com.orange.blablablapp.es.dialogs.QustomDialogBuilder;
import com.orange.blablablapp.es.dialogs.QustomDialogBuilderOKCancel;
import com.orange.blablablapp.es.fcm.MyNotificationdialog;
import com.orange.blablablapp.es.fcm.MyWebViewClient;
import com.orange.blablablapp.es.model.Contact;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.GraphicsUtils;
import com.orange.blablablapp.es.utils.NetworkUtil;
import com.orange.blablablapp.es.utils.ObservableList;
import com.orange.blablablapp.es.utils.StringUtils;
import com.orange.blablablapp.es.utils.Utils;

import es.zalridex.modumapi.models.http.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate, onNewIntent and onStart each check for a non-empty "caption" extra and show a popup
 * for it. After a popup is shown the caption extra is removed, so a later lifecycle callback that
 * looks at the same intent finds nothing to show.
 */
public class ContactosActivity extends AppCompatActivity {
    /**
     * Set at the start of onCreate. The static nested adapters and OnItemClickListener read it,
     * and the listener casts it back to ContactosActivity, so it must point at a live instance of
     * this activity.
     */
    static Context myContext;
    /**
     * Assigned in onCreate. LoadContactService and MyWebViewClient receive it, and
     * ValueFilter.publishResults writes its filtered list into instance.mContacts.
     */
    public static ContactosActivity instance = null;
    static ContactosActivity activity;
    /**
     * Created in onCreate only when the fragment manager holds no fragment tagged
     * "contactos_loading". LoadContactsTask shows it under that tag, and onPause or the end of
     * loading removes it.
     */
    DialogFragment loadingFragment;
    /**
     * Static so that getView and getHeaderView in the static nested adapters can reach it; it is
     * only set in onCreate, so those adapters depend on onCreate having run first.
     */
    static Typeface palanq_regular;
    /**
     * Static, so one service outlives each activity instance. doInBackground creates, starts and
     * loads it only when it is still null, and later tasks just ask it whether it is ready.
     */
    private static ILoadContactService mContactService;
    private ListView list;
    EditText editText;
    /**
     * Holds the most recent filter result, written by ValueFilter.publishResults through instance
     * and read back by that method to rebuild the sections.
     */
    private List<bContact> mContacts;
    private TextWatcher mSearchTw;
    /**
     * Set by each successful LoadContactsTask; onDestroy uses it to unregister the adapter from
     * the contact list.
     */
    private MySeparatedListAdapter mAdapter;
    /**
     * Counts finished LoadContactsTask runs, successful or not. onPostExecute schedules another
     * attempt only while this is below 5.
     */
    int counter_tries_contacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 30 and above only the navigation bar color is set. On older versions the stable
        // fullscreen layout flags let content draw behind the system bars, and the insets listener
        // below pads the root view back in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setNavigationBarColor(this.getResources().getColor(R.color.contact_background));
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Both statics are set before Alertas runs below, because Alertas passes myContext to
        // NetworkUtil.isOnline.
        activity = this;
        myContext = this;

        /* Reset the contact loading retries */
        counter_tries_contacts = 0;

        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        // Builds today's day key in yyyy-MM-dd form from the device clock. Only the popup-less
        // branch at the end of onCreate uses it, to run the announcement fetch at most once per
        // calendar day.
        Calendar currentDay = Calendar.getInstance();
        Date date = currentDay.getTime();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        String formatedCurrentDay = fmt.format(date);

        /* languaje */
        try {
            // Mode 0 is Context.MODE_PRIVATE. The same preference file name is used throughout
            // this activity.
            SharedPreferences shared = getSharedPreferences("com.orange.blablablapp.es", 0);
            // With no stored language the default is an empty string, so the block below stores
            // "es" and later launches read it back.
            DataStore.mIdioma = shared.getString("idioma", "");
            if (DataStore.mIdioma == null || DataStore.mIdioma == "") {
                DataStore.mIdioma = "es";
                SharedPreferences.Editor editor = shared.edit();
                editor.putString("idioma", DataStore.mIdioma);
                editor.commit();
            }
            // An empty stored value never equals today's key, so on a first launch the
            // once-per-day fetch at the end of onCreate runs.
            DataStore.interstitialShown = shared.getString("interstitialShown", "");
            if (DataStore.DBG)
                Log.d(DataStore.DBG_TAG, "ContactosActivity.onCreate(): currentDay: " + formatedCurrentDay +
                        " interstitialShown: " + DataStore.interstitialShown);

            // Locale.setDefault also changes the JVM-wide default locale, which later
            // SimpleDateFormat or String.format calls without an explicit locale will use.
            Locale locale = new Locale(DataStore.mIdioma);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Overrides the locale before the layout is inflated and views that read strings are
            // set up below.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
            // If setting the locale fails, the error is printed and reported to Crashlytics, and
            // the activity goes on with whatever locale was already in effect.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(
                    new Exception("Error_Locale_ContA_" + e.getLocalizedMessage()));
        }

        // The layout is inflated only after updateConfiguration, so its string resources resolve
        // in the chosen language.
        setContentView(R.layout.activity_contactos);

        Window window = getWindow();
        WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(window, window.getDecorView());
        // A light status bar appearance makes the system draw dark status-bar icons over the light
        // background.
        windowInsetsController.setAppearanceLightStatusBars(true);

        // Pads rootView by the current system-bar sizes and returns CONSUMED, so child views do
        // not receive the same insets again.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView), (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        // palanq_regular must be set before initToolbar, initNavigationBar and the search box use
        // it below.
        this.palanq_regular = ((BlablabAPP) getApplication()).getPalanquinRegular();
        ImageButton btnShop = (ImageButton) findViewById(R.id.promoButton);
        // Opens SettingsActivity with action "recarga" and finishes this screen, which is how
        // every bottom-bar destination is left as well.
        btnShop.setOnClickListener(shopclick -> {
            Intent intent = new Intent().setClass(ContactosActivity.this, SettingsActivity.class);
            intent.putExtra("action", "recarga");
            startActivity(intent);
            finish();
        });
        // The button is only made visible here when Utils.checkPromo approves; otherwise it keeps
        // the visibility set in the layout.
        if (Utils.checkPromo(ContactosActivity.this)) btnShop.setVisibility(View.VISIBLE);
        if (DataStore.DBG) Log.d(DataStore.DBG_TAG, "ContactosActivity.onCreate()");
        // instance must be set before any LoadContactsTask runs, because doInBackground hands it
        // to LoadContactService.
        instance = this;
        list = (ListView) findViewById(R.id.list);

        // FLAG_KEEP_SCREEN_ON keeps the display awake while this window is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initToolbar();
        initNavigationBar();

        editText = (EditText) findViewById(R.id.searchTxtBox);
        editText.setTypeface(palanq_regular);
        editText.setIncludeFontPadding(false);

        // The keyboard's search action only calls performSearch. Live filtering comes from the
        // TextWatcher that LoadContactsTask attaches once contacts are loaded.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            }
            return false;
        });

        // Hides the soft keyboard against both the view's window token and the application window
        // token.
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        m.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);

        // Once this flag is false, the search TextWatcher added after loading is allowed to pass
        // text to the filter.
        if (DataStore.isFirstTimeLoadContacts) DataStore.isFirstTimeLoadContacts = false;
        Alertas();

        // After a recreation the fragment manager can still hold the tagged loading dialog; in
        // that case no new fragment is made and loadingFragment is left unset.
        if ((LoadingDialogFragment)
                getSupportFragmentManager().findFragmentByTag("contactos_loading") == null) {
            loadingFragment = new LoadingDialogFragment();
        }

        // Either shows the privacy prompt or goes straight to read_contacts_permission, so contact
        // loading starts from here.
        showInitialAdvice();

        /* Check if notification dialog */
        Bundle extras = savedInstanceState;
        // Caption data comes from the saved state when the activity is recreated, and from the
        // launch intent on a fresh start.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            extras = intent == null ? null : intent.getExtras();
        }
        // A popup is shown only when the caption is present and non-empty.
        if ((extras != null) && (extras.getString("caption") != null) &&
                (!extras.getString("caption").isEmpty())) {
            /* launch popup */
            try {
                // A "text/plain" content type gets a simple titled dialog; any other content type
                // goes to MyNotificationdialog with the notification layout and view ids. If the
                // content-type extra is missing, contains throws and the outer catch absorbs it,
                // so no popup is shown.
                if (getIntent().getStringExtra("content-type").contains("text/plain")) {
                    try {
                        Drawable customLogo = myContext.getResources().getDrawable(R.drawable.ic_launcher);
                        new QustomDialogBuilder(myContext).setTitle(getIntent().getStringExtra("caption"))
                                .setTitleColor("#000000").setDividerColor("#643e98")
                                .setMessage(getIntent().getStringExtra("body"))
                                .setCustomView(R.layout.qustom_dialog_layout, myContext).setIcon(customLogo).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(
                                new Exception("Error_Not_CA_" + e.getLocalizedMessage()));
                    }
                } else {
                    new MyNotificationdialog(
                            this, R.style.NotificationDialogStyle,
                            getIntent().getStringExtra("caption"),
                            getIntent().getStringExtra("body"),
                            getIntent().getStringExtra("content-type"),
                            R.layout.notification_dialog, R.id.notification_dialog_rl_url,
                            R.id.notification_dialog_rl_text, R.id.notification_dialog_rl_progress,
                            R.id.notification_url_dialog_webview,
                            R.id.notification_dialog_text_title,
                            R.id.notification_dialog_text_desc, R.id.notification_dialog_text_btn,
                            new MyWebViewClient(getApplicationContext(),
                                    instance)
                    );
                }
                // Both branches reach this point after showing their popup. Removing the caption
                // stops onStart, which runs right after onCreate on the same intent, from showing
                // the popup a second time.
                getIntent().putExtra("caption", "");
                getIntent().removeExtra("caption");
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else {
            /* topic interstitial process, once per day */
            if (!DataStore.interstitialShown.equals(formatedCurrentDay)) {
                DataStore.interstitialShown = formatedCurrentDay;
                getSharedPreferences("com.orange.blablablapp.es", 0).edit().putString("interstitialShown", formatedCurrentDay).apply();
                // AnnounceDAO.get runs on a plain background thread, and this method does not use
                // its result.
                new Thread() {
                    public void run() {
                        AnnounceDAO.get();
                    }
                }.start();
            }
        }
    }

    /**
     * Two flags decide the outcome. The prompt appears only if contact_advice_shown_contacts is
     * still false and contactlistadvice is true (its default). Accepting records the first flag
     * and goes on to the permission check. Cancelling sends the user to the home screen without
     * recording anything, so the prompt returns on the next launch.
     */
    private void showInitialAdvice() {
        SharedPreferences shared = getSharedPreferences("com.orange.blablablapp.es", 0);
        boolean ContAdviceShown = shared.getBoolean("com.orange.blablablapp.es.contact_advice_shown_contacts", false);
        boolean showContactAdvice = shared.getBoolean("com.orange.blablablapp.es.contactlistadvice", true);
        if (!ContAdviceShown && (showContactAdvice)) {
            try {
                AlertDialog.Builder alert = new AlertDialog.Builder(ContactosActivity.this);
                alert.setTitle(getString(R.string.warning));
                alert.setMessage(getString(R.string.contact_privacy_announce));
                alert.setPositiveButton(getString(R.string.aceptar), (dialog, whichButton) -> {
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putBoolean("com.orange.blablablapp.es.contact_advice_shown_contacts", true);
                    editor.apply();
                    read_contacts_permission();
                });
                alert.setNegativeButton(getString(R.string.cancelar), (dialog, whichButton) -> {
                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                    startMain.addCategory(Intent.CATEGORY_HOME);
                    startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(startMain);
                });
                // Because the dialog is not cancelable, back or an outside tap cannot dismiss it,
                // so one of the two buttons must be chosen.
                alert.setCancelable(false);
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(
                        new Exception("Error_Advice_ContA_" + e.getLocalizedMessage()));
            }

        } else {
            read_contacts_permission();
        }
    }

    //Loads the contacts if the READ_CONTACTS permission is granted
    public void read_contacts_permission() {
        // When Utils.hasPermissions reports the permission as held, loading starts at once;
        // request code 1111 goes with that check. A load can also start later from
        // onRequestPermissionsResult.
        String ls_cr_contacts[] = {android.Manifest.permission.READ_CONTACTS};
        if (Utils.hasPermissions(this, ls_cr_contacts, 1111)) {
            new LoadContactsTask().execute();
        }

    }

    /**
     * Offline, the user sees a connectivity alert. Online, a warning appears only if the stored
     * username or password is missing. The credentials are read only for that null check, and both
     * alerts close with a single OK button that does nothing else.
     */
    private void Alertas() {
        SharedPreferences shared = getSharedPreferences("com.orange.blablablapp.es", 0);
        String user = shared.getString("com.orange.blablablapp.es.username", null);
        String password = shared.getString("com.orange.blablablapp.es.password", null);

        if (!NetworkUtil.isOnline(myContext)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(ContactosActivity.this);
            alert.setTitle(getString(R.string.cancelled));
            alert.setMessage(getString(R.string.not_connectivity));
            alert.setPositiveButton(getString(R.string.ok), null);
            alert.show();
        } else {
            if (user == null || password == null) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ContactosActivity.this);
                alert.setTitle(getString(R.string.warning));
                alert.setMessage(getString(R.string.no_login));
                alert.setPositiveButton(getString(R.string.ok), null);
                alert.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    /**
     * All five buttons share one listener. The final check on btnContactos fires that listener
     * with isChecked true, and because the listener has no branch for btnContactos, this selection
     * does not navigate anywhere.
     */
    private void initNavigationBar() {
        RadioButton btnTeclado = (RadioButton) findViewById(R.id.btnTeclado);
        btnTeclado.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnTeclado.setTypeface(palanq_regular);
        btnTeclado.setIncludeFontPadding(false);
        RadioButton btnRegistros = (RadioButton) findViewById(R.id.btnRegistros);
        btnRegistros.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnRegistros.setTypeface(palanq_regular);
        btnRegistros.setIncludeFontPadding(false);
        RadioButton btnFavoritos = (RadioButton) findViewById(R.id.btnFavoritos);
        btnFavoritos.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnFavoritos.setTypeface(palanq_regular);
        btnFavoritos.setIncludeFontPadding(false);
        RadioButton btnContactos = (RadioButton) findViewById(R.id.btnContactos);
        btnContactos.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnContactos.setTypeface(palanq_regular);
        btnContactos.setIncludeFontPadding(false);
        RadioButton btnConfig = (RadioButton) findViewById(R.id.btnConfig);
        btnConfig.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnConfig.setTypeface(palanq_regular);
        btnConfig.setIncludeFontPadding(false);

        RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
        radiogroup.check(btnContactos.getId());
    }

    /**
     * If the layout has no toolbar, getSupportActionBar falls back to whatever action bar the
     * theme supplies.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        // setDisplayOptions replaces every display flag with exactly SHOW_CUSTOM and SHOW_HOME,
        // which matches the title and up-arrow settings made just above.
        getSupportActionBar().setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM
                | getSupportActionBar().DISPLAY_SHOW_HOME);

        RelativeLayout recommend_layout = (RelativeLayout) findViewById(R.id.recommend_layout);
        // Opens RecommendActivity on top of this screen; unlike the bottom-bar destinations, this
        // screen is not finished.
        recommend_layout.setOnClickListener(v ->
                {
                    // start recommend screen
                    Intent intent = new Intent(ContactosActivity.this, RecommendActivity.class);
                    startActivity(intent);
                }
        );

        TextView recommend_text = (TextView) findViewById(R.id.recommend_text);
        recommend_text.setTypeface(palanq_regular);
        recommend_text.setIncludeFontPadding(false);
        TextView toolbarTV = (TextView) findViewById(R.id.toolbar_title);
        toolbarTV.setTypeface(palanq_regular);
        toolbarTV.setIncludeFontPadding(false);

    }

    /**
     * Only writes a debug log entry; the list is actually filtered through the TextWatcher.
     */
    private void performSearch() {
        Log.d("", "PerformSearch");
    }

    /**
     * Reacts only to a button becoming checked. Each branch starts its target screen and finishes
     * this one, so bottom-bar screens replace each other instead of piling up on the back stack.
     * The Teclado branch runs the connectivity and login checks first.
     */
    private CompoundButton.OnCheckedChangeListener btnNavBarOnCheckedChangeListener =
            (buttonView, isChecked) -> {
                if (isChecked) {
                    if (buttonView.getId() == R.id.btnTeclado) {
                        Alertas();
                        Intent intent = new Intent().setClass(ContactosActivity.this, TecladoActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (buttonView.getId() == R.id.btnRegistros) {
                        Intent intent_recientes = new Intent().setClass(ContactosActivity.this, RecientesActivity.class);
                        startActivity(intent_recientes);
                        finish();
                    } else if (buttonView.getId() == R.id.btnFavoritos) {
                        Intent intent = new Intent().setClass(ContactosActivity.this, WinActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (buttonView.getId() == R.id.btnConfig) {
                        Intent intent = new Intent().setClass(ContactosActivity.this, SettingsActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            };

    /**
     * Handles a notification delivered while this activity already exists. It reads the new intent
     * passed in and repeats onCreate's popup choice; this version hands MyWebViewClient the
     * activity rather than the application context.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        /* Check if notification dialog */
        Bundle extras = intent.getExtras();
        if ((extras != null) && (extras.getString("caption") != null) &&
                (!extras.getString("caption").isEmpty())) {
            /* launch popup */
            try {
                if (intent.getStringExtra("content-type").contains("text/plain")) {
                    try {
                        Drawable customLogo = myContext.getResources().getDrawable(R.drawable.ic_launcher);
                        new QustomDialogBuilder(myContext).setTitle(intent.getStringExtra("caption"))
                                .setTitleColor("#000000").setDividerColor("#643e98")
                                .setMessage(intent.getStringExtra("body"))
                                .setCustomView(R.layout.qustom_dialog_layout, myContext).setIcon(customLogo).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(
                                new Exception("Error_Not2_CA" + e.getLocalizedMessage()));
                    }
                } else {
                    new MyNotificationdialog(
                            this, R.style.NotificationDialogStyle,
                            intent.getStringExtra("caption"),
                            intent.getStringExtra("body"),
                            intent.getStringExtra("content-type"),
                            R.layout.notification_dialog, R.id.notification_dialog_rl_url,
                            R.id.notification_dialog_rl_text, R.id.notification_dialog_rl_progress,
                            R.id.notification_url_dialog_webview,
                            R.id.notification_dialog_text_title,
                            R.id.notification_dialog_text_desc, R.id.notification_dialog_text_btn,
                            new MyWebViewClient(this, instance)
                    );
                }
                // Clears the caption on the delivered intent once its popup has been shown.
                intent.putExtra("caption", "");
                intent.removeExtra("caption");
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(new Exception("Error_GN_CA_" + e.getLocalizedMessage()));
            }


        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Runs each time the screen returns to the foreground. It re-checks the Contactos button,
     * because a bottom-bar tap elsewhere may have changed the selection, and it resets the search
     * field.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
            RadioButton btnContactos = (RadioButton) findViewById(R.id.btnContactos);
            radiogroup.check(btnContactos.getId());
            btnContactos.setTextColor(Utils.getColor(ContactosActivity.this, R.color.white));
            // setText("") fires any attached TextWatcher, which then filters with an empty
            // constraint and restores the full contact list.
            editText.setText("");
            editText.setHint(R.string.searchHintTxt);
            LayoutInflater inflator = this.getLayoutInflater();
            View view = inflator.inflate(R.layout.actionbar, null);
            TextView actionbar_textview = (TextView) view.findViewById(R.id.actionbar_textview);
            actionbar_textview.setText(getString(R.string.tab1));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_OR_CA_" + e.getLocalizedMessage()));
        }
    }

    /**
     * Marks the app as being in the foreground before checking the intent.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (DataStore.DBG) Log.d(DataStore.DBG_TAG, "ContactosActivity.onStart()");
        DataStore.appInBckg = false;
        try {
            /* Check if notification dialog */
            Bundle extras = getIntent().getExtras();
            if ((extras != null) && (extras.getString("caption") != null) &&
                    (!extras.getString("caption").isEmpty())) {
                /* launch popup */
                try {
                    // Only non-"text/plain" popups are shown from onStart, and the caption is
                    // cleared only on that path. A plain-text caption left in the intent is
                    // handled only by onCreate or onNewIntent.
                    if (!getIntent().getStringExtra("content-type").contains("text/plain")) {
                        new MyNotificationdialog(
                                this, R.style.NotificationDialogStyle,
                                getIntent().getStringExtra("caption"),
                                getIntent().getStringExtra("body"),
                                getIntent().getStringExtra("content-type"),
                                R.layout.notification_dialog, R.id.notification_dialog_rl_url,
                                R.id.notification_dialog_rl_text, R.id.notification_dialog_rl_progress,
                                R.id.notification_url_dialog_webview,
                                R.id.notification_dialog_text_title,
                                R.id.notification_dialog_text_desc, R.id.notification_dialog_text_btn,
                                new MyWebViewClient(getApplicationContext(), instance)
                        );
                        getIntent().putExtra("caption", "");
                        getIntent().removeExtra("caption");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Notif_CA_" + e.getLocalizedMessage()));
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(
                    new Exception("Error_OS_CA_" + e.getLocalizedMessage()));
        }
    }

    @Override
    protected void onPause() {
        // The loading dialog is removed before the activity pauses. executePendingTransactions
        // applies the removal at once instead of leaving it queued.
        if (loadingFragment != null && loadingFragment.isAdded()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(loadingFragment);
            ft.commit();
            getSupportFragmentManager().executePendingTransactions();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The contact list belongs to the static service and outlives this activity. Unregistering
        // the adapter stops the list from keeping a reference to it and from posting updates to a
        // destroyed screen.
        if (mAdapter != null) mAdapter.mContacts.deleteObserver(mAdapter);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button opens a fixed web page in an external viewer.
        if (id == android.R.id.home) {
            Uri uri = Uri.parse("https://www.voice-app.example");
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(viewIntent);
        }

        // The share action runs its network call on a new thread, so the UI thread does not block,
        // and it returns true at once.
        if (id == R.id.menu_item) {
            try {
                new Thread() {
                    public void run() {
                        try {
                            SharedPreferences shared = getSharedPreferences("com.orange.blablablapp.es", 0);
                            String userID = shared.getString("com.orange.blablablapp.es.username", null);
                            String shortUrl = "";
                            /* Get url from backoffice */
                            if (DataStore.DBG)
                                Log.d(DataStore.DBG_TAG, "ContactosActivity.onOptionsItemSelected(): Try to get URL to share from backend");
                            if (DataStore.DBG)
                                Log.d(DataStore.DBG_TAG, "ContactosActivity.onOptionsItemSelected(): for user: " + userID);
                            JSONObject payload = new JSONObject();
                            payload.put("user", userID);
                            // Posts the stored user name to the backend. A reply whose "res" is
                            // "OK" provides the share link in "shortURL"; optString returns an
                            // empty string for a missing key, so a reply without "res" just fails
                            // the OK test.
                            Object object = Request.postRequest("/lua/voip_blabla/params/get_url2share",
                                    payload, "utf-8");
                            if (object != null) {
                                if (((JSONObject) object).optString("res").equalsIgnoreCase("OK")) {
                                    shortUrl = ((JSONObject) object).optString("shortURL");
                                }
                            }
                            if (DataStore.DBG)
                                Log.d(DataStore.DBG_TAG, "ContactosActivity.onOptionsItemSelected(): URL got from backend: " + shortUrl);
                            // With no reply or an empty link, the link last stored in preferences
                            // under urlshort is used instead.
                            if ((object == null) || shortUrl == null || shortUrl.isEmpty()) {
                                try {
                                    shortUrl = shared.getString("com.orange.blablablapp.es.urlshort", null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            String shareBody = getString(R.string.mensajesmsMGM) + "  " + shortUrl;
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET removes the share activity from
                            // the task when the task is next reset from the launcher.
                            sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                                    getString(R.string.app_name));
                            // The text goes both into "sms_body", which SMS apps read, and into
                            // EXTRA_TEXT, which other share targets read.
                            sharingIntent.putExtra("sms_body", shareBody);
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                            startActivity(Intent.createChooser(sharingIntent, "send"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(
                                    new Exception("Error_MI_ContA_" + e.getLocalizedMessage()));
                        }
                    }
                }.start();

            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(
                        new Exception("Error_MI2_ContA_" + e.getLocalizedMessage()));
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back only opens the exit confirmation and never
        // closes the screen directly. onBackPressed already runs on the UI thread, so
        // runOnUiThread runs the block immediately.
        runOnUiThread(() -> {
                    try {
                        Utils.showExitPopup(ContactosActivity.this, getString(R.string.deseassalir));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        );
    }

    /**
     * On the UI thread, builds an OK/Cancel dialog with the warning title and the given message;
     * both buttons have empty handlers. The click listener calls this when the screen was opened
     * with fromFavorites set.
     */
    private void showAddFavorites(Context context, String mMessage, Contact mContact) {
        ContactosActivity.this.runOnUiThread(() -> {
                    try {
                        QustomDialogBuilderOKCancel addFavoriteDialog =
                                new QustomDialogBuilderOKCancel(context)
                                        .setTitle(context.getString(R.string.warning))
                                        .setTitleColor("#000000").setDividerColor("#643e98")
                                        .setMessage(mMessage)
                                        .setCustomView(R.layout.qustom_dialog_layout, context)
                                        .setIcon(context.getResources().getDrawable(R.drawable.ic_launcher));
                        addFavoriteDialog.setPositiveButton(
                                context.getString(R.string.aceptar), (whichButton, id) -> {
                                });
                        addFavoriteDialog.setNegativeButton(
                                context.getString(R.string.cancelar), (whichButton, id) -> {
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(
                                new Exception("Error_SAF_ContA_" + e.getLocalizedMessage()));
                    }
                }
        );
    }

    /**
     * Grant status is read from checkSelfPermission rather than from grantResults. If
     * READ_CONTACTS appears and is granted, a load is posted after 200 ms. If READ_CONTACTS is
     * absent from this result, for example when another permission was asked for, a load is still
     * posted. The only case that starts no load is READ_CONTACTS present but denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        Log.v("ContactosActivity", "RequestCode: " + requestCode);
        boolean contactsPermissionRequested = false;
        for (String perm : permissions) {
            if (perm.equalsIgnoreCase(android.Manifest.permission.READ_CONTACTS))
                contactsPermissionRequested = true;

            if (ContextCompat.checkSelfPermission(ContactosActivity.this,
                    perm) == PackageManager.PERMISSION_GRANTED) {
                if (perm.equalsIgnoreCase(android.Manifest.permission.READ_CONTACTS)) {

                    // new Handler() binds to the main thread's Looper because this callback runs
                    // there, so the delayed task executes the AsyncTask on the UI thread.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> new LoadContactsTask().execute(), 200);
                }

            }
        }
        if (!contactsPermissionRequested) {
            Handler handler_perm = new Handler();
            handler_perm.postDelayed(() -> new LoadContactsTask().execute(), 200);
        }
        // The welcome dialog appears after the first permission result in a process where
        // DataStore.existing_user is still false, and the flag is then set so it does not appear
        // again.
        if (!DataStore.existing_user) {
            showNewUserDialog();
            DataStore.existing_user = true;
        }

    }

    /**
     * The context must be an AppCompatActivity so that its fragment manager can host the dialog. A
     * different context makes the cast throw, and the exception is reported instead of shown.
     */
    public void showAppExperienceDialog(Context context) {
        try {
            FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
            AppExperienceDialogFragment appExpDF = new AppExperienceDialogFragment();
            appExpDF.show(fm, null);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(
                    new Exception("Error_SAED_ContA_" + e.getLocalizedMessage()));
        }
    }

    /**
     * Shows a congratulations dialog whose single OK button just dismisses it.
     */
    public void showNewUserDialog() {
        try {
            QustomDialogBuilderOKCancel mUserDialog = new QustomDialogBuilderOKCancel(ContactosActivity.this)
                    .setTitle(getString(R.string.congratulations)).setTitleColor("#000000").setDividerColor("#643e98")
                    .setMessage(getString(R.string.welcome_message))
                    .setCustomView(R.layout.qustom_dialog_layout, ContactosActivity.this)
                    .setIcon(getResources().getDrawable(R.drawable.ic_launcher));
            mUserDialog.setPositiveButton(getString(R.string.aceptar), (whichButton, id) -> {
            });
            mUserDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(
                    new Exception("Error_SNUD_ContA_" + e.getLocalizedMessage()));
        }
    }

    /**
     * Adds the letter sections of SeparatedListAdapter on top of an ObservableList of contacts. It
     * rebuilds the sections when the list notifies it and when the search filter publishes a
     * result. The constructor registers it as an observer and builds the first sections straight
     * away.
     */
    static class MySeparatedListAdapter extends SeparatedListAdapter implements Observer, Filterable {
        private final Context mContext;
        private final ObservableList<bContact> mContacts;
        private final Handler mHandler;
        private final LayoutInflater mInflater;
        private ValueFilter valueFilter;

        private MySeparatedListAdapter(Context context, ObservableList<bContact> contacts) {
            this.mContext = context;
            // The Handler binds to the thread that builds the adapter, which is the UI thread in
            // onPostExecute; update posts through it.
            this.mHandler = new Handler();
            this.mInflater = LayoutInflater.from(context);
            this.mContacts = contacts;
            this.mContacts.addObserver(this);
            this.updateSections();
            this.notifyDataSetChanged();
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
        }

        /** Rebuilds the alphabetical sections from the full contact list. */
        private void updateSections() {
            // Every rebuild starts from empty sections, so no letter from an earlier list or
            // filter remains.
            super.clearSections();
            // The rebuild holds the list's monitor while it iterates, and publishResults takes the
            // same monitor, so the two rebuilds cannot interleave.
            synchronized (mContacts) {
                List<bContact> contacts = mContacts.getList();
                // "$" serves as a marker for no previous letter, so the first named contact opens
                // a section. A contact whose own initial is "$" and comes first would match the
                // marker, and with allsubadapter still null it is dropped.
                String lastIndex = "$";
                try {
                    ScreenTabContactsAdapter allsubadapter = null;
                    for (bContact contact : contacts) {
                        String name = contact.getDisplayName();
                        // Contacts with a null or empty display name are skipped, so they never
                        // appear in the list.
                        if (StringUtils.isNullOrEmpty(name))
                            continue;
                        // A new section starts whenever the uppercased first character differs
                        // from the previous contact's. The list must therefore already be sorted
                        // by name: "ana", "Alba", "bea" gives sections A (two contacts) and B, but
                        // an order like Ana, Bea, Alba would start a second A section.
                        String index = name.substring(0, 1).toUpperCase();
                        if (!index.equalsIgnoreCase(lastIndex)) {
                            allsubadapter = new ScreenTabContactsAdapter(mContext, index);
                            this.addSection(index, allsubadapter);
                            lastIndex = index;
                        }
                        if (allsubadapter != null)
                            allsubadapter.addContact(contact);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(
                            new Exception("Error_US_ContA_" + e.getLocalizedMessage()));
                }
            }
        }

        /**
         * A recycled header view is reused and only its text is reset. The cast holds because
         * every section added by this class is a ScreenTabContactsAdapter, and the header shows
         * that section's letter.
         */
        @Override
        protected View getHeaderView(int section,
                                     View convertView,
                                     ViewGroup parent,
                                     Adapter list_adapter) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_list_header, parent, false);
            }
            try {
                TextView header = (TextView) convertView.findViewById(R.id.view_list_header_title);
                header.setTypeface(palanq_regular);
                header.setIncludeFontPadding(false);
                header.setText(((ScreenTabContactsAdapter) list_adapter).getSectionText());
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(
                        new Exception("Error_GH_ContA_" + e.getLocalizedMessage()));
            }
            return convertView;
        }

        @Override
        public void update(Observable observable, Object data) {
            mHandler.post(() -> {
                MySeparatedListAdapter.this.updateSections();
                MySeparatedListAdapter.this.notifyDataSetChanged();
            });
        }

        @Override
        public Filter getFilter() {
            // One filter instance is created lazily and reused, so successive filter calls go
            // through the same Filter and its worker.
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

        private class ValueFilter extends Filter {
            /**
             * Runs on the Filter worker thread. Pattern.quote makes the search text a literal,
             * case-insensitive substring: "an" matches both "Juan" and "ANA", and characters such
             * as "." or "+" match only themselves. An empty or null constraint returns the full
             * list.
             */
            protected FilterResults performFiltering(CharSequence constraint) {
                Log.d("", "performFiltering CharSequence " + constraint);
                FilterResults results = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    List<bContact> tempList = new ArrayList<bContact>();
                    final List<bContact> all_contacts = mContacts.getList();
                    for (int i = 0; i < all_contacts.size(); i++) {
                        Pattern wordPatt = Pattern.compile(Pattern.quote(constraint.toString()), Pattern.CASE_INSENSITIVE);
                        Matcher matcher = wordPatt.matcher(all_contacts.get(i).getDisplayName());
                        if (matcher.find()) {
                            tempList.add(all_contacts.get(i));
                        }
                    }
                    results.count = tempList.size();
                    results.values = tempList;
                } else {
                    List<bContact> all_contacts = mContacts.getList();
                    results.count = all_contacts.size();
                    results.values = all_contacts;
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                try {
                    // Overwrites the activity's mContacts with the filtered list through the
                    // static instance instance, so it must not be null when a filter result
                    // arrives.
                    instance.mContacts = (List<bContact>) results.values;
                    MySeparatedListAdapter.this.clearSections();
                    synchronized (mContacts) {
                        List<bContact> contacts = instance.mContacts;
                        String lastIndex = "$";
                        try {
                            ScreenTabContactsAdapter allsubadapter = null;
                            for (bContact contact : contacts) {
                                String name = contact.getDisplayName();
                                if (StringUtils.isNullOrEmpty(name))
                                    continue;
                                String index = name.substring(0, 1).toUpperCase();
                                if (!index.equalsIgnoreCase(lastIndex)) {
                                    allsubadapter = new ScreenTabContactsAdapter(mContext, index);
                                    MySeparatedListAdapter.this.addSection(index, allsubadapter);
                                    lastIndex = index;
                                }
                                if (allsubadapter != null)
                                    allsubadapter.addContact(contact);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    MySeparatedListAdapter.this.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(
                            new Exception("Error_PR_ContA_" + e.getLocalizedMessage()));
                }
            }
        }
    }

    /**
     * A non-static inner class, so it reads and writes this activity's fields directly: it shows
     * the loading dialog, loads the contact service, then either installs the adapter and search
     * watcher or schedules a retry.
     */
    class LoadContactsTask extends AsyncTask<Void, Void, String[]> {
        ObservableList<bContact> contacts;
        boolean service_ready = false;

        @Override
        protected void onPreExecute() {
            // The dialog is shown only when it is not already added, so repeated retries do not
            // stack copies of it; loadingFragment must have been created in onCreate.
            if (!loadingFragment.isAdded()) {
                try {
                    loadingFragment.show(getSupportFragmentManager(), "contactos_loading");
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(
                            new Exception("Error_LoadCont_ContA_" + e.getLocalizedMessage()));
                }
            }
        }

        @Override
        protected String[] doInBackground(Void... params) {
            try {
                // Prepares a Looper for the worker thread only when it has none, because
                // Looper.prepare throws if a thread already has one.
                if (Looper.myLooper() == null)
                    Looper.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(
                        new Exception("Error_Looper_ContA_" + e.getLocalizedMessage()));
            }
            // The service is created, started and loaded once per process, in that order. Later
            // attempts skip this block and only check isReady.
            if (mContactService == null) {
                mContactService = new LoadContactService(instance);
                mContactService.start();
                mContactService.load();
            }
            // Readiness is checked once, right after load, with no waiting. If the service is not
            // ready, service_ready stays false and onPostExecute takes the retry path. The
            // String[] result is always null and unused.
            if (mContactService.isReady()) {
                contacts = mContactService.getObservableContacts();
                service_ready = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Attempts are counted before the outcome is checked. Failed attempts 1 to 4 each
            // schedule one more attempt; at the fifth the task stops retrying and closes the
            // dialog.
            counter_tries_contacts++;
            if (service_ready) {
                // A new adapter is built on each successful attempt and shown in the list; it
                // observes the service's list from construction onward.
                mAdapter = new MySeparatedListAdapter(ContactosActivity.this, contacts);
                list.setAdapter(mAdapter);
                mSearchTw = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            // The filter is taken from the list's current adapter and runs
                            // asynchronously; it is skipped while
                            // DataStore.isFirstTimeLoadContacts is true.
                            if (!DataStore.isFirstTimeLoadContacts)
                                ((MySeparatedListAdapter) list.getAdapter()).getFilter().filter(s);
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(
                                    new Exception("Error_TC_ContA_" + e.getLocalizedMessage()));
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                editText.addTextChangedListener(mSearchTw);
                if (loadingFragment.isAdded()) {
                    try {
                        loadingFragment.dismissAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(
                                new Exception("Error_Loading_ContA_" + e.getLocalizedMessage()));
                    }
                }
                // Shows the app-experience dialog once access_counter has reached 10 and
                // show_app_experience is still true (its default); this activity only reads these
                // preferences.
                SharedPreferences shared = getSharedPreferences("com.orange.blablablapp.es", 0);
                int access_counter = shared.getInt("access_counter", 0);
                boolean show_app_experience = shared.getBoolean("show_app_experience", true);
                if (access_counter >= 10 && show_app_experience) {
                    showAppExperienceDialog(myContext);
                }
            } else {
                if (counter_tries_contacts < 5) {
                    Timer t = new Timer();
                    TimerTask tt = new TimerTask() {
                        @Override
                        public void run() {
                            if (DataStore.DBG)
                                Log.d(DataStore.DBG_TAG, "tryingRegisterADAPTER");
                            // The TimerTask runs on the Timer's own thread, and an AsyncTask must
                            // be executed from the UI thread, so the new attempt is started
                            // through runOnUiThread.
                            ContactosActivity.this.runOnUiThread(() -> new LoadContactsTask().execute());
                            t.cancel();
                        }
                    };
                    // The first run waits 20000 ms and cancels its own Timer, so the period never
                    // repeats; each failed attempt queues exactly one delayed retry.
                    t.scheduleAtFixedRate(tt, 20000L, 20000L);
                } else {
                    // After the final failed attempt, only the loading dialog is removed; no
                    // adapter is installed, so the list stays empty.
                    if (loadingFragment.isAdded()) {
                        try {
                            loadingFragment.dismissAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(
                                    new Exception("Error_DL_ContA_" + e.getLocalizedMessage()));
                        }
                    }
                }
            }
        }


    }

    /**
     * Holds the contacts of one letter section and binds each row's name, country, avatar and
     * flag. The list is created on the first addContact, so a section that never receives a
     * contact reports a count of 0.
     */
    static class ScreenTabContactsAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;
        private final String mSectionText;
        private List<bContact> mContacts;

        private ScreenTabContactsAdapter(Context context, String sectionText) {
            mContext = context;
            mSectionText = sectionText;
            mInflater = LayoutInflater.from(mContext);
        }

        public String getSectionText() {
            return this.mSectionText;
        }

        public void addContact(final bContact contact) {
            if (this.mContacts == null) this.mContacts = new ArrayList<>();
            this.mContacts.add(contact);
        }

        @Override
        public int getCount() {
            return this.mContacts == null ? 0 : this.mContacts.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns null for a position at or beyond the size, and getView binds nothing
            // for a null contact.
            if (this.mContacts != null && this.mContacts.size() > position)
                return this.mContacts.get(position);
            return null;
        }

        /**
         * Captures the contact's id and display name when the row is bound, so a tap uses those
         * values even if the row view is later recycled.
         */
        private class OnItemClickListener implements View.OnClickListener {
            private String mName;
            private Integer mId;

            OnItemClickListener(Integer id, String name) {
                mName = name;
                mId = id;
            }

            @Override
            public void onClick(View v) {
                /* comprobamos si es desde favoritos para que muestre el pop para agregar */
                ContactosActivity currentActivity = (ContactosActivity) ContactosActivity.myContext;
                Intent intent = currentActivity.getIntent();
                boolean add_to_favorites = false;
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras != null) {
                    add_to_favorites = extras.getBoolean("fromFavorites");
                }
                if (add_to_favorites) {
                    Contact mContactInfo = new Contact();
                    mContactInfo.setCompanyName(mName);
                    mContactInfo.setContactID(mId.toString());
                    currentActivity.showAddFavorites(myContext, currentActivity.getString(R.string.btnAgregarFavorito),
                            mContactInfo);
                } else {
                    Intent detailsIntent = new Intent(ContactosActivity.myContext, DetailsActivity.class);
                    JSONObject detail_info;
                    try {
                        // The details screen receives a JSON string: id 42 and name "Ana" give
                        // {"contactid":"42","name":"Ana"} under "myObject", plus "previous" set to
                        // "Contactos".
                        detail_info = new JSONObject();
                        detail_info.put("contactid", mId.toString());
                        detail_info.put("name", mName);
                        detailsIntent.putExtra("myObject", detail_info.toString());
                        detailsIntent.putExtra("previous", "Contactos");
                        ContactosActivity.myContext.startActivity(detailsIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(
                                new Exception("Error_OC_ContA_" + e.getLocalizedMessage()));
                    }
                }
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // When there is no recycled view, a new row is inflated with a null parent.
            if (view == null)
                view = mInflater.inflate(R.layout.screen_tab_contacts_contact_item, null);
            bContact contact = (bContact) this.getItem(position);
            if (contact != null) {
                ImageView photoView = (ImageView) view.findViewById(R.id.screen_tab_contacts_item_imageView_avatar);
                // Name, country and avatar are bound only when the row layout contains the avatar
                // ImageView.
                if (photoView != null) {
                    TextView displayNameView =
                            (TextView) view.findViewById(R.id.screen_tab_contacts_item_textView_displayname);
                    displayNameView.setTypeface(ContactosActivity.palanq_regular);
                    displayNameView.setIncludeFontPadding(false);
                    displayNameView.setText(contact.getDisplayName());
                    // This second setTypeface replaces the palanq_regular one set just above, so
                    // display names use Palanquin-Medium.
                    displayNameView.setTypeface(Utils.getFont(this.mContext, "Palanquin-Medium.ttf"));

                    // The same listener goes on both the name and the country text, so tapping
                    // either opens the contact; the avatar and flag images have no listener.
                    OnItemClickListener item_listener = new OnItemClickListener(contact.getId(), contact.getDisplayName());
                    displayNameView.setOnClickListener(item_listener);
                    Bitmap photoBmp = contact.getPhoto(this.mContext);
                    // A contact without a photo gets the default avatar. Otherwise the photo is
                    // scaled to a 48 dp square, converted to pixels for this screen's density.
                    if (photoBmp == null)
                        photoView.setImageResource(R.drawable.avatar_48);
                    else
                        photoView.setImageBitmap(GraphicsUtils.getResizedBitmap(photoBmp,
                                GraphicsUtils.getSizeInPixel(myContext, 48),
                                GraphicsUtils.getSizeInPixel(myContext, 48)));
                    TextView companyNameView =
                            (TextView) view.findViewById(R.id.screen_tab_contacts_item_textView_country);
                    companyNameView.setTypeface(ContactosActivity.palanq_regular);
                    companyNameView.setIncludeFontPadding(false);
                    companyNameView.setText(contact.getCountryByLang());

                    companyNameView.setOnClickListener(item_listener);
                }
                ImageView flagImageView = (ImageView) view.findViewById(R.id.bandera);
                if (flagImageView != null) {
                    Bitmap photoBmp = contact.getFlag(myContext);
                    // Both branches set the image and the visibility, because a recycled row may
                    // still show the previous contact's flag. INVISIBLE hides the placeholder but
                    // still reserves its space in the row.
                    if (photoBmp == null) {
                        flagImageView.setImageResource(R.drawable.flag_unknown);
                        flagImageView.setVisibility(View.INVISIBLE);
                    } else {
                        flagImageView.setImageBitmap(GraphicsUtils.getResizedBitmap(photoBmp,
                                GraphicsUtils.getSizeInPixel(myContext, 48),
                                GraphicsUtils.getSizeInPixel(myContext, 48)));
                        flagImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
            return view;
        }
    }
}
