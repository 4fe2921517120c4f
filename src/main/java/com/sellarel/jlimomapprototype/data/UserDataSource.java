package com.sellarel.jlimomapprototype.data;

import com.sellarel.ws.obj.Ws_ForgotPasswordResult;
import com.sellarel.ws.obj.param.Ws_ForgotPasswordParam;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.util.List;

import io.reactivex.Observable;

/**
 * The signed-in user's data, on the device and on the service.
 */
public interface UserDataSource {
    Observable<Ws_ForgotPasswordResult> forgotPassword(String value, Ws_ForgotPasswordParam.RestorType restorType);

    /**
     * The signed-in profile (custId 0 when nobody is signed in).
     */
    Ws_Profile fetchUserProfile();

    /**
     * The profiles stored on the device; never null.
     */
    List<Ws_Profile> fetchUserProfiles();
}
