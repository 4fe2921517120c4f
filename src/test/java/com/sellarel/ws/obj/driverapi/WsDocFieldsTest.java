/*
 * Checks the nested enums of WsDocFields. Field types parse by exact constant name, report whether
 * they are images, and map to a database data type. Field codes parse by exact name and carry
 * their field type, their local and submission table names, and a column name.
 */
package com.sellarel.ws.obj.driverapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sellarel.ws.obj.driverapi.WsDocFields.WsDocFieldCd;
import com.sellarel.ws.obj.driverapi.WsDocFields.WsDocFieldType;
import com.sellarel.ws.obj.driverapi.WsDocFields.WsDocFieldType.WsDocFieldDbDataType;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.stream.Collectors;

import org.junit.Test;

public class WsDocFieldsTest {

    @Test
    public void fieldTypeParsesNameAndKnowsImagesAndDates() {
        assertSame(WsDocFieldType.SELFIE_IMG, WsDocFieldType.parse("SELFIE_IMG"));
        // Parsing is case-sensitive, so "img" does not give IMG; null gives null.
        assertNull(WsDocFieldType.parse("img"));
        assertNull(WsDocFieldType.parse(null));
        // The test collects every type that reports isImage and compares the result as a set, so
        // IMG and SELFIE_IMG must be the only ones.
        assertEquals(EnumSet.of(WsDocFieldType.IMG, WsDocFieldType.SELFIE_IMG), Arrays.stream(WsDocFieldType.values())
                .filter(WsDocFieldType::isImage).collect(Collectors.toCollection(() -> EnumSet.noneOf(WsDocFieldType.class))));
        assertEquals(WsDocFieldDbDataType.DATE, WsDocFieldType.DATE.getDataType());
        // A BOOLEAN field is stored with the STRING data type.
        assertEquals(WsDocFieldDbDataType.STRING, WsDocFieldType.BOOLEAN.getDataType());
    }

    @Test
    public void fieldCdParsesNameAndCarriesItsTables() {
        WsDocFieldCd exp = WsDocFieldCd.parse("ExpDt");
        // ExpDt has a column of its own in the document table.
        assertSame(WsDocFieldType.DATE, exp.getDocFieldType());
        assertEquals("DRVR_DOC", exp.getLocalTableName());
        assertEquals("SUBMIT_REQ_DOC", exp.getSubmissionTableName());
        assertEquals("exp_dtm", exp.getColumnName());
        WsDocFieldCd home = WsDocFieldCd.parse("HomeAddress");
        // An address field goes to its own submission table and has no column name.
        assertEquals("SUBMIT_REQ_GEO_ADDR", home.getSubmissionTableName());
        assertNull(home.getColumnName());
        WsDocFieldCd email = WsDocFieldCd.parse("Email");
        // Email is kept in the per-field tables, so it has no column name.
        assertEquals("DRVR_DOC_FLD", email.getLocalTableName());
        assertEquals("SUBMIT_REQ_DOC_FLD", email.getSubmissionTableName());
        assertNull(email.getColumnName());
        assertSame(WsDocFieldCd.InsuranceComapnyId, WsDocFieldCd.parse("InsuranceComapnyId"));
        // Case matters here too: "email" does not give Email.
        assertNull(WsDocFieldCd.parse("email"));
        assertNull(WsDocFieldCd.parse(null));
    }
}
