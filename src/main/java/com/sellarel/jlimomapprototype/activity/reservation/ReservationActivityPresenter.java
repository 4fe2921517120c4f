package com.sellarel.jlimomapprototype.activity.reservation;

import javax.inject.Inject;

/**
 * The main screen's presenter. The screen's work is done by the activity and its fragments; the
 * presenter only follows the screen's resume and pause.
 */
public class ReservationActivityPresenter implements ReservationActivityContract.Presenter {

    private final ReservationActivityContract.View view;

    @Inject
    public ReservationActivityPresenter(ReservationActivityContract.View view) {
        this.view = view;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
