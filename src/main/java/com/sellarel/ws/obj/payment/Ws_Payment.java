package com.sellarel.ws.obj.payment;

/**
 * The form of payment of a job: its type code ("CA" cash, "CC" card in car, "GP" Google Pay,
 * "CH" charge account, else a card type such as "VI") and its details (e.g. the masked card); the
 * company of an account, and the account a card is billed to.
 */
public class Ws_Payment {
    private String type;
    private String details;
    private String compId;
    private Ws_CreditCardInfo creditCardInfo;

    public String getType() {
        return type;
    }

    public String getDetails() {
        return details;
    }

    public String getCompId() {
        return compId;
    }

    public Ws_CreditCardInfo getCreditCardInfo() {
        return creditCardInfo;
    }
}
