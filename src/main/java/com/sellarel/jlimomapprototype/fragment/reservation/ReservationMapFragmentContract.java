package com.sellarel.jlimomapprototype.fragment.reservation;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.view.mainscreen.mapview.MobileMapView3;
import com.sellarel.ws.obj.car.Ws_CarInfo;
import com.sellarel.ws.obj.job.Ws_JobObj;

import java.util.List;

public interface ReservationMapFragmentContract {

    interface View {
        /**
         * True while the map (not a list) is used to choose an address.
         */
        boolean isAddressBarStateEditMap();

        /**
         * True while the address being chosen is the pick-up.
         */
        boolean isAddressBarEditPickUpAddressItem();

        void setMapViewAnchorPoint(Location location);

        /**
         * True: only the car serving the ride; false: the cars nearby.
         */
        void showSingleCar(boolean single);

        void animateCars(List<Ws_CarInfo> cars);

        /**
         * Minutes for the nearest car to reach the pick-up; -1 for none.
         */
        void setEtaToPin(int eta);

        void reservationStatusChanged(Reservation.ReservationStatus oldStatus, Reservation.ReservationStatus newStatus);

        /**
         * The job as the service holds it, to show in place of the reservation.
         */
        void updateReservation(Ws_JobObj jobObj);

        void onReservationInfoUpdate(Reservation reservation);

        /**
         * No driver was found for a while: ask the customer to keep waiting.
         */
        void askToProlangateReservation();

        /**
         * eta in minutes; -1 for none.
         */
        void drawMarkerOnMap(LatLng latLng, MobileMapView3.MapMarkerType type, int eta);

        /**
         * Progress shown and the screen blocked while the dispatch is asked.
         */
        void showProgress(boolean show);

        /**
         * The service's message of a request that failed.
         */
        void showError(String message);
    }

    interface Presenter {
        void setReservation(Reservation reservation);

        void onResume();

        void onPause();

        void fetchReservation(String deviceId, int jobId, int custId);

        void updateTripInfo();

        void setCurrentLocation(Location currentLocation);

        void showCarsForLocation(Location location);

        void onAutocompleteLogReady(String sessionId, int timerKeysCount, int textCharLength, long loggingStartTime,
                                    String saveAddress, String savePlaceId, String saveStreetNumber);

        void showEta();

        boolean onBackButtonPressed();

        /**
         * Sends the reservation's trip to the dispatch; the job it became is shown.
         */
        void requestCar(Reservation reservation);

        /**
         * Cancels the reservation's job on the dispatch; the cancelled job is shown.
         */
        void cancelRide(Reservation reservation);
    }
}
