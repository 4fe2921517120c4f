/*
 * Builds the two JSON bodies a Google Pay flow uses, a readiness check and a payment data request,
 * along with a PaymentsClient for the test or production environment. Both bodies start from one
 * versioned base and one card method description. Only the payment request adds tokenization,
 * transaction info and merchant info. Each builder returns null unless the gateway merchant id
 * string is non-empty.
 */
package com.sellarel.jlimomapprototype.googlepay

import android.content.Context
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.sellarel.jlimomapprototype.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * Google Pay as the app's settings (config_payments.xml) set it up: on when a gateway merchant id
 * is set; the requests in the Google Pay API's JSON form, card payments tokenized by that gateway.
 */
object GooglePayConfig {

    /**
     * A single string resource decides on or off; an empty merchant id makes both request builders
     * return null.
     */
    fun isGooglePayEnabled(context: Context): Boolean =
        context.getString(R.string.config_google_pay_gateway_merchant_id).isNotEmpty()

    fun createPaymentsClient(context: Context): PaymentsClient {
        // The config_google_pay_test bool picks the environment, e.g. true gives ENVIRONMENT_TEST.
        val environment = if (context.resources.getBoolean(R.bool.config_google_pay_test))
            WalletConstants.ENVIRONMENT_TEST else WalletConstants.ENVIRONMENT_PRODUCTION
        return Wallet.getPaymentsClient(context, Wallet.WalletOptions.Builder().setEnvironment(environment).build())
    }

    /**
     * null when Google Pay is off.
     */
    fun getIsReadyToPayRequest(context: Context): JSONObject? {
        if (!isGooglePayEnabled(context)) return null
        // Passing false leaves tokenizationSpecification out of this readiness body.
        return baseRequest().put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod(context, false)))
    }

    /**
     * The payment sheet for priceLabel (the total, e.g. "12.50"), or null when Google Pay is off.
     */
    fun getPaymentDataRequest(context: Context, priceLabel: String): JSONObject? {
        if (!isGooglePayEnabled(context)) return null
        // FINAL marks priceLabel as the settled total; the currency comes from
        // config_google_pay_currency, and merchantName is the app_name string.
        return baseRequest()
            .put("allowedPaymentMethods", JSONArray().put(cardPaymentMethod(context, true)))
            .put("transactionInfo", JSONObject()
                .put("totalPrice", priceLabel)
                .put("totalPriceStatus", "FINAL")
                .put("currencyCode", context.getString(R.string.config_google_pay_currency)))
            .put("merchantInfo", JSONObject().put("merchantName", context.getString(R.string.app_name)))
    }

    /**
     * A new object is built on every call because JSONObject.put changes the object and returns
     * it; a shared base would carry one request's fields into the next.
     */
    private fun baseRequest(): JSONObject = JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0)

    /**
     * Auth methods (PAN_ONLY, CRYPTOGRAM_3DS) and the four card networks are fixed here, the same
     * for both requests.
     */
    private fun cardPaymentMethod(context: Context, withTokenization: Boolean): JSONObject {
        val method = JSONObject()
            .put("type", "CARD")
            .put("parameters", JSONObject()
                .put("allowedAuthMethods", JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                .put("allowedCardNetworks", JSONArray().put("AMEX").put("DISCOVER").put("MASTERCARD").put("VISA")))
        // With true, the gateway name and merchant id from string resources are added, so the
        // result is a token for that gateway.
        if (withTokenization) {
            method.put("tokenizationSpecification", JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", JSONObject()
                    .put("gateway", context.getString(R.string.config_google_pay_gateway))
                    .put("gatewayMerchantId", context.getString(R.string.config_google_pay_gateway_merchant_id))))
        }
        return method
    }
}
