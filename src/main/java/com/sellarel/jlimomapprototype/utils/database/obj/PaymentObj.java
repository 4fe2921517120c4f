package com.sellarel.jlimomapprototype.utils.database.obj;

/**
 * A form of payment offered to the customer: its row id, type code (see PaymentUtils) and the text
 * shown for it.
 */
public class PaymentObj {
    private long id;
    private String paymentType;
    private String displayStr;
    /**
     * The charge account a card belongs to; null for a card of the customer's own.
     */
    private String parentAcctDispId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getDisplayStr() {
        return displayStr;
    }

    public void setDisplayStr(String displayStr) {
        this.displayStr = displayStr;
    }

    public String getParentAcctDispId() {
        return parentAcctDispId;
    }
}
