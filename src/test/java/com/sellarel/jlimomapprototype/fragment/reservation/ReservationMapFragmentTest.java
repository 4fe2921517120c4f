/*
 * Robolectric tests of the main screen's map fragment, run against AppTestSupport's service
 * replacement. Before each test the device id, customer profile and the service's init parameters
 * are stored, and the GPS last known location is set. show() optionally saves a fetched job
 * locally and passes its id in an ARGS bundle, builds ReservationActivity, idles the main looper
 * and hands the FakeMap's GoogleMap to the map view. Tests wait on asynchronous answers with
 * waitUntil, then read view texts, dialogs, started intents and the FakeMap's markers; close()
 * tears the activity down afterwards.
 */
package com.sellarel.jlimomapprototype.fragment.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.nineoldandroids.animation.ValueAnimator;
import com.sellarel.jlimomapprototype.AppTestSupport;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.FOPActivity2;
import com.sellarel.jlimomapprototype.activity.payment.FOPActivity2Test;
import com.sellarel.jlimomapprototype.activity.profile.v1.ProfileActivity;
import com.sellarel.jlimomapprototype.activity.reservation.ReservationActivity;
import com.sellarel.jlimomapprototype.activity.reservationsammary.ReservationSummaryActivity;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.data.ReservationRepository;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.jlimomapprototype.view.LSReservationActionButton;
import com.sellarel.jlimomapprototype.view.mainscreen.mapview.MobileMapView3;
import com.sellarel.jlimomapprototype.view.movingpanelviews.BookingPanelView;
import com.sellarel.ws.obj.Ws_InitParam;
import com.sellarel.ws.obj.job.Ws_JobInfo;
import com.sellarel.ws.obj.job.Ws_JobListObj;
import com.sellarel.ws.obj.job.Ws_JobObj;
import com.sellarel.ws.obj.profile.Ws_Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ReservationMapFragmentTest extends AppTestSupport {
    /**
     * JUnit makes a new test instance per test, so markers and the camera target never carry over
     * between tests.
     */
    final FakeMap map = new FakeMap();
    ReservationMapFragment fragment;
    ActivityController<ReservationActivity> controller;

    /** Ann (101) signed in at 12 Main St on a device that loaded the company's settings. */
    @Before
    public void signIn() {
        // The same device id and customer id that fetchFromServer sends with each job request.
        DeviceUtils.setDeviceId(context(), "dev-1");
        AppState.setCurrentProfile(context(), new Ws_Profile(101));
        AtomicReference<Ws_InitParam> initParam = new AtomicReference<>();
        // Errors are dropped, so only a successful answer sets initParam and ends the wait below.
        WsCall.call("InitParam", WsCall.params(), Ws_InitParam.class, WsCall.callback(initParam::set, message -> {
        }));
        waitUntil(() -> initParam.get() != null);
        AppState.setInitParameters(context(), initParam.get());
        // Clears the animation library's running animations so none carry over from a previous
        // test.
        ValueAnimator.clearAllAnimations();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7306);
        here.setLongitude(-73.9866);
        // The new-reservation test expects the camera to move to this same point.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    static Ws_JobObj fetchFromServer(int jobId) {
        AtomicReference<Ws_JobObj> job = new AtomicReference<>();
        // Static so the presenter tests reuse it. It blocks until the repository's stream emits a
        // job.
        new ReservationRepository(context()).fetchJobObjRemotely("dev-1", 101, jobId).subscribe(job::set);
        waitUntil(() -> job.get() != null);
        return job.get();
    }

    /** A sedan from 12 Main St, not sent yet. */
    static Reservation newReservation() {
        return new Reservation(GsonUtils.fromJson("{\"custId\":101,\"compId\":\"JL1\",\"carClass\":{\"carClassId\":\"SD\"},"
                + "\"addrList\":[{\"address\":\"12 Main St, Springfield\",\"lat\":40.7306,\"lon\":-73.9866}]}", Ws_JobObj.class));
    }

    /** The main screen opened for Ann's stored job (0: a new reservation); the Maps service hands in its map. */
    void show(int jobId) {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(context(), ReservationActivity.class);
        // A jobId of 0 (or less) opens the screen for a new reservation with no extras. A stored
        // job is first saved to the local database, and its id goes into the ARGS bundle under
        // JOB_ID.
        if (jobId > 0) {
            new DbProvider(context()).saveReservation(new Reservation(fetchFromServer(jobId)));
            Bundle args = new Bundle();
            args.putInt(ReservationActivity.JOB_ID, jobId);
            intent.putExtra("ARGS", args);
        }
        // setup() runs the activity through create, start and resume. Idling the main looper then
        // runs posted work before the fragment is looked up by its tag.
        controller = Robolectric.buildActivity(ReservationActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (ReservationMapFragment) controller.get().getSupportFragmentManager().findFragmentByTag(ReservationMapFragment.TAG);
        ((MobileMapView3) view(R.id.reservation_map_view)).onMapReady(map.map);
    }

    @After
    public void close() {
        // Every test calls show() first, so controller is set here.
        controller.pause().stop().destroy();
    }

    View view(int id) {
        return fragment.requireView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    String shownMarkers() {
        // Titles of the markers not removed, in the order they were added, joined by commas. An
        // empty map gives an empty string.
        return map.shown().stream().map(marker -> marker.options.getTitle()).collect(Collectors.joining(","));
    }

    // the company's cars within 20 km of the device (not the affiliate's, not the far one)
    @Test
    public void newReservationShowsTheCarsNearItsPickUpWithTheNearestEta() {
        show(0);
        waitUntil(() -> text(R.id.reservation_map_eta_pin).length() > 0);
        assertEquals(new LatLng(40.7306, -73.9866), map.cameraTarget);
        assertEquals("C11,C14,C12,C21", shownMarkers());
        // The regex accepts an ETA of either 1 or 2 minutes.
        assertTrue(text(R.id.reservation_map_eta_pin), text(R.id.reservation_map_eta_pin).matches("[12] min"));
    }

    @Test
    public void activeRideShowsItsStatusDriverCarAndPickUpEta() {
        show(1014);
        // Setting this object's status below changes the status text with no wait, so the screen
        // reflects the activity's Reservation directly.
        Reservation ride = ((ReservationActivity) fragment.requireActivity()).getReservation();
        waitUntil(() -> view(R.id.reservation_driver_panel).getVisibility() == View.VISIBLE);
        assertEquals("Car assigned", text(R.id.reservation_map_status));
        assertEquals("Rita Moss", text(R.id.driver_panel_driver_name));
        assertEquals("JL-1014", text(R.id.driver_panel_car_plates));
        assertEquals("C14,Pick-up", shownMarkers());
        // Index 1 is the Pick-up marker, the second title in the line above.
        assertEquals(new LatLng(40.7306, -73.9866), map.shown().get(1).position);
        assertEquals("ETA: " + map.shown().get(1).options.getSnippet(), text(R.id.driver_panel_eta_label));
        ride.setStatus("ON_LOCATION");
        assertEquals("On location", text(R.id.reservation_map_status));
    }

    // a ride picked on the job list takes the place of the one shown, its car and marker
    @Test
    public void rideFromTheJobListClearsTheRideShownBefore() {
        show(1014);
        waitUntil(() -> shownMarkers().equals("C14,Pick-up"));
        // Saved locally, as show() does, before the job list hands back its id.
        new DbProvider(context()).saveReservation(new Reservation(fetchFromServer(1015)));
        controller.get().openJobList();
        Intent jobList = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // Pause, deliver the job list's result, then resume: the order in which Android returns to
        // an activity from a screen started for a result.
        controller.pause();
        shadowOf(controller.get()).receiveResult(jobList, Activity.RESULT_OK, new Intent().putExtra("JOB_ID", 1015));
        controller.resume();
        waitUntil(() -> shownMarkers().endsWith("Drop-off"));
        // The earlier ride's markers may still be removed after Drop-off appears, so 400 ms of
        // delayed work runs before the exact list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("C12,Drop-off", shownMarkers());
    }

    // a ride the main screen held as looking for a driver is now picked up; an unknown job changes nothing
    @Test
    public void rideIsFetchedFromTheServiceAndShowsItsDropOff() {
        show(0);
        // The unknown job 4242 must leave the screen as it was. Only the second call, for job
        // 1015, brings a ride in.
        fragment.checkForActiveRides(new Reservation(GsonUtils.fromJson("{\"jobId\":4242,\"custId\":101,\"status\":\"LOOKING_FOR_A_DRIVER\"}", Ws_JobObj.class)));
        fragment.checkForActiveRides(new Reservation(GsonUtils.fromJson("{\"jobId\":1015,\"custId\":101,\"status\":\"LOOKING_FOR_A_DRIVER\"}", Ws_JobObj.class)));
        waitUntil(() -> shownMarkers().endsWith("Drop-off"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("Picked up", text(R.id.reservation_map_status));
        assertEquals("C12,Drop-off", shownMarkers());
        assertEquals(new LatLng(40.7484, -73.9857), map.shown().get(1).position);
    }

    @Test
    public void autocompleteSessionIsLoggedWithTheKeysLastSixteenCharacters() {
        show(0);
        // The 9 and place-1 passed here come back as keyStrokeCount and placeId in the session the
        // service replacement records.
        fragment.presenter.onAutocompleteLogReady("s-1", 9, 12, 1000L, "12 Main St", "place-1", "12");
        waitUntil(() -> !server.autocompleteSessions().isEmpty());
        String session = server.autocompleteSessions().get(0);
        assertTrue(session, session.contains("\"apiKey\":\"0123456789abcdef\"") && session.contains("\"billTypeCd\":\"S\"")
                && session.contains("\"keyStrokeCount\":9") && session.contains("\"placeId\":\"place-1\""));
    }

    // the ride ended and is paid in cash
    @Test
    public void droppedOffRideOpensItsSummaryAndTellsOnceToPayCash() {
        show(1005);
        Reservation ride = ((ReservationActivity) fragment.requireActivity()).getReservation();
        // The cash message is the first dialog the finished ride brings up.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Please pay the driver in cash", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_dlg_text)).getText().toString());
        Ws_JobInfo first = ride.getJobInfo();
        // A second refresh must not show the message again. The wait ends once the refresh
        // replaces the ride's job info object.
        fragment.refreshReservation();
        waitUntil(() -> ride.getJobInfo() != first);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Running 500 ms of main looper time lets the delayed start of the summary screen happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent summary = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ReservationSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(1005, summary.getBundleExtra("ARGS").getInt("JOB_ID"));
    }

    /** Ann's trip from 12 to 350 Main St set on the booking panel and priced; answers its action button. */
    TextView setTrip() {
        // Pick-up first, then drop-off. The wait covers pricing, after which the action button is
        // enabled and reads Request Car.
        fragment.pushAddressFromAutocompleteView(BookingPanelTest.address("12", 40.7306));
        fragment.pushAddressFromAutocompleteView(BookingPanelTest.address("350", 40.7484));
        TextView button = (TextView) view(R.id.main_action_button);
        waitUntil(() -> button.isEnabled() && "Request Car".equals(button.getText().toString()));
        return button;
    }

    String dialogText() {
        // Text of the newest dialog. It fails with NullPointerException if no dialog has been
        // shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_dlg_text)).getText().toString();
    }

    // the trip becomes Ann's job on the service and in her job list; the map follows it to its car
    @Test
    public void requestCarSendsTheTripAndTheMapFollowsItsCar() {
        show(0);
        setTrip().performClick();
        waitUntil(() -> view(R.id.reservation_driver_panel).getVisibility() == View.VISIBLE);
        int jobId = ((ReservationActivity) fragment.requireActivity()).getReservation().getJobId();
        assertTrue(jobId > 1018);
        assertEquals("Car assigned", text(R.id.reservation_map_status));
        // the nearest of the company's own sedans, not its nearer SUV C21 nor the affiliate's A31
        String carId = ((ReservationActivity) fragment.requireActivity()).getReservation().getJobInfo().getCarInfo().getCarId();
        assertTrue(carId, Arrays.asList("C11", "C14").contains(carId));
        assertEquals("Cancel Ride", text(R.id.main_action_button));
        // The new job is both stored locally and listed by the service with its status, car class,
        // drop-off address and a fare of 15.
        assertEquals(jobId, new DbProvider(context()).getReservation(jobId, 101).getJobId());
        AtomicReference<Ws_JobListObj> list = new AtomicReference<>();
        new ReservationRepository(context()).fetchJobList(101, 50, null, true).subscribe(list::set);
        waitUntil(() -> list.get() != null);
        Ws_JobObj job = list.get().getJobList().stream().filter(j -> j.getJobId() == jobId).findFirst().get();
        assertEquals("CAR_ASSIGNED", job.getStatus());
        assertEquals("SD", job.getCarClass().getCarClassId());
        assertEquals("350 Main St, Springfield", job.getAddrList().get(1).getAddress());
        assertEquals(15, job.getFare().getTotal(), 0.001);
    }

    // ACME-1 asks for a cost center: the request waits on its requirements page and goes on after OK
    @Test
    public void accountRequirementsPauseTheRequestUntilFilled() {
        FOPActivity2Test.addAcmeAccount();
        show(0);
        TextView button = setTrip();
        // The account is set on the booking panel's reservation, the object whose account the
        // service later stores.
        Reservation trip = ((BookingPanelView) view(R.id.reservation_booking_panel)).getReservation();
        trip.setAccountDispId("ACME-1");
        button.performClick();
        // Runs posted work so the requirements page has been started for a result before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals("ACME-1", started.intent.getBundleExtra("ARGS").getString(FOPActivity2.ACCT_NAME));
        // The page is built from the very intent the main screen sent, so it gets the account name
        // in ARGS.
        FOPActivity2 page = Robolectric.buildActivity(FOPActivity2.class, started.intent).setup().get();
        ViewGroup fields = page.findViewById(R.id.fop_acct_reqs_fields);
        // The page adds its two requirement fields asynchronously; only the first is filled.
        waitUntil(() -> fields.getChildCount() == 2);
        ((EditText) fields.getChildAt(0)).setText("CC-42");
        page.findViewById(R.id.fop_acct_reqs_ok_btn).performClick();
        // Nothing has been sent yet: the trip has no job id while the page's result is
        // undelivered.
        assertEquals(0, trip.getJobId());
        // Hands the page's result code and intent back to the main screen, which then sends the
        // request.
        shadowOf(controller.get()).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        waitUntil(() -> ((ReservationActivity) fragment.requireActivity()).getReservation().getJobId() > 0);
        assertEquals("ACME-1", fetchFromServer(((ReservationActivity) fragment.requireActivity()).getReservation().getJobId()).getAccountDisplayId());
    }

    // Request Car with no profile on the device asks to log in or sign up
    @Test
    public void requestCarWithoutAProfileAsksToLogIn() {
        show(0);
        // The profile is cleared only after the screen is up, and the handler is called directly
        // with no view.
        AppState.setCurrentProfile(context(), new Ws_Profile(0));
        fragment.onActionButtonClicked(null, LSReservationActionButton.ActionButtonType.REQUEST_CAR);
        assertTrue(dialogText().startsWith("You are not registered user"));
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dlg_ok_btn).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    // Cancel Ride cancels the job on the service; the still-looking question's cancel is refused for it then
    @Test
    public void cancelRideCancelsTheJobOnTheService() {
        show(1014);
        view(R.id.main_action_button).performClick();
        assertEquals("Do you want to cancel this ride?", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dlg_ok_btn).performClick();
        waitUntil(() -> "New Ride".equals(text(R.id.main_action_button)));
        assertEquals("CANCELLED", fetchFromServer(1014).getStatus());
        waitUntil(() -> "Cancelled".equals(text(R.id.reservation_map_status)));
        // Answering no to this question asks to cancel again. That ends in a refusal message
        // because the job is already cancelled.
        fragment.askToProlangateReservation();
        ShadowDialog.getLatestDialog().findViewById(R.id.message_dlg_no_btn).performClick();
        waitUntil(() -> "This ride can no longer be cancelled".equals(dialogText()));
    }
}
