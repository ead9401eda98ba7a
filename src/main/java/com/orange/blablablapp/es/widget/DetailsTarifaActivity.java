/*
 * Declares an empty class with no members, so it holds no state or behavior.
 */
package com.orange.blablablapp.es.widget;

public class DetailsTarifaActivity {}
