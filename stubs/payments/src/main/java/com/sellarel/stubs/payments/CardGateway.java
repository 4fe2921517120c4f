// Stand-in for the card payment gateway whose hosted card form the payment screen's gateway mode shows: no gateway is reachable here.
package com.sellarel.stubs.payments;

import android.content.Context;

public final class CardGateway {

    private CardGateway() {
    }

    /**
     * Whether the gateway's card form can be shown: never here, so no card is taken through it.
     */
    public static boolean isReady(Context context) {
        return false;
    }
}
