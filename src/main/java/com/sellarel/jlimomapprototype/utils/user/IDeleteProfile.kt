/*
 * DeleteProfile implements this contract, and the outcome of a deletion reaches the callback as a
 * JsonRpcState.
 */
package com.sellarel.jlimomapprototype.utils.user

import com.sellarel.jlimomapprototype.utils.state.JsonRpcState
import com.sellarel.ws.obj.param.Ws_GetProfileInfoParam

interface IDeleteProfile {
    fun deleteProfile(param: Ws_GetProfileInfoParam, callback: (JsonRpcState<*>) -> Unit)
}
