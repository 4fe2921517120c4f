package com.sellarel.ws.obj.job;

import java.util.Date;

/**
 * A customer's job (ride) as the service keeps it. status is the name of a reservation status
 * (e.g. "DROPPED_OFF"); jobInfo is sent only for a job that is being served.
 */
public class Ws_JobObj {
    private int jobId;
    private int custId;
    private String status;
    private Date reqDatetime;
    private Ws_JobInfo jobInfo;

    public int getJobId() {
        return jobId;
    }

    public int getCustId() {
        return custId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getReqDatetime() {
        return reqDatetime;
    }

    public Ws_JobInfo getJobInfo() {
        return jobInfo;
    }

    public void setJobInfo(Ws_JobInfo jobInfo) {
        this.jobInfo = jobInfo;
    }
}
