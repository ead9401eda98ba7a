/*
 * Holds prefix fields, a country, its names in Spanish, French and English, and an mcc number.
 * getCountryByLang picks one name according to the app language in DataStore.mIdioma, and toString
 * serializes every field as a JSON object string.
 */
package com.orange.blablablapp.es.model;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orange.blablablapp.es.utils.DataStore;
import com.orange.blablablapp.es.utils.ObservableObject;

import org.json.JSONObject;

public class CCPrefixes extends ObservableObject {

    public String prefix_str;
    public String prefix;
    public String country;
    public String esp;
    public String fr;

    public String en;
    public int mcc;

    public String getPrefix_str() {
        return prefix_str;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Compares the lowercased language code: "es" gives esp, "fr" gives fr, and any other value
     * gives en.
     */
    public String getCountryByLang() {
        if (DataStore.mIdioma.toLowerCase().equals("es")) {
            return getEsp();
        } else if (DataStore.mIdioma.toLowerCase().equals("fr")) {
            return getFr();
        }
        return getEn();
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEsp() {
        return esp;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getFr() {
        return fr;
    }

    public void setFr(String fr) {
        this.fr = fr;
    }

    public int getMcc() {
        return mcc;
    }

    public void setMcc(int mcc) {
        this.mcc = mcc;
    }

    @Override
    public String toString() {
        // org.json drops a key whose put value is null, so null fields are absent from the output;
        // mcc is written as a number.
        JSONObject wJO = new JSONObject();
        try {
            wJO.put("prefix_str", prefix_str);
            wJO.put("prefix", prefix);
            wJO.put("country", country);
            wJO.put("esp", esp);
            wJO.put("en", en);
            wJO.put("fr", fr);
            wJO.put("mcc", mcc);

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(new Exception("Error_CCPrefixes_" + e.getLocalizedMessage()));
        }
        return wJO.toString();
    }
}
