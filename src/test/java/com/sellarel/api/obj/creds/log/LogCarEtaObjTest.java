/*
 * Checks two helpers of LogCarEtaObj: parsePgUsedFor, which picks a short label from usedFor or
 * from the app feature code, and the addEtaDist overloads, which create the ETA distance list only
 * when the first non-null entry arrives. Each test reuses one object and changes its setters
 * between assertions, so later expectations depend on the state the earlier lines leave.
 */
package com.sellarel.api.obj.creds.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sellarel.driver.utils.EtaDistObj;
import com.sellarel.driver.utils.MatrixResItem;

import org.junit.Test;

public class LogCarEtaObjTest {

    @Test
    public void parsePgUsedForCutsUsedForToTenCharacters() {
        LogCarEtaObj log = new LogCarEtaObj();
        // The feature code is set only to show that a non-blank usedFor wins over it;
        // "12345678901234" has 14 characters and the expected label keeps the first 10.
        log.setAppFeatureCd("feature:ETA_BID");
        log.setUsedFor("12345678901234");
        assertEquals("1234567890", log.parsePgUsedFor());
        log.setUsedFor("eta");
        assertEquals("eta", log.parsePgUsedFor());
    }

    @Test
    public void parsePgUsedForFallsBackToFeatureWhenUsedForIsBlank() {
        LogCarEtaObj log = new LogCarEtaObj();
        // Whitespace-only usedFor counts as blank, so the label comes from the feature code:
        // "FEATURE:eta_bid" is expected to give upper-case "BID", the part after the ETA prefix,
        // whatever the case of the input.
        log.setUsedFor(" \t");
        log.setAppFeatureCd("FEATURE:eta_bid");
        assertEquals("BID", log.parsePgUsedFor());
        log.setAppFeatureCd("feature:ETA_BID_LIST");
        assertEquals("BID_LIST", log.parsePgUsedFor());
        // With both fields null the label falls back to "?".
        log.setUsedFor(null);
        log.setAppFeatureCd(null);
        assertEquals("?", log.parsePgUsedFor());
    }

    @Test
    public void addEtaDistDropsNullAndCreatesListOnFirstAdd() {
        LogCarEtaObj log = new LogCarEtaObj();
        // The cast selects the EtaDistObj overload; a null argument leaves the list null rather
        // than creating an empty one.
        log.addEtaDist((EtaDistObj) null);
        assertNull(log.getEtaDistList());
        EtaDistObj e = new EtaDistObj(new MatrixResItem(), null);
        log.addEtaDist(e);
        assertEquals(1, log.getEtaDistList().size());
        assertSame(e, log.getEtaDistList().get(0));
    }

    @Test
    public void addEtaDistFromMatrixItemWrapsItemAndFlag() {
        LogCarEtaObj log = new LogCarEtaObj();
        // The MatrixResItem overload also ignores null; a real item is wrapped together with the
        // flag, which reads back as getGoogleMainResult.
        log.addEtaDist((MatrixResItem) null, true);
        assertNull(log.getEtaDistList());
        MatrixResItem item = new MatrixResItem();
        log.addEtaDist(item, true);
        assertEquals(1, log.getEtaDistList().size());
        assertSame(item, log.getEtaDistList().get(0).getMatrixResItem());
        assertEquals(Boolean.TRUE, log.getEtaDistList().get(0).getGoogleMainResult());
    }
}
