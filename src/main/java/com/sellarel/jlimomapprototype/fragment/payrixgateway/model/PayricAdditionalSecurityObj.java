package com.sellarel.jlimomapprototype.fragment.payrixgateway.model;

import com.sellarel.ws.obj.payment.Ws_Payment;

/**
 * What the card gateway's extra security step needs: the payment and whether the reservation
 * goes on after it.
 */
public class PayricAdditionalSecurityObj {
    private Ws_Payment wsPayment;
    private boolean continueReservationProcess;

    public Ws_Payment getWsPayment() {
        return wsPayment;
    }

    public boolean getContinueReservationProcess() {
        return continueReservationProcess;
    }
}
