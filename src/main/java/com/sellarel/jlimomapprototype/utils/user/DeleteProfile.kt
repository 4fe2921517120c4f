/*
 * Sends the service's "DeleteProfile" call with the given parameter through WsCall and reports the
 * outcome to the caller's callback as a JsonRpcState: the Ws_Base result as Success, or an error
 * message as Error.
 */
package com.sellarel.jlimomapprototype.utils.user

import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall
import com.sellarel.jlimomapprototype.utils.state.JsonRpcState
import com.sellarel.ws.obj.Ws_Base
import com.sellarel.ws.obj.param.Ws_GetProfileInfoParam
import javax.inject.Inject

/**
 * Deletes the customer's profile on the service.
 */
class DeleteProfile @Inject constructor() : IDeleteProfile {

    override fun deleteProfile(param: Ws_GetProfileInfoParam, callback: (JsonRpcState<*>) -> Unit) {
        WsCall.call("DeleteProfile", param, Ws_Base::class.java, object : WsCall.Callback<Ws_Base> {
            override fun onSuccess(result: Ws_Base) = callback(JsonRpcState.Success(result))

            // The message is wrapped in a plain Exception, so the caller reads it from the
            // throwable. A null message gives an Exception whose message is also null.
            override fun onError(message: String?) = callback(JsonRpcState.Error(Exception(message)))
        })
    }
}
