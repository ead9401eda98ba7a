/*
 * Logs what it observes on each broadcast it receives: whether TecladoActivity reports an active
 * call, whether DataStore.appInBckg marks the app as backgrounded, and whether NetworkUtil reports
 * the device online with a logged-in user. The receiver itself assigns no field and starts
 * nothing. Every log line is gated by DataStore.DBG, so with that flag off only the checks run.
 */
package com.orange.blablablapp.es.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.orange.blablablapp.es.TecladoActivity;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.NetworkUtil;
import com.orange.blablablapp.es.utils.Utils;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		if(TecladoActivity.isInCall()==true){
			if (DataStore.DBG) {
				Log.d(DataStore.DBG_TAG, "NetworkChangeReceiver: "+"Active call");
			}
		}
		else if (DataStore.DBG) {
			Log.d(DataStore.DBG_TAG, "NetworkChangeReceiver: "+"No active call");
		}

		if(!DataStore.appInBckg)
		{
			if (DataStore.DBG) {
				Log.d(DataStore.DBG_TAG, "NetworkChangeReceiver: "+"trying to restart SIP stack");
			}
		}
		else
		{
			if (DataStore.DBG) {
				Log.d(DataStore.DBG_TAG, "NetworkChangeReceiver: "+"app is in background");
			}
		}

		if (NetworkUtil.isOnline(context)) {
			if (DataStore.DBG) {
				Log.d(DataStore.DBG_TAG, "NetworkChangeReceiver: "+"Is Online");
			}
			// Utils.userIsLogged runs whenever the device is online, even when the app is in the
			// background, because it is evaluated before the background flag; the branch only
			// logs.
			if (Utils.userIsLogged(context) && (!DataStore.appInBckg)) {
				if (DataStore.DBG) {
					Log.d(DataStore.DBG_TAG, "NetworkChangeReceiver: "+"user is logged and app is not in background");
				}
			}

		} else {

			if (DataStore.DBG) {
				Log.d(DataStore.DBG_TAG, "NetworkChangeReceiver: "+"No Internet connection");
			}
		}
		
		
	}

	
	
}
