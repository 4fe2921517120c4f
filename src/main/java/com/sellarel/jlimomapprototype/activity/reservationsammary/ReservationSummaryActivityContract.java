/*
 * Pairs the ride summary screen with its presenter. The presenter loads the job given to init and
 * answers through the View, either with the ride or with the no-reservation case.
 */
package com.sellarel.jlimomapprototype.activity.reservationsammary;

import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;

public interface ReservationSummaryActivityContract {

    interface View {
        void setToolbarTitle(Reservation reservation);

        void openSummaryView(Reservation reservation);

        void onNoReservationFound(int jobId);
    }

    interface Presenter {
        void init(int jobId, int custId);

        /**
         * Returns true when the presenter handles back, which keeps the screen open.
         */
        boolean onBackButtonPressed();

        void onResume();

        void onPause();
    }
}
