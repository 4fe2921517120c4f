/*
 * Checks that UberHealthTripRequestParameters offers camel-case and snake_case accessors over the
 * same fields, so a value written through one name reads back through the other and the last write
 * wins.
 */
package com.sellarel.api.obj.uber.health;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UberHealthTripRequestParametersTest {

    @Test
    public void camelAndSnakeAccessorsShareOneField() {
        UberHealthTripRequestParameters p = new UberHealthTripRequestParameters();
        p.setStartLatitude(1.5);
        p.setEnd_address("B St");
        p.setNote_for_driver("gate");
        p.setNoteForDriver("door");
        assertEquals(1.5, p.getStart_latitude(), 0.0);
        assertEquals("B St", p.getEndAddress());
        assertEquals("door", p.getNote_for_driver());
    }
}
