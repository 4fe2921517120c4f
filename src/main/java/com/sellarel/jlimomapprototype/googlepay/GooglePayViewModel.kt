/*
 * Asks Google Pay whether payment is possible as soon as the ViewModel is created, exposes the
 * answer as LiveData, and builds the load-payment-data task when the screen asks for it. Both
 * paths get their request JSON from GooglePayConfig and send it through one PaymentsClient created
 * from the application. A missing request, a failed task or a thrown exception becomes false for
 * readiness or null for the payment task, so callers get no exceptions from here.
 */
package com.sellarel.jlimomapprototype.googlepay

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.sellarel.jlimomapprototype.utils.Logger

class GooglePayViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        private const val TAG = "GooglePayViewModel"
    }

    private val paymentsClient: PaymentsClient = GooglePayConfig.createPaymentsClient(application)

    /**
     * Null until the readiness check settles, then true or false.
     */
    private val _canUseGooglePay = MutableLiveData<Boolean?>()
    val canUseGooglePay: LiveData<Boolean?> = _canUseGooglePay

    init {
        fetchCanUseGooglePay()
    }

    private fun fetchCanUseGooglePay() {
        try {
            val requestJson = GooglePayConfig.getIsReadyToPayRequest(getApplication<Application>())
            // With no request JSON the check is skipped and Google Pay is treated as unavailable.
            if (requestJson == null) {
                _canUseGooglePay.value = false
                return
            }
            val request = IsReadyToPayRequest.fromJson(requestJson.toString())
            // The listener sets value directly, because Play services runs listeners added this
            // way on the main thread, which setValue requires.
            paymentsClient.isReadyToPay(request).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val ready = task.result
                    Logger.print(TAG, "isReadyToPay: $ready")
                    _canUseGooglePay.value = ready
                } else {
                    Log.w(TAG, "isReadyToPay failed", task.exception)
                    _canUseGooglePay.value = false
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "fetchCanUseGooglePay error", e)
            _canUseGooglePay.value = false
        }
    }

    /**
     * Returns null when there is no request JSON or when building the request throws, so the
     * caller must check for null before resolving the task.
     */
    fun getLoadPaymentDataTask(priceLabel: String): Task<PaymentData?>? {
        try {
            val requestJson = GooglePayConfig.getPaymentDataRequest(
                getApplication<Application>(), priceLabel
            )
            if (requestJson == null) return null
            val paymentDataRequest = PaymentDataRequest.fromJson(requestJson.toString())
            return paymentsClient.loadPaymentData(paymentDataRequest)
        } catch (e: Exception) {
            Log.w(TAG, "getLoadPaymentDataTask failed", e)
            return null
        }
    }
}
