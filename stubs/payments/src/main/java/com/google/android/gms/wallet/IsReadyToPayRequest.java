// Stand-in for Google Pay's client (play-services-wallet, not served here): only the members the app calls.
package com.google.android.gms.wallet;

/**
 * The readiness request, kept as the JSON it was made from.
 */
public class IsReadyToPayRequest {
    private final String json;

    private IsReadyToPayRequest(String json) {
        this.json = json;
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest(json);
    }
}
