/*
 * Registers a push token for a user with service "fcm". The server reply is ignored; exceptions
 * are printed and reported to Crashlytics.
 */
package com.orange.blablablapp.es.dao;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import es.zalridex.modumapi.models.http.Request;

import org.json.JSONObject;

public class FCMDAO {



    public static void SaveFCMTask(String uid, String FCMToken) {

        // A null or empty uid skips the request entirely.
        if (uid == null || uid.equalsIgnoreCase(""))
            return;

        Log.v("FCMDAO","SaveFCMTask");
        try {

            // Creacion de los parametros HTTP.
            JSONObject httpParams = new JSONObject();
            httpParams.put("uid", uid);
            httpParams.put("token", FCMToken);
            httpParams.put("service", "fcm");

            // Realizacion de la peticion HTTP.
            Request.postRequest("/lua/voip_blabla/user/add_adr_token", httpParams);

        }
        catch(Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_FCMDAO_" + e.getLocalizedMessage()));
        }

    }
}
