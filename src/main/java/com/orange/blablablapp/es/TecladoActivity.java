/*
 * Runs the phone keypad screen of a calling app: the user types a number, picks a country prefix,
 * sees the per-minute rate and how long their balance would last, then places the call. Typing
 * drives sendShortDtmfToNetwork, which asks the server for the rate on a worker thread and posts
 * UI updates back with runOnUiThread. That calculation reads mBalance, which getUserBalance fills
 * from another request started in onResume. The dial button goes through MakeCallFromRecientes,
 * which either uses a VoIP call screen (makeCall) or, when redPreferida is 0, dials an access
 * number from a local database after RegiusTask succeeds. Static fields and the shared DataStore
 * carry the current activity, call flags and language between this screen and others.
 */
package com.orange.blablablapp.es;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.norvanix.fpwcsapi.Norvanix;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hbb20.CountryCodePicker;
import com.orange.blablablapp.es.dao.RegiusDAO;
import com.orange.blablablapp.es.dialogs.QustomDialogBuilder;
import com.orange.blablablapp.es.dialogs.QustomDialogBuilderOKCancel;
import com.orange.blablablapp.es.dialpad.DTMFTwelveKeyDialer;
import com.orange.blablablapp.es.dialpad.DTMFTwelveKeyDialerView;
import com.orange.blablablapp.es.dialpad.DialerUtils;
import com.orange.blablablapp.es.fcm.MyNotificationdialog;
import com.orange.blablablapp.es.fcm.MyWebViewClient;
import com.orange.blablablapp.es.helper.DataBaseNumAccesoHelper;
import com.orange.blablablapp.es.model.Contact;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.FacebookUtils;
import com.orange.blablablapp.es.utils.Utils;

import es.zalridex.modumapi.models.http.Request;

import java.io.InputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the keypad tab; onCreate wires the widgets, onResume resets the rate display and
 * network choice, and the call paths share the redPreferida, remoteUri and mBalance fields.
 */
public class TecladoActivity extends AppCompatActivity {

    private static final String TAG = "TecladoActivity";

    /**
     * Request code used by makeCall; onRequestPermissionsResult only retries a call for this code,
     * so other codes (1111 from onCreate, MY_PERMISSIONS_CALL_PHONE) only get logged there.
     */
    private static final int permsRequestCode = 1112;

    /**
     * Preferred network: 0 sends MakeCallFromRecientes down the TDM path, any other value down the
     * VoIP path; onResume reloads it from preferences with a default of 1, and the on-screen
     * toggle changes only this in-memory copy.
     */
    private static int redPreferida;
    /**
     * Reset to true at the start of each rate lookup and set to false when the balance is missing
     * or does not cover the set-up or first-block charges.
     */
    private static boolean mTieneSaldoDisponible = true;
    /**
     * Set to the newest instance in the constructor, before onCreate, and used by dialogs,
     * database helpers and permission requests that need a Context outside the activity's own
     * methods.
     */
    public static Context myContext = null;
    /**
     * Points at the instance that last ran onCreate, so other code can reach the live keypad
     * screen.
     */
    public static TecladoActivity instance = null;

    CountryCodePicker countryCodePicker;
    ImageButton dialButton;
    EditText dtmfDialerField;
    ImageView imageView1;
    TextView creditsLeftTV ;
    TextView redlocalTV;
    TextView textViewCreditLabel;
    TextView textViewCredit;
    TextView textViewCostLabel;
    TextView textViewCost;

    Typeface palanq_regular;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Request code for CALL_PHONE when dialing the access number; onRequestPermissionsResult has
     * no branch for it, so after a grant the user has to start the call again.
     */
    public final static int MY_PERMISSIONS_CALL_PHONE = 2222;

    /**
     * Which panel currently fills mMainLayout; the load methods compare against it to skip
     * re-inflating the panel already shown.
     */
    private enum ViewType {
        ViewNone,
        ViewTrying,
        ViewInCall,
        ViewProxSensor,
        ViewTermwait
    }

    private RelativeLayout mMainLayout;
    /**
     * Starts as ViewNone (set in the constructor) and is updated only after a load method has
     * swapped the contents of mMainLayout.
     */
    private ViewType mCurrentView;
    private View mViewTrying;
    private View mViewInAudioCall;
    private View mViewProxSensor;
    private View mViewTermwait;
    private TextView mTvDuration;
    private TextView mTvInfo;
    private String mRemotePartyDisplayName;
    private String mRemotePartyPhoneNumber;
    private Bitmap mRemotePartyPhoto;
    private PowerManager.WakeLock mWakeLock;
    private PowerManager mPowerManager;
    private LayoutInflater mInflater;
    protected String mId;
    /**
     * Created and started in onCreate and stopped, closed and nulled in onDestroy; onResume reads
     * its mDialpadDigits, so it must exist before the first resume.
     */
    private DTMFTwelveKeyDialer mDialer;
    private BroadcastReceiver mBroadCastRecv;
    private MyProximitySensor mProxSensor = null;

    /**
     * Number remembered by makeCall so onRequestPermissionsResult can repeat the same call once
     * RECORD_AUDIO is answered.
     */
    private String remoteUri;

    /**
     * Kept in a field so the watcher can take itself off the field and put itself back while it
     * rewrites the text.
     */
    private TextWatcher listener;

    private WebView myWebView;

    /**
     * Increased for every rate lookup; results from an older lookup are not shown.
     */
    private int mRateRequestId = 0;

    /**
     * Stores this instance in myContext as soon as it is built and marks that no call panel is
     * loaded yet.
     */
    public TecladoActivity(){
        TecladoActivity.myContext = this;
        this.mCurrentView = ViewType.ViewNone;
    }

    /**
     * Handles a notification delivered to the already running activity: a non-empty "caption"
     * extra together with a "body" starting with "http" opens MyNotificationdialog, which gets the
     * layout ids for its URL, text, progress and web view areas.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if(extras != null && extras.getString("caption") != null && !extras.getString("caption").isEmpty()) {
            String body = intent.getStringExtra("body");
            try {
                if(intent.getStringExtra("body") != null && body != null && body.startsWith("http")) {
                    new MyNotificationdialog(this, R.style.NotificationDialogStyle, intent.getStringExtra("caption"), intent.getStringExtra("body"), intent.getStringExtra("content-type"), R.layout.notification_dialog, R.id.notification_dialog_rl_url, R.id.notification_dialog_rl_text, R.id.notification_dialog_rl_progress, R.id.notification_url_dialog_webview, R.id.notification_dialog_text_title, R.id.notification_dialog_text_desc, R.id.notification_dialog_text_btn, new MyWebViewClient(this,this));
                    // Drops the caption from the intent after the dialog is built, so the same
                    // intent cannot show the dialog a second time.
                    intent.putExtra("caption","");
                    intent.removeExtra("caption");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failures are reported to Crashlytics with an "Error_Notif_IA_" prefix so they
                // can be told apart from other recorded exceptions.
                FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Notif_IA_"+e.getLocalizedMessage()));
            }
        }
    }



    /**
     * Order matters here: the content view must be set before any findViewById, Norvanix.init
     * runs before any call work, and the default locale is set before initCountryPicker reads it
     * to pick the picker's language.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android 11 and later only the navigation bar colour is changed; older versions get
        // layout flags that let content draw behind the system bars, which the insets listener
        // below then compensates for.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.contact_background));
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        // Initialize norvanix
        Norvanix.init(this);
        Log.v(TAG,"TecladoActivity onCreate");

        try {
            // Firebase Analytics
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            SharedPreferences prefs = getSharedPreferences(
                    "com.orange.blablablapp.es", MODE_PRIVATE);
            // The language code defaults to "es": when the stored value is missing or empty it is
            // written back with commit, so every later start finds a value.
            DataStore.mIdioma = prefs.getString("idioma","");
            if(DataStore.mIdioma == null || DataStore.mIdioma.equals("")){
                DataStore.mIdioma = "es";
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("idioma","es");
                editor.commit();
            }
            // Applies the stored language both as the JVM default Locale and to the base context's
            // resources, so later getString calls and initCountryPicker use it.
            Locale locale = new Locale(DataStore.mIdioma);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_teclado);

        // Color icons in status bar
        Window window = getWindow();
        WindowInsetsControllerCompat windowInsetsControllerCompat = new WindowInsetsControllerCompat(window, window.getDecorView());
        windowInsetsControllerCompat.setAppearanceLightStatusBars(true);

        // Pads the root layout by the system bar insets so content is not hidden behind them, and
        // returns CONSUMED so child views do not apply the same insets again.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.screen_av_relativeLayout),(view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding( insets.left, insets.top,  insets.right,  insets.bottom);

            return WindowInsetsCompat.CONSUMED;
        });

        // Asks for call, audio and outgoing-call permissions up front under request code 1111,
        // which onRequestPermissionsResult only logs.
        String[]permissions = {
                Manifest.permission.CALL_PHONE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.PROCESS_OUTGOING_CALLS
        };

        Utils.hasPermissions(this,permissions,1111);


        // Published before the rest of the setup so other screens can reach this activity through
        // the static field.
        TecladoActivity.instance = this;

        mInflater = LayoutInflater.from(this);
        this.myWebView = (WebView) this.findViewById(R.id.webView);
        palanq_regular = ((BlablabAPP) getApplication()).getPalanquinRegular();
        // Init toolbar
        initToolbar();
        // Init group buttons (navigation bar)
        initNavigationBar();

        // dial button
        dialButton = (ImageButton) findViewById(R.id.dialButton);
        
        ImageButton promoButton = (ImageButton) findViewById(R.id.promoButton);
        // The promo button opens SettingsActivity with action "recarga" and closes this screen; it
        // only becomes visible when Utils.checkPromo returns true.
        promoButton.setOnClickListener(v -> {
            Intent intent = new Intent().setClass(TecladoActivity.this, SettingsActivity.class);
            intent.putExtra("action","recarga");
            startActivity(intent);
            finish();
        });
        // Promo activated ?
        if (Utils.checkPromo(TecladoActivity.this))
            promoButton.setVisibility(View.VISIBLE);

        // set font of digits
        dtmfDialerField = (EditText) findViewById(R.id.dtmfDialerField);
        dtmfDialerField.setTypeface(palanq_regular);
        dtmfDialerField.setIncludeFontPadding(false);
        // For analyzing pasted text
        listener = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters just inserted; for example pasting "600112233"
                // gives count 9 and runs the rate lookup straight away instead of waiting for key
                // presses.
                if (count > 2) {
                    Log.v("Keyboard","text was pasted: " +dtmfDialerField.getText().toString());
                    String number = dtmfDialerField.getText().toString();
                    if(!number.startsWith("+")){
                        // Replace newly entered edit text without listener
                        dtmfDialerField.removeTextChangedListener(listener);
                        dtmfDialerField.setText(number);
                        dtmfDialerField.addTextChangedListener(listener);
                    }
                    // Runs the same length-based lookup as a key press, using the field's current
                    // text.
                    sendShortDtmfToNetwork('+');
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        dtmfDialerField.addTextChangedListener(listener);

        // set font of labels
        redlocalTV = (TextView) findViewById(R.id.textViewRedLocal);
        redlocalTV.setTypeface(palanq_regular);
        redlocalTV.setIncludeFontPadding(false);

        creditsLeftTV = (TextView)findViewById(R.id.creditsLeftTV);
        creditsLeftTV.setTypeface(palanq_regular);
        creditsLeftTV.setIncludeFontPadding(false);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView1.setVisibility(View.INVISIBLE);

        textViewCreditLabel = (TextView) findViewById(R.id.textViewCreditLabel);
        textViewCreditLabel.setTypeface(palanq_regular);
        textViewCreditLabel.setIncludeFontPadding(false);

        textViewCredit = (TextView) findViewById(R.id.textViewCredit);
        textViewCredit.setTypeface(palanq_regular);
        textViewCredit.setIncludeFontPadding(false);

        textViewCostLabel = (TextView) findViewById(R.id.textViewCostLabel);
        textViewCostLabel.setTypeface(palanq_regular);
        textViewCostLabel.setIncludeFontPadding(false);
        textViewCostLabel.setVisibility(View.INVISIBLE);

        textViewCost = (TextView) findViewById(R.id.textViewCost);
        textViewCost.setTypeface(palanq_regular);
        textViewCost.setIncludeFontPadding(false);
        textViewCost.setText("");

        // View
        mMainLayout = (RelativeLayout) findViewById(R.id.screen_av_relativeLayout);

        // Register broadcast receiver
        IntentFilter intentFilter = new IntentFilter();
        registerReceiver(mBroadCastRecv, intentFilter);

        // Init country Picker view
        initCountryPicker();

        // Checks login and airplane mode before calling, each with its own dialog, and only then
        // builds the full number from the picker's country code.
        dialButton.setOnClickListener(v -> {
            SharedPreferences prefs = getSharedPreferences(
                    "com.orange.blablablapp.es", MODE_PRIVATE);
            prefs.getInt(
                    "com.orange.blablablapp.es.redpreferida", 1);

            String myusername = prefs.getString(
                    "com.orange.blablablapp.es.username", null);
            String mypassword = prefs.getString(
                    "com.orange.blablablapp.es.password", null);

            // Both username and password must be stored; if either is missing the user gets a
            // not-logged-in dialog and no call is attempted.
            if(myusername == null || mypassword == null){
                QustomDialogBuilder mQustomDialogBuilder = new QustomDialogBuilder(myContext)
                        .setTitle(myContext.getString(R.string.warning))
                        .setTitleColor("#000000").setDividerColor("#643e98").
                                setMessage(myContext.getString(R.string.usuarioNoLogado)).setCustomView(
                                R.layout.qustom_dialog_layout, myContext).setIcon(myContext.getResources()
                                .getDrawable(R.drawable.ic_launcher));
                mQustomDialogBuilder.setPositiveButton(getString(R.string.aceptar),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                mQustomDialogBuilder.show();
                return;
            }

            // Calls are refused in airplane mode with a dialog, before any network or SIM check in
            // MakeCallFromRecientes.
            if(Utils.isAirplaneMode(myContext)) {
                QustomDialogBuilder mQustomDialogBuilder = new QustomDialogBuilder(myContext)
                        .setTitle(myContext.getString(R.string.warning))
                        .setTitleColor("#000000").setDividerColor("#643e98").
                                setMessage(myContext.getString(R.string.llamadasnopermitidasModoAvion)).setCustomView(
                                R.layout.qustom_dialog_layout, myContext).setIcon(myContext.getResources()
                                .getDrawable(R.drawable.ic_launcher));
                mQustomDialogBuilder.setPositiveButton(getString(R.string.aceptar), (arg0, arg1) -> {
                });
                mQustomDialogBuilder.show();
                return;
            }

            // The number is always sent as "+" plus country code plus field text, e.g. code 34 and
            // "600112233" give "+34600112233"; MakeCallFromRecientes strips the prefix again.
            MakeCallFromRecientes("+" + countryCodePicker.getSelectedCountryCode() + dtmfDialerField.getText().toString());
        });


        // del button
        ImageButton deleteButton = (ImageButton) findViewById(R.id.deleteButton);
        // Deletes the last character; for example "6001122" becomes "600112", which drops below 7
        // digits, so the rate, cost and dial button are cleared and disabled.
        deleteButton.setOnClickListener(v -> {
            String text = dtmfDialerField.getText().toString();
            if (text.length() > 0) {
                text = text.substring(0, text.length() - 1);
                dtmfDialerField.setText(text);
            }
            // With the field empty, the network choice and credit panels are hidden as well as the
            // rate, just as on a long press.
            if (text.length() == 0) {
                try {
                    LinearLayout redpreferidaLYT = (LinearLayout) findViewById(R.id.redpreferidaLYT);
                    redpreferidaLYT.setVisibility(View.INVISIBLE);
                    creditsLeftTV.setVisibility(View.INVISIBLE);
                    textViewCost.setText("");
                    textViewCostLabel.setVisibility(View.INVISIBLE);
                    dialButton.setEnabled(false);
                    dialButton.setImageResource(R.drawable.green_call_icon_off);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            // Seven digits is the minimum for a rate lookup, so anything shorter must not keep
            // showing a rate or allow dialing.
            if (text.length() < 7) {
                creditsLeftTV.setText("");
                imageView1.setVisibility(View.INVISIBLE);
                textViewCost.setText("");
                textViewCostLabel.setVisibility(View.INVISIBLE);
                dialButton.setEnabled(false);
                dialButton.setImageResource(R.drawable.green_call_icon_off);
            }
            // Long numbers get a smaller font: more than 9 characters use size 25, otherwise 30,
            // the same rule used in sendShortDtmfToNetwork.
            if (text.length() > 9) {
                dtmfDialerField.setTextSize(25);
            } else {
                dtmfDialerField.setTextSize(30);
            }
        });
        // A long press clears the whole number and returns true so the click listener does not
        // also fire.
        deleteButton.setOnLongClickListener(v -> {
            dtmfDialerField.setText("");
            Log.v("","button long pressed --> ");
            try {
                LinearLayout redpreferidaLYT = (LinearLayout) findViewById(R.id.redpreferidaLYT);
                redpreferidaLYT.setVisibility(View.INVISIBLE);
                LinearLayout creditsLeftLYT = (LinearLayout) findViewById(R.id.creditsLeftLYT);
                creditsLeftTV.setVisibility(View.INVISIBLE);
                textViewCost.setText("");
                textViewCostLabel.setVisibility(View.INVISIBLE);
                dialButton.setEnabled(false);
                dialButton.setImageResource(R.drawable.green_call_icon_off);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return true;
        });

        // buy credit button
        ImageView btnCredit = (ImageView) findViewById(R.id.btnCredit);
        btnCredit.setOnClickListener(v -> onBuyCredit());

        textViewCost = (TextView) findViewById(R.id.textViewCost);

        // get current screen resolution
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        if (DataStore.DBG) {
            Log.d(DataStore.DBG_TAG, "Screen resolution: " + screenWidth + "x"
                    + screenHeight);
        }
        // this device has very low end screen resolution: make some changes to
        // the layout
        if (screenWidth <= 320 && screenHeight <= 480) {
            LinearLayout dialpadLayout = (LinearLayout) findViewById(R.id.dialpad_layout);
            if (dialpadLayout != null) {
                dialpadLayout.getLayoutParams().width = (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
                                getResources().getDisplayMetrics());
                dialpadLayout.getLayoutParams().height = (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 205,
                                getResources().getDisplayMetrics());
            }
            ImageButton star = (ImageButton) findViewById(R.id.star);
            ImageButton pound = (ImageButton) findViewById(R.id.pound);
            if (star != null) {
                star.setImageResource(R.drawable.dial_num_star_wht3);
            }
            if (pound != null) {
                pound.setImageResource(R.drawable.dial_num_pound_wht3);
            }

            dtmfDialerField.getLayoutParams().height = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                            getResources().getDisplayMetrics());
            dtmfDialerField.setTextSize(30);

            LinearLayout creditsLeftLYT = (LinearLayout) findViewById(R.id.creditsLeftLYT);
            creditsLeftLYT.getLayoutParams().height = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
                            getResources().getDisplayMetrics());

        }

        DTMFTwelveKeyDialerView dialerView = (DTMFTwelveKeyDialerView) findViewById(R.id.dtmf_twelve_key_dialer_view);

        // The dialer session is tied to this activity's lifecycle; onDestroy stops and closes it.
        mDialer = new DTMFTwelveKeyDialer(this, dialerView);
        mDialer.startDialerSession();

        // Optional "id" extra from the launching intent, kept for subclasses through the protected
        // field.
        mId = getIntent().getStringExtra("id");

        // Makes the hardware volume keys adjust the voice-call stream while this screen is in
        // front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        mMainLayout = (RelativeLayout) findViewById(R.id.screen_av_relativeLayout);

    }

    /**
     * Navigation tabs: a tab that becomes checked opens its activity and finishes this one; the
     * keypad tab has no branch, so checking it does nothing.
     */
    private CompoundButton.OnCheckedChangeListener btnNavBarOnCheckedChangeListener = (buttonView, isChecked) -> {
        if(isChecked) {
            if(buttonView.getId() == R.id.btnRegistros) {
                startActivity(new Intent(this, RecientesActivity.class));
                finish();
            }  else if (buttonView.getId() == R.id.btnFavoritos) {
                startActivity(new Intent(this, WinActivity.class));
                finish();
            }  else if (buttonView.getId() == R.id.btnContactos) {
                startActivity(new Intent(this, ContactosActivity.class));
                finish();
            } else if (buttonView.getId() == R.id.btnConfig) {
                startActivity(new Intent(this, SettingsActivity.class));
                finish();
            }
        }

    };

    /**
     * Gives each tab the shared listener and the app font, then checks the keypad tab; because
     * that tab has no navigation branch, checking it here does not leave the screen.
     */
    private void initNavigationBar() {
        // Set keyboard button
        RadioButton btnKeyboard = (RadioButton) findViewById(R.id.btnTeclado);
        btnKeyboard.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnKeyboard.setTypeface(palanq_regular);
        btnKeyboard.setIncludeFontPadding(false);


        // Set recents button
        RadioButton btnOneToMany = (RadioButton) findViewById(R.id.btnRegistros);
        btnOneToMany.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnOneToMany.setTypeface(palanq_regular);
        btnOneToMany.setIncludeFontPadding(false);

        // Set WIN Blabla button
        RadioButton btnWin = (RadioButton) findViewById(R.id.btnFavoritos);
        btnWin.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnWin.setTypeface(palanq_regular);
        btnWin.setIncludeFontPadding(false);

        // Set contacts button
        RadioButton btnContacts = (RadioButton) findViewById(R.id.btnContactos);
        btnContacts.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnContacts.setTypeface(palanq_regular);
        btnContacts.setIncludeFontPadding(false);

        // Set config button
        RadioButton btnConfig = (RadioButton) findViewById(R.id.btnConfig);
        btnConfig.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnConfig.setTypeface(palanq_regular);
        btnConfig.setIncludeFontPadding(false);

        // Initialize radio group
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        int id = ((RadioButton) findViewById(R.id.btnTeclado)).getId();
        radioGroup.check(id);
    }

    /**
     * Uses the layout's Toolbar as the action bar when present, hides the title text and shows the
     * custom view and home icon instead.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Show custom view
        this.getSupportActionBar().setDisplayShowCustomEnabled(true);
        // Hide title text
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // Add UP button
        getSupportActionBar().setHomeButtonEnabled(true);
        // Set Actionbar options
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

        TextView tvReco = (TextView) findViewById(R.id.recommend_text);
        tvReco.setTypeface(palanq_regular);
        tvReco.setIncludeFontPadding(false);

        TextView val = (TextView) findViewById(R.id.toolbar_title);
        val.setTypeface(palanq_regular);
        val.setIncludeFontPadding(false);
    }

    /**
     * Runs every time the screen returns: re-selects the keypad tab, clears typed digits,
     * refreshes the balance, resets the rate display and network choice, and finally redirects to
     * the recents screen if a call just ended.
     */
    @Override
    protected void onResume() {
        Log.v(DataStore.DBG_TAG, "TecladoActivity: onResume()...");
        super.onResume();

        try{
            // Set keyboard button is checked
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
            int id = ((RadioButton) findViewById(R.id.btnTeclado)).getId();
            radioGroup.check(id);
            ((RadioButton) findViewById(R.id.btnTeclado)).setTextColor(Utils.getColor(this, R.color.white));
            // Clears any number left from before so the rate display, reset just below, matches an
            // empty field.
            mDialer.mDialpadDigits.setText("");

            //change the title
            LayoutInflater inflator = this.getLayoutInflater();
            View actionBarView = inflator.inflate(R.layout.actionbar, null);
            TextView titleView = (TextView) actionBarView.findViewById(R.id.actionbar_textview);
            titleView.setText(this.getString(R.string.tab2));

            // Starts the background balance request whose result later feeds the time-left
            // calculation in sendShortDtmfToNetwork.
            getUserBalance();
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            // Until a new number is typed no rate is known, so the dial button starts disabled and
            // the rate widgets hidden.
            LinearLayout redpreferidaLYT = (LinearLayout) findViewById(R.id.redpreferidaLYT);
            redpreferidaLYT.setVisibility(View.INVISIBLE);
            dialButton.setEnabled(false);
            dialButton.setImageResource(R.drawable.green_call_icon_off);
            creditsLeftTV.setVisibility(View.INVISIBLE);
            textViewCost.setText("");
            textViewCostLabel.setVisibility(View.INVISIBLE);
            SharedPreferences prefs = getSharedPreferences(
                    "com.orange.blablablapp.es", MODE_PRIVATE);
            // Default 1 means the internet option is shown when nothing has been saved; 0 shows
            // the mobile-network option.
            redPreferida = prefs.getInt(
                    "com.orange.blablablapp.es.redpreferida", 1);
            ImageView btnRedMovil = (ImageView) findViewById(R.id.btnredlocal);
            if (redPreferida == 0){
                btnRedMovil.setImageResource(R.drawable.ic_red_local_pressed);
                redlocalTV.setText(getString(R.string.botonRedMovil));
            }else{
                btnRedMovil.setImageResource(R.drawable.ic_wifi_pressed);
                redlocalTV.setText(getString(R.string.botonRedInternet));
            }

            // Toggles redPreferida between 1 and 0 and updates the icon and label; the choice
            // lasts only until the next onResume reloads it from preferences.
            View.OnClickListener switchRedUI = v -> {
                //Red preferida
                if (redPreferida == 1){
                    redPreferida = 0;
                    ImageView btnRedLocal = (ImageView) findViewById(R.id.btnredlocal);
                    btnRedLocal.setImageResource(R.drawable.ic_red_local_pressed);
                    redlocalTV.setText(getString(R.string.botonRedMovil));
                }else{
                    redPreferida = 1;
                    ImageView btnRedWifi = (ImageView) findViewById(R.id.btnredlocal);
                    btnRedWifi.setImageResource(R.drawable.ic_wifi_pressed);
                    redlocalTV.setText(getString(R.string.botonRedInternet));
                }
            };

            // Forces the internet option (redPreferida 1) and sets the wifi and local icons to
            // match.
            View.OnClickListener switchRedMovil = v -> {
                SharedPreferences prefs1 = getSharedPreferences(
                        "com.orange.blablablapp.es", MODE_PRIVATE);
                prefs1.getInt(
                        "com.orange.blablablapp.es.redpreferida", 1);
                ImageButton btnredwifi = (ImageButton) findViewById(R.id.btnredwifi);
                redPreferida = 1;
                btnredwifi.setBackgroundResource(R.drawable.ic_wifi_pressed);
                ImageView btnRedLocal = (ImageView) findViewById(R.id.btnredlocal);
                btnRedLocal.setImageResource(R.drawable.ic_red_local);
            };

            // The network toggles only get click listeners when DataStore.na starts with "both";
            // otherwise the displayed option cannot be changed here.
            if (DataStore.na.startsWith( "both" )) {
                ImageView btnRedLocal = (ImageView) findViewById(R.id.btnredlocal);
                btnRedLocal.setOnClickListener(switchRedUI);
                redlocalTV.setOnClickListener(switchRedUI);
                try{
                    TextView redWifiTV = (TextView) findViewById(R.id.textViewRedWifi);
                    ImageButton btnRedWifi = (ImageButton) findViewById(R.id.btnredwifi);
                    btnRedWifi.setOnClickListener(switchRedMovil);
                    redWifiTV.setOnClickListener(switchRedMovil);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        boolean sip_call_end = false;
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            Log.v("TecladoActivity","Extras not null");
            sip_call_end = extras.getBoolean("sip_call_end");
        }
        Log.v("TecladoActivity","TecladoActivity sip_call_end " + sip_call_end + " just_call " + DataStore.just_call + " " + DataStore.counter_just_call);

        // A hang-up flag from either call type is cleared first, so the redirect below happens
        // only once per ended call.
        if ((DataStore.hangup_sip_call == true) || (DataStore.hangup_tdm_call == true)) {
            DataStore.hangup_sip_call = false;
            DataStore.hangup_tdm_call = false;

            SharedPreferences prefs = getSharedPreferences(
                    "com.orange.blablablapp.es", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The "first_call_done" event goes to FacebookUtils only on the first ended call; the
            // saved flag stops it from being sent again.
            boolean first_call_done = prefs.getBoolean("first_call_done",false);
            if(!first_call_done){
                FacebookUtils.sendEvent("first_call_done", this);
                editor.putBoolean("first_call_done",true);
                editor.commit();
            }

            // After a call the user is sent to the recents screen with "rate_call" set, and this
            // screen is finished.
            Intent myIntent = new Intent(this, RecientesActivity.class);
            myIntent.putExtra("rate_call", true);
            startActivity(myIntent);
            finish();

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the app as in the foreground whenever this screen becomes visible.
        DataStore.appInBckg = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Releases what onCreate and calls acquired: the receiver if registered, the wake lock if
     * held, and the dialer session, which is also nulled.
     */
    @Override
    protected void onDestroy() {
        if (DataStore.DBG) {
            Log.v(TAG,"TecladoActivity onDestroy");
        }

        super.onDestroy();

        // Unregister broadcast receivers
        if (mBroadCastRecv != null){
            unregisterReceiver(mBroadCastRecv);
            mBroadCastRecv = null;
        }
        // Release wakelock
        if (mWakeLock != null && mWakeLock.isHeld() == true) {
            mWakeLock.release();
        }
        mWakeLock = null;

        // Stop listening to dialer events
        mDialer.stopDialerSession();
        mDialer.closeDialer(false);
        mDialer = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home icon opens an external web page in a browser, and the event still falls through
        // to the superclass.
        if (id == android.R.id.home ) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.voipdialer.example"));
            startActivity(intent);
        }
        if (id == R.id.action_settings)
            return true;
        return super.onOptionsItemSelected(item);
    }

    /**
     * Updates the rate panel for the number now in the field; the character argument is not read.
     * Lengths of 7 or more start a server lookup, 6 and 4 clear the rate, and the font size is
     * adjusted for every length. Always returns true.
     */
    public boolean sendShortDtmfToNetwork(char c) {

        if (DataStore.DBG) {
            Log.v(DataStore.DBG_TAG, "sendShortDtmfToNetwork()...");
        }

        try{
            LinearLayout redpreferidaLYT = (LinearLayout) findViewById(R.id.redpreferidaLYT);
            redpreferidaLYT.setVisibility(View.VISIBLE);
            LinearLayout creditsLeftLYT = (LinearLayout) findViewById(R.id.creditsLeftLYT);
            creditsLeftLYT.setVisibility(View.VISIBLE);

            creditsLeftTV.setVisibility(View.VISIBLE);

            String phone = dtmfDialerField.getText().toString();
            final int requestId = ++mRateRequestId;

            // For the first digit the field text is set to itself, with no lookup.
            if (phone.length() == 1){
                if (DataStore.DBG) {
                    Log.d(DataStore.DBG_TAG, "TecladoActivity.sendShortDtmfToNetwork: First digit pressed");
                }
                dtmfDialerField.setText(phone);
            }else{
                // The lookup runs on a plain thread because it makes a network request; every
                // widget change inside it is posted with runOnUiThread.
                if (phone.length() >= 7){
                    new Thread(){
                        public void run(){
                            try {
                                String currency;
                                mTieneSaldoDisponible = true;
                                String number = phone;
                                // Strips one international prefix so the server gets digits only:
                                // "0033612345678" becomes "33612345678", "+33..." loses its plus,
                                // and "011..." loses three characters.
                                if (number.startsWith("00")){
                                    number = number.substring(2);
                                }else if (number.startsWith("+")){
                                    number = number.replace("+","");
                                }else if (number.startsWith("011")){
                                    number = number.substring(3);
                                }

                                SharedPreferences prefs = getSharedPreferences(
                                        "com.orange.blablablapp.es", MODE_PRIVATE);
                                currency = prefs.getString(
                                        "com.orange.blablablapp.es.currency",
                                        "EUR");

                                // The request's destination is the picker's country code followed
                                // by the stripped number, e.g. "34" plus "600112233", with the
                                // language and the stored currency (default "EUR").
                                String country_code = countryCodePicker.getSelectedCountryCode();

                                JSONObject js = new JSONObject();
                                js.put("dst_number",country_code + number);
                                js.put("lang",DataStore.mIdioma);
                                js.put("currency",currency);
                                Object o = Request.postRequest("/lua/voip_blabla/rates/rate_for_dst_num",js,"utf-8");

                                // No response from the request leaves the user with no rate and a
                                // disabled dial button.
                                if (o == null){
                                    Runnable showSalirLlamada = () -> {
                                        if (requestId != mRateRequestId) return;
                                        LinearLayout creditsLeftLYT = (LinearLayout) findViewById(R.id.creditsLeftLYT);
                                        creditsLeftTV.setText("");
                                        imageView1.setVisibility(View.INVISIBLE);
                                        textViewCost.setText("");
                                        textViewCostLabel.setVisibility(View.INVISIBLE);
                                        dialButton.setEnabled(false);
                                        dialButton.setImageResource(R.drawable.green_call_icon_off);
                                    };
                                    runOnUiThread(showSalirLlamada);
                                } else {
                                    JSONObject jso = (JSONObject)o;
                                    String res = jso.optString("res");
                                    // Each entry of "rates" is processed in turn and posts its own
                                    // display update, so with several entries the last one is what
                                    // stays on screen.
                                    if(res.equalsIgnoreCase("OK")){
                                        JSONArray rates = jso.optJSONArray("rates");
                                        if (rates == null) return;
                                        for(int index = 0, count = rates.length(); index < count; ++index) {
                                            try {
                                                JSONObject jSONObject = rates.getJSONObject(index);
                                                final String rate = jSONObject.optString("rate");
                                                final String set_up_fee = jSONObject.optString("set_up_fee");
                                                String initblock = jSONObject.optString("initblock");
                                                String billingblock = jSONObject.optString("billingblock");

                                                long hours_call = 0;
                                                long minutes_call = 0;
                                                long seconds_call = 0;
                                                long current_seconds = 0;

                                                // No balance known: treat it as zero
                                                if (mBalance == null || mBalance.isEmpty()) {
                                                    mBalance = "0.0";
                                                    mTieneSaldoDisponible = false;
                                                }
                                                Double tiempo_saldo = Double.parseDouble(mBalance);
                                                Double tarifa_minuto = Double.parseDouble(rate);
                                                Double tarifa_base = Double.parseDouble(set_up_fee);

                                                // A balance equal to or below the set-up fee counts
                                                // as no available balance, though the time is still
                                                // computed below.
                                                if (tiempo_saldo - tarifa_base <= 0) {
                                                    // Not enough balance
                                                    mTieneSaldoDisponible = false;
                                                }

                                                // Minutes left = (balance − set-up fee) / per-minute
                                                // rate, for example balance "10.5", fee "0.5", rate
                                                // "0.25" gives (10.5 − 0.5) / 0.25 = 40 minutes;
                                                // when the balance does not exceed the fee, no time
                                                // is left.
                                                if (tiempo_saldo > tarifa_base) {
                                                    tiempo_saldo -= tarifa_base;
                                                    tiempo_saldo /= tarifa_minuto;
                                                } else {
                                                    tiempo_saldo = 0.0;
                                                }
                                                tiempo_saldo *= 60;
                                                // hh:mm:ss
                                                hours_call   = (long) (tiempo_saldo / 3600.0);
                                                current_seconds = (long) (tiempo_saldo % 3600);
                                                minutes_call = current_seconds / 60;
                                                seconds_call = current_seconds % 60;

                                                String duracionLlamada;
                                                duracionLlamada = "" + String.format("%02d h. %02d m. %02d s. ", hours_call, minutes_call, seconds_call);

                                                String msg;

                                                // Either block of "60" means billing by whole
                                                // minutes, so the user is also shown a dialog with
                                                // the tariff wording for that case.
                                                if (initblock.equals("60") || (billingblock.equals("60"))){
                                                    if(initblock.startsWith("60")){
                                                        // Less than one whole minute of talk time in all
                                                        // zeroes the displayed time.
                                                        if (tiempo_saldo < 60) {
                                                            hours_call = 0;
                                                            minutes_call = 0;
                                                            seconds_call = 0;
                                                        }

                                                        duracionLlamada = "" + String.format("%02d h. %02d m. %02d s. ", hours_call, minutes_call, seconds_call);

                                                        // The connection price shown is set-up fee minus
                                                        // rate, e.g. fee "0.5" and rate "0.25" give 0.25.
                                                        Double precioConexion = Double.parseDouble(set_up_fee) - Double.parseDouble(rate);
                                                        msg = String.format(TecladoActivity.this.getString(R.string.tarifastext_initblock_60_billingblock_1),precioConexion.toString(),currency,rate,currency,rate,currency);

                                                        tiempo_saldo = Double.parseDouble(mBalance);
                                                        tarifa_base  = Double.parseDouble(rate);
                                                        tarifa_minuto = Double.parseDouble(set_up_fee);

                                                        // In this branch the balance must cover the set-up
                                                        // fee and one rate block together, e.g. 0.6 − 0.5 −
                                                        // 0.25 < 0 marks the balance unavailable.
                                                        if ((tiempo_saldo - tarifa_minuto - tarifa_base) < 0 ){
                                                            // Not enough balance
                                                            mTieneSaldoDisponible = false;
                                                        }

                                                    } else {
                                                        // Here seconds are dropped from the time, and the
                                                        // balance only has to cover the set-up fee.
                                                        seconds_call = 0;

                                                        duracionLlamada = "" + String.format("%02d h. %02d m. %02d s. ", hours_call, minutes_call, seconds_call);

                                                        msg = String.format(TecladoActivity.this.getString(R.string.tarifastext_initblock_1_billingblock_60),set_up_fee,currency,rate,currency);

                                                        tiempo_saldo = Double.parseDouble(mBalance);
                                                        tarifa_base  = Double.parseDouble(rate);
                                                        tarifa_minuto = Double.parseDouble(set_up_fee);
                                                        if ((tiempo_saldo - tarifa_minuto) < 0 ){
                                                            // Not enough balance
                                                            mTieneSaldoDisponible = false;
                                                        }

                                                    }
                                                    Runnable showMsg = () -> {
                                                        if (requestId != mRateRequestId) return;
                                                        try {
                                                            QustomDialogBuilder mQustomDialogBuilder = new QustomDialogBuilder(myContext)
                                                                    .setTitle(myContext.getString(R.string.warning))
                                                                    .setTitleColor("#000000").setDividerColor("#643e98").
                                                                            setMessage(msg).setCustomView(
                                                                            R.layout.qustom_dialog_layout, myContext).setIcon(myContext.getResources()
                                                                            .getDrawable(R.drawable.ic_launcher));
                                                            mQustomDialogBuilder.setPositiveButton(TecladoActivity.this.getString(R.string.aceptar),new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface arg0, int arg1) {

                                                                }
                                                            });
                                                            mQustomDialogBuilder.show();
                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                        }
                                                    };
                                                    runOnUiThread(showMsg);
                                                }

                                                final String finalDuracion = duracionLlamada;
                                                final String finalNumber = number;
                                                // Shows the computed time, enables the dial button
                                                // and shows the cost; final copies are taken because
                                                // the lambda runs later on the UI thread.
                                                Runnable showRate = () -> {
                                                    if (requestId != mRateRequestId) return;
                                                    try {

                                                        LinearLayout creditsLeftLYT = (LinearLayout) findViewById(R.id.creditsLeftLYT);
                                                        creditsLeftLYT.setVisibility(View.VISIBLE);
                                                        creditsLeftTV.setText(finalDuracion);
                                                        imageView1.setVisibility(View.VISIBLE);
                                                        dialButton.setEnabled(true);
                                                        dialButton.setImageResource(R.drawable.green_call_icon);

                                                        try {
                                                            // Works as a check only: the number's country name
                                                            // from Utils.getCountryByPhone, with spaces turned
                                                            // into dashes, must match a flag asset under
                                                            // "flags/", otherwise the dial button is disabled
                                                            // again.
                                                            String offset = Utils.getCountryByPhone(finalNumber, myContext)[0];
                                                            String countryName = (offset + ".png").replaceAll("\\s+", "-").replaceAll(" ", "-");
                                                            try (InputStream flagStream = myContext.getAssets().open("flags/" + countryName)) {
                                                                Drawable.createFromStream(flagStream, null);
                                                            }

                                                        }catch (Exception e){
                                                            dialButton.setEnabled(false);
                                                            dialButton.setImageResource(R.drawable.green_call_icon_off);
                                                        }

                                                        SharedPreferences prefs1 = getSharedPreferences(
                                                                "com.orange.blablablapp.es", MODE_PRIVATE);
                                                        String currencySymbol = prefs1.getString(
                                                                "com.orange.blablablapp.es.currency",
                                                                "EUR");
                                                        currencySymbol = Utils.getCurrencySymbol(currencySymbol) + "/" + "min";
                                                        // The rate is shown with four decimals and a
                                                        // per-minute unit, e.g. "0.25" becomes "0.2500"
                                                        // followed by the currency symbol and "/min".
                                                        textViewCost.setText(String.format("%.4f",Float.parseFloat(rate)) + " " + currencySymbol);
                                                        textViewCostLabel.setVisibility(View.VISIBLE);

                                                        ImageView btnPublicidadCreditos = (ImageView) findViewById(R.id.imageView1);
                                                        btnPublicidadCreditos.setVisibility(View.VISIBLE);
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                };
                                                runOnUiThread(showRate);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }else if(res.equalsIgnoreCase("KO")){
                                        Log.v("User register Exception","register return null");
                                        Runnable showSalirLlamada = () -> {
                                            if (requestId != mRateRequestId) return;
                                            try {
                                                LinearLayout creditsLeftLYT = (LinearLayout) findViewById(R.id.creditsLeftLYT);
                                                creditsLeftLYT.setVisibility(View.VISIBLE);
                                                creditsLeftTV.setText("");
                                                imageView1.setVisibility(View.INVISIBLE);
                                                textViewCost.setText("");
                                                textViewCostLabel.setVisibility(View.INVISIBLE);
                                                ImageView btnPublicidadCreditos = (ImageView) findViewById(R.id.imageView1);
                                                btnPublicidadCreditos.setVisibility(View.VISIBLE);
                                                dialButton.setEnabled(false);
                                                dialButton.setImageResource(R.drawable.green_call_icon_off);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        };
                                        runOnUiThread(showSalirLlamada);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();

                } else if (phone.length() < 7 && phone.length() > 5){

                    creditsLeftTV.setText("");
                    imageView1.setVisibility(View.INVISIBLE);
                    textViewCost.setText("");
                    textViewCostLabel.setVisibility(View.INVISIBLE);
                    dialButton.setEnabled(false);
                    dialButton.setImageResource(R.drawable.green_call_icon_off);

                } else if (phone.length() < 5 && phone.length() > 3){

                    if (phone.startsWith("00") || phone.startsWith("+") || phone.startsWith("011")){
                        creditsLeftTV.setText("");
                        imageView1.setVisibility(View.INVISIBLE);
                        textViewCost.setText("");
                        textViewCostLabel.setVisibility(View.INVISIBLE);
                        dialButton.setEnabled(false);
                        dialButton.setImageResource(R.drawable.green_call_icon_off);

                    } else {
                        creditsLeftLYT.setVisibility(View.VISIBLE);
                        ImageView btnPublicidadCreditos = (ImageView) findViewById(R.id.imageView1);
                        btnPublicidadCreditos.setVisibility(View.INVISIBLE);
                        creditsLeftTV.setText("");
                        imageView1.setVisibility(View.INVISIBLE);
                        textViewCost.setText("");
                        textViewCostLabel.setVisibility(View.INVISIBLE);
                        dialButton.setEnabled(false);
                        dialButton.setImageResource(R.drawable.green_call_icon_off);
                    }
                }
            }

            // Same size rule as the delete button: more than 9 characters use size 25, otherwise
            // 30.
            if (phone.length() > 9){
                dtmfDialerField.setTextSize(25);
            }else{
                dtmfDialerField.setTextSize(30);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Proximity listener: a reading of 0 counts as near and covers the screen with the lock panel,
     * any other reading re-enables the home button.
     */
    private class MyProximitySensor implements SensorEventListener {
        private final SensorManager mSensorManager;
        private Sensor mSensor;

        public MyProximitySensor() {
            if (DataStore.DBG) {
                Log.d(DataStore.DBG_TAG, "TecladoActivity.MyProximitySensor(): Initialize proximity sensor");
            }
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mSensor = null;
        }

        /**
         * Does nothing when there is no sensor service or when it is already started; registers
         * only if the device has a proximity sensor.
         */
        public void start() {
            if (mSensorManager == null || mSensor != null){
                return;
            }

            if (DataStore.DBG) {
                Log.d(DataStore.DBG_TAG, "TecladoActivity.MyProximitySensor(): Start proximity sensor");
            }

            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            if (mSensor != null)
                mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            try {
                // Near disables the home button and loads the lock panel; far re-enables home but
                // leaves whatever panel is loaded.
                if (event.values[0] == 0) {
                    if (DataStore.DBG) {
                        Log.d(DataStore.DBG_TAG, "TecladoActivity.MyProximitySensor.onSensorChanged(): NEAR");
                    }
                    getSupportActionBar().setHomeButtonEnabled(false);
                    loadProxSensorView();
                } else {
                    if (DataStore.DBG) {
                        Log.d(DataStore.DBG_TAG, "TecladoActivity.MyProximitySensor.onSensorChanged(): FAR");
                    }
                    getSupportActionBar().setHomeButtonEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    }

    public void onDialerClose() {
        if (DataStore.DBG) {
            Log.v(TAG, "onDialerClose()...");
        }

    }

    public boolean okToDialDTMFTones() {
        return true;
    }

    /**
     * Opens the VoIP call screen with the number as "MSISDN" once Utils.hasPermissions reports
     * RECORD_AUDIO; remoteUri is stored first so the permission callback can repeat the call.
     */
    public boolean makeCall(String remoteUri) {
        this.remoteUri = remoteUri;

        if (Utils.hasPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO}, permsRequestCode)) {
            Intent intent = new Intent(TecladoActivity.myContext, CallingActivity.class);
            intent.putExtra("MSISDN", remoteUri);
            startActivity(intent);
        }
        return false;
    }

    /**
     * Only the request from makeCall is handled: a grant repeats the call with the stored
     * remoteUri, a denial shows a dialog whose allow button tries makeCall again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permsRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                makeCall(remoteUri);
            } else {
                // The denial dialog offers a second chance: disallow does nothing, allow goes back
                // through makeCall and its permission check.
                QustomDialogBuilder mQustomDialogBuilder = new QustomDialogBuilder(TecladoActivity.myContext)
                        .setTitleColor("#000000").setDividerColor("#643e98").setMessage(
                                this.getString(R.string.permissions_wifi_title))
                        .setCustomView(R.layout.qustom_dialog_layout, TecladoActivity.myContext)
                        .setTitle("Blablablapp").setIcon(TecladoActivity.myContext.getResources().
                                getDrawable(R.drawable.ic_launcher));

                mQustomDialogBuilder.setNegativeButton(getString(R.string.permissions_wifi_disallow),null);
                mQustomDialogBuilder.setPositiveButton(getString(R.string.permissions_wifi_allow),(arg0, arg1) ->
                        makeCall(remoteUri));
                mQustomDialogBuilder.show();
            }
        } else {
            Log.v(TAG,"RequestCode: " +requestCode);
        }
    }

    /**
     * Skips the work when the in-call panel is already shown, unless forceReinflate is set.
     */
    private void loadInCallView(boolean forceReinflate) {
        if (this.mCurrentView == ViewType.ViewInCall && !forceReinflate) {
            return;
        }

        if (DataStore.DBG) {
            Log.d(DataStore.DBG_TAG, "TecladoActivity.loadInCallView()");
        }
        loadInCallAudioView();
    }

    /**
     * Shows the in-call panel: the view is inflated once and cached, then re-bound to the info,
     * hang-up and duration widgets each time, and placed as the only child of mMainLayout.
     */
    private void loadInCallAudioView() {
        if (DataStore.DBG) {
            Log.d(DataStore.DBG_TAG, "TecladoActivity.loadInCallAudioView()");
        }
        // Load (cache) view
        if (mViewInAudioCall == null) {
            mViewInAudioCall = mInflater.inflate(R.layout.view_call_incall_audio, null);

            // Load keyboard
            loadKeyboard(mViewInAudioCall);
        }

        // Get widget for updating info panel
        mTvInfo = (TextView) mViewInAudioCall.findViewById(R.id.view_call_incall_audio_textView_info);

        // Get Widgets
        final ImageButton ibHangUp = (ImageButton) mViewInAudioCall.findViewById(R.id.view_call_incall_audio_imageButton_hang);
        final ImageView ivAvatar = (ImageView) mViewInAudioCall.findViewById(R.id.view_call_incall_audio_imageView_avatar);
        mTvDuration = (TextView) mViewInAudioCall.findViewById(R.id.view_call_incall_audio_textView_duration);

        // Hang-up taps are ignored while DataStore.near is true, so a face against the screen
        // cannot end the call.
        ibHangUp.setOnClickListener(v -> {
            if(!DataStore.near){
                DataStore.hangup_sip_call = true;
                hangUpCall();
            }
        });

        final ImageView speakerButton = (ImageView) mViewInAudioCall.findViewById(R.id.speakerButton);
        final ImageView microButton = (ImageView) mViewInAudioCall.findViewById(R.id.microButton);
        final ImageView dialerButton = (ImageView) mViewInAudioCall.findViewById(R.id.dialerButton);

        speakerButton.setOnClickListener(v -> {
        });

        microButton.setOnClickListener(v -> {
        });

        dialerButton.setOnClickListener(v -> {
        });

        try {
            getContentResolver();
            Uri u = ContactsContract.Contacts.CONTENT_URI;

            Contact mContact = null;
            mContact.getContactID();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mRemotePartyPhoto != null) {
                ivAvatar.setImageBitmap(mRemotePartyPhoto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shows the calling text until other code updates mTvInfo.
        this.mTvInfo.setText(this.getString(R.string.llamando));

        // Refresh views
        mMainLayout.removeAllViews();
        mMainLayout.addView(mViewInAudioCall);

        // Update current view
        mCurrentView = ViewType.ViewInCall;
    }

    /**
     * Replaces the main layout with the lock panel, inflated once and cached; the early return
     * avoids re-adding it on every near reading.
     */
    private void loadProxSensorView() {
        if (mCurrentView == ViewType.ViewProxSensor) {
            return;
        }

        if (DataStore.DBG) {
            Log.d(DataStore.DBG_TAG, "loadProxSensorView()");
        }

        try {
        if (mViewProxSensor == null) {
            mViewProxSensor = mInflater.inflate(R.layout.view_lock_incall, null);
        }

        // Refresh views
        mMainLayout.removeAllViews();
        mMainLayout.addView(mViewProxSensor);

        // Update current view
        mCurrentView = ViewType.ViewProxSensor;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static boolean isInCall() {
        return false;
    }

    private boolean hangUpCall() {
                return false;
    }

    /**
     * Binds the twelve keys with their digit, letter labels and index (0 to 9, 10 for star, 11 for
     * sharp); each key has its own try so a missing button does not stop the others.
     */
    private void loadKeyboard(View v) {
        try {
            DialerUtils.setDialerTextButton(v.findViewById(R.id.view_dialer_buttons_0), "0", "+", 0, mOnKeyboardClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DialerUtils.setDialerTextButton(v.findViewById(R.id.view_dialer_buttons_1), "1", "", 1, mOnKeyboardClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DialerUtils.setDialerTextButton(v.findViewById(R.id.view_dialer_buttons_2), "2", "ABC", 2, mOnKeyboardClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DialerUtils.setDialerTextButton(v.findViewById(R.id.view_dialer_buttons_3), "3", "DEF", 3, mOnKeyboardClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DialerUtils.setDialerTextButton(v.findViewById(R.id.view_dialer_buttons_4), "4", "GHI", 4, mOnKeyboardClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DialerUtils.setDialerTextButton(v.findViewById(R.id.view_dialer_buttons_5), "5", "JKL", 5, mOnKeyboardClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DialerUtils.setDialerTextButton(v.findViewById(R.id.view_dialer_buttons_6), "6", "MNO", 6, mOnKeyboardClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DialerUtils.setDialerTextButton(v.findViewById(R.id.view_dialer_buttons_7), "7", "PQRS", 7, mOnKeyboardClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DialerUtils.setDialerTextButton(v.findViewById(R.id.view_dialer_buttons_8), "8", "TUV", 8, mOnKeyboardClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DialerUtils.setDialerTextButton(v.findViewById(R.id.view_dialer_buttons_9), "9", "WXYZ", 9, mOnKeyboardClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DialerUtils.setDialerTextButton(v.findViewById(R.id.view_dialer_buttons_star), "*", "", 10, mOnKeyboardClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            DialerUtils.setDialerTextButton(v.findViewById(R.id.view_dialer_buttons_sharp), "#", "", 11, mOnKeyboardClickListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener mOnKeyboardClickListener = v -> {
    };

    /**
     * Shows a dialog on the UI thread: when roaming only an information dialog is shown; otherwise
     * an OK/Cancel dialog with the given text, where OK strips the number's international prefix
     * and calls makeCall, the VoIP path.
     */
    private void showOKCancelPopupMessage(final Context ctx, String text, final String numAcceso) {
        runOnUiThread(() -> {
            // Roaming is checked again here, so even when the caller passes its own text the user
            // only gets the roaming notice while roaming.
            if (Utils.isRoaming(myContext)){
                try {
                    QustomDialogBuilder mQustomDialogBuilder = new QustomDialogBuilder(myContext)
                            .setTitle(myContext.getString(R.string.warning))
                            .setTitleColor("#000000").setDividerColor("#643e98").
                                    setMessage(myContext.getString(R.string.noesposibletregroaming)).setCustomView(
                                    R.layout.qustom_dialog_layout, myContext).setIcon(myContext.getResources()
                                    .getDrawable(R.drawable.ic_launcher));
                    mQustomDialogBuilder.setPositiveButton(getString(R.string.aceptar),(arg0, arg1) -> {
                    });
                    mQustomDialogBuilder.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    QustomDialogBuilderOKCancel mQustomDialogBuilder = new QustomDialogBuilderOKCancel(ctx)
                            .setTitle(ctx.getString(R.string.warning))
                            .setTitleColor("#000000").setDividerColor("#643e98").
                                    setMessage(text).setCustomView(
                                    R.layout.qustom_dialog_layout, ctx).setIcon(ctx.getResources()
                                    .getDrawable(R.drawable.ic_launcher));
                    mQustomDialogBuilder.setPositiveButton(ctx.getString(R.string.aceptar),(dialog, id) -> {

                        // Prefix stripping as in the rate lookup, e.g. "+34600112233" becomes
                        // "34600112233" before makeCall.
                        String phone = numAcceso;
                        if (phone.startsWith("00")){
                            phone = phone.substring(2);
                        }else if (phone.startsWith("+")){
                            phone = phone.replace("+","");
                        }else if (phone.startsWith("011")){
                            phone = phone.substring(3);
                        }

                        makeCall("" +phone);

                    });

                    mQustomDialogBuilder.setNegativeButton(ctx.getString(R.string.cancelar),(dialog, id) -> {
                    });
                    mQustomDialogBuilder.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * OK/Cancel dialog where OK, for a logged-in user, picks an access number from the local
     * database and dials it with the typed number appended through the system telecom package.
     */
    private void showOKCancelCallMiRedPopupMessage(final Context ctx, String text, final String numAcceso) {
        runOnUiThread(() -> {
            try {
                QustomDialogBuilderOKCancel mQustomDialogBuilder = new QustomDialogBuilderOKCancel(ctx)
                        .setTitle(ctx.getString(R.string.warning))
                        .setTitleColor("#000000").setDividerColor("#643e98").
                                setMessage(text).setCustomView(
                                R.layout.qustom_dialog_layout, ctx).setIcon(ctx.getResources()
                                .getDrawable(R.drawable.ic_launcher));

                mQustomDialogBuilder.setPositiveButton(ctx.getString(R.string.aceptar),(dialog, id) -> {

                    try {
                        SharedPreferences prefs = getSharedPreferences(
                                "com.orange.blablablapp.es", MODE_PRIVATE);
                        String myusername = prefs.getString(
                                "com.orange.blablablapp.es.username", null);
                        String mypassword = prefs.getString(
                                "com.orange.blablablapp.es.password", null);

                        // Without stored credentials an option-unavailable dialog is shown and no
                        // call is made.
                        if (myusername == null || mypassword == null) {
                            QustomDialogBuilder mQustomDialogBuilder1 = new QustomDialogBuilder(myContext)
                                    .setTitle(myContext.getString(R.string.warning))
                                    .setTitleColor("#000000").setDividerColor("#643e98").
                                            setMessage(myContext.getString(R.string.opcionnodisponible)).setCustomView(
                                            R.layout.qustom_dialog_layout, myContext).setIcon(myContext.getResources()
                                            .getDrawable(R.drawable.ic_launcher));
                            mQustomDialogBuilder1.show();
                            return;
                        } else {

                            String country_code = countryCodePicker.getSelectedCountryCode();

                            String phone_num = country_code + dtmfDialerField.getText().toString();
                            try {
                                DataBaseNumAccesoHelper db = new DataBaseNumAccesoHelper(myContext.getApplicationContext());
                                SQLiteDatabase database = db.getReadableDatabase();

                                // Picks one random row from "numbers" and uses its second column;
                                // with an empty table DataStore.mNumAcceso keeps its previous
                                // value.
                                Cursor cursor = database.rawQuery("SELECT * FROM numbers ORDER BY RANDOM() LIMIT 1", null);
                                if (cursor.moveToFirst()) {
                                    do {
                                        DataStore.mNumAcceso = cursor.getString(1);
                                    } while (cursor.moveToNext());
                                }
                                cursor.close();
                                database.close();
                                db.close();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // In a tel dial string a comma is a pause, so the access number is
                            // dialed first and the target number follows; "#" is encoded as "%23"
                            // so it is not taken as a URI fragment.
                            String uri = "tel:" + DataStore.mNumAcceso + "," + phone_num + Uri.encode("#");

                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                            intent.setPackage("com.android.server.telecom");
                            intent.putExtra("phone_number", country_code + dtmfDialerField.getText().toString());
                            DataStore.last_phone_called=country_code + dtmfDialerField.getText().toString();
                            DataStore.isMyCall = true;

                            // Without CALL_PHONE the permission is requested instead of dialing,
                            // and this dialog does not call again after the answer.
                            if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions((Activity)myContext, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_CALL_PHONE);
                            } else {
                                startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                mQustomDialogBuilder.setNegativeButton(ctx.getString(R.string.cancelar),(dialog, id) -> {
                });

                mQustomDialogBuilder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Back first closes the web view body if it is showing: it navigates back in the web view when
     * it has history, otherwise refreshes the balance, and consumes the key either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                try{
                    // Show keyboard view
                    RelativeLayout bodyWebview = (RelativeLayout) findViewById(R.id.bodyWebview);
                    RelativeLayout bodyNormal = (RelativeLayout) findViewById(R.id.body);
                    if (bodyWebview.getVisibility() == View.VISIBLE){
                        bodyWebview.setVisibility(View.GONE);
                        bodyNormal.setVisibility(View.VISIBLE);
                        if ( this.myWebView.canGoBack() ) {
                            this.myWebView.goBack();
                        } else {
                            getUserBalance();
                        }
                        return true;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Entry point for placing a call to a full number such as "+34600112233": logs an analytics
     * event, then takes the TDM path when redPreferida is 0 and the VoIP path otherwise.
     */
    private void MakeCallFromRecientes(String last_phone_called){

        try{
            // Analytics failures are caught separately so they never block the call.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Dial");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "DialPad Screen");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Dial");
            mFirebaseAnalytics.logEvent("Dial", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // TDM path checks, in order: SIM card, roaming, stored credentials, access number; each
        // failure shows a dialog and returns before anything is dialed.
        if (redPreferida == 0) { //TDM

            try {
                if (DataStore.DBG) {
                    Log.d(DataStore.DBG_TAG, "TecladoActivity.MakeCallFromRecientes(): TDM Call");
                }

                // Without a SIM the user is offered the call through makeCall instead.
                if (!Utils.HasSimCard(TecladoActivity.myContext)){
                    try {
                        showOKCancelPopupMessage(TecladoActivity.myContext, TecladoActivity.myContext.getString(R.string.llamadaTdmNoDisponible), last_phone_called);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                if (Utils.isRoaming(TecladoActivity.myContext)){
                    try {
                        showOKCancelPopupMessage(TecladoActivity.myContext, TecladoActivity.myContext.getString(R.string.noesposibletregroaming), last_phone_called);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                SharedPreferences prefs = getSharedPreferences(
                        "com.orange.blablablapp.es", MODE_PRIVATE);
                String myusername = prefs.getString(
                        "com.orange.blablablapp.es.username", null);
                String mypassword = prefs.getString(
                        "com.orange.blablablapp.es.password", null);

                if(myusername == null || mypassword == null){
                    QustomDialogBuilder mQustomDialogBuilder = new QustomDialogBuilder(TecladoActivity.myContext)
                            .setTitle(TecladoActivity.myContext.getString(R.string.warning))
                            .setTitleColor("#000000").setDividerColor("#643e98").
                                    setMessage(TecladoActivity.myContext.getString(R.string.usuarioNoLogado)).setCustomView(
                                    R.layout.qustom_dialog_layout, TecladoActivity.myContext).setIcon(TecladoActivity.myContext.getResources()
                                    .getDrawable(R.drawable.ic_launcher));
                    mQustomDialogBuilder.setPositiveButton(getString(R.string.aceptar),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }});
                    mQustomDialogBuilder.show();
                    return;
                }

                // A database failure here shows the TDM-unavailable dialog and stops, because no
                // access number can be dialed without it.
                try{
                    DataBaseNumAccesoHelper db = new DataBaseNumAccesoHelper(TecladoActivity.myContext.getApplicationContext());
                    SQLiteDatabase database = db.getReadableDatabase();

                    Cursor cursor = database.rawQuery("SELECT * FROM numbers ORDER BY RANDOM() LIMIT 1", null);
                    if (cursor.moveToFirst()) {
                        do {
                            DataStore.mNumAcceso = cursor.getString(1);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    database.close();
                    db.close();
                }catch (Exception e){
                    QustomDialogBuilder mQustomDialogBuilder = new QustomDialogBuilder(TecladoActivity.myContext)
                            .setTitle(TecladoActivity.myContext.getString(R.string.warning))
                            .setTitleColor("#000000").setDividerColor("#643e98").
                                    setMessage(TecladoActivity.myContext.getString(R.string.llamadaTdmNoDisponible)).setCustomView(
                                    R.layout.qustom_dialog_layout, TecladoActivity.myContext).setIcon(TecladoActivity.myContext.getResources()
                                    .getDrawable(R.drawable.ic_launcher));
                    mQustomDialogBuilder.setPositiveButton(getString(R.string.aceptar),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }});
                    mQustomDialogBuilder.show();
                    return;
                }
                String number;

                // Removes spacing and punctuation so only digits remain, e.g. "+34 (600) 11-22.33"
                // becomes "34600112233".
                String temp = last_phone_called.replaceAll("\\s+","");
                temp = temp.replaceAll(" ", "");
                temp = temp.replaceAll("-", "");
                temp = temp.replace("(", "");
                temp = temp.replace(")", "");
                temp = temp.replace("+", "");
                temp = temp.replaceAll(",", "");
                temp = temp.replaceAll("\\.", "");
                number = temp;

                // Only "00" is stripped here, since "+" was already removed above.
                if (number.startsWith("00")) {
                    number = number.substring(2);
                }

                // Dial string of access number, pause and target number with "#", e.g. access
                // number, ",", "34600112233" and "#".
                String phone_num = DataStore.mNumAcceso + "," + number + "#";

                String localcall = this.getString(R.string.localcall);
                try{
                    DataStore.tdmCall = true;

                    if (DataStore.DBG) {
                        Log.d(DataStore.DBG_TAG, "TecladoActivity.MakeCallFromRecientes(): delete and add contact");
                    }
                    // The local-call contact is deleted before being added again with the access
                    // number and the full dial string, so only one current entry exists.
                    Utils.deleteContact(this,localcall);
                    Utils.addContact(this,localcall,DataStore.mNumAcceso);
                    Utils.addContact(TecladoActivity.myContext,localcall,phone_num);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (DataStore.DBG) {
                    Log.d(DataStore.DBG_TAG, "TecladoActivity.MakeCallFromRecientes(): Perform TDM call");
                }

                // The server step runs in RegiusTask; the access number is dialed only in its
                // onPostExecute, after a successful result.
                RegiusTask mTask = new RegiusTask(number);
                mTask.execute();

            } catch (Exception e) {
                QustomDialogBuilder mQustomDialogBuilder = new QustomDialogBuilder(TecladoActivity.myContext)
                        .setTitle(TecladoActivity.myContext.getString(R.string.warning))
                        .setTitleColor("#000000").setDividerColor("#643e98").
                                setMessage(TecladoActivity.myContext.getString(R.string.llamadaTdmNoDisponible)).setCustomView(
                                R.layout.qustom_dialog_layout, TecladoActivity.myContext).setIcon(TecladoActivity.myContext.getResources()
                                .getDrawable(R.drawable.ic_launcher));
                mQustomDialogBuilder.setPositiveButton(getString(R.string.aceptar),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }});
                mQustomDialogBuilder.show();
            }
        } else { //VOIP

            // VoIP path: strips one international prefix, records the number in DataStore and
            // opens the call screen through makeCall.
            String phone = last_phone_called;

            if (phone.startsWith("00")){
                phone = phone.substring(2);
            }else if (phone.startsWith("+")){
                phone = phone.replace("+","");
            }else if (phone.startsWith("011")){
                phone = phone.substring(3);
            }

            DataStore.just_call = true;
            DataStore.last_phone_called = phone;

            makeCall("" + phone);
        }
    }

    /**
     * Registers the TDM call with the server off the UI thread, then dials the access number or
     * shows an error on the UI thread.
     */
    class RegiusTask extends AsyncTask<Void,Boolean,Boolean> {
        String numToCall;

        public RegiusTask(String s){
            numToCall = s;
        }
        @Override
        protected void onPreExecute() {
        }
        /**
         * A JSONException from the DAO is treated as a failed registration.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;
            try {
                result = createTdm(numToCall);
            } catch (JSONException e) {
                result = false;
            }
            return result;
        }

        public boolean createTdm(String number) throws JSONException {

            return RegiusDAO.createTdm(myContext, number);

        }

        /**
         * On success dials only the access number; the typed number goes with the intent as
         * "phone_number" and is stored in DataStore.last_phone_called.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result){

                String to_call = "tel:" + DataStore.mNumAcceso;
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(to_call));
                String country_code = countryCodePicker.getSelectedCountryCode();
                intent.setPackage("com.android.server.telecom");
                // The extra is rebuilt from the picker and the field at this moment, not from
                // numToCall.
                intent.putExtra("phone_number", country_code + dtmfDialerField.getText().toString());
                DataStore.last_phone_called=country_code + dtmfDialerField.getText().toString();
                DataStore.isMyCall = true;

                // If CALL_PHONE is missing it is requested, and the call has to be started again
                // after the answer.
                if (ContextCompat.checkSelfPermission(myContext,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions((Activity)myContext,
                            new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_CALL_PHONE);

                } else {
                    DataStore.just_call = true;
                    DataStore.last_phone_called = numToCall;
                    startActivity(intent);
                }
            } else {
                QustomDialogBuilder mQustomDialogBuilder = new QustomDialogBuilder(TecladoActivity.myContext)
                        .setTitle(TecladoActivity.myContext.getString(R.string.error))
                        .setTitleColor("#000000").setDividerColor("#643e98").
                                setMessage(TecladoActivity.myContext.getString(R.string.try_again)).setCustomView(
                                R.layout.qustom_dialog_layout, TecladoActivity.myContext).setIcon(TecladoActivity.myContext.getResources()
                                .getDrawable(R.drawable.ic_launcher));
                mQustomDialogBuilder.setPositiveButton(TecladoActivity.this.getString(R.string.aceptar),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                mQustomDialogBuilder.show();
            }
        }
    }

    /**
     * Back does not close the screen directly; Utils.showExitPopup asks the user first.
     */
    @Override
    public void onBackPressed() {

        runOnUiThread(() -> {
            try {
                Utils.showExitPopup(this,this.getString(R.string.deseassalir));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void onBuyCredit(){
        Intent i = new Intent(this, AddCredit.class);
        startActivity(i);
    }

    /**
     * Raw balance string from the last successful balance request, read by the rate calculation;
     * empty until that request completes.
     */
    private String mBalance = "";
    private String mCurrency = "";
    /**
     * Fetches the balance on a plain thread; a logged-out user (no username) sends nothing, and
     * only an "OK" answer updates the country, balance, currency symbol and label.
     */
    protected void getUserBalance(){
        SharedPreferences prefs = getSharedPreferences(
                "com.orange.blablablapp.es", MODE_PRIVATE);
        String username = prefs.getString(
                "com.orange.blablablapp.es.username", null);
        String password = prefs.getString(
                "com.orange.blablablapp.es.password", null);
        String currency = prefs.getString(
                "com.orange.blablablapp.es.currency",null);

        new Thread(){
            public void run(){
                // Credentials and currency are read on the calling thread and captured by the
                // worker thread.
                if(username != null) {
                    try {
                        JSONObject js = new JSONObject();
                        js.put("phone_num", username);
                        js.put("lang", DataStore.mIdioma);
                        js.put("passwd",password);
                        js.put("currency",currency);
                        Object o = Request.postRequest("/lua/voip_blabla/user/get_user_balances",js,"utf-8");
                        if(o != null) {
                            JSONObject jso = (JSONObject) o;
                            String res = jso.optString("res");

                            // The country from the server goes to DataStore.ip_country, and
                            // mBalance is updated before the label so a rate lookup can use it at
                            // once.
                            if (res.equalsIgnoreCase("OK")) {
                                // Save country at data store
                                DataStore.ip_country = jso.optString("country");
                                final String balance = jso.optString("balance");
                                mBalance = balance;
                                mCurrency = Utils.getCurrencySymbol(currency);

                                final String final_currency_value = mCurrency;
                                Runnable getBalance = () -> {
                                    try {
                                        // The label uses two decimals, e.g. "12.5" shows as
                                        // "12.50" followed by the currency symbol.
                                        Double saldo_disponible = Double.parseDouble(balance);
                                        TextView tvSaldo = ((TextView) findViewById(R.id.textViewCredit));
                                        tvSaldo.setText(String.format("%.2f", saldo_disponible) + " " + final_currency_value);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                };
                                runOnUiThread(getBalance);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Sets the country picker's language to the default Locale's language when the picker supports
     * it; onCreate sets that locale from the stored "idioma" first.
     */
    private void initCountryPicker(){
        countryCodePicker = (CountryCodePicker)findViewById(R.id.countrycodepicker);

        boolean changed = false;
        String language = Locale.getDefault().getLanguage();

        for (CountryCodePicker.Language locale : CountryCodePicker.Language.values()) {
            if (locale.getCode().equals(language)) {
                countryCodePicker.changeDefaultLanguage(locale);
                changed = true;
                break;
            }
        }
        // Unsupported languages fall back to English.
        if (!changed){
            countryCodePicker.changeDefaultLanguage(CountryCodePicker.Language.ENGLISH);
        }

    }
}
