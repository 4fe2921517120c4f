package com.sellarel.ws.obj.payment.account;

/**
 * A company account as the app lists it.
 */
public class Ws_MobileAccount {
    private String acctName;
    private String accountDispId;
    private String compId;

    public String getAcctName() {
        return acctName;
    }

    public String getAccountDispId() {
        return accountDispId;
    }

    public String getCompId() {
        return compId;
    }
}
