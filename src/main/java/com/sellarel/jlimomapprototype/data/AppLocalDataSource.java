package com.sellarel.jlimomapprototype.data;

import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.utils.database.obj.CarClassObj;
import com.sellarel.ws.obj.Ws_InitParam;

import java.util.List;

/**
 * What the app keeps on the device: the company's settings and the stored reservations.
 */
public interface AppLocalDataSource {
    Ws_InitParam fetchInitParam();

    void saveReservation(Reservation reservation);

    /**
     * True when the app is built for the Access-A-Ride (MTA) service.
     */
    boolean isAccessARide();

    boolean isInternetConnectionAvailable();

    String getPrivacyPolicyUri();

    /**
     * The stored reservation, or null when there is none.
     */
    Reservation getReservation(int jobId, int custId);

    /**
     * The company's car class kept on the device, or null when it is not kept.
     */
    CarClassObj fetchCarClass(String carClassId, String compId);

    /**
     * The company's car classes kept on the device; empty when none is kept.
     */
    List<CarClassObj> fetchCarClasses(String compId);

    /**
     * The company the reservation is with, or null when it names none.
     */
    String getCompanyId(Reservation reservation);

    String getDeviceId();

    boolean isLegend();

    /**
     * When (ms) the customer was last asked to keep waiting for a driver for the job; the first
     * look at a job, and any look with markNow, records now.
     */
    long getTimeOfLastProlongationRequest(int jobId, boolean markNow);
}
