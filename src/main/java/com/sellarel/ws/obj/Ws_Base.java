package com.sellarel.ws.obj;

/**
 * Base of the service's answers: a non-empty error tells that the call failed.
 */
public class Ws_Base {
    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
