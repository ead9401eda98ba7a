/*
 * Rate with extra timed-pricing fields, all set once by the constructor. Ordering still comes from
 * Rate.compareTo by rate. toString returns the text passed in as tostring rather than building
 * one, so it can be null.
 */
package com.orange.blablablapp.es.model;

public class TimedRate extends Rate {


    String country_op;
    String billing_block;
    double rate_i;
    String form;
    double set_up_fee;
    String set_up_fee_u;
    String prefix;
    String initblock;
    String dst;
    String tostring;

    /**
     * The doubles rate_i, rate and set_up_fee are the fourth, sixth and seventh parameters, so
     * swapping them still compiles; only fixmob, rate_u and rate are passed on to Rate.
     */
    public TimedRate(String country_op, String billing_block, String fixmob,
                     double rate_i, String form, double rate, double set_up_fee, String set_up_fee_u,
                     String prefix, String initblock, String rate_u, String dst, String tostring) {

        super(fixmob, rate_u, rate);

        this.country_op = country_op;
        this.billing_block = billing_block;
        this.rate_i = rate_i;
        this.form = form;
        this.set_up_fee = set_up_fee;
        this.set_up_fee_u = set_up_fee_u;
        this.prefix = prefix;
        this.initblock = initblock;
        this.dst = dst;
        this.tostring = tostring;

    }

    public String getCountry_op() {
        return country_op;
    }

    public String getForm() {
        return form;
    }

    public double getSet_up_fee() {
        return set_up_fee;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getDst() {
        return dst;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    /**
     * Returns the same field as Rate's getter, so comparisons are unchanged.
     */
    @Override
    public double getRate() {
        return rate;
    }

    @Override
    public void setRate(double rate) {
        this.rate = rate;
    }

    @Override
    public String toString() {
        return tostring;
    }
}
