/*
 * Reports one places-autocomplete session to the service through a LogAutocompleteSession call
 * tagged with the device id, and hands back the answer as an Observable.
 */
package com.sellarel.jlimomapprototype.data;

import android.content.Context;

import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.Ws_Base;
import com.sellarel.ws.obj.geo.PlacesSessionObj;

import javax.inject.Inject;

import io.reactivex.Observable;

public class ApplicationRepository implements ApplicationDataSource {
    private final Context context;

    @Inject
    public ApplicationRepository(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Ws_Base> logAutocompleteOnServer(PlacesSessionObj placesSessionObj) {
        // The call runs anew on each subscription. Success emits the answer once and completes; an
        // error message becomes an Exception, which tryOnError drops if the subscriber is already
        // gone.
        return Observable.create(emitter -> WsCall.call("LogAutocompleteSession",
                WsCall.params("deviceId", DeviceUtils.getDeviceId(context), "session", placesSessionObj), Ws_Base.class,
                WsCall.callback(result -> {
                    emitter.onNext(result);
                    emitter.onComplete();
                }, message -> emitter.tryOnError(new Exception(message)))));
    }
}
