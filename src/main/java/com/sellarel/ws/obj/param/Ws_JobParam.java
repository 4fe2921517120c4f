/*
 * Fixes the device, customer and job ids at construction; with no getters or setters, they never
 * change afterwards.
 */
package com.sellarel.ws.obj.param;

/**
 * Names one job of the customer.
 */
public class Ws_JobParam {
    private String deviceId;
    private int custId;
    private int jobId;

    public Ws_JobParam(String deviceId, int custId, int jobId) {
        this.deviceId = deviceId;
        this.custId = custId;
        this.jobId = jobId;
    }
}
