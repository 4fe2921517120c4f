/*
 * Fetches the driver's relay number with one JSON-RPC call and emits the callerId record taken
 * from the answer.
 */
package com.sellarel.jlimomapprototype.data.remote;

import static com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall.params;

import com.sellarel.api.redis.entity.CachedCallerId;
import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.Ws_Base;

import javax.inject.Inject;

import io.reactivex.Observable;

/**
 * SellarelApiService through the service's JSON-RPC servlet.
 */
public class SellarelApiRepository implements SellarelApiService {

    /**
     * The shape of the answer: the base result fields plus the callerId record that the Observable
     * emits.
     */
    static class CallerIdResult extends Ws_Base {
        CachedCallerId callerId;
    }

    @Inject
    public SellarelApiRepository() {
    }

    @Override
    public Observable<CachedCallerId> fetchDriverPhoneNumber(String phoneNum, CachedCallerId body) {
        // The request is sent once per subscription; an error message becomes a plain Exception.
        return Observable.create(emitter -> WsCall.call("DriverPhoneNumber", params("phoneNum", phoneNum, "callerId", body), CallerIdResult.class,
                WsCall.callback(result -> {
                    emitter.onNext(result.callerId);
                    emitter.onComplete();
                }, message -> emitter.tryOnError(new Exception(message)))));
    }
}
