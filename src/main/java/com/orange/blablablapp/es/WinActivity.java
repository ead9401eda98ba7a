/*
 * Shows the earn-minutes screen: the user's referral counts, money earned from recommendations and
 * purchases, and a five-digit minutes counter. onCreate applies the saved language, inflates the
 * layout, pads the root for system bars, then sets up the toolbar, the bottom navigation bar and
 * the views in that order, because all three read the typeface loaded just before them. init
 * starts WinInfoTask. The task shows a loading dialog, fetches the figures through WinInfoDAO off
 * the main thread, fills the views, then dismisses the dialog. The dialog field is shared with
 * onPause, which removes it if it is still attached.
 */
package com.orange.blablablapp.es;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.dao.WinInfoDAO;
import com.orange.blablablapp.es.dialogs.LoadingDialogFragment;
import com.orange.blablablapp.es.fcm.MyNotificationdialog;
import com.orange.blablablapp.es.fcm.MyWebViewClient;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.Utils;

import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONObject;

//Actividad para mostrar la pantalla para ganar minutos.


public class WinActivity extends AppCompatActivity {

    /**
     * Loaded from the application in onCreate before any init method runs; every text view and
     * radio button on this screen gets this face.
     */
    Typeface palanq_regular;
    /**
     * Set to the activity itself; WinInfoTask passes it to WinInfoDAO and Utils.getDID from its
     * background thread.
     */
    Context context;

    /**
     * Created once in init and shared by WinInfoTask (show and dismiss) and onPause (remove), each
     * guarded by isAdded.
     */
    DialogFragment loadingFragment;

    TextView textview_slogan;
    TextView textview_friends_recommend_content;
    TextView textview_friends_recommend_title;
    TextView textview_you_win_recommend_content;
    TextView textview_you_win_recommend_title;
    TextView textview_friends_buyers_content;
    TextView textview_friends_buyers_title;
    TextView textview_you_win_buyers_content;
    TextView textview_you_win_buyers_title;
    TextView textview_counter_0_digit;
    TextView textview_counter_1_digit;
    TextView textview_counter_2_digit;
    TextView textview_counter_3_digit;
    TextView textview_counter_4_digit;
    TextView textview_counter_title;
    /**
     * Holds the five counter views in index order; onPostExecute writes character i of the
     * zero-padded minutes into element i, so element 0 gets the most significant digit.
     */
    TextView[] counter_digits_array;
    RelativeLayout foot_info;
    RelativeLayout layout_recommend_circle;
    RelativeLayout layout_buyers_circle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 30 and up only the navigation bar color is set; older versions instead get layout
        // flags so content is laid out behind the system bars.
        if (Build.VERSION.SDK_INT >= 30) {
            getWindow().setNavigationBarColor( getResources().getColor(R.color.contact_background));
        } else {
            //noinspection deprecation
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        overridePendingTransition (R.anim.fadein, R.anim.fadeout);
        context = this;




        try {
            // The stored language defaults to "es" when missing or empty, and that default is
            // written back with commit, which saves synchronously before continuing.
            SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
            DataStore.mIdioma = prefs.getString("idioma", "");
            if(DataStore.mIdioma == null || DataStore.mIdioma.equals("")) {
                DataStore.mIdioma = "es";
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("idioma", DataStore.mIdioma);
                edit.commit();
            }

            // The locale is applied to the base context's resources before setContentView, so
            // strings inflated from the layout resolve in the chosen language.
            Locale locale = new Locale(DataStore.mIdioma);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
            // A failure here is recorded with an "Error_Locale_WA_" prefix, and the screen still
            // inflates with the device's existing configuration.
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Locale_WA_" + e.getLocalizedMessage()));
        }

        setContentView(R.layout.activity_win);
        Window w = getWindow();
        WindowInsetsControllerCompat windowInsetsController =
                new WindowInsetsControllerCompat(w, w.getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(true);
        // Padding the root by the system-bar insets keeps content out from under the status and
        // navigation bars; returning CONSUMED stops child views from receiving the same insets
        // again.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView), (v, windowInsets) -> {
            // Get insets for system bars
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            // Apply padding to the root view
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);

            // Consume the insets
            return WindowInsetsCompat.CONSUMED;
        });

        // This must stay ahead of initToolbar, initNavigationBar and init, which all apply
        // palanq_regular to their views.
        palanq_regular = ((BlablabAPP) getApplication()).getPalanquinRegular();

        initToolbar();
        initNavigationBar();
        init();


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if(extras != null) {
            if(extras.getString("caption") != null) {
                if(extras.getString("caption").isEmpty()) return;
                String body = intent.getStringExtra("body");
                try {
                    if (intent.getStringExtra("body") != null && body != null && !body.isEmpty()) {
                        if(body.startsWith("http")) {
                            // Builds a MyNotificationdialog from the caption, body and content
                            // type, together with the notification layout, its view ids and a
                            // MyWebViewClient bound to this activity.
                            new MyNotificationdialog(WinActivity.this, R.style.NotificationDialogStyle,
                                    intent.getStringExtra("caption"), intent.getStringExtra("body"),
                                    intent.getStringExtra("content-type"), R.layout.notification_dialog,
                                    R.id.notification_dialog_rl_url, R.id.notification_dialog_rl_text,
                                    R.id.notification_dialog_rl_progress, R.id.notification_url_dialog_webview,
                                    R.id.notification_dialog_text_title, R.id.notification_dialog_text_desc,
                                    R.id.notification_dialog_text_btn, new MyWebViewClient(WinActivity.this, WinActivity.this));
                            // After the dialog is built, the caption is blanked and then removed
                            // from the intent's extras.
                            intent.putExtra("caption", "");
                            intent.removeExtra("caption");
                        }

                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Notif_IA_" + e.getLocalizedMessage()));
                }
            }
        }

    }

    /**
     * Installs the layout's toolbar as the action bar when one is found and switches it to a
     * custom view with no title or up arrow. It also wires the recommend area to
     * RecommendActivity.
     */
    private void initToolbar(){

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        if(myToolbar != null){

            setSupportActionBar(myToolbar);
        }

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);


        RelativeLayout recommend_layout = (RelativeLayout)findViewById(R.id.recommend_layout);
        // Starts RecommendActivity without finishing, so going back returns to this screen.
        recommend_layout.setOnClickListener(v -> {
            Intent intent = new Intent(WinActivity.this, RecommendActivity.class);
            startActivity(intent);
        });

        TextView recommend_textview = (TextView)findViewById(R.id.recommend_text);
        recommend_textview.setTypeface(palanq_regular);
        recommend_textview.setIncludeFontPadding(false);

        TextView toolbar_title = (TextView)findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(palanq_regular);
        toolbar_title.setIncludeFontPadding(false);

    }

    /**
     * Gives all five bottom buttons the shared listener and the typeface, then checks the
     * favourites button to mark this screen. That check reaches the listener with isChecked true,
     * but the listener has no branch for btnFavoritos, so nothing navigates.
     */
    private void initNavigationBar(){
        RadioButton btnTeclado=(RadioButton) findViewById(R.id.btnTeclado);
        btnTeclado.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnTeclado.setTypeface(palanq_regular);
        btnTeclado.setIncludeFontPadding(false);

        RadioButton btnRecientes=(RadioButton) findViewById(R.id.btnRegistros);
        btnRecientes.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnRecientes.setTypeface(palanq_regular);
        btnRecientes.setIncludeFontPadding(false);

        RadioButton btnFavoritos=(RadioButton) findViewById(R.id.btnFavoritos);
        btnFavoritos.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnFavoritos.setTypeface(palanq_regular);
        btnFavoritos.setIncludeFontPadding(false);

        RadioButton btnContactos=(RadioButton) findViewById(R.id.btnContactos);
        btnContactos.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnContactos.setTypeface(palanq_regular);
        btnContactos.setIncludeFontPadding(false);

        RadioButton btnConfig=(RadioButton) findViewById(R.id.btnConfig);
        btnConfig.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnConfig.setTypeface(palanq_regular);
        btnConfig.setIncludeFontPadding(false);


        RadioGroup radiogroup=(RadioGroup)findViewById(R.id.radiogroup);
        radiogroup.check(((RadioButton) findViewById(R.id.btnFavoritos)).getId());

    }

    /**
     * Only a button becoming checked counts. Each of the four other tabs starts its activity and
     * finishes this one, so this screen is not kept behind it on the back stack.
     */
    private CompoundButton.OnCheckedChangeListener btnNavBarOnCheckedChangeListener=(buttonView, isChecked) -> {
        Log.v("RecommendActivity", "onCheckedChangeListener");
        if (isChecked) {
            if(buttonView.getId() == R.id.btnTeclado){
                Intent intent = new Intent(WinActivity.this, TecladoActivity.class);
                startActivity(intent);
                finish();
            }else if(buttonView.getId() == R.id.btnRegistros){
                Intent intent = new Intent(WinActivity.this, RecientesActivity.class);
                startActivity(intent);
                finish();
            }
            else if(buttonView.getId() == R.id.btnContactos){
                Intent intent = new Intent(WinActivity.this, ContactosActivity.class);
                startActivity(intent);
                finish();
            }
            else if(buttonView.getId() == R.id.btnConfig){
                Intent intent = new Intent(WinActivity.this, SettingsActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * Re-checks the favourites button and sets its text white each time the screen returns to the
     * foreground. Any failure is recorded with an "Error_Resume_WA_" prefix.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
            radiogroup.check(((RadioButton) findViewById(R.id.btnFavoritos)).getId());
            ((RadioButton) findViewById(R.id.btnFavoritos)).setTextColor(Utils.getColor(this, R.color.white));
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Resume_WA_" + e.getLocalizedMessage()));
        }

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Marks the app as in the foreground in the shared DataStore flag each time this screen
        // starts.
        DataStore.appInBckg = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Removes the loading dialog if it is still attached. executePendingTransactions runs the
        // removal immediately instead of queuing it past the pause.
        if(loadingFragment != null && loadingFragment.isAdded()) {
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

    /**
     * Binds and styles every text view, builds the digit array after all five counter views exist,
     * and attaches the recommend click listener. It then starts the data fetch, so the fetch runs
     * once for each creation of the activity.
     */
    private void init(){
        loadingFragment = new LoadingDialogFragment();

        textview_slogan = findViewById(R.id.textview_slogan);
        textview_slogan.setTypeface(palanq_regular);
        textview_slogan.setIncludeFontPadding(false);

        textview_counter_title = findViewById(R.id.textview_counter_title);
        textview_counter_title.setTypeface(palanq_regular);
        textview_counter_title.setIncludeFontPadding(false);

        textview_friends_recommend_content = findViewById(R.id.textview_friends_recommend_content);
        textview_friends_recommend_content.setTypeface(palanq_regular);
        textview_friends_recommend_content.setIncludeFontPadding(false);

        textview_friends_recommend_title = findViewById(R.id.textview_friends_recommend_title);
        textview_friends_recommend_title.setTypeface(palanq_regular);
        textview_friends_recommend_title.setIncludeFontPadding(false);

        textview_you_win_recommend_title = findViewById(R.id.textview_you_win_recommend_title);
        textview_you_win_recommend_title.setTypeface(palanq_regular);
        textview_you_win_recommend_title.setIncludeFontPadding(false);

        textview_you_win_recommend_content = findViewById(R.id.textview_you_win_recommend_content);
        textview_you_win_recommend_content.setTypeface(palanq_regular);
        textview_you_win_recommend_content.setIncludeFontPadding(false);

        textview_friends_buyers_content = findViewById(R.id.textview_friends_buyers_content);
        textview_friends_buyers_content.setTypeface(palanq_regular);
        textview_friends_buyers_content.setIncludeFontPadding(false);

        textview_friends_buyers_title = findViewById(R.id.textview_friends_buyers_title);
        textview_friends_buyers_title.setTypeface(palanq_regular);
        textview_friends_buyers_title.setIncludeFontPadding(false);

        textview_you_win_buyers_title = findViewById(R.id.textview_you_win_buyers_title);
        textview_you_win_buyers_title.setTypeface(palanq_regular);
        textview_you_win_buyers_title.setIncludeFontPadding(false);

        textview_you_win_buyers_content = findViewById(R.id.textview_you_win_buyers_content);
        textview_you_win_buyers_content.setTypeface(palanq_regular);
        textview_you_win_buyers_content.setIncludeFontPadding(false);

        textview_counter_0_digit = findViewById(R.id.textview_counter_0_digit);
        textview_counter_0_digit.setTypeface(palanq_regular);
        textview_counter_0_digit.setIncludeFontPadding(false);

        textview_counter_1_digit = findViewById(R.id.textview_counter_1_digit);
        textview_counter_1_digit.setTypeface(palanq_regular);
        textview_counter_1_digit.setIncludeFontPadding(false);

        textview_counter_2_digit = findViewById(R.id.textview_counter_2_digit);
        textview_counter_2_digit.setTypeface(palanq_regular);
        textview_counter_2_digit.setIncludeFontPadding(false);

        textview_counter_3_digit = findViewById(R.id.textview_counter_3_digit);
        textview_counter_3_digit.setTypeface(palanq_regular);
        textview_counter_3_digit.setIncludeFontPadding(false);

        textview_counter_4_digit = findViewById(R.id.textview_counter_4_digit);
        textview_counter_4_digit.setTypeface(palanq_regular);
        textview_counter_4_digit.setIncludeFontPadding(false);

        counter_digits_array = new TextView[]{textview_counter_0_digit, textview_counter_1_digit, textview_counter_2_digit, textview_counter_3_digit, textview_counter_4_digit};

        foot_info = findViewById(R.id.foot_info);
        layout_recommend_circle = findViewById(R.id.layout_recommend_circle);
        layout_buyers_circle = findViewById(R.id.layout_buyers_circle);

        // One listener is shared by the footer and both circles, and each opens RecommendActivity.
        View.OnClickListener clickListener = v -> {
            Intent intent = new Intent(WinActivity.this, RecommendActivity.class);
            startActivity(intent);
        };

        foot_info.setOnClickListener(clickListener);
        layout_recommend_circle.setOnClickListener(clickListener);
        layout_buyers_circle.setOnClickListener(clickListener);

        SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
        // The stored username may be null, and it is passed to the task unchanged.
        String user_phone = prefs.getString("com.orange.blablablapp.es.username", null);

        WinInfoTask winInfoTask = new WinInfoTask(user_phone);
        winInfoTask.execute();



    }


    @Override
    public void onBackPressed() {
        // Back opens the exit popup instead of the default back navigation. Errors are recorded
        // with an "Error_OBP_WA_" prefix.
        runOnUiThread(() -> {
            try{
                Utils.showExitPopup(WinActivity.this, getString(R.string.deseassalir));
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(new Exception("Error_OBP_WA_" + e.getLocalizedMessage()));
            }

        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives an options menu with no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Reports every menu selection as handled without acting on it.
        return true;
    }


    /**
     * Inner AsyncTask that reads and writes the activity's fields. onPreExecute and onPostExecute
     * run on the main thread and doInBackground on a worker. The String[] result is always null;
     * the data travels through the response field instead.
     */
    class WinInfoTask extends AsyncTask<Void, Void, String[]> {

        String user_phone;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the worker's write
         * visible to the main thread.
         */
        JSONObject response = null;


        public WinInfoTask(String user_phone) {
            this.user_phone = user_phone;
        }

        @Override
        protected void onPreExecute() {
            // Shows the loading dialog only if it is not attached already. A failure to show, for
            // example after state has been saved, is printed and the fetch continues.
            if (!loadingFragment.isAdded()) {
                try {
                    loadingFragment.show((WinActivity.this).getSupportFragmentManager(), "win_loading");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String[] doInBackground(Void... arg0) {

            // Fetches the win info for this device id and user phone; the result is kept in the
            // field and null is returned.
            response = WinInfoDAO.get_win_info(context, Utils.getDID(context), user_phone);
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // A null response skips all view updates and goes straight to dismissing the dialog.
            if(response != null){
                String responseStr = response.optString("res");
                JSONObject json_response = response.optJSONObject("content");
                // Views are filled only when "res" equals "ok", ignoring case, and "content" is an
                // object. Otherwise the views keep their layout text.
                if(!responseStr.isEmpty() && responseStr.equalsIgnoreCase("ok") && json_response != null){
                    // optInt returns 0 for a missing or non-numeric key, so an incomplete payload
                    // shows zeros instead of failing. Amounts of money are read as doubles, so a
                    // 0.5 prize keeps its decimals.
                    int num_rec = json_response.optInt("num_rec");
                    double win_rec = json_response.optDouble("win_rec", 0);
                    int num_purc = json_response.optInt("num_purc");
                    double win_purc = json_response.optDouble("win_purc", 0);
                    int minutes = json_response.optInt("minutes");
                    double install_prize = json_response.optDouble("install_prize", 0);
                    double refill_prize = json_response.optDouble("refill_prize", 0);

                    SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
                    // The currency code may be null; it goes unchanged to Utils.getCurrencySymbol
                    // for every amount.
                    String currency = prefs.getString("com.orange.blablablapp.es.currency", null);

                    // "#.##" drops trailing zeros, so 5 shows as "5" and 0.5 as "0.5".
                    DecimalFormat decimalFormat = new DecimalFormat("#.##");
                    // Fills the invite_friends string with the install prize, the currency symbol,
                    // the refill prize and the symbol again. For example, an install_prize of 5
                    // and a refill_prize of 2.5 are formatted as "5" and "2.5".
                    String slogan = getResources().getString(R.string.invite_friends, decimalFormat.format(install_prize), Utils.getCurrencySymbol(currency),
                            decimalFormat.format(refill_prize) , Utils.getCurrencySymbol(currency));
                    textview_slogan.setText(slogan);
                    textview_friends_recommend_content.setText(String.valueOf(num_rec));
                    // The symbol is appended directly after the amount with no space, for example
                    // "3.5" followed by the symbol.
                    textview_you_win_recommend_content.setText(decimalFormat.format(win_rec) + Utils.getCurrencySymbol(currency));
                    textview_friends_buyers_content.setText(String.valueOf(num_purc));
                    textview_you_win_buyers_content.setText(decimalFormat.format(win_purc) + Utils.getCurrencySymbol(currency));

                    // Zero-pads to five characters, so 42 becomes "00042". A value over 99999
                    // would give six characters, one more than there are digit views, so it is
                    // clamped to "99999".
                    String strMinutes = String.format("%05d", minutes);
                    if(minutes > 99999){
                        strMinutes = "99999";
                    }
                    // Writes each character to the view with the same index, so "00042" sets the
                    // views to 0, 0, 0, 4, 2 from first to last.
                    for(int i = strMinutes.length() - 1 ; i >= 0; i--){
                        char ch = strMinutes.charAt(i);
                        counter_digits_array[i].setText(String.valueOf(ch));
                    }
                }

            }

            // The dialog is dismissed whether or not the response was usable.
            // dismissAllowingStateLoss lets the dismissal go ahead even after the activity's state
            // has been saved.
            if(loadingFragment.isAdded()) {
                try {
                    loadingFragment.dismissAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
