/*
 * Calls the service's MobileFeedbackList and SaveMobileFeedback methods. Each call sends the
 * device id from DeviceUtils together with the customer id. The parsed result or the error text
 * goes to the caller's interface through WsCall.callback.
 */
package com.sellarel.jlimomapprototype.utils;

import static com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall.params;

import android.content.Context;

import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.Ws_MobileFeedback;
import com.sellarel.ws.obj.Ws_MobileFeedbackList;

import org.json.JSONException;

/**
 * The service's feedback calls: a customer's feedback list, and sending one.
 */
public class FeedbackUtils {
    /**
     * Receives the whole list the service parsed into Ws_MobileFeedbackList, or the error text.
     */
    public interface MobileFeedbackListCallback {
        void onSuccess(Ws_MobileFeedbackList mobileFeedbackList);

        void onError(String error);
    }

    public interface MobileFeedbackCallback {
        void onSuccess(Ws_MobileFeedback feedback);

        void onError(String error);
    }

    /**
     * Only custId and the device id select which feedback comes back.
     */
    public static void getMobileFeedbackByCustId(Context context, int custId, final MobileFeedbackListCallback callback) throws JSONException {
        WsCall.call("MobileFeedbackList", params("deviceId", DeviceUtils.getDeviceId(context), "custId", custId),
                Ws_MobileFeedbackList.class, WsCall.callback(callback::onSuccess, callback::onError));
    }

    /**
     * Sends the feedback; the service answers with it as stored.
     */
    public static void saveMobileFeedback(Context context, int custId, String text, String type, final MobileFeedbackCallback callback) throws JSONException {
        // text and type are sent as feedbackText and feedbackType. The answer is parsed into
        // Ws_MobileFeedback.
        WsCall.call("SaveMobileFeedback", params("deviceId", DeviceUtils.getDeviceId(context), "custId", custId,
                "feedbackText", text, "feedbackType", type), Ws_MobileFeedback.class, WsCall.callback(callback::onSuccess, callback::onError));
    }
}
