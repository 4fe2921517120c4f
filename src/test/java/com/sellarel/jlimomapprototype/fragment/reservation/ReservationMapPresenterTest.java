/*
 * Unit tests of ReservationMapPresenter wired to the real repositories and the service
 * replacement, with a RecordingView that counts what it is told. The init parameters set
 * one-second car updates and a one-second no-driver timeout, so timed behaviour shows up within a
 * test. Tests either poll a ride through updateTripInfo and wait until its job info object is
 * replaced, or let car loading run and count batches, ETAs and prolongation questions.
 */
package com.sellarel.jlimomapprototype.fragment.reservation;

import static com.sellarel.jlimomapprototype.fragment.reservation.ReservationMapFragmentTest.fetchFromServer;
import static com.sellarel.jlimomapprototype.fragment.reservation.ReservationMapFragmentTest.newReservation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.sellarel.jlimomapprototype.AppTestSupport;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.data.AppLocalRepository;
import com.sellarel.jlimomapprototype.data.ApplicationRepository;
import com.sellarel.jlimomapprototype.data.ReservationRepository;
import com.sellarel.jlimomapprototype.data.UserRepository;
import com.sellarel.jlimomapprototype.data.remote.LocationsRepository;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.carloader_2.CarLoaderServiceImpl;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.view.mainscreen.mapview.MobileMapView3;
import com.sellarel.ws.obj.Ws_InitParam;
import com.sellarel.ws.obj.car.Ws_CarInfo;
import com.sellarel.ws.obj.job.Ws_JobInfo;
import com.sellarel.ws.obj.job.Ws_JobObj;
import com.sellarel.ws.obj.profile.Ws_Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The presenter's rules, with the real data sources and the service replacement; cars come every second. */
@RunWith(RobolectricTestRunner.class)
public class ReservationMapPresenterTest extends AppTestSupport {
    /** What the presenter asked its view. */
    static class RecordingView implements ReservationMapFragmentContract.View {
        /**
         * Each animateCars call counts as one batch of cars.
         */
        int carBatches;
        final List<Integer> etas = new ArrayList<>();
        int prolongationAsks;

        /**
         * Both address-bar queries answer true, so any presenter branch guarded by them takes its
         * true path.
         */
        public boolean isAddressBarStateEditMap() {
            return true;
        }

        public boolean isAddressBarEditPickUpAddressItem() {
            return true;
        }

        public void setMapViewAnchorPoint(Location location) {
        }

        public void showSingleCar(boolean single) {
        }

        public void animateCars(List<Ws_CarInfo> cars) {
            carBatches++;
        }

        public void setEtaToPin(int eta) {
            etas.add(eta);
        }

        public void reservationStatusChanged(Reservation.ReservationStatus oldStatus, Reservation.ReservationStatus newStatus) {
        }

        public void updateReservation(Ws_JobObj jobObj) {
        }

        public void onReservationInfoUpdate(Reservation reservation) {
        }

        public void askToProlangateReservation() {
            prolongationAsks++;
        }

        public void drawMarkerOnMap(LatLng latLng, MobileMapView3.MapMarkerType type, int eta) {
        }

        public void showProgress(boolean show) {
        }

        public void showError(String message) {
        }
    }

    final RecordingView view = new RecordingView();
    ReservationMapPresenter presenter;
    final Location pickUp = new Location("test");

    @Before
    public void setUp() {
        DeviceUtils.setDeviceId(context(), "dev-1");
        AppState.setCurrentProfile(context(), new Ws_Profile(101));
        // Access-a-ride is off by default; only the payments test builds a presenter with it on.
        presenter = presenter(false);
        pickUp.setLatitude(40.7306);
        pickUp.setLongitude(-73.9866);
    }

    ReservationMapPresenter presenter(boolean accessARide) {
        return new ReservationMapPresenter(view, new ReservationRepository(context()), new CarLoaderServiceImpl(context()),
                new LocationsRepository(context()), new AppLocalRepository(context()) {
                    @Override
                    public boolean isAccessARide() {
                        return accessARide;
                    }
                }, new UserRepository(context()), new ApplicationRepository(context()),
                GsonUtils.fromJson("{\"carUpdateDelaySec\":1,\"noDriverTimeoutSeconds\":1}", Ws_InitParam.class));
    }

    /** One poll of the ride's job info, answered. */
    void poll(Reservation ride) {
        // Job info is compared by reference: the poll has been answered once the ride holds a new
        // object.
        Ws_JobInfo before = ride.getJobInfo();
        presenter.updateTripInfo();
        waitUntil(() -> ride.getJobInfo() != before);
    }

    @Test
    public void onlyANewReservationLoadsCarsAndOnlyItsFirstBatchAsksForTheEta() throws InterruptedException {
        presenter.setReservation(new Reservation(fetchFromServer(1014)));
        presenter.setCurrentLocation(pickUp);
        presenter.showCarsForLocation(pickUp);
        // 1.5 s covers more than one 1 s car update delay, so zero batches here means the active
        // ride loaded no cars.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, view.carBatches);
        presenter.setReservation(newReservation());
        presenter.showCarsForLocation(pickUp);
        // At least three batches but a single ETA: only the first batch asks for one.
        waitUntil(() -> view.carBatches >= 3);
        assertEquals(1, view.etas.size());
        // Pauses the presenter after its car loading has been running, before the test ends.
        presenter.onPause();
    }

    @Test
    public void aNewDriverClearsThePictureWhichIsAskedForTwiceAtMost() {
        Reservation ride = new Reservation(fetchFromServer(1014));
        ride.setDriverImage(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // A count of 3 is above the limit, so a reset to 1 after the next poll shows the count was
        // restarted.
        ride.setImageCallCount(3);
        presenter.setReservation(ride);
        poll(ride);
        assertNull(ride.getDriverImage());
        assertEquals(1, ride.getImageCallCount());
        // Two more polls raise the count only to 2, the most picture requests the test allows.
        poll(ride);
        poll(ride);
        assertEquals(2, ride.getImageCallCount());
        // A picture set again must survive the next poll.
        ride.setDriverImage(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        poll(ride);
        assertNotNull("the same driver keeps the picture", ride.getDriverImage());
    }

    // 6-B7
    @Test
    public void aRideWithoutADriverAsksToKeepWaitingOncePerTimeout() throws InterruptedException {
        Reservation ride = new Reservation(fetchFromServer(1013));
        presenter.setReservation(ride);
        // This poll comes before the 1 s timeout and asks nothing.
        poll(ride);
        assertEquals(0, view.prolongationAsks);
        // After sleeping past the timeout, two polls must ask exactly once.
        Thread.sleep(1100);
        poll(ride);
        poll(ride);
        assertEquals(1, view.prolongationAsks);
    }

    @Test
    public void accessARideRefreshesTheStoredPaymentOptions() {
        // Built only for its side effect: this presenter fills the stored payments for customer
        // 101 on its own.
        presenter(true);
        waitUntil(() -> !new DbProvider(context()).getPayments(101).isEmpty());
        assertFalse(new DbProvider(context()).getPayments(101).isEmpty());
    }
}
