/*
 * Drives the building-number check dialog under Robolectric. Each test shows the dialog for an
 * address whose building holds a range, types an entry and taps OK. It then reads either the
 * field's hint, where the dialog puts its error, or the address the dialog hands back. One dialog
 * object is reused across shows, and the result is reset before each show so a stale answer cannot
 * pass for a new one.
 */
package com.sellarel.jlimomapprototype.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.utils.GsonUtils;
import com.sellarel.ws.obj.Ws_Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The building check's rules: numeric, lettered and condensed ranges, invalid entries, skip, and
 * the dialog shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressCheckDlgTest {
    /**
     * A single instance serves every show in a test, which is what lets the last test check that a
     * second show rebuilds the wheel. It is hosted on a themed activity from
     * ChangePasswordDlgTest.
     */
    private final AddressCheckDlg dlg = new AddressCheckDlg(ChangePasswordDlgTest.host());
    private Ws_Address result;

    static Ws_Address address(String building) {
        // The building string is pasted into the JSON unescaped, so it must not contain quotes;
        // only building, street and city are set.
        return GsonUtils.fromJson("{\"building\":\"" + building + "\",\"street\":\"Main St\",\"city\":\"Springfield\"}", Ws_Address.class);
    }

    private Dialog show(String building) {
        result = null;
        // The callback stores whatever address the dialog answers with in result.
        dlg.show(address(building), false, true, res -> result = res);
        return ChangePasswordDlgTest.shown();
    }

    /** Types the entry and taps OK; the hint shown, or null when the dialog answered. */
    private String enter(Dialog dialog, String entry) {
        EditText field = dialog.findViewById(R.id.ac_dlg_bldng_num_et);
        field.setText(entry);
        dialog.findViewById(R.id.ac_dlg_ok_btn).performClick();
        // A non-null result means the callback fired; otherwise the error is read from the hint,
        // not from the typed text.
        return result != null ? null : field.getHint().toString();
    }

    @Test
    public void numericRangeTakesANumberWithinIt() {
        Dialog dialog = show("210-260");
        assertEquals("Invalid building, not within range", enter(dialog, "300"));
        // A non-numeric entry gets a different hint from an out-of-range one, and that hint quotes
        // the range's lower end, 210, as its example.
        assertEquals("Invalid building, e.g. 210", enter(dialog, "2a0"));
        assertNull(enter(dialog, "215"));
        assertEquals("215 Main St, Springfield", result.getDisplayString());
    }

    @Test
    public void letteredRangeTakesAnEntryWithLetters() {
        Dialog dialog = show("C-455");
        // For a range starting with a letter, the example is the letter prefix C, and a bare 455
        // is refused.
        assertEquals("Invalid building, e.g. C", enter(dialog, "455"));
        assertNull(enter(dialog, "C-460"));
        assertEquals("C-460", result.getBuilding());
    }

    @Test
    public void condensedEntryGetsItsDashAfterThePrefixOnly() {
        Dialog dialog = show("21-200-21-240");
        // 21300 is read as prefix 21 and number 300, which lies outside 200 to 240; the example
        // quoted is the lower end, 21-200.
        assertEquals("Invalid building, e.g. 21-200", enter(dialog, "21300"));
        // 21221 comes back as 21-221, with the dash inserted after the two-digit prefix only.
        assertNull(enter(dialog, "21221"));
        assertEquals("21-221", result.getBuilding());
        dialog = show("21-200-21-240");
        // An entry already typed with its dash is kept as it is.
        assertNull(enter(dialog, "21-230"));
        assertEquals("21-230", result.getBuilding());
    }

    @Test
    public void skipKeepsTheRangeAndAPlainNumberNeedsNoCheck() {
        Dialog dialog = show("C-455");
        assertEquals(ViewGroup.VISIBLE, dialog.findViewById(R.id.ac_dlg_skip_btn).getVisibility());
        dialog.findViewById(R.id.ac_dlg_skip_btn).performClick();
        assertEquals("C-455", result.getBuilding());
        assertFalse(dialog.isShowing());
        // Given a plain number, the dialog answers during show itself, with no tap needed, so
        // result is already set on the next line.
        dlg.show(address("215"), false, false, res -> result = res);
        assertEquals("215", result.getBuilding());
    }

    @Test
    public void shownAgainTheWheelHoldsOnlyTheNewRange() {
        show("210-214").dismiss();
        Dialog dialog = show("300-302");
        ViewGroup wheel = dialog.findViewById(R.id.ac_wheel_addr);
        // The range 300 to 302 gives three entries, so three children prove the earlier 210 to 214
        // entries were dropped.
        assertEquals(3, wheel.getChildCount());
        // Child 1 is the middle entry, 301, and OK takes the wheel's choice without anything being
        // typed.
        wheel.getChildAt(1).performClick();
        dialog.findViewById(R.id.ac_dlg_ok_btn).performClick();
        assertEquals("301", result.getBuilding());
        assertFalse(dialog.isShowing());
    }
}
