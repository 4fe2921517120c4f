// Stand-in for Google Pay's client (play-services-wallet, not served here): only the members the app calls.
package com.google.android.gms.wallet;

/**
 * The payment sheet request, kept as the JSON it was made from.
 */
public class PaymentDataRequest {
    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }
}
