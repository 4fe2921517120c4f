/*
 * Checks the two factories of ApplicationFeePayResponse: success fills transId, submitId, amount,
 * authId and cardLast4 and leaves the message null, while failure sets only the message and leaves
 * every payload field null, so the payload is present only when isSuccess is true.
 */
package com.sellarel.api.obj.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ApplicationFeePayResponseTest {

    @Test
    public void successCarriesPayloadAndFailureOnlyMessage() {
        ApplicationFeePayResponse ok = ApplicationFeePayResponse.success(1, 2, 3.5, "A9", "4242");
        assertTrue(ok.isSuccess());
        assertNull(ok.getMessage());
        assertEquals(Integer.valueOf(1), ok.getTransId());
        assertEquals(Integer.valueOf(2), ok.getSubmitId());
        assertEquals(3.5, ok.getAmount(), 0.0);
        assertEquals("A9", ok.getAuthId());
        assertEquals("4242", ok.getCardLast4());
        ApplicationFeePayResponse no = ApplicationFeePayResponse.failure("declined");
        assertFalse(no.isSuccess());
        assertEquals("declined", no.getMessage());
        assertNull(no.getTransId());
        assertNull(no.getSubmitId());
        assertNull(no.getAmount());
        assertNull(no.getAuthId());
        assertNull(no.getCardLast4());
    }
}
