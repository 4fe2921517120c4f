package com.sellarel.jlimomapprototype.data;

import android.content.Context;

import com.sellarel.jlimomapprototype.appdata.AppState;
import com.sellarel.jlimomapprototype.utils.DeviceUtils;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;
import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.Ws_ForgotPasswordResult;
import com.sellarel.ws.obj.param.Ws_ForgotPasswordParam;
import com.sellarel.ws.obj.profile.Ws_Profile;

import java.util.List;

import javax.inject.Inject;

import io.reactivex.Observable;

public class UserRepository implements UserDataSource {
    private final Context context;

    @Inject
    public UserRepository(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Ws_ForgotPasswordResult> forgotPassword(String value, Ws_ForgotPasswordParam.RestorType restorType) {
        Ws_ForgotPasswordParam params = new Ws_ForgotPasswordParam(DeviceUtils.getDeviceId(context), value, restorType);
        return Observable.create(emitter -> WsCall.call("ForgotPassword", params, Ws_ForgotPasswordResult.class,
                new WsCall.Callback<Ws_ForgotPasswordResult>() {
                    @Override
                    public void onSuccess(Ws_ForgotPasswordResult result) {
                        emitter.onNext(result);
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(String message) {
                        emitter.tryOnError(new Exception(message));
                    }
                }));
    }

    @Override
    public Ws_Profile fetchUserProfile() {
        return AppState.getCurrentProfile(context, false);
    }

    @Override
    public List<Ws_Profile> fetchUserProfiles() {
        return new DbProvider(context).getAllProfiles();
    }
}
