package com.orange.blablablapp.es.model;

/**
 * Voucher for a number of minutes (country_rates "limited_voucher"). It extends UnlimitedVoucher
 * because DetailsTarifaActivity shows both kinds through an UnlimitedVoucher cast; the days field
 * it inherits stays null.
 */
public class LimitedVoucher extends UnlimitedVoucher {

    String minutes;

    public LimitedVoucher(String price_text, String fixmob, String rate_u, double rate, String minutes, String[] texts) {
        super(price_text, fixmob, rate_u, rate, null, texts);
        this.minutes = minutes;
    }
}
