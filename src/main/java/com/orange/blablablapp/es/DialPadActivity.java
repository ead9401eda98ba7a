/*
 * Runs the dial-pad screen of a calling app. Key presses build a number that always starts with
 * "+". When a key is pressed while the text holds exactly seven characters, a background thread
 * asks the server for the rate to that prefix and shows how much talk time the stored balance
 * buys. onResume refreshes the balance through getUserBalance, and the rate lookup divides that
 * mBalance value and sets the static mTieneSaldoDisponible flag that callButton checks before
 * dialing. callButton then either dials a random access number over the SIM with the target
 * appended, or hands the number to CallingActivity, depending on the redPreferida choice
 * toggled on screen. A purchase page can replace the keypad in an embedded WebView, and the bottom
 * radio group switches tabs by starting another activity and finishing this one.
 */
package com.orange.blablablapp.es;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orange.blablablapp.es.dialogs.QustomDialogBuilder;
import com.orange.blablablapp.es.helper.DataBaseNumAccesoHelper;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.Utils;
import com.orange.blablablapp.es.widget.AutoResizeTextView;

import es.zalridex.modumapi.models.http.Request;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click and long-click listener for every keypad button itself, so the view id, not a
 * separate listener object, decides what each press does.
 */
public class DialPadActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {

    private final static String TAG = DialPadActivity.class.getSimpleName();

    /**
     * Request code sent with the CALL_PHONE runtime permission request in callButton, so a
     * permission result for this request can be told apart from others.
     */
    public final static int MY_PERMISSIONS_CALL_PHONE = 2222;
    /**
     * Static handle to the latest instance, set in onCreate; being static, it keeps referring to a
     * finished activity until a newer instance replaces it.
     */
    public static DialPadActivity instance = null;
    /**
     * Set by the constructor, so it exists before onCreate runs; the dialogs, analytics calls and
     * permission request below use it, and callButton casts it to Activity.
     */
    public static Context myContext;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Static network choice read by callButton: 0 takes the SIM access-number path, any other
     * value the in-app call screen; onResume loads it from preferences with a default of 1.
     */
    private static int redPreferida;
    private Context mContext;
    private Vibrator vibrator;
    private boolean isCallButtonPressed = false;
    /**
     * Key tones play from buttonPress only when this and mSoundEnabled are both true, while the
     * long press that types "+" checks mSoundEnabled alone.
     */
    private boolean mHapticEnabled = false;
    private boolean mSoundEnabled = false;
    private long mLastRateRequest;
    /**
     * Rate line under the number; buttonPress clears it on a full clear and when backspace leaves
     * fewer than four characters.
     */
    private TextView rateText;
    private WebView myWebView;
    private Dialog mProgressDialog;
    /**
     * playSound does nothing at all while this is null.
     */
    private ToneGenerator toneGenerator = null;
    /**
     * Last balance text from a get_user_balances OK reply, written on that worker thread and read
     * by the rate lookup thread; while it is empty the lookup treats the balance as 0.0 and marks
     * the user as having no credit.
     */
    private String mBalance = "";
    private String mCurrency = "";
    /**
     * Publishes the new object as the static myContext at construction time, before any lifecycle
     * callback.
     */
    public DialPadActivity() {
        myContext = this;
    }
    /**
     * Analytics handles obtained in onCreate; onBuyCredit and callButton send their events inside
     * try blocks, so an analytics failure never stops the purchase page or the call.
     */
    private Tracker mTracker;
    private FirebaseAnalytics mFirebaseAnalytics;
    private AppEventsLogger logger;

    private TextWatcher rateTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    /**
     * Maps the key codes used by buttonPress to 100 ms DTMF tones: 0 to 9 are the digits, 10 is
     * star, 12 is pound and 11 is the A tone used by the long press that types "+"; codes such as
     * 13, 20, 21 and 22 fall to default and stay silent.
     */
    private void playSound(int digit) {
        if (toneGenerator != null) {
            switch (digit) {
                case 0:
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_0, 100);
                    break;
                case 1:
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_1, 100);
                    break;
                case 2:
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_2, 100);
                    break;
                case 3:
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_3, 100);
                    break;
                case 4:
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_4, 100);
                    break;
                case 5:
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_5, 100);
                    break;
                case 6:
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_6, 100);
                    break;
                case 7:
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_7, 100);
                    break;
                case 8:
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_8, 100);
                    break;
                case 9:
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_9, 100);
                    break;
                case 10:
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_S, 100);
                    break;
                case 12:
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_P, 100);
                    break;
                case 11:
                    toneGenerator.startTone(ToneGenerator.TONE_DTMF_A, 100);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Holds the number being dialed; buttonPress reads the whole text and writes it back on every
     * key rather than appending in place.
     */
    private AutoResizeTextView phoneTextView;
    /**
     * Wires every keypad view to this activity; only button11 and button15 also take long presses,
     * giving zero or "+" on button11 and backspace or clear on button15.
     */
    private void buttonInitialize() {
        buttonInitialize(R.id.button1);
        buttonInitialize(R.id.button2);
        buttonInitialize(R.id.button3);
        buttonInitialize(R.id.button4);
        buttonInitialize(R.id.button5);
        buttonInitialize(R.id.button6);
        buttonInitialize(R.id.button7);
        buttonInitialize(R.id.button8);
        buttonInitialize(R.id.button9);
        buttonInitialize(R.id.button10);
        buttonInitialize(R.id.button11, true);
        buttonInitialize(R.id.button12);
        buttonInitialize(R.id.button13);
        buttonInitialize(R.id.button14);
        buttonInitialize(R.id.button15, true);
    }
    private void buttonInitialize(int id) {
        buttonInitialize(id, false);
    }
    /**
     * findViewById returns null for an id not in the current layout, so this must run after
     * setContentView or the listener call throws.
     */
    private void buttonInitialize(int id, boolean longClickable) {
        View view = findViewById(id);
        view.setOnClickListener(this);
        if (longClickable) {
            view.setOnLongClickListener(this);
        }
    }

    // GUI

    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Replaces the default window animation with a fade for the switch into this screen.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // IDIOMA ---
        try {
            // The stored language defaults to Spanish on first run and is saved back, then applied
            // as the default locale and to the base resources before the layout is inflated, so
            // its texts and later getString calls use it.
            SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
            DataStore.mIdioma = prefs.getString("idioma", "");
            if (DataStore.mIdioma == null || DataStore.mIdioma == "") {
                DataStore.mIdioma = "es";
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("idioma", "es");
                editor.commit();
            }
            Locale locale = new Locale(DataStore.mIdioma);
            // Setting the default locale also changes default number formatting, so String.format
            // calls in this class, such as the balance shown on button13, use this locale's
            // decimal separator.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Any failure here is only printed, so the screen still opens with whatever
            // configuration it already had.
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.dialpad_content);

        // ANALYTICS
        mTracker = ((BlablabAPP) getApplication()).getDefaultTracker();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        logger = AppEventsLogger.newLogger(this);

        // Keeps the display from sleeping while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        instance = this;

        phoneTextView = (AutoResizeTextView) findViewById(R.id.dialpadPhoneText);
        // A view that cannot take focus on touch never becomes the input target, so the number
        // changes only through the keypad handlers.
        phoneTextView.setFocusableInTouchMode(false);

        rateText = (TextView) findViewById(R.id.dialpadPhoneCountryText);
        myWebView = (WebView) findViewById(R.id.webView);
        // The action bar shows a custom view centred in the bar instead of the plain title.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.ab_gradient));
        LayoutInflater inflator = this.getLayoutInflater();
        View v = inflator.inflate(R.layout.actionbar, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        TextView titleTV = ((TextView)v.findViewById(R.id.actionbar_textview));
        titleTV.setText(getString(R.string.tab2));
        actionBar.setCustomView(v,params);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setIcon(R.drawable.ic_launcher);
        actionBar.setHomeButtonEnabled(true);
        // setDisplayOptions replaces all earlier display flags at once, so only the custom view
        // and home remain shown regardless of the separate calls above.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

        ((RadioButton)findViewById(R.id.btnTeclado)).setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        ((RadioButton)findViewById(R.id.btnRegistros)).setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        ((RadioButton)findViewById(R.id.btnFavoritos)).setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        ((RadioButton)findViewById(R.id.btnContactos)).setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        ((RadioButton)findViewById(R.id.btnConfig)).setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);

        // The tab listeners are attached before this check, so checking the keypad tab fires the
        // listener, which ignores btnTeclado; checking any other tab here would leave the screen
        // at once.
        RadioGroup rg = (RadioGroup)findViewById(R.id.radiogroup);
        rg.check(((RadioButton) findViewById(R.id.btnTeclado)).getId());


        // Runs last in onCreate, after setContentView, when every keypad id can be found.
        buttonInitialize();


    }



    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        // Opens an analytics session for this screen with the key kept in DataStore.
        FlurryAgent.onStartSession(this, DataStore.mfKey);
    }

    @Override
    protected void onResume() {
        // Every return to the screen reselects the keypad tab, clears the number and requests a
        // fresh balance, so each visit starts from an empty field.
        if (DataStore.DBG) Log.v(TAG,"onResume()...");
        super.onResume();

        try {
            RadioGroup rg = (RadioGroup)findViewById(R.id.radiogroup);
            rg.check(((RadioButton) findViewById(R.id.btnTeclado)).getId());
            this.phoneTextView.setText("");
            LayoutInflater inflator = this.getLayoutInflater();
            View v = inflator.inflate(R.layout.actionbar, null);
            TextView titleTV = ((TextView)v.findViewById(R.id.actionbar_textview));
            titleTV.setText(getString(R.string.tab2));
            // Only starts a background request; button13 changes when the reply arrives, and until
            // then mBalance keeps its previous value.
            getUserBalance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((LinearLayout) findViewById(R.id.redpreferidaLYT)).setVisibility(View.INVISIBLE);
            ((LinearLayout) findViewById(R.id.creditsLeftLYT)).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.creditsLeftTV)).setVisibility(View.INVISIBLE);
            ((ImageView)findViewById(R.id.imageView1)).setVisibility(View.INVISIBLE);
            // Hides the network selector and credit area first; buttonPress makes them visible
            // again on the first key.
            SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
            // Default 1, so a user who never chose gets the internet icon and label and the
            // CallingActivity path in callButton.
            redPreferida = prefs.getInt("com.orange.blablablapp.es.redpreferida", 1);
            // Both branches point at the same button and label and differ only in icon and text: 0
            // shows the local-network icon with the mobile label, anything else the wifi icon with
            // the internet label.
            if ( redPreferida == 0 ) {
                ImageButton ibTipoRedPreferida = (ImageButton) findViewById(R.id.btnredlocal);
                TextView tvTipoRedPreferida = (TextView) findViewById(R.id.textViewRedLocal);

                ibTipoRedPreferida.setBackgroundResource(R.drawable.ic_red_local_pressed);
                tvTipoRedPreferida.setText(getString(R.string.botonRedMovil));
            } else {
                ImageButton ibTipoRedPreferida = (ImageButton) findViewById(R.id.btnredlocal);
                TextView tvTipoRedPreferida = (TextView) findViewById(R.id.textViewRedLocal);

                ibTipoRedPreferida.setBackgroundResource(R.drawable.ic_wifi_pressed);
                tvTipoRedPreferida.setText(getString(R.string.botonRedInternet));
            }

            // Flips redPreferida between 0 and 1 and redraws the same icon and label to match; the
            // change is held in the static field that callButton reads.
            View.OnClickListener ml = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (redPreferida == 1) {
                        redPreferida = 0;
                        ImageButton ibTipoRedPreferida = (ImageButton) findViewById(R.id.btnredlocal);
                        TextView tvTipoRedPreferida = (TextView) findViewById(R.id.textViewRedLocal);
                        ibTipoRedPreferida.setBackgroundResource(R.drawable.ic_red_local_pressed);
                        tvTipoRedPreferida.setText(getString(R.string.botonRedMovil));
                    } else {
                        redPreferida = 1;
                        ImageButton ibTipoRedPreferida = (ImageButton) findViewById(R.id.btnredlocal);
                        TextView tvTipoRedPreferida = (TextView) findViewById(R.id.textViewRedLocal);

                        ibTipoRedPreferida.setBackgroundResource(R.drawable.ic_wifi_pressed);
                        tvTipoRedPreferida.setText(getString(R.string.botonRedInternet));
                    }

                }
            };
            // Always selects the internet choice, drawing the wifi button pressed and the local
            // button unpressed.
            View.OnClickListener ml2 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
                    int redElegida = prefs.getInt("com.orange.blablablapp.es.redpreferida", 1);
                    ImageButton ibTipoRedPreferida = (ImageButton) findViewById(R.id.btnredwifi);
                    redPreferida = 1;
                    ibTipoRedPreferida.setBackgroundResource(R.drawable.ic_wifi_pressed);
                    ImageButton ibTipoRedPreferidaB = (ImageButton) findViewById(R.id.btnredlocal);
                    ibTipoRedPreferidaB.setBackgroundResource(R.drawable.ic_red_local);
                }
            };
            // The toggles are wired only when DataStore.na starts with "both"; otherwise the icons
            // show the stored choice but tapping them has no handler from this code.
            if (!DataStore.na.startsWith("both")) {
            } else {
                TextView tvTipoRedPreferida = null;
                tvTipoRedPreferida=(TextView) findViewById(R.id.textViewRedLocal);
                ((ImageButton)findViewById(R.id.btnredlocal)).setOnClickListener(ml);
                tvTipoRedPreferida.setOnClickListener(ml);

                // A failure while wiring the wifi controls is swallowed, so the local-button
                // listener set above stays in place.
                try {
                    TextView tvTipoRedPreferidaWifi = null;
                    tvTipoRedPreferidaWifi=(TextView) findViewById(R.id.textViewRedWifi);
                    ((ImageButton)findViewById(R.id.btnredwifi)).setOnClickListener(ml2);
                    tvTipoRedPreferidaWifi.setOnClickListener(ml2);
                } catch (Exception e) {
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            Intent i = this.getIntent();
            String numTel = i.getStringExtra("numtel");
            if (numTel != null) {
                if (!numTel.isEmpty()) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns the view id into a key code for buttonPress; any id not listed, including a short
     * press on button11, keeps d at 0 and types a zero.
     */
    public void onClick(View view) {
        int d = 0;

        switch (view.getId()) {
            case R.id.button1: d = 1; break;
            case R.id.button2: d = 2; break;
            case R.id.button3: d = 3; break;
            case R.id.button4: d = 4; break;
            case R.id.button5: d = 5; break;
            case R.id.button6: d = 6; break;
            case R.id.button7: d = 7; break;
            case R.id.button8: d = 8; break;
            case R.id.button9: d = 9; break;
            case R.id.button10: d = 10; break; //   *
            case R.id.button12: d = 12; break; //   #
            case R.id.button13: d = 13; break; //   buyCredit
            case R.id.button14: d = 14; break; //   call
            case R.id.button15: d = 20; break; //   Back. Border case: its long press will clear instead
            default: break;
        }
        // Codes 13 and 14 are actions, not keys, so they never reach buttonPress; everything else
        // does, including backspace as 20.
        if (d!=13 && d!=14) {
            buttonPress(d);
        }
        if (d==13) { onBuyCredit(); }
        // A press on call with an empty field does nothing; otherwise the displayed text, leading
        // "+" included, goes to callButton exactly as shown.
        if (d==14) {
            String numero = phoneTextView.getText().toString();
            if (numero!=null && !"".equals(numero)) {
                callButton(numero);
            }
        }
    }


    /**
     * Returning true consumes the long press, so the click that would follow on release does not
     * also type a zero or delete one more character.
     */
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.button11:
                buttonPress(22);
                if (mSoundEnabled) {
                    playSound(11);
                }
                return true;
            case R.id.button15:
                buttonPress(21);
                return true;
            default: break;
        }
        return false;
    }


    /**
     * Applies one key code to the displayed number: 20 deletes the last character, 21 clears, 10,
     * 12 and 22 append "*", "#" and "+", and any other code appends its decimal value. Pressing 5
     * on an empty field shows "+5", because an empty field first gets a plus.
     */
    public void buttonPress(int d) {
        CharSequence charSeq = null;
        String num = "";

        charSeq = phoneTextView.getText();
        if ( charSeq == null ) {
            num = "";
        } else {
            num = phoneTextView.getText().toString();
        }
        // The tone uses the same code as the key, so backspace and clear (20 and 21) and the "+"
        // code 22 make no sound here.
        if (mHapticEnabled && mSoundEnabled) { playSound(d); }

        // Deleting from an empty field is a no-op; the whole branch is skipped when there is
        // nothing to remove.
        if ( ((d==20) || (d==21)) ) {
            if (num.length()>0) {
                switch (d) {
                    case 20: // Backspace: remove last digit
                        num = num.substring(0, num.length()-1);
                        // Backspacing "+3461" to "+346" keeps the rate text at four characters,
                        // while going on to "+34" clears it.
                        if ( num.length() < 4 ) {
                            rateText.setText("");
                        }
                        break;

                    case 21: // Erase text
                        num = "";
                        rateText.setText("");
                        break;
                    default: break;
                }
                phoneTextView.setText(num);
                // With nothing left, the network selector and credit area go back to the hidden
                // state onResume starts in.
                if ( num.length() == 0 ) {
                    try {
                        ((LinearLayout) findViewById(R.id.redpreferidaLYT)).setVisibility(View.INVISIBLE);
                        ((LinearLayout) findViewById(R.id.creditsLeftLYT)).setVisibility(View.INVISIBLE);
                        ((TextView) findViewById(R.id.creditsLeftTV)).setVisibility(View.INVISIBLE);
                        ((ImageView)findViewById(R.id.imageView1)).setVisibility(View.INVISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Seven characters is the length that triggers a rate lookup, so any shorter
                // number cannot keep a time or message in the credit area.
                if (num.length()<7) {
                    ((LinearLayout) findViewById(R.id.creditsLeftLYT)).setVisibility(View.INVISIBLE);
                    ((TextView) findViewById(R.id.creditsLeftTV)).setText("");
                    ((ImageView) findViewById(R.id.imageView1)).setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Only an empty field gets the plus; deleting back to "+" alone and typing again gives
            // "+3", not "++3".
            if (num.length() == 0) {
                num = "+" + num.replace("+", "");
            }
            // The length is tested before the new key is appended, so the lookup fires when the
            // field already holds "+" and six digits and the next key is pressed. It sends those
            // seven characters, not the new key, and fires again only when the text is back at
            // exactly seven characters on a key press.
            if (num.length()==7) {
                // Buscar info tarifa si hay credito
                final String phone = num;
                Thread thread = new Thread() {
                    public void run() {

                        try {
                            // Credit is assumed until the reply shows otherwise; a call placed
                            // before the reply arrives sees true here.
                            mTieneSaldoDisponible = true;
                            String numtel = phone;
                            String number = numtel;
                            // Strips an international prefix of "00", "+" or "011"; for example
                            // "+346001" is sent as "346001".
                            if (numtel.startsWith("00")) {
                                number = numtel.substring(2);
                            } else if (numtel.startsWith("+")) {
                                number = numtel.replace("+", "");
                            } else if (number.startsWith("011")) {
                                number = number.substring(3);
                            }
                            SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
                            // The currency stored for the user, "EUR" when none is saved, is sent
                            // so the rates match the currency of the balance.
                            String currency = prefs.getString("com.orange.blablablapp.es.currency", "EUR");

                            JSONObject jso = new JSONObject();
                            jso.put("dst_number",number);
                            jso.put("lang",DataStore.mIdioma);
                            jso.put("currency",currency);
                            // Blocks this worker thread until the server answers; a non-null
                            // result is cast to JSONObject below.
                            Object ret = Request.postRequest(
                                    "/lua/voip_blabla/rates/rate_for_dst_num", jso, "utf-8");

                            // No answer hides and empties the credit area and leaves
                            // mTieneSaldoDisponible at true.
                            if ( ret == null ) {
                                Runnable myRunnableM = new Runnable() {
                                    @Override
                                    public void run() {
                                        ((LinearLayout) findViewById(R.id.creditsLeftLYT)).setVisibility(View.INVISIBLE);
                                        ((TextView) findViewById(R.id.creditsLeftTV)).setText("");
                                    }
                                };
                                DialPadActivity.this.runOnUiThread(myRunnableM);
                                return;
                            }

                            JSONObject aResponse = (JSONObject) ret;

                            // Only "OK" and "KO" replies change the screen; any other res value
                            // ends the thread with the credit area as it was.
                            String resest = aResponse.optString("res");
                            if ( resest.equalsIgnoreCase("OK") ) {
                                final JSONArray rates = aResponse.optJSONArray("rates");
                                // An OK reply without a rates array changes nothing on screen.
                                if (rates == null) {
                                    return;
                                } else {
                                    // Each entry overwrites the block values and the displayed
                                    // time, so with several rates the last entry processed is what
                                    // remains; an entry that fails to parse is printed and the
                                    // next is tried.
                                    for (int i = 0; i < rates.length(); i++) {
                                        try {

                                            JSONObject jsonObject = rates.getJSONObject(i);
                                            String rate = jsonObject.optString("rate");
                                            String rate_u = jsonObject.optString("rate_u");
                                            String fee = jsonObject.optString("set_up_fee");
                                            String dst = jsonObject.optString("dst");
                                            String initBlock = jsonObject.optString("initblock");
                                            String billingBlock = jsonObject.optString("billingblock");
                                            String prefix = jsonObject.optString("prefix");
                                            // The block sizes of the latest entry are kept in the
                                            // statics, which buttonPress clears when the number
                                            // drops to six characters.
                                            mInitblock = initBlock;
                                            mBillingblock = billingBlock;

                                            if ( mBalance == null ) {
                                                mBalance = "";
                                            }
                                            // An empty balance counts as zero with no credit; a
                                            // fee of zero or more then makes the check below end
                                            // the thread.
                                            if ( mBalance.isEmpty() ) {
                                                mBalance = "0.0";
                                                mTieneSaldoDisponible = false;
                                            }

                                            // Calcular tiempo con balance
                                            Double balance = Double.parseDouble(mBalance);
                                            Double dRate = Double.parseDouble(rate);
                                            Double dFee = Double.parseDouble(fee);
                                            Double result = balance - dFee;

                                            // A balance that does not exceed the set-up fee ends
                                            // the whole run method, not just this entry, so later
                                            // rates are never shown and the credit area keeps its
                                            // earlier text.
                                            if ((balance - dFee) <= 0) {
                                                mTieneSaldoDisponible = false;
                                                return;
                                            } else {
                                                // The balance left after the fee, divided by the
                                                // per-minute rate, gives minutes, and multiplying by
                                                // 60 gives seconds: balance 10, fee 1, rate 0.5
                                                // gives 9 / 0.5 = 18 minutes, or 1080 seconds.
                                                if (balance > dFee) {
                                                    balance = balance - dFee;
                                                    balance = (balance / Double.parseDouble(rate));
                                                }
                                                balance = balance * 60; // queremos tiempo en segundos

                                                // horas takes whole hours, and minutos and
                                                // segundos the minutes and seconds of the
                                                // remainder: 1080 seconds gives 0, then 1080 % 3600
                                                // = 1080, then 18 and 0, shown as "00 h. 18 m. 00 s.
                                                // ".
                                                long horas = (long)(balance / 3600);
                                                long resto = (long)(balance % 3600);
                                                long minutos = resto / 60;
                                                long segundos = resto % 60;
                                                String tarifastext = "" + String.format("%02d h. %02d m. %02d s. ", horas, minutos, segundos);
                                                // Either block being exactly "60" selects the dialog
                                                // path; inside it, an initBlock starting with "60"
                                                // picks the first-minute wording, and anything else
                                                // the wording for 60-second billing blocks.
                                                if ( initBlock.equals("60") || billingBlock.equals("60") ) {
                                                    String tarifastext2;
                                                    if ( initBlock.startsWith("60") ) {
                                                        // Less than one whole minute of talk time is shown as
                                                        // all zeros; otherwise the full value computed above
                                                        // stands.
                                                        if (balance>=60) {
                                                            tarifastext = "" + String.format("%02d h. %02d m. %02d s. ", horas, minutos, segundos);
                                                        } else {
                                                            tarifastext = "" + String.format("%02d h. %02d m. %02d s. ", 0, 0, 0);
                                                        }
                                                        // fee2 is the fee less one minute's rate, and the
                                                        // check needs the balance to cover the fee plus one
                                                        // minute: fee 1.5 and rate 0.5 give 1.0 in the
                                                        // message, and a balance of 1.75 clears the credit
                                                        // flag while 2.25 keeps it.
                                                        Double fee2 = Double.parseDouble(fee) - Double.parseDouble(rate);
                                                        tarifastext2 = String.format(getString(R.string.tarifastext_initblock_60_billingblock_1), fee2.toString(), currency, rate, currency, rate, currency);
                                                        Double balanceActual = Double.parseDouble(mBalance);
                                                        Double balanceEstimado = Double.parseDouble(rate);
                                                        Double balanceResult = Double.parseDouble(fee);
                                                        if ( (balanceActual - balanceResult - balanceEstimado) < 0 ) {
                                                            mTieneSaldoDisponible = false;
                                                        }
                                                    } else {
                                                        // Seconds are forced to zero here, so this case
                                                        // shows only whole hours and minutes.
                                                        tarifastext = "" + String.format("%02d h. %02d m. %02d s. ", horas, minutos, 0L);
                                                        tarifastext2 = String.format(getString(R.string.tarifastext_initblock_1_billingblock_60), fee, currency, rate, currency);
                                                        Double balanceActual = Double.parseDouble(mBalance);
                                                        Double balanceEstimado = Double.parseDouble(rate);
                                                        Double balanceResult = Double.parseDouble(fee);
                                                        if ((balanceActual - balanceResult) < 0) {
                                                            mTieneSaldoDisponible = false;
                                                        }
                                                    }
                                                    // Dialogs must be built on the main thread, so the
                                                    // message is posted there; it uses myContext, and
                                                    // any failure while showing it is swallowed.
                                                    final String mensaje = tarifastext2;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                /**
                                                                 * Initialize of dialog
                                                                 */
                                                                QustomDialogBuilder alert = new QustomDialogBuilder(myContext)
                                                                    .setTitle(myContext.getString(R.string.warning))
                                                                    .setTitleColor("#000000")
                                                                    .setDividerColor("#643e98")
                                                                    .setMessage(mensaje)
                                                                    .setCustomView(R.layout.qustom_dialog_layout, myContext)
                                                                    .setIcon(myContext.getResources().getDrawable(R.drawable.ic_launcher));
                                                                alert.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int whichButton) {

                                                                    }
                                                                });
                                                                alert.show();
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }); // end of run() method definition
                                                }
                                                // The credit area shows the time left after any
                                                // dialog has been queued; both run later on the main
                                                // thread in the order posted.
                                                final String tarifa = tarifastext;
                                                Runnable myRunnableM = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            ((LinearLayout) findViewById(R.id.creditsLeftLYT)).setVisibility(View.VISIBLE);
                                                            ((TextView) findViewById(R.id.creditsLeftTV)).setText(tarifa);
                                                            ((ImageView)findViewById(R.id.imageView1)).setVisibility(View.VISIBLE);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                };
                                                DialPadActivity.this.runOnUiThread(myRunnableM);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else if ( resest.equalsIgnoreCase("KO") ) {
                                Log.v("User register Exception", "register return null");
                                String msg = aResponse.optString("message");
                                final String mensaje = msg;
                                Runnable myRunnableM = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ((LinearLayout) findViewById(R.id.creditsLeftLYT)).setVisibility(View.VISIBLE);
                                            ((TextView) findViewById(R.id.creditsLeftTV)).setText(mensaje);
                                            ((ImageView)findViewById(R.id.imageView1)).setVisibility(View.VISIBLE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                DialPadActivity.this.runOnUiThread(myRunnableM);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The thread runs on its own, so the key below is appended at once without waiting
                // for the rate.
                thread.start();
            }
            ((LinearLayout) findViewById(R.id.redpreferidaLYT)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.creditsLeftLYT)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.creditsLeftTV)).setVisibility(View.VISIBLE);
            // The credit area was made visible just before; for a six-character field it is hidden
            // again and the block values are reset, so the next key, which makes seven, starts
            // from a clean state before its lookup.
            if (num.length()<7&&num.length()>5) {
                ((LinearLayout) findViewById(R.id.creditsLeftLYT)).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.creditsLeftTV)).setText("");
                mInitblock="";
                mBillingblock="";
                ((ImageView) findViewById(R.id.imageView1)).setVisibility(View.INVISIBLE);
            }
            // Code 0 from button11's short press falls to default and appends "0"; codes 20 and 21
            // never reach this switch.
            switch (d) {
                case 10:
                    num = num + "*";
                    break; // *
                case 12:
                    num = num + "#";
                    break; // #
                case 22: num = num + "+";
                    break; // +
                default: num = num + d;
                    break;
            }
            phoneTextView.setText(num);
        }
    }

    /**
     * Adds no items of its own, so the menu is whatever the superclass provides.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button opens the service's website in an external browser rather than going up
        // in the app.
        if (id == android.R.id.home) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dialer.example:4430"));
            startActivity(browserIntent);
        }

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Super is not called, so Back never closes this screen directly; the exit popup decides. This
     * is already on the main thread, where runOnUiThread runs the popup at once.
     */
    public void onBackPressed() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Utils.showExitPopup(DialPadActivity.this, getString(R.string.deseassalir));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        });
    }

    /**
     * A switch fires once for the tab being unchecked and once for the newly checked one; the
     * isChecked test keeps only the new one. Every tab but the keypad starts its activity and
     * finishes this one, so the keypad screen does not stay on the back stack.
     */
    private RadioButton.OnCheckedChangeListener btnNavBarOnCheckedChangeListener = new RadioButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if ((isChecked)) {
                if (buttonView.getId() == R.id.btnTeclado) {
                    // Nothing to do, I'm the tab
                } else if (buttonView.getId() == R.id.btnRegistros) {
                    DialPadActivity.this.startActivity(new Intent(DialPadActivity.this, RecientesActivity.class));
                    finish();
                } else if (buttonView.getId() == R.id.btnFavoritos) {
                    DialPadActivity.this.startActivity(new Intent(DialPadActivity.this, WinActivity.class));
                    finish();
                } else if (buttonView.getId() == R.id.btnContactos) {
                    DialPadActivity.this.startActivity(new Intent(DialPadActivity.this, ContactosActivity.class));
                    finish();
                } else if (buttonView.getId() == R.id.btnConfig) {
                    DialPadActivity.this.startActivity(new Intent(DialPadActivity.this, SettingsActivity.class));
                    finish();
                }
            }
        }

    };

    /**
     * Block sizes of the most recent rate entry, kept static so they outlive a single instance.
     */
    private static String mBillingblock = "";
    private static String mInitblock = "";
    /**
     * Static so it outlives the instance: set true at the start of each rate lookup and false when
     * the balance cannot cover the fee or the first minute; callButton refuses to dial while it is
     * false.
     */
    private static boolean mTieneSaldoDisponible = true;

    /**
     * Logs a purchase event to each analytics service, then swaps the keypad body for the WebView
     * and loads the recharge page with the user's details.
     */
    private void onBuyCredit() {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Buy")
                            .setAction("DialPad Screen")
                            .build()
            );
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Buy");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "DialPad Screen");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Buy");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            mFirebaseAnalytics.logEvent("Buy", bundle);
            logger.logEvent("Buy");
            AppsFlyerLib.getInstance().trackEvent(myContext, "Buy", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The keypad body is set to GONE rather than INVISIBLE, so the WebView container takes its
        // whole space.
        RelativeLayout rI = (RelativeLayout) findViewById(R.id.bodyWebview);
        RelativeLayout rL = (RelativeLayout) findViewById(R.id.body);
        rI.setVisibility(View.VISIBLE);
        rL.setVisibility(View.GONE);
        myWebView = (WebView) findViewById(R.id.webView);
        myWebView.setVisibility(View.VISIBLE);
        // JavaScript on, cache cleared so the page is fetched fresh, links kept inside this view
        // by the default WebViewClient, the page zoomed out to fit its wide viewport, and software
        // rendering for the view.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.clearCache(true);
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.setInitialScale(1);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.setBackgroundColor(Color.WHITE);
        myWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
        String mCurrency = prefs.getString("com.orange.blablablapp.es.currency", null);
        // Reloads the language from preferences with "es" as default, in case the shared value
        // changed since onCreate.
        DataStore.mIdioma = prefs.getString("idioma", "es");
        String username = prefs.getString("com.orange.blablablapp.es.username", null);
        String pais = prefs.getString("com.orange.blablablapp.es.country", "spain");
        String cc = prefs.getString("com.orange.blablablapp.es.cc", "34");
        // Removes the country code from the start of the stored username: cc "34" and username
        // "34600111222" give "600111222"; a username without that prefix is sent whole.
        if ( username != null && username.startsWith(cc) ) {
            username = username.substring(cc.length());
        }
        String language = "";
        language=DataStore.mIdioma;
        // The query carries the lowercased language, the value from Utils.getCCUser, the country
        // (default "spain"), the local part of the number, the prefix (default "34") and the
        // stored currency.
        myWebView.loadUrl ("https://www.dialer.example:4430/recarga.php?" +
        "lang="+language.toLowerCase()+"&" +
        "ccuser="+Utils.getCCUser(getBaseContext())+"&" +
        "country="+pais+"&" +
        "number="+username+"&" +
        "prefix="+cc+"&" +
        "currency="+mCurrency);

        final Activity MyActivity = this;

        myWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Activities and WebViews measure progress with different scales. The progress meter
                // will automatically disappear when we reach 100%
                MyActivity.setTitle("Loading...");
                // The WebView reports progress from 0 to 100, while the activity progress bar runs
                // to 10000, hence the factor of 100.
                MyActivity.setProgress(progress * 100);
                if(progress == 100) {
                    MyActivity.setTitle(R.string.app_name);
                }
            }
        });

        myWebView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only key-down events are handled, so the matching key-up does not trigger a
                // second return.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) v;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            try {
                                // Back while the WebView has focus restores the keypad instead of
                                // reaching onBackPressed, steps the page back when it can, and
                                // refreshes the balance in case a purchase was made.
                                RelativeLayout rI = (RelativeLayout) findViewById(R.id.bodyWebview);
                                RelativeLayout rL = (RelativeLayout) findViewById(R.id.body);
                                rI.setVisibility(View.GONE);
                                rL.setVisibility(View.VISIBLE);
                                if(myWebView.canGoBack()) {
                                    myWebView.goBack();
                                }
                                getUserBalance();
                                // Consuming Back here keeps the exit popup in onBackPressed from
                                // also appearing.
                                return true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                    }
                }

                // Other keys, and a Back that threw above, are passed on to the WebView's normal
                // handling.
                return false;
            }
        });
    }

    /**
     * Reads the stored credentials on the main thread, then posts them to get_user_balances on a
     * worker thread; an OK reply updates mBalance, mCurrency and DataStore.ip_country and shows
     * the balance on button13.
     */
    protected void getUserBalance() {
        SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
        final String phone_num = prefs.getString("com.orange.blablablapp.es.username", null);
        final String passwd = prefs.getString("com.orange.blablablapp.es.password", null);
        final String currency = prefs.getString("com.orange.blablablapp.es.currency", null);
        Thread thread = new Thread() {
            public void run() {
                // With no saved username nothing is sent, and button13 and mBalance keep their old
                // values.
                if ( phone_num != null ) {
                    try {
                        JSONObject jso = new JSONObject();
                        jso.put("phone_num", phone_num);
                        jso.put("lang", DataStore.mIdioma);
                        jso.put("passwd", passwd);
                        jso.put("currency", currency);
                        Object ret = Request.postRequest(
                                "/lua/voip_blabla/user/get_user_balances", jso, "utf-8");

                        // Once the request returns, even with no answer, button13 is blanked; only
                        // an OK reply fills it in again, so a failed reply leaves the button
                        // blank.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Button b = (Button) findViewById(R.id.button13);
                                    b.setText(" ");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        if ( ret != null ) {
                            JSONObject aResponse = (JSONObject) ret;

                            String resest = aResponse.optString("res");
                            if ( resest.equalsIgnoreCase("OK") ) {
                                final String result = aResponse.optString("country");
                                DataStore.ip_country = result;
                                final String balance = aResponse.optString("balance");
                                // Written from this worker thread and read by the rate lookup
                                // thread, which starts only on a later key press.
                                mBalance = balance;
                                mCurrency = currency;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Button b = (Button) findViewById(R.id.button13);
                                            // Two decimals in the default locale plus the
                                            // currency, so a balance "3.5" in "EUR" shows as "3,50
                                            // EUR" under the Spanish locale set in onCreate.
                                            b.setText(String.format("%.2f", Double.parseDouble(balance)) + " " + currency);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        };
        thread.start();
    }

    /**
     * Logs a dial event, then checks in order that the user is logged in, airplane mode is off and
     * credit is available, before either dialing through an access number over the SIM or opening
     * the in-app call screen.
     */
    private void callButton(String numerotelefono) {
        try {
            mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Dial")
                            .setAction("DialPad Screen")
                            .build()
            );

            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Dial");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "DialPad Screen");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Dial");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            mFirebaseAnalytics.logEvent("Dial", bundle);
            logger.logEvent("Dial");
            AppsFlyerLib.getInstance().trackEvent(myContext, "Dial", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (DataStore.DBG) Log.d(DataStore.DBG_TAG, "DialPadActivity.callButton()");
        String expectedNumber = "";
        SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
        prefs.getInt("com.orange.blablablapp.es.redpreferida", 1);

        String username = prefs.getString("com.orange.blablablapp.es.username", null);
        String password = prefs.getString("com.orange.blablablapp.es.password", null);

        // Both username and password must be saved; otherwise only the not-logged-in dialog is
        // shown.
        if ( (username!=null) && (password!=null) ) {
            if ( Utils.isAirplaneMode(myContext) ) {
                /**
                 * Initialize of dialog
                 */

                QustomDialogBuilder alert = new QustomDialogBuilder(myContext)
                        .setTitle(myContext.getString(R.string.warning))
                        .setTitleColor("#000000")
                        .setDividerColor("#643e98")
                        .setMessage(myContext.getString(R.string.llamadasnopermitidasModoAvion))
                        .setCustomView(R.layout.qustom_dialog_layout, myContext)
                        .setIcon(myContext.getResources().getDrawable(R.drawable.ic_launcher));
                // The airplane-mode dialog's OK only closes it; no call is attempted.
                alert.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                alert.show();
                return;
            } else if ( !mTieneSaldoDisponible ) {
                /**
                 * Initialize of dialog
                 */

                QustomDialogBuilder alert = new QustomDialogBuilder(myContext)
                        .setTitle(myContext.getString(R.string.warning))
                        .setTitleColor("#000000")
                        .setDividerColor("#643e98")
                        .setMessage(myContext.getString(R.string.notienessaldo))
                        .setCustomView(R.layout.qustom_dialog_layout, myContext)
                        .setIcon(myContext.getResources().getDrawable(R.drawable.ic_launcher));
                alert.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Accepting the no-credit warning opens the purchase page directly.
                        onBuyCredit();

                    }
                });
                alert.show();
                return;
            } else {
                // Branches on the static in-memory choice, not on the preference value read a few
                // lines above.
                if (redPreferida == 0) {
                    // Without a SIM card the SIM path returns silently, with no dialog.
                    if (!Utils.HasSimCard(myContext)) {
                        return;
                    }

                    DataBaseNumAccesoHelper tdmHelper = null;
                    SQLiteDatabase tdmDatabase = null;
                    Cursor cursor = null;
                    try {
                        tdmHelper = new DataBaseNumAccesoHelper(myContext.getApplicationContext());
                        tdmDatabase = tdmHelper.getReadableDatabase();
                        // Picks one random access number; the loop runs at most once because of
                        // LIMIT 1, and an empty table leaves DataStore.mNumAcceso at whatever
                        // value it already held.
                        String consultaQuery = "SELECT * FROM numbers ORDER BY RANDOM() LIMIT 1";
                        cursor = tdmDatabase.rawQuery(consultaQuery, null);
                        if ( cursor.moveToFirst() ) {
                            do {
                                // Column index 1 is the second column of the numbers table.
                                DataStore.mNumAcceso = cursor.getString(1);
                            } while ( cursor.moveToNext() );
                        }
                        cursor.close();
                        tdmDatabase.close();
                        tdmHelper.close();
                    } catch (Exception e) {
                        if (cursor != null) cursor.close();
                        if (tdmDatabase != null) tdmDatabase.close();
                        if (tdmHelper != null) tdmHelper.close();
                        /**
                         * Initialize of dialog
                         */
                        QustomDialogBuilder alert = new QustomDialogBuilder(myContext)
                                .setTitle(myContext.getString(R.string.warning))
                                .setTitleColor("#000000")
                                .setDividerColor("#643e98")
                                .setMessage(myContext.getString(R.string.llamadaTdmNoDisponible))
                                .setCustomView(R.layout.qustom_dialog_layout, myContext)
                                .setIcon(myContext.getResources().getDrawable(R.drawable.ic_launcher));
                        // Any failure opening or querying the access-number database stops the
                        // call with this warning.
                        alert.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });
                        alert.show();
                        return;
                    }

                    // Strips spaces, dashes, brackets, plus signs, commas and dots, then a leading
                    // "00": "+34 (600) 11-22.33" becomes "34600112233", and "0034 600" becomes
                    // "34600".
                    String numeroLimpio = numerotelefono.replaceAll("\\s+","").replaceAll(" ","").replaceAll("-","");
                    numeroLimpio = numeroLimpio.replace("(", "").replace(")","").replace("+", "").replaceAll(",", "").replaceAll("\\.", "");
                    if (numeroLimpio.startsWith("00")) {
                        numeroLimpio = numeroLimpio.substring(2);
                    }

                    // The comma is the dialer's pause between the access number and the target;
                    // "#" is encoded because a raw "#" in a tel URI would start the fragment and
                    // be dropped from the number. expectedNumber keeps the plain "#".
                    String uri2 = DataStore.mNumAcceso + "," + numeroLimpio + Uri.encode("#");
                    expectedNumber = DataStore.mNumAcceso + "," + numeroLimpio + "#";

                    String name = getString(R.string.localcall);
                    try {
                        // The contact with the localcall name is replaced by one holding the
                        // access number and the full dial string; a failure here is printed and
                        // the call still proceeds.
                        Utils.deleteContact(myContext, name);
                        Utils.addContact(myContext, name, DataStore.mNumAcceso);
                        Utils.addContact(myContext, name, expectedNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String uri = "tel:" + uri2 ;
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                    // Sends the call intent straight to the system phone package, which has a
                    // different name before and after Lollipop.
                    if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.LOLLIPOP) {
                        intent.setPackage("com.android.phone");
                    } else {
                        intent.setPackage("com.android.server.telecom");
                    }
                    intent.putExtra("phone_number", numerotelefono );

                    // Both are set before the call starts, so code reacting to the outgoing call
                    // can see which number was typed and that the call came from this screen.
                    DataStore.last_phone_called = numerotelefono;
                    DataStore.isMyCall = true;

                    // On API 23 and later without CALL_PHONE, only the permission request is made
                    // and the call intent is not started on this path.
                    if (Build.VERSION.SDK_INT >= 23) {
                        // Marshmallow+
                        if (ContextCompat.checkSelfPermission(myContext,
                                Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {

                            ActivityCompat.requestPermissions((Activity) myContext,
                                    new String[]{Manifest.permission.CALL_PHONE},
                                    MY_PERMISSIONS_CALL_PHONE);
                        } else {
                            startActivity(intent);
                        }
                    } else {
                        // Pre-Marshmallow
                        startActivity(intent);
                    }
                } else {
                    // The internet path passes the number without its international prefix to
                    // CallingActivity, the app's call screen, and finishes this screen.
                    String auxExpectedNumber = numerotelefono;
                    if (numerotelefono.startsWith("00")) {
                        auxExpectedNumber = numerotelefono.substring(2);
                    } else if (numerotelefono.startsWith("+")) {
                        auxExpectedNumber = numerotelefono.replace("+", "");
                    } else if (numerotelefono.startsWith("011")) {
                        auxExpectedNumber = numerotelefono.substring(3);
                    }
                    if (DataStore.DBG)
                        Log.d(DataStore.DBG_TAG, "DialPadActivity. Call button pressed and launch CallingActivity");
                    Intent intent = new Intent(this, CallingActivity.class);
                    intent.putExtra("MSISDN", auxExpectedNumber );
                    startActivity(intent);
                    finish();
                }
            }
        } else {
            /**
             * Initialize of dialog
             */

            QustomDialogBuilder alert = new QustomDialogBuilder(myContext)
                    .setTitle(myContext.getString(R.string.warning))
                    .setTitleColor("#000000")
                    .setDividerColor("#643e98")
                    .setMessage(myContext.getString(R.string.usuarioNoLogado))
                    .setCustomView(R.layout.qustom_dialog_layout, myContext)
                    .setIcon(myContext.getResources().getDrawable(R.drawable.ic_launcher));
            // Shown when the username or the password is missing; OK only closes the dialog.
            alert.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            });
            alert.show();
            return;
        }
    }

}
