// Stand-in for Apple's token endpoint (Sign in with Apple) on this machine.
package com.sellarel.stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers the form POST of {@value #PATH} (grant_type authorization_code with code, or
 * refresh_token with refresh_token) with tokens computed from the code: the id_token is a JWT whose
 * subject and e-mail come from it. A refresh token it did not issue gets {"error":"invalid_grant"}.
 */
class AppleTokens {
    static final String PATH = "/apple/auth/token";

    static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        try (InputStream in = exchange.getRequestBody()) {
            for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        String code = "refresh_token".equals(form.get("grant_type")) && form.getOrDefault("refresh_token", "").startsWith("refresh-")
                ? form.get("refresh_token").substring("refresh-".length())
                : "authorization_code".equals(form.get("grant_type")) ? form.get("code") : null;
        JsonObject answer = new JsonObject();
        if (code == null || code.isEmpty()) {
            answer.addProperty("error", "invalid_grant");
        } else {
            JsonObject claims = new JsonObject();
            claims.addProperty("sub", "apple-" + code);
            claims.addProperty("email", code + "@privaterelay.example");
            Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
            answer.addProperty("access_token", "access-" + code);
            answer.addProperty("refresh_token", "refresh-" + code);
            answer.addProperty("expires_in", 3600);
            answer.addProperty("id_token", base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                    + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + base64.encodeToString("unsigned".getBytes(StandardCharsets.UTF_8)));
        }
        JLimoServer.reply(exchange, code == null || code.isEmpty() ? 400 : 200, answer.toString(), "application/json; charset=utf-8");
    }
}
