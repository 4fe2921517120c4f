package com.sellarel.ws.obj;

import com.sellarel.ws.obj.car.Ws_FareItem;

import java.util.List;

/**
 * The fare of a job: base fare, extras (misc amount), coupon, the tip once the ride is rated, and
 * the subtotal before taxes and the total; a note instead of a price when it is subject to
 * conditions, and its lines.
 */
public class Ws_Fare {
    private double baseFare;
    private double miscAmount;
    private double couponAmount;
    private double gratuity;
    private double subTotal;
    private double total;
    private String subjectToConditions;
    private List<Ws_FareItem> fareItems;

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

    public double getSubTotal() {
        return subTotal;
    }

    public double getTotal() {
        return total;
    }

    public String getSubjectToConditions() {
        return subjectToConditions;
    }

    public List<Ws_FareItem> getFareItems() {
        return fareItems;
    }
}
