/*
 * Checks the EmailTemplateType table and filterTemplateByMode, which switches off the HTML
 * sections that belong only to other modes.
 */
package com.sellarel.api.obj.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

public class EmailTemplateTypeTest {

    @Test
    public void parseFromCodeFindsIdsOneToForty() {
        EmailTemplateType[] all = EmailTemplateType.values();
        // There are 40 constants in id order, so ordinal + 1 is each id; isParent holds exactly
        // for ids up to 11, and ids outside 1 to 40 give null.
        assertEquals(40, all.length);
        for (EmailTemplateType t : all) {
            assertSame(t, EmailTemplateType.parseFromCode(t.ordinal() + 1));
            assertEquals(t.getTemplateTypeId() <= 11, t.isParent());
        }
        assertNull(EmailTemplateType.parseFromCode(0));
        assertNull(EmailTemplateType.parseFromCode(41));
        // ids 2-11 have no tag and 36-38 no file name; the rest are unique
        assertEquals(30, Arrays.stream(all).map(EmailTemplateType::getHtmlTag).filter(s -> !s.isEmpty()).distinct().count());
        assertEquals(37, Arrays.stream(all).map(EmailTemplateType::getFileName).filter(s -> !s.isEmpty()).distinct().count());
    }

    @Test
    public void filterTemplateByModeTurnsOffSectionsOfOtherModes() {
        // Sections list their modes in data-modes as codes ending in "-"; for mode "D-" the
        // section listing only "E-" gets class "mode-off", while one that lists "D-" keeps its
        // class.
        String html = "<p><div data-modes=\"E-\" class=\"E-x\">e</div><div data-modes=\"E-D-\" class=\"D-y\">d</div>";
        assertEquals("<p><div data-modes=\"E-\" class=\"mode-off\">e</div><div data-modes=\"E-D-\" class=\"D-y\">d</div>",
                EmailTemplateType.filterTemplateByMode(html, "D-"));
        // 3: the class attribute before data-modes, as the template sections are laid out
        String classFirst = "<p><div class=\" E-x\" data-modes=\"E-\" >e</div><div class=\" D-y\" data-modes=\"D-\" >d</div><div class=\"C-z\" data-modes=\"C-E-\">c</div>";
        // Attribute order does not matter, a section listing several modes but not "D-" is turned
        // off too, and the whole class value is replaced, leading space included.
        assertEquals("<p><div class=\"mode-off\" data-modes=\"E-\" >e</div><div class=\" D-y\" data-modes=\"D-\" >d</div><div class=\"mode-off\" data-modes=\"C-E-\">c</div>",
                EmailTemplateType.filterTemplateByMode(classFirst, "D-"));
        String plain = "<p class=\"x\">no modes</p>";
        // With no data-modes attribute the very same string instance comes back.
        assertSame(plain, EmailTemplateType.filterTemplateByMode(plain, "D-"));
    }
}
