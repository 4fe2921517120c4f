/*
 * Shows the customer's trips in one scrolling list, reloading and paging it through an injected
 * presenter. The activity passes taps, end-of-list scrolls, the completed-only switch, profile
 * picks, back presses and the resume/pause lifecycle to the presenter. The presenter answers
 * through the View methods, which toggle the spinner, progress bars, empty text and list, or fill
 * the adapter. Headers and trips share one JobListAdapter, which decides what can be tapped.
 * Results flow back to the caller through setResultAndFinish, either directly or when the summary
 * screen answers RESULT_OK.
 */
package com.sellarel.jlimomapprototype.activity.joblist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.activity.joblist.model.JobListItem;
import com.sellarel.jlimomapprototype.activity.reservationsammary.ReservationSummaryActivity;
import com.sellarel.jlimomapprototype.utils.ActivityUtils;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

/**
 * The customer's trip history. Started with the ARGS bundle holding CAME_FROM_JOB_ID (the job on
 * the main screen), it answers RESULT_OK with "JOB_ID": the tapped active trip, or on back that job
 * with "PREVIOUS_JOB" = true. A finished trip opens its summary, whose reorder answer is passed on.
 */
public class JobListActivity extends AppCompatActivity implements JobListContract.View {
    /**
     * Key inside the ARGS bundle, not a plain intent extra. Prefixing the canonical class name
     * keeps it from colliding with other keys in that bundle.
     */
    public static final String CAME_FROM_JOB_ID = JobListActivity.class.getCanonicalName() + ".CameFromJobId";

    /**
     * Bound to JobListPresenter by JobListModule and filled by AndroidInjection.inject, so it is
     * null until onCreate's first line runs.
     */
    @Inject
    JobListContract.Presenter presenter;

    private Spinner profileSpinner;
    private ProgressBar progressBar;
    private ProgressBar listProgressBar;
    private View noTripsFoundTextView;
    private ListView listView;
    private JobListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate and before any listener below can reach the
        // presenter.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_list);

        profileSpinner = findViewById(R.id.job_list_profile_spinner);
        progressBar = findViewById(R.id.job_list_progress_bar);
        listProgressBar = findViewById(R.id.job_list_more_progress_bar);
        noTripsFoundTextView = findViewById(R.id.job_list_no_trips_found_tv);
        listView = findViewById(R.id.job_list_listview);
        adapter = new JobListAdapter(this);
        listView.setAdapter(adapter);
        // The adapter disables header rows, so a tap only reaches here for a trip, and getJob() is
        // non-null.
        listView.setOnItemClickListener((parent, view, position, id) -> presenter.onTripClicked(adapter.getItem(position).getJob().getJobId()));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll also fires on layout and on every scroll frame, so onEndScrolling may
                // be called several times while the end stays visible. The check for zero items
                // keeps an empty list from asking for more. Example: 20 rows, first visible 14 and
                // 6 visible gives 14 + 6 = 20 >= 20, so the presenter is called.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    presenter.onEndScrolling();
                }
            }
        });
        ((CompoundButton) findViewById(R.id.job_list_completed_only_switch)).setOnCheckedChangeListener(
                (buttonView, isChecked) -> presenter.showCompletedOnly(isChecked));
        // Always enabled, so the system never finishes the screen on back. The presenter's boolean
        // is ignored, and the screen closes only through setResultAndFinish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                presenter.onBackButtonPressed();
            }
        });

        // The previous job id is passed in after init, so init runs without it.
        presenter.init();
        // When ARGS or the key is missing, the presenter is never given a previous job id.
        Bundle args = getIntent().getBundleExtra("ARGS");
        if (args != null && args.containsKey(CAME_FROM_JOB_ID)) {
            presenter.setPreviousJobId(args.getInt(CAME_FROM_JOB_ID));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        // Pause goes to the presenter before super, mirroring onResume, where the presenter
        // resumes after super.
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void showProfiles(List<Ws_Profile> profiles) {
        // Names are added in profile order, so spinner position i matches profiles.get(i) in
        // onItemSelected.
        List<String> names = new ArrayList<>();
        for (Ws_Profile profile : profiles) {
            names.add(profile.getNameFirst() + " " + profile.getNameLast());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        profileSpinner.setAdapter(spinnerAdapter);
        // A Spinner reports its initial selection once laid out, so the presenter receives the
        // first profile without a tap. Calling this again replaces both the adapter and the
        // listener.
        profileSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                presenter.onProfileSelected(profiles.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        profileSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProfileSpinner() {
        profileSpinner.setVisibility(View.GONE);
    }

    @Override
    public void setProgressBarVisible(boolean visible) {
        // Any change to the main progress bar also hides the paging bar. Only this method hides
        // the bar that showProgressOnReservationList shows.
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        listProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void setNoTripsFoundTextViewVisible(boolean visible) {
        noTripsFoundTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setListViewVisible(boolean visible) {
        listView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgressOnReservationList() {
        listProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showReservation(List<JobListItem> items) {
        // The adapter copies the list, so later changes to the presenter's list do not show until
        // this is called again.
        adapter.setItems(items);
    }

    /**
     * Opens the finished trip's summary, as the main screen opens it.
     */
    @Override
    public void showJob(int jobId, int custId) {
        Bundle args = new Bundle();
        args.putInt("JOB_ID", jobId);
        args.putInt("CUST_ID", custId);
        // JOB_ID and CUST_ID are the keys ReservationSummaryActivity reads from its ARGS bundle.
        ActivityUtils.startActivity(this, ReservationSummaryActivity.class, args, true, 0);
    }

    /**
     * A ride reordered on the summary goes on to the caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK is forwarded with its data. A
        // cancelled summary leaves the list open.
        if (resultCode == RESULT_OK) {
            setResultAndFinish(data, RESULT_OK);
        }
    }

    @Override
    public void setResultAndFinish(Intent intent, int resultCode) {
        // The result is set before finish so that the caller receives it.
        setResult(resultCode, intent);
        finish();
    }
}
