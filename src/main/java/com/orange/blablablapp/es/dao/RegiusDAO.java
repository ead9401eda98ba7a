/*
 * Asks the server through RequestRegius to set up a "tdm" for the called number, using the stored
 * username and password with recording off. It returns true when the serialized reply contains
 * "ok" in any case, and false for an empty number, no reply or any exception.
 */
package com.orange.blablablapp.es.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import es.zalridex.modumapi.models.http.RequestRegius;

import org.json.JSONObject;

public class RegiusDAO {

    public static boolean createTdm(Context context, String called) {

        // A null or empty called number returns false without a request.
        if (called == null || called.equalsIgnoreCase(""))
            return false;

        try
        {
            SharedPreferences sharedPreferences = context.getSharedPreferences("com.orange.blablablapp.es", Context.MODE_PRIVATE);
            // Missing preferences give null, and put with a null value removes the key, so
            // "caller" or "pass" is then left out of the request.
            String caller = sharedPreferences.getString("com.orange.blablablapp.es.username", null);
            String password = sharedPreferences.getString("com.orange.blablablapp.es.password", null);

            // Creacion de los parametros HTTP.
            JSONObject httpParams = new JSONObject();
            httpParams.put("uv", "voip_blabla");
            httpParams.put("caller", caller);
            httpParams.put("called", called);
            httpParams.put("pass", password);
            httpParams.put("record", false);

            // Realizacion de la peticion HTTP.
            Object response = RequestRegius.postRequest("/create_tdm", httpParams);

            String strResponse = null;

            if(response != null)
                strResponse = ((JSONObject)response).toString();

            // The match runs over the whole serialized JSON, keys included, so {"res":"OK"} gives
            // true, as does any other text containing "ok".
            if(strResponse != null)
                return strResponse.toLowerCase().contains("ok");

        }
        catch(Exception e)
        {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_RegiusDAO_"+e.getLocalizedMessage()));

        }

        return false;
    }
}
