/*
 * Presenter for the job list. It picks the customer profile, pages job lists from the reservation
 * data source LOAD_JOB_COUNT at a time going back from the newest, and caches the jobs by job id.
 * Each page is saved locally and merged into the cache. The whole cache is then regrouped into
 * current, upcoming and past trips with header rows and handed to the view. The date cursor,
 * loading flag and isLast are shared by loadReservations, the lifecycle calls and profile
 * selection. init must run before any load, because loads read the profile.
 */
package com.sellarel.jlimomapprototype.activity.joblist;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.sellarel.jlimomapprototype.activity.joblist.model.JobListGroup;
import com.sellarel.jlimomapprototype.activity.joblist.model.JobListGroupType;
import com.sellarel.jlimomapprototype.activity.joblist.model.JobListItem;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.data.AppLocalDataSource;
import com.sellarel.jlimomapprototype.data.ReservationDataSource;
import com.sellarel.jlimomapprototype.data.UserDataSource;
import com.sellarel.jlimomapprototype.utils.Logger;
import com.sellarel.ws.obj.Ws_InitParam;
import com.sellarel.ws.obj.job.Ws_JobListObj;
import com.sellarel.ws.obj.job.Ws_JobObj;
import com.sellarel.ws.obj.profile.Ws_Profile;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class JobListPresenter implements JobListContract.Presenter {
    public static final String TAG = JobListPresenter.class.getCanonicalName();

    /**
     * Page size passed to fetchJobList for each request.
     */
    private static final int LOAD_JOB_COUNT = 15;

    private final JobListContract.View view;
    private final ReservationDataSource reservationDataSource;
    private final AppLocalDataSource appLocalDataSource;
    private final UserDataSource userDataSource;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the presenter, so
     * posted work runs on that thread.
     */
    private final Handler handler = new Handler();
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private final Ws_InitParam initParam;

    /**
     * True while a page request is in flight; it blocks a second request and keeps finished-trip
     * clicks from opening details.
     */
    private boolean loadingReservations = false;
    /**
     * Every loaded job, keyed by job id, so a job that arrives again in a later page replaces the
     * older entry. An empty cache marks the next load as a first load.
     */
    private final HashMap<Integer, Reservation> jobHashMap = new HashMap<>();
    private boolean isShowCompleteOnly = false;

    /**
     * The earliest reqDatetime loaded so far, sent as the paging cursor; null requests the newest
     * page.
     */
    private Date earliestJobDtm = null;

    private Ws_Profile profile;

    /**
     * Job id returned on back press; it stays -1 unless setPreviousJobId is called.
     */
    private int previousJobId = -1;

    /**
     * Set once a page comes back as an empty non-null list; after that loadReservations does
     * nothing until another profile is selected.
     */
    private boolean isLast = false;

    @Inject
    JobListPresenter(JobListContract.View view,
                     ReservationDataSource reservationDataSource,
                     AppLocalDataSource appLocalDataSource,
                     UserDataSource userDataSource
    ) {
        this.view = view;
        this.reservationDataSource = reservationDataSource;
        this.appLocalDataSource = appLocalDataSource;
        this.userDataSource = userDataSource;
        // Init params are read once, so the multiple-profile flag is fixed for the presenter's
        // life.
        this.initParam = appLocalDataSource.fetchInitParam();
    }


    @Override
    public void init() {
        // With several profiles the first is preselected and the spinner is shown. With exactly
        // one, it is used without a spinner.
        if (initParam.isEnableMultipleProfiles()) {
            List<Ws_Profile> profileList = userDataSource.fetchUserProfiles();
            if (profileList.size() > 1) {
                profile = profileList.get(0);
                view.showProfiles(profileList);
            } else {
                view.hideProfileSpinner();
                if (profileList.size() == 1) {
                    profile = profileList.get(0);
                }
            }
        } else {
            profile = userDataSource.fetchUserProfile();
            view.hideProfileSpinner();
        }
        // An empty profile list or a missing user profile falls back to a Ws_Profile built with
        // -1, so later loads always have a profile to read custId from.
        if (profile == null) {
            profile = new Ws_Profile(-1);
        }
    }

    /**
     * Does nothing once the last page is reached or while a request is running. A first load
     * (empty cache) shows the full-screen progress and hides the list; later pages show the list's
     * own progress row.
     */
    private void loadReservations() {
        if (!isLast && !loadingReservations) {
            loadingReservations = true;

            boolean isFirstLoad = jobHashMap.isEmpty();
            if (isFirstLoad) {
                view.setProgressBarVisible(true);
                view.setNoTripsFoundTextViewVisible(false);
                view.setListViewVisible(false);
            } else {
                view.showProgressOnReservationList();
            }

            // A first load restarts paging from the newest jobs.
            if (isFirstLoad) {
                earliestJobDtm = null;
            }

            // The request runs on the computation scheduler and its result is handled on the main
            // thread, where the cache and the view are touched.
            Single<Ws_JobListObj> single = reservationDataSource.fetchJobList(profile.getCustId(), LOAD_JOB_COUNT, earliestJobDtm, false
            );
            Disposable disposable = single
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(obj -> {
                        // Only an empty non-null list ends paging; a null list adds nothing but
                        // leaves further loads possible.
                        if (obj.getJobList() != null && obj.getJobList().size() == 0) {
                            isLast = true;
                        }
                        List<Reservation> reservationList = saveJobList(obj);
                        // Moves the cursor to the earliest reqDatetime seen. For example, page
                        // dates 10:00, 09:00 and 09:30 leave it at 09:00, the value sent for the
                        // next page. A null date is skipped once the cursor is set.
                        for (Reservation reservation : reservationList) {
                            jobHashMap.put(reservation.getJobId(), reservation);
                            if (earliestJobDtm == null) {
                                earliestJobDtm = reservation.getReqDatetime();
                            } else {
                                if (reservation.getReqDatetime() != null && reservation.getReqDatetime().before(earliestJobDtm)) {
                                    earliestJobDtm = reservation.getReqDatetime();
                                }
                            }
                        }
                        view.setNoTripsFoundTextViewVisible(jobHashMap.isEmpty());
                        view.setListViewVisible(true);
                        // Cleared before showReservations, which may call loadReservations again
                        // in completed-only mode and would otherwise be blocked.
                        loadingReservations = false;
                        // Renders the whole cache, not just the new page, and reads the
                        // isShowCompleteOnly field, so a toggle made while loading is applied
                        // here.
                        showReservations(new ArrayList<>(jobHashMap.values()), isShowCompleteOnly);
                        view.setProgressBarVisible(false);
                    },
                            (e) -> {
                                view.showMsg("Can not load job list from server. Please try again later...");
                                view.setProgressBarVisible(false);
                                view.setNoTripsFoundTextViewVisible(jobHashMap.isEmpty());
                                loadingReservations = false;
                            }
                    );
            compositeDisposable.add(disposable);
        }
    }

    /**
     * Converts and stores each job of the page in order; a null or empty list yields an empty
     * result.
     */
    private List<Reservation> saveJobList(Ws_JobListObj jobListObj) {
        List<Reservation> reservationList = new ArrayList<>();
        if (jobListObj.getJobList() != null && jobListObj.getJobList().size() > 0) {
            for (Ws_JobObj wsJobObj : jobListObj.getJobList()) {
                reservationList.add(saveJob(reservationDataSource, appLocalDataSource, wsJobObj));
            }
        }
        return reservationList;
    }

    /**
     * One job as the job list stores it: with job info through updateReservation, else saved locally.
     */
    public static Reservation saveJob(ReservationDataSource reservationDataSource, AppLocalDataSource appLocalDataSource, Ws_JobObj wsJobObj) {
        Reservation reservation = new Reservation(wsJobObj);
        if (wsJobObj.getJobInfo() != null) {
            reservationDataSource.updateReservation(reservation, wsJobObj.getJobInfo());
        } else {
            appLocalDataSource.saveReservation(reservation);
        }
        return reservation;
    }

    /**
     * Builds the display list from the whole cache, leaving out jobs whose status maps to no
     * group. Each previous trip goes into PREVIOUS_TRIPS and, when dropped off, also into
     * COMPLETED_TRIPS. COMPLETED_TRIPS is created for any previous trip, even when none is dropped
     * off.
     */
    private void showReservations(List<Reservation> reservationList, boolean isShowCompleteOnly) {
        List<JobListGroup> jobListGroups = new ArrayList<>();

        Map<JobListGroupType, JobListGroup> jobListGroupMap = new HashMap<>();
        for (Reservation reservation : reservationList) {
            JobListGroupType type = getGroupTypeByStatus(reservation.getStatus());
            if (type != null) {
                JobListGroup group = jobListGroupMap.get(type);
                if (group == null) {
                    group = new JobListGroup(type);
                    jobListGroupMap.put(type, group);
                    // PREVIOUS_TRIPS is held back from the list; its items reach the screen only
                    // through the PAST_TRIPS group built below.
                    if (type != JobListGroupType.PREVIOUS_TRIPS) {
                        jobListGroups.add(group);
                    }
                }
                group.addItem(new JobListItem(reservation));

                if (type == JobListGroupType.PREVIOUS_TRIPS) {
                    type = JobListGroupType.COMPLETED_TRIPS;
                    group = jobListGroupMap.get(type);
                    if (group == null) {
                        group = new JobListGroup(type);
                        jobListGroupMap.put(type, group);
                    }
                    if(reservation.getStatus() == Reservation.ReservationStatus.DROPPED_OFF){
                        group.addItem(new JobListItem(reservation));
                    }
                }
            }
        }

        // Each trip section that has jobs gets a one-item header group; where it lands is decided
        // by the sort below.
        JobListGroup group = jobListGroupMap.get(JobListGroupType.CURRENT_TRIPS);
        if (group != null) {
            group = new JobListGroup(JobListGroupType.CURRENT_HEADER);
            group.addItem(new JobListItem(1, "Current rides"));
            jobListGroupMap.put(JobListGroupType.CURRENT_HEADER, group);
            jobListGroups.add(group);
        }
        group = jobListGroupMap.get(JobListGroupType.UPCOMING_TRIPS);
        if (group != null) {
            group = new JobListGroup(JobListGroupType.UPCOMING_HEADER);
            group.addItem(new JobListItem(1, "Upcoming rides"));
            jobListGroupMap.put(JobListGroupType.UPCOMING_HEADER, group);
            jobListGroups.add(group);
        }
        group = jobListGroupMap.get(JobListGroupType.PREVIOUS_TRIPS);
        if (group != null) {
            group = new JobListGroup(JobListGroupType.PREVIOUS_HEADER);
            group.addItem(new JobListItem(1, "Previous rides"));
            jobListGroupMap.put(JobListGroupType.PREVIOUS_HEADER, group);
            jobListGroups.add(group);
        }

        boolean isCompleteGroupExist = false;
        boolean isPreviousGroupExist = false;
        // Both flags are set together whenever any previous trip exists, since each previous trip
        // creates both groups.
        if (jobListGroupMap.containsKey(JobListGroupType.COMPLETED_TRIPS)) {
            isCompleteGroupExist = true;
        }
        if (jobListGroupMap.containsKey(JobListGroupType.PREVIOUS_TRIPS)) {
            isPreviousGroupExist = true;
        }

        boolean isCompletedExists = false;
        if (isCompleteGroupExist && isPreviousGroupExist) {
            jobListGroups.remove(jobListGroupMap.get(JobListGroupType.COMPLETED_TRIPS));
            jobListGroups.remove(jobListGroupMap.get(JobListGroupType.PREVIOUS_TRIPS));
            // The map is rebuilt on every call, so a new PAST_TRIPS group is created here each
            // time. It holds all previous trips, or only dropped-off ones when isShowCompleteOnly
            // is set.
            JobListGroup pastTripsGroup = jobListGroupMap.get(JobListGroupType.PAST_TRIPS);
            if (pastTripsGroup == null) {
                pastTripsGroup = new JobListGroup(JobListGroupType.PAST_TRIPS);
                jobListGroupMap.put(JobListGroupType.PAST_TRIPS, pastTripsGroup);
                jobListGroups.add(pastTripsGroup);
            }
            if (isShowCompleteOnly) {
                pastTripsGroup.setItems(jobListGroupMap.get(JobListGroupType.COMPLETED_TRIPS).getItems());
                // True only when at least one dropped-off trip is cached; with no previous trips
                // at all it also stays false.
                isCompletedExists = jobListGroupMap.get(JobListGroupType.COMPLETED_TRIPS).getItems().size() > 0;
            } else {
                pastTripsGroup.setItems(jobListGroupMap.get(JobListGroupType.PREVIOUS_TRIPS).getItems());
            }

        }

        // Groups follow the declaration order of JobListGroupType, so header and trip groups
        // interleave as that enum orders them.
        Collections.sort(jobListGroups, (t1, t2) -> t1.getType().ordinal() - t2.getType().ordinal());

        final long currentTime = System.currentTimeMillis();
        List<JobListItem> jobListItems = new ArrayList<>();
        for (JobListGroup jobListGroup : jobListGroups) {
            List<JobListItem> items = new ArrayList<>(jobListGroup.getItems());
            // Newest reqDatetime first, with a null date treated as the current time. For example,
            // 2000 ms against 1000 ms gives ms1 - ms2 = 1000, which returns -1, so the 2000 ms job
            // comes first. Header groups hold a single item, so the comparator never runs on them.
            Collections.sort(items, (t1, t2) -> {
                long ms1 = currentTime;
                if (t1.getJob().getReqDatetime() != null) {
                    ms1 = t1.getJob().getReqDatetime().getTime();
                }
                long ms2 = currentTime;
                if (t2.getJob().getReqDatetime() != null) {
                    ms2 = t2.getJob().getReqDatetime().getTime();
                }
                if (ms1 == ms2) {
                    return 0;
                }
                if (ms1 - ms2 < 0) {
                    return 1;
                }
                return -1;
            });
            jobListItems.addAll(items);
        }
        view.showReservation(jobListItems);
        // no completed trips loaded yet, so fetch the next page
        if (isShowCompleteOnly && !isCompletedExists) {
            // Repeats through each page's success handler until a dropped-off trip is cached, an
            // empty page sets isLast, or a request fails.
            loadReservations();
        }
    }

    /**
     * Four in-progress statuses map to current, dropped off and cancelled map to previous, and
     * future submitted maps to upcoming. Any other status returns null, and its job is not shown.
     */
    private JobListGroupType getGroupTypeByStatus(Reservation.ReservationStatus status) {
        JobListGroupType type;
        switch (status) {
            case CAR_ASSIGNED:
            case LOOKING_FOR_A_DRIVER:
            case PICKED_UP:
            case ON_LOCATION:
                type = JobListGroupType.CURRENT_TRIPS;
                break;
            case DROPPED_OFF:
                type = JobListGroupType.PREVIOUS_TRIPS;
                break;
            case CANCELLED:
                type = JobListGroupType.PREVIOUS_TRIPS;
                break;
            case FUTURE_SUBMITTED:
                type = JobListGroupType.UPCOMING_TRIPS;
                break;
            default:
                type = null;
        }
        return type;
    }

    @Override
    public void onPause() {
        // Disposes in-flight requests but keeps the composite usable for the next resume; a disposed
        // request never answers, so it no longer counts as loading.
        compositeDisposable.clear();
        loadingReservations = false;
    }

    @Override
    public void onResume() {
        try {
            // Loads only when the cache is empty, so returning to the screen keeps the pages
            // already loaded. The catch covers only errors thrown while starting the request;
            // request failures go to the error handler in loadReservations.
            if (jobHashMap.isEmpty()) {
                loadReservations();
            }
        } catch (Exception e) {
            Logger.print("Can not load job list : " + e.getMessage());
            view.showMsg("Can not load job list from server. Please try again later...");
        }

    }

    @Override
    public void onTripClicked(int jobId) {
        // Job ids not in the cache are ignored.
        Reservation reservation = jobHashMap.get(jobId);
        if (reservation != null) {
            // Cancelled and dropped-off jobs open in detail, but not while a page is loading.
            // Other jobs finish the screen with their id under "JOB_ID".
            if (reservation.getStatus() == Reservation.ReservationStatus.CANCELLED
                    || reservation.getStatus() == Reservation.ReservationStatus.DROPPED_OFF) {
                if (!loadingReservations) {
                    view.showJob(jobId, profile.getCustId());
                }
            } else {
                // Posted so the result is set and the view finishes after the current click
                // callback returns.
                handler.post(() -> {
                    Intent intent = new Intent();
                    intent.putExtra("JOB_ID", jobId);
                    view.setResultAndFinish(intent, Activity.RESULT_OK);
                });
            }
        }
    }

    @Override
    public void setPreviousJobId(int previousJobId) {
        this.previousJobId = previousJobId;
    }

    @Override
    public boolean onBackButtonPressed() {
        Intent intent = new Intent();
        // Carries -1 when no previous job was set.
        intent.putExtra("JOB_ID", previousJobId);
        // Marks the result as coming from a back press, unlike the trip-click result, which
        // carries only JOB_ID.
        intent.putExtra("PREVIOUS_JOB", true);
        view.setResultAndFinish(intent, Activity.RESULT_OK);
        return true;
    }

    @Override
    public void onProfileSelected(Ws_Profile profile) {
        // Reselecting the same customer does nothing. A different one drops a page still loading
        // for the previous one and clears the cache, so the following load restarts paging.
        if (profile.getCustId() != this.profile.getCustId()) {
            compositeDisposable.clear();
            loadingReservations = false;
            jobHashMap.clear();
            // Reset so paging can run for the new profile; the cursor resets on the first load
            // because the cache is now empty.
            isLast = false;
            this.profile = profile;
            try {
                loadReservations();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showCompletedOnly(boolean isChecked) {
        // The flag is stored even while a page loads; the pending success handler then renders
        // with it.
        isShowCompleteOnly = isChecked;
        if (!loadingReservations) {
            showReservations(new ArrayList<>(jobHashMap.values()), isChecked);
        }
    }

    @Override
    public void onEndScrolling() {
        // Requests the next page; ignored while a request runs or after the last page.
        loadReservations();
    }


}
