package com.sellarel.ws.obj.payment;

/**
 * A card the customer enters, as it is sent to the service to be kept (the service keeps only
 * its type and last digits); paymentId names the stored card it replaces, 0 for a new one.
 */
public class Ws_CreditCard {
    private int paymentId;
    private String cardNumber;
    private int expMonth;
    private int expYear;
    private String cvv;
    private String nameOnCard;
    private String zip;
    private String parentAcctDispId;

    public Ws_CreditCard(int paymentId, String cardNumber, int expMonth, int expYear, String cvv, String nameOnCard,
                         String zip, String parentAcctDispId) {
        this.paymentId = paymentId;
        this.cardNumber = cardNumber;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvv = cvv;
        this.nameOnCard = nameOnCard;
        this.zip = zip;
        this.parentAcctDispId = parentAcctDispId;
    }
}
