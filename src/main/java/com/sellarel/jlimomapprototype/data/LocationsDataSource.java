package com.sellarel.jlimomapprototype.data;

import android.graphics.Bitmap;
import android.location.Location;

import com.sellarel.jlimomapprototype.appdata.reservation.Reservation;
import com.sellarel.ws.obj.Ws_ETAMatrixResult;
import com.sellarel.ws.obj.car.Ws_CarInfo;

import java.util.List;

import io.reactivex.Observable;

/**
 * Places and maps: driving times of cars to a place, and the map of a ride.
 */
public interface LocationsDataSource {
    Observable<Ws_ETAMatrixResult> getEtaMatrix(Location location, List<Ws_CarInfo> carInfoList, boolean useSellarelForDistanceMatrix);

    Observable<Bitmap> fetchGoogleStaticMap(Reservation reservation);
}
