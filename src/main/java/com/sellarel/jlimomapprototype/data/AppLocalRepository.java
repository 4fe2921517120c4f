package com.sellarel.jlimomapprototype.data;

import android.content.Context;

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
}
