/*
 * Shows countries with their dialing prefixes, read from a local SQLite prefixes table, grouped
 * under letter headers and filtered as the user types. onCreate applies the saved language, fills
 * the static lists through loadCCPaisListString, and then builds MySeparatedListAdapter. That
 * adapter makes one RateSectionAdapter section for each run of names sharing a first letter.
 * Each text change runs ValueFilter, which rebuilds the sections from the matching records.
 * Tapping a row opens DetailsTarifaActivity, and the navigation buttons open other screens; both
 * finish this activity. The static fields set in onCreate (myContext, palanq_regular) are read by
 * the nested adapters, so onCreate must run before any row is drawn.
 */
package com.orange.blablablapp.es;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.orange.blablablapp.es.adapter.SeparatedListAdapter;
import com.orange.blablablapp.es.helper.DataBasePrefixHelper;
import com.orange.blablablapp.es.model.CCPrefixes;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.NetworkUtil;
import com.orange.blablablapp.es.utils.ObservableList;
import com.orange.blablablapp.es.utils.StringUtils;
import com.orange.blablablapp.es.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TarifasActivity extends AppCompatActivity 
{
	/**
	 * Static reference to the running screen, assigned in onCreate.
	 */
	public static TarifasActivity instance = null;
	
  	/**
  	 * Display strings of the form "prefix name", filled in the same order as CCPaisListTarifas and
  	 * skipping the same rows.
  	 */
  	private static List<String> CCPaisListStringTarifas;
  	/**
  	 * Full list of records that the adapter observes; loadCCPaisListString replaces it with a new
  	 * instance on every call.
  	 */
  	private static ObservableList CCPaisListTarifas;
	/**
	 * Holds the last filter result written by publishResults; the adapter's own static mRates
	 * keeps the full list.
	 */
	private static List<CCPrefixes> mRates;
    EditText editText;
    private TextWatcher mSearchTw;
    ListView list;
    private MySeparatedListAdapter mAdapter;

    static TarifasActivity activity = null;
    /**
     * Used by flag loading and row clicks to open assets, start activities and, through a cast,
     * finish this screen.
     */
    static Context myContext = null;

    

	/**
	 * Shows at most one dialog: the no-connectivity alert when offline, otherwise the login
	 * warning when either stored credential is absent. Only null is checked, so an empty stored
	 * username passes.
	 */
	private void Alertas()
	{
		SharedPreferences sharedPref = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
	    String username = sharedPref.getString("com.orange.blablablapp.es.username", null);
        String password = sharedPref.getString("com.orange.blablablapp.es.password", null);
      	
		boolean isOnline = NetworkUtil.isOnline(myContext);
		if (!isOnline)
		{
	    	new AlertDialog.Builder(this)
	    	.setTitle(R.string.cancelled)
	    	.setMessage(R.string.not_connectivity)
	    	.setPositiveButton(R.string.ok, null).show();
		}
		else
		{
			if ((username==null) || (password==null))
			{
		    	new AlertDialog.Builder(this)
		    	.setTitle(R.string.warning)
		    	.setMessage(R.string.no_login)
		    	.setPositiveButton(R.string.ok, null).show();
			}
		}
	}
	
    /**
     * Sets one fullscreen flag and clears its opposite so both are never set together, then
     * requests layout so the content reflows.
     */
    private void updateFullscreenStatus(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().getDecorView().findViewById(android.R.id.content).requestLayout();			
    }
    
	@Override
	protected void onStart() 
	{
		super.onStart();
        
        // Marks the app as in the foreground each time this screen becomes visible.
        DataStore.appInBckg = false;
	}
	
	protected void onStop()
	{
		super.onStop();
	}

    static Typeface palanq_regular;
    
  	@Override
  	protected void onCreate(Bundle savedInstanceState) 
  	{
		super.onCreate(savedInstanceState);

        // On API 30 and above only the navigation bar colour is set; below that the decor view is
        // laid out behind the system bars. In both cases the insets listener below pads the
        // content.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.contact_background));
        }
        else
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
		
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);

		
		// Reads the saved language, defaulting to "es" and writing it back with a synchronous
		// commit. The locale must be applied here, before strings are resolved and before
		// loadCCPaisListString reads DataStore.mIdioma to choose the sort column. Any failure is
		// recorded to Crashlytics, and onCreate continues with whatever mIdioma holds.
		try 
		{
		    SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
      	    DataStore.mIdioma = prefs.getString("idioma", "");

            if ((DataStore.mIdioma == null) || (DataStore.mIdioma.equals(""))) 
            {
                DataStore.mIdioma = "es";
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("idioma", "es");
                editor.commit();
            }

	        Locale locale = new Locale(DataStore.mIdioma);
	        Locale.setDefault(locale);
	        Configuration config = new Configuration();
	        config.locale = locale;
	        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
        	FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Locale_TA_"+e.getLocalizedMessage()));
		}

		setContentView(R.layout.activity_tarifas2);

        // Dark status bar icons
        Window window = getWindow();
        WindowInsetsControllerCompat wic = new WindowInsetsControllerCompat(window, window.getDecorView());
        wic.setAppearanceLightStatusBars(true);

        View rootView = findViewById(R.id.rootView);
        // Pads rootView by the system bar insets so content stays clear of the status and
        // navigation bars; returning CONSUMED keeps child views from applying the same insets
        // again.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsetsCompat) -> {
            Insets systemBars = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
		
		// These statics must be set before any row is drawn, because row binding and row clicks go
		// through myContext.
		instance = this;
        activity=this;
        myContext = this;

        //Cargo todos los paises en Display  en CCPaisListStringTarifas
        loadCCPaisListString(this);

        // Keeps the screen on while this activity is shown.
        final int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().addFlags(flag);
            
	    // Resizes the window when the keyboard opens, so the list shrinks instead of being
	    // covered.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		BlablabAPP fl = (BlablabAPP)getApplication();
        
        // Every view setup below reads this static typeface, so it has to be assigned before
        // initToolbar and initNavigationBar run.
        palanq_regular	 = fl.getPalanquinRegular();
                
        initToolbar();
        initNavigationBar();

        editText = (EditText)findViewById(R.id.searchTxtBox);

        editText.setTypeface(palanq_regular);
        editText.setIncludeFontPadding(false);
        // The keyboard's search action only calls performSearch; the actual filtering already
        // happens on every keystroke through mSearchTw.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        
        // Hides the keyboard using both the window token and the application window token, so it
        // stays closed when the screen opens.
        InputMethodManager input = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	    input.hideSoftInputFromWindow(editText.getWindowToken(), 0);

		input.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);

  	      
      	list = (ListView)findViewById(R.id.list);
        // Adapter for rates 
      	mAdapter = new MySeparatedListAdapter(this, CCPaisListTarifas);
        list.setAdapter(mAdapter);   

        // Filtro de paises
    	mSearchTw = new TextWatcher()
    	{
    		@Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after)
    		{
    		}

    		@Override
    		public void onTextChanged(CharSequence s, int start, int before, int count)
    		{
    			try
    			{
                    ((MySeparatedListAdapter)list.getAdapter()).getFilter().filter(s);
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
    		}

    		@Override
    		public void afterTextChanged(Editable s)
    		{
    		}
    	};
    	editText.addTextChangedListener(mSearchTw);
        
		// Runs last, so any dialog appears over the fully built screen.
		Alertas();
  	}
  	
  	/**
  	 * Acts only when a button becomes checked; unchecking does nothing. Each target screen is
  	 * started and this one is finished, so going back from there does not return here. Unknown ids
  	 * are ignored.
  	 */
  	private CompoundButton.OnCheckedChangeListener btnNavBarOnCheckedChangeListener = (buttonView, isChecked) -> {
        if(isChecked)
        {
            if (buttonView.getId() == R.id.btnTeclado)
            {
                startActivity(new Intent(TarifasActivity.this, TecladoActivity.class));
                finish();
            }
            else if(buttonView.getId() == R.id.btnRegistros)
            {
                startActivity(new Intent(TarifasActivity.this, RecientesActivity.class));
                finish();
            }
            else if(buttonView.getId() == R.id.btnFavoritos)
            {
                startActivity(new Intent(TarifasActivity.this, WinActivity.class));
                finish();
            }
            else if(buttonView.getId() == R.id.btnContactos)
            {
                startActivity(new Intent(TarifasActivity.this, ContactosActivity.class));
                finish();

            }
            else if(buttonView.getId() == R.id.btnConfig)
            {
                startActivity(new Intent(TarifasActivity.this, SettingsActivity.class));
                finish();
            }
        }
    };
	
	/**
	 * Wires the five navigation radio buttons to the shared listener and applies the common
	 * typeface to each.
	 */
	private void initNavigationBar()
	{
		RadioButton btnTeclado = (RadioButton)findViewById(R.id.btnTeclado);
        btnTeclado.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnTeclado.setTypeface(palanq_regular);
        btnTeclado.setIncludeFontPadding(false);

        RadioButton btnRegistros = (RadioButton)findViewById(R.id.btnRegistros);
        btnRegistros.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnRegistros.setTypeface(palanq_regular);
        btnRegistros.setIncludeFontPadding(false);

		RadioButton btnFavoritos = (RadioButton)findViewById(R.id.btnFavoritos);
		btnFavoritos.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnFavoritos.setTypeface(palanq_regular);
        btnFavoritos.setIncludeFontPadding(false);
		
		RadioButton btnContactos = (RadioButton)findViewById(R.id.btnContactos);
		btnContactos.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnContactos.setTypeface(palanq_regular);
        btnContactos.setIncludeFontPadding(false);

        RadioButton btnConfig = (RadioButton)findViewById(R.id.btnConfig);
        btnConfig.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btnConfig.setTypeface(palanq_regular);
        btnConfig.setIncludeFontPadding(false);
		
	}

  	  /**
  	   * Only logs; filtering is driven by the text watcher.
  	   */
  	  private void performSearch() 
  	  {
  	      Log.d("","PerformSearch");
  	  }
  	  

    /**
     * Uses the toolbar as the action bar when it exists. The getSupportActionBar calls that follow
     * assume an action bar is present either way. setDisplayOptions replaces all earlier display
     * flags with custom view plus home only.
     */
    private void initToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

        // Opens RecommendActivity without finishing this screen, so going back returns here.
        RelativeLayout btnRecommend = (RelativeLayout)findViewById(R.id.recommend_layout);
        
        btnRecommend.setOnClickListener(new View.OnClickListener() {
			
			@Override

			public void onClick(View view) {
				startActivity(new Intent(TarifasActivity.this, RecommendActivity.class));	
			}
		});

        TextView tvRecommend = (TextView) findViewById(R.id.recommend_text);

        tvRecommend.setTypeface(palanq_regular);
        tvRecommend.setIncludeFontPadding(false);
     

        TextView tvToolbarTitle = (TextView)findViewById(R.id.toolbar_title);

        tvToolbarTitle.setTypeface(palanq_regular);
        tvToolbarTitle.setIncludeFontPadding(false);
     
    }
  
    @Override
    protected void onResume() {
        super.onResume();
        
        // Any exception while inflating or setting the title text is printed and ignored.
        try 
        {
		LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.actionbar, null);
        TextView mTitleTextView = (TextView)view.findViewById(R.id.actionbar_textview);
        mTitleTextView.setText(getString(R.string.tab4));
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    protected void onDestroy() 
    {
         super.onDestroy();
    }

    /**
     * Overrides the default finish with an exit confirmation. super is never called, so the back
     * key alone never closes this screen. runOnUiThread runs the block immediately when already on
     * the UI thread.
     */
    @Override
    public void onBackPressed() 
    {
        this.runOnUiThread(new Runnable() 
        {
            @Override
            public void run() 
            {
            	try 
            	{
                    Utils.showExitPopup(TarifasActivity.this, getString(R.string.deseassalir));
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
            }
        });
    }
    
  	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
  	{
    	return super.onCreateOptionsMenu(menu);
  	}
  
  	@Override
  	public boolean onOptionsItemSelected(MenuItem item) 
  	{
    	// Handle item selection
    
	    int id = item.getItemId();
	    // The settings item is consumed by returning true. The home item opens a web page with
	    // ACTION_VIEW and then falls through to super.
	    if (id == R.id.action_settings) 
	    {
	    	return true;
	    }
	    else if (id == android.R.id.home) 
	    {
	     	Intent intent=new Intent(Intent.ACTION_VIEW);
	     	intent.setData(Uri.parse("https://www.app-site.example"));
	     	startActivity(intent);
	    }

	    return super.onOptionsItemSelected(item);
  	}
  
	/**
	 * Builds fresh static lists on every call, so callers that hold the old CCPaisListTarifas
	 * instance keep stale data. The query uses select *, so the code depends on the table's column
	 * order: prefix_str, prefix, country, mcc, en, es, fr.
	 */
	public static void loadCCPaisListString(Context context)
	{
		int index = 0;

		CCPaisListTarifas = new ObservableList<CCPrefixes>();
		CCPaisListStringTarifas = new ArrayList<>();

		try
		{
            DataBasePrefixHelper mDbHelper=null;
            SQLiteDatabase db = null;

			mDbHelper 	= new DataBasePrefixHelper(context.getApplicationContext());
			db 			= mDbHelper.getReadableDatabase();

			try
			{
	            String sql = "";

	            TelephonyManager manager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	            manager.getSimOperator();    

	            String idioma;

	            // The result is "en" only when mIdioma equals "en" ignoring case; any other
	            // language sorts by the es column.
	            if (!DataStore.mIdioma.toLowerCase().equals("es") && DataStore.mIdioma.toLowerCase().equals("en"))
	                idioma = "en";
	            else
	                idioma = "es";

	            // idioma is always one of the two literals above, so the concatenated column name
	            // is limited to those two values. The UNICODE collation is the Android SQLite
	            // collator.
	            sql = "select * from prefixes "+"ORDER BY "+idioma+" COLLATE UNICODE ASC";
	            
	            if(DataStore.DBG) Log.d(DataStore.DBG_TAG, "TarifasActivity.loadCCPaisListString(): sql query: " + sql);

	            Cursor cursor = db.rawQuery(sql, null);
	            if (cursor.moveToFirst()) 
	            {
	                do 
	                {
						String prefix_str = cursor.getString(0);
						String prefix = cursor.getString(1);
						String country = cursor.getString(2);
						String mcc = cursor.getString(3);
						String en = cursor.getString(4);
						String esp = cursor.getString(5);
						String fr = cursor.getString(6);

						CCPrefixes rs = new CCPrefixes();

						// Countries sharing prefix +1 are listed only once
						boolean skip = false;
						// Rows for the same country are adjacent because the query is sorted by
						// name, so comparing with the last kept record is enough. index counts
						// kept records, so get(index-1) is the most recently added one. For
						// example, a second consecutive "Canada" row is skipped, but the first is
						// kept.
						if (index>0)
						{
			                List<CCPrefixes>currentList = (List<CCPrefixes>)CCPaisListTarifas.getList();
			                CCPrefixes prev_rs = currentList.get(index-1);
			                
			                if (prev_rs != null && (((prev_rs.country.equals("Canada")) && (country.equals("Canada")))
			                		|| ((prev_rs.country.equals("United States")) && (country.equals("United States")))
			                		|| ((prev_rs.country.equals("Puerto Rico")) && (country.equals("Puerto Rico")))
			                		|| ((prev_rs.country.equals("Dominican Republic")) && (country.equals("Dominican Republic")))))
			                {
			                	skip = true;
			                }		                
						}

						rs.country = country;

						// These four countries always get prefix "1" and "+1", whatever the table
						// holds.
						if (country.equals("Canada") || country.equals("United States") || country.equals("Puerto Rico") || country.equals("Dominican Republic"))
						{
							rs.prefix = "1";
							rs.prefix_str = "+1";
						}
						else
						{
							rs.prefix = prefix;
							rs.prefix_str = prefix_str;
						}
						
						// A non-numeric or null mcc throws here. The inner catch then ends the
						// loop, and the rows already added stay in the lists.
						rs.mcc = Integer.parseInt(mcc);
						rs.en = en;
						rs.esp = esp;
						rs.fr = fr;
						
						if (!skip)
						{
							CCPaisListTarifas.add(rs);
							
							// The display string uses the es name for "es", the en name for "en",
							// and the es name for any other language. For example, prefix_str "+1"
							// plus the es name gives "+1 " followed by that name.
							if (DataStore.mIdioma.toLowerCase().equals("es"))
							{
								CCPaisListStringTarifas.add(prefix_str + " " + esp);
							}
							else if (DataStore.mIdioma.toLowerCase().equals("en"))
	   						{
								CCPaisListStringTarifas.add(prefix_str + " " + en);
	   						}
							else
	   						{
	   							CCPaisListStringTarifas.add(prefix_str + " " + esp);
	   						}
							index++;
						}
	             	}
	             	while (cursor.moveToNext());
	          	}
	          	cursor.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
          	// Runs even when the query failed, because the inner catch swallows the error.
          	db.close();
          	mDbHelper.close();
		}
		catch (Exception e)
      	{
			e.printStackTrace();
      	}
        
        // CCPaisListTarifas is assigned before the try, so it is never null here.
        Log.v("Load Prefixes","Prefixes size: " + CCPaisListTarifas.getList().size());
	}
	
	/**
	 * Observes the full record list and presents it as letter sections. Its static mRates shadows
	 * the outer class's field. ValueFilter always filters this full list, never the previous
	 * result.
	 */
	static class MySeparatedListAdapter extends SeparatedListAdapter implements Observer, Filterable 
	{
		private final LayoutInflater mInflater;
		private final Handler mHandler;
		private final Context mContext;
		private ValueFilter valueFilter;

		/**
		 * Static, so every instance and its ValueFilter share the list given to the most recently
		 * built adapter.
		 */
		private static ObservableList<CCPrefixes> mRates;
			
		/**
		 * Registers as an observer before building the sections, so later list changes trigger
		 * update().
		 */
		private MySeparatedListAdapter(Context context, ObservableList<CCPrefixes> rates) 
		{
			mContext = context;
			mHandler = new Handler();
			mInflater = LayoutInflater.from(context);
			mRates = rates;
			mRates.addObserver(this);
			updateSections();
			this.notifyDataSetChanged();
		}

		/**
		 * Update adapter sections based on rates adapter instance.
		 */
		private void updateSections() 
		{
			// Opens a new section whenever a record's uppercased first character differs from the
			// previous record's. "$" is a sentinel, so the first named record always opens one.
			// For example, "Albania", "Alemania", "Bélgica" gives A with two rows and B with one.
			// "Á" and "A" stay separate sections because accents are not folded here. Records with
			// empty names are skipped.
			clearSections();
			// publishResults locks this same full-list object, so a section rebuild never overlaps
			// another rebuild that holds it.
			synchronized (mRates) {
                List<CCPrefixes>list = mRates.getList();
				String firstLetter = "$";
				RateSectionAdapter section = null;
				
				try 
				{
					for (CCPrefixes rs : list)
					{
						String instruct = rs.getCountryByLang();
						if(StringUtils.isNullOrEmpty(instruct)) {
							continue;
						}
						String firstChar = instruct.substring(0, 1).toUpperCase(); 
						if (!firstChar.equalsIgnoreCase(firstLetter)) 
						{
							firstLetter = firstChar;
							section = new RateSectionAdapter(mContext, firstLetter);
							addSection(firstLetter, section);
						}
	
						if(section != null) 
						{
							section.addContact(rs);
						}
					}
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}

		/**
		 * Get header view. It shows the first letter of the countries in this section.
		 */
		@Override protected View getHeaderView(int sectionNumber, View convertView, ViewGroup parent, Adapter adapter) 
		{
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.view_list_header, parent, false);
			}
			
			try 
			{
			
		      	TextView s = (TextView) convertView.findViewById(R.id.view_list_header_title);
		      	s.setTypeface	(palanq_regular);
		  		s.setIncludeFontPadding(false);
		    	s.setText(((RateSectionAdapter)adapter).getSectionText());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * If observable adapter notifies about data set changes, update adapter sections with new data.
		 */
		@Override public void update(Observable observable, Object data) 
		{
			// The handler was created on the constructor's thread (the UI thread in onCreate), so
			// the rebuild and notify always run there, whichever thread notified.
			mHandler.post(() -> 
            {
                updateSections();
                MySeparatedListAdapter.this.notifyDataSetChanged();
            });
		}

		@Override
		public Filter getFilter() 
		{
		   // Creates one filter lazily and reuses it for every query.
		   if (valueFilter == null) 
		   {
			   valueFilter = new ValueFilter();
		   }
		   return valueFilter;
		}

		private class ValueFilter extends Filter 
	    {
			public String removeDiacriticalMarks(String string) 
			{
	            // NFD splits accented letters into a base letter plus combining marks, and the
	            // regex removes the marks; for example, "Perú" becomes "Peru".
	            return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
			}

	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) 
	        {
	            Log.d("","performFiltering CharSequence " + constraint);	        	
	            FilterResults results = new FilterResults();

	            if (constraint != null && constraint.length() > 0) 
	            {
	                List<CCPrefixes>filterList = new ArrayList<>();
	                List<CCPrefixes>currentList = mRates.getList();
	                for (int i = 0; i < currentList.size(); i++) 
	                {
                        Pattern pattern = Pattern.compile(Pattern.quote(removeDiacriticalMarks(constraint.toString())), Pattern.CASE_INSENSITIVE);
                        Matcher matcher = pattern.matcher(removeDiacriticalMarks(currentList.get(i).getCountryByLang()));
	                	
	                	if (matcher.find())
	                	{
	                    	filterList.add(currentList.get(i));
	                	}
	                }
	                results.count = filterList.size();
	                results.values = filterList;
	            } 
	            else 
	            {
	                List<CCPrefixes>currentList = mRates.getList();
	                results.count = currentList.size();
	                results.values = currentList;
	            }
	            return results;
	        }

	        @Override
	        protected void publishResults(CharSequence constraint, FilterResults results) 
	        {
	        	try 
	        	{
	        		// Stores the result in the outer class's mRates, then rebuilds the sections
	        		// with the same letter-grouping rule as updateSections, applied to the
	        		// filtered list. A later update() rebuilds from the full list instead.
	        		TarifasActivity.mRates = (List<CCPrefixes>) results.values;	
	        		clearSections();

	        		// Locks the full-list object, the same lock updateSections uses, while
	        		// iterating the filtered list.
	        		synchronized (mRates) {
		        		List<CCPrefixes>list = TarifasActivity.mRates;
						String firstLetter = "$";
						RateSectionAdapter section = null;
						
						try 
						{
							for (CCPrefixes rs : list)
							{
								String instruct = rs.getCountryByLang();
								if(StringUtils.isNullOrEmpty(instruct)) {
									continue;
								}
								String firstChar = instruct.substring(0, 1).toUpperCase(); 
								if (!firstChar.equalsIgnoreCase(firstLetter)) 
								{
									firstLetter = firstChar;
									section = new RateSectionAdapter(mContext, firstLetter);
									addSection(firstLetter, section);
								}
			
								if(section != null) 
								{
									section.addContact(rs);
								}
							}
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}  						
	        		}
	        		
            		MySeparatedListAdapter.this.notifyDataSetChanged();	            		
				} 
	        	catch (Exception e) 
				{
					e.printStackTrace();
				}            	
	        }
	    }
	}
	
	/**
	 * Adapter that wraps CCPrefixes objects and converts them to row_rate layout.
	 */
	static class RateSectionAdapter extends BaseAdapter 
	{
		private List<CCPrefixes>mRates;
		private final LayoutInflater mInflater;
		private final String mSectionText;
		private final Context mContext;

		private RateSectionAdapter(Context context, String sectionText) 
		{
			mContext = context;
			mSectionText = sectionText;
			mInflater = LayoutInflater.from(context);
		}

		public String getSectionText() 
		{
			return mSectionText;
		}

		public void addContact(CCPrefixes rate) 
		{
			if (this.mRates == null) 
			{
				this.mRates = new ArrayList<CCPrefixes>();
			}
			this.mRates.add(rate);
		}

		@Override 
		public int getCount() 
		{
			return this.mRates == null ? 0 : this.mRates.size();
		}

		@Override public Object getItem(int position) 
		{
			// Returns null for positions beyond the list, and getView then leaves the row unbound.
			if (this.mRates != null && this.mRates.size() > position) 
			{
				return this.mRates.get(position);
			}
			return null;
		}

		@Override public long getItemId(int position) {
			return position;
		}

		@Override 
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				// Inflating with a null parent means the layout's root layout parameters are not
				// applied.
				convertView = mInflater.inflate(R.layout.row_rate, null);				
			}
			
			CCPrefixes item = (CCPrefixes)getItem(position);
						
			if (item != null) 
			{
                TextView tv = null;				
                
                tv = (TextView)convertView.findViewById(R.id.screen_tab_contacts_item_textView_displayname);
                tv.setTypeface(palanq_regular);
                tv.setIncludeFontPadding(false);

				tv.setText(item.getCountryByLang());

				// Replaces the typeface set above, so rows end up in Palanquin-Medium loaded
				// through Utils.getFont.
				tv.setTypeface(Utils.getFont(mContext,"Palanquin-Medium.ttf")); 				 
				
                ImageView bandera = (ImageView)convertView.findViewById(R.id.bandera);
				
                if (bandera != null)
                {
                    String fileName = "";

                    try
                    {
                        // Builds the asset name from the country: each run of whitespace becomes
                        // "-". For example, "United States" looks up flags/United-States.png.
                        fileName=item.getCountry() + ".png";
                        
                        fileName=fileName.replaceAll("\\s+", "-");
                        fileName=fileName.replaceAll(" ", "-");

                        InputStream is = myContext.getAssets().open("flags/" + fileName);
                        Drawable d = Drawable.createFromStream(is, null); 
                        is.close();
						bandera.setImageDrawable(d);
						bandera.setVisibility(View.VISIBLE);						
                    }
                    catch(IOException ex)
                    {
                       Log.v("Rates", "Flag not found: " + fileName);

                       ex.printStackTrace();

					   // When the file is missing, the placeholder is set but the view is made
					   // INVISIBLE, so the row keeps its spacing without showing a flag.
					   bandera.setImageResource(R.drawable.flag_unknown);
                       bandera.setVisibility(View.INVISIBLE);
                    }
                }

				// A new listener is set on every bind, so a recycled row always opens its current
				// record. It receives the en name, the localized name and prefix_str.
				convertView.setOnClickListener(new OnItemClickListener(item.getMcc(), item.getEn(), item.getCountryByLang(), item.getPrefix_str()));
			}

			return convertView;
		}		

		// Custom click listener to handle country item click
		
		private class OnItemClickListener implements View.OnClickListener 
		{        
			private String mCountry;
			private String mCountryLang;
			private Integer mcc;
			private String prefix;

		    OnItemClickListener(Integer mcc, String country, String countryLang, String prefix) 
		    {

		    	mCountry = country;
		    	mCountryLang = countryLang;
		    	this.mcc = mcc; 
		    	this.prefix = prefix;
		    }

		    @Override
		    public void onClick(View view) 
		    {
		     	Intent intent = null;

		     	intent = new Intent(myContext, DetailsTarifaActivity.class);
             
		     	try
			     {		     		
                    intent.putExtra("country_name", mCountry);
                	intent.putExtra("country_lang", mCountryLang);
					// Drops the first character of prefix_str, for example "+34" becomes "34". A
					// null or empty prefix throws; the error is recorded to Crashlytics and no
					// screen opens. The cast requires myContext to be a TarifasActivity.
					intent.putExtra("prefix", prefix.substring(1));
	            	myContext.startActivity(intent);
	            	((TarifasActivity)myContext).finish();	
				}
                catch (Exception e) 
                {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error_OC_TA_"+e.getLocalizedMessage()));
				}
		    }
		}
	}
}
