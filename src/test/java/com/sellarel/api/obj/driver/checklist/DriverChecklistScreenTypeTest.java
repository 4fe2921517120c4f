/*
 * Checks DriverChecklistScreenType.parseId, which maps numeric screen ids to constants; ids 1, 2,
 * 4 and 5 resolve.
 */
package com.sellarel.api.obj.driver.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DriverChecklistScreenTypeTest {

    @Test
    public void parseIdSkipsThreeAndNull() {
        assertEquals(DriverChecklistScreenType.ROUTE_START, DriverChecklistScreenType.parseId(1));
        assertEquals(DriverChecklistScreenType.ROUTE_END, DriverChecklistScreenType.parseId(2));
        assertEquals(DriverChecklistScreenType.MAS_DAILY_VEHICLE_INSPECTION, DriverChecklistScreenType.parseId(4));
        assertEquals(DriverChecklistScreenType.RIDE_HEALTH, DriverChecklistScreenType.parseId(5));
        // Id 3 has no constant; both it and a null id return null instead of throwing, so callers
        // have to check the result.
        assertNull(DriverChecklistScreenType.parseId(3));
        assertNull(DriverChecklistScreenType.parseId(null));
    }
}
