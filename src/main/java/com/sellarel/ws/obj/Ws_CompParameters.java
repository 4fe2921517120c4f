package com.sellarel.ws.obj;

/**
 * A company's own settings for the app.
 */
public class Ws_CompParameters {
    private boolean askToCreatePasswordOnSingIn;

    public boolean isAskToCreatePasswordOnSingIn() {
        return askToCreatePasswordOnSingIn;
    }
}
