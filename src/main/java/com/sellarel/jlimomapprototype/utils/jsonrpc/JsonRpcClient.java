package com.sellarel.jlimomapprototype.utils.jsonrpc;

import org.json.JSONObject;

/**
 * Calls a method of the service's JSON-RPC servlet. The request object carries the method's
 * "params"; the answer comes back on the main thread.
 */
public interface JsonRpcClient {
    void call(String method, JSONObject request, Callback callback);

    interface Callback {
        void onSuccess(Object result);

        void onError(JsonRpcException e);
    }
}
