/*
 * The failure a JSON-RPC call reports, holding only a message.
 */
package com.sellarel.jlimomapprototype.utils.jsonrpc;

public class JsonRpcException extends Exception {
    public JsonRpcException(String message) {
        super(message);
    }
}
