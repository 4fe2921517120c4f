package com.sellarel.jlimomapprototype.data;

import com.sellarel.ws.obj.Ws_ForgotPasswordResult;
import com.sellarel.ws.obj.param.Ws_ForgotPasswordParam;

import io.reactivex.Observable;

/**
 * The signed-in user's data, on the device and on the service.
 */
public interface UserDataSource {
    Observable<Ws_ForgotPasswordResult> forgotPassword(String value, Ws_ForgotPasswordParam.RestorType restorType);
}
