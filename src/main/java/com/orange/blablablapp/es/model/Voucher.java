/*
 * Rate that also carries a price label and display texts; ordering by rate comes from Rate.
 */
package com.orange.blablablapp.es.model;

public class Voucher extends Rate {

    String[] texts;
    String price_text;

    public Voucher(String price_text, String fixmob, String rate_u, double rate, String[] texts) {
        super(fixmob, rate_u, rate);
        // Stores the caller's array itself, so later changes to that array show here.
        this.texts = texts;
        this.price_text = price_text;
    }

    public String[] getTexts() {
        return texts;
    }

    public String getPrice_text() {
        return price_text;
    }
}
