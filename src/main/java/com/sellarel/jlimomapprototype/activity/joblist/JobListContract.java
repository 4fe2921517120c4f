/*
 * Pairs the job list screen with its presenter. The View side is driven only by the presenter, and
 * the Presenter side receives the screen's lifecycle and user events.
 */
package com.sellarel.jlimomapprototype.activity.joblist;

import android.content.Intent;

import com.sellarel.jlimomapprototype.activity.joblist.model.JobListItem;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.util.List;

public interface JobListContract {

    interface View {
        void showProfiles(List<Ws_Profile> profiles);

        void hideProfileSpinner();

        void setProgressBarVisible(boolean visible);

        void setNoTripsFoundTextViewVisible(boolean visible);

        void setListViewVisible(boolean visible);

        void showProgressOnReservationList();

        void showMsg(String msg);

        void showReservation(List<JobListItem> items);

        /**
         * Opens the summary of a finished trip.
         */
        void showJob(int jobId, int custId);

        /**
         * Sets the result, then closes the screen.
         */
        void setResultAndFinish(Intent intent, int resultCode);
    }

    interface Presenter {
        void init();

        void onPause();

        void onResume();

        void onTripClicked(int jobId);

        /**
         * Called after init, and only when the screen was started with a previous job.
         */
        void setPreviousJobId(int previousJobId);

        /**
         * The activity ignores the returned value.
         */
        boolean onBackButtonPressed();

        void onProfileSelected(Ws_Profile profile);

        void showCompletedOnly(boolean isChecked);

        /**
         * May arrive several times in a row while the list's end stays visible.
         */
        void onEndScrolling();
    }
}
