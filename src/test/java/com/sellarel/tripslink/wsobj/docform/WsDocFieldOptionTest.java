/*
 * Checks that the display title drops everything up to and including the first dollar sign, leaves
 * titles without one unchanged, keeps null as null and survives copying, and that a copy of null
 * has a null value.
 */
package com.sellarel.tripslink.wsobj.docform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class WsDocFieldOptionTest {

    @Test
    public void displayTitleDropsTextUpToFirstDollar() {
        assertEquals("B$C", new WsDocFieldOption("v", "A$B$C").getDisplayTitle());
        assertEquals("AB", new WsDocFieldOption("v", "AB").getDisplayTitle());
        assertNull(new WsDocFieldOption("v", null).getDisplayTitle());
        assertEquals("B$C", new WsDocFieldOption(new WsDocFieldOption("v", "A$B$C")).getDisplayTitle());
        assertNull(new WsDocFieldOption(null).getStringValue());
    }
}
