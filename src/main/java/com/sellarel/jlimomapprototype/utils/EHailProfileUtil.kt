/*
 * Fetches the e-hail profile through WsCall and reports the outcome as a JsonRpcState. A single
 * callback therefore receives either Success with the parsed profile or Error wrapping the
 * service's message.
 */
package com.sellarel.jlimomapprototype.utils

import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall
import com.sellarel.jlimomapprototype.utils.state.JsonRpcState
import com.sellarel.ws.obj.param.Ws_GetProfileInfoParam
import com.sellarel.ws.obj.profile.Ws_EhailProfile

/**
 * Fetches the customer's e-hail profile from the service.
 */
class EHailProfileUtil {

    fun getEHailProfile(param: Ws_GetProfileInfoParam, callback: (JsonRpcState<Ws_EhailProfile>) -> Unit) {
        WsCall.call("EhailProfile", param, Ws_EhailProfile::class.java, object : WsCall.Callback<Ws_EhailProfile> {
            override fun onSuccess(result: Ws_EhailProfile) = callback(JsonRpcState.Success(result))

            // A null service message still produces an Exception, just one whose message is null.
            override fun onError(message: String?) = callback(JsonRpcState.Error(Exception(message)))
        })
    }
}
