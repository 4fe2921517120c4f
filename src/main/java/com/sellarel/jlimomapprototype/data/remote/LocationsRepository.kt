/*
 * Wraps two callback-based helpers as RxJava Observables: one fetches an ETA matrix for a device
 * location and a list of cars, the other loads a static map bitmap for a reservation.
 * Observable.create runs its lambda once per subscriber, so each subscription starts a new
 * request. On success the Observable emits one value and completes. On failure it signals an error
 * built from the callback's message.
 */
package com.sellarel.jlimomapprototype.data.remote

import android.content.Context
import android.graphics.Bitmap
import android.location.Location

import com.google.android.gms.maps.model.LatLng
import com.sellarel.jlimomapprototype.appdata.reservation.Reservation
import com.sellarel.jlimomapprototype.data.LocationsDataSource
import com.sellarel.jlimomapprototype.utils.SellarelUtils
import com.sellarel.jlimomapprototype.utils.google.GoogleStaticMapTask
import com.sellarel.ws.obj.Ws_ETAMatrixResult
import com.sellarel.ws.obj.car.Ws_CarInfo

import io.reactivex.Observable

/**
 * Repository implementation, data-layer
 */
class LocationsRepository(private val context: Context) : LocationsDataSource {
    override fun getEtaMatrix(location: Location, carInfoList: List<Ws_CarInfo>, useSellarelForDistanceMatrix: Boolean): Observable<Ws_ETAMatrixResult> {
        // The Location is turned into a LatLng before the call, because that is the form the
        // helper takes.
        return Observable.create { emitter ->
            SellarelUtils.getETAMatrix(context, LatLng(location.latitude, location.longitude), carInfoList, useSellarelForDistanceMatrix, object : SellarelUtils.GetMatrixCallback {
                override fun onSuccess(result: Ws_ETAMatrixResult) {
                    emitter.onNext(result)
                    emitter.onComplete()
                }

                override fun onError(message: String?) {
                    // tryOnError is used so that an error arriving after the subscriber has
                    // disposed is dropped rather than sent to the global RxJava error handler.
                    emitter.tryOnError(Exception(message))
                }
            })
        }
    }

    /**
     * execute(reservation) runs inside create, so the task starts only when the Observable is
     * subscribed, never at construction.
     */
    override fun fetchGoogleStaticMap(reservation: Reservation): Observable<Bitmap> {
        return Observable.create { emitter ->
            // 600x600 map at scale 1
            GoogleStaticMapTask(context, 600, 600, 1, object : GoogleStaticMapTask.Callback {
                override fun onSuccess(bitmap: Bitmap) {
                    emitter.onNext(bitmap)
                    emitter.onComplete()
                }

                override fun onError(message: String?) {
                    emitter.tryOnError(Exception(message))
                }
            }).execute(reservation)
        }
    }
}
