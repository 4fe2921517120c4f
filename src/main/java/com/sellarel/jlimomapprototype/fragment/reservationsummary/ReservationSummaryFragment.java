package com.sellarel.jlimomapprototype.fragment.reservationsummary;

import androidx.fragment.app.Fragment;

/**
 * The summary as the main screen knows it: the screen looks for it by TAG (the summary itself opens
 * as ReservationSummaryActivity).
 */
public class ReservationSummaryFragment extends Fragment {
    public static final String TAG = ReservationSummaryFragment.class.getCanonicalName();
}
