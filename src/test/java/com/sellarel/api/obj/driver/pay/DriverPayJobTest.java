/*
 * Checks that initPayStatus stores each DriverPayStatus as text that DriverPayStatus.parse maps
 * back to the very same constant, and that a null status leaves the text null.
 */
package com.sellarel.api.obj.driver.pay;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class DriverPayJobTest {

    @Test
    public void initPayStatusStoresTextThatParsesBack() {
        DriverPayJob job = new DriverPayJob();
        for (DriverPayStatus s : DriverPayStatus.values()) {
            job.initPayStatus(s);
            assertSame(s, DriverPayStatus.parse(job.getPayStatus()));
        }
        job.initPayStatus(null);
        assertNull(job.getPayStatus());
    }
}
