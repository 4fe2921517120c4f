package com.sellarel.ws.obj.affiliate;

import com.sellarel.ws.obj.Ws_Base;

import java.util.List;

/**
 * A customer's preference for each affiliate (partner company) that may serve the rides.
 */
public class Ws_CustAffPref extends Ws_Base {
    private List<Ws_CustAffPrefItem> affiliateCustPrefItems;

    public List<Ws_CustAffPrefItem> getAffiliateCustPrefItems() {
        return affiliateCustPrefItems;
    }
}
