package com.sellarel.jlimomapprototype.data;

import com.sellarel.ws.obj.Ws_Base;
import com.sellarel.ws.obj.Ws_ForgotPasswordResult;
import com.sellarel.ws.obj.param.Ws_ForgotPasswordParam;
import com.sellarel.ws.obj.payment.Ws_Payments;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The signed-in user's data, on the device and on the service.
 */
public interface UserDataSource {
    Observable<Ws_ForgotPasswordResult> forgotPassword(String value, Ws_ForgotPasswordParam.RestorType restorType);

    /**
     * The signed-in profile; custId 0 when nobody is signed in.
     */
    Ws_Profile fetchUserProfile();

    /**
     * The profiles stored on the device; never null.
     */
    List<Ws_Profile> fetchUserProfiles();

    void setUserProfile(Ws_Profile profile);

    /**
     * True when the profile has the names, phone number and e-mail the service needs.
     */
    boolean isProfileInfoComplete(Ws_Profile profile);

    /**
     * Saves the profile on the service and, once saved, on the device as the signed-in one.
     */
    Observable<Ws_Profile> saveProfile(Ws_Profile profile);

    Observable<Ws_Profile> signIn(String login, String password);

    /**
     * Signs out on the service and, once done, on the device.
     */
    Observable<Ws_Base> remoteLogout();

    void logoutLocal();

    /**
     * The signed-in customer's forms of payment from the service (by payment id), stored on the
     * device in place of the ones stored before.
     */
    Observable<Map<Integer, Ws_Payments>> fetchUserPaymentOptions();
}
