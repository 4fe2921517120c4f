/*
 * Collects the outcome of one push across several drivers: an overall success flag and message,
 * one WsDriverPushResult per driver, and total, successful and failed counts. The caller sets the
 * three counts as independent fields. Nothing in this class derives them from driverResults, so
 * keeping them consistent with the list is up to the caller.
 */
package com.sellarel.tripslink.wsobj.documentpush;

import java.util.ArrayList;
import java.util.List;

/**
 * Response object for document push operation.
 */
public class WsDocumentPushResponse {
    private boolean success;
    private String message;
    /**
     * Starts as an empty list, so the getter returns a non-null list unless null is passed to the
     * setter. The getter hands back the stored list itself, so adding to it changes this response.
     */
    private List<WsDriverPushResult> driverResults = new ArrayList<>();
    private int totalDrivers;
    private int successfulDrivers;
    private int failedDrivers;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<WsDriverPushResult> getDriverResults() {
        return driverResults;
    }

    public void setDriverResults(List<WsDriverPushResult> driverResults) {
        this.driverResults = driverResults;
    }

    public int getTotalDrivers() {
        return totalDrivers;
    }

    public void setTotalDrivers(int totalDrivers) {
        this.totalDrivers = totalDrivers;
    }

    public int getSuccessfulDrivers() {
        return successfulDrivers;
    }

    public void setSuccessfulDrivers(int successfulDrivers) {
        this.successfulDrivers = successfulDrivers;
    }

    public int getFailedDrivers() {
        return failedDrivers;
    }

    public void setFailedDrivers(int failedDrivers) {
        this.failedDrivers = failedDrivers;
    }
}
