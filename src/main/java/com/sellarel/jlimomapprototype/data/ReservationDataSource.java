package com.sellarel.jlimomapprototype.data;

import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.ws.obj.job.Ws_JobInfo;
import com.sellarel.ws.obj.job.Ws_JobListObj;

import java.util.Date;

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
}
