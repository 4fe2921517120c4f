/*
 * Answers the app's local-data questions from the device: settings through AppState, reservations
 * and car classes through DbProvider, build flags and texts from resources, and network state from
 * the connectivity service. It keeps no cache of its own and opens a new DbProvider per call, so
 * each answer reflects what is stored at that moment.
 */
package com.sellarel.jlimomapprototype.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.database.obj.CarClassObj;
import com.sellarel.ws.obj.Ws_InitParam;

import java.util.List;

import javax.inject.Inject;

public class AppLocalRepository implements AppLocalDataSource {
    private final Context context;

    @Inject
    public AppLocalRepository(Context context) {
        this.context = context;
    }

    @Override
    public Ws_InitParam fetchInitParam() {
        return AppState.getInitParameters(context);
    }

    @Override
    public void saveReservation(Reservation reservation) {
        new DbProvider(context).saveReservation(reservation);
    }

    @Override
    public boolean isAccessARide() {
        return context.getResources().getBoolean(R.bool.config_is_access_a_ride);
    }

    @Override
    public boolean isInternetConnectionAvailable() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null and counts as offline; a network that is still connecting
        // also counts as offline.
        return network != null && network.isConnected();
    }

    @Override
    public String getPrivacyPolicyUri() {
        return context.getString(R.string.config_privacy_policy_url);
    }

    @Override
    public Reservation getReservation(int jobId, int custId) {
        return new DbProvider(context).getReservation(jobId, custId);
    }

    @Override
    public CarClassObj fetchCarClass(String carClassId, String compId) {
        // Linear search over the company's stored car classes; the first with a matching id wins,
        // and no match gives null.
        for (CarClassObj carClass : fetchCarClasses(compId)) {
            if (carClass.getCarClass().getCarClassId().equals(carClassId)) {
                return carClass;
            }
        }
        return null;
    }

    @Override
    public List<CarClassObj> fetchCarClasses(String compId) {
        return new DbProvider(context).getCarClasses(compId);
    }

    @Override
    public String getCompanyId(Reservation reservation) {
        return reservation.getJobObj().getCompId();
    }

    @Override
    public String getDeviceId() {
        return DeviceUtils.getDeviceId(context);
    }

    @Override
    public boolean isLegend() {
        return AppState.getInitParameters(context).isLegend();
    }

    @Override
    public long getTimeOfLastProlongationRequest(int jobId, boolean markNow) {
        // A SharedPreferences file of its own, with the job id as the key.
        SharedPreferences prefs = context.getSharedPreferences("prolongation_requests", Context.MODE_PRIVATE);
        // Example: the first call for job 42 at time T stores T and returns it; a later call
        // without markNow returns T again, and a call with markNow at time U stores and returns U.
        // apply updates the in-memory values at once, so the read below already sees the new time.
        if (markNow || !prefs.contains(String.valueOf(jobId))) {
            prefs.edit().putLong(String.valueOf(jobId), System.currentTimeMillis()).apply();
        }
        return prefs.getLong(String.valueOf(jobId), 0);
    }
}
