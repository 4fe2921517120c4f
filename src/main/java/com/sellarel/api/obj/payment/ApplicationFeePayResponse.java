/*
 * Immutable outcome of an application-fee charge: every field is final, and the private
 * constructor is reached only through success and failure. success fills the data fields and
 * leaves message null, while failure keeps only the message.
 */
package com.sellarel.api.obj.payment;

public class ApplicationFeePayResponse {
    private final boolean success;
    private final String message;
    private final Integer transId;      // non-null on success
    private final Integer submitId;     // non-null on success
    private final Double amount;        // non-null on success
    private final String authId;        // non-null on success
    private final String cardLast4;     // non-null on success

    private ApplicationFeePayResponse(boolean success, String message, Integer transId, Integer submitId, Double amount, String authId, String cardLast4) {
        this.success = success;
        this.message = message;
        this.transId = transId;
        this.submitId = submitId;
        this.amount = amount;
        this.authId = authId;
        this.cardLast4 = cardLast4;
    }

    /**
     * The int and double arguments are boxed, so every data getter is non-null here; success(7,
     * 12, 25.0, "A1", "4242") gives getTransId() 7 and getMessage() null.
     */
    public static ApplicationFeePayResponse success(int transId, int submitId, double amount, String authId, String cardLast4) {
        return new ApplicationFeePayResponse(true, null, transId, submitId, amount, authId, cardLast4);
    }

    /**
     * Test isSuccess first: after failure("Declined") every data getter returns null, and unboxing
     * getTransId() into an int would throw NullPointerException.
     */
    public static ApplicationFeePayResponse failure(String message) {
        return new ApplicationFeePayResponse(false, message, null, null, null, null, null);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Integer getTransId() {
        return transId;
    }

    public Integer getSubmitId() {
        return submitId;
    }

    public Double getAmount() {
        return amount;
    }

    public String getAuthId() {
        return authId;
    }

    public String getCardLast4() {
        return cardLast4;
    }
}
