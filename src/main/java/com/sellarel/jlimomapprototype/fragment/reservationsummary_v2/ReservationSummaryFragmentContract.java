/*
 * Contract between the reservation summary screen and its presenter. The presenter takes the
 * fragment's arguments in init, along with clicks, the chosen rating, the back key and lifecycle
 * events. It drives the screen through View calls that each fill one part of the summary: time,
 * counts, addresses and stops, driver, map, coupon, payment and fare. View calls can also start a
 * reorder or show an error. Neither side names the other's class. ReservationSummaryFragmentModule
 * binds the two interfaces to ReservationSummaryFragment and ReservationSummaryPresenter.
 */
package com.sellarel.jlimomapprototype.fragment.reservationsummary_v2;

import android.graphics.Bitmap;

import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.ws.obj.Ws_Address;
import com.sellarel.ws.obj.Ws_Coupon;
import com.sellarel.ws.obj.Ws_Fare;
import com.sellarel.ws.obj.car.Ws_CarClass;
import com.sellarel.ws.obj.car.Ws_CarInfoExt;

import java.util.Date;

public interface ReservationSummaryFragmentContract {

    /**
     * Methods take values ready for display: pictures and the map arrive as Bitmap, and coupon,
     * fare, car and reservation data as service objects.
     */
    interface View {
        void showReservationTime(Date date);

        void showPassengers(int passengers);

        void showLuggage(int luggage);

        void showPickUpAddress(String address);

        void showDropOffAddress(String address);

        void showReorderRideBackButton(boolean show);

        void showStop1(String address);

        void showStop2(String address);

        void showDriverInfo(Ws_CarInfoExt carInfo);

        void showDriverPicture(Bitmap picture);

        void showStaticMap(Bitmap map);

        void showCouponInfo(Ws_Coupon coupon);

        void showCouponVerificationInfo(Ws_Coupon coupon);

        void showAccountName(String accountName);

        void showPaymentName(String paymentName);

        void showCashIcon(boolean show);

        void showPaymentAccountIcon(String iconFileName);

        /**
         * Null: no fare to show.
         */
        void showFareAmount(String amount);

        void showFareDetailsButton(boolean show);

        void showRateRideView(Reservation reservation);

        void showReservationRating(Reservation reservation);

        void showSelectedCarClass(Ws_CarClass carClass);

        /**
         * isRated travels with the fare, so the view can show the description differently once the
         * ride has a rating.
         */
        void showFareDescription(Ws_Fare fare, boolean isRated);

        /**
         * jobId -1: no job to reorder.
         */
        void startReorderRideProcess(int jobId);

        void showDialogForReorderRideBackIfPickUpAddressIsAirport(Reservation reservation);

        void startReorderRideBackProcess(int jobId);

        void showError(String message);
    }

    /**
     * Lifecycle methods pass the screen's onPause, onResume and onDestroy on to the presenter.
     */
    interface Presenter {
        void init(ReservationSummaryFragment.ReservationSummaryFragmentArgs args);

        void onFareInfoIconClicked();

        void onReorderRideClicked();

        void onReorderRideBackClicked();

        void reorderRideWithAddress(Ws_Address address);

        /**
         * gratuityAmount in money, gratuityPercentage as a fraction (0.15 is 15%).
         */
        void onRideRateSelected(int newRating, String comment, Double gratuityAmount, double gratuityPercentage);

        void onPause();

        void onResume();

        void onDestroy();

        /**
         * Returns a boolean to the view that forwarded the back key.
         */
        boolean onBackButtonPressed();
    }
}
