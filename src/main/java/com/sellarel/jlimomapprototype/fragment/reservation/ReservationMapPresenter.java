/*
 * Drives the reservation map screen. For a new reservation it passes nearby cars from the car
 * loader to the map and asks for an ETA from the current location. Once a reservation is past NEW
 * it polls job info every ten seconds between onResume and onPause, tracks driver or car changes
 * so the driver picture is fetched again, saves the reservation, pushes it to the view, and asks
 * to prolong a reservation left looking for a driver too long. It also logs place-autocomplete
 * sessions and sends request and cancel calls, whose returned job is saved and shown, with every
 * subscription held in one composite cleared on pause.
 */
package com.sellarel.jlimomapprototype.fragment.reservation;

import android.location.Location;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;
import com.sellarel.jlimomapprototype.activity.joblist.JobListPresenter;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation.ReservationStatus;
import com.sellarel.jlimomapprototype.data.AppLocalDataSource;
import com.sellarel.jlimomapprototype.data.ApplicationDataSource;
import com.sellarel.jlimomapprototype.data.LocationsDataSource;
import com.sellarel.jlimomapprototype.data.ReservationDataSource;
import com.sellarel.jlimomapprototype.data.UserDataSource;
import com.sellarel.jlimomapprototype.utils.Logger;
import com.sellarel.jlimomapprototype.utils.carloader_2.CarLoaderServiceImpl;
import com.sellarel.jlimomapprototype.utils.reservation.ReservationUtils;
import com.sellarel.jlimomapprototype.view.mainscreen.mapview.MobileMapView3;
import com.sellarel.ws.obj.Ws_ETAMatrixResult;
import com.sellarel.ws.obj.Ws_InitParam;
import com.sellarel.ws.obj.car.Ws_CarInfo;
import com.sellarel.ws.obj.geo.PlacesSessionObj;
import com.sellarel.ws.obj.job.Ws_JobInfo;
import com.sellarel.ws.obj.job.Ws_JobObj;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class ReservationMapPresenter implements ReservationMapFragmentContract.Presenter {

    private static final String TAG = ReservationMapPresenter.class.getSimpleName();
    /**
     * Seconds between job-info polls. The interval's first tick comes only after one full period,
     * which is why onResume also polls once directly.
     */
    private static final int RESERVATION_OBSERVE_UPDATES_INTERVAL_SECONDS = 10;

    private ReservationMapFragmentContract.View view;
    private final ReservationDataSource reservationDataSource;
    private final LocationsDataSource locationsDataSource;
    private final UserDataSource userDataSource;
    private final AppLocalDataSource appLocalDataSource;
    private final CarLoaderServiceImpl carLoaderService;
    private final ApplicationDataSource applicationDataSource;

    /**
     * Set by setReservation and may stay null; each use checks for null or goes through
     * ReservationUtils.
     */
    private Reservation reservation = null;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Each of these three fields keeps the latest subscription of its kind. Removing the old one
     * from the composite also disposes it, so a stale result cannot arrive after a newer request.
     */
    private Disposable monitorReservationDisposable = null;
    private Disposable fetchJobInfoDisposable = null;
    private Disposable etaMatrixDisposable = null;

    /**
     * Last driver display id and car id seen in polled job info. A change in either clears the
     * cached driver picture and resets its fetch count.
     */
    private String prevDriverDspId = null;
    private String prevCarId = null;
    /**
     * Created without a looper, so it posts to the looper of the thread that builds the presenter.
     * The car consumer and updateUI use it to leave background threads before touching the view.
     */
    private final Handler handler = new Handler();
    private final Ws_InitParam initParam;
    private Location currentLocation;
    /**
     * Stays true until the car consumer handles its first batch; after that the consumer only
     * animates cars and stores them.
     */
    private boolean showEta = true;
    /**
     * Last car batch accepted by the car consumer, reused by showEta when no marker ETA applies.
     */
    private List<Ws_CarInfo> carInfoList;
    /**
     * Seconds a reservation may stay looking for a driver before the view is asked to prolong it.
     * A value of zero or less turns the prompt off.
     */
    private long timeoutReservationInterval;

    @SuppressWarnings({"ResultOfMethodCallIgnored", "RedundantSuppression"})
    @Inject
    public ReservationMapPresenter(ReservationMapFragmentContract.View view,
                                   ReservationDataSource reservationDataSource,
                                   CarLoaderServiceImpl carLoaderService,
                                   LocationsDataSource locationsDataSource,
                                   AppLocalDataSource appLocalDataSource,
                                   UserDataSource userDataSource,
                                   ApplicationDataSource applicationDataSource,
                                   Ws_InitParam initParam) {
        this.view = view;
        this.reservationDataSource = reservationDataSource;
        this.locationsDataSource = locationsDataSource;
        this.userDataSource = userDataSource;
        this.appLocalDataSource = appLocalDataSource;
        this.carLoaderService = carLoaderService;
        this.applicationDataSource = applicationDataSource;
        this.initParam = initParam;
        timeoutReservationInterval = initParam.getNoDriverTimeoutSeconds();

        carLoaderService.setRadius(20d);
        carLoaderService.setLoadAffiliateCars(initParam.isAskForAffiliateCars());
        // The delay is given in seconds and passed in milliseconds, so 5 seconds becomes 5000.
        carLoaderService.setUpdateInterval(initParam.getCarUpdateDelaySec() * 1000);
        carLoaderService.setClosesCarsConsumer(carInfos ->
                handler.post(() -> {
                        // Cars are handled only while the reservation is new and the address bar
                        // is editing the pickup item on the map. Batches that arrive at other
                        // times are dropped and not kept in carInfoList.
                        if (ReservationUtils.isNewReservation(reservation)
                                && view.isAddressBarStateEditMap()
                                && view.isAddressBarEditPickUpAddressItem()) {
                            if (currentLocation != null) {
                                view.setMapViewAnchorPoint(currentLocation);
                            }
                            view.showSingleCar(false);
                            view.animateCars(carInfos);
                            carInfoList = carInfos;
                            if (showEta) {
                                processETA(currentLocation, carInfos);
                            }
                            showEta = false;
                        }
                    })
        );

        // Payment options are fetched only in this mode, and the result is discarded while errors
        // are only logged. The subscription is held in the composite, so onPause cancels it.
        if (appLocalDataSource.isAccessARide()) {
            compositeDisposable.add(userDataSource.fetchUserPaymentOptions()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation())
                    .doOnError(throwable -> Logger.print(TAG, "can not update payments for this user"))
                    .doOnComplete(() -> Logger.print(TAG, "payments for user has been successfully updated"))
                    .subscribe(stringListMap -> {
                    }, throwable -> Logger.print(TAG, "can not fetch payments by customer id")));
        }
    }

    /**
     * Sends the smallest car ETA to the pin. It sends -1 when there is no location, no cars, an
     * empty result or an error.
     */
    private void processETA(Location currentLocation, List<Ws_CarInfo> carInfos) {
        if (currentLocation != null && carInfos != null && !carInfos.isEmpty()) {

            // Removing the previous request from the composite disposes it, so an older matrix
            // answer cannot overwrite a newer one.
            if (etaMatrixDisposable != null && !etaMatrixDisposable.isDisposed()) {
                compositeDisposable.remove(etaMatrixDisposable);
            }

            etaMatrixDisposable = locationsDataSource
                    .getEtaMatrix(currentLocation, carInfos, initParam.isUseSellarelForDistanceMatrix())
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ws_etaMatrixResult -> {
                        // Starts from 9999999 and keeps the minimum, so times 7, 3 and 12 give 3.
                        // If no entry is below the start value, -1 is sent.
                        int resEta = 9999999;
                        if (ws_etaMatrixResult.getCarETAList() != null && !ws_etaMatrixResult.getCarETAList().isEmpty()) {
                            for (Ws_ETAMatrixResult.Ws_CarETA ws_carETA : ws_etaMatrixResult.getCarETAList()) {
                                if (ws_carETA.getTimeMin() < resEta) {
                                    resEta = ws_carETA.getTimeMin();
                                }
                            }
                        }
                        view.setEtaToPin(resEta == 9999999 ? -1 : resEta);
                    }, throwable -> view.setEtaToPin(-1));
            compositeDisposable.add(etaMatrixDisposable);
        } else {
            view.setEtaToPin(-1);
            Logger.print(TAG, "setEta() - skip eta call");
        }
    }

    @Override
    public void setReservation(Reservation reservation) {
        // The view listener is registered before the field is set. A null reservation is stored
        // without a listener, and polling and car loading then do nothing.
        if (reservation != null) {
            reservation.addReservationStatusListener(view::reservationStatusChanged);
        }
        this.reservation = reservation;
    }

    @Override
    public void onResume() {
        // Polls once right away, since the interval's first tick comes only after ten seconds.
        observeReservationUpdates();
        // The previous monitor is removed, and so disposed, so repeated resumes leave only one
        // interval running.
        if (monitorReservationDisposable != null) {
            compositeDisposable.remove(monitorReservationDisposable);
        }
        monitorReservationDisposable = Observable.interval(RESERVATION_OBSERVE_UPDATES_INTERVAL_SECONDS, TimeUnit.SECONDS)
                .doOnError(throwable -> Logger.print(TAG, "can not run reservation monitor action im " +
                        "presenter"))
                .doOnDispose(() -> Logger.print(TAG, "monitorReservationDisposable has been disposed"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> observeReservationUpdates(), throwable -> Logger.print(TAG, "can not run reservation " +
                        "monitor act" +
                        " ion im " +
                        "presenter"));
        compositeDisposable.add(monitorReservationDisposable);
    }

    @Override
    public void onPause() {
        // Stops car loading and disposes every subscription, including the monitor and any ETA,
        // job-info or picture requests.
        carLoaderService.disposeCarLoaderService();
        compositeDisposable.clear();
    }

    private void observeReservationUpdates() {
        // Nothing is polled for a missing reservation, an unknown status or a NEW one.
        if (reservation == null || reservation.getStatus() == null ||
                reservation.getStatus() == ReservationStatus.NEW)
            return;

        // Cancels a fetch that is still running, so overlapping polls do not both deliver.
        if (fetchJobInfoDisposable != null) {
            compositeDisposable.remove(fetchJobInfoDisposable);
        }
        fetchJobInfoDisposable =
                reservationDataSource
                        .fetchReservationInfo(reservation, false)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(Schedulers.computation())
                        .doOnDispose(() -> Logger.print(TAG, "can not run reservation monitor action im " +
                                "presenter"))
                        .doOnError(throwable -> Logger.print(TAG, "can not run reservation monitor action im " +
                                "presenter"))
                        .subscribe(jobInfo -> {

                                    // Both ids stay null when the job info or its car info is
                                    // missing.
                                    String driverDSPID = null;
                                    String carId = null;

                                    if (jobInfo != null && jobInfo.getCarInfo() != null) {
                                        if (jobInfo.getCarInfo().getDrvrDsplId() != null) {
                                            driverDSPID = jobInfo.getCarInfo().getDrvrDsplId();
                                        }
                                        if (jobInfo.getCarInfo().getCarId() != null) {
                                            carId = jobInfo.getCarInfo().getCarId();
                                        }
                                    }

                                    // The driver id wins, and the car id is compared only when no
                                    // driver id is present. A new id clears the cached picture and
                                    // resets the fetch count to 0, so the new driver's picture is
                                    // fetched.
                                    if (driverDSPID != null) {
                                        if (prevDriverDspId == null || !prevDriverDspId.equals(driverDSPID)) {
                                            if (reservation.getDriverImage() != null) {
                                                reservation.setDriverImage(null);
                                            }
                                            reservation.setImageCallCount(0);
                                            prevDriverDspId = driverDSPID;
                                        }
                                    } else if (carId != null) {
                                        if (prevCarId == null || !prevCarId.equals(carId)) {
                                            if (reservation.getDriverImage() != null) {
                                                reservation.setDriverImage(null);
                                            }
                                            reservation.setImageCallCount(0);
                                            prevCarId = carId;
                                        }
                                    }

                                    // Saved after the identity check, so the cleared picture and
                                    // the reset count are stored too.
                                    reservationDataSource.saveReservation(reservation);

                                    if (jobInfo != null && jobInfo.getCarInfo() != null &&
                                            reservation.getDriverImage() == null) {
                                        // At most two picture fetches are made per driver or car.
                                        // A count of 0 fetches and becomes 1; after a failure the
                                        // next poll sees 1, fetches and becomes 2, and then no
                                        // more tries are made. A success sets 3, which also blocks
                                        // further fetches.
                                        if (reservation.getImageCallCount() < 2) {
                                            reservation.setImageCallCount(reservation.getImageCallCount() + 1);

                                            compositeDisposable.add(reservationDataSource.fetchDriverPicture(reservation)
                                                    .subscribeOn(Schedulers.computation())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(bitmap -> {
                                                        reservation.setImageCallCount(3);
                                                        reservation.setDriverImage(bitmap);
                                                        // Both branches update the UI again, so the view
                                                        // sees the new picture or its absence after the
                                                        // immediate update below.
                                                        updateUI(reservation, jobInfo);
                                                    }, throwable -> {
                                                        reservation.setDriverImage(null);
                                                        updateUI(reservation, jobInfo);
                                                    }));
                                        }
                                    }
                                    // Runs on a computation thread; updateUI posts to the handler
                                    // before it touches the view.
                                    updateUI(reservation, jobInfo);
                                },
                                throwable -> {
                                    Logger.print(TAG, "can not get job info in trip map presenter " +
                                            "from trip data source observable");
                                });
        compositeDisposable.add(fetchJobInfoDisposable);
    }

    @Override
    public void fetchReservation(String deviceId, int jobId, int custId) {
        compositeDisposable.add(
                reservationDataSource.fetchJobObjRemotely(deviceId, custId, jobId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ws_jobObj -> {
                            if (ws_jobObj != null) {
                                view.updateReservation(ws_jobObj);
                            }
                        }, throwable -> Logger.print(TAG, "can not fetch reservation")));
    }

    /**
     * Stores the job info into the reservation, refreshes the view and checks the prolong prompt,
     * all on the handler's thread.
     */
    private void updateUI(final Reservation reservation, final Ws_JobInfo info) {

        handler.post(() -> {
            reservationDataSource.updateReservation(reservation, info);

            view.onReservationInfoUpdate(reservation);

            // The prompt fires while the reservation is still looking for a driver and more than
            // the timeout has passed since the last prolongation time. With 120 seconds and a last
            // time 130000 ms ago, 130000 > 120000, so the view is asked. The call with true is
            // made only once this check passes.
            if (reservation != null &&
                    reservation.getStatus() == ReservationStatus.LOOKING_FOR_A_DRIVER &&
                    timeoutReservationInterval > 0 &&
                    (System.currentTimeMillis() - appLocalDataSource.getTimeOfLastProlongationRequest(reservation.getJobId(), false) >
                            timeoutReservationInterval * 1000)
            ) {
                appLocalDataSource.getTimeOfLastProlongationRequest(reservation.getJobId(), true);
                view.askToProlangateReservation();
            }
        });
    }

    @Override
    public void updateTripInfo() {
        observeReservationUpdates();
    }

    @Override
    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }

    @Override
    public void showCarsForLocation(Location location) {
        // Cars load only for a new reservation. The car class and company id come from the
        // reservation and are passed along with the coordinates.
        if (location != null && ReservationUtils.isNewReservation(reservation)) {
            carLoaderService.fetchCars(location.getLatitude(), location.getLongitude(),
                    ReservationUtils.getCarClass(reservation),
                    appLocalDataSource.getCompanyId(reservation));
        }
    }

    @Override
    public void onAutocompleteLogReady(String sessionId, int timerKeysCount,
                                       int textCharLength, long loggingStartTime,
                                       String saveAddress,
                                       String savePlaceId,
                                       String saveStreetNumber) {
        // Falls back to no-key when the key is null or reading it throws.
        String placesApiKey = "no-key";
        try {
            String googlePlacesKey = initParam.getGooglePlacesKey();
            if (googlePlacesKey != null) {
                // Keeps at most the last 16 characters, so a 40-character key yields characters 24
                // to 39. A 10-character key is kept whole, because the start is clamped at 0.
                placesApiKey = googlePlacesKey.substring(Math.max(0, googlePlacesKey.length() - 16));
            }
        } catch (Throwable ignore) {
        }
        try {
            PlacesSessionObj placesSessionObj = new PlacesSessionObj();
            placesSessionObj.setSessionId(sessionId);
            placesSessionObj.setApiKey(placesApiKey);
            placesSessionObj.setStreetNum(saveStreetNumber);
            placesSessionObj.setAddrStr(saveAddress);
            placesSessionObj.setBillTypeCd("S");
            placesSessionObj.setDtmStart(loggingStartTime);
            // The start is the caller's logging start time, and the end is the current time in
            // milliseconds.
            placesSessionObj.setDtmEnd(System.currentTimeMillis());
            placesSessionObj.setKeyStrokeCount(timerKeysCount);
            placesSessionObj.setTotalCharacterCount(textCharLength);
            placesSessionObj.setPlaceId(savePlaceId);

            Disposable disposable = applicationDataSource.logAutocompleteOnServer(placesSessionObj)
                    .subscribeOn(Schedulers.computation())
                    .observeOn(Schedulers.computation())
                    .subscribe(ws_base -> Logger.print(TAG, "log autocomplete success") ,
                            throwable ->
                                    Logger.print(TAG, "log autocomplete failed") );

            compositeDisposable.add(disposable);

        } catch (Throwable t) {
            Logger.print(TAG, "can not log autocomplete");
        }
    }

    @Override
    public void showEta() {
        // The marker ETA is used only when the reservation has car info and is either CAR_ASSIGNED
        // with a pickup address or PICKED_UP with a drop-off address; a car ETA of 9999999 is
        // passed as -1. Every other case falls back to processETA with the last location and car
        // batch.
        if (reservation != null && reservation.getJobInfo() != null && reservation.getJobInfo().getCarInfo() != null) {
            if (reservation.getStatus() == ReservationStatus.CAR_ASSIGNED || reservation.getStatus() == ReservationStatus.PICKED_UP) {
                if (reservation.getStatus() == ReservationStatus.CAR_ASSIGNED && reservation.getPUAddress() != null) {
                    view.drawMarkerOnMap(new LatLng(reservation.getPUAddress().getLat(), reservation.getPUAddress().getLon()),
                            MobileMapView3.MapMarkerType.PICK_UP_MARKER, reservation.getJobInfo().getCarInfo().getETA() != 9999999 ?
                                    reservation.getJobInfo().getCarInfo().getETA() : -1);
                } else if (reservation.getStatus() == ReservationStatus.PICKED_UP && reservation.getDOAddress() != null) {
                    view.drawMarkerOnMap(new LatLng(reservation.getDOAddress().getLat(), reservation.getDOAddress().getLon()),
                            MobileMapView3.MapMarkerType.DROP_OF_MARKER, reservation.getJobInfo().getCarInfo().getETA() != 9999999 ?
                                    reservation.getJobInfo().getCarInfo().getETA() : -1);
                } else {
                    processETA(currentLocation, carInfoList);
                }
            } else {
                processETA(currentLocation, carInfoList);
            }
        } else {
            processETA(currentLocation, carInfoList);
        }
    }

    @Override
    public void requestCar(Reservation reservation) {
        sendJob(reservationDataSource.requestCar(reservation));
    }

    @Override
    public void cancelRide(Reservation reservation) {
        sendJob(reservationDataSource.cancelRide(reservation));
    }

    /**
     * The job the dispatch answers is stored as the job list stores it and shown; an error shows
     * the service's message.
     */
    private void sendJob(Observable<Ws_JobObj> call) {
        // Progress is shown before the call is subscribed, and it is hidden on both success and
        // error.
        view.showProgress(true);
        compositeDisposable.add(call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ws_jobObj -> {
                    view.showProgress(false);
                    JobListPresenter.saveJob(reservationDataSource, appLocalDataSource, ws_jobObj);
                    view.updateReservation(ws_jobObj);
                }, throwable -> {
                    view.showProgress(false);
                    view.showError(throwable.getMessage());
                }));
    }

    @Override
    public boolean onBackButtonPressed() {
        // Always reports that the presenter did not handle back.
        return false;
    }
}
