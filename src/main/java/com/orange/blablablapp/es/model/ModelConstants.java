package com.orange.blablablapp.es.model;

/**
 * Constants class used to retrieve them in an easy way
 *
 *
 */
public class ModelConstants {

    /*URL get for download announce*/
    public final static String ANNOUNCE_GET_URL = "https://announces.example/pub/announces.xml";
}
