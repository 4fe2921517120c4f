/*
 * Implements the user data source over callback-style helpers, wrapping each service request in an
 * RxJava Observable. Plain service calls go through the private call helper, which turns one
 * WsCall answer into a single item followed by completion, or into an error holding the message.
 * Sign-in and profile save store the returned profile as the signed-in one before subscribers see
 * it. Remote logout replaces it with an empty custId-0 profile only after the service answers. No
 * request is sent until an Observable is subscribed.
 */
package com.sellarel.jlimomapprototype.data;

import static com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall.params;

import android.content.Context;

import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.PaymentUtils;
import com.sellarel.jlimomapprototype.utils.ProfileUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.StringUtils;
import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.Ws_Base;
import com.sellarel.ws.obj.Ws_ForgotPasswordResult;
import com.sellarel.ws.obj.param.Ws_ForgotPasswordParam;
import com.sellarel.ws.obj.payment.Ws_Payments;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import io.reactivex.Observable;

public class UserRepository implements UserDataSource {
    /**
     * The application Context from AppModule, used for the device id, AppState and the database.
     */
    private final Context context;

    @Inject
    public UserRepository(Context context) {
        this.context = context;
    }

    /**
     * One call of the service as an Observable of its answer.
     */
    private static <T extends Ws_Base> Observable<T> call(String method, Object params, Class<T> type) {
        // Observable.create runs the lambda once per subscription, so each subscriber sends its
        // own request.
        return Observable.create(emitter -> WsCall.call(method, params, type, new WsCall.Callback<T>() {
            @Override
            public void onSuccess(T result) {
                emitter.onNext(result);
                emitter.onComplete();
            }

            @Override
            public void onError(String message) {
                // tryOnError drops the error when the subscriber has already disposed, instead of
                // passing it to RxJava's global error handler; only the message text survives.
                emitter.tryOnError(new Exception(message));
            }
        }));
    }

    @Override
    public Observable<Ws_ForgotPasswordResult> forgotPassword(String value, Ws_ForgotPasswordParam.RestorType restorType) {
        return call("ForgotPassword", new Ws_ForgotPasswordParam(DeviceUtils.getDeviceId(context), value, restorType), Ws_ForgotPasswordResult.class);
    }

    @Override
    public Ws_Profile fetchUserProfile() {
        return AppState.getCurrentProfile(context, false);
    }

    @Override
    public void setUserProfile(Ws_Profile profile) {
        AppState.setCurrentProfile(context, profile);
    }

    @Override
    public boolean isProfileInfoComplete(Ws_Profile profile) {
        // A null profile throws NullPointerException; if any one of the four fields is null or
        // empty, the result is false.
        return !StringUtils.isNullOrEmpty(profile.getNameFirst()) && !StringUtils.isNullOrEmpty(profile.getNameLast())
                && !StringUtils.isNullOrEmpty(profile.getPhoneNumber()) && !StringUtils.isNullOrEmpty(profile.getEmail());
    }

    @Override
    public Observable<Ws_Profile> saveProfile(Ws_Profile profile) {
        return Observable.create(emitter -> ProfileUtils.saveProfile(context, profile, null, new ProfileUtils.SaveProfileCallback() {
            @Override
            public void onSuccess(Ws_Profile saved, String serverMessage) {
                // Stored before onNext, so a subscriber that calls fetchUserProfile sees the saved
                // profile.
                setUserProfile(saved);
                emitter.onNext(saved);
                emitter.onComplete();
            }

            @Override
            public void onError(String message, Ws_Base.ErrorType errorType) {
                emitter.tryOnError(new Exception(message));
            }
        }));
    }

    @Override
    public Observable<Ws_Profile> signIn(String login, String password) {
        return call("SignIn", params("deviceId", DeviceUtils.getDeviceId(context), "login", login, "password", password), Ws_Profile.class)
                .doOnNext(this::setUserProfile);
    }

    @Override
    public Observable<Ws_Base> remoteLogout() {
        // The custId is read when remoteLogout is called, not on subscribe; if the service call
        // fails, logoutLocal never runs and the device stays signed in.
        return call("Logout", params("deviceId", DeviceUtils.getDeviceId(context), "custId", fetchUserProfile().getCustId()), Ws_Base.class)
                .doOnNext(result -> logoutLocal());
    }

    @Override
    public void logoutLocal() {
        AppState.setCurrentProfile(context, new Ws_Profile(0));
    }

    @Override
    public List<Ws_Profile> fetchUserProfiles() {
        return new DbProvider(context).getAllProfiles();
    }

    @Override
    public Observable<Map<Integer, Ws_Payments>> fetchUserPaymentOptions() {
        return Observable.create(emitter -> PaymentUtils.loadAndCachePayments(context, new PaymentUtils.LoadPaymentsCallback() {
            @Override
            public void onSuccess(Map<Integer, Ws_Payments> payments, String eligibilityError) {
                // A null map becomes an empty one, since RxJava 2 refuses null items in onNext.
                Map<Integer, Ws_Payments> options = payments == null ? new HashMap<>() : payments;
                PaymentUtils.processServerMessage(context, options, true);
                emitter.onNext(options);
                emitter.onComplete();
            }

            @Override
            public void onError(String message) {
                emitter.tryOnError(new Exception(message));
            }
        }));
    }
}
