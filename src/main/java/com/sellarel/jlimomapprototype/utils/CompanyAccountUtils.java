package com.sellarel.jlimomapprototype.utils;

import static com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall.params;

import android.content.Context;

import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.Ws_Base;

/**
 * Company (charge) accounts of a customer on the service.
 */
public class CompanyAccountUtils {

    public interface AddCompanyAccountCallback {
        void onSuccess();

        void onError(String message);
    }

    /**
     * Adds the company's account to the customer's forms of payment, as the default one when asked.
     */
    public static void addCompanyAccount(Context context, String compId, int custId, String accountId, String password,
                                         boolean setDefault, final AddCompanyAccountCallback callback) {
        WsCall.call("AddCompanyAccount", params("deviceId", DeviceUtils.getDeviceId(context), "compId", compId, "custId", custId,
                "accountId", accountId, "password", password, "setDefault", setDefault), Ws_Base.class, WsCall.callback(result -> callback.onSuccess(), callback::onError));
    }
}
