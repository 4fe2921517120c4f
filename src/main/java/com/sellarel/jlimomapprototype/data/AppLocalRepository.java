package com.sellarel.jlimomapprototype.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.ws.obj.Ws_InitParam;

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
        return network != null && network.isConnected();
    }

    @Override
    public String getPrivacyPolicyUri() {
        return context.getString(R.string.config_privacy_policy_url);
    }
}
