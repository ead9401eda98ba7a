/*
 * Fetches a user's call history, sending the language, stored currency and password, and turns
 * each entry into a RegisterCall whose start time is parsed as UTC. The request and the parsing
 * fail separately: a failed request leaves the response null and returns an empty list, while a
 * bad entry is reported and skipped without affecting the others.
 */
package com.orange.blablablapp.es.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.model.RegisterCall;
import com.orange.blablablapp.es.utils.DataStore;

import es.zalridex.modumapi.models.http.Request;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCallDAO {

    /**************************************************************************************
     * OBTENER EL HISTORIAL DE LLAMADAS                                                  *
     * uid: UID del usuario                                                               *
     **************************************************************************************/
    public static List<RegisterCall> get_call_history(Context context, String UID, String msisdn) {

        List<RegisterCall> ratesArray = new ArrayList<>();
        // A null or empty UID returns the empty list without any request.
        if (UID == null || UID.equalsIgnoreCase(""))
            return ratesArray;

        JSONObject response= null;

        try {

            SharedPreferences sharedPreferences = context.getSharedPreferences("com.orange.blablablapp.es" ,Context.MODE_PRIVATE);
            String currency_send = sharedPreferences.getString("com.orange.blablablapp.es.currency","EUR");
            // When no password is stored, the null passed to put removes "passwd" from the request
            // instead of sending it.
            String password = sharedPreferences.getString("com.orange.blablablapp.es.password", null);

            // Creacion de los parametros HTTP.
            JSONObject httpParams = new JSONObject();
            httpParams.put("uid", UID);
            httpParams.put("msisdn", msisdn);

            //Se envía el idioma para que los objetos del JSON salgan traducidos
            httpParams.put("lang", DataStore.mIdioma);
            httpParams.put("currency", currency_send);
            httpParams.put("passwd", password);


            // Realizacion de la peticion HTTP.
            response = (JSONObject)Request.postRequest("/lua/voip_blabla/user/call_historys", httpParams);
        }
        catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_RegisterCallDAO_"+e.getLocalizedMessage()));

        }
        JSONArray call_history_array = null;
        String res = null;

        if (response != null) {
            // optString gives "" for a missing "res", so the check below fails instead of
            // throwing.
            res = response.optString("res");

            try {

                // A missing or non-array "call_history" is reported and leaves the array null, so
                // the result stays empty.
                call_history_array = response.getJSONArray("call_history");
            } catch (JSONException e) {

                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(new Exception("Error_CallHistory: "+e.getLocalizedMessage()));
            }

            if (res.equalsIgnoreCase("ok")) {
                if(call_history_array != null) {
                    int len = call_history_array.length();

                    // Each entry has its own try, so one malformed entry drops only itself.
                    for (int i = 0; i < len; i++) {
                        try {
                            JSONObject elementJson = call_history_array.getJSONObject(i);
                            String fecha = elementJson.getString("starttime");
                            String called = elementJson.getString("destination");
                            String consumo = elementJson.getString("sessionbill");
                            String duracion = elementJson.getString("sessiontime");
                            String display_msisdn = elementJson.getString("cou");
                            String display_msisdn_en = elementJson.getString("cou_en");

                            //We get BlaBla device locale
                            DateFormat formatter;
                            // All three branches use the same numeric pattern in UTC and differ
                            // only in locale; "es", "fr" or English otherwise.
                            if (DataStore.mIdioma.equalsIgnoreCase("es")) {
                                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("es"));
                                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                            } else if (DataStore.mIdioma.equalsIgnoreCase("fr")) {
                                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRENCH);
                                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                            } else {
                                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                            }

                            //fecha to date object
                            Date date;
                            // A starttime not matching yyyy-MM-dd HH:mm:ss throws and the entry is
                            // skipped.
                            date = formatter.parse(fecha);

                            // sessionbill must parse as a float and sessiontime as an int; a value
                            // like "12.5" for sessiontime fails parseInt and drops the entry.
                            RegisterCall registerCall = new RegisterCall(date, called, Float.parseFloat(consumo), Integer.parseInt(duracion),
                                    display_msisdn, display_msisdn_en);

                            ratesArray.add(registerCall);
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_RegisterCallDAO2_" + e.getLocalizedMessage()));
                        }
                    }
                }
            }
        }
        return ratesArray;
    }
}
