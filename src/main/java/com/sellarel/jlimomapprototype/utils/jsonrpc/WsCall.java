package com.sellarel.jlimomapprototype.utils.jsonrpc;

import com.sellarel.jlimomapprototype.Config;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.ws.obj.Ws_Base;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * One call of the service: params go out as JSON, the result comes back as a Ws_ object; a
 * transport failure, a missing result or the object's error text all end in onError.
 */
public class WsCall {
    public interface Callback<T> {
        void onSuccess(T result);

        void onError(String message);

        /**
         * A failure the service named a type for; by default only its message is handed on.
         */
        default void onError(String message, Ws_Base.ErrorType errorType) {
            onError(message);
        }
    }

    /**
     * A callback handing the answer and the error message on to two functions.
     */
    public static <T> Callback<T> callback(final Consumer<T> onSuccess, final Consumer<String> onError) {
        return new Callback<T>() {
            @Override
            public void onSuccess(T result) {
                onSuccess.accept(result);
            }

            @Override
            public void onError(String message) {
                onError.accept(message);
            }
        };
    }

    /**
     * Params for a call, from name/value pairs.
     */
    public static Map<String, Object> params(Object... namesAndValues) {
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    public static <T extends Ws_Base> void call(String method, Object params, final Class<T> type, final Callback<T> callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("params", new JSONObject(GsonUtils.toGsonString(params)));
        } catch (Exception e) {
            callback.onError(e.getMessage());
            return;
        }
        new JsonRpcJavaClient(Config.getAuthToken(), Config.getServletUrl()).call(method, request, new JsonRpcClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                T answer = result == null ? null : GsonUtils.fromJson(result.toString(), type);
                if (answer == null) {
                    callback.onError("No answer from the server");
                } else if (answer.getError() != null && !answer.getError().isEmpty()) {
                    callback.onError(answer.getError(), answer.getErrorType());
                } else {
                    callback.onSuccess(answer);
                }
            }

            @Override
            public void onError(JsonRpcException e) {
                callback.onError(e.getMessage());
            }
        });
    }
}
