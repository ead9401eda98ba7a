/*
 * Plain holder for one ticker announce, filled field by field by AnnounceHandler.
 */
package com.orange.blablablapp.es.model;

public class Ticker {

    public static String TAG = "Ticker";

    public String _data;
    public String _StartDate;
    public String _EndDate;
    public String _text_ES;
    public String _text_EN;
    public String _id;
}
