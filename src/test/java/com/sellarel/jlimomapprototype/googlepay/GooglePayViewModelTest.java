/*
 * Checks GooglePayViewModel on a device that can't pay. Its readiness value settles to false, and
 * a payment-data task for an amount completes without success.
 */
package com.sellarel.jlimomapprototype.googlepay;

import static com.sellarel.jlimomapprototype.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.PaymentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Google Pay as the app's settings turn it on; the device here is never ready to pay.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayViewModelTest {

    @Test
    public void googlePayIsNotReadyAndThePaymentSheetFails() {
        GooglePayViewModel model = new GooglePayViewModel(ApplicationProvider.getApplicationContext());
        // Readiness is posted asynchronously; null means no answer yet.
        waitUntil(() -> model.getCanUseGooglePay().getValue() != null);
        assertEquals(Boolean.FALSE, model.getCanUseGooglePay().getValue());

        Task<PaymentData> task = model.getLoadPaymentDataTask("12.50");
        assertNotNull(task);
        waitUntil(task::isComplete);
        assertFalse(task.isSuccessful());
    }
}
