package com.sellarel.ws.obj.profile;

import com.sellarel.ws.obj.Ws_Base;

/**
 * A customer profile; custId 0 stands for nobody signed in.
 */
public class Ws_Profile extends Ws_Base {
    private int custId;
    private double defaultGratuityPct;

    public Ws_Profile(int custId) {
        this.custId = custId;
    }

    public int getCustId() {
        return custId;
    }

    /**
     * The tip the customer gives by default, as a fraction: 0.15 is 15%.
     */
    public double getDefaultGratuityPct() {
        return defaultGratuityPct;
    }
}
