// Stand-in for Google Pay's client (play-services-wallet, not served here): only the members the app calls.
package com.google.android.gms.wallet;

/**
 * What a payment sheet would answer; the stand-in never answers with one.
 */
public class PaymentData {
}
