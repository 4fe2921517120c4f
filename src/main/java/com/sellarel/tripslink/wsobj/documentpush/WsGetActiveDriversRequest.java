package com.sellarel.tripslink.wsobj.documentpush;

/**
 * Request object for getting active drivers in an LSN.
 */
public class WsGetActiveDriversRequest {
    /**
     * Boxed, so null means no LSN was given.
     */
    private Integer lsnId;

    public Integer getLsnId() {
        return lsnId;
    }

    public void setLsnId(Integer lsnId) {
        this.lsnId = lsnId;
    }
}
