/*
 * Robolectric tests of ReservationActivity, run against the server replacement. Each test signs
 * customer 101 in or stores that customer's jobs, then builds the screen through open() with an
 * optional JOB_ID in the "ARGS" bundle. It then drives the screen as a user or another screen
 * would: drawer rows, the call menu item, dialogs, and results fed back with receiveResult. It
 * checks the started intents, the view state and what the server recorded. The controller field
 * keeps the lifecycle so close() can end it after each test. Where the screen acts on resume,
 * tests call pause and resume themselves.
 */
package com.sellarel.jlimomapprototype.activity.reservation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.DebugActivity;
import com.sellarel.jlimomapprototype.activity.FOPActivity2;
import com.sellarel.jlimomapprototype.activity.FeedbackActivity;
import com.sellarel.jlimomapprototype.activity.IFOPActivity;
import com.sellarel.jlimomapprototype.activity.SettingsActivity;
import com.sellarel.jlimomapprototype.activity.WebViewActivity;
import com.sellarel.jlimomapprototype.activity.autocompleteweb.AutocompleteWebActivity;
import com.sellarel.jlimomapprototype.activity.joblist.JobListActivity;
import com.sellarel.jlimomapprototype.activity.profile.ProfileTestSupport;
import com.sellarel.jlimomapprototype.activity.profile.v1.ProfileActivity;
import com.sellarel.jlimomapprototype.activity.reservationsammary.ReservationSummaryActivity;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.data.AppLocalRepository;
import com.sellarel.jlimomapprototype.data.ReservationRepository;
import com.sellarel.jlimomapprototype.dialog.StringListDlg;
import com.sellarel.jlimomapprototype.fragment.ShuttleFragment;
import com.sellarel.jlimomapprototype.fragment.misccharge.MiscChargeOptionsFragment;
import com.sellarel.jlimomapprototype.fragment.reservation.ReservationMapFragment;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.database.obj.PaymentObj;
import com.sellarel.ws.obj.job.Ws_JobObj;
import com.sellarel.ws.obj.payment.Ws_Payments;
import com.sellarel.ws.obj.payment.account.Ws_MobileAccount;
import com.sellarel.ws.obj.profile.Ws_Profile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The main screen as the launcher (or a job's notification) opens it for a signed-in customer,
 * against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationActivityTest extends ProfileTestSupport {
    /**
     * Set by open() or by a test that builds the activity itself. close() skips teardown while it
     * is null.
     */
    private ActivityController<ReservationActivity> controller;
    private ReservationActivity main;

    @After
    public void close() {
        if (controller != null) {
            // Ends the lifecycle that setup() began. Tests that pause the activity resume it
            // first, so this pause starts from the resumed state.
            controller.pause().stop().destroy();
        }
    }

    /** The main screen with ARGS {JOB_ID} (none when jobId is 0), location granted. */
    private ReservationActivity open(int jobId) {
        // Fine location is granted because the screen quits without it, as
        // withoutFineLocationTheScreenQuits shows.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(context(), ReservationActivity.class);
        // A jobId of 0 or less adds no extras, so the screen starts on a new reservation.
        if (jobId > 0) {
            Bundle args = new Bundle();
            args.putInt(ReservationActivity.JOB_ID, jobId);
            intent.putExtra("ARGS", args);
        }
        // The controller is kept so tests can pause and resume later and close() can tear down.
        controller = Robolectric.buildActivity(ReservationActivity.class, intent).setup();
        main = controller.get();
        // Runs the work posted during creation before the test looks at views.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** Ann's job as the job list stores it from the service. */
    private static void storeJob(int jobId) {
        AtomicReference<Ws_JobObj> job = new AtomicReference<>();
        // Fetches the job for customer 101 on device "dev-1", so it must follow signIn(101).
        // subscribe fills the holder that the wait below checks.
        new ReservationRepository(context()).fetchJobObjRemotely("dev-1", 101, jobId).subscribe(job::set);
        waitUntil(() -> job.get() != null);
        // Saved locally, which is where open(jobId) and DbProvider.getReservation(jobId, 101) find
        // it.
        new DbProvider(context()).saveReservation(new Reservation(job.get()));
    }

    /** The chosen class's price the booking panel shows once priced, and the fare items a tap on it lists. */
    private String[] pricedFare() {
        // The price text counts as priced once it is visible and not empty. A tap on the touch
        // area then opens the dialog listing the fare items. The result is {price text, dialog
        // text}, and callers parse the price after its first character, e.g. "$42.00" becomes
        // 42.00.
        TextView price = map().requireView().findViewById(R.id.prices_text_view_payment_options);
        waitUntil(() -> price.getVisibility() == View.VISIBLE && price.getText().length() > 0);
        map().requireView().findViewById(R.id.price_touch_area_payment_view).performClick();
        return new String[]{price.getText().toString(), dialogText()};
    }

    private ShadowActivity.IntentForResult started() {
        // Idles first so a start posted to the looper is recorded. Reading the start removes it,
        // so the next call returns the following start or null.
        shadowOf(getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private void drawer(String entry) {
        ListView list = main.findViewById(R.id.navigation_drawer_list_view);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows match by their toString(), and every matching row is clicked. An entry not in
            // the list clicks nothing, so the next started intent is null.
            if (list.getItemAtPosition(i).toString().equals(entry)) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    private int drawerLock() {
        // The lock mode of the left drawer. The tests expect LOCKED_CLOSED while a stored job or a
        // page title is shown, and UNLOCKED on a new reservation.
        return ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START);
    }

    private ReservationMapFragment map() {
        // Looked up by tag, so this returns null once shuttle mode has removed the map.
        return (ReservationMapFragment) main.getSupportFragmentManager().findFragmentByTag(ReservationMapFragment.TAG);
    }

    private void callButton() {
        // Calls the menu handler directly with the call item, as a toolbar tap would.
        main.onOptionsItemSelected(main.getMenu().findItem(R.id.action_call_dispatcher));
        shadowOf(getMainLooper()).idle();
    }

    private static void pick(String item) {
        // Items are compared with item.equals(row), so only rows equal to the given string are
        // clicked.
        ListView list = dialog().findViewById(R.id.sl_dlg_list_view);
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    // a job's notification opens the main screen on that job
    @Test
    public void opensOnTheStoredJobAndClearsItsNotification() {
        signIn(101);
        storeJob(1014);
        NotificationManager notifications = context().getSystemService(NotificationManager.class);
        notifications.createNotificationChannel(new NotificationChannel("jobs", "Jobs", NotificationManager.IMPORTANCE_DEFAULT));
        // The notification id equals the job id. The count of 0 checked after open() shows that
        // opening on the job removes it.
        notifications.notify(1014, new Notification.Builder(context(), "jobs").setSmallIcon(R.drawable.phonenumber_icon).build());

        open(1014);
        assertEquals(1014, main.getReservation().getJobId());
        assertNotNull(map());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("Ann Rider", ((TextView) main.findViewById(R.id.navigation_drawer_cust_name_tv)).getText().toString());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock());
        // getInstance() returns the screen while it is resumed and null after pause.
        assertEquals(main, ReservationActivity.getInstance());
        controller.pause();
        assertNull(ReservationActivity.getInstance());
        // Resumed again so close() can pause it.
        controller.resume();
    }

    @Test
    public void withoutFineLocationTheScreenQuits() {
        signIn(101);
        shadowOf((Application) context()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Built without open(), so the fine-location permission stays denied and the intent
        // carries no job.
        controller = Robolectric.buildActivity(ReservationActivity.class).setup();
        main = controller.get();
        assertTrue(dialogText().startsWith("Sorry! Application can not work without permission"));
        // Confirming the permission message finishes the screen and leaves getInstance() null.
        clickDialog(R.id.message_dlg_ok_btn);
        assertTrue(main.isFinishing());
        assertNull(ReservationActivity.getInstance());
    }

    // no profile where the company requires one, then the profile screen's answer
    @Test
    public void profileGateOpensTheProfileScreenAndItsAnswerRefreshesShuttleMode() {
        // No customer is signed in, and setUpDevice requires a profile. The screen therefore
        // starts ProfileActivity for a result with request code 5.
        open(0);
        ShadowActivity.IntentForResult profile = started();
        assertEquals(ProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals(5, profile.requestCode);

        // signed in, with a shuttle page: the answer makes the shuttle page available and shown
        // (the resume that follows switches it off again, 6.3 O1)
        Ws_Profile ann = signIn(101);
        // Rewrites the profile's empty shuttle page address to a local page, so this customer has
        // a shuttle page. The replace changes nothing unless the JSON holds the empty field
        // exactly as written.
        AppState.setCurrentProfile(context(), GsonUtils.fromJson(GsonUtils.toGsonString(ann).replace("\"shuttleBusUrl\":\"\"",
                "\"shuttleBusUrl\":\"http://localhost:18080/pages/about.html\""), Ws_Profile.class));
        // RESULT_OK answers the profile request, and the screen then enables shuttle mode and
        // shows the shuttle page.
        shadowOf(main).receiveResult(profile.intent, Activity.RESULT_OK, new Intent());
        shadowOf(getMainLooper()).idle();
        assertEquals(Boolean.TRUE, main.viewModel.isEnableShuttleMode().getValue());
        assertEquals(DisplayMode.SHUTTLE, main.viewModel.getDisplayMode().getValue());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(ShuttleFragment.TAG));

        // Editing the profile reuses request code 5 and sets OPEN_TO_EDIT_PROFILE in ARGS.
        main.openEditProfile();
        profile = started();
        assertTrue(profile.intent.getBundleExtra("ARGS").getBoolean("OPEN_TO_EDIT_PROFILE"));
        assertEquals(5, profile.requestCode);
    }

    @Test
    public void firstRunAsksForAChargeAccountAndChargesNewRidesToIt() {
        // No sign-in here, and the new settings hold only "legend". The first thing shown is the
        // charge-account question rather than the profile screen.
        initParams("{\"legend\":true}");
        open(0);
        assertEquals("Are you charge account user?", dialogText());
        clickDialog(R.id.message_dlg_ok_btn);
        typeDialog(R.id.check_account_id_et, "ACME-100");
        typeDialog(R.id.check_account_password_et, "acme");
        clickDialog(R.id.check_account_dlg_ok_btn);
        // The account check goes to the server, so the wait lasts until the confirmation toast
        // appears.
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Account ACME-100 was set as default", ShadowToast.getTextOfLatestToast());
        assertEquals("ACME-100", main.getReservation().getAccountDisplayId());
        // Setting the account clears the first-run flag.
        assertFalse(DeviceUtils.isFirstRun(context()));
    }

    // each drawer entry opens its screen; New Reservation leaves the stored job
    @Test
    public void drawerEntriesOpenTheirScreens() {
        signIn(101);
        storeJob(1014);
        // Debug mode makes the drawer list the Debug entry, which is checked last.
        DeviceUtils.setDebugMode(context(), true);
        open(1014);
        // Tapping the customer name in the drawer header opens the profile screen.
        main.findViewById(R.id.navigation_drawer_cust_name_tv).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        String[][] entries = {{"Trips", JobListActivity.class.getName()}, {"Profile", ProfileActivity.class.getName()},
                {"Payments", FOPActivity2.class.getName()}, {"Support", WebViewActivity.class.getName()},
                {"About", WebViewActivity.class.getName()}, {"Feedback", FeedbackActivity.class.getName()},
                {"Settings", SettingsActivity.class.getName()}, {"Terms and Conditions", WebViewActivity.class.getName()},
                {"Debug", DebugActivity.class.getName()}};
        List<Intent> intents = new ArrayList<>();
        // Each row is clicked and its started intent consumed, with the entry name as the
        // assertion message. Entries 0, 2, 3 and 7 (Trips, Payments, Support, Terms) are checked
        // further below.
        for (String[] entry : entries) {
            drawer(entry[0]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(entry[0], entry[1], intent.getComponent().getClassName());
            intents.add(intent);
        }
        // Trips passes the job currently shown, 1014, as CAME_FROM_JOB_ID.
        assertEquals(1014, intents.get(0).getBundleExtra("ARGS").getInt(JobListActivity.CAME_FROM_JOB_ID));
        assertEquals(IFOPActivity.FOPActivityMode.MANAGE_FORM_OF_PAYMENT_MODE.value, intents.get(2).getBundleExtra("ARGS").getInt(FOPActivity2.MODE));
        assertEquals("http://localhost:18080/pages/support.html", intents.get(3).getBundleExtra("ARGS").getString(WebViewActivity.URL));
        assertEquals("http://localhost:18080/pages/terms.html?referer=JLimo", intents.get(7).getBundleExtra("ARGS").getString(WebViewActivity.URL));

        // New Reservation drops the stored job (job id 0) but keeps customer 101.
        drawer("New Reservation");
        assertEquals(0, main.getReservation().getJobId());
        assertEquals(101, main.getReservation().getCustId());
        // After a pause and resume without a job, the drawer is unlocked again.
        controller.pause().resume();
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock());
    }

    // the rider / shuttle switch of a customer with a shuttle page
    @Test
    public void riderShuttleSwitchSwapsTheMapAndTheShuttlePage() {
        Ws_Profile ann = signIn(101);
        AppState.setCurrentProfile(context(), GsonUtils.fromJson(GsonUtils.toGsonString(ann).replace("\"shuttleBusUrl\":\"\"",
                "\"shuttleBusUrl\":\"http://localhost:18080/pages/about.html\""), Ws_Profile.class));
        open(0);
        // shuttle mode is switched off on each resume, the shown mode stays SHUTTLE (6.3 O1)
        assertNotNull(map());
        // The first switch shows the rider map. The second removes the map and adds the shuttle
        // page.
        drawer("Rider / Shuttle");
        assertEquals(DisplayMode.RIDER, main.viewModel.getDisplayMode().getValue());
        ReservationMapFragment second = map();
        assertNotNull(second);
        drawer("Rider / Shuttle");
        assertEquals(DisplayMode.SHUTTLE, main.viewModel.getDisplayMode().getValue());
        assertNull(map());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(ShuttleFragment.TAG).isAdded());
    }

    // the dispatcher only, dialled once the call permission is given
    @Test
    public void callButtonDialsTheDispatcher() {
        signIn(101);
        // The new settings show the call icon and give only a dispatcher number.
        initParams("{\"showCallBaseIconOnMainScreen\":true,\"dispatchPhoneNumber\":\"+15550100\"}");
        open(0);
        assertTrue(main.getMenu().findItem(R.id.action_call_dispatcher).isEnabled());
        // CALL_PHONE is not yet granted, so the first press only asks for it. The grant is
        // delivered by hand with request code 0, and the call intent follows.
        callButton();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550100", call.getDataString());
    }

    // the driver of a ride being served, called (masked for Access-A-Ride) or texted
    @Test
    public void driverOfTheServedRideIsCalledOrTexted() {
        signIn(101);
        // Calling and texting the driver are both allowed. CALL_PHONE is granted before open(), so
        // CALL_DRIVER dials at once.
        initParams("{\"showCallBaseIconOnMainScreen\":true,\"callDriverFromToolbar\":true,\"custCanSendMsgsToDriver\":true,"
                + "\"dispatchPhoneNumber\":\"+15550100\"}");
        storeJob(1014);
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CALL_PHONE);
        open(1014);
        // A served job offers a list of choices instead of dialling straight away. The number
        // dialled is the driver's number from job 1014.
        callButton();
        pick(ReservationActivity.CALL_DRIVER);
        assertEquals("tel:+15550114", shadowOf(main).getNextStartedActivity().getDataString());

        callButton();
        pick(ReservationActivity.TEXT_DRIVER);
        // The text goes through the question dialog. The server records it under job 1014.
        typeDialog(R.id.question_dlg_et, "I am at the side door");
        clickDialog(R.id.message_dlg_ok_btn);
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Message sent", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("I am at the side door"), server.driverMessages(1014));

        // Swaps in a local data source whose isAccessARide() returns true. After that, CALL_DRIVER
        // dials a different number, which arrives later, so the test settles until an activity has
        // started.
        main.appLocalDataSource = new AppLocalRepository(context()) {
            @Override
            public boolean isAccessARide() {
                return true;
            }
        };
        callButton();
        pick(ReservationActivity.CALL_DRIVER);
        settle(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("tel:+15559000000", shadowOf(main).getNextStartedActivity().getDataString());

        // one list shown again with items of its own lists and answers them with their ids
        StringListDlg list = new StringListDlg(main);
        // The first show uses an adapter and a null listener; clicking row 0 must not throw. The
        // same dialog is then shown with a DialogItem of id 7, and the listener gets the item and
        // its id. The item's string form is its label, so the result is "CALL_DRIVER 7".
        list.show(new ArrayAdapter<>(main, android.R.layout.simple_list_item_1, List.of(ReservationActivity.TEXT_DRIVER)), null);
        shadowOf(getMainLooper()).idle();
        ((ListView) dialog().findViewById(R.id.sl_dlg_list_view)).performItemClick(null, 0, 0);
        List<String> picked = new ArrayList<>();
        list.show(List.of(new StringListDlg.DialogItem(7, ReservationActivity.CALL_DRIVER)), (position, item, id) -> picked.add(item + " " + id));
        shadowOf(getMainLooper()).idle();
        ((ListView) dialog().findViewById(R.id.sl_dlg_list_view)).performItemClick(null, 0, 0);
        assertEquals(List.of(ReservationActivity.CALL_DRIVER + " 7"), picked);
    }

    // the call button as the init parameters set it, for a ride with a driver and a finished one
    @Test
    public void callButtonFollowsTheInitParameters() {
        signIn(101);
        storeJob(1014);
        storeJob(1001);
        open(0);
        Reservation served = new DbProvider(context()).getReservation(1014, 101);
        Reservation finished = new DbProvider(context()).getReservation(1001, 101);
        // Each row is {settings, enabled for the served job 1014, enabled for the finished job
        // 1001}. callDriverFromToolbar alone enables the button for both jobs. Combined with
        // disableCallDispatcherFromToolBar, it enables the button for the served job only. A
        // dispatcher number alone enables it for both, and "{}" leaves it off for both.
        String[][] cases = {{"{\"disableCallDispatcherFromToolBar\":true}", "false", "false"},
                {"{\"callDriverFromToolbar\":true,\"disableCallDispatcherFromToolBar\":true}", "true", "false"},
                {"{\"callDriverFromToolbar\":true}", "true", "true"},
                {"{}", "false", "false"},
                {"{\"dispatchPhoneNumber\":\"+15550100\"}", "true", "true"}};
        for (String[] flags : cases) {
            // Each case stores fresh settings and sets the button up directly for both jobs,
            // without going through the lifecycle.
            initParams(flags[0]);
            main.setUpCallDispatcherButton(served);
            assertEquals(flags[0], Boolean.parseBoolean(flags[1]), main.getMenu().findItem(R.id.action_call_dispatcher).isEnabled());
            main.setUpCallDispatcherButton(finished);
            assertEquals(flags[0], Boolean.parseBoolean(flags[2]), main.getMenu().findItem(R.id.action_call_dispatcher).isEnabled());
        }
    }

    // the job list's answers
    @Test
    public void jobListAnswersLoadOrReorderTheJob() {
        signIn(101);
        storeJob(1014);
        storeJob(1001);
        storeJob(1008);
        open(0);
        main.openJobList();
        // The job list is started for a result with the JOB_LIST_ACTIVITY code. The current map is
        // saved so a later replacement can be detected.
        ShadowActivity.IntentForResult jobList = started();
        assertEquals(ReservationActivity.JOB_LIST_ACTIVITY, jobList.requestCode);
        ReservationMapFragment first = map();

        // A plain JOB_ID loads that stored job, which locks the drawer as on any open job.
        shadowOf(main).receiveResult(jobList.intent, Activity.RESULT_OK, new Intent().putExtra("JOB_ID", 1014));
        controller.resume();
        assertEquals(1014, main.getReservation().getJobId());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock());

        // REORDER_RIDE_BACK builds a new reservation (job id 0) that starts where the ride ended,
        // and puts a new map fragment in place.
        shadowOf(main).receiveResult(jobList.intent, Activity.RESULT_OK, new Intent().putExtra("JOB_ID", 1001).putExtra("REORDER_RIDE_BACK", true));
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        Reservation back = main.getReservation();
        assertEquals(0, back.getJobId());
        assertEquals("JFK Airport Terminal 4", back.getPUAddress().getAddress());
        assertTrue(map() != first);
        // an as-directed trip's ride back starts where it was picked up
        shadowOf(main).receiveResult(jobList.intent, Activity.RESULT_OK, new Intent().putExtra("JOB_ID", 1008).putExtra("REORDER_RIDE_BACK", true));
        // Job 1008's ride back starts at its pickup address instead of its drop-off.
        controller.pause().resume();
        assertEquals("12 Main St, Springfield", main.getReservation().getPUAddress().getAddress());
        // a reorder's fare items add up to its price, stops included; an as-directed stop is not measured
        storeJob(1006);
        // REORDER_RIDE copies job 1006, whose fare lists two stops.
        shadowOf(main).receiveResult(jobList.intent, Activity.RESULT_OK, new Intent().putExtra("JOB_ID", 1006).putExtra("REORDER_RIDE", true));
        controller.pause().resume();
        String[] fare = pricedFare();
        assertTrue(fare[1], fare[1].contains("Stops (2): $16.00"));
        // Each fare line is parsed after its first '$', and a "-$" line counts as negative. For
        // example, "Stops (2): $16.00" adds 16.00 and "-$5.00" subtracts 5.00. A line without '$'
        // would be parsed from its first character and throw.
        double items = Arrays.stream(fare[1].split("\n")).mapToDouble(item -> Double.parseDouble(item.substring(item.indexOf('$') + 1)) * (item.contains("-$") ? -1 : 1)).sum();
        assertEquals(Double.parseDouble(fare[0].substring(1)), items, 0.001);
        shadowOf(main).receiveResult(jobList.intent, Activity.RESULT_OK, new Intent().putExtra("JOB_ID", 1008).putExtra("REORDER_RIDE", true));
        controller.pause().resume();
        // Reordering the as-directed job 1008 prices a distance of 0.0 km.
        assertTrue(pricedFare()[1].contains("Distance (0.0 km): $0.00"));

        // PREVIOUS_JOB with JOB_ID -1 gives a new reservation object with job id 0, distinct from
        // the ride-back one.
        shadowOf(main).receiveResult(jobList.intent, Activity.RESULT_OK, new Intent().putExtra("JOB_ID", -1).putExtra("PREVIOUS_JOB", true));
        assertEquals(0, main.getReservation().getJobId());
        assertTrue(main.getReservation() != back);
    }

    // the summary after 500 ms, once within 2.5 s; closed without a job, a new reservation
    @Test
    public void summaryOpensOnceAndItsCancelResetsTheReservation() {
        signIn(101);
        storeJob(1001);
        open(1001);
        // Three seconds pass before the two calls, so the 2.5 s window they fall in starts with
        // them.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.openSummary(main.getReservation());
        main.openSummary(main.getReservation());
        // 600 ms is past the 500 ms delay but well inside 2.5 s, so only one summary start is
        // recorded. The second read returns null.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        ShadowActivity.IntentForResult summary = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ReservationSummaryActivity.class.getName(), summary.intent.getComponent().getClassName());
        assertEquals(1001, summary.intent.getBundleExtra("ARGS").getInt("JOB_ID"));
        assertEquals(101, summary.intent.getBundleExtra("ARGS").getInt("CUST_ID"));
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // Cancelling the summary with no data resets the screen to a new reservation.
        shadowOf(main).receiveResult(summary.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, main.getReservation().getJobId());
    }

    // the payment screen's answers reach the caller
    @Test
    public void paymentScreenAnswersReachTheCallback() {
        signIn(101);
        open(0);
        // Payments are loaded and stored locally, and the test settles until payment 1 is in the
        // database. The account result below refers to that id.
        PaymentUtils.loadAndCachePayments(context(), new PaymentUtils.LoadPaymentsCallback() {
            @Override
            public void onSuccess(Map<Integer, Ws_Payments> payments, String serverMessage) {
                PaymentUtils.processServerMessage(context(), payments, true);
            }

            @Override
            public void onError(String message) {
            }
        });
        settle(() -> new DbProvider(context()).getPaymentObjById(1) != null);
        List<String> heard = new ArrayList<>();
        // Records each callback as text, so the order and content of both answers can be compared
        // at the end.
        PaymentOptionsCallback_v2 callback = new PaymentOptionsCallback_v2() {
            @Override
            public void onAccountRequirementsSelected(Ws_MobileAccount account, PaymentObj paymentObj, boolean continueRequestingCar) {
                heard.add(paymentObj.getDisplayStr() + " " + continueRequestingCar);
            }

            @Override
            public void onFOPActivityBack(IFOPActivity.FOPActivityMode mode) {
                heard.add(mode.name());
            }
        };
        // Opens the account requirements page for the account, with the continue flag set.
        main.showAccountRequirementsPage("ACME-100", true, callback);
        ShadowActivity.IntentForResult fop = started();
        Bundle args = fop.intent.getBundleExtra("ARGS");
        assertEquals(IFOPActivity.FOPActivityMode.ACCOUNT_REQUIREMENTS_MODE.value, args.getInt(FOPActivity2.MODE));
        assertEquals("ACME-100", args.getString(FOPActivity2.ACCT_NAME));
        // RESULT_OK with payment id 1 and the continue flag true reaches
        // onAccountRequirementsSelected as "VI ****1111 true", the display string of payment 1.
        shadowOf(main).receiveResult(fop.intent, Activity.RESULT_OK, new Intent()
                .putExtra(FOPActivity2.MODE, IFOPActivity.FOPActivityMode.ACCOUNT_REQUIREMENTS_MODE.value)
                .putExtra(FOPActivity2.ACCT_PAYMENT_ID, 1L).putExtra(FOPActivity2.WS_MOBILE_ACCT_JSON, "{}")
                .putExtra(ReservationActivity.CONTINUE_REQUESTING_CAR_AFTER_FINISH_ACCOUNT_SELECTION, true));

        main.openCreditCardEditorForAccount(null, callback, null, null);
        fop = started();
        assertEquals(IFOPActivity.FOPActivityMode.ADD_CREDIT_CARD_FOR_ACCOUNT_MODE.value, fop.intent.getBundleExtra("ARGS").getInt(FOPActivity2.MODE));
        // Cancelling the card editor reports onFOPActivityBack with MANAGE_FORM_OF_PAYMENT_MODE,
        // not the add-card mode it was started in.
        shadowOf(main).receiveResult(fop.intent, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("VI ****1111 true", "MANAGE_FORM_OF_PAYMENT_MODE"), heard);
    }

    // the address search page's pick comes back to the main screen
    @Test
    public void addressSearchPageReturnsThePickedAddress() {
        signIn(101);
        open(0);
        main.openAutocompleteWebView();
        ShadowActivity.IntentForResult search = started();
        assertEquals(ReservationActivity.AUTOCOMPLETE_WEB_ACTIVITY, search.requestCode);
        // The search page is built from the intent the main screen started, so it loads the
        // autocomplete page named there.
        AutocompleteWebActivity page = Robolectric.buildActivity(AutocompleteWebActivity.class, search.intent).setup().get();
        WebView web = page.findViewById(R.id.autocomplete_web_view);
        assertEquals("http://localhost:18080/pages/autocomplete.html", shadowOf(web).getLastLoadedUrl());
        String picked = "{\"address\":\"5 Elm St\",\"sessionId\":\"web-1\",\"keyStrokes\":9,\"characters\":8,\"startTime\":1}";
        ((AutocompleteWebActivity.AddressReceiver) shadowOf(web).getJavascriptInterface("AutocompleteWeb")).onAddressSelected(picked);
        shadowOf(getMainLooper()).idle();
        assertTrue(page.isFinishing());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(picked, result.getStringExtra(AutocompleteWebActivity.RESULT_STRING_IDENTIFIER));
        // The page's result code and intent are fed back to the main screen. The main screen then
        // logs the session with the server, renaming keyStrokes to keyStrokeCount and address to
        // addrStr.
        shadowOf(main).receiveResult(search.intent, shadowOf(page).getResultCode(), result);
        // the session is logged with the service
        waitUntil(() -> !server.autocompleteSessions().isEmpty());
        String session = server.autocompleteSessions().get(0);
        assertTrue(session, session.contains("\"sessionId\":\"web-1\"") && session.contains("\"keyStrokeCount\":9") && session.contains("\"addrStr\":\"5 Elm St\""));
    }

    // misc charges over the map, and what back closes first
    @Test
    public void backClosesTheDrawerThenMiscChargesThenTheScreen() {
        signIn(101);
        open(0);
        // Misc charges are opened as a save dialog over the map, with the drawer also open.
        main.openMiscCharge(main.getReservation(), true);
        shadowOf(getMainLooper()).idle();
        MiscChargeOptionsFragment misc = (MiscChargeOptionsFragment) main.getSupportFragmentManager().findFragmentByTag(MiscChargeOptionsFragment.TAG);
        assertTrue(misc.requireArguments().getBoolean("FOR_SAVE_DIALOG"));
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);

        // The first back only closes the drawer, so the misc charge page stays.
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(MiscChargeOptionsFragment.TAG));
        // the drawer slides shut; Robolectric draws no frames, so the slide is finished here
        drawer.closeDrawer(Gravity.START, false);
        // With the drawer shut, back removes the misc charges. Only the third back finishes the
        // screen.
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(MiscChargeOptionsFragment.TAG));
        assertFalse(main.isFinishing());
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    // progress and blocking are counted
    @Test
    public void progressAndBlockingAreCounted() {
        signIn(101);
        open(0);
        View bar = main.findViewById(R.id.activity_main_progress_bar);
        View block = main.findViewById(R.id.block_view);
        // Progress and blocking are counted. Two shows and one hide leave the bar visible, and two
        // blocks and one unblock leave the view blocking. Each needs one more release.
        main.showProgress();
        main.showProgress();
        main.hideProgress();
        main.blockChildViews(true, false, false);
        main.blockChildViews(true, false, false);
        main.blockChildViews(false, false, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(block.isClickable());
        main.hideProgress();
        main.blockChildViews(false, false, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(block.isClickable());

        main.showProgress();
        main.showProgress();
        // hideProgress(true) and the last argument of blockChildViews clear everything in one
        // call, even after two shows or two blocks.
        main.hideProgress(true);
        main.blockChildViews(true, false, false);
        main.blockChildViews(true, false, false);
        main.blockChildViews(false, false, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(block.isClickable());
    }

    // a screen's title locks the drawer and hides the call button; the toolbar slides off
    @Test
    @Config(qualifiers = "xxhdpi")
    public void titleAndToolbarSlide() {
        signIn(101);
        open(0);
        // Setting a title locks the drawer and hides menu item 0. A null title undoes both.
        main.setActionBarTitle("Payments");
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawerLock());
        assertFalse(main.getMenu().getItem(0).isVisible());
        main.setActionBarTitle(null);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawerLock());
        assertTrue(main.getMenu().getItem(0).isVisible());

        View toolbar = main.findViewById(R.id.primary_toolbar_layout);
        int height = toolbar.getHeight();
        assertTrue(height > 0);
        // The toolbar is hidden by moving its top margin to minus its height, reached within 300
        // ms. showActionBar moves it back to 0.
        main.hideActionBar();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(-height, ((RelativeLayout.LayoutParams) toolbar.getLayoutParams()).topMargin);
        main.showActionBar();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(0, ((RelativeLayout.LayoutParams) toolbar.getLayoutParams()).topMargin);
    }
}
