package com.sellarel.ws.obj.payment;

/**
 * A form of payment stored for a customer.
 */
public class Ws_Payments {
    private int paymentId;
    private int custId;
    private String paymentType;
    private String displayStr;
    private boolean isDefault;

    public int getPaymentId() {
        return paymentId;
    }

    public int getCustId() {
        return custId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getDisplayStr() {
        return displayStr;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
