/*
 * Checks DriverChecklistItemValidateType.parseCode: "R" and "Y" map to REQUIRED and REQUIRED_YES,
 * and the match is case-sensitive, so lower-case "r" gives null, as a null code does.
 */
package com.sellarel.api.obj.driver.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DriverChecklistItemValidateTypeTest {

    @Test
    public void parseCodeMatchesExactCode() {
        assertEquals(DriverChecklistItemValidateType.REQUIRED, DriverChecklistItemValidateType.parseCode("R"));
        assertEquals(DriverChecklistItemValidateType.REQUIRED_YES, DriverChecklistItemValidateType.parseCode("Y"));
        assertNull(DriverChecklistItemValidateType.parseCode("r"));
        assertNull(DriverChecklistItemValidateType.parseCode(null));
    }
}
