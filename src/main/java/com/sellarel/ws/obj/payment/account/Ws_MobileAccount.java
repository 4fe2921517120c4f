package com.sellarel.ws.obj.payment.account;

import java.util.List;

/**
 * A company account as the app lists it; a charge account pays rides, and asks for its
 * requirements (e.g. a cost center) with each ride.
 */
public class Ws_MobileAccount {
    private String acctName;
    private String accountDispId;
    private String compId;
    private boolean chargeAccount;
    private List<Req> reqs;

    /**
     * One thing the account asks for with a ride, and what the customer entered for it.
     */
    public static class Req {
        private String name;
        private boolean required;
        private String value;

        public String getName() {
            return name;
        }

        public boolean isRequired() {
            return required;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public String getAcctName() {
        return acctName;
    }

    public String getAccountDispId() {
        return accountDispId;
    }

    public String getCompId() {
        return compId;
    }

    public boolean isChargeAccount() {
        return chargeAccount;
    }

    public List<Req> getReqs() {
        return reqs;
    }
}
