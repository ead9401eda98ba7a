package com.orange.blablablapp.es.model;

import java.util.ArrayList;

/**
 * Collects parsed tickers and splashes in document order.
 */
public class ParsedAnnounceDataSet {

    private ArrayList<Ticker> tickerList;
    private ArrayList<Splash> splashList;

    /**
     * Constructor is 'package' so only the classes inside this namespace can construct it
     */

    ParsedAnnounceDataSet() {

        this.tickerList = new ArrayList<Ticker>();
        this.splashList = new ArrayList<Splash>();
    }

    /**
     * Returns the live list, not a copy; changes by the caller affect this set.
     */
    public ArrayList<Ticker> getExtractedTickers() {

        return this.tickerList;
    }

    /**
     * Appends; duplicates and nulls are accepted.
     */
    public void addTicker(Ticker ticker) {

        this.tickerList.add(ticker);
    }

    public ArrayList<Splash> getExtractedSplashs() {

        return this.splashList;
    }

    public void addSplash(Splash splash) {

        this.splashList.add(splash);
    }
}
