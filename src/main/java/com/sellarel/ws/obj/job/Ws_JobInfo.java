package com.sellarel.ws.obj.job;

/**
 * What the dispatch knows now about a job being served: its current status.
 */
public class Ws_JobInfo {
    private String status;

    public String getStatus() {
        return status;
    }
}
