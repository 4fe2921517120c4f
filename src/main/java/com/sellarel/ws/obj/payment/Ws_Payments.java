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
    private String compId;
    /** The account a card or cash of a company account is under. */
    private String parentAcctDispId;
    /** An account's Ws_MobileAccount as JSON. */
    private String jsonObj;
    private boolean blockedForFraud;
    /** The card waits for the customer to confirm the small amount charged to it. */
    private boolean ccAuthAmtVerificationPending;
    private boolean reenterCvv;
    private boolean businessCard;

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

    public String getCompId() {
        return compId;
    }

    public String getParentAcctDispId() {
        return parentAcctDispId;
    }

    public String getJsonObj() {
        return jsonObj;
    }

    public void setJsonObj(String jsonObj) {
        this.jsonObj = jsonObj;
    }

    public boolean isBlockedForFraud() {
        return blockedForFraud;
    }

    public boolean isCcAuthAmtVerificationPending() {
        return ccAuthAmtVerificationPending;
    }

    public boolean isReenterCvv() {
        return reenterCvv;
    }

    public boolean isBusinessCard() {
        return businessCard;
    }
}
