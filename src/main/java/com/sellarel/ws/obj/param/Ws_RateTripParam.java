package com.sellarel.ws.obj.param;

/**
 * The customer's rating (stars) and comment of a finished job, with the tip: gratuityPct as a
 * fraction (0.15 is 15%), gratuityAmt in money (null: none).
 */
public class Ws_RateTripParam {
    private String deviceId;
    private int custId;
    private int jobId;
    private int rating;
    private String comment;
    private double gratuityPct;
    private Double gratuityAmt;

    public Ws_RateTripParam(String deviceId, int custId, int jobId, int rating, String comment, double gratuityPct, Double gratuityAmt) {
        this.deviceId = deviceId;
        this.custId = custId;
        this.jobId = jobId;
        this.rating = rating;
        this.comment = comment;
        this.gratuityPct = gratuityPct;
        this.gratuityAmt = gratuityAmt;
    }
}
