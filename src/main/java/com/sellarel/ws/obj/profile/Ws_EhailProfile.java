/*
 * Exposes the customer id, e-hail id, phone number and status through getters only; the class
 * itself offers no way to set them.
 */
package com.sellarel.ws.obj.profile;

import com.sellarel.ws.obj.Ws_Base;

/**
 * The customer's e-hail profile, kept by the service.
 */
public class Ws_EhailProfile extends Ws_Base {
    private int custId;
    private String ehailId;
    private String phoneNumber;
    private String status;

    public int getCustId() {
        return custId;
    }

    public String getEhailId() {
        return ehailId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getStatus() {
        return status;
    }
}
