/*
 * Decides which screen the app opens on start. onCreate replays purchases on a background thread,
 * initialises Firebase and calls startApp. startApp sets the language and access counter and
 * resolves any dynamic link. It then starts a worker that waits on a latch for that link and
 * either routes from stored credentials when offline or posts a login. A successful login calls
 * setStatus, stores account fields, registers the messaging token and picks the target from the
 * notification body and deep link; a KO or exception falls back to checkLogin, and a null reply
 * shows a retry dialog. The prefs field must be set by startApp before setStatus runs, and
 * deepLink and recommender are written on the main thread and read by the worker only after the
 * latch opens.
 */
package com.orange.blablablapp.es;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.orange.blablablapp.es.dao.FCMDAO;
import com.orange.blablablapp.es.dialogs.QustomDialogBuilderOKCancel;
import com.orange.blablablapp.es.entity.MyUserEntity;
import com.orange.blablablapp.es.fcm.FCMUtils;
import com.orange.blablablapp.es.helper.DataBaseNumAccesoHelper;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.FacebookUtils;
import com.orange.blablablapp.es.utils.ProductsUtils;
import com.orange.blablablapp.es.utils.PurchaseUtils;
import com.orange.blablablapp.es.utils.Utils;

import es.zalridex.modumapi.models.http.ModelConstants;
import es.zalridex.modumapi.models.http.Request;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    /**
     * Assigned in startApp and read again by setStatus, so setStatus works only after startApp has
     * run at least once.
     */
    SharedPreferences prefs;
    /**
     * Shared editor from startApp; the dynamic-link success listener also commits the recommender
     * through it.
     */
    SharedPreferences.Editor editor;
    /**
     * Read from preferences on every startApp call; both being non-null is what lets the offline
     * path open the recents screen instead of registration.
     */
    String autoUsername;
    String autoPassword;
    /**
     * First underscore-separated segment of a resolved dynamic link; while it stays empty, the
     * deep-link routing after login is skipped.
     */
    String deepLink ="";
    /**
     * Second segment of the dynamic link, sent with the login request and handed to the
     * registration screen; empty when the link has no underscore or there is no link.
     */
    String recommender = "";
    Context myContext = this;

    /**
     * The purchase replay runs in parallel with the rest of start-up, not before it. FirebaseApp
     * is initialised before startApp because startApp immediately uses Analytics, Crashlytics and
     * Dynamic Links.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);
        myContext = this;

        //Hacemos una primera comprobación de las compras
        Thread startThread = new Thread() {
            @Override
            public void run() {
                // The catalogue tells the replay which purchases are subscriptions to acknowledge.
                ProductsUtils.loadProducts(SplashScreen.this);
                PurchaseUtils purchaseUtils = new PurchaseUtils(SplashScreen.this);
                purchaseUtils.checkPurchases(SplashScreen.this);
            }
        };
        startThread.start();

        FirebaseApp.initializeApp(SplashScreen.this);

        startApp();
    }

    /**
     * Counts granted results only for the log, then reruns the whole start sequence whatever the
     * user chose, which also increments access_counter again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.v("SplashScreen", "onRequestPermissionsResult");

        Log.v("", permissions.toString());
        Log.v("", grantResults.toString());
        int num_granted = 0;
        for (int g : grantResults) {
            if (g == PackageManager.PERMISSION_GRANTED) {
                num_granted++;
            }
        }
        Log.v("", "num_granted:" + num_granted);
        Log.v("", "permissions:" + permissions.length);

        startApp();
    }

    /**
     * Runs on the main thread, from onCreate, a permission result or the server-problem dialog.
     * Every call bumps access_counter, re-resolves the link, re-reads the credentials and starts a
     * new login worker.
     */
    public void startApp(){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Crash reports are tagged with the device id only when one is available.
        if(Utils.getDID(SplashScreen.this)!=null)
            FirebaseCrashlytics.getInstance().setUserId(Utils.getDID(SplashScreen.this));

        prefs = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
        int access_counter = prefs.getInt("access_counter", 0);
        editor = prefs.edit();

        //Idioma app
        DataStore.mIdioma = prefs.getString("idioma", "");
        // An empty stored language is replaced by the device language if that is es, en or fr,
        // otherwise by en. For example, a device set to de stores en, and later starts reuse the
        // stored value.
        if (DataStore.mIdioma == null || DataStore.mIdioma == "") {
            String l = Locale.getDefault().getLanguage();
            if (!l.equalsIgnoreCase("es") && !l.equalsIgnoreCase("en") && !l.equalsIgnoreCase("fr")){
                l = "en";
            }
            DataStore.mIdioma = l;
            editor.putString("idioma", l);
            editor.commit();
        }

        // Counts every call of startApp, including retries from the dialog, and is committed at
        // once.
        access_counter++;
        editor.putInt("access_counter", access_counter);
        editor.commit();

        Utils.loadTimeZones(myContext);
        Utils.loadCountriesCodes(myContext);

        // set language
        String languageToLoad = DataStore.mIdioma;

        // Sets both the JVM default locale and this activity's resources to the chosen language,
        // so strings loaded later, such as the dialog texts, follow it.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // Set before any request is posted; checkLogin uses the same value as the fallback for the
        // user entity's uv.
        ModelConstants.setUV("voip_blabla");
        //Cargamos el CCPaisListString
        Utils.loadCCPaisListString(myContext);

        //calculo el Hash de mi app cuando tenga un certificado para consultarlo
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.orange.blablablapp.es", PackageManager.GET_SIGNATURES);

            // Logs a Base64 SHA digest for each signing certificate. Any failure, such as the
            // package lookup throwing, is only reported to Crashlytics, and start-up continues.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Hash_Splash_"+e.getLocalizedMessage()));

        }

        // This listener fires on the main thread whenever the link is resolved. The login thread
        // below waits for that before it reads deepLink and recommender.
        final CountDownLatch linkResolved = new CountDownLatch(1);
        // The success listener is tied to this activity, while the completion listener is not. The
        // completion listener releases the latch on success and failure alike, so the worker never
        // waits forever on a link that failed to resolve.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData data) {
                        if (data != null) {
                            String myLink = data.getLink().toString().replace("http://","");

                            String splits[] = myLink.split("_");
                            // split returns at least one element, so the first segment is always
                            // taken; a link without an underscore sets only deepLink.
                            if(Integer.valueOf(splits.length)>= 0){
                                deepLink = splits[0];
                            }
                            // The recommender is also written to preferences, not only to the
                            // field used by this launch.
                            if(Integer.valueOf(splits.length)> 1 && myLink.contains("_")){
                                recommender = myLink.split("_")[1];

                                // Guardamos el reccomender en las preferencias
                                editor.putString("com.orange.blablablapp.es.recommender", recommender);
                                editor.commit();
                            }
                        }
                        else{
                            Log.i("DynamicL", "DynamicLink: null");
                        }
                    }
                })
                .addOnCompleteListener(task -> linkResolved.countDown());

        // Both values are null when nothing is stored under these keys, which sends the offline
        // path to registration.
        autoUsername = prefs.getString("com.orange.blablablapp.es.username", null);
        if(autoUsername==null)
            if(DataStore.DBG)Log.d(DataStore.DBG_TAG, "SplasScreen.onCreate(): autoUsername is null");
        autoPassword = prefs.getString("com.orange.blablablapp.es.password", null);
        Log.d(DataStore.DBG_TAG, "SplasScreen.onCreate(): autoUsername"+autoUsername);
        if(autoPassword==null)
            if(DataStore.DBG)Log.d(DataStore.DBG_TAG, "SplasScreen.onCreate(): autoPassword is null");

        try{
            // On the main thread a looper already exists, so this prepare is skipped for the
            // normal callers of startApp.
            if (Looper.myLooper() == null) {
                Looper.prepare ();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        Thread t = new Thread() {
            @Override
            public void run() {

                try {
                    // Waits for the dynamic link to settle. If the wait is interrupted, the flag
                    // is restored and the worker goes on with whatever deepLink and recommender
                    // hold, empty by default.
                    linkResolved.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }

                // Without a connection the route depends only on the stored credentials: both
                // present opens the recents screen as home, otherwise registration with the
                // recommender. setStatus still runs first, and its own failures are caught inside
                // it.
                if (!Utils.hasActiveInternetConnection(myContext)) {
                    if(DataStore.DBG)Log.d(DataStore.DBG_TAG, "SplashScreen.onCreate(): no Internet connection");

                    //Llamada al servicio status
                    setStatus();
                    if (autoUsername != null && autoPassword != null) {
                        if(DataStore.DBG)Log.d(DataStore.DBG_TAG, "SplashScreen.onCreate(): go to ContactosActivity");

                        Intent newIntent = new Intent().setClass(SplashScreen.this, RecientesActivity.class);
                        newIntent.putExtra("home", true);

                        startActivity(newIntent);
                        finish();

                    }else{
                        if(DataStore.DBG)Log.d(DataStore.DBG_TAG, "SplashScreen.onCreate(): go to LoginScreen");
                        final Intent newIntent = new Intent().setClass(SplashScreen.this, RegisterScreenPaso1.class);
                        newIntent.putExtra("recommender", recommender);

                        startActivity(newIntent);
                        finish();
                    }
                }
                else {

                    JSONObject data = null;
                    try {
                        data = new JSONObject();

                        // A null stored username or password leaves that key out, since org.json's
                        // put removes a key for a null value. An empty recommender is still sent.
                        data.put("phone_num", autoUsername);
                        data.put("passwd", autoPassword);

                        JSONObject id = new JSONObject();
                        id.put("did", Utils.getDID(SplashScreen.this));
                        id.put("dtype", "adr");

                        data.put("id", id);

                        data.put("lang", DataStore.mIdioma);

                        data.put("recommender", recommender);

                        Object r;

                        String updateUrl = "/lua/voip_blabla/user/login2";

                        if(DataStore.DBG) Log.d(DataStore.DBG_TAG, "SplashScreen.onCreate(): Request to login service");

                        // The reply is cast to JSONObject. Another type throws ClassCastException,
                        // which the outer catch turns into checkLogin, as it does for any
                        // exception in this block.
                        r = Request.postRequest(updateUrl, data, "utf-8");
                        if (r != null) {

                            JSONObject rJSONObject = (JSONObject) r;
                            String response_result = rJSONObject.optString("res");
                            // Only res equal to KO, in any letter case, sends control to
                            // checkLogin. Any other value, including a missing res that optString
                            // turns into an empty string, is handled as success.
                            if(response_result.equalsIgnoreCase("KO")){
                                String errorMessage = rJSONObject.optString("message");

                                if(DataStore.DBG) {
                                    Log.v(DataStore.DBG_TAG, "SplashScreen.onCreate(): login service return KO");
                                    Log.v(DataStore.DBG_TAG, "SplashScreen.onCreate(): login service return message: " + errorMessage);
                                }

                                Log.v("Splash","Login res KO. Go to checkLogin method");
                                checkLogin();
                            }
                            else{

                                //Llamada al servicio status
                                setStatus();

                                // Each account field is saved in its own try, so a missing url
                                // does not stop sip_pass or sip_user from being saved. A missing
                                // user_info skips all three here and then throws at the myUserData
                                // line, which leads to checkLogin.
                                SharedPreferences sharedPreferences = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);

                                try {
                                    String url_sender = rJSONObject.getJSONObject("user_info").getString("url");
                                    sharedPreferences.edit().putString("com.orange.blablablapp.es.urlshort", url_sender).apply();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    String sip_pass = rJSONObject.getJSONObject("user_info").getString("sip_pass");
                                    sharedPreferences.edit().putString("com.orange.blablablapp.es.sip_pass", sip_pass).apply();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    String sip_user = rJSONObject.getJSONObject("user_info").getString("sip_user");
                                    sharedPreferences.edit().putString("com.orange.blablablapp.es.sip_user", sip_user).apply();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                //Token FCM
                                if( FCMUtils.checkPlayServices(myContext))
                               {
                                    FCMUtils.setNotificationChannel(myContext);

                                    try {
                                        // Task listeners run on the main thread, so saving the
                                        // token to the server is moved to a new thread. A failed
                                        // fetch is only logged, and the routing below does not
                                        // wait for the token.
                                        FirebaseMessaging.getInstance().getToken()
                                                .addOnCompleteListener(task -> {
                                                    if (!task.isSuccessful()) {
                                                        Log.w("SplashScreen", "Fetching FCM registration token failed", task.getException());
                                                        return;
                                                    }

                                                    // Get new FCM registration token
                                                    String token = task.getResult();
                                                    Log.v("SplashScreen", "FCM Token:" + token);

                                                    Thread t = new Thread() {
                                                        @Override
                                                        public void run() {
                                                            FCMDAO.SaveFCMTask(Utils.getDID(myContext), token);
                                                        }
                                                    };
                                                    t.start();
                                                });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(new Exception("Error_FCM_Splash_" + e.getLocalizedMessage()));
                                    }
                                }

                                // Kept globally for the screens started next; a missing user_info
                                // throws here and falls back to checkLogin.
                                DataStore.myUserData = rJSONObject.getJSONObject("user_info");

                                // extras is never null after this line, so the launching intent's
                                // extras, including body, are copied onto the chosen target
                                // together with home set to true.
                                Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();

                                if(DataStore.DBG)Log.d(DataStore.DBG_TAG, "SplashScreen.onCreate(): User is logged. Go to ContactosActivity");
                                // Default target, kept when neither a notification action nor a
                                // deep link applies.
                                Intent newIntent = new Intent().setClass(SplashScreen.this, RecientesActivity.class);

                                if(extras!=null){
                                    String action = extras.getString("body");
                                    // Only a body containing @ is treated as an action. Anything
                                    // else becomes empty, matches no case and leaves code at -1,
                                    // which keeps the recents screen. Example: @goBono gives code
                                    // 4, which opens SettingsActivity with action bono.
                                    if (action==null || action.isEmpty() || !action.contains("@"))
                                        action="";
                                    int code = -1;
                                    switch (action){
                                        case "@goRecharge":
                                            code = 3;
                                            break;
                                        case "@goBono":
                                            code = 4;
                                            break;
                                        case "@goPromo":
                                            code = 2;
                                            break;
                                        case "@goMgm":
                                            code = 1;
                                            break;
                                        case "@goWin":
                                            code = 0;
                                            break;
                                    }
                                    switch (code){
                                        case 0:
                                            newIntent = new Intent().setClass(SplashScreen.this, WinActivity.class);
                                            break;
                                        case 1:
                                            newIntent = new Intent().setClass(SplashScreen.this, RecommendActivity.class);
                                            break;
                                        case 2:
                                            newIntent = new Intent().setClass(SplashScreen.this, SettingsActivity.class);
                                            newIntent.putExtra("action", "recarga");
                                            break;
                                        case 3:
                                            newIntent = new Intent().setClass(SplashScreen.this, SettingsActivity.class);
                                            newIntent.putExtra("action", "autorefill");
                                            break;
                                        case 4:
                                            newIntent = new Intent().setClass(SplashScreen.this, SettingsActivity.class);
                                            newIntent.putExtra("action", "bono");
                                            break;
                                    }
                                    // A dynamic link takes priority over the notification action.
                                    if(!deepLink.equalsIgnoreCase("")){
                                        // The checks run in this order and the first substring
                                        // match wins. For example, deepLink goRates opens
                                        // TarifasActivity, and goConfig opens settings without an
                                        // action extra.
                                        if(deepLink.contains("goMgm")){
                                            newIntent = new Intent().setClass(SplashScreen.this, RecommendActivity.class);
                                        }
                                        else if(deepLink.contains("goWin")){
                                            newIntent = new Intent().setClass(SplashScreen.this, WinActivity.class);
                                        }
                                        else if(deepLink.contains("goRecarga")){
                                            newIntent = new Intent().setClass(SplashScreen.this, SettingsActivity.class);
                                            newIntent.putExtra("action", "recarga");
                                        }
                                        else if(deepLink.contains("goConfig")){
                                            newIntent = new Intent().setClass(SplashScreen.this, SettingsActivity.class);
                                        }
                                        else if(deepLink.contains("goSoporte")){
                                            newIntent = new Intent().setClass(SplashScreen.this, SettingsActivity.class);
                                            newIntent.putExtra("action", "soporte");
                                        }
                                        else if(deepLink.contains("goRates")){
                                            newIntent = new Intent().setClass(SplashScreen.this, TarifasActivity.class);
                                        }
                                        else if(deepLink.contains("goContacts")){
                                            newIntent = new Intent().setClass(SplashScreen.this, ContactosActivity.class);
                                        }
                                    }
                                    // home is added to the copied extras, so it reaches whichever
                                    // screen was chosen above.
                                    extras.putBoolean("home", true);
                                    newIntent.putExtras(extras);
                                }
                                else {
                                    newIntent.putExtra("home", true);
                                }



                                // Finishing the splash means that pressing back from the target
                                // screen does not return here.
                                startActivity(newIntent);
                                finish();

                            }

                        }
                        else {
                            Log.v("Splash","Login res KO. Go to checkLogin method");
                            // A null reply goes to the retry dialog rather than to checkLogin;
                            // showServerProblemDialog posts the dialog to the UI thread itself.
                            showServerProblemDialog(myContext);
                        }

                    }
                    catch (Exception e){
                        Log.v("Splash","Login res KO. Go to checkLogin method");
                        e.printStackTrace();
                        checkLogin();
                    }
                }

            }
        };
        t.start();
    }

    /**
     * Posts the network code to the status service and copies its answer into DataStore and
     * preferences. Each of na, all, currency, register_adr, contact_list_advice and a_number, when
     * missing, is reported to Crashlytics, and all but a_number also get a fallback value. Network
     * and database work happen synchronously, so both callers run it on worker threads. A null
     * reply changes nothing, and any exception stops the remaining steps and is reported.
     */
    public void setStatus(){

        try{

            int mcc = Utils.getMCC(this);
            // Stored globally before the request, so the value is kept even when the call fails.
            DataStore.mcc = mcc;
            JSONObject data = new JSONObject();
            data.put("mcc", mcc);

            Object response = Request.postRequest("/lua/voip_blabla/get_status", data, "utf-8");

            if (response != null) {

                JSONObject rJSONObject = (JSONObject) response;

                //DataStore.na
                if(rJSONObject.has("na")){
                    DataStore.na = rJSONObject.optString("na", "");
                }
                else{
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Status_NA"));
                    //Establecemos wifi por defecto
                    DataStore.na = "wifi";
                }

                if(rJSONObject.has("all")){

                    // When all is present but is not an object, nothing is written and any earlier
                    // cc_available value stays.
                    JSONObject sub_jObj = rJSONObject.optJSONObject("all");
                    if(sub_jObj!=null){
                        String codes = sub_jObj.optString("cc_available");
                        prefs.edit().putString("com.orange.blablablapp.es.ccavailablecountries", codes).apply();
                    }
                }
                else{
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Status_ALL"));
                    String codes = "DE,DZ,AR,AU,AT,BO,BR,BG,BE,CA,CL,CY,CO,KR,CR,HR,CU,DK,EC,SV,SK,SI,ES,US,EE,PH,FI,FR,GR,GT,HN,HK,HU,IN,ID,IE,IS,IL,IT,JM,KE,LV,LI,LT,LU,LB,MY,MT,MX,NI,NG,NO,NZ,PA,PY,NL,PE,PL,PT,GB,DO,RO,RU,ZA,SE,TH,TW,TR,UY,VE";
                    prefs.edit().putString("com.orange.blablablapp.es.ccavailablecountries", codes).apply();
                }

                SharedPreferences sharedpreferences = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);

                // Establecemos la red preferida: tdm (0) o wifi (1)
                int redPreferida = sharedpreferences.getInt("com.orange.blablablapp.es.redpreferida", -1);
                // The preferred network is written only while it is still unset (-1). tdm, bothtdm
                // or both store 0, and wifi or bothwifi store 1; any other na leaves it at -1, so
                // a later status call can set it. Example: a missing na falls back to wifi and
                // stores 1.
                if(redPreferida == -1){
                    if(DataStore.na.equalsIgnoreCase("tdm") || DataStore.na.equalsIgnoreCase("bothtdm") || DataStore.na.equalsIgnoreCase("both")){
                        sharedpreferences.edit().putInt("com.orange.blablablapp.es.redpreferida", 0).apply();

                    }
                    else if(DataStore.na.equalsIgnoreCase("wifi") || DataStore.na.equalsIgnoreCase("bothwifi")){
                        sharedpreferences.edit().putInt("com.orange.blablablapp.es.redpreferida", 1).apply();
                    }
                }

                //Moneda
                if(rJSONObject.has("currency")){

                    // An absent currency is stored as EUR, and an absent register_adr below is
                    // stored as none; both are reported.
                    String currency = rJSONObject.optString("currency", "EUR");
                    sharedpreferences.edit().putString("com.orange.blablablapp.es.currency", currency).apply();

                }
                else{
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Status_Currency"));
                    sharedpreferences.edit().putString("com.orange.blablablapp.es.currency", "EUR").apply();
                }

                //Register to Adr
                if(rJSONObject.has("register_adr")){
                    String registerAdr = rJSONObject.optString("register_adr", "firebase_sms");
                    sharedpreferences.edit().putString("com.orange.blablablapp.es.register", registerAdr).apply();

                }
                else{
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Status_Register_Adr"));
                    sharedpreferences.edit().putString("com.orange.blablablapp.es.register", "none").apply();
                }

                //Contact_list advice
                if(rJSONObject.has("contact_list_advice")){
                    // A missing contact_list_advice is stored as true, so the advice is shown by
                    // default.
                    boolean contact_list = rJSONObject.optBoolean("contact_list_advice", true);
                    sharedpreferences.edit().putBoolean("com.orange.blablablapp.es.contactlistadvice", contact_list).apply();
                }
                else{
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Status_Contact_List"));
                    sharedpreferences.edit().putBoolean("com.orange.blablablapp.es.contactlistadvice", true).apply();
                }

                //Insertamos en la base de datos los números de acceso
                if(rJSONObject.has("a_number")){

                    // getJSONArray throws if a_number is not an array, which ends setStatus
                    // through the outer catch and leaves the stored numbers untouched.
                    JSONArray numeros = rJSONObject.getJSONArray("a_number");

                    if(numeros!=null){
                        int AccessNumbers = numeros.length();
                        if(DataStore.DBG)Log.d(DataStore.DBG_TAG, "numeracion : "+AccessNumbers);

                        DataBaseNumAccesoHelper helper = new DataBaseNumAccesoHelper(myContext.getApplicationContext());
                        SQLiteDatabase db = helper.getReadableDatabase();

                        //eliminamos toda la base de datos, para que se actualice con los valores recibidos
                        db.execSQL("DELETE FROM numbers");

                        // Each number is used as both _id and number. A row that hits a table
                        // constraint is ignored, and a bad entry only skips itself, so the rest
                        // still load. An empty array leaves the table empty after the delete.
                        for (int a = 0; a < AccessNumbers; a++) {
                            try {
                                String num = numeros.getString(a);
                                db.execSQL("INSERT OR IGNORE  INTO numbers (_id, number) VALUES (?, ?)", new Object[]{num, num});
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        db.close();
                        helper.close();

                    }
                }
                else{
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Status_ANumber"));
                }
            }

        }
        catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_SetStatus_Splash_"+e.getLocalizedMessage()));

        }
    }

    /**
     * These lifecycle hooks only delegate to the superclass.
     */
    @Override
    protected void onStart(){
        super.onStart();
    }
    @Override
    protected void onStop(){
        super.onStop();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * Only logs. Without setIntent, getIntent still returns the launching intent, so a later
     * startApp reads that intent's extras and link.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("Blablablapp", "onNewIntent");
        super.onNewIntent(intent);
    }

    /**
     * Creates an unnamed account for this device on a new worker thread, and every path ends by
     * opening the registration screen with the recommender. A KO or null reply leaves myUserData
     * cleared. Otherwise user_info becomes myUserData, and the messaging token is registered as in
     * startApp when the services check passes. setStatus runs after the request whatever its
     * outcome, unless an exception came first.
     */
    private void checkLogin(){

        try{
            // checkLogin is reached from the login worker, which has no looper, so one is prepared
            // for that thread.
            if (Looper.myLooper() == null) {
                Looper.prepare ();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if(DataStore.DBG)Log.d(DataStore.DBG_TAG, "SplashScreen.checkLogin()");

        Thread t = new Thread() {
            @Override
            public void run() {

                try {


                    MyUserEntity sender = new MyUserEntity(getApplicationContext());
                    // An empty uv falls back to the same value set on ModelConstants in startApp.
                    if(sender.uv==null || sender.uv.isEmpty())
                        sender.uv  = "voip_blabla";
                    JSONObject tags = sender.jsonize();

                    JSONObject data = new JSONObject();
                    data.put("lang", DataStore.mIdioma);
                    data.put("dtype", "adr");

                    data.put("did", Utils.getDID(SplashScreen.this));

                    // Only the tags object of the entity's JSON is sent; a missing tags key
                    // throws, and the catch still opens registration.
                    data.put("tags", tags.getJSONObject("tags"));

                    Object r;

                    if(DataStore.DBG) Log.d(DataStore.DBG_TAG, "SplashScreen.checkLogin(): request to create service");
                    r = Request.postRequest("/lua/voip_blabla/user/create_unamed_user2", data, "utf-8");
                    if (r != null) {
                        JSONObject rJSONObject = (JSONObject) r;
                        String response_result = rJSONObject.optString("res");
                        if(response_result.equalsIgnoreCase("KO")){
                            if(DataStore.DBG)Log.d(DataStore.DBG_TAG, "SplashScreen.checkLogin(): createUser return KO");
                            // Setting r to null makes a KO reply follow the same path as no reply
                            // below.
                            r = null;
                        }
                        else{
                            if(DataStore.DBG)Log.d(DataStore.DBG_TAG, "SplashScreen.checkLogin(): createUser return OK");

                            FacebookUtils.sendEvent("open", SplashScreen.this);

                            DataStore.myUserData = rJSONObject.getJSONObject("user_info");

                            // existing_user defaults to true, so the second event is sent only
                            // when the server explicitly returns false.
                            boolean created = rJSONObject.getJSONObject("user_info").optBoolean("existing_user", true);
                            if(!created){
                                FacebookUtils.sendEvent("fb_auto_published", SplashScreen.this);
                            }
                        }
                    }

                    //Llamada al servicio status
                    setStatus();

                    if(r == null){
                        if(DataStore.DBG)Log.v(DataStore.DBG_TAG, "SplashScreen.checkLogin(): createUser return null. Go to RegisterActivity");

                        DataStore.myUserData = null;

                        final Intent newIntent = new Intent().setClass(SplashScreen.this, RegisterScreenPaso1.class);
                        newIntent.putExtra("recommender", recommender);

                        startActivity(newIntent);
                        finish();
                        return;
                    }

                    if( FCMUtils.checkPlayServices(myContext))
                  {
                        FCMUtils.setNotificationChannel(myContext);

                        try{

                            FirebaseMessaging.getInstance().getToken()
                                    .addOnCompleteListener(task -> {
                                        if (!task.isSuccessful()) {
                                            Log.w("SplashScreen", "Fetching FCM registration token failed", task.getException());
                                            return;
                                        }

                                        // Get new FCM registration token
                                        String token = task.getResult();
                                        Log.v("SplashScreen", "FCM Token:"+token);

                                        Thread t = new Thread() {
                                            @Override
                                            public void run() {
                                                FCMDAO.SaveFCMTask(Utils.getDID(myContext), token);
                                            }
                                        };
                                        t.start();
                                    });
                        }
                        catch(Exception e){
                            try{
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Token_Splash_"+e.getLocalizedMessage()));
                            }
                            catch(Exception ex){
                                ex.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Token2_Splash_"+ex.getLocalizedMessage()));
                            }
                        }
                    }

                    // user and passwd are read from myUserData; a missing key is swallowed and
                    // leaves the value null. Both branches below open RegisterScreenPaso1 with the
                    // recommender.
                    String user = null;
                    String passwd = null;
                    try {
                        user = DataStore.myUserData.getString("user");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        passwd = DataStore.myUserData.getString("passwd");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (user != null && passwd != null) {

                        if(DataStore.DBG)Log.v(DataStore.DBG_TAG, "SplashScreen.checkLogin(): Go to RegisterScreen");

                        Intent newIntent = new Intent().setClass(SplashScreen.this, RegisterScreenPaso1.class);
                        newIntent.putExtra("recommender", recommender);

                        startActivity(newIntent);
                        finish();

                    }
                    else{
                        if(DataStore.DBG)Log.v(DataStore.DBG_TAG, "SplashScreen.checkLogin(): Go to RegisterScreenPaso1");

                        final Intent newIntent = new Intent().setClass(SplashScreen.this, RegisterScreenPaso1.class);
                        newIntent.putExtra("recommender", recommender);

                        startActivity(newIntent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // Any failure still clears myUserData and routes to registration, so this
                    // worker never leaves the splash open.
                    DataStore.myUserData = null;
                    Intent newIntent = new Intent().setClass(SplashScreen.this, RegisterScreenPaso1.class);
                    newIntent.putExtra("recommender", recommender);

                    startActivity(newIntent);
                    finish();
                }

            }
        };



        t.start();
    }

    /**
     * Runs on the UI thread because it is called from the login worker. Accept reruns startApp
     * from the start, which counts another access, resolves the link again and retries the login.
     * Cancel only closes the dialog and leaves the splash showing. A failure while building the
     * dialog is printed and ignored.
     */
    public void showServerProblemDialog(final Context context){
        runOnUiThread(() -> {
            try{
                QustomDialogBuilderOKCancel qustomDialogBuilderError = new QustomDialogBuilderOKCancel(context).
                        setTitle(context.getString(R.string.warning)).
                        setTitleColor("#000000").
                        setDividerColor("#643e98").
                        setMessage(context.getString(R.string.server_problem)).
                        setCustomView(R.layout.qustom_dialog_layout,context).
                        setIcon(context.getResources().getDrawable(R.drawable.ic_launcher));
                qustomDialogBuilderError.setPositiveButton(context.getString(R.string.aceptar), (dialog, which) -> startApp());
                qustomDialogBuilderError.setNegativeButton(context.getString(R.string.cancelar),(dialog, which) -> {
                });
                qustomDialogBuilderError.show();
            }catch (Exception e){
                e.printStackTrace();
            }

        });
    }
}
