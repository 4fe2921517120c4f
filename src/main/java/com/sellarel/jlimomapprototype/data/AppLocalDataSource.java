package com.sellarel.jlimomapprototype.data;

import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.ws.obj.Ws_InitParam;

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
}
