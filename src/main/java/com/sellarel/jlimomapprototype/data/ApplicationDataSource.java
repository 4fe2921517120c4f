package com.sellarel.jlimomapprototype.data;

import com.sellarel.ws.obj.Ws_Base;
import com.sellarel.ws.obj.geo.PlacesSessionObj;

import io.reactivex.Observable;

/**
 * What the app reports to the service about its own use.
 */
public interface ApplicationDataSource {
    /**
     * Logs one places-autocomplete session for billing.
     */
    Observable<Ws_Base> logAutocompleteOnServer(PlacesSessionObj placesSessionObj);
}
