package com.sellarel.jlimomapprototype.fragment.reservation;

import androidx.fragment.app.Fragment;

import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.fragment.BackButtonEventHandler;
import com.sellarel.ws.obj.Ws_Address;
import com.sellarel.ws.obj.Ws_MiscCharge;

import java.util.List;

/**
 * The main screen's map with the booking panel: the reservation being made or followed.
 */
public class ReservationMapFragment extends Fragment implements BackButtonEventHandler {
    public static final String TAG = ReservationMapFragment.class.getSimpleName();

    /**
     * The host of the map fragment.
     */
    public interface ReservationFragmentNewUICallback {
    }

    private Reservation reservation;

    public void setReservation(Reservation reservation) {
        this.reservation = reservation;
    }

    public void setRideFromTheList(boolean fromTheList) {
    }

    public void disableDialogForNewActivityOnLongPause(boolean disable) {
    }

    public void openPaymentDialog() {
    }

    public void refreshReservation() {
    }

    public void pushAddressFromAutocompleteView(Ws_Address address) {
    }

    public void setMiscChargesSelected(List<Ws_MiscCharge> selected, boolean forSaveDialog) {
    }

    public void resetReservationFragmentUI(Reservation reservation) {
        this.reservation = reservation;
    }

    public void checkForActiveRides(Reservation reservation) {
    }

    @Override
    public boolean onBackButton() {
        return false;
    }
}
