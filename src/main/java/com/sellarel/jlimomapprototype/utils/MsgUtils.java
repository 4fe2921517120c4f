package com.sellarel.jlimomapprototype.utils;

import static com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall.params;

import com.sellarel.jlimomapprototype.utils.jsonrpc.WsCall;
import com.sellarel.ws.obj.Ws_Base;

/**
 * Text messages from the customer to the driver of a job, through the service.
 */
public class MsgUtils {
    public interface SendMessageToDriverCallback {
        void onSuccess();

        void onError(String errMsg);
    }

    /**
     * Sends the message to the car serving the job; the service refuses a car that does not serve it.
     */
    public static void sendMessageToDriver(String deviceId, int jobId, int custId, String compId, Integer affBlngId, String carId,
                                           String msg, final SendMessageToDriverCallback callback) {
        WsCall.call("SendMessageToDriver", params("deviceId", deviceId, "jobId", jobId, "custId", custId, "compId", compId,
                "affBlngId", affBlngId, "carId", carId, "msg", msg), Ws_Base.class,
                WsCall.callback(result -> callback.onSuccess(), callback::onError));
    }
}
