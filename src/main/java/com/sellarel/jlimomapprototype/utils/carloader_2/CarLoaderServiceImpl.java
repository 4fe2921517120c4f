package com.sellarel.jlimomapprototype.utils.carloader_2;

import android.content.Context;

import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.Logger;
import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.Ws_Base;
import com.sellarel.ws.obj.car.Ws_CarInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.inject.Inject;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * Loads the cars near a place from the service, once at once and then every update interval, and
 * hands each batch to the closest-cars consumer (on the main thread) until disposed.
 */
public class CarLoaderServiceImpl {
    private static final String TAG = CarLoaderServiceImpl.class.getSimpleName();

    static class CarListResult extends Ws_Base {
        List<Ws_CarInfo> carList;
    }

    private final Context context;
    private double radius;
    private boolean loadAffiliateCars;
    private long updateInterval;
    private Consumer<List<Ws_CarInfo>> closestCarsConsumer = cars -> {
    };
    private Disposable loader;

    @Inject
    public CarLoaderServiceImpl(Context context) {
        this.context = context;
    }

    /**
     * In km around the place.
     */
    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setLoadAffiliateCars(boolean loadAffiliateCars) {
        this.loadAffiliateCars = loadAffiliateCars;
    }

    /**
     * In ms; under one second counts as one second.
     */
    public void setUpdateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
    }

    public void setClosesCarsConsumer(Consumer<List<Ws_CarInfo>> closestCarsConsumer) {
        this.closestCarsConsumer = closestCarsConsumer;
    }

    /**
     * Starts loading the cars of the class (null: all) and company near the place, in place of
     * the place loaded before.
     */
    public void fetchCars(double lat, double lon, String carClass, String companyId) {
        disposeCarLoaderService();
        Object params = WsCall.params("deviceId", DeviceUtils.getDeviceId(context), "lat", lat, "lon", lon, "radius", radius,
                "carClass", carClass, "compId", companyId, "loadAffiliateCars", loadAffiliateCars);
        loader = Observable.interval(0, Math.max(updateInterval, 1000), TimeUnit.MILLISECONDS)
                .subscribe(tick -> WsCall.call("NearbyCars", params, CarListResult.class, WsCall.callback(
                        result -> closestCarsConsumer.accept(result.carList),
                        message -> Logger.print(TAG, "can not load cars: " + message))));
    }

    public void disposeCarLoaderService() {
        if (loader != null) {
            loader.dispose();
        }
    }
}
