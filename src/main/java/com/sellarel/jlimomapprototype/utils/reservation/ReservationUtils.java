package com.sellarel.jlimomapprototype.utils.reservation;

import android.content.Context;

import com.sellarel.jlimomapprototype.Config;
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
     * The company of the job, else the company the app is made for.
     */
    public static String getCompId(Context context, Reservation reservation) {
        return reservation.getJobObj().getCompId() != null ? reservation.getJobObj().getCompId() : Config.getCompanyId();
    }
}
