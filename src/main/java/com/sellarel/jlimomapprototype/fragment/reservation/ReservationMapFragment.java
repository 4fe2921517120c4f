/*
 * Shows one reservation on a map and runs it through an injected presenter: the fragment forwards
 * lifecycle calls and user actions to the presenter, and the presenter answers through the View
 * contract to move the camera, animate cars, set the ETA pin and status, fill the driver panel, or
 * show progress and errors. The reservation lives in a field and reaches the presenter on attach
 * and the booking panel once the view exists, so setReservation can come before or after those
 * steps. Whether the reservation is new decides between loading nearby cars and asking the
 * presenter for trip news. Screen changes such as the address search, a new ride or the summary go
 * through the host activity as IReservationActivity.
 */
package com.sellarel.jlimomapprototype.fragment.reservation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.model.LatLng;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.IFOPActivity;
import com.sellarel.jlimomapprototype.activity.reservation.IReservationActivity;
import com.sellarel.jlimomapprototype.activity.reservation.PaymentOptionsCallback_v2;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.dialog.MessageDialog;
import com.sellarel.jlimomapprototype.dialog.QuestionYesNoDlg;
import com.sellarel.jlimomapprototype.fragment.BackButtonEventHandler;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.database.obj.PaymentObj;
import com.sellarel.jlimomapprototype.utils.reservation.ReservationUtils;
import com.sellarel.jlimomapprototype.view.LSReservationActionButton;
import com.sellarel.jlimomapprototype.view.TrTextView;
import com.sellarel.jlimomapprototype.view.addressbar.AddressItemView;
import com.sellarel.jlimomapprototype.view.driverpanel.IDriverPanel;
import com.sellarel.jlimomapprototype.view.mainscreen.mapview.MobileMapView3;
import com.sellarel.jlimomapprototype.view.movingpanelviews.BookingPanelView;
import com.sellarel.ws.obj.Ws_Address;
import com.sellarel.ws.obj.Ws_MiscCharge;
import com.sellarel.ws.obj.car.Ws_CarInfo;
import com.sellarel.ws.obj.car.Ws_CarInfoExt;
import com.sellarel.ws.obj.job.Ws_JobObj;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;

/**
 * The main screen's map with the booking panel: the reservation being made or followed. A new
 * reservation shows the cars near its pick-up (or the device) with the nearest car's ETA; a
 * reservation sent to the dispatch shows its status, its driver and car, and its pick-up or
 * drop-off marker.
 */
public class ReservationMapFragment extends Fragment implements BackButtonEventHandler, ReservationMapFragmentContract.View, BookingPanelView.BookingPanelCallback {
    public static final String TAG = ReservationMapFragment.class.getSimpleName();

    /**
     * The host of the map fragment.
     */
    public interface ReservationFragmentNewUICallback {
    }

    /**
     * Set by the injection in onAttach and null before it, which is why setReservation and
     * checkForActiveRides test it for null.
     */
    @Inject
    ReservationMapFragmentContract.Presenter presenter;

    /**
     * May stay null until setReservation; requestCar, accountRequirementsFilled and
     * pickUpOrDeviceLocation read it without a null test, so it must be set before they run.
     */
    private Reservation reservation;
    /**
     * Scoped to this fragment, so it outlives configuration changes; it is asked, by job id,
     * whether the cash popup was shown before.
     */
    private ReservationMapViewModel viewModel;
    private MobileMapView3 mapView;
    private TrTextView etaPin;
    private TrTextView statusView;
    private IDriverPanel driverPanel;
    /**
     * The mode last asked for; showSingleCar compares against it so the cars on the map are
     * cleared only when the mode flips.
     */
    private boolean showSingleCar;
    private BookingPanelView bookingPanel;

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection runs before super.onAttach so the presenter exists for the next line and for
        // every later lifecycle call.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
        // Hands over a reservation set before attach; null if none was set yet.
        presenter.setReservation(reservation);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this).get(ReservationMapViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_reservation_map, container, false);
        mapView = root.findViewById(R.id.reservation_map_view);
        etaPin = root.findViewById(R.id.reservation_map_eta_pin);
        statusView = root.findViewById(R.id.reservation_map_status);
        driverPanel = root.findViewById(R.id.reservation_driver_panel);
        bookingPanel = root.findViewById(R.id.reservation_booking_panel);
        // The fragment receives the panel's address-search and action-button events.
        bookingPanel.setBookingPanelCallback(this);
        // A reservation set before the view existed reaches the panel here; a later one reaches it
        // through setReservation.
        if (reservation != null) {
            bookingPanel.setReservation(reservation);
        }
        // The map view gets create, resume, pause and destroy from this fragment's matching
        // lifecycle methods, in that order.
        mapView.onCreate(savedInstanceState);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        presenter.onResume();
        // Refreshes the payment shown on the panel each time the screen comes back.
        bookingPanel.showPayment();
        // A new reservation reloads nearby cars on every resume, because the car positions and the
        // pick-up may have changed while paused.
        if (ReservationUtils.isNewReservation(reservation)) {
            showCarsNearPickUp();
        }
    }

    @Override
    public void onPause() {
        // The presenter stops before the map pauses, the reverse of onResume.
        presenter.onPause();
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }

    /**
     * Safe to call at any point of the lifecycle: each receiver that does not exist yet is skipped
     * and picks the reservation up later in onAttach or onCreateView.
     */
    public void setReservation(Reservation reservation) {
        this.reservation = reservation;
        if (presenter != null) {
            presenter.setReservation(reservation);
        }
        if (bookingPanel != null) {
            bookingPanel.setReservation(reservation);
        }
    }

    public void setRideFromTheList(boolean fromTheList) {
    }

    public void disableDialogForNewActivityOnLongPause(boolean disable) {
    }

    public void openPaymentDialog() {
        bookingPanel.openPaymentChoice();
    }

    /**
     * A new reservation loads the cars near its pick-up; one sent to the dispatch is asked for
     * news at once.
     */
    public void refreshReservation() {
        // Before the fragment is resumed, the map and views may not be ready; a new reservation's
        // cars are loaded in onResume anyway.
        if (!isResumed()) {
            return;
        }
        if (ReservationUtils.isNewReservation(reservation)) {
            showCarsNearPickUp();
        } else {
            presenter.updateTripInfo();
        }
    }

    /**
     * The presenter gets the location before the car request so both use the same point; the
     * location can be null, and setMapViewAnchorPoint then leaves the camera where it is.
     */
    private void showCarsNearPickUp() {
        Location location = pickUpOrDeviceLocation();
        presenter.setCurrentLocation(location);
        setMapViewAnchorPoint(location);
        presenter.showCarsForLocation(location);
    }

    public void pushAddressFromAutocompleteView(Ws_Address address) {
        // The address goes to whichever address item the bar is editing, so it lands on the
        // pick-up or the drop-off the search was opened for.
        bookingPanel.getAddressBar().setAddress(bookingPanel.getAddressBar().getEditingType(), address);
    }

    /**
     * The address the address search picked, with its search session's figures (in the same
     * JSON), which the service logs.
     */
    public void pushAddressFromAutocompleteView(Ws_Address address, String json) {
        pushAddressFromAutocompleteView(address);
        // Gson fills AutocompleteSession by field name, so the JSON keys must match its fields
        // exactly.
        AutocompleteSession session = GsonUtils.fromJson(json, AutocompleteSession.class);
        // The address text, the search place id and the building are passed together so the
        // presenter can log the whole session.
        presenter.onAutocompleteLogReady(session.sessionId, session.keyStrokes, session.characters, session.startTime,
                address.getAddress(), session.placeId, address.getBuilding());
    }

    /**
     * What the address search counts in a session.
     */
    private static class AutocompleteSession {
        String sessionId;
        int keyStrokes;
        int characters;
        long startTime;
        String placeId;
    }

    public void setMiscChargesSelected(List<Ws_MiscCharge> selected, boolean forSaveDialog) {
        bookingPanel.setMiscChargesSelected(selected);
    }

    // --- BookingPanelView.BookingPanelCallback: addresses are looked up on the address-search screen ---

    @Override
    public void onAddressSearch(AddressItemView.AddressItemType type, String text) {
        // The item type and the typed text are not used; when the host is not an
        // IReservationActivity, nothing happens.
        if (getActivity() instanceof IReservationActivity) {
            ((IReservationActivity) getActivity()).openAutocompleteWebView();
        }
    }

    @Override
    public void onActionButtonClicked(Reservation reservation, LSReservationActionButton.ActionButtonType type) {
        // Only these three button types are handled; any other type does nothing.
        if (type == LSReservationActionButton.ActionButtonType.NEW_RIDE && getActivity() instanceof IReservationActivity) {
            ((IReservationActivity) getActivity()).resetReservation();
        } else if (type == LSReservationActionButton.ActionButtonType.REQUEST_CAR) {
            requestCar();
        } else if (type == LSReservationActionButton.ActionButtonType.CANCEL_RIDE) {
            // Cancelling needs a Yes; the reservation cancelled is the one the panel passed in,
            // not the field.
            new QuestionYesNoDlg(getContext()).show("Cancel Ride", "Do you want to cancel this ride?", new QuestionYesNoDlg.Callback() {
                @Override
                public void onYes() {
                    presenter.cancelRide(reservation);
                }
            });
        }
    }

    /**
     * Sends the trip once a profile is on the device and the charge account has all it asks for
     * with a ride; else its requirements page comes first and the request goes on after it.
     */
    private void requestCar() {
        // The cast needs the host to implement IReservationActivity, else a ClassCastException is
        // thrown.
        IReservationActivity activity = (IReservationActivity) requireActivity();
        int custId = AppState.getCurrentProfile(requireContext(), false).getCustId();
        // A customer id of zero or below is taken as no profile on the device.
        if (custId <= 0) {
            activity.handleNoProfileOnDevice();
        } else if (reservation.getAccountDisplayId() != null && !accountRequirementsFilled(custId)) {
            activity.showAccountRequirementsPage(reservation.getAccountDisplayId(), true, new PaymentOptionsCallback_v2() {
                @Override
                public void onAccountRequirementsSelected(Ws_MobileAccount account, PaymentObj paymentObj, boolean continueRequestingCar) {
                    if (continueRequestingCar) {
                        // The request starts over, so the profile and the account are checked
                        // again; if a required value is still empty, the requirements page shows
                        // again.
                        requestCar();
                    }
                }

                @Override
                public void onFOPActivityBack(IFOPActivity.FOPActivityMode mode) {
                }
            });
        } else {
            presenter.requestCar(reservation);
        }
    }

    /**
     * Whether the stored charge account has a value for each requirement it must have.
     */
    private boolean accountRequirementsFilled(int custId) {
        // The stored account is found by customer id and the reservation's account display id.
        PaymentObj account = new DbProvider(requireContext()).getPaymentAcct(custId, reservation.getAccountDisplayId(), null);
        // A missing row or a row without JSON counts as filled, because the loop below never runs.
        Ws_MobileAccount mobileAccount = account == null || account.getJsonObj() == null ? null : GsonUtils.fromJson(account.getJsonObj(), Ws_MobileAccount.class);
        if (mobileAccount != null && mobileAccount.getReqs() != null) {
            for (Ws_MobileAccount.Req req : mobileAccount.getReqs()) {
                // A value of only spaces counts as empty: a required value "  " trims to "" and
                // makes the result false.
                if (req.isRequired() && (req.getValue() == null || req.getValue().trim().isEmpty())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Clears the map of the ride shown before and shows the reservation.
     */
    public void resetReservationFragmentUI(Reservation reservation) {
        // The reservation is stored first so refreshReservation works on the new one.
        setReservation(reservation);
        // Before the view exists, only the reservation is stored; onCreateView and onResume show
        // it later.
        if (mapView != null) {
            mapView.removeCars();
            mapView.removeMarker();
            ((View) driverPanel).setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            refreshReservation();
        }
    }

    /**
     * A ride sent to the dispatch is fetched from the service, as it holds it now (once the
     * fragment is attached).
     */
    public void checkForActiveRides(Reservation reservation) {
        // Only a reservation the dispatch knows (job id above 0, not new) is fetched, and only
        // after attach, when the presenter exists.
        if (presenter != null && reservation != null && reservation.getJobId() > 0 && !ReservationUtils.isNewReservation(reservation)) {
            presenter.fetchReservation(DeviceUtils.getDeviceId(getContext()), reservation.getJobId(), reservation.getCustId());
        }
    }

    @Override
    public boolean onBackButton() {
        // The presenter decides whether Back is consumed by this screen.
        return presenter.onBackButtonPressed();
    }

    /**
     * The pick-up when it has a place, else the device's last known place (null when none).
     */
    @SuppressLint("MissingPermission")
    private Location pickUpOrDeviceLocation() {
        Ws_Address pickUp = reservation.getPUAddress();
        // A pick-up with both latitude and longitude 0 counts as having no place.
        if (pickUp != null && (pickUp.getLat() != 0 || pickUp.getLon() != 0)) {
            Location location = new Location("pick-up");
            location.setLatitude(pickUp.getLat());
            location.setLongitude(pickUp.getLon());
            return location;
        }
        // The GPS fix is tried first and the network fix second; when both are null, null is
        // returned.
        LocationManager locationManager = (LocationManager) requireContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    // --- ReservationMapFragmentContract.View ---

    /**
     * The map alone chooses the pick-up on this screen.
     */
    @Override
    public boolean isAddressBarStateEditMap() {
        return true;
    }

    @Override
    public boolean isAddressBarEditPickUpAddressItem() {
        // Fixed like the method above: the pick-up is always the address being chosen.
        return true;
    }

    @Override
    public void setMapViewAnchorPoint(Location location) {
        if (location != null) {
            mapView.moveCamera(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public void showSingleCar(boolean single) {
        // Switching, for example from nearby cars (false) to the serving car (true), removes the
        // old markers before new ones are drawn.
        if (single != showSingleCar) {
            mapView.removeCars();
        }
        showSingleCar = single;
    }

    @Override
    public void animateCars(List<Ws_CarInfo> cars) {
        mapView.animateCars(cars);
    }

    @Override
    public void setEtaToPin(int eta) {
        // Any negative ETA shows the no-cars text; 4 shows "4 min".
        if (eta < 0) {
            etaPin.setTrText("No cars nearby");
        } else {
            etaPin.setFormatTrText("%d min", eta);
        }
    }

    @Override
    public void reservationStatusChanged(Reservation.ReservationStatus oldStatus, Reservation.ReservationStatus newStatus) {
        // The enum name becomes a label: DROPPED_OFF gives "dropped off", then the first letter is
        // raised to give "Dropped off"; Locale.US keeps the lowercasing the same on every device.
        String status = newStatus.name().replace('_', ' ').toLowerCase(Locale.US);
        statusView.setTrText(Character.toUpperCase(status.charAt(0)) + status.substring(1));
        statusView.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateReservation(Ws_JobObj jobObj) {
        // The service's job replaces the reservation in the host and on this screen;
        // resetReservationFragmentUI then asks the presenter for trip news, as the job is no
        // longer new.
        Reservation updated = new Reservation(jobObj);
        if (getActivity() instanceof IReservationActivity) {
            ((IReservationActivity) getActivity()).setReservation(updated, false);
        }
        resetReservationFragmentUI(updated);
    }

    /**
     * Shows the car serving the ride with its driver, then the marker of where it goes next; a
     * ride paid in cash that ended tells once to pay the driver.
     */
    @Override
    public void onReservationInfoUpdate(Reservation reservation) {
        // No old status is passed; only the new one is shown.
        reservationStatusChanged(null, reservation.getStatus());
        Ws_CarInfoExt car = reservation.getJobInfo() == null ? null : reservation.getJobInfo().getCarInfo();
        ((View) driverPanel).setVisibility(car == null ? View.GONE : View.VISIBLE);
        // With no car assigned, the driver panel stays hidden and the map keeps its cars.
        if (car != null) {
            driverPanel.setData(car);
            driverPanel.setDriverPicture(reservation);
            driverPanel.setETAToShow(car.getETA() == 9999999 ? -1 : car.getETA());
            // Switching to single-car mode clears the nearby cars before the serving car is drawn.
            showSingleCar(true);
            mapView.animateCars(Collections.singletonList(car));
        }
        // After the car, the presenter decides which marker and ETA to draw next.
        presenter.showEta();
        // All four conditions must hold; the view model is asked per job so the cash popup appears
        // only once for a given ride.
        if (reservation.getStatus() == Reservation.ReservationStatus.DROPPED_OFF && reservation.getPayment() != null
                && PaymentUtils.isCash(reservation.getPayment().getType())
                && !viewModel.showedCashPopupBefore(reservation.getJobId())) {
            new MessageDialog(getContext()).show("Cash payment", "Please pay the driver in cash");
        }
        // A dropped-off ride opens the summary whether or not the cash popup appeared.
        if (reservation.getStatus() == Reservation.ReservationStatus.DROPPED_OFF && getActivity() instanceof IReservationActivity) {
            ((IReservationActivity) getActivity()).openSummary(reservation);
        }
    }

    /**
     * Keep looking needs nothing more (the presenter marked the time); Cancel Ride cancels the job.
     */
    @Override
    public void askToProlangateReservation() {
        new QuestionYesNoDlg(getContext()).show("No driver yet", "We are still looking for a driver for your ride",
                false, "Keep Looking", "Cancel Ride", new QuestionYesNoDlg.Callback() {
                    @Override
                    public void onNo() {
                        presenter.cancelRide(reservation);
                    }
                });
    }

    @Override
    public void drawMarkerOnMap(LatLng latLng, MobileMapView3.MapMarkerType type, int eta) {
        mapView.drawMarker(latLng, type, eta);
    }

    @Override
    public void showProgress(boolean show) {
        // The cast needs the host to implement IReservationActivity.
        IReservationActivity activity = (IReservationActivity) requireActivity();
        if (show) {
            activity.showProgress();
        } else {
            activity.hideProgress();
        }
        // The same flag blocks the child views while progress shows and unblocks them when it
        // hides.
        activity.blockChildViews(show, true, false);
    }

    @Override
    public void showError(String message) {
        ((IReservationActivity) requireActivity()).showMessage("Error", message);
    }
}
