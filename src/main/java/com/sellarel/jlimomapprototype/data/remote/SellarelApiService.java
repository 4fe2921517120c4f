package com.sellarel.jlimomapprototype.data.remote;

import com.sellarel.api.redis.entity.CachedCallerId;

import io.reactivex.Observable;

/**
 * The service's calls beside the JSON-RPC ones.
 */
public interface SellarelApiService {
    /**
     * The number that reaches the driver at phoneNum for the caller in body, without either seeing
     * the other's number.
     */
    Observable<CachedCallerId> fetchDriverPhoneNumber(String phoneNum, CachedCallerId body);
}
