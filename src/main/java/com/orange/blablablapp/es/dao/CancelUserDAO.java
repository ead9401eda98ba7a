/*
 * Asks the server to delete the stored user's account, sending the username and password from
 * Utils. It returns true only when the reply is a JSONObject whose "res" is exactly "OK"; a
 * missing reply, another value or any exception gives false.
 */
package com.orange.blablablapp.es.dao;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.utils.Utils;

import es.zalridex.modumapi.models.http.Request;

import org.json.JSONObject;

public class CancelUserDAO {
    public static boolean DeleteAccount(Context context) {

        try {

            String username = Utils.getUsername(context);
            String password = Utils.getPassword(context);

            JSONObject httpParams = new JSONObject();
            httpParams.put("user",username);
            httpParams.put("pass",password);

            // Realizacion de la peticion HTTP.
            Object respuesta = Request.postRequest("/lua/voip_blabla/user/delete_user", httpParams);

            String res = null;

            if(respuesta != null)
            {
                // A reply that is not a JSONObject throws here, is caught below and yields false.
                JSONObject respuestaJSON = (JSONObject)respuesta;
                if (respuestaJSON.has("res"))
                {
                    res = respuestaJSON.getString("res");
                }

                if (res != null)
                {
                    // The comparison is case-sensitive, so "ok" counts as failure here.
                    if(res.equals("OK") ){
                        return true;
                    }
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_CancelUserDAO_"+e.getLocalizedMessage()));

        }
        return false;
    }
}
