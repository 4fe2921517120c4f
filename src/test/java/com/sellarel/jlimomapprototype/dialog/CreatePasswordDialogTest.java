/*
 * Tests the create-password dialog in two forms. One has a message and a username field, with its
 * buttons reading Save and Skip; the other has neither. It reuses ChangePasswordDlgTest's host,
 * shown and ok helpers, and logs each callback into calls as "username/password" or "cancel".
 */
package com.sellarel.jlimomapprototype.dialog;

import static com.sellarel.jlimomapprototype.dialog.ChangePasswordDlgTest.host;
import static com.sellarel.jlimomapprototype.dialog.ChangePasswordDlgTest.ok;
import static com.sellarel.jlimomapprototype.dialog.ChangePasswordDlgTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.sellarel.jlimomapprototype.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreatePasswordDialogTest {
    /**
     * The username, password and confirmation fields, in the order the values are passed to ok.
     */
    private static final int[] FIELDS = {R.id.cp_username_et, R.id.cp_password_et, R.id.cp_confirm_passwork_et};
    private final List<String> calls = new ArrayList<>();

    private Dialog show(String message, boolean isUsernameReq) {
        CreatePasswordDialog.Callback callback = new CreatePasswordDialog.Callback() {
            @Override
            public void onOk(String username, String password) {
                calls.add(username + "/" + password);
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
        // A null message selects the show overload that takes none.
        if (message == null) {
            new CreatePasswordDialog(host()).show(isUsernameReq, callback);
        } else {
            new CreatePasswordDialog(host()).show(message, isUsernameReq, callback);
        }
        return shown();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void createPasswordWithUserNameFromTheSaveOffer() {
        Dialog dialog = show("* if you will save profile you can sign in with it", true);
        assertEquals("* if you will save profile you can sign in with it", text(dialog, R.id.description_text_view));
        assertEquals("Save", text(dialog, R.id.cp_dlg_yes_btn));
        assertEquals("Skip", text(dialog, R.id.cp_dlg_no_btn));
        // A whitespace-only username fails before any password rule is checked.
        assertEquals("Username can not be empty", ok(dialog, R.id.cp_dlg_yes_btn, FIELDS, " ", "pw123", "pw123"));
        assertEquals("Passwords do not match", ok(dialog, R.id.cp_dlg_yes_btn, FIELDS, " ann ", "pw123", "pw124"));
        assertNull(ok(dialog, R.id.cp_dlg_yes_btn, FIELDS, " ann ", " pw123 ", "pw123"));
        // The username arrives untrimmed as " ann ", while " pw123 " is trimmed, which is also why
        // it matched the confirmation.
        assertEquals(List.of(" ann /pw123"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void createPasswordWithoutUserNameAndCancelIt() {
        Dialog dialog = show(null, false);
        assertEquals(View.GONE, dialog.findViewById(R.id.cp_username_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.description_text_view).getVisibility());
        assertNull(ok(dialog, R.id.cp_dlg_yes_btn, FIELDS, "", "pw123", "pw123"));
        // With the username field hidden, onOk gets a null username, which the string
        // concatenation prints as "null".
        assertEquals(List.of("null/pw123"), calls);

        dialog = show(null, false);
        // The no button reports cancel.
        dialog.findViewById(R.id.cp_dlg_no_btn).performClick();
        // Cancelling the dialog itself also reports cancel; the shown() call that follows idles
        // the main looper so a cancel delivered through it is handled before the log is checked.
        show(null, false).cancel();
        shown();
        assertEquals(List.of("null/pw123", "cancel", "cancel"), calls);
    }
}
