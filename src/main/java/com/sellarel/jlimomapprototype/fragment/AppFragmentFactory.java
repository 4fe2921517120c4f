package com.sellarel.jlimomapprototype.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.fragment.misccharge.MiscChargeOptionsFragment;
import com.sellarel.jlimomapprototype.fragment.reservation.ReservationMapFragment;
import com.sellarel.jlimomapprototype.utils.GsonUtils;

/**
 * Builds the main screen's fragments. The shuttle page is one instance, kept, because the screen
 * takes it away again by asking here for it.
 */
public class AppFragmentFactory {
    /**
     * Argument keys of the fragments built here.
     */
    public static final String RECREATED = "RECREATED";
    public static final String RESERVATION_JSON = "RESERVATION_JSON";
    public static final String FOR_SAVE_DIALOG = "FOR_SAVE_DIALOG";

    private static ShuttleFragment shuttleFragment;

    /**
     * A map for the reservation; recreated tells it replaces a map shown before (back from the
     * shuttle page, a reorder) rather than being the screen's first.
     */
    public static ReservationMapFragment getReservationMapFragment(boolean recreated, Reservation reservation) {
        ReservationMapFragment fragment = new ReservationMapFragment();
        Bundle args = new Bundle();
        args.putBoolean(RECREATED, recreated);
        fragment.setArguments(args);
        fragment.setReservation(reservation);
        return fragment;
    }

    /**
     * The shuttle page: the same instance until the screen that showed it is gone.
     */
    public static ShuttleFragment getShuttleFragment() {
        if (shuttleFragment == null || (shuttleFragment.getActivity() != null && shuttleFragment.getActivity().isDestroyed())) {
            shuttleFragment = new ShuttleFragment();
        }
        return shuttleFragment;
    }

    /**
     * The summary shown over the main screen's map. The summary opens as its own screen
     * (ReservationSummaryActivity), so there is none here: null.
     */
    public static Fragment getReservationSummaryFragment2(boolean create) {
        return null;
    }

    /**
     * The misc-charge options of the reservation; forSaveDialog when they are picked while the
     * reservation is being saved.
     */
    public static Fragment getMiscChargeOptionFragment(Reservation reservation, boolean forSaveDialog) {
        MiscChargeOptionsFragment fragment = new MiscChargeOptionsFragment();
        Bundle args = new Bundle();
        args.putString(RESERVATION_JSON, GsonUtils.toGsonString(reservation.getJobObj()));
        args.putBoolean(FOR_SAVE_DIALOG, forSaveDialog);
        fragment.setArguments(args);
        return fragment;
    }
}
