/*
 * Checks LsEmail's static helpers and nested enums that convert between e-mail template tags and
 * their names. The tests cover stripping tag delimiters, building a tag's format prefix, parsing
 * modes and tags from text, tag counts, and how the date formats render.
 */
package com.sellarel.ws.obj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sellarel.ws.obj.LsEmail.DrvrPayReqEmailTag;
import com.sellarel.ws.obj.LsEmail.EmailDataType;
import com.sellarel.ws.obj.LsEmail.EmailMode;
import com.sellarel.ws.obj.LsEmail.FinishResReqEmailTag;
import com.sellarel.ws.obj.LsEmail.JobConfEmailTag;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class LsEmailTest {

    @Test
    public void emailTagNameStripsDelimiters() {
        // Both delimiter styles are stripped: "<%...%>" for a Double tag and "_%...%_" for a Url
        // tag both give the bare name.
        assertEquals("Fare", LsEmail.getEmailTagName(EmailDataType.Double, "<%Fare%>"));
        assertEquals("PassengerLinkUrl", LsEmail.getEmailTagName(EmailDataType.Url, "_%PassengerLinkUrl%_"));
    }

    @Test
    public void emailTagFormatNameEndsWithSemicolon() {
        // The format name is the opening delimiter, the name and ";"; for example, "<%Fare%>"
        // gives "<%Fare;".
        assertEquals("<%Fare;", LsEmail.getEmailTagFormatName(EmailDataType.Double, "<%Fare%>"));
        assertEquals("_%PassengerLinkUrl;", LsEmail.getEmailTagFormatName(EmailDataType.Url, "_%PassengerLinkUrl%_"));
    }

    @Test
    public void emailModeParsesModeStringNotConstantName() {
        // parse matches the mode's string, such as "canceledTrip", not the constant's name;
        // unknown text or null gives null.
        assertSame(EmailMode.CancelTrip, EmailMode.parse("canceledTrip"));
        assertEquals("creditcard", EmailMode.parse("creditcard").getModeName());
        assertNull(EmailMode.parse("CancelTrip"));
        assertNull(EmailMode.parse(null));
    }

    @Test
    public void jobConfTagsParseByTagOrName() {
        assertSame(JobConfEmailTag.CustFirstName, JobConfEmailTag.parse("<%CfstNm%>"));
        // parse takes the whole tag and parseByName takes the bare short name; neither accepts the
        // constant's Java name.
        assertSame(JobConfEmailTag.CustFirstName, JobConfEmailTag.parseByName("CfstNm"));
        assertNull(JobConfEmailTag.parseByName("CustFirstName"));
        assertNull(JobConfEmailTag.parse(null));
        // A short name can differ from the constant it maps to: "PassengerLinkUrl" gives
        // PassengerLinkUserUrl.
        assertSame(JobConfEmailTag.PassengerLinkUserUrl, JobConfEmailTag.parseByName("PassengerLinkUrl"));
        assertEquals("<%PickUpTime;", JobConfEmailTag.PickUpTime.getTagFormatName());
        // There are 101 constants and 101 distinct tags, so no two constants share a tag and
        // parsing by tag cannot be ambiguous.
        assertEquals(101, JobConfEmailTag.Fare.getAllValues().length);
        assertEquals(101, Arrays.stream(JobConfEmailTag.values()).map(JobConfEmailTag::getTag).distinct().count());
    }

    @Test
    public void drvrPayReqTagsParseAndShareCompName() {
        // The driver pay request CompName shares its tag text with the job confirmation CompName.
        assertSame(DrvrPayReqEmailTag.CompName, DrvrPayReqEmailTag.parse(JobConfEmailTag.CompName.getTag()));
        assertSame(DrvrPayReqEmailTag.RequestTime, DrvrPayReqEmailTag.parseByName("RqstTm"));
        assertNull(DrvrPayReqEmailTag.parse("<%Nope%>"));
        assertEquals(12, DrvrPayReqEmailTag.DrvrId.getAllValues().length);
    }

    @Test
    public void finishResReqTagsParse() {
        assertSame(FinishResReqEmailTag.WebUrl, FinishResReqEmailTag.parse("<%WebUrl%>"));
        assertSame(FinishResReqEmailTag.RetargetCode, FinishResReqEmailTag.parseByName("RetargetCode"));
        assertNull(FinishResReqEmailTag.parseByName("WebURL"));
    }

    @Test
    public void datePatternsUseCalendarYearAtNewYear() {
        // A late-December day is used because its week-based year is already the next year.
        // Getting the expected year shows that both patterns use the calendar year.
        LocalDateTime dtm = LocalDateTime.of(2024, 12, 30, 10, 5);
        assertEquals("30 December 2024 - 10:05 AM",
                DateTimeFormatter.ofPattern(JobConfEmailTag.LastJobDt.getFormat(), Locale.US).format(dtm));
        assertEquals("12/30/2024", DateTimeFormatter.ofPattern(DrvrPayReqEmailTag.RequestDate.getFormat(), Locale.US)
                .format(LocalDate.of(2024, 12, 30)));
    }
}
