/*
 * Hosts a finished ride's summary. onCreate reads the job and customer ids from ARGS and gives
 * them to the presenter. The presenter then either names the toolbar and opens the summary
 * fragment, or reports that no reservation was found. The activity also serves as the Android
 * injector for that fragment, through the subcomponent from ReservationSummaryActivityModule.
 */
package com.sellarel.jlimomapprototype.activity.reservationsammary;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.dialog.MessageDialog;
import com.sellarel.jlimomapprototype.fragment.reservationsummary_v2.ReservationSummaryFragment;
import com.sellarel.jlimomapprototype.view.ToolbarLayout;

import javax.inject.Inject;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

/**
 * The summary of a finished (dropped-off or cancelled) ride. Started with the ARGS bundle holding
 * "JOB_ID" and "CUST_ID". It answers RESULT_OK when the ride is reordered (see
 * ReservationSummaryFragment), else RESULT_CANCELED.
 */
public class ReservationSummaryActivity extends AppCompatActivity implements ReservationSummaryActivityContract.View, HasAndroidInjector {

    /**
     * Bound to ReservationSummaryActivityPresenter by ReservationSummaryActivityModule.
     */
    @Inject
    ReservationSummaryActivityContract.Presenter presenter;

    /**
     * Injects ReservationSummaryFragment, so it must be filled before the fragment attaches.
     */
    @Inject
    DispatchingAndroidInjector<Object> androidInjector;

    private ToolbarLayout toolbarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection must come before super.onCreate, which can restore the fragment and ask
        // androidInjector for it.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_summary);
        toolbarLayout = findViewById(R.id.summary_toolbar_layout);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back closes the screen only when the presenter leaves it unhandled.
                if (!presenter.onBackButtonPressed()) {
                    finish();
                }
            }
        });

        Bundle args = getIntent().getBundleExtra("ARGS");
        // A missing id key gives 0 from getInt.
        presenter.init(args.getInt("JOB_ID"), args.getInt("CUST_ID"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void setToolbarTitle(Reservation reservation) {
        // Titled "Cancelled Ride" only for CANCELLED; every other status gets "Ride Summary".
        toolbarLayout.setActionBarTitle(reservation.getStatus() == Reservation.ReservationStatus.CANCELLED ? "Cancelled Ride" : "Ride Summary");
    }

    @Override
    public void openSummaryView(Reservation reservation) {
        // The fragment receives both the ids and the loaded reservation.
        ReservationSummaryFragment fragment = ReservationSummaryFragment.getInstance(
                new ReservationSummaryFragment.ReservationSummaryFragmentArgs(reservation.getJobId(), reservation.getCustId()), reservation);
        // replace lets a second call swap out the fragment. commitNow attaches the fragment before
        // this method returns.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.summary_fragment_container, fragment, ReservationSummaryFragment.TAG)
                .commitNow();
    }

    /**
     * Tells so, then closes.
     */
    @Override
    public void onNoReservationFound(int jobId) {
        // The screen closes only when the dialog's callback runs.
        new MessageDialog(this).show("Ride Summary", "There is no summary for this ride", this::finish);
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }
}
