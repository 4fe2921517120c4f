/*
 * Loads a reservation for the summary screen and shows it only when it is dropped off or
 * cancelled. init looks the reservation up by job and customer id, swaps in the full car class
 * record for that reservation's company, clears the job's notifications, then calls either
 * openSummaryView or onNoReservationFound.
 */
package com.sellarel.jlimomapprototype.activity.reservationsammary;

import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.data.AppLocalDataSource;
import com.sellarel.jlimomapprototype.utils.database.obj.CarClassObj;
import com.sellarel.jlimomapprototype.utils.notifications.IJLimoNotificationManager;
import com.sellarel.jlimomapprototype.utils.reservation.ReservationUtils;

import javax.inject.Inject;

public class ReservationSummaryActivityPresenter implements ReservationSummaryActivityContract.Presenter {

    private final ReservationSummaryActivityContract.View view;

    private final AppLocalDataSource appLocalDataSource;

    private final IJLimoNotificationManager notificationManager;

    @Inject
    public ReservationSummaryActivityPresenter(
            ReservationSummaryActivityContract.View view,
            AppLocalDataSource appLocalDataSource,
            IJLimoNotificationManager notificationManager) {
        this.view = view;
        this.appLocalDataSource = appLocalDataSource;
        this.notificationManager = notificationManager;
    }

    @Override
    public void init(int jobId, int custId) {
        Reservation reservation = appLocalDataSource.getReservation(jobId, custId);
        if (reservation != null) {
            view.setToolbarTitle(reservation);

            // When the reservation has no car class or no class id, the fixed id "SD" is used
            // instead, so a lookup is always made.
            String carClassId = null;
            if (reservation.getCarClass() != null && reservation.getCarClass().getCarClass() != null) {
                carClassId = reservation.getCarClass().getCarClass().getCarClassId();
            }

            if (carClassId == null) {
                carClassId = "SD";
            }

            CarClassObj carObj = appLocalDataSource.fetchCarClass(carClassId, appLocalDataSource.getCompanyId(reservation));
            // A failed lookup keeps whatever car class the reservation already had.
            if (carObj != null) {
                reservation.setCarClass(carObj);
            }

            // This runs before the status check, so notifications are cleared even for a
            // reservation that then reports as not found; a jobId of 0 or below skips it.
            if (jobId > 0) {
                notificationManager.removeAllNotificationsForJob(jobId);
            }

            // A reservation in any other state gets the same result as a missing one, e.g. a job
            // still in progress leads to onNoReservationFound(jobId).
            if (ReservationUtils.isReservationDroppedOffOrCancelled(reservation)) {
                view.openSummaryView(reservation);
            } else {
                view.onNoReservationFound(jobId);
            }
        } else {
            view.onNoReservationFound(jobId);
        }
    }

    @Override
    public boolean onBackButtonPressed() {
        return false;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {

    }
}
