/*
 * Holds a number with its type, country names per language, mcc and pricing strings.
 * getCountryByLang chooses es, fr or en from DataStore.mIdioma, and falls back to en for any other
 * language.
 */
package com.orange.blablablapp.es.model;

import com.orange.blablablapp.es.utils.DataStore;

/**
 * Model class that stores numbers information
 */
public class NumType {

    public String mNumero = "";
    public String type = "";
    public String country = "";
    /**
     * Unlike the other strings these have no default, so getCountryByLang may return null.
     */
    public String es;
    public String en;
    public Integer mcc = 0;
    public String fr;
    public String rate = "";
    public String rate_u = "";
    public String credit = "";
    public String currency = "EURO";
    public String set_up_fee = "";
    public String initblock = "";
    public String billingblock = "";

    public String getCountryByLang() {
        if (DataStore.mIdioma.toLowerCase().equals("es")) {
            return es;
        } else if (DataStore.mIdioma.toLowerCase().equals("fr")) {
            return fr;
        }
        return en;
    }

}
