/*
 * Sends a user's rating for a call to the server, with the number and current language, and
 * returns the raw JSON reply. It returns null for a blank uid, no reply or any error.
 */
package com.orange.blablablapp.es.dao;

import com.orange.blablablapp.es.utils.DataStore;

import es.zalridex.modumapi.models.http.Request;

import org.json.JSONObject;

public class EvaluateCallDAO {

    public static JSONObject evaluate_call(String uid,String msisdn,int rate)
    {

        // A null or empty uid returns before any request is built.
        if (uid == null || uid.equalsIgnoreCase(""))
            return null;

        try
        {

            // Creacion de los parametros HTTP.
            JSONObject httpParams = new JSONObject();
            httpParams.put("uid", uid);
            httpParams.put("msisdn",msisdn);
            httpParams.put("lang", DataStore.mIdioma);
            httpParams.put("rate", rate);


            // Realizacion de la peticion HTTP.
            Object respuesta = Request.postRequest("/lua/voip_blabla/user/rate_call", httpParams);

            if(respuesta != null)
            {
                JSONObject json = (JSONObject)respuesta;
                return json;

            }

        }

        catch(Exception e)
        {
            // Errors are only printed here, not reported to Crashlytics, and the method falls
            // through to null.
            e.printStackTrace();

        }

        return null;
    }
}
