/*
 * Asks the service how long each car would take to drive to one place. getETAMatrix packs the
 * device id, the place's coordinates, the cars and a flag into an ETAMatrixParam. It sends them as
 * the "ETAMatrix" call through WsCall and routes the reply or the error text to a
 * GetMatrixCallback.
 */
package com.sellarel.jlimomapprototype.utils;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.Ws_ETAMatrixResult;
import com.sellarel.ws.obj.car.Ws_CarInfo;

import java.util.List;

/**
 * Calls of the service that work on places.
 */
public class SellarelUtils {

    public interface GetMatrixCallback {
        void onSuccess(Ws_ETAMatrixResult result);

        void onError(String message);
    }

    /**
     * Request body of the "ETAMatrix" call; it only carries values.
     */
    static class ETAMatrixParam {
        String deviceId;
        double lat;
        double lon;
        List<Ws_CarInfo> carList;
        boolean useSellarelForDistanceMatrix;
    }

    /**
     * The driving time in minutes of each car to the place, answered on the main thread.
     */
    public static void getETAMatrix(Context context, LatLng latLng, List<Ws_CarInfo> carInfoList, boolean useSellarelForDistanceMatrix, final GetMatrixCallback callback) {
        ETAMatrixParam params = new ETAMatrixParam();
        params.deviceId = DeviceUtils.getDeviceId(context);
        params.lat = latLng.latitude;
        params.lon = latLng.longitude;
        params.carList = carInfoList;
        params.useSellarelForDistanceMatrix = useSellarelForDistanceMatrix;
        // WsCall.callback joins the two method references into one reply handler, so the result
        // reaches onSuccess and the error text reaches onError.
        WsCall.call("ETAMatrix", params, Ws_ETAMatrixResult.class, WsCall.callback(callback::onSuccess, callback::onError));
    }
}
