/*
 * Holds a country name and a numeric dialling prefix for a spinner entry; toString joins them, so
 * country "Spain" with prefix 34 shows as "Spain (+34)".
 */
package com.orange.blablablapp.es.contact;

public class SpinnerItem {

    private String country;
    private int prefix;

    public SpinnerItem(String country, int prefix) {
        this.country = country;
        this.prefix = prefix;
    }

    public SpinnerItem(String country, int prefix, String countryId) {
        this(country, prefix);
    }

    public String getCountry() {

        return country;
    }

    /**
     * Gives the bare signed form, e.g. "+34", while getPrefixString wraps it as "(+34)".
     */
    public String getPrefix() {
        return "+"+prefix;
    }
    public String getPrefixString() {
        return "(+"+prefix+")";
    }
    public void setCountry(String country) {
        this.country = country;
    }
    public void setPrefix(int prefix) {
        this.prefix = prefix;
    }


    @Override
    public String toString() {
        return country +" "+ getPrefixString();
    }
}
