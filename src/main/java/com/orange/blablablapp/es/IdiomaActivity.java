/*
 * Lets the user choose the interface language from the rows shown (Spanish, English and French)
 * and keeps the choice in the shared static DataStore.mIdioma and in private SharedPreferences
 * under "idioma". onCreate reads that value and applies it as the default Locale and to the base
 * context's resources before inflating the layout, so the screen's strings resolve in the stored
 * language. If nothing is stored, it falls back to "es". A tap on a language row moves the check
 * mark, applies the new locale and saves it. Back navigation always goes to SettingsActivity
 * instead of popping the stack.
 */
package com.orange.blablablapp.es;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.utils.DataStore;

import java.util.Locale;

public class IdiomaActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Label views for each language row, assigned in init. The German pair is styled there even
     * though its row is hidden.
     */
    TextView aleman;
    TextView alemanvalue;
    TextView espanol;
    TextView espanolvalue;

    TextView frances;
    TextView francesvalue;
    TextView ingles;
    TextView inglesvalue;

    /**
     * Loaded from the application object in onCreate. It must be set before initToolbar and init
     * run, because both apply it to their text views.
     */
    Typeface palanq_regular;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 30 and above only the navigation bar colour is set. Below that, the layout flags
        // let content draw behind the system bars, and the insets listener further down pads it
        // back into view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.contact_background));
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        try {
            SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);

            // The same preferences file and "idioma" key are read by the other screen shown here,
            // so both agree on the current language.
            DataStore.mIdioma = prefs.getString("idioma", "");
            // When the key is missing, getString returns the "" default passed above and this
            // branch takes it. It stores "es" and commits synchronously, so later reads find a
            // value.
            if (DataStore.mIdioma == null || DataStore.mIdioma == "") {
                DataStore.mIdioma = "es";
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("idioma", "es");
                editor.commit();
            }

            // The locale has to be applied before setContentView, otherwise the layout's strings
            // would be resolved in the previous language.
            Locale locale = new Locale(DataStore.mIdioma);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
        catch (Exception e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Locale_IA_" + e.getLocalizedMessage()));
        }

        setContentView(R.layout.idioma_activity);

        Window window = getWindow();
        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(true);

        // Pads the root view by the system bar insets and returns CONSUMED, so child views do not
        // apply the same insets a second time.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView), (v, windowInsets) -> {
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        palanq_regular = ((BlablabAPP) getApplication()).getPalanquinRegular();

        initToolbar();
        init();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null)
            setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);

        // setDisplayOptions replaces all display flags at once, leaving only SHOW_HOME and
        // SHOW_CUSTOM. Title and home-as-up stay off whatever the setters above did.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);

        RelativeLayout recommend = (RelativeLayout) findViewById(R.id.recommend_layout);
        // The recommend row in the toolbar opens RecommendActivity on top of this screen.
        recommend.setOnClickListener(v -> startActivity(new Intent(IdiomaActivity.this, RecommendActivity.class)));

        TextView tv = (TextView) findViewById(R.id.recommend_text);
        tv.setTypeface(palanq_regular);
        tv.setIncludeFontPadding(false);

        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(palanq_regular);
        toolbar_title.setIncludeFontPadding(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the shared background flag each time this screen becomes visible.
        DataStore.appInBckg = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item opens a web page in an external viewer via ACTION_VIEW. Every item,
        // matched or not, is reported as handled by returning true.
        if(id == android.R.id.home) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.chatapp.example"));
            startActivity(i);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP brings an existing SettingsActivity forward and drops any activities above it.
        // finish then removes this screen as well.
        Intent intent = new Intent(IdiomaActivity.this, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same route as onBackPressed. Returning true consumes
        // the event so the default handling does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent intent = new Intent(IdiomaActivity.this, SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void init() {
        try {
            // These locals are the row containers (RelativeLayouts) and shadow the TextView fields
            // of the same names. That is why the labels further down are reached through this.
            RelativeLayout espanol = (RelativeLayout) findViewById(R.id.espanolyt);
            RelativeLayout ingles = (RelativeLayout) findViewById(R.id.ingleslyt);
            RelativeLayout frances = (RelativeLayout) findViewById(R.id.franceslyt);
            RelativeLayout aleman = (RelativeLayout) findViewById(R.id.alemanlyt);

            // The German row is hidden, but it keeps its click listener so onClick can still
            // handle its id.
            aleman.setVisibility(View.GONE);

            espanol.setOnClickListener(this);
            ingles.setOnClickListener(this);
            frances.setOnClickListener(this);
            aleman.setOnClickListener(this);

            ImageView espanol_img = (ImageView) findViewById(R.id.espanolcheck);
            ImageView ingles_img = (ImageView) findViewById(R.id.inglescheck);
            ImageView frances_img = (ImageView) findViewById(R.id.francescheck);

            // The stored code is upper-cased before comparing, so "en" and "EN" both select the
            // English row. For example, "en" becomes "EN", which shows the English check and hides
            // the Spanish and French ones.
            if (DataStore.mIdioma.toUpperCase().equals("ES")) {
                espanol_img.setVisibility(View.VISIBLE);
                ingles_img.setVisibility(View.INVISIBLE);
                frances_img.setVisibility(View.INVISIBLE);
            } else if (DataStore.mIdioma.toUpperCase().equals("EN")) {
                espanol_img.setVisibility(View.INVISIBLE);
                ingles_img.setVisibility(View.VISIBLE);
                frances_img.setVisibility(View.INVISIBLE);
            }
            if (DataStore.mIdioma.toUpperCase().equals("FR")) {
                espanol_img.setVisibility(View.INVISIBLE);
                ingles_img.setVisibility(View.INVISIBLE);
                frances_img.setVisibility(View.VISIBLE);
            }
            // For "de" all three visible check marks are hidden. The German check mark is not
            // looked up in init, so its state comes from the layout.
            if (DataStore.mIdioma.toUpperCase().equals("DE")) {
                espanol_img.setVisibility(View.INVISIBLE);
                ingles_img.setVisibility(View.INVISIBLE);
                frances_img.setVisibility(View.INVISIBLE);
            }

            this.espanol = (TextView) findViewById(R.id.espanol);
            this.espanol.setTypeface(palanq_regular);
            this.espanol.setIncludeFontPadding(false);

            this.espanolvalue = (TextView) findViewById(R.id.espanolvalue);
            this.espanolvalue.setTypeface(palanq_regular);
            this.espanolvalue.setIncludeFontPadding(false);

            this.ingles = (TextView) findViewById(R.id.ingles);
            this.ingles.setTypeface(palanq_regular);
            this.ingles.setIncludeFontPadding(false);

            this.inglesvalue = (TextView) findViewById(R.id.inglesvalue);
            this.inglesvalue.setTypeface(palanq_regular);
            this.inglesvalue.setIncludeFontPadding(false);

            this.frances = (TextView) findViewById(R.id.frances);
            this.frances.setTypeface(palanq_regular);
            this.frances.setIncludeFontPadding(false);

            this.francesvalue = (TextView) findViewById(R.id.francesvalue);
            this.francesvalue.setTypeface(palanq_regular);
            this.francesvalue.setIncludeFontPadding(false);

            this.aleman = (TextView) findViewById(R.id.aleman);
            this.aleman.setTypeface(palanq_regular);
            this.aleman.setIncludeFontPadding(false);

            this.alemanvalue = (TextView) findViewById(R.id.alemanvalue);
            this.alemanvalue.setTypeface(palanq_regular);
            this.alemanvalue.setIncludeFontPadding(false);
        }
        catch (Exception e) {
            e.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Init_IA_" + e.getLocalizedMessage()));
        }
    }

    @Override
    public void onClick(View v) {
        // The check marks are looked up again on each click rather than kept in fields.
        ImageView espanol_img = (ImageView) findViewById(R.id.espanolcheck);
        ImageView ingles_img = (ImageView) findViewById(R.id.inglescheck);
        ImageView frances_img = (ImageView) findViewById(R.id.francescheck);
        ImageView aleman_img = (ImageView) findViewById(R.id.alemancheck);

        SharedPreferences protectedPrefs = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);

        // The four ids are tested in separate ifs, and at most one can match. A click from any
        // other view leaves mIdioma unchanged, though the locale is still re-applied and saved
        // below.
        if (v.getId() == R.id.espanolyt) {
            aleman_img.setVisibility(View.INVISIBLE);
            espanol_img.setVisibility(View.VISIBLE);
            ingles_img.setVisibility(View.INVISIBLE);
            frances_img.setVisibility(View.INVISIBLE);
            DataStore.mIdioma = "es";
        }
        if (v.getId() == R.id.ingleslyt) {
            aleman_img.setVisibility(View.INVISIBLE);
            espanol_img.setVisibility(View.INVISIBLE);
            ingles_img.setVisibility(View.VISIBLE);
            frances_img.setVisibility(View.INVISIBLE);
            DataStore.mIdioma = "en";
        }
        if (v.getId() == R.id.franceslyt) {
            aleman_img.setVisibility(View.INVISIBLE);
            espanol_img.setVisibility(View.INVISIBLE);
            ingles_img.setVisibility(View.INVISIBLE);
            frances_img.setVisibility(View.VISIBLE);
            DataStore.mIdioma = "fr";
        }
        if(v.getId() == R.id.alemanlyt) {
            aleman_img.setVisibility(View.VISIBLE);
            espanol_img.setVisibility(View.INVISIBLE);
            ingles_img.setVisibility(View.INVISIBLE);
            frances_img.setVisibility(View.INVISIBLE);
            DataStore.mIdioma = "de";
        }

        // Updates the base context's resources with the chosen locale. Text already on screen is
        // not reloaded here, so it changes only when views are inflated again.
        Locale locale = new Locale(DataStore.mIdioma);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        SharedPreferences.Editor editor_sp = protectedPrefs.edit();

        // commit writes synchronously, so the next onCreate of either screen reads the new code.
        editor_sp.putString("idioma", DataStore.mIdioma);
        editor_sp.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
