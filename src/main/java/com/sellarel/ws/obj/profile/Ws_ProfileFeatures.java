package com.sellarel.ws.obj.profile;

/**
 * What the customer's company turned on for the customer.
 */
public class Ws_ProfileFeatures {
    private String shuttleBusUrl;

    public String getShuttleBusUrl() {
        return shuttleBusUrl;
    }
}
