/*
 * Lets a logged-in user change their PIN. On creation the screen applies the stored language,
 * builds the toolbar and bottom navigation, and warns if the device is offline or no login is
 * stored. cambiarPin checks the three PIN fields and posts the change to the server on a worker
 * thread. Each result is shown through runOnUiThread in a QustomDialogBuilder dialog. The static
 * myContext points at the live instance; the dialogs, the progress dialog and Alertas all use it
 * as their Context.
 */
package com.orange.blablablapp.es;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.orange.blablablapp.es.dialogs.QustomDialogBuilder;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.NetworkUtil;
import com.orange.blablablapp.es.utils.Utils;

import es.zalridex.modumapi.models.http.Request;

import java.util.Locale;

import org.json.JSONObject;

public class CambiarPinActivity extends AppCompatActivity {

	private CharSequence mTitle;
	/**
	 * Set in the constructor and cleared in onDestroy, so it is non-null from construction until
	 * this instance is destroyed, unless a newer instance replaces it.
	 */
	static Context myContext;
	/**
	 * A new one is created on each cambiarPin call; the worker thread dismisses it only if it is
	 * showing.
	 */
	private ProgressDialog dialog;
	private EditText repeatpasswordET;
	private EditText passwordET;
	private EditText antiguoET;

	/**
	 * Loaded from the application in onCreate before initToolbar applies it to the two toolbar
	 * texts.
	 */
	Typeface palanq_regular;
	private static final String TAG = "CambiarPinActivity";


	public CambiarPinActivity() {
		super();
		// Assigning here, before onCreate, means Alertas and the dialog builders already have a
		// Context when they first read this field.
		CambiarPinActivity.myContext = this;
	}


    /**
     * One listener shared by the five navigation buttons. It acts only when a button becomes
     * checked, so the button losing its check is ignored. Each target except btnConfig starts its
     * screen and finishes this one. btnConfig does nothing because this screen is shown with it
     * selected.
     */
    private CompoundButton.OnCheckedChangeListener btnNavBarOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

    	@Override
    	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    		if (isChecked) {
    			
    			if(buttonView.getId()==R.id.btnTeclado) {
					Intent intent = new Intent(CambiarPinActivity.this, TecladoActivity.class);
					startActivity(intent);
					finish();
    			}else if(buttonView.getId()==R.id.btnRegistros) {
					Intent intent = new Intent(CambiarPinActivity.this, RecientesActivity.class);
					startActivity(intent);
					finish();
    			}else if(buttonView.getId()==R.id.btnFavoritos) {
					Intent intent = new Intent(CambiarPinActivity.this,WinActivity.class);
					startActivity(intent);
					finish();
    			}else if(buttonView.getId()==R.id.btnContactos) {
					Intent intent = new Intent(CambiarPinActivity.this,ContactosActivity.class);
					startActivity(intent);
					finish();
    			}else if(buttonView.getId()==R.id.btnConfig) {

    			}
				
				

    		}
    	}
    };

	/**
	 * Shows at most one dialog, and the offline check comes first. For example, offline with no
	 * stored login shows only the no-connectivity dialog.
	 */
	private void Alertas(){
		SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es", 0);
		String username = prefs.getString("com.orange.blablablapp.es.username", null);
		String password = prefs.getString("com.orange.blablablapp.es.password", null);
		if(!NetworkUtil.isOnline(myContext)){
			new AlertDialog.Builder(this).setTitle(R.string.cancelled)
					.setMessage(R.string.not_connectivity)
					.setPositiveButton(R.string.ok, null).show();
		}else{
			// A missing username or a missing password both count as not logged in.
			if ((username == null) || (password == null)) {
				new AlertDialog.Builder(this).setTitle(R.string.warning)
						.setMessage(R.string.no_login)
						.setPositiveButton(R.string.ok, null).show();

			}
		}

	}
    
    @Override
    protected void onStart() {
        super.onStart(); 
		DataStore.appInBckg = false;
         // Opens an analytics session with the key kept in DataStore; onStop ends it, so the two
         // calls stay paired over the visible lifetime.
         FlurryAgent.onStartSession(this, DataStore.mfKey);
         GoogleAnalytics.getInstance(this).reportActivityStart(this);

		 // Re-runs the shared login check every time the screen becomes visible, not only on
		 // creation.
		 Utils.userIsLogged(this);
    }
 
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
    

		@SuppressWarnings("deprecation")
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);


			//Obtenemos el idioma por defecto
			try {
				SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es", MODE_PRIVATE);
				// A missing key gives "", so the check below falls back to Spanish.
				DataStore.mIdioma = prefs.getString("idioma", "");
				if (DataStore.mIdioma == null || DataStore.mIdioma.isEmpty() ){

					// The fallback is written back to preferences so later reads find "es"
					// directly.
					DataStore.mIdioma  = "es";
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("idioma", DataStore.mIdioma);
					editor.commit();
				}

				// The locale is applied before setContentView so the inflated layout and later
				// getString calls use the chosen language.
				Locale locale = new Locale(DataStore.mIdioma);
				Locale.setDefault(locale);


				Configuration config = new Configuration();
				config.locale = locale;

				// Uses the deprecated Configuration.locale and updateConfiguration, hence the
				// SuppressWarnings on onCreate.
				getBaseContext().getResources().updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());

			} catch (Exception e) {
				// If this fails, the screen is still built with whatever locale the device already
				// had.
				e.printStackTrace();
			}

			setContentView(R.layout.activity_cambiarpin);
			// Google Analytics
			Tracker t = ((BlablabAPP) getApplication()).getDefaultTracker();
			// One screen-view hit is sent per onCreate, so recreating the activity, for example on
			// rotation, sends another.
			t.setScreenName("Pantalla de Cambio de PIN");
			t.send(new HitBuilders.ScreenViewBuilder().build());

			mTitle = getTitle();
			// FORZAR MOSTRAR PANTALLA ENCENDIDA
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			palanq_regular = ((BlablabAPP) getApplication()).getPalanquinRegular();

			initToolbar();

			((RadioButton) findViewById(R.id.btnTeclado))
	        .setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
			((RadioButton) findViewById(R.id.btnRegistros))
	        .setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
			((RadioButton) findViewById(R.id.btnFavoritos))
	        .setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
			((RadioButton) findViewById(R.id.btnContactos))
	        .setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
			((RadioButton) findViewById(R.id.btnConfig))
	        .setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
			
			((RadioGroup) findViewById(R.id.radiogroup)).check(((RadioButton) findViewById(R.id.btnConfig)).getId());
			
			// These three fields are read later on the worker thread inside cambiarPin, so they
			// must be bound before the button can be pressed.
			repeatpasswordET = (EditText) findViewById(R.id.repeatpasswordET);
			passwordET = (EditText) findViewById(R.id.passwordET);
			antiguoET = (EditText) findViewById(R.id.oldpasswordET);

			// Runs last, after the layout is set, so any warning appears over the finished screen.
			Alertas();
		}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			// Without a toolbar in the layout, the calls below work on whatever action bar the
			// activity already has.
			setSupportActionBar(toolbar);
		}
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(true);
		// This replaces the earlier display flags, leaving only the custom view and home shown.
		getSupportActionBar().setDisplayOptions(getSupportActionBar().DISPLAY_SHOW_CUSTOM | getSupportActionBar().DISPLAY_SHOW_HOME);




		//RecommendText
		final RelativeLayout recommend = (RelativeLayout) findViewById(R.id.recommend_layout);
		// Opens the recommend screen without finishing this one, so Back returns here.
		recommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CambiarPinActivity.this, RecommendActivity.class);
				startActivity(i);
			}
		});

		TextView tv= (TextView)findViewById(R.id.recommend_text);
		// palanq_regular must already be assigned, which onCreate does before calling initToolbar.
		tv.setTypeface(palanq_regular);
		tv.setIncludeFontPadding(false);

		TextView tv2= (TextView)findViewById(R.id.toolbar_title);
		tv2.setTypeface(palanq_regular);
		tv2.setIncludeFontPadding(false);
	}

		@Override
		protected void onResume()
		{
			// Re-checks btnConfig when the screen comes back. The listener then sees config
			// checked, which is a no-op, and the previous button unchecked, which is ignored, so
			// no navigation happens.
			super.onResume();
			((RadioGroup) findViewById(R.id.radiogroup)).check(((RadioButton) findViewById(R.id.btnConfig)).getId());
		}
		@Override
		protected void onDestroy(){
			super.onDestroy();
			// A newer instance may already have replaced the static reference; clearing it only
			// when it still points here keeps that instance usable.
			if (CambiarPinActivity.myContext == this) {
				CambiarPinActivity.myContext = null;
			}
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The settings item is consumed and does nothing else.
			return true;

		}
		if (id == android.R.id.home) {
			// The home item opens the service's web page in an external viewer, then still falls
			// through to the superclass.
			Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.voip-service.example:4430"));
			startActivity(viewIntent);
		}
		return super.onOptionsItemSelected(item);
	}

	
	 /**
	  * Takes a View, as a layout click handler does. Credentials are read here on the UI thread,
	  * then all checks and the request run on a worker thread.
	  */
	 public void cambiarPin(View v) {
		 

			final SharedPreferences prefs = getSharedPreferences("com.orange.blablablapp.es", 0);
			final String user = prefs.getString("com.orange.blablablapp.es.username", null);
			final String pass = prefs.getString("com.orange.blablablapp.es.password", null);
			

				dialog = new ProgressDialog(CambiarPinActivity.myContext);

			
				
				// The network request cannot run on the main thread, so validation and posting
				// happen here and every UI update is posted back with runOnUiThread.
				new Thread() {
					public void run() {

						try {
							String passwordP = passwordET.getText().toString();
							String repassP = repeatpasswordET.getText().toString();
							String oldpassP = antiguoET.getText().toString();

							
							// Checks run in order: all three fields empty, then old PIN empty,
							// then a new field empty, then new and repeat different. For example,
							// old "1234", new "5678", repeat "5679" reaches the pinsDontMatch
							// dialog. All three empty falls to the fill_all_change_pin branch at
							// the end.
							if ((oldpassP != null && !oldpassP.isEmpty()) || (passwordP !=null && !passwordP.isEmpty()) || (repassP !=null && !repassP.isEmpty())) {
								if ((oldpassP == null || oldpassP.isEmpty())) {


									runOnUiThread(new Runnable() {
										public void run() {
											try {

												//Mostramos el dialogo con el mensaje adecuado

												QustomDialogBuilder qustomDialogBuilderWarn = new QustomDialogBuilder(CambiarPinActivity.myContext).setTitle(CambiarPinActivity.myContext.getString(R.string.warning)).setTitleColor("#000000").setDividerColor("#643e98").setMessage(CambiarPinActivity.myContext.getString(R.string.debeintroducirpinantiguo)).setCustomView(R.layout.qustom_dialog_layout, CambiarPinActivity.myContext).setIcon(getResources().getDrawable(R.drawable.ic_launcher));
												// The positive button has no action of its own
												// beyond the dialog's default handling.
												qustomDialogBuilderWarn.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {

													}
												});
												qustomDialogBuilderWarn.show();

											} catch (Exception e) {
											}
										}
									});


								} else {
									// The old PIN is known to be filled here; both new fields must
									// be non-empty before they are compared.
									if ((passwordP == null || passwordP.isEmpty()) || (repassP == null || repassP.isEmpty())) {


										runOnUiThread(new Runnable() {
											public void run() {
												try {

													//Mostramos el dialogo con el mensaje adecuado

													QustomDialogBuilder qustomDialogBuilderWarn = new QustomDialogBuilder(CambiarPinActivity.myContext).setTitle(CambiarPinActivity.myContext.getString(R.string.warning)).setTitleColor("#000000").setDividerColor("#643e98").setMessage(CambiarPinActivity.myContext.getString(R.string.intruccionesCambioPin)).setCustomView(R.layout.qustom_dialog_layout, CambiarPinActivity.myContext).setIcon(getResources().getDrawable(R.drawable.ic_launcher));
													qustomDialogBuilderWarn.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {

														}
													});
													qustomDialogBuilderWarn.show();

												} catch (Exception e) {
												}
											}
										});


									} else {
										// Compares exactly, so case and whitespace differences
										// count as a mismatch.
										if (!passwordP.equals(repassP)) {
											
											
											
											runOnUiThread(new Runnable() {
												public void run() {
													try {

														//Mostramos el dialogo con el mensaje adecuado

														QustomDialogBuilder qustomDialogBuilderWarn = new QustomDialogBuilder(CambiarPinActivity.myContext).setTitle(CambiarPinActivity.myContext.getString(R.string.warning)).setTitleColor("#000000").setDividerColor("#643e98").setMessage(CambiarPinActivity.myContext.getString(R.string.pinsDontMatch)).setCustomView(R.layout.qustom_dialog_layout, CambiarPinActivity.myContext).setIcon(getResources().getDrawable(R.drawable.ic_launcher));
														qustomDialogBuilderWarn.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {

															}
														});
														qustomDialogBuilderWarn.show();

													} catch (Exception e) {
													}
												}
											});
											
											
										} else {
											
											final JSONObject params = new JSONObject();
											// phone_num is the stored username read at the start
											// of cambiarPin, and lang is the language chosen in
											// onCreate.
											params.put("phone_num", user);
											params.put("old_passwd", oldpassP);
											params.put("new_passwd", passwordP);
											params.put("lang", DataStore.mIdioma);
											JSONObject response = new JSONObject();
											// Blocks this worker thread until the server answers.
											// A null result goes to the errorCambiandoPin dialog
											// below.
											Object request_data = Request.postRequest("/lua/voip_blabla/user/change_password", params, "utf-8");
											
											if (request_data != null) {
												// The cast assumes a JSONObject; any other type
												// throws, and the outer catch only dismisses the
												// progress dialog.
												response = (JSONObject) request_data;
												// optString gives "" when "res" is missing. That
												// matches neither KO nor OK, so no dialog is shown
												// in that case.
												String res =response.optString("res");
												
												if (res.equalsIgnoreCase("KO")) {
													
													// On KO the server's own message is shown as is,
													// with no local string.
													final String msg=response.optString("message");
													
													Log.v("User login_user Exception", "changepass return message: "+msg);
													
													runOnUiThread(new Runnable() {
														public void run() {
															try {

																//Mostramos el dialogo con el mensaje adecuado

																QustomDialogBuilder qustomDialogBuilderWarn = new QustomDialogBuilder(CambiarPinActivity.myContext).setTitle(CambiarPinActivity.myContext.getString(R.string.warning)).setTitleColor("#000000").setDividerColor("#643e98").setMessage(msg).setCustomView(R.layout.qustom_dialog_layout, CambiarPinActivity.myContext).setIcon(getResources().getDrawable(R.drawable.ic_launcher));
																qustomDialogBuilderWarn.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
																	public void onClick(DialogInterface dialog, int which) {

																	}
																});
																qustomDialogBuilderWarn.show();

															} catch (Exception e) {
															}
														}
													});


												} else if (res
														.equalsIgnoreCase("OK")) {
													// Storing the new PIN as the saved password keeps
													// later uses of the stored credentials working.
													// apply writes it asynchronously.
													SharedPreferences prefs = getSharedPreferences(
															"com.orange.blablablapp.es", 0);
													prefs.edit()
													.putString(
															"com.orange.blablablapp.es.password",
															passwordP).apply();
													
													// Only the Thread's run method is called, on the UI
													// thread; the Thread is never started.
													runOnUiThread(new Thread(
															new Runnable() {
																public void run() {
																	try {
																		// The inputs are cleared before the success dialog
																		// so the old and new PINs do not stay on screen.
																		repeatpasswordET.setText("");
																		passwordET.setText("");
																		antiguoET.setText("");
																		//Mostramos el dialogo con el mensaje adecuado

																		QustomDialogBuilder qustomDialogBuilderWarn = new QustomDialogBuilder(CambiarPinActivity.myContext).setTitle(CambiarPinActivity.myContext.getString(R.string.warning)).setTitleColor("#000000").setDividerColor("#643e98").setMessage(CambiarPinActivity.myContext.getString(R.string.pinCambiado)).setCustomView(R.layout.qustom_dialog_layout, CambiarPinActivity.myContext).setIcon(getResources().getDrawable(R.drawable.ic_launcher));
																		qustomDialogBuilderWarn.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
																			public void onClick(DialogInterface dialog, int which) {

																			}
																		});
																		qustomDialogBuilderWarn.show();

																	} catch (Exception e) {
																	}

																}
															}));
												}
											} else {
												
												runOnUiThread(new Thread(
														new Runnable() {
															public void run() {
																try {

																	//Mostramos el dialogo con el mensaje adecuado

																	QustomDialogBuilder qustomDialogBuilderWarn = new QustomDialogBuilder(CambiarPinActivity.myContext).setTitle(CambiarPinActivity.myContext.getString(R.string.warning)).setTitleColor("#000000").setDividerColor("#643e98").setMessage(CambiarPinActivity.myContext.getString(R.string.errorCambiandoPin)).setCustomView(R.layout.qustom_dialog_layout, CambiarPinActivity.myContext).setIcon(getResources().getDrawable(R.drawable.ic_launcher));
																	qustomDialogBuilderWarn.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
																		public void onClick(DialogInterface dialog, int which) {

																		}
																	});
																	qustomDialogBuilderWarn.show();

																} catch (Exception e) {
																}

															}
														}));
											}

										}
									}
								}
							} else {


								runOnUiThread(new Runnable() {
									public void run() {
										try {

											//Mostramos el dialogo con el mensaje adecuado

											QustomDialogBuilder qustomDialogBuilderWarn = new QustomDialogBuilder(CambiarPinActivity.myContext).setTitle(CambiarPinActivity.myContext.getString(R.string.warning)).setTitleColor("#000000").setDividerColor("#643e98").setMessage(CambiarPinActivity.myContext.getString(R.string.fill_all_change_pin)).setCustomView(R.layout.qustom_dialog_layout, CambiarPinActivity.myContext).setIcon(getResources().getDrawable(R.drawable.ic_launcher));
											qustomDialogBuilderWarn.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												}
											});
											qustomDialogBuilderWarn.show();

										} catch (Exception e) {
										}
									}
								});

							}
							
							// Reached after the result dialogs have been queued. The catch below
							// also dismisses, so a JSON or request exception does not leave the
							// progress dialog up.
							if (dialog.isShowing()) dialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							if (dialog.isShowing()) dialog.dismiss();
							
						}
					}
				}.start();
			

			}
	 
	 //VOLVER ATRAS
	 @Override
	 public void onBackPressed() {
		 // Back always opens SettingsActivity and finishes this screen, instead of returning to
		 // whatever screen came before.
		 Intent intent = new Intent(this, SettingsActivity.class);
		 startActivity(intent);
		 finish();
	 }



}
