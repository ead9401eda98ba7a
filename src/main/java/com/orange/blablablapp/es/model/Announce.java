/*
 * Holds parsed tickers and splash promos in two public lists, each created empty by the
 * constructor.
 */
package com.orange.blablablapp.es.model;

import java.util.ArrayList;

public class Announce {

    public static final String TAG = "Announce";

    public ArrayList<Ticker> _tickerList;
    public ArrayList<Splash> _splashList;

    public Announce() {
        _tickerList = new ArrayList<Ticker>();
        _splashList = new ArrayList<Splash>();
    }

}
