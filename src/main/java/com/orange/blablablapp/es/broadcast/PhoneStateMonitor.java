/*
 * Watches call state changes and, once a call goes off-hook or returns to idle, unregisters the
 * listener held in DataStore.phoneStateListener from the telephony service. Ringing and any other
 * state do nothing. The context passed at construction is used only to reach the TelephonyManager.
 */
package com.orange.blablablapp.es.broadcast;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.orange.blablablapp.es.utils.DataStore;

public class PhoneStateMonitor extends PhoneStateListener {

    Context context;

    public PhoneStateMonitor(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {

        super.onCallStateChanged(state, incomingNumber);

        switch (state) {

            case TelephonyManager.CALL_STATE_RINGING:

                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:

                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // LISTEN_NONE stops every callback for the listener stored in DataStore, which
                // need not be this instance; the idle branch below does the same.
                telephonyManager.listen(DataStore.phoneStateListener, PhoneStateListener.LISTEN_NONE);
                break;

            case TelephonyManager.CALL_STATE_IDLE:

                TelephonyManager telephonyManager1 = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager1.listen(DataStore.phoneStateListener, PhoneStateListener.LISTEN_NONE);
                break;
            default:

        }
    }
}
