/*
 * Drives the trip list screen under Robolectric against the per-test local server. The tests check
 * the rows grouped into current, upcoming and previous trips, paging on scroll, the profile
 * spinner, the completed-only filter and the result the screen returns. controller stores the
 * device id and profile and passes optional arguments under ARGS; open runs the screen to resumed
 * and waits for rows. rows flattens the list into one comma-separated string of header titles and
 * job ids, which is compared with expected pages as a whole. Some tests build a JobListPresenter
 * by hand on a created but not resumed screen, with a repository that hands back queued Singles,
 * to control timing the server cannot.
 */
package com.sellarel.jlimomapprototype.activity.joblist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellarel.jlimomapprototype.AppTestSupport;
import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.joblist.model.JobListItem;
import com.sellarel.jlimomapprototype.activity.reservationsammary.ReservationSummaryActivity;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.data.AppLocalRepository;
import com.sellarel.jlimomapprototype.data.ReservationRepository;
import com.sellarel.jlimomapprototype.data.UserRepository;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.ws.obj.Ws_InitParam;
import com.sellarel.ws.obj.job.Ws_JobListObj;
import com.sellarel.ws.obj.profile.Ws_Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.Single;

@RunWith(RobolectricTestRunner.class)
public class JobListActivityTest extends AppTestSupport {
    /**
     * Customer 101's first page as rows produces it: each header title followed by its job ids in
     * descending order.
     */
    private static final String ANN_PAGE_1 = "Current rides,1015,1014,1013,Upcoming rides,1018,1017,1016,"
            + "Previous rides,1011,1010,1009,1008,1007,1006,1005,1004";
    /**
     * Customer 102's first page holds only upcoming trips, which the completed-only paging test
     * relies on.
     */
    private static final String BOB_PAGE_1 = "Upcoming rides,2017,2016,2015,2014,2013,2012,2011,2010,2009,2008,"
            + "2007,2006,2005,2004,2003";

    /** The job list as the main screen starts it, for a signed-in customer. */
    private static ActivityController<JobListActivity> controller(int custId, Integer cameFromJobId) {
        DeviceUtils.setDeviceId(context(), "dev-1");
        AppState.setCurrentProfile(context(), new Ws_Profile(custId));
        Bundle args = new Bundle();
        // The key is put only when a job id is given, so otherwise the screen finds no
        // CAME_FROM_JOB_ID at all.
        if (cameFromJobId != null) {
            args.putInt(JobListActivity.CAME_FROM_JOB_ID, cameFromJobId);
        }
        Intent intent = new Intent(context(), JobListActivity.class).putExtra("ARGS", args);
        return Robolectric.buildActivity(JobListActivity.class, intent);
    }

    private static JobListActivity open(int custId, Integer cameFromJobId) {
        JobListActivity activity = controller(custId, cameFromJobId).setup().get();
        // Waiting for any row means callers can assume the first page is shown.
        waitUntil(() -> !rows(activity).isEmpty());
        return activity;
    }

    /** Ann (101) and Bob (102) on the device, with multiple profiles enabled. */
    private static void twoProfiles() {
        // Enabling multiple profiles and saving 102 locally puts a second profile at spinner
        // position 1.
        AppState.setInitParameters(context(), GsonUtils.fromJson("{\"enableMultipleProfiles\":true}", Ws_InitParam.class));
        new DbProvider(context()).saveProfile(new Ws_Profile(102));
    }

    /** The shown rows: a header's title or a trip's job id. */
    private static String rows(JobListActivity activity) {
        ListView list = activity.findViewById(R.id.job_list_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            JobListItem item = (JobListItem) list.getItemAtPosition(i);
            // Header items carry no job, which is how headers are told apart from trips.
            rows.add(item.getJob() == null ? item.getTitle() : String.valueOf(item.getJob().getJobId()));
        }
        return String.join(",", rows);
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Scrolls to the last row and waits until the page it asks for (if any) is in. */
    private static void scrollToEnd(JobListActivity activity) {
        ListView list = activity.findViewById(R.id.job_list_listview);
        // Selecting the last row is what asks for the next page; waiting until the more progress
        // bar is hidden covers both a page arriving and no request being made.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> !visible(activity, R.id.job_list_more_progress_bar));
    }

    private static void tap(JobListActivity activity, int jobId) {
        ListView list = activity.findViewById(R.id.job_list_listview);
        for (int i = 0; i < list.getCount(); i++) {
            Reservation job = ((JobListItem) list.getItemAtPosition(i)).getJob();
            if (job != null && job.getJobId() == jobId) {
                // Every row with the id is clicked, since the loop does not stop at the first
                // match.
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void selectProfile(JobListActivity activity, int position) {
        Spinner spinner = activity.findViewById(R.id.job_list_profile_spinner);
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The extra defaults (0 and false) make a missing JOB_ID fail the id check, while a missing
     * PREVIOUS_JOB only passes when false is expected.
     */
    private static void assertResult(Activity activity, int jobId, boolean previousJob) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(jobId, result.getIntExtra("JOB_ID", 0));
        assertEquals(previousJob, result.getBooleanExtra("PREVIOUS_JOB", false));
    }

    @Test
    public void firstPageIsGroupedByStatusAndStored() {
        JobListActivity activity = open(101, null);
        assertEquals(ANN_PAGE_1, rows(activity));
        assertTrue(visible(activity, R.id.job_list_listview));
        assertFalse(visible(activity, R.id.job_list_progress_bar) || visible(activity, R.id.job_list_no_trips_found_tv));
        assertFalse(visible(activity, R.id.job_list_profile_spinner));
        DbProvider db = new DbProvider(context());
        // The first page is also stored locally: 1015 as PICKED_UP with its job info, and 1012,
        // not among the shown rows, as NEW.
        assertEquals(Reservation.ReservationStatus.PICKED_UP, db.getReservation(1015, 101).getStatus());
        assertNotNull(db.getReservation(1015, 101).getJobObj().getJobInfo());
        assertEquals(Reservation.ReservationStatus.NEW, db.getReservation(1012, 101).getStatus());
    }

    @Test
    public void scrollingLoadsPagesUntilAnEmptyOne() {
        JobListActivity activity = open(101, null);
        scrollToEnd(activity);
        // The first scroll adds 1003 to 1001; the second finds nothing more and ends paging, so a
        // third scroll with the server stopped changes no rows and shows no error toast.
        assertEquals(ANN_PAGE_1 + ",1003,1002,1001", rows(activity));
        scrollToEnd(activity);
        server.stop();
        server = null;
        scrollToEnd(activity);
        assertEquals(ANN_PAGE_1 + ",1003,1002,1001", rows(activity));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverErrorIsShown() {
        server.stop();
        server = null;
        // controller is used instead of open because open would wait for rows that never come once
        // the first load fails.
        JobListActivity activity = controller(101, null).setup().get();
        waitUntil(() -> "Can not load job list from server. Please try again later...".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(visible(activity, R.id.job_list_no_trips_found_tv));
        assertFalse(visible(activity, R.id.job_list_progress_bar));
    }

    @Test
    public void anotherProfileShowsItsTrips() {
        twoProfiles();
        JobListActivity activity = open(101, null);
        // The spinner is shown only with multiple profiles enabled; the first test checks it is
        // hidden otherwise.
        assertTrue(visible(activity, R.id.job_list_profile_spinner));
        selectProfile(activity, 1);
        waitUntil(() -> rows(activity).equals(BOB_PAGE_1));
    }

    // switched while the previous profile's next page is loading
    @Test
    public void anotherProfileSelectedWhileAPageLoadsShowsItsTrips() {
        twoProfiles();
        JobListActivity activity = open(101, null);
        ListView list = activity.findViewById(R.id.job_list_listview);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The profile is switched without waiting for the next page of 101, so the rows must end
        // up as Bob's page alone, with no late rows of Ann's mixed in.
        selectProfile(activity, 1);
        waitUntil(() -> rows(activity).equals(BOB_PAGE_1));
    }

    /** A presenter on the created (not shown) screen whose job-list requests get these answers in turn. */
    @SafeVarargs
    private static JobListPresenter presenter(JobListActivity activity, Single<Ws_JobListObj>... answers) {
        // Answers are taken in order, one per fetchJobList call; one more call than answers given
        // would throw, since remove(0) on an empty list fails.
        List<Single<Ws_JobListObj>> left = new ArrayList<>(List.of(answers));
        // Only fetchJobList is replaced; the other repositories are the real ones.
        JobListPresenter presenter = new JobListPresenter(activity, new ReservationRepository(context()) {
            @Override
            public Single<Ws_JobListObj> fetchJobList(int custId, int count, Date beforeDtm, boolean activeOnly) {
                return left.remove(0);
            }
        }, new AppLocalRepository(context()), new UserRepository(context()));
        // init runs here so the test can then drive onResume and onPause itself.
        presenter.init();
        return presenter;
    }

    /** A page of two rides being served; the second one requested at the given time (null: none). */
    private static Single<Ws_JobListObj> page(String secondTime) {
        // With no time the reqDatetime key is left out entirely, so job 2 parses without a request
        // time.
        String time = secondTime == null ? "" : ",\"reqDatetime\":\"" + secondTime + "\"";
        return Single.just(GsonUtils.fromJson("{\"jobList\":[{\"jobId\":1,\"custId\":101,\"status\":\"PICKED_UP\","
                + "\"reqDatetime\":\"2020-01-01T10:00:00Z\"},{\"jobId\":2,\"custId\":101,\"status\":\"PICKED_UP\"" + time + "}]}",
                Ws_JobListObj.class));
    }

    // paused while the first page loads, then resumed
    @Test
    public void pausedWhileLoadingLoadsAgainOnResume() {
        JobListActivity activity = controller(101, null).create().get();
        // Single.never() stands for a first request that never answers; the second answer serves
        // the request made after resuming.
        JobListPresenter presenter = presenter(activity, Single.never(), page("2020-01-02T10:00:00Z"));
        presenter.onResume();
        presenter.onPause();
        presenter.onResume();
        // Two PICKED_UP jobs appear under Current rides, job 2 above job 1, so the pause dropped
        // the stalled load and the second onResume loaded again.
        waitUntil(() -> rows(activity).equals("Current rides,2,1"));
    }

    // a job without a request time after the paging cursor is set
    @Test
    public void jobWithoutRequestTimeIsListed() {
        JobListActivity activity = controller(101, null).create().get();
        presenter(activity, page(null)).onResume();
        waitUntil(() -> rows(activity).equals("Current rides,2,1"));
    }

    // S7
    @Test
    public void anotherProfileLoadsAfterTheFirstReachedItsEnd() {
        twoProfiles();
        JobListActivity activity = open(101, null);
        // Two scrolls take customer 101 to the end of its trips; switching to 102 must still load,
        // so reaching one profile's end does not stop loading for another.
        scrollToEnd(activity);
        scrollToEnd(activity);
        selectProfile(activity, 1);
        waitUntil(() -> rows(activity).equals(BOB_PAGE_1));
    }

    @Test
    public void completedOnlyKeepsDroppedOffPastTrips() {
        JobListActivity activity = open(101, null);
        CompoundButton completedOnly = activity.findViewById(R.id.job_list_completed_only_switch);
        completedOnly.performClick();
        // The filter applies at once to rows already loaded: under Previous rides only 1011, 1009,
        // 1008, 1006 and 1005 stay, while current and upcoming rows are kept.
        assertEquals("Current rides,1015,1014,1013,Upcoming rides,1018,1017,1016,Previous rides,1011,1009,1008,1006,1005",
                rows(activity));
        completedOnly.performClick();
        assertEquals(ANN_PAGE_1, rows(activity));
    }

    // P2
    @Test
    public void completedOnlyPagesOnUntilCompletedTripsCome() {
        ActivityController<JobListActivity> controller = controller(102, null).create();
        ((CompoundButton) controller.get().findViewById(R.id.job_list_completed_only_switch)).setChecked(true);
        JobListActivity activity = controller.start().resume().visible().get();
        waitUntil(() -> rows(activity).equals(BOB_PAGE_1 + ",Previous rides,2002,2001"));
    }

    // an active trip is returned; a finished one opens its summary, whose reorder is returned
    @Test
    public void tappedTripIsReturned() {
        JobListActivity activity = open(101, null);
        tap(activity, 1014);
        // An active trip finishes the screen at once with its id and PREVIOUS_JOB false.
        assertResult(activity, 1014, false);
        JobListActivity another = open(101, null);
        scrollToEnd(another);
        tap(another, 1002);
        // 1002 is on the second page; tapping it starts the summary for a result instead of
        // finishing the list.
        assertFalse(another.isFinishing());
        ShadowActivity.IntentForResult started = shadowOf(another).getNextStartedActivityForResult();
        ReservationSummaryActivity summary = Robolectric.buildActivity(ReservationSummaryActivity.class, started.intent).setup().get();
        waitUntil(() -> "Cancelled Ride".equals(((TextView) summary.findViewById(R.id.toolbar_title_tv)).getText().toString()));
        summary.findViewById(R.id.summary_reorder_ride_btn).performClick();
        // Robolectric does not pass results between activities, so the summary's result is handed
        // to the list by hand.
        shadowOf(another).receiveResult(started.intent, shadowOf(summary).getResultCode(), shadowOf(summary).getResultIntent());
        assertResult(another, 1002, false);
        // The reorder from the summary comes back as 1002 with REORDER_RIDE set.
        assertTrue(shadowOf(another).getResultIntent().getBooleanExtra("REORDER_RIDE", false));
    }

    @Test
    public void backWithoutPreviousJobReturnsNone() {
        JobListActivity activity = open(101, null);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // With no CAME_FROM_JOB_ID, back returns -1 with PREVIOUS_JOB true.
        assertResult(activity, -1, true);
    }

    // P1
    @Test
    public void backReturnsTheJobTheListWasOpenedFrom() {
        JobListActivity activity = open(101, 1014);
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Opened from 1014, back returns that id as the previous job.
        assertResult(activity, 1014, true);
    }
}
