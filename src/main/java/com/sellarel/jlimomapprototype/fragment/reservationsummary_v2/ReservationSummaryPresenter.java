/*
 * Loads one reservation for a signed-in user and pushes each part of it to the summary view: time,
 * addresses and stops, driver, map, coupon, payment, fare, rating and car class. init tries
 * fetchReservation first and, only if that errors, builds a Reservation from a remotely fetched
 * job object; either way processReservationDetails stores it in the reservation field and redraws.
 * The click and rating handlers then read that field, and onFareInfoIconClicked,
 * reorderRideWithAddress and onRideRateSelected dereference it without a null check, so they
 * expect a load to have finished. Background work subscribes on io or computation schedulers,
 * delivers on the main thread and is tracked in one CompositeDisposable cleared in onDestroy.
 */
package com.sellarel.jlimomapprototype.fragment.reservationsummary_v2;

import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.data.AppLocalDataSource;
import com.sellarel.jlimomapprototype.data.LocationsDataSource;
import com.sellarel.jlimomapprototype.data.ReservationDataSource;
import com.sellarel.jlimomapprototype.data.UserDataSource;
import com.sellarel.jlimomapprototype.utils.Logger;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.jlimomapprototype.utils.StringUtils;
import com.sellarel.jlimomapprototype.utils.database.obj.CarClassObj;
import com.sellarel.jlimomapprototype.utils.reservation.ReservationUtils;
import com.sellarel.ws.obj.Ws_Address;
import com.sellarel.ws.obj.Ws_Fare;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

public class ReservationSummaryPresenter implements ReservationSummaryFragmentContract.Presenter {
    public static final String TAG = ReservationSummaryPresenter.class.getCanonicalName();

    public enum PaymentType {
        CreditCard, Account, Cash, NONE
    }

    private final ReservationSummaryFragmentContract.View view;
    private final ReservationDataSource reservationDataSource;
    private final UserDataSource userDataSource;
    private final LocationsDataSource locationsDataSource;
    private final AppLocalDataSource appLocalDataSource;
    /**
     * Holds every subscription started here, including the nested remote fallback and the rating
     * request, so one clear in onDestroy stops all pending deliveries to the view.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Null until the first processReservationDetails call; replaced on each later call, including
     * after a successful rating.
     */
    private Reservation reservation = null;

    @Inject
    public ReservationSummaryPresenter(ReservationSummaryFragmentContract.View view,
                                       ReservationDataSource reservationDataSource,
                                       AppLocalDataSource appLocalDataSource,
                                       UserDataSource userDataSource,
                                       LocationsDataSource locationsDataSource) {
        this.view = view;
        this.reservationDataSource = reservationDataSource;
        this.appLocalDataSource = appLocalDataSource;
        this.userDataSource = userDataSource;
        this.locationsDataSource = locationsDataSource;
    }


    @Override
    public void init(ReservationSummaryFragment.ReservationSummaryFragmentArgs args) {
        // Without a user profile nothing is fetched and the view stays unfilled. The fallback
        // subscription is added to the same container from inside the error handler, so it is
        // cleared with the rest; if both fetches fail the error is only logged.
        if (userDataSource.fetchUserProfile() != null) {
            // load the reservation locally, fall back to the remote job object on failure
            compositeDisposable.add(reservationDataSource.fetchReservation(args.reservationId, args.customerId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::processReservationDetails,
                    throwable -> compositeDisposable.add(reservationDataSource.fetchJobObjRemotely(appLocalDataSource.getDeviceId(),
                                args.customerId,
                                args.reservationId)
                                .subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(jobObj -> processReservationDetails(new Reservation(jobObj)),
                                        error -> Logger.print(TAG, "can not fetch reservation object"))))
            );
        }
    }

    /**
     * Called from init and again after rating, so every view call here must tolerate repeating.
     * The field is set first so handlers see the newest reservation.
     */
    public void processReservationDetails(final Reservation reservation) {
        this.reservation = reservation;

        // A missing request time is shown as the current moment.
        view.showReservationTime(reservation.getReqDatetime() == null ? new Date() : reservation.getReqDatetime());
        view.showPassengers(reservation.getPassengers());
        view.showLuggage(reservation.getLuggage());
        view.showPickUpAddress(reservation.getPUAddress().getAddress());


        try {
            // An empty or as-directed drop-off shows "As Directed" and offers the ride-back
            // button; if reading the drop-off throws, the text is the same but the button is not
            // offered.
            if (StringUtils.isNullOrEmpty(reservation.getDOAddress().getAddress()) || reservation.getDOAddress().isAsDirected()) {
                view.showDropOffAddress("As Directed");
                view.showReorderRideBackButton(true);
            } else {
                view.showDropOffAddress(reservation.getDOAddress().getAddress());
            }
        } catch (Throwable ignore) {
            view.showDropOffAddress("As Directed");
        }

        // Stops are shown only when the list has entries beyond two: with 3 entries index 1 is
        // stop 1; with 4, indices 1 and 2 are stops 1 and 2; with 5, index 3 is never shown.
        if (reservation.getAddrList().size() > 2) {
            try {
                view.showStop1(reservation.getAddrList().get(1).getAddress());
            } catch (Throwable ignore) {
                view.showStop1(null);
            }
        }
        if (reservation.getAddrList().size() > 3) {
            try {
                view.showStop2(reservation.getAddrList().get(2).getAddress());
            } catch (Throwable ignore) {
                view.showStop2(null);
            }
        }

        // Driver info is skipped for cancelled rides; a missing job or car info is only logged.
        if (reservation.getStatus() != Reservation.ReservationStatus.CANCELLED) {
            try {
                view.showDriverInfo(reservation.getJobInfo().getCarInfo());
            } catch (Throwable error) {
                Logger.print(TAG, "no car info to display");
            }
        }

        // The driver picture is requested whatever the status.
        Disposable disposable = reservationDataSource.fetchDriverPicture(reservation)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::showDriverPicture, error -> Logger.print(TAG, "can not load picture"));
        compositeDisposable.add(disposable);

        if (reservation.getStatus() != Reservation.ReservationStatus.CANCELLED) {
            // The map needs at least two addresses and either a real drop-off or at least one
            // stop: 2 entries with an as-directed drop-off give no map, while 3 entries give one
            // even when the drop-off is as directed.
            if (reservation.getAddrList().size() > 1 && (!reservation.getDOAddress().isAsDirected() || reservation.getAddrList().size() > 2))
                compositeDisposable.add(locationsDataSource.fetchGoogleStaticMap(reservation)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(view::showStaticMap, error -> Logger.print(TAG, "can not load static map")));
        }

        // A coupon is shown only with a positive amount; its verification line is added only when
        // that text is non-empty.
        if (reservation.getCoupon() != null && reservation.getCoupon().getCouponAmt() > 0) {
            view.showCouponInfo(reservation.getCoupon());
            if (!StringUtils.isNullOrEmpty(reservation.getCoupon().getCouponVerification()))
                view.showCouponVerificationInfo(reservation.getCoupon());
        }

        if (ReservationUtils.hasValidPaymentType(reservation)) {
            // With an account, the account name is always shown; a pure account payment shows
            // nothing more, cash adds the cash label and icon, and any other type shows the first
            // 7 characters of the details plus an icon named after the type with ".png".
            if (ReservationUtils.hasAccountAsPaymentType(reservation)) {
                view.showAccountName(reservation.getAccountDisplayId());
                if (!PaymentUtils.isAccount(reservation.getPayment().getType())) { //if not just a FOP account, and if is cash, then show some other stuff
                    if (PaymentUtils.isCash(reservation.getPayment().getType())) {
                        view.showPaymentName("Cash");
                        view.showCashIcon(true);
                    } else {
                        // Empty details show as an empty name rather than being cut.
                        view.showPaymentName(StringUtils.isNullOrEmpty(reservation.getPayment().getDetails()) ? "" : StringUtils.getFirstNumOfSymbols(reservation.getPayment().getDetails(), 7));
                        view.showPaymentAccountIcon(reservation.getPayment().getType() + ".png");
                    }
                }

            } else { // no account: show the credit card or cash payment
                // Without an account, only a credit card shows card details; every other type is
                // shown as cash.
                if (PaymentUtils.isCreditCard(reservation.getPayment().getType())) {
                    view.showPaymentName(StringUtils.getFirstNumOfSymbols(reservation.getPayment().getDetails(), 7));
                    view.showPaymentAccountIcon(reservation.getPayment().getType() + ".png");
                } else {
                    view.showCashIcon(true);
                    view.showPaymentName("Cash");
                }
            }
        }

        Ws_Fare fare = reservation.getFare();
        // A missing fare counts as zero, which hides the amount and the details button.
        double farePrice = 0.0;
        if (fare != null) {
            farePrice = fare.getTotal();
        }
        if (farePrice > 0 && reservation.getStatus() != Reservation.ReservationStatus.CANCELLED) {
            if (appLocalDataSource.isLegend() && reservation.isFOPCompanyAcct()) {
                // Legend builds with a company account show a fixed 1.00 and no details button.
                // Amounts use the default locale, so 42.5 shows as "$42.50" or with a comma
                // separator in comma-decimal locales.
                view.showFareAmount("$" + String.format(Locale.getDefault(), "%.2f", 1f));
                view.showFareDetailsButton(false);
            } else {
                view.showFareDetailsButton(true);
                view.showFareAmount("$" + String.format(Locale.getDefault(), "%.2f", farePrice));
            }
        } else {
            view.showFareDetailsButton(false);
            view.showFareAmount(null);
        }


        // Unrated active rides get the rating input, rated active rides show their rating, and
        // cancelled rides show neither.
        if (!reservation.isRated() && reservation.getStatus() != Reservation.ReservationStatus.CANCELLED) {
            view.showRateRideView(reservation);
        } else if (reservation.getStatus() != Reservation.ReservationStatus.CANCELLED) {
            view.showReservationRating(reservation);
        }

        try {
            if (reservation.getCarClass() != null && reservation.getCarClass().getCarClass() != null) {
                // When the reservation's class has no icon, the locally cached classes for the
                // job's company are searched by class id; the first id match ends the loop and is
                // shown only if it has an icon. Any throwable here leaves the car class unshown.
                if (reservation.getCarClass().getCarClass().getIcon() == null) {
                    for (CarClassObj carClassObj : appLocalDataSource.fetchCarClasses(reservation.getJobObj().getCompId())) {
                        if (carClassObj.getCarClass().getCarClassId().equals(reservation.getCarClass().getCarClass().getCarClassId())) {
                            if (carClassObj.getCarClass().getIcon() != null) {
                                view.showSelectedCarClass(carClassObj.getCarClass());
                            }
                            break;
                        }

                    }
                } else {
                    view.showSelectedCarClass(reservation.getCarClass().getCarClass());
                }
            }
        } catch (Throwable ignore) {
        }
    }


    @Override
    public void onFareInfoIconClicked() {
        Ws_Fare fare = reservation.getFare();
        // Mirrors the conditions under which processReservationDetails shows the details button,
        // so the description opens only when that button was offered.
        if (reservation.getStatus() != Reservation.ReservationStatus.CANCELLED && fare != null && fare.getTotal() > 0) {
            if (!appLocalDataSource.isLegend() || !reservation.isFOPCompanyAcct()) {
                if (reservation.getCoupon() != null && reservation.getCoupon().getCouponAmt() > 0) {
                    // Writes the positive coupon amount onto the fare before it is passed to the
                    // view.
                    fare.setCouponAmount(reservation.getCoupon().getCouponAmt());
                }

                view.showFareDescription(fare, reservation.isRated());

            }
        }
    }

    @Override
    public void onReorderRideClicked() {
        // -1 is passed on unchanged when there is no job object.
        int jobId = -1;
        if (reservation != null && reservation.getJobObj() != null) jobId = reservation.getJobId();
        view.startReorderRideProcess(jobId);

    }

    @Override
    public void onReorderRideBackClicked() {
        if (reservation != null && reservation.getAddrList() != null && reservation.getDOAddress() != null) {
            // An airport drop-off opens a dialog instead of reordering at once; any other drop-off
            // reorders directly.
            if (reservation.getDOAddress().isAirport()) {
                //ask for new drop off address
                view.showDialogForReorderRideBackIfPickUpAddressIsAirport(reservation);
            } else {
                reorderRideNewUI(reservation);
            }
        }
    }

    @Override
    public void reorderRideWithAddress(Ws_Address address) {
        // A null address does nothing; otherwise the stored reservation's drop-off is overwritten
        // before the reorder starts.
        if (address != null) {
            reservation.setDOAddress(address);
            reorderRideNewUI(reservation);
        }
    }

    @Override
    public void onRideRateSelected(int newRating, String comment, Double gratuityAmount, double gratuityPercentage) {
        try {
            // rateTrip takes the percentage before the amount, the reverse of this method's
            // parameters. On success the rated reservation is saved locally and fully redrawn,
            // which swaps the rating input for the rating; exceptions thrown while building the
            // request are dropped without feedback.
            Disposable disposable = reservationDataSource
                    .rateTrip(reservation, newRating, comment, gratuityPercentage, gratuityAmount)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ratedReservation -> {
                                appLocalDataSource.saveReservation(ratedReservation);
                                processReservationDetails(ratedReservation);
                            },
                            error -> view.showError("Can not rate ride")
                    );
            compositeDisposable.add(disposable);
        } catch (Exception ex) {
        }
    }

    /**
     * Same -1 rule as onReorderRideClicked, but starts the ride-back flow.
     */
    private void reorderRideNewUI(Reservation reservation2ReOrder) {
        int jobId = -1;
        if (reservation2ReOrder != null && reservation2ReOrder.getJobObj() != null)
            jobId = reservation2ReOrder.getJobId();

        view.startReorderRideBackProcess(jobId);

    }

    @Override
    public void onPause() {
        // In-flight fetches, the remote fallback and the rating request run on while paused, as
        // onResume could not restart them; they are disposed when the screen is destroyed.
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        // clear disposes all tracked subscriptions but leaves the container usable for later adds.
        compositeDisposable.clear();
    }

    @Override
    public boolean onBackButtonPressed() {
        // Returning false means the presenter does not take over the back press.
        return false;
    }


}
