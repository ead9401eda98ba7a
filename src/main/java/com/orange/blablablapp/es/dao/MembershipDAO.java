/*
 * Fetches membership info for a number sent as "did". When "res" equals "ok" in any case, it
 * returns a list holding srl, msrl and deeplink in that order; otherwise, or on any error, it
 * returns null.
 */
package com.orange.blablablapp.es.dao;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import es.zalridex.modumapi.models.http.Request;

import java.util.ArrayList;

import org.json.JSONObject;

public class MembershipDAO {

    public static ArrayList<String> GetMembershipInfoTask(String msisdn) {

        try {

            // Creacion de los parametros HTTP.

            JSONObject httpParams = new JSONObject();

            httpParams.put("did", msisdn);


            // Realizacion de la peticion HTTP.
            Object respuesta = Request.postRequest("/lua/voip_blabla/user/getMembershipInfo", httpParams);


            String res = null;

            if(respuesta != null)
            {

                // getString throws if "res" is absent; the catch below then turns that into a null
                // result.
                res = ((JSONObject)respuesta).getString("res");
                Log.d("Membership info : ", " "+res);

                if (res.equalsIgnoreCase("ok")) {
                    // If any of the three fields is missing, getString throws before the list is
                    // built, so callers never get a partial list.
                    String srl = ((JSONObject)respuesta).getString("srl");
                    String msrl = ((JSONObject)respuesta).getString("msrl");
                    String deeplink = ((JSONObject)respuesta).getString("deeplink");

                    // Callers read the values by position: index 0 is srl, 1 msrl, 2 deeplink.
                    ArrayList<String>list = new ArrayList<>();
                    list.add(srl);
                    list.add(msrl);
                    list.add(deeplink);

                    return list;
                }

            }

        }
        catch(Exception e) {

            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_MembershipDAO_"+e.getLocalizedMessage()));
        }

        return null;
    }
}
