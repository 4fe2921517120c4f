/*
 * Each call runs on its own new thread: it copies the request, adds a fresh id and the method
 * name, posts it with the token as the Authorization header and parses the JSON answer. Every
 * outcome, whether HTTP failure, RPC error, parse error or success, becomes exactly one callback
 * posted to the main looper.
 */
package com.sellarel.jlimomapprototype.utils.jsonrpc;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * JSON-RPC over HTTP: posts {"id", "method", and the request's keys} to the servlet with the auth
 * token, on a background thread, and hands the "result" (or the "error" message) to the callback on
 * the main thread.
 */
public class JsonRpcJavaClient implements JsonRpcClient {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * Static, so every instance shares one OkHttpClient and its connection pool.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Atomic because calls run on separate threads; ids start at 1 and each call takes the next
     * one.
     */
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private final String authToken;
    private final String servletUrl;

    public JsonRpcJavaClient(String authToken, String servletUrl) {
        this.authToken = authToken;
        this.servletUrl = servletUrl;
    }

    @Override
    public void call(final String method, final JSONObject request, final Callback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Object result;
            JsonRpcException error = null;
            try {
                // Copied through its text, so the caller's request stays unchanged; a key named id
                // or method in it is overwritten.
                JSONObject body = new JSONObject(request.toString());
                body.put("id", nextId.getAndIncrement());
                body.put("method", method);
                Request httpRequest = new Request.Builder().url(servletUrl)
                        .header("Authorization", authToken)
                        .post(RequestBody.create(JSON, body.toString())).build();
                try (Response response = httpClient.newCall(httpRequest).execute()) {
                    if (!response.isSuccessful()) {
                        throw new JsonRpcException("HTTP " + response.code());
                    }
                    // A body that is not a JSON object throws here and is reported through the
                    // generic catch below.
                    JSONObject answer = new JSONObject(response.body().string());
                    JSONObject rpcError = answer.optJSONObject("error");
                    if (rpcError != null) {
                        throw new JsonRpcException(rpcError.optString("message"));
                    }
                    // opt gives null when there is no result key and JSONObject.NULL for an
                    // explicit null; both reach onSuccess as null.
                    result = answer.opt("result");
                }
            } catch (JsonRpcException e) {
                result = null;
                error = e;
            } catch (Exception e) {
                // Any other failure is wrapped, keeping only its message, which may be null.
                result = null;
                error = new JsonRpcException(e.getMessage());
            }
            final Object finalResult = result;
            final JsonRpcException finalError = error;
            mainHandler.post(() -> {
                if (finalError != null) {
                    callback.onError(finalError);
                } else {
                    callback.onSuccess(finalResult == JSONObject.NULL ? null : finalResult);
                }
            });
        }, "json-rpc-" + method).start();
    }
}
