/*
 * Static helpers shared across the app: phone-number cleanup and country lookup against the
 * bundled prefixes SQLite table, call-log and contact edits behind runtime permission checks,
 * reads of login data and language from one private SharedPreferences file, device-state checks
 * (SIM, roaming, airplane mode, reachability), time-zone lookup from two JSON assets, and Firebase
 * analytics and Crashlytics reporting. State is shared through static fields of DataStore: mIdioma
 * picks language columns and sort order, CCPaisList and CCPaisListString are rebuilt by
 * loadCCPaisListString, and loadTimeZones and loadCountriesCodes must both run before
 * getTimeZoneByCountryName can match anything. Many methods catch their own exceptions, report
 * them to Crashlytics and return a neutral value such as 0, "", null or false instead of throwing.
 */
package com.orange.blablablapp.es.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.google.common.hash.Hashing;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.R;
import com.orange.blablablapp.es.dao.UserDAO;
import com.orange.blablablapp.es.dialogs.QustomDialogBuilderOKCancel;
import com.orange.blablablapp.es.helper.DataBasePrefixHelper;
import com.orange.blablablapp.es.model.CCPrefixes;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
    /**
     * Deletes every call-log row whose number column equals the given string exactly, so
     * "+34600111222" and "600111222" count as different numbers. Each match is removed through its
     * own row URI.
     */
    public static void deleteNumber(Context context, String number){
        // When any of the four permissions is missing, hasPermissions starts a request with code
        // 111 and this call does nothing; the caller has to retry after the user grants them.
        if(!hasPermissions(context, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG},111))
            return;
        try {
            String strNumberOne  = number ;
            String strUriCallLogs = "";
            String strQueryCallLog = "number = ? ";

            // An empty sort order string leaves the provider's default ordering.
            Cursor cursorOne = context.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null,strQueryCallLog, new String[] { strNumberOne },   strUriCallLogs);
            try {
            if (cursorOne.moveToFirst())
            {
                do
                {
                    int id_call_log         = cursorOne.getInt(cursorOne.getColumnIndex("_id"));
                    Uri uri                 = android.provider.CallLog.Calls.CONTENT_URI;

                    // Appending the _id gives a URI for that single row, e.g. id 42 becomes the
                    // call-log URI followed by "/42", so the delete below touches only that entry.
                    uri = Uri.withAppendedPath(uri,String.valueOf(id_call_log));
                    int intNumberOfRowsDeleated = context.getContentResolver().delete(uri,"",null);
                }
                while (cursorOne.moveToNext());
            }
            } finally {
                cursorOne.close();
            }
        }catch ( Exception e )
        {
           // Any failure, including a failed query or delete, ends here and is printed to standard
           // output only; it is not reported to Crashlytics and callers cannot tell whether rows
           // were removed.
           System.out.print("Exception here ");
        }
    }

    /**
     * Returns the mobile country code, trying three sources in order: the SIM operator, the cached
     * DataStore.mcc, then an "mcc" tag in the stored user profile. Returns 0 when none yields a
     * value.
     */
    public static int getMCC(Context context){
        // The device id is only needed for the profile fallback, but it is read up front.
        String did = getDID(context);
        int mcc1 =0;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tm.getSimOperator();
        if(networkOperator != null){
            try {
                // The SIM operator string is MCC followed by MNC, so "21407" gives "214" and 214.
                // A string shorter than three characters throws here and is reported, leaving mcc1
                // at 0.
                String mcc = networkOperator.substring(0, 3);
                mcc1 = Integer.parseInt(mcc);
            }catch (Exception e){
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Utils_GetMCC_"+e.getLocalizedMessage()));
            }
        }
        // Zero doubles as "unknown", so a parsed 0 also falls through to the next source.
        if(mcc1 != 0) return mcc1;
        if(DataStore.mcc != 0) return DataStore.mcc;
        // Profile tags are objects of the form {"k": key, "v": value}; the first tag with k equal
        // to "mcc" wins.
        JSONObject perfil = UserDAO.get_user(did);
        if(perfil != null) {
            JSONArray tags = perfil.optJSONArray("tags");
            if (tags != null) {
                for (int i = 0; i < tags.length(); i++) {
                    try {
                        JSONObject item = tags.getJSONObject(i);
                        if (item.optString("k").equals("mcc")) {
                            Log.v("getmcc", item.optString("v"));
                            // A non-numeric value throws, is caught below and the loop moves on to
                            // the next tag instead of returning.
                            return Integer.parseInt(item.optString("v"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns null when no username has been saved.
     */
    public static String getUsernameFromSettings(Context c ){
        SharedPreferences save = c.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
        return save.getString("com.orange.blablablapp.es.username",null);
    }

    public static String getPasswordFromSettings(Context c ){
        SharedPreferences save = c.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
        return save.getString("com.orange.blablablapp.es.password",null);
    }

    /**
     * True only while the current Unix time in seconds lies strictly between the stored start and
     * end values. With both unset they default to 0, so the end check fails and the promo is
     * inactive.
     */
    public static boolean checkPromo(Context c){
        SharedPreferences save = c.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
        int ini = save.getInt("com.orange.blablablapp.es.init_promo",0);
        int end = save.getInt("com.orange.blablablapp.es.end_promo",0);
        long unix = Long.valueOf(System.currentTimeMillis() / (long) 1000);
        if(ini < unix && end > unix)return true;
        return false;
    }

    /**
     * Deletes every contact whose display name matches the argument; despite the parameter name,
     * phone numbers are not searched. Every path returns false, whether or not anything was
     * deleted.
     */
    public static boolean deleteContact(Context ctx, String numero_or_name) {
        // Missing permissions trigger a request with code 113 and an immediate false.
        if(!hasPermissions(ctx, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},113))
            return false;
        ContentResolver cr = ctx.getContentResolver();
        String filter = numero_or_name;
        String[] projection = new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.LOOKUP_KEY};
        // The provider does the first match on display name; the loop below repeats the comparison
        // ignoring case before deleting.
        String selection = ContactsContract.Contacts.DISPLAY_NAME + " = ?";
        String[] selectionArgs = {filter};
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, selection, selectionArgs, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        try {
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    if (name.equalsIgnoreCase(numero_or_name)) {
                        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        // Deleting through the lookup-key URI removes the aggregated contact,
                        // including all its raw contacts.
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        ctx.getContentResolver()
                                .delete(uri, null, null);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Utils_DeleteContact_" + e.getLocalizedMessage()));
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }

    /**
     * Inserts one new local contact with a given name, a mobile number and, when the drawable
     * decodes, the app logo as its photo, all in one provider batch.
     */
    public static void addContact(Context c, String name, String phone){
        try {
            // Request code 114 identifies this permission request in the activity's result
            // callback.
            if(!hasPermissions(c, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},114))
                return;

            ArrayList<android.content.ContentProviderOperation> list = new ArrayList<>();

            // Null account type and name create a raw contact not tied to any sync account.
            list.add(ContentProviderOperation.newInsert(
                    ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

            list.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name)
                    .build());

            list.add(ContentProviderOperation
                    .newInsert( ContactsContract.Data.CONTENT_URI )
                    .withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, 0 )
                    .withValue( ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,  ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());

            Bitmap bitmap = BitmapFactory.decodeResource( c.getResources( ), R.drawable.bubble_logo );
            ByteArrayOutputStream stream = new ByteArrayOutputStream( );
            if( bitmap != null ) {
                // PNG is lossless, so the quality argument is ignored by the encoder.
                bitmap.compress( Bitmap.CompressFormat.PNG, 75, stream );

                list.add(ContentProviderOperation
                        .newInsert( ContactsContract.Data.CONTENT_URI )
                            .withValueBackReference( ContactsContract.Data.RAW_CONTACT_ID, 0 )
                        .withValue( ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE )
                        .withValue( ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray( ) )
                        .build());

                try {
                    stream.flush( );
                } catch( IOException ex ) {
                    ex.printStackTrace();
                }

            }
            try {
                // The batch is applied only after all operations are queued; a failure here is
                // reported with its own Crashlytics tag, separate from failures while building the
                // list.
                c.getContentResolver().applyBatch(ContactsContract.AUTHORITY, list);
            }
            catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Utils_AddContact_" + e.getLocalizedMessage()));
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Utils_AddContact2_" + e.getLocalizedMessage()));
        }
    }

    /**
     * Only SIM_STATE_READY counts; absent, locked or unknown SIM states all return false.
     */
    public static boolean HasSimCard(Context c){
        TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        if (simState == TelephonyManager.SIM_STATE_READY) {
            return true;
        }
        return false;
    }

    /**
     * Maps "eur" and "USD" in any case to "€" and "$"; null or empty gives "", and any other code
     * such as "GBP" is returned unchanged.
     */
    public static String getCurrencySymbol(String code){
        if(code == null) return "";
        if(code.equalsIgnoreCase("")) return "";
        if(code.equalsIgnoreCase("EUR")) return "€";
        if(code.equalsIgnoreCase("USD")) return "$";
        return code;
    }

    public static boolean isRoaming(Context c){
        ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity manager is used only as a presence check; the roaming answer comes from
        // the telephony manager.
        if( cm == null ) return false;
        TelephonyManager tm = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.isNetworkRoaming();
    }

    public static boolean isAirplaneMode(Context ctx){
        boolean isPlaneMode = false;

        try {
            // A missing setting is treated as airplane mode off.
            isPlaneMode = android.provider.Settings.System.getInt(ctx.getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON) != 0;
        } catch (Settings.SettingNotFoundException e) {
            isPlaneMode = false;
        }
        return isPlaneMode;
    }

    /**
     * Shows an OK/Cancel warning dialog with the given body text. OK sends the user to the home
     * screen and finishes the calling activity; Cancel does nothing beyond the builder's own
     * handling.
     */
    public static void showExitPopup(Activity ctx, String lbl_body){
        try {
            final QustomDialogBuilderOKCancel ad = new QustomDialogBuilderOKCancel(ctx).setTitle(ctx.getString(R.string.warning))
                    .setTitleColor("#000000")
                    .setDividerColor("#643e98")
                    .setMessage(lbl_body)
                    .setCustomView(R.layout.qustom_dialog_layout, ctx)
                    .setIcon(ctx.getResources().getDrawable(R.drawable.ic_launcher));
            ad.setPositiveButton(ctx.getString(R.string.aceptar), (dialog, which) -> {
                try {
                    Intent intent = new Intent();
                    // ACTION_MAIN with CATEGORY_HOME opens the launcher, moving the app to the
                    // background before the activity is finished.
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    ctx.startActivity(intent);
                    ctx.finish();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Utils_ExitPopup_" + e1.getLocalizedMessage()));
                }
            });
            ad.setNegativeButton(ctx.getString(R.string.cancelar), (dialog, which) -> {

            });
            ad.show();
        }catch (Exception e){
            // Errors while building or showing the dialog are only printed, not reported.
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds DataStore.CCPaisList and the display strings in CCPaisListString from the prefixes
     * table. The two lists are appended together, so index n in one always matches index n in the
     * other; on failure they stay empty or partly filled.
     */
    public static void loadCCPaisListString(Context context){
        DataStore.CCPaisList = new ArrayList<>();
        DataStore.CCPaisListString = new ArrayList<>();
        try {
            DataBasePrefixHelper mDbHelper = new DataBasePrefixHelper(context.getApplicationContext());
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            try {
                String execute = "";
                // Only "es" sorts by the Spanish column; every other language, French included,
                // sorts by the English one.
                if(DataStore.mIdioma.toLowerCase().equals("es")) execute = "es";
                else execute = "en";
                String sql = "select * from prefixes ORDER BY "+execute+" COLLATE UNICODE ASC";
                if(DataStore.DBG) Log.d(DataStore.DBG_TAG, "Utils.loadCCPaisListString(): sql query: "+sql);
                Cursor u = db.rawQuery(sql, null);
                try {
                if (u.moveToFirst()) {
                    int i = 0;
                    do {
                    // Reads columns by position, so the table must keep the order prefix_str,
                    // prefix, country, mcc, en, es, fr.
                    String prefix_str = u.getString(0);
                    String prefix = u.getString(1);
                    String country = u.getString(2);
                    String mcc1 = u.getString(3);
                    String en = u.getString(4);
                    String esp = u.getString(5);
                    String fr = u.getString(6);

                        CCPrefixes c = new CCPrefixes();
                        boolean add = true;
                        // Canada and United States share prefix 1; keep only one entry of each in a row
                        if (i > 0) {
                            // i counts only added entries, so i - 1 is always the last entry
                            // actually added, not the previous row read.
                            CCPrefixes auxC = DataStore.CCPaisList.get(i - 1);
                            if (auxC == null) add = true;
                            else {
                                if (auxC.country.equals("Canada") && country.equals("Canada")) add = false;
                                else if (auxC.country.equals("United States") && country.equals("United States")) add = false;
                            }
                        }
                        c.country = country;
                        // Canada and United States objects get prefix "1" and "+1" whatever the
                        // row holds, but the label below still uses the row's own prefix_str.
                        if(country.equals("Canada") || country.equals("United States")){
                            c.prefix = "1";
                            c.prefix_str="+1";
                        }else {
                            c.prefix = prefix;
                            c.prefix_str = prefix_str;
                        }
                        // A non-numeric mcc throws, ends the loop and leaves both lists holding
                        // only the rows added so far.
                        c.mcc = Integer.parseInt(mcc1);
                        c.en = en;
                        c.esp= esp;
                        c.fr= fr;
                        if (add) {
                            DataStore.CCPaisList.add(c);
                            // Labels look like prefix_str, a space, then the name in the current
                            // language; for a language other than es or en the table's country
                            // column is used.
                            if(DataStore.mIdioma.toLowerCase().equals("es")){
                                DataStore.CCPaisListString.add(prefix_str+" "+esp);
                            }else if(DataStore.mIdioma.toLowerCase().equals("en")){
                                DataStore.CCPaisListString.add(prefix_str+" "+en);
                            }else{
                                DataStore.CCPaisListString.add(prefix_str+" "+country);
                            }
                            i++;
                        }
                    } while (u.moveToNext());
                }
                } finally {
                    u.close();
                }
            }catch (Exception e){
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Utils_LoadCC_" + e.getLocalizedMessage()));
            }
            // Runs after the inner catch, so the database and helper are closed even when the
            // query or row parsing failed.
            db.close();
            mDbHelper.close();
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Utils_LoadCC2_" + e.getLocalizedMessage()));
        }

    }

    /**
     * Only checks that some active network exists; it says nothing about whether the internet can
     * be reached.
     */
    private static boolean isNetworkAvailable(Context c) {
        ConnectivityManager connectivityManager = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * FROM_HTML_MODE_LEGACY keeps block elements separated by blank lines.
     */
    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Confirms real reachability by connecting to a check URL and expecting HTTP 200, and records
     * the connect time in DataStore.pingMillis. It blocks the calling thread, so it must run off
     * the main thread, where the connect throws and the method returns false.
     */
    public static boolean hasActiveInternetConnection(Context ctx) {
        if (isNetworkAvailable(ctx)) {
            Timer t = new Timer();
            HttpURLConnection urlc = null;
            try {
                // The target can be overridden through the system property blablablapp.check.url;
                // otherwise the built-in default is used.
                urlc = (HttpURLConnection) (new URL(System.getProperty("blablablapp.check.url", "https://www.google.com")).openConnection());
                urlc.setRequestProperty("User-Agent", "Android");
                urlc.setRequestProperty("Connection", "close");
                // Both the connect phase and reading the response code are bounded to 1.5 s.
                urlc.setConnectTimeout(1500);
                urlc.setReadTimeout(1500);
                urlc.setUseCaches(false);
                DataStore.pingMillis = 0;
                // Fires every 1 ms from 1 ms on, so pingMillis ends up roughly the milliseconds
                // spent in connect(), not seconds.
                t.scheduleAtFixedRate(new TimerTask(){
                    @Override
                    public void run() {
                        DataStore.pingMillis++;
                    }
                }, 1, 1);
                urlc.connect();
                // The timer is stopped right after connect, so reading the response below is not
                // counted in pingMillis.
                t.cancel();
                t.purge();
                if(DataStore.DBG) Log.d(DataStore.DBG_TAG, "Utils.hasActiveInternetConnection(): Response Code : " + urlc.getResponseCode());
                // Reading the code again after the debug log reuses the response already fetched.
                int response = urlc.getResponseCode();
                if(DataStore.DBG) Log.d(DataStore.DBG_TAG, "Utils.hasActiveInternetConnection(): Time of response: " + DataStore.pingMillis);
                // Only 200 counts; any other status, such as 204 or 503, returns false.
                if(response == 200) return true;
                else{
                    if(DataStore.DBG) Log.d(DataStore.DBG_TAG, "Utils.hasActiveInternetConnection(): Response code: "+response);
                    return false;
                }
            } catch (Exception e) {
                if (DataStore.DBG)
                    Log.e(DataStore.DBG_TAG, "Utils.hasActiveInternetConnection(): Error checking internet connection", e);
                e.printStackTrace();
                // The timer must also be stopped on failure, or its thread keeps incrementing
                // pingMillis.
                t.cancel();
                t.purge();
                return false;
            } finally {
                if (urlc != null) urlc.disconnect();
            }
        } else {
            if (DataStore.DBG) Log.d(DataStore.DBG_TAG, "Utils.hasActiveInternetConnection(): No network available!");
        }
        return false;
    }

    public static String getDID(Context c){
        try {
            return Settings.Secure.getString(c.getContentResolver(),Settings.Secure.ANDROID_ID)+"@voip_blabla";
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Logged in means both a username and a password are stored; an empty string still counts as
     * present.
     */
    public static boolean userIsLogged(Context c ){
        SharedPreferences save = c.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
        String username = save.getString("com.orange.blablablapp.es.username",null);
        String password = save.getString("com.orange.blablablapp.es.password",null);
        if(username != null && password != null){
                return true;
        }else return false;
    }

    /**
     * Returns true only when every listed permission is already granted. Otherwise it requests
     * just the missing ones with the given code and returns false, and c must then be an Activity
     * or the cast throws.
     */
    public static boolean hasPermissions(Context c, String[] permissions, int CODE_PERMISSION) {
        List<String> permissionsNotGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(c, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNotGranted.add(permission);
            }
        }
        String[] permissionsArray = permissionsNotGranted.toArray(new String[0]);
        if (permissionsArray.length > 0) {
            ActivityCompat.requestPermissions((Activity)c, permissionsArray, CODE_PERMISSION);
            return false;
        }
        return true;
    }

    /**
     * Caches the language in DataStore.mIdioma; the preference "idioma" is read only while the
     * cache is null or empty, and "es" is used when nothing is stored.
     */
    public static String getmIdioma(Context c){
        if( DataStore.mIdioma != null)
            if(!DataStore.mIdioma.isEmpty())
                return DataStore.mIdioma;
        SharedPreferences save = c.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
        DataStore.mIdioma = save.getString("idioma","es");
        return DataStore.mIdioma;
    }

    public static int getColor(Context c, int res){
        return ContextCompat.getColor(c, res);
    }

    /**
     * Loads from the assets "fonts" folder, e.g. "x.ttf" loads "fonts/x.ttf".
     */
    public static Typeface getFont(Context c, String file){
        return Typeface.createFromAsset(c.getAssets(),  "fonts/" + file);
    }

    /**
     * Returns a SHA-1 hex digest of the stored username joined with the username preference key,
     * encoded with the platform default charset.
     */
    public static String getCCUser(Context c){
        SharedPreferences save = c.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
        String username = save.getString("com.orange.blablablapp.es.username", null);
        // Guava's HashCode.toString gives 40 lowercase hex characters for SHA-1.
        String result = Hashing.sha1()
                .hashString(username + "com.orange.blablablapp.es.username"
                        , Charset.defaultCharset()).toString();
        if(result.equals("")) return null;
        else return result;
    }


    /**
     * Returns {country, localizedName} for a phone number by matching its leading digits against
     * the prefixes table, longest prefix first. When no row matches, the country falls back to
     * "Spain" with an empty localized name; on error the country is "".
     */
    public static String[] getCountryByPhone(String phone, Context c){
        String localizedName = "";
        String country = "";
        try {
            DataBasePrefixHelper mDbHelper = new DataBasePrefixHelper(c);
            SQLiteDatabase db = mDbHelper.getReadableDatabase();
            // Keeps the leading "+" for now; the next line strips it as well.
            String clean = phone.replaceAll("\\s+", "").replace(" ","").replace("-","").replace("(","").replace(")","").replaceAll(",","").replaceAll("\\.","");
            try {
                // E.g. "+34 (600) 12-34.56" becomes "34600123456".
                String prefix = clean.replaceAll("\\s+", "").replaceAll(" ","").replaceAll("-","").replace("(","").replace(")","").replace("+","").replaceAll(",","").replaceAll("\\.","");

                Pattern pattern = Pattern.compile("\\d+");
                Matcher matcher = pattern.matcher(prefix);
                // Keeps the last run of digits found, so any non-digit left in the string splits
                // the number and only the tail is used.
                while (matcher.find()) {
                    prefix = matcher.group();
                }
                // International "00" dialling is removed, so "0034600..." is looked up as
                // "34600...".
                if(prefix.startsWith("00"))prefix = prefix.substring(2);
                String found = null;
                String mcc = "";
                String en = "";
                String esp = "";
                String fr = "";
                // Look up the longest matching prefix first, down to a single digit
                country = null;
                // Needs at least four digits; a shorter number throws here and ends in the catch
                // with country "". A 4-digit match sets the country and the localized names.
                Cursor cursor = db.rawQuery("select * from prefixes where prefix = ?", new String[]{prefix.substring(0, 4)});
                if (cursor.moveToFirst()) {
                    do {
                        found = cursor.getString(1);
                        String country1 = cursor.getString(2);
                        en = cursor.getString(4);
                        esp = cursor.getString(5);
                        fr = cursor.getString(6);
                        country = country1;
                    } while (cursor.moveToNext());
                }
                cursor.close();
                if (found == null) {
                    // Only reached when four digits matched nothing; e.g. "34600..." tries "346"
                    // here and then "34".
                    cursor = db.rawQuery("select * from prefixes where prefix = ?", new String[]{prefix.substring(0, 3)});
                    if (cursor.moveToFirst()) {
                        do {
                            found = cursor.getString(1);
                            String country1 = cursor.getString(2);
                            en = cursor.getString(4);
                            esp = cursor.getString(5);
                            fr = cursor.getString(6);
                            country = country1;
                        } while (cursor.moveToNext());
                    }
                }
                cursor.close();
                if (found == null) {
                    cursor = db.rawQuery("select * from prefixes where prefix = ?", new String[]{prefix.substring(0, 2)});
                    if (cursor.moveToFirst()) {
                        do {
                            found = cursor.getString(1);
                            String country1 = cursor.getString(2);
                            en = cursor.getString(4);
                            esp = cursor.getString(5);
                            fr = cursor.getString(6);
                            country = country1;
                        } while (cursor.moveToNext());
                    }
                }
                cursor.close();
                if (found == null) {
                    // For single-digit prefixes the MCC column is read too, so the shared prefix 7
                    // can be resolved.
                    cursor = db.rawQuery("select * from prefixes where prefix = ?", new String[]{prefix.substring(0, 1)});
                    if (cursor.moveToFirst()) {
                        do {
                            found = cursor.getString(1);
                            String country1 = cursor.getString(2);
                            mcc = cursor.getString(3);
                            en = cursor.getString(4);
                            esp = cursor.getString(5);
                            fr = cursor.getString(6);
                            country = country1;
                            // Prefix 7 is shared; stop at the entry with MCC 250
                            if (found.equals("7")) if (mcc.equals("250")) break;
                        } while (cursor.moveToNext());
                    }
                }
                cursor.close();
                // Reached only when even the first digit matched no row; en, esp and fr are then
                // still "".
                if (found == null) {
                    if (prefix.startsWith("1")) {
                        cursor = db.rawQuery("select * from prefixes where prefix = ?", new String[]{prefix.substring(0, 1)});
                        if (cursor.moveToFirst()) {
                            do {
                                cursor.getString(1);
                                String country1 = cursor.getString(2);
                                en = cursor.getString(4);
                                esp = cursor.getString(5);
                                fr = cursor.getString(6);
                                country = country1;
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    } else {
                        country = "Spain";
                    }
                }
                // Picks the Spanish, French or English name from the matched row by the current
                // language; any other language gets English.
                if(DataStore.mIdioma.equalsIgnoreCase("es"))
                    localizedName = esp;
                else if(DataStore.mIdioma.equalsIgnoreCase("fr"))
                    localizedName = fr;
                else
                    localizedName = en;
            }catch (Exception e){
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Utils_GetCountry_"+e.getLocalizedMessage()));
                // The localized name keeps whatever was set before the failure, usually "".
                country = "";
            }
            db.close();
            mDbHelper.close();
        }catch (Exception e1){
            e1.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Utils_GetCountry2_"+e1.getLocalizedMessage()));
        }

        // The returned array always has two elements, so callers can index it without a length
        // check.
        return new String[]{country, localizedName};
    }

    /**
     * Removes whitespace, hyphens, parentheses, commas and dots but keeps "+", e.g. "+34 (600)
     * 12-34.56" becomes "+34600123456".
     */
    public static String cleanPhone(String phone){
        return phone.replaceAll("\\s+", "").replace(" ","").replace("-","").replace("(","").replace(")","").replaceAll(",","").replaceAll("\\.","");
    }

    /**
     * Normalises Spanish numbers to the form with country code 34 and no "+" or "00"; numbers with
     * any other international prefix are returned unchanged, e.g. "0044..." or "+44...".
     */
    public static String formatPhoneES(String phone){
        if(phone.startsWith("00")){
            if(!phone.startsWith("0034")){
                return phone;
            }
        }
        if(phone.startsWith("+")){
            if(!phone.startsWith("+34")){
                return phone;
            }
        }
        if(phone.startsWith("0034")) {
            // "0034600111222" becomes "34600111222".
            phone = phone.substring(2,phone.length());
        }else if(phone.startsWith("+34")) {
            // "+34600111222" becomes "34600111222".
            phone = phone.substring(1,phone.length());
        }else{
            // Anything without an international prefix is treated as a national number, so
            // "600111222" becomes "34600111222".
            phone = "34"+phone;
        }

        return phone;
    }


    /**
     * Loads the timezones asset into DataStore.timezones; on failure the field keeps its previous
     * value and the error is reported.
     */
    public static void loadTimeZones(Context context){
        try {
            StringBuilder buf=new StringBuilder();
            InputStream json=context.getAssets().open("timezones/timezones.json");
            BufferedReader in=
                    new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;

            while ((str=in.readLine()) != null) {
                // Lines are joined without separators, which JSON parsing tolerates between
                // tokens.
                buf.append(str);
            }

            in.close();
            DataStore.timezones = new JSONObject(buf.toString());
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Utils_LoadTZ_" + e.getLocalizedMessage()));
        }
    }

    /**
     * Loads the country-code asset into DataStore.countries_codes, mapping English country names
     * to codes; failures are reported and leave the field unchanged.
     */
    public static void loadCountriesCodes(Context context){
        try {
            StringBuilder buf=new StringBuilder();
            InputStream json=context.getAssets().open("countries/codes.json");
            BufferedReader in=
                    new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;

            while ((str=in.readLine()) != null) {
                buf.append(str);
            }

            in.close();
            DataStore.countries_codes = new JSONObject(buf.toString());

        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Utils_LoadCC_" + e.getLocalizedMessage()));
        }
        // Logs whatever is stored, including a map loaded by an earlier call if this read failed.
        if(DataStore.countries_codes != null) {
            Log.v("CountriesCodes", "CountriesCodes: " + DataStore.countries_codes.toString());
        }
    }

    /**
     * Turns an English country name into a time-zone id in two steps: name to code through
     * countries_codes, then the first timezones key whose value equals that code ignoring case.
     * Returns "" when either step finds nothing or the maps were never loaded.
     */
    public static String getTimeZoneByCountryName(String en){
        String result = "";
        try {
        String cc = DataStore.countries_codes.optString(en);
        if(cc.isEmpty()) return "";
        Iterator< String > keys = DataStore.timezones.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Non-string values are skipped, so only entries mapping a zone id directly to a
                // code string can match.
                if(DataStore.timezones.get(key) instanceof String){
                    if(((String) DataStore.timezones.get(key)).equalsIgnoreCase(cc)) {
                        result = key;
                        break;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Utils_LoadTZ2_" + e.getLocalizedMessage()));
        }
        return result;
    }

    /**
     * Formats the current time in the given zone as 24-hour hours and minutes followed by the
     * locale's AM/PM marker. An unknown or empty zone id gives GMT.
     */
    public static String getFormatTimeByCountry(String code_from_timezones){
        DateFormat sdf = new SimpleDateFormat("HH:mm a");
        sdf.setTimeZone(TimeZone.getTimeZone(code_from_timezones));
        String currentDateandTime = sdf.format(new Date());
        // Removes each ". " sequence, so text such as "14:05 p. m." becomes "14:05 pm.".
        currentDateandTime = currentDateandTime.replace(". ","");
        currentDateandTime = currentDateandTime.trim();
        return currentDateandTime;
    }

    /**
     * Reads the same username preference as getUsernameFromSettings; null when none is stored.
     */
    public static String getUsername(Context c ){
        SharedPreferences save = c.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
        return save.getString("com.orange.blablablapp.es.username",null);
    }

    public static String getPassword(Context c){
        SharedPreferences save = c.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
        return save.getString("com.orange.blablablapp.es.password",null);
    }

    /**
     * Returns null when no alpha password has been stored.
     */
    public static String getAlphaPass(Context c){
        SharedPreferences save = c.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
        return save.getString("com.orange.blablablapp.es.alphapass",null);
    }

    /**
     * Logs an analytics event named by the string, with the same string as category, item name and
     * content type; failures are only printed.
     */
    public static void send_event(Context c, String event){
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, event);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, event);
            FirebaseAnalytics.getInstance(c).logEvent(event , bundle);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Attaches each complete key/value pair as a Crashlytics custom key, then records the
     * exception as a non-fatal report. A null list, or pairs with a null part, are skipped.
     */
    public static void send_nonfatal_error(Exception e, List<Pair<String, String>> values){
        try {
            if(values != null) {
                Pair< String, String> pair;
                Iterator< Pair< String, String>> it = values.iterator();

                while( it.hasNext()) {
                    pair = it.next();
                    if(pair.first != null && pair.second != null)
                        FirebaseCrashlytics.getInstance().setCustomKey(pair.first, pair.second);
                }
            }
            // The keys are set before recording so they are included in this report.
            FirebaseCrashlytics.getInstance().recordException(e);
        }catch (Exception ee){
            ee.printStackTrace();
        }
    }

    /**
     * Shortcut for a single key/value pair; a null key or value is dropped by the list overload.
     */
    public static void send_nonfatal_error(Exception e, String key, String value){
        send_nonfatal_error(e, Arrays.asList(Pair.create(key, value)));
    }
}
