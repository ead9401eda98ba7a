/*
 * Reports whether a country key is marked true in the asset countries/eu.json, which getInstance
 * loads once into a shared instance.
 */
package com.orange.blablablapp.es.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class EuropeanUnionInfo {
    JSONObject countries;

    private static EuropeanUnionInfo instance;
    public EuropeanUnionInfo(Context context) {
        countries = loadJSON(context, "countries/eu.json");
    }

    public static EuropeanUnionInfo getInstance(Context context) {
        if(instance == null)
            instance = new EuropeanUnionInfo(context);
        return instance;
    }

    /**
     * Lines are joined without separators before parsing; any read or parse error is printed and
     * an empty object is returned, so every lookup then gives false.
     */
    public JSONObject loadJSON(Context context, String filename) {
        JSONObject json = new JSONObject();
        try {

            StringBuilder buf = new StringBuilder();
            InputStream json_in = context.getAssets().open(filename);
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(json_in, "UTF-8"));
            String str;

            while ((str = in.readLine()) != null) {
                buf.append(str);
            }

            in.close();
            json = new JSONObject(buf.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * optBoolean yields true only for boolean true or the string "true" in any case; missing keys
     * and other values give false.
     */
    public boolean isEUCountry(String country){
        return countries != null ? countries.optBoolean(country, false) : false;
    }
}
