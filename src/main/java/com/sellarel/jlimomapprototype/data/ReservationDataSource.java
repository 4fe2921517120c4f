package com.sellarel.jlimomapprototype.data;

import android.graphics.Bitmap;

import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.ws.obj.job.Ws_JobInfo;
import com.sellarel.ws.obj.job.Ws_JobListObj;
import com.sellarel.ws.obj.job.Ws_JobObj;

import java.util.Date;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * The customer's reservations, on the service and on the device.
 */
public interface ReservationDataSource {
    /**
     * Up to count jobs of the customer requested before beforeDtm (null: the newest), newest
     * first; with activeOnly only the jobs being served.
     */
    Single<Ws_JobListObj> fetchJobList(int custId, int count, Date beforeDtm, boolean activeOnly);

    /**
     * Takes the dispatch's current info into the reservation and stores it on the device.
     */
    void updateReservation(Reservation reservation, Ws_JobInfo jobInfo);

    /**
     * The reservation stored on the device; an error when there is none.
     */
    Observable<Reservation> fetchReservation(int jobId, int custId);

    /**
     * The job as the service holds it.
     */
    Observable<Ws_JobObj> fetchJobObjRemotely(String deviceId, int custId, int jobId);

    Observable<Bitmap> fetchDriverPicture(Reservation reservation);

    /**
     * What the dispatch knows now about the reservation's job; with updateReservation the answer is
     * also taken into the reservation and stored.
     */
    Observable<Ws_JobInfo> fetchReservationInfo(Reservation reservation, boolean updateReservation);

    void saveReservation(Reservation reservation);

    /**
     * Sends the customer's rating, comment and tip (gratuityPercentage as a fraction, gratuityAmount
     * in money) of the finished ride; answers the reservation as the service then holds it.
     */
    Observable<Reservation> rateTrip(Reservation reservation, int rating, String comment, double gratuityPercentage, Double gratuityAmount);

    /**
     * Sends the new reservation's trip to the dispatch; answers the job it became.
     */
    Observable<Ws_JobObj> requestCar(Reservation reservation);

    /**
     * Cancels the reservation's job on the dispatch; answers the job as the service then holds it.
     */
    Observable<Ws_JobObj> cancelRide(Reservation reservation);
}
