/*
 * Records the result for a single driver in a push: the driver id, a success flag with a message,
 * and the submit request and document ids, which stay null unless their setters are called.
 */
package com.sellarel.tripslink.wsobj.documentpush;

/**
 * Result for individual driver push operation.
 */
public class WsDriverPushResult {
    private Integer driverId;
    private boolean success;
    private String message;
    private Integer submitReqId;
    private Integer docId;

    /**
     * Leaves every field at its default: success is false and the rest are null.
     */
    public WsDriverPushResult() {}

    /**
     * Sets only the id, flag and message. submitReqId and docId stay null, so they must be set
     * afterwards when needed.
     */
    public WsDriverPushResult(Integer driverId, boolean success, String message) {
        this.driverId = driverId;
        this.success = success;
        this.message = message;
    }

    public Integer getDriverId() {
        return driverId;
    }

    public void setDriverId(Integer driverId) {
        this.driverId = driverId;
    }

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

    public Integer getSubmitReqId() {
        return submitReqId;
    }

    public void setSubmitReqId(Integer submitReqId) {
        this.submitReqId = submitReqId;
    }

    public Integer getDocId() {
        return docId;
    }

    public void setDocId(Integer docId) {
        this.docId = docId;
    }
}
