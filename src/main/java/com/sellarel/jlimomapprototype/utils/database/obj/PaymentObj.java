package com.sellarel.jlimomapprototype.utils.database.obj;

import com.sellarel.ws.obj.payment.Ws_Payments;

/**
 * A form of payment offered to the customer: its row id, type code (see PaymentUtils) and the text
 * shown for it; for a stored payment also the rest of what the service sent for it.
 */
public class PaymentObj {
    private long id;
    private String paymentType;
    private String displayStr;
    private boolean isDefault;
    private String compId;
    /**
     * The charge account a card belongs to; null for a card of the customer's own.
     */
    private String parentAcctDispId;
    private String jsonObj;
    private boolean blockedForFraud;
    private boolean ccAuthAmtVerificationPending;
    private boolean reenterCvv;
    private boolean businessCard;

    public PaymentObj() {
    }

    public PaymentObj(Ws_Payments payment) {
        id = payment.getPaymentId();
        paymentType = payment.getPaymentType();
        displayStr = payment.getDisplayStr();
        isDefault = payment.isDefault();
        compId = payment.getCompId();
        parentAcctDispId = payment.getParentAcctDispId();
        jsonObj = payment.getJsonObj();
        blockedForFraud = payment.isBlockedForFraud();
        ccAuthAmtVerificationPending = payment.isCcAuthAmtVerificationPending();
        reenterCvv = payment.isReenterCvv();
        businessCard = payment.isBusinessCard();
    }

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

    public boolean isDefault() {
        return isDefault;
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
