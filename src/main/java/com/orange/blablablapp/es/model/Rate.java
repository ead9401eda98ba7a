/*
 * Price entry ordered by its numeric rate; TimedRate and Voucher extend it, so sorting any of them
 * orders by rate.
 */
package com.orange.blablablapp.es.model;

public class Rate implements Comparable<Rate> {

    String fixmob;
    String rate_u;
    double rate;

    public Rate(String fixmob, String rate_u, double rate) {
        this.fixmob = fixmob;
        this.rate_u = rate_u;
        this.rate = rate;
    }

    public String getFixmob() {
        return fixmob;
    }

    public String getRate_u() {
        return rate_u;
    }

    public void setRate_u(String rate_u) {
        this.rate_u = rate_u;
    }


    @Override
    public int compareTo(Rate rate) {
        // Ascending by rate, so 0.05 sorts before 0.10; Double.compare puts NaN after all numbers.
        return Double.compare(this.getRate(), rate.rate);
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }
}
