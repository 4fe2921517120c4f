package com.sellarel.jlimomapprototype.utils.reservation;

import android.content.Context;

import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;

public class ReservationUtils {

    public static boolean isReservationDroppedOffOrCancelled(Reservation reservation) {
        return reservation.getStatus() == Reservation.ReservationStatus.DROPPED_OFF
                || reservation.getStatus() == Reservation.ReservationStatus.CANCELLED;
    }

    public static boolean hasValidPaymentType(Reservation reservation) {
        return reservation.getPayment() != null && reservation.getPayment().getType() != null
                && !reservation.getPayment().getType().isEmpty();
    }

    /**
     * Paid through an account: an account id other than the web client's and "VISA".
     */
    public static boolean hasAccountAsPaymentType(Reservation reservation) {
        String accountId = reservation.getAccountDisplayId();
        return accountId != null && !accountId.isEmpty() && !"WEBCLIENT".equals(accountId) && !"VISA".equals(accountId);
    }

    /**
     * The company's dispatch line the reservation is booked with; null when it has none.
     */
    public static String getDispatchPhoneNumber(Context context, Reservation reservation) {
        return AppState.getInitParameters(context).getDispatchPhoneNumber();
    }

    /**
     * A car is on its way or has the passenger.
     */
    public static boolean isReservationInProcessWithCarAssigned(Reservation reservation) {
        return reservation.getStatus() == Reservation.ReservationStatus.CAR_ASSIGNED
                || reservation.getStatus() == Reservation.ReservationStatus.ON_LOCATION
                || reservation.getStatus() == Reservation.ReservationStatus.PICKED_UP;
    }
}
