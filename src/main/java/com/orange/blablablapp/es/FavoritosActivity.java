/*
 * Shows the user's favourite contacts as a list and provides the bottom navigation bar to the
 * app's other screens. setListData reads the "favorites" entities through DataFramework into
 * Contact objects. For each contact it looks up the phone number's leading digits in a prefixes
 * table, trying four digits, then three, two and one, to choose a flag. The list is rebuilt in
 * onCreate and again in every onResume, and onDestroy closes DataFramework. Selecting another
 * navigation button starts that screen and finishes this one, while a list row opens
 * DetailsActivity through onItemClick.
 */
package com.orange.blablablapp.es;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ListView;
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

import com.android.dataframework.DataFramework;
import com.android.dataframework.Entity;
import com.orange.blablablapp.es.adapter.FavoritosAdapter;
import com.orange.blablablapp.es.helper.DataBasePrefixHelper;
import com.orange.blablablapp.es.model.Contact;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.NetworkUtil;
import com.orange.blablablapp.es.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class FavoritosActivity extends AppCompatActivity {

    private static String TAG = FavoritosActivity.class.getName();

    /**
     * Set to this activity in onCreate and passed to FavoritosAdapter as its owner.
     */
    public FavoritosActivity instance = null;
    /**
     * Filled only by setListData; the adapter and onItemClick both read it by position.
     */
    public ArrayList<Contact> favorites;

    /**
     * Static and set both in the constructor and in onCreate, so it refers to the most recently
     * created instance of this activity.
     */
    static Context myContext;
    Typeface palanq_regular;
    FavoritosAdapter adapter;
    ListView list;

    public FavoritosActivity() {
        myContext = this;
    }

    /**
     * The offline dialog takes precedence; the missing-login dialog appears only when the device
     * is online and either stored credential is null, and nothing is shown otherwise.
     */
    private void Alertas() {
        SharedPreferences preferencias = getSharedPreferences("com.orange.blablablapp.es",
                Context.MODE_PRIVATE);

        String username = preferencias
                .getString("com.orange.blablablapp.es.username", null);
        String password = preferencias
                .getString("com.orange.blablablapp.es.password", null);

        if (!NetworkUtil.isOnline(myContext)) {
            new AlertDialog.Builder(FavoritosActivity.this)
                    .setTitle(R.string.cancelled)
                    .setMessage(R.string.not_connectivity)
                    .setPositiveButton(R.string.ok, null)
                    .show();

        } else if (username == null || password == null) {
            new AlertDialog.Builder(FavoritosActivity.this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.no_login)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks the app as being in the foreground whenever this screen becomes visible.
        DataStore.appInBckg = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.R) { getWindow().setNavigationBarColor(getResources()
                .getColor(R.color.contact_background));}
        else {getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);}
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

        try {
            SharedPreferences preferencias = getSharedPreferences("com.orange.blablablapp.es",
                    Context.MODE_PRIVATE);
            DataStore.mIdioma = preferencias.getString("idioma","");

            if (DataStore.mIdioma == null || DataStore.mIdioma.equals("")) {
                DataStore.mIdioma = "es"; //default
                SharedPreferences.Editor editor = preferencias.edit();
                editor.putString("idioma", "es");
                editor.commit();
            }
            Locale locale = new Locale(DataStore.mIdioma);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;

            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());

        } catch (Exception e) {
            e.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new
                    Exception("Error_Locale_FA_"+e.getLocalizedMessage()));
        }

        setContentView(R.layout.activity_favoritos);

        Window window = this.getWindow();
        WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(true);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.rootView), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });

        myContext = FavoritosActivity.this;
        instance = this;

        favorites = new ArrayList<Contact>();

        // Keeps the screen on while this activity is showing, and the volume keys adjust the
        // voice-call stream rather than the ringer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // The font must be loaded before initToolbar, which applies it to the toolbar texts.
        palanq_regular = ((BlablabAPP) this.getApplication()).getPalanquinRegular();

        initToolbar();

        ((RadioButton) findViewById(R.id.btnTeclado)).setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        ((RadioButton) findViewById(R.id.btnRegistros)).setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        ((RadioButton) findViewById(R.id.btnFavoritos)).setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        ((RadioButton) findViewById(R.id.btnContactos)).setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        ((RadioButton) findViewById(R.id.btnConfig)).setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        ((RadioGroup) findViewById(R.id.radiogroup)).check(
                (((RadioButton) findViewById(R.id.btnFavoritos))).getId());

        // setListData refills favorites. The adapter is only attached when it is
        // non-empty; otherwise the empty-list message is shown.
        setListData();
        // In the empty case no adapter is attached here, so the list stays empty and only the
        // no-favourites message is shown.
        Resources res = getResources();
        list = (ListView) findViewById(R.id.list);

        /**************** Create Custom Adapter ************/
        if (favorites.size()>0) {
            adapter = new FavoritosAdapter(instance, favorites, res, getContentResolver());
            list.setAdapter(adapter);
            TextView nofavoritesTV = findViewById(R.id.nofavoritosTV);
            nofavoritesTV.setText(getString(R.string.noHayFavoritos));
            nofavoritesTV.setVisibility(View.GONE);
        } else {
            // The Thread is used only as a Runnable: runOnUiThread calls its run method on the UI
            // thread, which here is the current thread, so no new thread is started.
            runOnUiThread(new Thread(() -> {
                TextView nofavoritesTV = findViewById(R.id.nofavoritosTV);
                nofavoritesTV.setText(getString(R.string.noHayFavoritos));
                nofavoritesTV.setVisibility(View.VISIBLE);
            }));
        }
        // Runs after the list is built, so the connectivity or login warning is shown over the
        // filled screen.
        Alertas();
    }

    /**
     * Reacts only when a button becomes checked, since unchecking the previous button also fires
     * this listener. btnFavoritos has no branch, so checking it in onCreate and onResume does
     * nothing. Each other button opens its screen and finishes this one.
     */
    private CompoundButton.OnCheckedChangeListener btnNavBarOnCheckedChangeListener = (buttonView, isChecked) -> {

        if(isChecked) {
            if (buttonView.getId()==R.id.btnTeclado) {
                startActivity(new Intent(FavoritosActivity.this, TecladoActivity.class));
                FavoritosActivity.this.finish();

            } else if  (buttonView.getId()==R.id.btnRegistros) {
                startActivity(new Intent(FavoritosActivity.this, RecientesActivity.class));
                FavoritosActivity.this.finish();

            } else if  (buttonView.getId()==R.id.btnContactos) {
                startActivity(new Intent(FavoritosActivity.this, ContactosActivity.class));
                FavoritosActivity.this.finish();

            } else if  (buttonView.getId()==R.id.btnConfig) {
                startActivity(new Intent(FavoritosActivity.this, SettingsActivity.class));
                FavoritosActivity.this.finish();
            }
        }
    };

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_HOME);

        // The recommend header opens RecommendActivity without finishing, so Back returns here.
        RelativeLayout headerView = findViewById(R.id.recommend_layout);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(FavoritosActivity.this, RecommendActivity.class));
            }
        });

        TextView recommend_text = findViewById(R.id.recommend_text);
        recommend_text.setTypeface(palanq_regular);
        recommend_text.setIncludeFontPadding(false);

        // Takes the layout's toolbar title view; if the toolbar was missing, the
        // getSupportActionBar calls above would fail first.
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(palanq_regular);
        toolbar_title.setIncludeFontPadding(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Re-checks the Favoritos button so the navigation bar matches this screen after returning
        // from elsewhere.
        super.onResume();
        ((RadioGroup) findViewById(R.id.radiogroup)).check(
                (((RadioButton) findViewById(R.id.btnFavoritos))).getId());
        ((RadioButton) findViewById(R.id.btnFavoritos))
                .setTextColor(Utils.getColor(FavoritosActivity.this, R.color.white));

        LayoutInflater inflator = getLayoutInflater();
        View convertView = inflator.inflate(R.layout.actionbar,null);
        TextView titlebar = convertView.findViewById(R.id.actionbar_textview);
        titlebar.setText(getString(R.string.tab0));

        // The list is read again on every resume, so changes made in other screens appear. Unlike
        // onCreate, an adapter is attached even when the list is empty, which replaces any rows
        // shown earlier.
        setListData();
        Resources res = getResources();
        list = (ListView) findViewById(R.id.list);

        /****************** Create Custom Adapter ************/
        if (favorites.size()>0) {
            adapter = new FavoritosAdapter(instance, favorites, res, getContentResolver());
            list.setAdapter(adapter);
            TextView nofavoritosTV = findViewById(R.id.nofavoritosTV);
            nofavoritosTV.setText(getString(R.string.noHayFavoritos));
            nofavoritosTV.setVisibility(View.GONE);
        } else {
            adapter = new FavoritosAdapter(instance, favorites, res, getContentResolver());
            list.setAdapter(adapter);

            runOnUiThread(new Thread(() -> {
                TextView nofavoritosTV = findViewById(R.id.nofavoritosTV);
                nofavoritosTV.setText(getString(R.string.noHayFavoritos));
                nofavoritosTV.setVisibility(View.VISIBLE);
            }));
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the DataFramework connection that setListData opens on each call.
        DataFramework.getInstance().close();
        super.onDestroy();
    }

    public void setListData() {
        try {
            // Opened on every call, from both onCreate and onResume; it is closed only in
            // onDestroy.
            DataFramework.getInstance().open(FavoritosActivity.this, "com.orange.blablablapp.es");
            List<Entity> entities = DataFramework.getInstance().getEntityList("favorites");

            //make sure the list is clean
            Iterator<Entity> iter = entities.iterator();
            // Clearing first keeps repeated calls from duplicating entries. If an exception occurs
            // before this line, favorites keeps its previous contents.
            favorites.clear();

            DataBasePrefixHelper mDatabaseHelper = new DataBasePrefixHelper(getApplicationContext());
            SQLiteDatabase database = mDatabaseHelper.getReadableDatabase();

            while (iter.hasNext()) {
                Entity entity = iter.next();
                Contact contact = new Contact();
                String country = null, flag = null, prefix = null;

                contact.setCompanyName((entity.getString("name")));
                contact.setPhone((entity.getString("phone_number")));
                contact.setType(entity.getString("type"));
                contact.setContactID(entity.getString("contactid"));

                // Strips whitespace, dashes, parentheses, commas and dots from the stored number;
                // the second pass below also removes the plus sign.
                String results = contact.getPhone().replaceAll("\\s+", "").replace(" ", "")
                        .replace("-", "").replace("(", "")
                        .replace(")", "").replaceAll(",", "")
                        .replaceAll("\\.", "");

                try {
                    Cursor c = null;
                    results = results.replaceAll("\\s+", "").replaceAll(" ", "")
                            .replaceAll("-", "").replace("(", "").replace(")", "")
                            .replace("+", "").replaceAll(",", "").replaceAll("\\.", "");

                    // keep the last run of digits
                    Pattern p = Pattern.compile("\\d+");
                    Matcher m = p.matcher(results);
                    while (m.find()) {
                        results = m.group();
                    }

                    // A leading "00" international prefix is dropped, so "0012345678" becomes
                    // "12345678" before the lookups.
                    if (results.startsWith("00")) {
                        results = results.substring(2);
                    }

                    // For "12345678" the lookups try "1234", then "123", "12" and "1", stopping at
                    // the first length that finds a row. A number shorter than four digits makes
                    // substring throw, and the catch below sets an empty flag.
                    c = database.rawQuery("select * from prefixes where prefix = '" +
                            results.substring(0,4) + "'", null);

                    if (c.moveToFirst()) {
                        do {
                            // Columns 1, 2 and 3 hold country, flag and prefix; the do-while keeps
                            // the last matching row.
                            country = c.getString(1);
                            flag = c.getString(2);
                            prefix = c.getString(3);
                        } while (c.moveToNext());
                    }
                    c.close();

                    if (country == null) {
                        c = database.rawQuery("select * from prefixes where prefix = '" +
                                results.substring(0,3) + "'", null);
                        if (c.moveToFirst()) {
                            do {
                                country = c.getString(1);
                                flag = c.getString(2);
                                prefix = c.getString(3);
                            } while (c.moveToNext());
                        }
                    }
                    c.close();

                    if (country == null) {
                        c = database.rawQuery("select * from prefixes where prefix = '" +
                                results.substring(0,2) + "'", null);

                        if (c.moveToFirst()) {
                            do {
                                country = c.getString(1);
                                flag = c.getString(2);
                                prefix = c.getString(3);
                            } while (c.moveToNext());
                        }
                    }
                    c.close();

                    if (country == null) {
                        c = database.rawQuery("select * from prefixes where prefix = '" +
                                results.substring(0,1) + "'", null);
                        if (c.moveToFirst()) {
                            do {
                                country = c.getString(1);
                                flag = c.getString(2);
                                prefix = c.getString(3);

                                // In the one-digit lookup the loop stops early at the row whose
                                // country is "7" and prefix is "250", keeping that row's values
                                // instead of the last row's.
                                if (country.equals("7") && prefix.equals("250")) {
                                    break;
                                }
                            } while (c.moveToNext());
                        }
                    }
                    c.close();

                    // If no prefix length matched, a number starting with "1" repeats the
                    // one-digit lookup, and any other number gets the flag "Spain".
                    if (country == null) {
                        if (results.startsWith("1")) {
                            Cursor cUS = database.rawQuery("select * from prefixes where prefix = '" +
                                    results.substring(0,1) + "'", null);

                            if (cUS.moveToFirst()) {
                                do {
                                    country = cUS.getString(1);
                                    flag = cUS.getString(2);
                                    prefix = cUS.getString(3);
                                } while (cUS.moveToNext());
                            }
                            cUS.close();
                        } else {
                            flag = "Spain";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new
                            Exception("Error_Cursor_FA_"+e.getLocalizedMessage()));
                    // Any lookup failure leaves the contact with an empty flag but still adds it
                    // to the list.
                    flag = "";
                }
                contact.setFlag(flag);

                favorites.add(contact);
            }
            // Both the database and its helper are closed once all entities have been processed.
            database.close();
            mDatabaseHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new
                    Exception("Error_Cursor2_FA_"+e.getLocalizedMessage()));
        }
    }

    /**
     * mPosition indexes favorites, so it must follow the adapter's order. The
     * contact is passed as a JSON string, with "previous" marking its origin.
     */
    public void onItemClick(int mPosition) {
        try {
            // Only JSONException is caught, so a position outside favorites throws to the caller.
            Contact tempValues = favorites.get(mPosition);
            Intent intent = new Intent(FavoritosActivity.this, DetailsActivity.class);
            intent.putExtra("myObject", tempValues.toJSON().toString());
            intent.putExtra("previous", "Favoritos");
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new
                    Exception("Error_OIC_FA_"+e.getLocalizedMessage()));
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it asks through Utils.showExitPopup whether to
        // leave, and any failure there is only logged and reported.
        runOnUiThread(() -> {
            try {
                Utils.showExitPopup(FavoritosActivity.this,
                        getString(R.string.deseassalir));
            } catch (Exception e) {
                e.printStackTrace();
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new
                        Exception("Error_OBP_FA_"+e.getLocalizedMessage()));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home button opens the app's website in an external viewer and leaves this screen on
        // the back stack.
        if (id == android.R.id.home) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://www.appsite.example"));
            startActivity(intent);
        }

        // Opens ContactosActivity with the fromFavorites flag and finishes this screen; the item
        // is always reported as handled.
        if (id == R.id.favoritos_item) {
            try {
                Intent intent = new Intent(FavoritosActivity.this, ContactosActivity.class);
                intent.putExtra("fromFavorites", true);
                startActivity(intent);
                FavoritosActivity.this.finish();
            } catch (Exception e) {
                e.printStackTrace();
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new
                        Exception("Error_OOIS_FA_"+e.getLocalizedMessage()));
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown.
        return false;
    }
}
