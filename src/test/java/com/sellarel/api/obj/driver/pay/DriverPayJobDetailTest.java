/*
 * Checks DriverPayJobDetail.addFareItem: a null item is ignored and creates no list, the first
 * item creates one, and after setFareItems new items go into the caller's own list, so the object
 * holds that list rather than a copy.
 */
package com.sellarel.api.obj.driver.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class DriverPayJobDetailTest {

    @Test
    public void addFareItemIgnoresNullAndAppendsToTheStoredList() {
        DriverPayJobDetail detail = new DriverPayJobDetail();
        detail.addFareItem(null);
        assertNull(detail.getFareItems());
        DriverPayJobDetailLineItem a = new DriverPayJobDetailLineItem(), b = new DriverPayJobDetailLineItem();
        detail.addFareItem(a);
        assertEquals(Collections.singletonList(a), detail.getFareItems());
        List<DriverPayJobDetailLineItem> callers = new ArrayList<>();
        detail.setFareItems(callers);
        detail.addFareItem(b);
        assertEquals(Collections.singletonList(b), callers);
    }
}
