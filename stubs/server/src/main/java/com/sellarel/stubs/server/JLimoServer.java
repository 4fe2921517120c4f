// Stand-in for the app's web service: a JSON-RPC server on 127.0.0.1 for the app's tests and start command.
package com.sellarel.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Answers HTTP POSTs to {@value #PATH}: body {"id":n,"method":"Name","params":...},
 * reply {"id":n,"result":...} or {"id":n,"error":{"code":c,"message":"..."}}.
 * The methods and the data they work on are in {@link RpcMethods}.
 */
public class JLimoServer {

    public static final String PATH = "/jlimo/jsonrpc";
    static final String PRIVACY_POLICY_PATH = "/privacy-policy.html";
    private static final String PRIVACY_POLICY = "<html><body><h1>Privacy Policy</h1>"
            + "<p>Rides you book are charged to your forms of payment. Your details are used only to serve your rides.</p></body></html>";

    /** The company's web pages the app shows (support, about, terms, address search), from resources/pages. */
    static final String PAGES_PATH = "/pages/";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final RpcMethods methods;

    private JLimoServer(HttpServer http, RpcMethods methods) {
        this.http = http;
        this.methods = methods;
    }

    /** Starts a server with fresh data from seed.json on 127.0.0.1:port (0 = any free port). */
    public static JLimoServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            JLimoServer server = new JLimoServer(http, RpcMethods.fromSeed());
            http.createContext(PATH, server::handle);
            http.createContext(AppleTokens.PATH, AppleTokens::handle);
            http.createContext(PRIVACY_POLICY_PATH, exchange -> reply(exchange, 200, PRIVACY_POLICY, "text/html; charset=utf-8"));
            http.createContext(PAGES_PATH, JLimoServer::page);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The activation code last sent to the customer's phone, as the customer would read it. */
    public String activationCode(int custId) {
        return methods.activationCode(custId);
    }

    /** The text messages the driver of the job received, oldest first. */
    public java.util.List<String> driverMessages(int jobId) {
        return methods.driverMessages(jobId);
    }

    public String accountCode(String accountId, String contact) {
        return methods.accountCode(accountId, contact);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, null);
            return;
        }
        JsonElement body;
        try (InputStream in = exchange.getRequestBody()) {
            body = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JsonParseException e) {
            body = null;
        }
        if (body == null || !body.isJsonObject() || !isString(body.getAsJsonObject().get("method"))) {
            reply(exchange, 400, null);
            return;
        }
        JsonObject request = body.getAsJsonObject();
        JsonObject response = new JsonObject();
        response.add("id", request.get("id"));
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null || token.isBlank()) {
            response.add("error", error(-32000, "Not authorized"));
        } else {
            String method = request.get("method").getAsString();
            RpcMethods.Handler handler = methods.get(method);
            if (handler == null) {
                response.add("error", error(-32601, "Unknown method " + method));
            } else {
                try {
                    response.add("result", handler.call(request.get("params")));
                } catch (RuntimeException e) {
                    response.add("error", error(-32603, method + ": " + e));
                }
            }
        }
        reply(exchange, 200, GSON.toJson(response));
    }

    private static void page(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PAGES_PATH.length());
        try (InputStream in = JLimoServer.class.getResourceAsStream("pages/" + name)) {
            if (in == null || name.contains("/")) {
                reply(exchange, 404, null);
            } else {
                reply(exchange, 200, new String(in.readAllBytes(), StandardCharsets.UTF_8), "text/html; charset=utf-8");
            }
        }
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }

    private static boolean isString(JsonElement e) {
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString();
    }

    /** Sends status and body (a JSON text, or null for none). */
    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body, "application/json; charset=utf-8");
    }

    static void reply(HttpExchange exchange, int status, String body, String contentType) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        JLimoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("stub server listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
