/*
 * Checks that the two-argument CustAppLinksResp constructor stores sysComp and compId and leaves
 * the main URL, company name and error message null.
 */
package com.sellarel.api.obj.custapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CustAppLinksRespTest {

    @Test
    public void companyConstructorLeavesLinksAndErrorUnset() {
        CustAppLinksResp r = new CustAppLinksResp("SYS", "C1");
        assertEquals("SYS", r.getSysComp());
        assertEquals("C1", r.getCompId());
        assertNull(r.getMainUrl());
        assertNull(r.getCompName());
        assertNull(r.getErrMsg());
    }
}
