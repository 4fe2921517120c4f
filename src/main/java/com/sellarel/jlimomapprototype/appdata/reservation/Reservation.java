package com.sellarel.jlimomapprototype.appdata.reservation;

import com.sellarel.ws.obj.job.Ws_JobObj;

import java.util.Date;

/**
 * A customer's ride as the app keeps it: the service's job object, with its status read as a
 * ReservationStatus.
 */
public class Reservation {

    public enum ReservationStatus {
        NEW,
        LOOKING_FOR_A_DRIVER,
        CAR_ASSIGNED,
        ON_LOCATION,
        PICKED_UP,
        DROPPED_OFF,
        CANCELLED,
        FUTURE_SUBMITTED
    }

    private final Ws_JobObj jobObj;

    public Reservation(Ws_JobObj jobObj) {
        this.jobObj = jobObj;
    }

    public Ws_JobObj getJobObj() {
        return jobObj;
    }

    public int getJobId() {
        return jobObj.getJobId();
    }

    public int getCustId() {
        return jobObj.getCustId();
    }

    public Date getReqDatetime() {
        return jobObj.getReqDatetime();
    }

    /**
     * NEW when the job carries no status.
     */
    public ReservationStatus getStatus() {
        return jobObj.getStatus() == null ? ReservationStatus.NEW : ReservationStatus.valueOf(jobObj.getStatus());
    }
}
