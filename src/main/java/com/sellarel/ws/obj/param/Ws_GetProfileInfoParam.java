/*
 * Pairs a device id with a customer id, both set once by the constructor and then only read
 * through getters.
 */
package com.sellarel.ws.obj.param;

public class Ws_GetProfileInfoParam {
    private String deviceId;
    private int custId;

    public Ws_GetProfileInfoParam(String deviceId, int custId) {
        this.deviceId = deviceId;
        this.custId = custId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getCustId() {
        return custId;
    }
}
