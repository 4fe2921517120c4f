/*
 * Calls the service for a customer's affiliate preferences: one method fetches them as
 * Ws_CustAffPref, the other saves a list of items. Both send the stored device id and the customer
 * id through WsCall.call. Each adapts WsCall's success and error results to the caller's own
 * callback interface.
 */
package com.sellarel.jlimomapprototype.utils;

import static com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall.params;

import android.content.Context;

import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.Ws_Base;
import com.sellarel.ws.obj.affiliate.Ws_CustAffPref;
import com.sellarel.ws.obj.affiliate.Ws_CustAffPrefItem;

import org.json.JSONException;

import java.util.List;

/**
 * The service's calls for a customer's affiliate preferences.
 */
public class CustAffiliatePrefUtils {
    /**
     * Gets the fetched preferences object on success, or the error text.
     */
    public interface CustAffPrefCallback {
        void onSuccess(Ws_CustAffPref custAffPref);

        void onError(String error);
    }

    /**
     * onSuccess takes no arguments, since the save returns no data the caller uses.
     */
    public interface SaveCustAffPrefCallback {
        void onSuccess();

        void onError(String error);
    }

    public static void getCustAffPrefByCustId(Context context, int custId, final CustAffPrefCallback callback) throws JSONException {
        WsCall.call("CustAffPref", params("deviceId", DeviceUtils.getDeviceId(context), "custId", custId),
                Ws_CustAffPref.class, WsCall.callback(callback::onSuccess, callback::onError));
    }

    /**
     * Replaces the customer's preferences with the items sent.
     */
    public static void SaveCustAffPrefByCustId(Context context, int custId, List<Ws_CustAffPrefItem> items, final SaveCustAffPrefCallback callback) {
        // The answer is read as Ws_Base and then dropped; only success or the error message
        // reaches the callback.
        WsCall.call("SaveCustAffPref", params("deviceId", DeviceUtils.getDeviceId(context), "custId", custId,
                "affiliateCustPrefItems", items), Ws_Base.class, WsCall.callback(result -> callback.onSuccess(), callback::onError));
    }
}
