package com.sellarel.ws.obj.job;

import com.sellarel.ws.obj.Ws_Address;
import com.sellarel.ws.obj.Ws_Coupon;
import com.sellarel.ws.obj.Ws_Fare;
import com.sellarel.ws.obj.car.Ws_CarClass;
import com.sellarel.ws.obj.payment.Ws_Payment;

import java.util.Date;
import java.util.List;

/**
 * A customer's job (ride) as the service keeps it. status is the name of a reservation status
 * (e.g. "DROPPED_OFF"); jobInfo is sent only for a job that is being served. addrList holds the
 * pick-up first, then the stops, then the drop-off. A rating above 0 tells the ride was rated.
 */
public class Ws_JobObj {
    private int jobId;
    private int custId;
    private String status;
    private Date reqDatetime;
    private Ws_JobInfo jobInfo;
    private String compId;
    private int passengers;
    private int luggage;
    private List<Ws_Address> addrList;
    private Ws_CarClass carClass;
    private String accountDisplayId;
    private Ws_Payment payment;
    private Ws_Fare fare;
    private Ws_Coupon coupon;
    private int rating;
    private String ratingComment;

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

    public String getCompId() {
        return compId;
    }

    public int getPassengers() {
        return passengers;
    }

    public int getLuggage() {
        return luggage;
    }

    public List<Ws_Address> getAddrList() {
        return addrList;
    }

    public Ws_CarClass getCarClass() {
        return carClass;
    }

    public void setCarClass(Ws_CarClass carClass) {
        this.carClass = carClass;
    }

    public String getAccountDisplayId() {
        return accountDisplayId;
    }

    public void setAccountDisplayId(String accountDisplayId) {
        this.accountDisplayId = accountDisplayId;
    }

    public Ws_Payment getPayment() {
        return payment;
    }

    public void setPayment(Ws_Payment payment) {
        this.payment = payment;
    }

    public Ws_Fare getFare() {
        return fare;
    }

    public Ws_Coupon getCoupon() {
        return coupon;
    }

    public int getRating() {
        return rating;
    }

    public String getRatingComment() {
        return ratingComment;
    }
}
