/*
 * Checks WsDocForm's title setter, which removes every dollar sign. Checks the copy constructor:
 * which scalars carry over, that map key order and null entries survive, that fields and
 * containers become new objects, and that copying null gives an empty form.
 */
package com.sellarel.tripslink.wsobj.docform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.Test;

public class WsDocFormTest {

    @Test
    public void titleDropsEveryDollarAndNewFormIsEmpty() {
        WsDocForm f = new WsDocForm();
        assertTrue(f.isEmpty());
        f.setTitle("A$B$C");
        // "A$B$C" becomes "ABC" here, while an option's display title would keep "B$C".
        assertEquals("ABC", f.getTitle());
    }

    @Test
    public void copyConstructorCopiesSomeFieldsAndCopiesCollections() {
        WsDocField field = new WsDocField();
        WsDocContainer container = new WsDocContainer();
        WsDocForm o = new WsDocForm();
        o.setDocTypeId(5);
        o.setTitle("A$B");
        o.setEmpty(false);
        o.setError("e");
        o.setDocId(9);
        LinkedHashMap<String, WsDocField> fields = new LinkedHashMap<>();
        fields.put("z", field);
        fields.put("a", null);
        o.setDocFields(fields);
        o.setRelevantDocFields(new ArrayList<>(Arrays.asList(field, null)));
        o.setDocContainers(Collections.singletonList(container));
        o.setHtContainers(new HashMap<>());

        // The copy keeps the type id, the title, the empty flag and the error, but leaves docId
        // and htContainers null.
        WsDocForm c = new WsDocForm(o);
        assertEquals(5, c.getDocTypeId());
        assertEquals("AB", c.getTitle());
        assertFalse(c.isEmpty());
        assertEquals("e", c.getError());
        assertNull(c.getDocId());
        assertNull(c.getHtContainers());
        // The keys come back as "z" then "a", which is insertion order rather than sorted order.
        assertEquals(Arrays.asList("z", "a"), new ArrayList<>(c.getDocFields().keySet()));
        assertNotNull(c.getDocFields().get("z"));
        // The field is a new object rather than the same one, and null entries stay null instead
        // of becoming empty objects.
        assertNotSame(field, c.getDocFields().get("z"));
        assertNull(c.getDocFields().get("a"));
        assertNotSame(field, c.getRelevantDocFields().get(0));
        assertNull(c.getRelevantDocFields().get(1));
        assertNotSame(container, c.getDocContainers().get(0));
        // Copying null gives an empty form instead of throwing.
        assertTrue(new WsDocForm(null).isEmpty());
    }
}
