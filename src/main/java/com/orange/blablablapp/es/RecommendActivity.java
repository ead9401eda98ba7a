/*
 * Shows the user's referral value and lets them share it, alongside an invitation text filled with
 * prize amounts. onCreate applies the stored language the same way as the language screen, and
 * also keeps a preferences editor that later code writes through. init starts two background jobs.
 * GetIdentifierTask fetches membership data by device id, and on success shows the referral value,
 * stores it in deeplink, enables the send button and saves identifier and recommender. A plain
 * thread fetches prize data and posts the formatted invitation back to the UI thread. A separate
 * path checks the READ_CONTACTS permission, opens the contact picker and, in onActivityResult,
 * reads the picked contact's phone numbers.
 */
package com.orange.blablablapp.es;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.dao.MembershipDAO;
import com.orange.blablablapp.es.dao.WinInfoDAO;
import com.orange.blablablapp.es.dialogs.LoadingDialogFragment;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class RecommendActivity extends AppCompatActivity implements TextWatcher {

    /**
     * Both this and context point at this activity, set at the start of onCreate. They are used
     * from lambdas, the worker thread and showAlertDialog.
     */
    Activity activity;

    Button buttonSend;

    Context context;

    /**
     * Referral value taken from the third entry of the membership list in onPostExecute. It stays
     * null until that task succeeds.
     */
    String deeplink;

    /**
     * Editor on the shared preferences file, created in onCreate and used again by
     * GetIdentifierTask to save the membership values.
     */
    SharedPreferences.Editor editor;

    /**
     * Created in init and removed in onPause when it is attached.
     */
    DialogFragment loadingFragment;

    Typeface palanq_regular;

    TextView textViewIdentifier;

    /**
     * Request code for the contact picker started in checkContacts.
     */
    private final int PICK_CONTACT = 1;

    /**
     * The share chooser's own request code, so its result is not taken for a picked contact.
     */
    private static final int SHARE = 3;

    /**
     * Request code handled in onActivityResult. On that result the permission check runs again,
     * and the code then continues into the contact handling.
     */
    private static final int RC_SETTINGS_SCREEN = 125;

    public final static int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 2222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.contact_background));
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        context = this;
        activity = this;
        try {
            SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);

            // Same defaulting as the language screen: with no stored code, "es" is saved and used.
            DataStore.mIdioma = prefs.getString("idioma", "");
            editor = prefs.edit();
            if (DataStore.mIdioma == null || DataStore.mIdioma.equals("")) {
                DataStore.mIdioma = "es";
                editor.putString("idioma", "es");
                editor.commit();
            }

            Locale locale = new Locale(DataStore.mIdioma);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());

            FirebaseAnalytics.getInstance(this);
        }
        catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Locale_RCA_" + e.getLocalizedMessage()));
        }

        setContentView(R.layout.activity_recommend);

        Window window = getWindow();
        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(true);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView), (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        palanq_regular = ((BlablabAPP) getApplication()).getPalanquinRegular();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            // 0xFFFFFFFF is opaque white in ARGB, with alpha FF.
            toolbar.setTitleTextColor(0xFFFFFFFF);
            setSupportActionBar(toolbar);
        }
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and is routed to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        DataStore.appInBckg = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // If the loading dialog is attached, it is removed. executePendingTransactions applies the
        // removal immediately, so the fragment is gone before the activity moves on in its
        // lifecycle.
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
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without doing anything. Any other item falls back to the
        // superclass.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        SharedPreferences preferences = getSharedPreferences("com.orange.blablablapp.es", MODE_PRIVATE);

        loadingFragment = new LoadingDialogFragment();

        //userID
        String username = preferences.getString("com.orange.blablablapp.es.username", null);

        buttonSend = (Button) findViewById(R.id.buttonRecommend);
        buttonSend.setTypeface(palanq_regular);
        buttonSend.setIncludeFontPadding(false);
        // Builds a plain-text share intent from deeplink, which holds the last value
        // GetIdentifierTask set.
        buttonSend.setOnClickListener(v -> {
            String trackEvent = deeplink;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, Utils.fromHtml("<p>"+ context.getResources().getString(R.string.recommendationCode) + ": " + deeplink + "</p> <a href=\"" + trackEvent + "\">" + context.getResources().getString(R.string.recommend_text) + "</a>"));
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.downloadBlablablapp));
            // Intent extras are keyed by name, so this second EXTRA_TEXT replaces the HTML text
            // set two lines above. The chooser receives the plain recommend text followed by the
            // deeplink.
            intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.recommend_text) + "\n\n" + trackEvent + "\n\n");

            // The result comes back with the SHARE code, which the switch in onActivityResult has
            // no case for.
            startActivityForResult(Intent.createChooser(intent, context.getResources().getString(R.string.botonComparte)), SHARE);
        });

        textViewIdentifier = (TextView) findViewById(R.id.textViewIdentifier);
        // Runs the membership lookup off the main thread. Its result is applied in onPostExecute.
        GetIdentifierTask getIdentifierTask = new GetIdentifierTask();
        getIdentifierTask.execute();

        //Actualizamos el mensaje con la info de premios
        Thread thread = new Thread() {
            @Override
            public void run() {
                SharedPreferences preferences = getSharedPreferences("com.orange.blablablapp.es", MODE_PRIVATE);

                //Currency
                String currency = preferences.getString("com.orange.blablablapp.es.currency", null);

                JSONObject wininfo = WinInfoDAO.get_win_info(context, Utils.getDID(context), username);
                if (wininfo != null) {
                    JSONObject content = wininfo.optJSONObject("content");
                    if (content != null) {
                        double updatedInstallPrize = content.optDouble("install_prize");
                        double updatedRefillPrize = content.optDouble("refill_prize");
                        Log.d("wininfo : ", " " + updatedInstallPrize + " - " + updatedRefillPrize);

                        // "#.##" keeps at most two decimals and drops trailing zeros. For example,
                        // 2.5 gives "2.5", 3.0 gives "3" and 1.456 rounds to "1.46".
                        DecimalFormat df = new DecimalFormat("#.##");
                        String installPrize_string = df.format(updatedInstallPrize);
                        String refillPrize_string = df.format(updatedRefillPrize);

                        // The invite_friends format string takes four arguments in order: install
                        // prize, currency symbol, refill prize, currency symbol.
                        String invitation = getResources().getString(R.string.invite_friends, installPrize_string, Utils.getCurrencySymbol(currency), refillPrize_string, Utils.getCurrencySymbol(currency));
                        // View changes must happen on the UI thread, so the prepared text is
                        // posted there.
                        runOnUiThread(() -> ((TextView)findViewById(R.id.textview_mgm_method)).setText(invitation));
                    }
                }
            }
        };

        thread.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    class GetIdentifierTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Filled in doInBackground and read in onPostExecute. AsyncTask makes field writes from
         * the background step visible to the post-execute step.
         */
        ArrayList<String> serialInfo;

        public GetIdentifierTask() {

        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String[] doInBackground(Void... params) {
            // The return value is unused: the result travels through serialInfo instead, and null
            // is returned.
            serialInfo = MembershipDAO.GetMembershipInfoTask(Utils.getDID(context));

            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Any non-empty list is assumed to hold at least three entries: identifier,
            // recommender and the referral value, in that order.
            if (serialInfo != null && serialInfo.size() > 0) {
                String identifier = serialInfo.get(0);
                String recommender = serialInfo.get(1);

                deeplink = serialInfo.get(2);

                textViewIdentifier.setText(deeplink);
                buttonSend.setEnabled(true);

                editor.putString("identifier", identifier);
                // An empty recommender is not written, so any earlier stored value is kept.
                if(!recommender.equalsIgnoreCase(""))
                    editor.putString("recommender", recommender);
                editor.commit();
            } else {
                // A null or empty list shows a non-cancelable alert with the failure message.
                showAlertDialog(context, context.getResources().getString(R.string.failToGetIdentifier), false);
            }
        }
    }

    /**
     * EasyPermissions calls this method again once the request with this code is granted, so the
     * picker opens after the user accepts.
     */
    @AfterPermissionGranted(MY_PERMISSIONS_REQUEST_READ_CONTACTS)
    public void contactsTask() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
            checkContacts();
        }
        else {
            // The permission request is posted to the main looper, so it runs after the current
            // call returns, and on the main thread even if contactsTask was called elsewhere.
            Handler handler = new Handler(Looper.getMainLooper());
            //schedule a runnable to be executed by the handler as soon as possible
            handler.post(() -> {
                EasyPermissions.requestPermissions(this, getString(R.string.permissions_required), MY_PERMISSIONS_REQUEST_READ_CONTACTS, Manifest.permission.READ_CONTACTS);
            });
        }
    }

    public void checkContacts() {
        try {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(contactPickerIntent, PICK_CONTACT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only RC_SETTINGS_SCREEN and PICK_CONTACT are handled. Other request codes, including
        // SHARE, are ignored.
        switch (reqCode) {
            // The permission check runs again first, then the same result is checked as if it came
            // from the picker.
            case (RC_SETTINGS_SCREEN):
                contactsTask();
                // falls through to the contact result handling
            case (PICK_CONTACT):
                // A cancelled picker or a missing data intent skips all contact handling.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    // The first cursor only confirms that the picked URI has a row. The rows are
                    // then read through a second query on the same URI.
                    if (c.moveToFirst()) {
                        Uri contactUri = data.getData();

                        Cursor cur = getContentResolver().query(contactUri, null, null, null, null);
                        while (cur.moveToNext()) {
                            cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            String id = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            Log.d("HELLO : ", " " + id);

                            // Defaults to "1" when the HAS_PHONE_NUMBER column is absent, because
                            // getColumnIndexOrThrow's exception is swallowed. The row is then
                            // treated as having a number.
                            String has_phone_number = "1";
                            try {
                                has_phone_number = cur.getString(cur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
                            } catch (Exception e) {

                            }

                            Log.d("HELLO : ", " " + has_phone_number);

                            // parseInt throws on any non-numeric value in that column.
                            if (Integer.parseInt(has_phone_number) == 1) {
                                Log.d("HELLO : ", " IN if");
                                // Fetches every phone row belonging to the picked contact's id.
                                Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                                Log.d("HELLO : ", "phones count: " + phones.getCount());

                                // With several numbers, a chooser dialog lists them with spaces
                                // removed, so "600 12 34 56" appears as "600123456". The tapped
                                // item is passed through Utils.cleanPhone and then
                                // Utils.formatPhoneES.
                                if (phones.getCount() > 1) {
                                    ArrayList<String> phoneStrings = new ArrayList<String>();
                                    while (phones.moveToNext()) {
                                        String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                        phoneStrings.add(phoneNumber.replace(" ", ""));
                                    }

                                    final CharSequence[] items = phoneStrings.toArray(new CharSequence[phoneStrings.size()]);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                                    builder.setTitle(getResources().getString(R.string.choosePhone));
                                    builder.setItems(items, (dialog, which) -> Utils.formatPhoneES(Utils.cleanPhone(items[which].toString())));

                                    builder.show();
                                } else if (phones.moveToNext()) {
                                    String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                                    Utils.formatPhoneES(Utils.cleanPhone(phoneNumber));
                                }

                                phones.close();
                            }
                        }
                        cur.close();
                    }
                    c.close();
                }
                break;
        }
    }

    /**
     * Can be called from any thread, because building and showing the dialog happen inside
     * runOnUiThread. b sets whether the dialog can be cancelled with back or an outside touch.
     */
    public void showAlertDialog(final Context context, final String message, final boolean b) {
        activity.runOnUiThread(() -> {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context, 5);
            builder.setMessage(message)
                    .setCancelable(b);
            builder.setPositiveButton(context
                    .getString(R.string.close), (dialog, id) -> {
                dialog.cancel();
            });

            android.app.AlertDialog alert = builder.create();
            // Showing a dialog on a finishing activity would fail for lack of a valid window, so
            // in that case the dialog is built but not shown.
            if(!activity.isFinishing()) {
                alert.show();
            }
        });
    }
}
