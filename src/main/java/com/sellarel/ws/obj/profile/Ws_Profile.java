package com.sellarel.ws.obj.profile;

import com.sellarel.ws.obj.Ws_Base;

/**
 * A customer profile; custId 0 stands for nobody signed in.
 */
public class Ws_Profile extends Ws_Base {
    private int custId;

    public Ws_Profile(int custId) {
        this.custId = custId;
    }

    public int getCustId() {
        return custId;
    }
}
