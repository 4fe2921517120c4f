package com.sellarel.jlimomapprototype.activity.reservation;

/**
 * The main screen and its presenter.
 */
public interface ReservationActivityContract {
    interface View {
    }

    interface Presenter {
        void onResume();

        void onPause();
    }
}
