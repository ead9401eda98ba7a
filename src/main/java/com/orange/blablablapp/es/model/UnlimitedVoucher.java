package com.orange.blablablapp.es.model;

/**
 * Voucher valid for a number of days (country_rates "unlimited_voucher").
 */
public class UnlimitedVoucher extends Voucher {

    String days;

    public UnlimitedVoucher(String price_text, String fixmob, String rate_u, double rate, String days, String[] texts) {
        super(price_text, fixmob, rate_u, rate, texts);
        this.days = days;
    }
}
