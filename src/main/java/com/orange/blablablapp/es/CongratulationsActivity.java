/*
 * Shows a timed confirmation screen after registration and then moves on to the contacts screen.
 * onCreate applies the saved app language before inflating the layout, then styles the texts and
 * shows the stored phone number without its country code. It also starts a ten-second
 * CountDownTimer that drains a progress bar, opens ContactosActivity and finishes this screen.
 * onResume starts the background animation, and onDestroy cancels the timer so it cannot navigate
 * after the screen is gone.
 */
package com.orange.blablablapp.es;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.orange.blablablapp.es.utils.DataStore;

import java.util.Locale;

public class CongratulationsActivity extends AppCompatActivity {

	RelativeLayout congratulations_screen_layout;
	AnimationDrawable anim_2;
	Context myContext = null;
	
	//TIMER
	ProgressBar barTimer;
	/**
	 * Total countdown length in milliseconds; barTimer's maximum of 10 is the same span in
	 * seconds, so changing one means changing the other.
	 */
	private final int delayTime = 10000;
	private CountDownTimer countDownTimer = null;
	Typeface palanq_regular, palanq_semibold;
	TextView textview_prefix, textview_phone, textview_soon, textview_congratulations;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// From API 30 only the navigation bar colour is set; on older versions the content is laid
		// out stable and fullscreen behind the system bars instead.
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.R) { getWindow().setNavigationBarColor(getResources().getColor(R.color.contact_background));}
		else {getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);}
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		
		if (DataStore.DBG) Log.d(DataStore.DBG_TAG, "RegisterScreenPaso2.onCreate()");
		
		try {
			SharedPreferences preferencias = getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
			DataStore.mIdioma = preferencias.getString("idioma", "");
			
			// A missing or empty stored language falls back to "es", which is saved with commit so
			// the next screen reads the same value.
			if (DataStore.mIdioma==null || DataStore.mIdioma.equals("")){
				DataStore.mIdioma = "es"; //default
				SharedPreferences.Editor editor = preferencias.edit();
				editor.putString("idioma", "es");
				editor.commit();
			}
			Locale locale = new Locale(DataStore.mIdioma);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			// This runs before setContentView so the layout is inflated with strings for the
			// chosen locale; any failure is logged and reported, and the screen still loads with
			// the current locale.
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

	    } catch (Exception e){
			e.printStackTrace();
			com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception("Error_Locale_CongA_"+e.getLocalizedMessage()));
		}

		setContentView(R.layout.activity_congratulations);

		Window window = this.getWindow();
		WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
		windowInsetsController.setAppearanceLightStatusBars(true);

		// Pads the root layout by the system bar insets and consumes them, so child views receive
		// no further insets.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.congratulations_screen_layout), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return WindowInsetsCompat.CONSUMED;
		});
		
		palanq_regular = ((BlablabAPP)this.getApplication()).getPalanquinRegular();
		palanq_semibold = ((BlablabAPP)this.getApplication()).getPalanquinSemibold();

		initToolbar();
		
		com.google.firebase.analytics.FirebaseAnalytics.getInstance(this);
		myContext = this;
		
		congratulations_screen_layout = findViewById(R.id.congratulations_screen_layout);
		
		// The cast requires the root layout's background to be an AnimationDrawable; the 6000 ms
		// fades blend its frames, and playback begins in onResume.
		anim_2 = (AnimationDrawable) congratulations_screen_layout.getBackground();
		anim_2.setEnterFadeDuration(6000);
		anim_2.setExitFadeDuration(6000);
		
		barTimer = findViewById(R.id.barTimer);
		barTimer.setMax(10); // 10 seconds
		barTimer.setProgress(10); // 10 seconds
		
		textview_prefix = findViewById(R.id.textview_prefix);
		textview_prefix.setTypeface(palanq_semibold);
		textview_prefix.setIncludeFontPadding(false);
		textview_phone = findViewById(R.id.textview_phone);
		textview_phone.setTypeface(palanq_semibold);
		textview_phone.setIncludeFontPadding(false);
		textview_congratulations = findViewById(R.id.textview_congratulations);
		textview_congratulations.setTypeface(palanq_semibold);
		textview_congratulations.setIncludeFontPadding(false);
		textview_soon = findViewById(R.id.textview_soon);
		textview_soon.setTypeface(palanq_regular);
		textview_soon.setIncludeFontPadding(false);
		
		String userName = getSharedPreferences("com.orange.blablablapp.es",
                Context.MODE_PRIVATE).getString("com.orange.blablablapp.es.username", null);
		String cc = getSharedPreferences("com.orange.blablablapp.es",
                Context.MODE_PRIVATE).getString("com.orange.blablablapp.es.cc", "");
		
		// Shows the stored username without its country code, for example "34600111222" with cc
		// "34" becomes "600111222".
		textview_phone.setText(userName.substring(cc.length()));

		// Ticks every 1000 ms; onTick receives the remaining milliseconds, so 9400 becomes 9 and
		// the bar falls from 10 towards 0.
		countDownTimer = new CountDownTimer(delayTime, 1000) {
			
			public void onTick(long tiempoRestante) {
				long remainedSecs = tiempoRestante/1000;
				barTimer.setProgress((int) remainedSecs);

			}

			// Sets the bar to 0 because the last tick may not reach it, then finishes so Back does
			// not return to this screen.
			public void onFinish() {
				countDownTimer.cancel();
				barTimer.setProgress(0);
				
				Intent intent = new Intent().setClass(CongratulationsActivity.this, ContactosActivity.class);
				startActivity(intent);
				CongratulationsActivity.this.finish();
			}
		}.start();
	}	
		
	private void initToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }                         
        // Uses getSupportActionBar without a null check, so the layout is expected to contain the
        // toolbar.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);  
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);                       
        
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
    protected void onDestroy() {
       // Cancelling here stops a pending onFinish from opening ContactosActivity after this
       // activity has been destroyed.
       if (countDownTimer != null) {
          countDownTimer.cancel();
       }
       super.onDestroy();
    }
    
    
    @Override
	protected void onResume() {
		super.onResume();
		
		// The running check means returning to the screen does not restart an animation that is
		// already playing.
		if (anim_2 != null && !anim_2.isRunning()) {
			anim_2.start();
		}
			
	}

}
