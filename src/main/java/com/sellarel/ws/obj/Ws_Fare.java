package com.sellarel.ws.obj;

/**
 * The fare of a job: base fare, extras (misc amount), coupon, the tip once the ride is rated, and
 * the total.
 */
public class Ws_Fare {
    private double baseFare;
    private double miscAmount;
    private double couponAmount;
    private double gratuity;
    private double total;

    public double getBaseFare() {
        return baseFare;
    }

    public double getMiscAmount() {
        return miscAmount;
    }

    public double getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(double couponAmount) {
        this.couponAmount = couponAmount;
    }

    public double getGratuity() {
        return gratuity;
    }

    public double getTotal() {
        return total;
    }
}
