package com.sellarel.ws.obj;

/**
 * A coupon applied to a job: its code, amount, and the verification text when it needs one.
 */
public class Ws_Coupon extends Ws_Base {
    private String couponCode;
    private double couponAmt;
    private String couponVerification;

    public String getCouponCd() {
        return couponCode;
    }

    public double getCouponAmt() {
        return couponAmt;
    }

    public String getCouponVerification() {
        return couponVerification;
    }
}
