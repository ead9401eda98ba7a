package com.orange.blablablapp.es.model;

import java.util.Date;

/**
 * One entry of the call history (call_historys): start time (UTC instant), number called, cost,
 * duration in seconds, and the destination country in the user's language and in English.
 */
public class RegisterCall {

    private final Date starttime;
    private final String destination;
    private final float sessionbill;
    private final int sessiontime;
    private final String country;
    private final String countryEn;

    public RegisterCall(Date starttime, String destination, float sessionbill, int sessiontime,
                        String country, String countryEn) {
        this.starttime = starttime;
        this.destination = destination;
        this.sessionbill = sessionbill;
        this.sessiontime = sessiontime;
        this.country = country;
        this.countryEn = countryEn;
    }

    public Date getStarttime() {
        return starttime;
    }

    public String getDestination() {
        return destination;
    }

    public float getSessionbill() {
        return sessionbill;
    }

    public int getSessiontime() {
        return sessiontime;
    }

    public String getCountry() {
        return country;
    }

    public String getCountryEn() {
        return countryEn;
    }
}
