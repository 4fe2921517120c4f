package com.sellarel.jlimomapprototype.utils.reservation;

import android.content.Context;

import com.google.gson.JsonObject;

import com.sellarel.jlimomapprototype.Config;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.ws.obj.Ws_Fare;
import com.sellarel.ws.obj.car.Ws_CarPrice;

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

    /**
     * A reservation still being made (not sent to the dispatch yet); false for none.
     */
    public static boolean isNewReservation(Reservation reservation) {
        return reservation != null && reservation.getStatus() == Reservation.ReservationStatus.NEW;
    }

    /**
     * The id of the reservation's car class, or null when none is chosen.
     */
    public static String getCarClass(Reservation reservation) {
        return reservation.getCarClass() == null ? null : reservation.getCarClass().getCarClass().getCarClassId();
    }

    /**
     * The company's dispatch line the reservation is booked with; null when it has none.
     */
    public static String getDispatchPhoneNumber(Context context, Reservation reservation) {
        return AppState.getInitParameters(context).getDispatchPhoneNumber();
    }

    /**
     * The fare of a trip priced in one car class: the price (less the coupon) as subtotal, and
     * with the stops the total to collect.
     */
    public static Ws_Fare carPrice2Fare(Ws_CarPrice carPrice) {
        JsonObject fare = new JsonObject();
        fare.addProperty("baseFare", carPrice.getPrice());
        fare.addProperty("miscAmount", carPrice.getStopsAmt());
        fare.addProperty("subTotal", carPrice.getPrice());
        fare.addProperty("total", carPrice.getCollectAmt());
        return GsonUtils.fromJson(fare.toString(), Ws_Fare.class);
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
