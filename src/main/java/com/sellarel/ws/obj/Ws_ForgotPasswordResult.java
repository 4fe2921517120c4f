/*
 * Service answer holding a message text besides Ws_Base's error fields.
 */
package com.sellarel.ws.obj;

public class Ws_ForgotPasswordResult extends Ws_Base {
    private String serverMessage;

    public String getServerMessage() {
        return serverMessage;
    }
}
