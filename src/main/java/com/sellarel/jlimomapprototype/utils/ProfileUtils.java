package com.sellarel.jlimomapprototype.utils;

import android.content.Context;

import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.param.Ws_GetProfileInfoParam;
import com.sellarel.ws.obj.profile.Ws_Profile;

/**
 * The service's profile calls.
 */
public class ProfileUtils {
    public interface CheckProfileInfoCallback {
        void onSuccess(Ws_Profile profileInfo);

        void onError(String message);
    }

    public static void getProfileInfo(Context context, int custId, final CheckProfileInfoCallback callback) {
        Ws_GetProfileInfoParam params = new Ws_GetProfileInfoParam(DeviceUtils.getDeviceId(context), custId);
        WsCall.call("ProfileInfo", params, Ws_Profile.class, new WsCall.Callback<Ws_Profile>() {
            @Override
            public void onSuccess(Ws_Profile result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }
}
