package com.orange.blablablapp.es.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.orange.blablablapp.es.TecladoActivity;
import com.orange.blablablapp.es.utils.DataStore;

import java.lang.reflect.Method;

/**
 * Tracks cellular call state in DataStore flags and ends this app's call when a cellular call
 * starts ringing.
 */
public class PhoneStateReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// getAction() may return null for an explicitly targeted intent, and this comparison would
		// then throw.
		if (intent.getAction().equals("android.intent.action.PHONE_STATE"))
		{
			// EXTRA_STATE may be absent, and callState.equals below would then throw.
			String callState= intent.getStringExtra(TelephonyManager.EXTRA_STATE); // RINGING, OFFHOOK and IDLE

			if (DataStore.DBG) {
				Log.d(DataStore.DBG_TAG, "PhoneStateReceiver**Call State="+callState);
			}

			if (callState.equals(TelephonyManager.EXTRA_STATE_IDLE))
			{
				DataStore.tdmCall = false; 

				// A hang-up is counted only after OFFHOOK was recorded, which happens only when
				// isMyCall was true. An IDLE that follows an unrelated call leaves the flags
				// alone.
				if(DataStore.lastPhoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
				{
					Log.d(DataStore.DBG_TAG, "PhoneStateReceiver**hangUp");

					DataStore.hangup_tdm_call = true;
					DataStore.firstCall = false;
					DataStore.isMyCall = false;
					// Resetting to IDLE makes later IDLE broadcasts skip this block, so the
					// hang-up flags are set once per call.
					DataStore.lastPhoneState = TelephonyManager.EXTRA_STATE_IDLE;
				}
			}
			else if (callState.equals(TelephonyManager.EXTRA_STATE_RINGING))
			{//Incoming GSM or TDM call

				String phoneIncomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

				if (DataStore.DBG) {
					Log.d(DataStore.DBG_TAG, "PhoneStateReceiver**Incoming call " + phoneIncomingNumber);
				}

				// End our own active call when a cellular call comes in
				try { 
					// Only an active call in TecladoActivity is ended. The exception is caught so
					// the receiver never crashes on the reflection path.
					if (TecladoActivity.isInCall()){
						killCall(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
			{
				if (DataStore.DBG) {
					Log.d(DataStore.DBG_TAG, "PhoneStateReceiver **Offhook");
				}

				// OFFHOOK is remembered only for calls flagged as this app's own. This is what
				// lets the IDLE branch detect their end.
				if(DataStore.isMyCall==true){
					DataStore.lastPhoneState=TelephonyManager.EXTRA_STATE_OFFHOOK;
				}
			}	
		}
		else if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL"))
		{
			// The number may be null if the extra is missing; it is used only for logging.
			String numberDailed = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
			if (DataStore.DBG) {
				Log.d(DataStore.DBG_TAG, "PhoneStateReceiver **Outgoing call "+ numberDailed);
			}
		}
		else{
			if (DataStore.DBG) {
				Log.d(DataStore.DBG_TAG, "PhoneStateReceiver **unexpected intent.action="+ intent.getAction());
			}
		}
	}

	/**
	 * Kills an incoming/active phone call.
	 * @param c a context
	 * @return true if the call could be ended, false otherwise
	 */
	public boolean killCall(Context c){


		// Reaches the hidden getITelephony and endCall methods by reflection. Any failure, such as
		// a missing method or access being denied, gives false.
		try{
			// Set up communication with the telephony service
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> c1 = tm.getClass();
			Method m = c1.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			Object telephonyService = m.invoke(tm); // Get the internal ITelephony object
			c1 = telephonyService.getClass(); // Get its class
			// getDeclaredMethod looks only at the runtime class itself. An endCall declared in a
			// superclass is not found and ends up in the catch.
			m = c1.getDeclaredMethod("endCall"); // Get the "endCall()" method
			m.invoke(telephonyService); // Invoke it

			return true;
		}
		catch(Exception e){ 
			if (DataStore.DBG) {
				Log.d(DataStore.DBG_TAG, "PhoneStateReceiver **"+e.toString());
			}
			return false;
		}

	}	

}
