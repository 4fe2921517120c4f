package com.sellarel.ws.obj.payment;

/**
 * The account a card of a job is billed to: the account's company and its billing id (0: none).
 */
public class Ws_CreditCardInfo {
    private String acctCompId;
    private int acctBlngId;

    public String getAcctCompId() {
        return acctCompId;
    }

    public int getAcctBlngId() {
        return acctBlngId;
    }
}
