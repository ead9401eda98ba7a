/*
 * Plain holder for one promo filled by AnnounceHandler; width and height stay null unless
 * non-blank numeric text was read.
 */
package com.orange.blablablapp.es.model;

public class Splash {

    public static String TAG = "Splash";

    public String _data;
    public String _StartDate;
    public String _EndDate;
    public String _text_ES;
    public String _text_EN;
    public String _url_ES;
    public String _url_EN;
    public String _id;
    public Integer _width;
    public Integer _height;
}
