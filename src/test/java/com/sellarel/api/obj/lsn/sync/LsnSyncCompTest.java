/*
 * Checks LsnSyncComp's update message, a result code with an optional detail in brackets, written
 * by the initUpdateMsg_ methods and read back by the two parse methods.
 */
package com.sellarel.api.obj.lsn.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LsnSyncCompTest {

    @Test
    public void initUpdateMsgAddsDetailInBrackets() {
        LsnSyncComp c = new LsnSyncComp();
        // An empty detail still gets brackets; only a null detail leaves them out, as "error"
        // shows.
        c.initUpdateMsg_Updated("3 rows");
        assertEquals("updated[3 rows]", c.getUpdateMsg());
        c.initUpdateMsg_InSync("");
        assertEquals("inSync[]", c.getUpdateMsg());
        c.initUpdateMsg_Error(null);
        assertEquals("error", c.getUpdateMsg());
    }

    @Test
    public void parseUpdateMsgResultCdReadsCodeBeforeBracket() {
        LsnSyncComp c = new LsnSyncComp();
        // No message gives null; a known code reads back with or without brackets.
        assertNull(c.parseUpdateMsgResultCd());
        c.initUpdateMsg_Error("timeout");
        assertEquals("error", c.parseUpdateMsgResultCd());
        c.initUpdateMsg_InSync(null);
        assertEquals("inSync", c.parseUpdateMsgResultCd());
        // Text that is not a known code gives "???" from the code parser, while the detail parser
        // below returns it whole.
        c.setUpdateMsg("odd");
        assertEquals("???", c.parseUpdateMsgResultCd());
    }

    @Test
    public void parseUpdateMsgDetailReadsTextInBrackets() {
        LsnSyncComp c = new LsnSyncComp();
        assertNull(c.parseUpdateMsgDetail());
        c.initUpdateMsg_Updated("3 rows");
        assertEquals("3 rows", c.parseUpdateMsgDetail());
        // A known code without brackets has an empty detail, not null.
        c.initUpdateMsg_Updated(null);
        assertEquals("", c.parseUpdateMsgDetail());
        c.setUpdateMsg("odd");
        assertEquals("odd", c.parseUpdateMsgDetail());
    }
}
