/*
 * Runs the first registration step: a welcome panel, then a phone-number form with a country-code
 * picker. On creation it applies the saved app language before inflating the layout, clears any
 * stored username and password, and registers the phone-number hint launcher. The continue button
 * swaps the welcome panel for the form and asks the platform for a number hint, whose result fills
 * the picker and the number field. Submitting the number passes through two confirmation dialogs.
 * After that, a worker thread reads the form and starts RegisterScreenPaso2 with the number parts
 * and any recommender code, then finishes this screen.
 */
package com.orange.blablablapp.es;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.hbb20.CountryCodePicker;
import com.orange.blablablapp.es.dialogs.QustomDialogBuilder;
import com.orange.blablablapp.es.dialogs.QustomDialogBuilderOKCancel;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.NetworkUtil;
import com.orange.blablablapp.es.utils.Utils;

import java.util.Locale;

/**
 * Pantalla para el paso 1 del flujo de registro.
 */
public class RegisterScreenPaso1 extends AppCompatActivity implements AdapterView.OnItemSelectedListener, TextWatcher {
    /**
     * Number field without the country prefix; afterTextChanged shows the next button only once it
     * holds more than six characters.
     */
    private EditText username;
    /**
     * Both picker fields are filled from the same view id, so language and country settings
     * applied through countryCodePicker also shape what countrycode reports.
     */
    private CountryCodePicker countryCodePicker;
    private CountryCodePicker countrycode;
    private Button siguiente;
    private ProgressDialog dialog;
    private static final int CREDENTIAL_PICKER_REQUEST = 1;
    /**
     * Registered in onCreate through registerHint and launched later by requestHint; it is null
     * until registerHint runs.
     */
    private ActivityResultLauncher<IntentSenderRequest> someActivityResultLauncher;
    Typeface palanq_regular;
    Typeface palanq_semibold;
    /**
     * Root layout background, cast in onCreate; started in onResume and stopped in onPause.
     */
    AnimationDrawable anim_2;
    TextView textCabecera;
    Button button_continue;
    RelativeLayout register_screen_layout;
    TextView textview_welcome_title;
    TextView textview_welcome_subtitle;
    TextView textview_tyc;
    RelativeLayout body;
    RelativeLayout layout_welcome;

    /**
     * Recommender code read from the launching Intent and passed unchanged to the next step; it
     * stays null when the extra is absent.
     */
    private String mRecommender = null;

    /**
     * Set to this activity in onCreate. The dialog lambdas read it explicitly because the dialog
     * methods take a parameter with the same name that hides it.
     */
    Context myContext = null;

    /**
     * Survives recreation by name through the bundle key below: onSaveInstanceState stores
     * pendingAction.name() and onCreate restores it with valueOf.
     */
    private PendingAction pendingAction = PendingAction.NONE;

    private final String PENDING_ACTION_BUNDLE_KEY =
            "com.orange.blablablapp.es:PendingAction";


    // Comprobar la conexión a Internet
    private void Alertas() {
        // Only warns when offline; the screen stays usable and nothing is retried.
        if (!NetworkUtil.isOnline(myContext)) {
            // No tenemos conexión a Internet
            new AlertDialog.Builder(this).setTitle(R.string.cancelled)
                    .setMessage(R.string.not_connectivity)
                    .setPositiveButton(R.string.ok, null).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 30 and up only the navigation bar colour is set. Older versions instead get
        // layout flags that let content draw behind the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.contact_background));
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Assigned before anything else runs, because Alertas and the dialog methods read this
        // field.
        myContext = this;

        // A saved bundle exists only on recreation; on a fresh start pendingAction keeps NONE.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            pendingAction = PendingAction.valueOf(name);
        }

        // Init transition
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);


        try {
            // ** IDIOMA **
            // Obtener idioma del usuario, si no hay ninguno guardado se usará "es"
            final SharedPreferences prefs = this.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);

            // A missing "idioma" key comes back as "" through the default, and that case falls to
            // "es", which is then written back so later reads find it.
            DataStore.mIdioma = prefs.getString("idioma", "");
            if (DataStore.mIdioma == null || DataStore.mIdioma == "") {
                DataStore.mIdioma = "es";

                //Enviar Idioma al prefs
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("idioma", "es");
                editor.commit();
            }
            // Applied before setContentView so the layout and string lookups use the chosen
            // language. Locale.setDefault also makes initCountryPicker pick Spanish names only
            // when the stored language is "es".
            Locale nuevaloc = new Locale(DataStore.mIdioma);
            Locale.setDefault(nuevaloc);
            Configuration config = new Configuration();
            config.locale = nuevaloc;
            // A failure here is logged and setup continues with the device language.
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Locale_RS1_" + ex.getLocalizedMessage()));
        }


        try {
            // Any exception from here to the end of the block is only printed, not reported, and
            // skips every step after the failing one.
            setContentView(R.layout.registerscreenpaso1);

            // Iconos claros en la barra de estado
            Window window = getWindow();
            // false asks for light status bar icons, which suit the dark animated background.
            WindowInsetsControllerCompat windowInsetsControllerCompat = new WindowInsetsControllerCompat(window, window.getDecorView());
            windowInsetsControllerCompat.setAppearanceLightStatusBars(false);

            /* Aplicar las insets de las barras del sistema como padding del elemento raíz */
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.register_screen_layout),(v, windowInsets) -> {
                // Pads the root by the system bar insets and consumes them, so children are not
                // padded a second time.
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                return WindowInsetsCompat.CONSUMED;
            });

            // Fuentes personalizadas
            palanq_regular = ((BlablabAPP) this.getApplication()).getPalanquinRegular();
            // Both typefaces must be loaded before setupVariables, which applies them to the
            // number field and the next button.
            palanq_semibold = ((BlablabAPP) this.getApplication()).getPalanquinSemibold();

            // Obtenemos el código del Referer del Intent
            mRecommender = getIntent().getStringExtra("recommender");

            // Configuramos la toolbar
            initToolbar();

            // Obtenemos el elemento raíz
            register_screen_layout = (RelativeLayout) findViewById(R.id.register_screen_layout);

            // Obtenemos el dibujable, lo convertimos en animationDrawable y configuramos sus transiciones.
            anim_2 = (AnimationDrawable) register_screen_layout.getBackground();
            // The cast above requires the layout's background to be an AnimationDrawable; if it is
            // not, the exception skips the rest of setup. These durations cross-fade each frame
            // change over six seconds.
            anim_2.setEnterFadeDuration(6000);
            anim_2.setExitFadeDuration(6000);

            // Obtenemos todas las referencias de los componentes.
            setupVariables();

            // Each key is first set to null and then removed, so any username and password stored
            // earlier are gone. Together with clearing myUserData, entering this screen always
            // starts from no signed-in user.
            final SharedPreferences prefs2 = this.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
            prefs2.edit().putString("com.orange.blablablapp.es.username", null).apply();
            prefs2.edit().remove("com.orange.blablablapp.es.username").apply();
            prefs2.edit().putString("com.orange.blablablapp.es.password", null).apply();
            prefs2.edit().remove("com.orange.blablablapp.es.password").apply();
            DataStore.myUserData = null;

            // Must run during onCreate: AndroidX only accepts registerForActivityResult before the
            // activity reaches STARTED, and requestHint needs the launcher to exist.
            registerHint();
            // Runs after myContext is set, because the network check uses it.
            Alertas();

            body = (RelativeLayout) findViewById(R.id.body);
            layout_welcome = (RelativeLayout) findViewById(R.id.layout_welcome);

            button_continue = (Button) findViewById(R.id.button_continue);
            // Hides the welcome panel, shows the form, then starts the hint request. A failure to
            // start the request is reported and the form stays usable for manual entry.
            button_continue.setOnClickListener(v -> {
                Utils.send_event(RegisterScreenPaso1.this, "RegisterScreenPaso1-step1");
                layout_welcome.setVisibility(View.GONE);
                body.setVisibility(View.VISIBLE);

                try {
                    requestHint();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Hint_RS1_" + ex.getLocalizedMessage()));
                }
            });
            button_continue.setTypeface(palanq_semibold);
            button_continue.setIncludeFontPadding(false);

            textview_welcome_title = (TextView) findViewById(R.id.textview_welcome_title);
            textview_welcome_title.setTypeface(palanq_semibold);
            textview_welcome_title.setIncludeFontPadding(false);

            textview_welcome_subtitle = (TextView) findViewById(R.id.textview_welcome_subtitle);
            textview_welcome_subtitle.setTypeface(palanq_semibold);
            textview_welcome_subtitle.setIncludeFontPadding(false);

            textview_tyc = (TextView) findViewById(R.id.textview_tyc);
            textview_tyc.setTypeface(palanq_regular);
            textview_tyc.setIncludeFontPadding(false);
            // Link movement is needed for links in the terms text to respond to taps.
            textview_tyc.setMovementMethod(LinkMovementMethod.getInstance());

            textCabecera = (TextView) findViewById(R.id.textCabecera);
            textCabecera.setTypeface(palanq_regular);
            textCabecera.setIncludeFontPadding(false);

            // Inicializar el Desplegable con los prefijos.
            initCountryPicker();

            // Analytics event for reaching this screen; it is sent only if all the setup above
            // succeeded.
            Utils.send_event(this, "RegisterScreenPaso1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the platform sign-in client for a phone-number hint intent. Success launches it through
     * someActivityResultLauncher, whose callback is set in registerHint. Failure is only logged as
     * an event and a report.
     */
    private void requestHint() {
        final GetPhoneNumberHintIntentRequest googleHintRequest = GetPhoneNumberHintIntentRequest.builder().build();
        SignInClient signInClient = Identity.getSignInClient(this);
        signInClient.getPhoneNumberHintIntent(googleHintRequest)
                .addOnFailureListener(e -> {
                    Utils.send_event(RegisterScreenPaso1.this, "Error_Register_HintLauncher_Nil");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Register_HintLauncher_Nil"));
                })
                .addOnSuccessListener(pendingIntent -> {
                    IntentSenderRequest int_request = new IntentSenderRequest.Builder(pendingIntent.getIntentSender()).build();
                    // Launching here assumes registerHint already ran in onCreate.
                    someActivityResultLauncher.launch(int_request);
                });

    }

    /**
     * The callback parses the chosen number from the result. If the user dismisses the picker,
     * getPhoneNumberFromIntent throws ApiException, which is logged and leaves the fields
     * untouched.
     */
    private void registerHint() {
        someActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartIntentSenderForResult(),
                result -> {
                    try {
                        SignInClient signInClient = Identity.getSignInClient(this);
                        // Returns an international number with a leading plus.
                        String phoneNumber = signInClient.getPhoneNumberFromIntent(result.getData());

                        // Lets the picker detect the country from the full number, so the next
                        // line reads back the detected code.
                        countrycode.setFullNumber(phoneNumber);
                        String codigoPais = countrycode.getSelectedCountryCode();
                        // Example: "+447700900123" with detected code "44" becomes "447700900123",
                        // and replaceFirst then leaves "7700900123" for the field. Only the first
                        // occurrence of the code is removed.
                        String myNumber = phoneNumber.replaceAll("\\+", "");
                        myNumber = myNumber.replaceFirst(codigoPais, "");
                        username.setText(myNumber);
                    } catch (ApiException e) {
                        e.printStackTrace();
                        Utils.send_event(RegisterScreenPaso1.this, "Error_Register_HintResult_Nil");
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Register_HintResult_Nil"));
                    }
                });
    }

    /**
     * Sets the picker's display language from the current default locale and, when a country list
     * was stored, limits the picker to those countries.
     */
    private void initCountryPicker() {
        countryCodePicker = (CountryCodePicker) findViewById(R.id.countrycodepicker);

        //Obtain java locale from phone itself
        CountryCodePicker.Language language = CountryCodePicker.Language.ENGLISH;
        Locale defaultLocal = Locale.getDefault();
        String defaultLanguage = defaultLocal.getLanguage();
        Locale mySpanish = new Locale("es");
        String myDefaultLanguage = mySpanish.getLanguage();
        // Any language other than Spanish falls back to English names.
        if (defaultLanguage.equals(myDefaultLanguage)) {
            language = CountryCodePicker.Language.SPANISH;
        }

        countryCodePicker.changeDefaultLanguage(language);

        //Recogemos los países disponibles
        final SharedPreferences prefs3_cc = this.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
        // Stored elsewhere under this key. When it is null or empty, the picker keeps its full
        // built-in list.
        String availableCCs = prefs3_cc.getString("com.orange.blablablapp.es.ccavailablecountries", null);

        if (availableCCs != null && !availableCCs.equals("")) {
            countryCodePicker.setCustomMasterCountries(availableCCs);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the read in onCreate; the key and the enum names must stay stable for the
        // restore to work.
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null check covers an onCreate that failed before anim_2 was assigned; isRunning
        // avoids restarting a running animation.
        if (anim_2 != null && !anim_2.isRunning())
            anim_2.start();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        //stop the animation
        if (anim_2 != null && anim_2.isRunning())
            anim_2.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled; every item still reaches super afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home Button clicked
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens a web page in an external viewer; this screen stays underneath.
                intent.setData(Uri.parse("https://www.homepage.example"));
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can serve as a click handler. The full number is the country code with no
     * plus followed by the typed digits, e.g. "44" + "7700900123" gives "447700900123". A
     * non-empty number opens the first confirmation dialog; an empty one shows a warning.
     */
    public void obtenerCodigo(View view) {
        String our_number = username.getText().toString();
        String codigoPais = countrycode.getSelectedCountryCode();

        Utils.send_event(RegisterScreenPaso1.this, "RegisterScreenPaso1-step2");
        if (our_number != null && !our_number.isEmpty()) {
            String numcompleto = codigoPais + our_number;
            // The avisoSolicitudPin1 string must hold one %s placeholder, which receives
            // numcompleto.
            String myavisoSolicitudPin1 = String.format(myContext.getString(R.string.avisoSolicitudPin1), numcompleto);

            showOKCancelPopupMessage(myContext, myavisoSolicitudPin1, numcompleto);
        } else {
            showPopupMessage(
                    myContext,
                    myContext.getString(R.string.no_phone_register));
        }
    }

    /**
     * Caches the number field and next button and styles them. It must run after setContentView
     * and after the typefaces are loaded.
     */
    private void setupVariables() {
        try {
            username = (EditText) findViewById(R.id.usernameET);
            username.setTypeface(palanq_semibold);
            username.setIncludeFontPadding(false);
            // Registers this activity as the TextWatcher; afterTextChanged drives the border
            // colour and the next button.
            username.addTextChangedListener(this);

            countrycode = (CountryCodePicker) findViewById(R.id.countrycodepicker);
            siguiente = (Button) findViewById(R.id.siguienteBtn);
            siguiente.setTypeface(palanq_semibold);
            siguiente.setIncludeFontPadding(false);

        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_SV_RS1_" + ex.getLocalizedMessage()));
        }
    }

    /**
     * Shows the prefix at the same position in DataStore.CCPaisList; an out-of-range position or
     * an empty list is caught and printed.
     */
    public void onItemSelected(AdapterView parent, View view, int position,
                               long id) {

        try {
            TextView prefixTV = (TextView) findViewById(R.id.prefixTV);
            prefixTV.setText(DataStore.CCPaisList.get(position).prefix_str);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onNothingSelected(AdapterView parent) {
    }

    /**
     * Posts to the UI thread, so it can be called from the worker thread in
     * showOKConfirmPopupMessage. The accept button's handler does nothing further.
     */
    private void showPopupMessage(
            final Context myContext,
            final String progressTitle) {
        RegisterScreenPaso1.this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    QustomDialogBuilder qBuilder = new QustomDialogBuilder(myContext)
                            .setTitle(myContext.getString(R.string.warning))
                            .setTitleColor("#000000")
                            .setDividerColor("#643e98")
                            .setMessage(progressTitle)
                            .setCustomView(R.layout.qustom_dialog_layout, myContext);

                    qBuilder.setIcon(myContext.getResources().getDrawable(R.drawable.ic_launcher));
                    qBuilder.setPositiveButton(getString(R.string.aceptar),
                            (dialog, which) -> {

                            });
                    qBuilder.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error_SPM_RS1_" + ex.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * First confirmation, showing the formatted number. Accept opens the second confirmation;
     * cancel does nothing further.
     */
    private void showOKCancelPopupMessage(
            final Context myContext,
            final String progressTitle,
            final String numcompleto) {
        RegisterScreenPaso1.this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    QustomDialogBuilderOKCancel qBuilder = new QustomDialogBuilderOKCancel(myContext)
                            .setTitle(myContext.getString(R.string.compruebatunumero))
                            .setTitleColor("#000000")
                            .setDividerColor("#643e98")
                            .setMessage(progressTitle)
                            .setCustomView(R.layout.qustom_dialog_layout, myContext);
                    qBuilder.setIcon(myContext.getResources().getDrawable(R.drawable.ic_launcher));
                    qBuilder.setPositiveButton(myContext.getString(R.string.aceptar),
                            (dialog, which) -> {
                                // Uses the activity field rather than the parameter, which has the
                                // same name and hides it.
                                Context activityContext = RegisterScreenPaso1.this.myContext;
                                showOKConfirmPopupMessage(activityContext, activityContext.getString(R.string.avisoSolicitudPin2));
                            });
                    qBuilder.setNegativeButton(myContext.getString(R.string.cancelar),
                            (dialog, which) -> {

                            });
                    qBuilder.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error_SOCPM_RS1_" + ex.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * Second confirmation. Accept creates a progress dialog and starts a worker thread that
     * re-reads the form and hands off to RegisterScreenPaso2.
     */
    private void showOKConfirmPopupMessage(
            final Context myContext,
            final String progressTitle) {
        RegisterScreenPaso1.this.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    QustomDialogBuilderOKCancel qBuilder = new QustomDialogBuilderOKCancel(myContext)
                            .setTitle(myContext.getString(R.string.compruebatunumero))
                            .setTitleColor("#000000")
                            .setDividerColor("#643e98")
                            .setMessage(progressTitle)
                            .setCustomView(R.layout.qustom_dialog_layout, myContext);
                    qBuilder.setIcon(myContext.getResources().getDrawable(R.drawable.ic_launcher));
                    qBuilder.setPositiveButton(myContext.getString(R.string.aceptar),
                            (dialogInterface, which) -> {
                                // Assigned before the thread starts so the catch block below can
                                // check it.
                                RegisterScreenPaso1.this.dialog = new ProgressDialog(RegisterScreenPaso1.this.myContext);

                                new Thread() {
                                    public void run() {
                                        try {
                                            // The number and country are read again at accept
                                            // time, so an edit made between the two dialogs is
                                            // what gets sent.
                                            String usernameStr = username.getText().toString();

                                            String codigoPais = countrycode.getSelectedCountryCode();
                                            String pais = countrycode.getSelectedCountryNameCode();

                                            // An emptied field shows a warning through
                                            // showPopupMessage, which moves to the UI thread, and
                                            // stops the hand-off.
                                            if (usernameStr == null || usernameStr.isEmpty()) {
                                                showPopupMessage(
                                                        RegisterScreenPaso1.this.myContext,
                                                        RegisterScreenPaso1.this.myContext.getString(R.string.telefonoIntroducidoInvalido));
                                                return;
                                            }

                                            String numcompleto = codigoPais + usernameStr;

                                            // numtel holds the country code plus number, for
                                            // example "447700900123". shortnumtel holds only the
                                            // typed part, and countryName holds the picker's name
                                            // code.
                                            Intent intent = new Intent().setClass(RegisterScreenPaso1.this, RegisterScreenPaso2.class);
                                            intent.putExtra("numtel", numcompleto);
                                            intent.putExtra("shortnumtel", usernameStr);
                                            intent.putExtra("countryCode", codigoPais);
                                            intent.putExtra("countryName", pais);
                                            intent.putExtra("recommender", mRecommender);

                                            startActivity(intent);
                                            // Finishing removes this step from the back stack.
                                            finish();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_SOCPM2_RS1_" + ex.getLocalizedMessage()));

                                            // Dismisses only when showing, so an unshown dialog is
                                            // left alone.
                                            if (RegisterScreenPaso1.this.dialog.isShowing()) {
                                                RegisterScreenPaso1.this.dialog.dismiss();
                                            }
                                        }
                                    }
                                }.start();
                            });
                    qBuilder.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error_SOCPM3_RS1_" + ex.getLocalizedMessage()));
                }
            }
        });
    }

    /**
     * Does not call super, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only logs the request code; no permission result changes anything here.
        Log.v("RegisterScreenPaso1", "RequestCode: " + requestCode);
    }

    /**
     * Uses the layout toolbar as the action bar when one is present.
     */
    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        // setDisplayOptions(int) replaces all display flags, leaving only home and custom view
        // shown. That is what lets the home item reach onOptionsItemSelected.
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Seven or more characters show the green border and the next button; six or fewer,
        // including an empty field, show red and hide the button.
        if (username.getText().toString().length() > 6) {
            username.setBackgroundResource(R.drawable.green_border);
            siguiente.setVisibility(View.VISIBLE);
        } else {
            username.setBackgroundResource(R.drawable.red_border);
            siguiente.setVisibility(View.GONE);
        }
    }

    /**
     * Only the names are persisted, through onSaveInstanceState and the valueOf call in onCreate,
     * so renaming a constant breaks restoring a saved bundle.
     */
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }
}
